package com.zenbedor.base.http;

import java.nio.charset.Charset;

/** The outcome of a request: the HTTP status (0 when none came) and the body. */
public class HttpResult {
	public int code;
	public byte[] data;

	public boolean isOk() {
		return code == 200;
	}

	/** The body as UTF-8 text, or null when there is none. */
	public String dataToString() {
		return data == null ? null : new String(data, Charset.forName("UTF-8"));
	}
}
