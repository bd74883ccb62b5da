package com.zenbedor.ui.video.proxy;

/**
 * The request and response that HttpGetProxy passes between the player and the server.
 */
public class Config {

	public static class ProxyRequest {
		/** the request text sent to the server (host and address rewritten) */
		public String _body;
		/** first byte asked for (0 without a Range) */
		public long _rangePosition;
		/** end of the asked range plus one, 0 when open */
		public long _rangeEnd;
		public boolean isHeadRequest;

		/** asks for the range up to the whole file length */
		public void updateRequestLength(long length) {
			_rangeEnd = length;
			String range = "Range: bytes=" + _rangePosition + "-" + (length - 1) + "\r\n";
			int i = _body.toLowerCase().indexOf("\r\nrange:");
			if (i < 0) {
				_body = _body.replaceFirst("\r\n", "\r\n" + range);
			} else {
				int end = _body.indexOf("\r\n", i + 2);
				_body = _body.substring(0, i + 2) + range + _body.substring(end + 2);
			}
		}
	}

	public static class ProxyResponse {
		/** the response header */
		public byte[] _header;
		/** body bytes read together with the header */
		public byte[] _other;
		/** offset of the next body byte in the file */
		public long _currentPosition;
		/** length of the whole file */
		public long _fileLength;
		/** offset where this response's body ends */
		public long _contentLength;
	}
}
