/*
 * Debug-only logging facade over android.util.Log. The static i, w, e, d and v methods do nothing
 * unless isDebug is true, and otherwise forward to one private instance. That instance logs under
 * a fixed tag and prefixes each message with the caller's file and line, taken from the current
 * stack trace.
 */
package com.edu.renrentong.util;

import android.util.Log;

public class LogUtil {
	/**
	 * At VERBOSE every level check below passes, so isDebug alone decides whether anything is
	 * written.
	 */
	private static int logLevel = Log.VERBOSE;
	/**
	 * Copied from Init.isDebug once, when this class is initialized. Later changes to Init.isDebug
	 * do not reach it, but this field can be assigned directly.
	 */
	public static boolean isDebug = Init.isDebug;

	private static LogUtil instance = new LogUtil();

	private String tag = "unxin";

	private LogUtil() {
	}

	public static LogUtil getInstance() {
		return instance;
	}

	/**
	 * 设置tag，固定的tag
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	private String getFunctionName() {
		String sn = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		// Walks the stack from the top, skipping native frames, Thread frames and every LogUtil
		// frame. The first remaining frame is the caller, returned in a form such as
		// [MainActivity.java:42].
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}
			return "[" + st.getFileName() + ":" + st.getLineNumber() + "]";
		}
		// Reached only when every frame was skipped; the log methods then write the bare message.
		return sn;
	}

	private void info(Object str) {
		if (logLevel <= Log.INFO) {
			String name = getFunctionName();
			if (name == null) {
				Log.i(tag, str.toString());
			} else {
				Log.i(tag, name + " - " + str);
			}
		}

	}

	private void verbose(Object str) {
		if (logLevel <= Log.VERBOSE) {
			String name = getFunctionName();
			if (name == null) {
				Log.v(tag, str.toString());
			} else {
				Log.v(tag, name + " - " + str);
			}
		}

	}

	private void warn(Object str) {
		if (logLevel <= Log.WARN) {
			String name = getFunctionName();
			if (name == null) {
				Log.w(tag, str.toString());
			} else {
				Log.w(tag, name + " - " + str);
			}
		}

	}

	private void error(Object str) {
		if (logLevel <= Log.ERROR) {
			String name = getFunctionName();
			if (name == null) {
				Log.e(tag, str.toString());
			} else {
				Log.e(tag, name + " - " + str);
			}
		}

	}

	/**
	 * Writes the exception and one [file:line] row per frame as a single Log.e entry, with rows
	 * separated by CRLF.
	 */
	private void error(Exception ex) {
		if (logLevel <= Log.ERROR) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = ex.getStackTrace();
			if (name != null) {
				sb.append(name + " - " + ex + "\r\n");
			} else {
				sb.append(ex + "\r\n");
			}
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
							+ st.getLineNumber() + " ]\r\n");
					}
				}
			}
			Log.e(tag, sb.toString());
		}
	}

	private void debug(Object str) {
		if (logLevel <= Log.DEBUG) {
			String name = getFunctionName();
			if (name == null) {
				Log.d(tag, str.toString());
			} else {
				Log.d(tag, name + " - " + str);
			}
		}

	}

	public static void i(Object str) {
		if (isDebug) {
			instance.info(str);
		}
	}

	public static void w(Object str) {
		if (isDebug) {
			instance.warn(str);
		}
	}

	public static void e(Object str) {
		if (isDebug) {
			instance.error(str);
		}
	}

	public static void e(Exception ex) {
		if (isDebug) {
			instance.error(ex);
		}
	}

	public static void d(Object str) {
		if (isDebug) {
			instance.debug(str);
		}
	}

	public static void v(Object str) {
		if (isDebug) {
			instance.verbose(str);
		}
	}

}
