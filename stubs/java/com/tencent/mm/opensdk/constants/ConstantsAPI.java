/*
 * Plain stand-in for the newer WeChat SDK's ConstantsAPI (com.tencent.mm.opensdk.constants), which
 * no registry serves: the kind of a WeChat Pay reply. The value is this stand-in's own; no WeChat
 * reply ever arrives in this build.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
	/** The kind of a WeChat Pay request and reply. */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
