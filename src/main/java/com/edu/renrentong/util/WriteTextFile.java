/*
 * Static helpers for regex extraction and lenient integer parsing, plus instance methods that
 * overwrite, append to, check and read text files. The writers create missing parent directories
 * from the path before its last separator, and close streams in finally. Errors are printed or
 * ignored, not thrown.
 */
package com.edu.renrentong.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteTextFile {

	public static void main(String[] args) {
		long a = 0;
		long b = 1000000000;
		while (a < b) {
			new WriteTextFile().WriteTextInfo("c:\\password.txt", String
					.valueOf(a));
			System.out.println("is create:" + a);
			a++;
		}

	}

	/**
	 * Returns capture group 1 of the first match, or an empty string when nothing matches; the
	 * regex needs at least one group.
	 */
	public static String getMatchedString(String s, String regex) {
		String result = "";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(s);
		new ArrayList();
		if (m.find()) {
			result =  m.group(1);
		}
		return result;
	}

	/**
	 * Trims before parsing, so " 42 " gives 42; null, "abc" or any other failure gives
	 * defaultValue.
	 */
	public static int parseInt(String value, int defaultValue) {
		int rt = defaultValue;
		try {
			rt = Integer.parseInt(value.trim());
		} catch (NumberFormatException nfe) {
			rt = defaultValue;
		} catch (NullPointerException npe) {
			rt = defaultValue;
		} catch (Exception e) {
			rt = defaultValue;
		}
		return rt;
	}

	/**
	 * Opens without append, so text replaces the whole file; an empty text leaves an empty file.
	 */
	public void ClearTextInfo(String filepath, String text) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(filepath);
			fw.write(text, 0, text.length());
			fw.flush();
			fw.close();

		} catch (Exception d) {
			d.printStackTrace();
		} finally {
			closeQuietly(fw);
		}
	}

	public boolean FileExists(String filepath) {
		boolean reb = false;
		try {
			File file = new File(filepath);
			reb = file.exists();
		} catch (Exception d) {
			d.printStackTrace();
		}
		return reb;
	}

	/**
	 * Lines are joined without separators, so "a\nb" reads as "ab"; a missing file yields "" and a
	 * read error returns what was read so far.
	 */
	public String readFileText(String fileName) {
		String reStr = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));
			String data = null;
			while ((data = br.readLine()) != null) {
				reStr += data;
			}
			if (br != null) {
				br.close();
			}

		} catch (Exception d) {
		} finally {
			closeQuietly(br);
		}
		return reStr;
	}

	public void WriteTextInfo(String filepath, String text) {
		FileWriter fw = null;
		try {
			// Prefers '/' and falls back to '\\'; with neither, endpos is -1, substring throws,
			// and nothing is written.
			int endpos = filepath.lastIndexOf("/");
			if (endpos < 0) {
				endpos = filepath.lastIndexOf("\\");
			}
			File filedir = new File(filepath.substring(0, endpos));
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File file = new File(filepath);
			if (file.exists()) {
				fw = new FileWriter(filepath, true);
				fw.write(text, 0, text.length());
				fw.flush();
				fw.close();
			} else {

				fw = new FileWriter(filepath, false);
				fw.write(text, 0, text.length());
				fw.flush();
				fw.close();
			}

		} catch (Exception d) {
			d.printStackTrace();
		} finally {
			closeQuietly(fw);
		}
	}

	/**
	 * Lets the finally blocks close a stream again after an explicit close, ignoring any error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public void WritePrintInfo(String filepath, String text) {
		PrintWriter pw = null;
		try {

			// Splits only on '/', and println adds the platform line separator after text.
			File filedir = new File(filepath.substring(0, filepath
					.lastIndexOf("/")));
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			pw = new PrintWriter(new FileOutputStream(filepath, true));
			pw.println(text);
			pw.flush();

		} catch (Exception d) {
			d.printStackTrace();
		} finally {
			try {
				if (pw != null) {
					pw.close();
					pw = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
