/*
 * Parses the two sides of the proxied HTTP exchange. getRequestBody and getProxyResponse buffer
 * partial reads until the blank line that ends a header arrives. getProxyRequest then rewrites the
 * local address to the remote one and pulls out the Range; getProxyResponse splits the header from
 * body bytes and reads the positions. One parser keeps one pending buffer per direction, so reads
 * from different connections must not be interleaved on it.
 */
package com.zenbedor.ui.video.proxy;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the player's request and the server's response header for HttpGetProxy.
 */
public class HttpParser {
	/**
	 * The end group may be empty, as in "bytes=100-" for an open range.
	 */
	private static final Pattern RANGE = Pattern.compile("\r\nRange: *bytes=(\\d+)-(\\d*)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONTENT_RANGE = Pattern.compile("\r\nContent-Range: *bytes (\\d+)-(\\d+)/(\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONTENT_LENGTH = Pattern.compile("\r\nContent-Length: *(\\d+)", Pattern.CASE_INSENSITIVE);

	/**
	 * remote omits the port when remotePort is -1, so requests then name just the host.
	 */
	private final String remote, local;
	private final ByteArrayOutputStream request = new ByteArrayOutputStream();
	private final ByteArrayOutputStream response = new ByteArrayOutputStream();

	public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
		remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
		local = localHost + ":" + localPort;
	}

	/** the whole request header once it has arrived, else null */
	public byte[] getRequestBody(byte[] data, int len) {
		// Partial reads accumulate here; the buffer is only emptied once a full header is seen, so
		// the next request starts fresh.
		request.write(data, 0, len);
		byte[] all = request.toByteArray();
		if (headerEnd(all) < 0)
			return null;
		request.reset();
		return all;
	}

	public Config.ProxyRequest getProxyRequest(byte[] buffer) {
		Config.ProxyRequest r = new Config.ProxyRequest();
		// Every occurrence of the proxy's host:port is replaced, so the server sees its own
		// address in the request line and Host header.
		r._body = new String(buffer).replace(local, remote);
		r.isHeadRequest = r._body.startsWith("HEAD ");
		Matcher m = RANGE.matcher(r._body);
		if (m.find()) {
			// "bytes=100-199" gives position 100 and end 200 (one past the last byte);
			// "bytes=100-" leaves the end at 0 for an open range.
			r._rangePosition = Long.parseLong(m.group(1));
			if (m.group(2).length() > 0)
				r._rangeEnd = Long.parseLong(m.group(2)) + 1;
		}
		return r;
	}

	/** the response once its header has arrived, else null */
	public Config.ProxyResponse getProxyResponse(byte[] data, int len) {
		response.write(data, 0, len);
		byte[] all = response.toByteArray();
		int end = headerEnd(all);
		if (end < 0)
			return null;
		response.reset();
		Config.ProxyResponse r = new Config.ProxyResponse();
		// The header keeps its closing blank line; anything read past it is body and goes into
		// _other.
		r._header = new byte[end];
		System.arraycopy(all, 0, r._header, 0, end);
		if (all.length > end) {
			r._other = new byte[all.length - end];
			System.arraycopy(all, end, r._other, 0, r._other.length);
		}
		String header = new String(r._header);
		Matcher m = CONTENT_RANGE.matcher(header);
		Matcher l = CONTENT_LENGTH.matcher(header);
		// "bytes 100-199/1000" gives position 100, body end 200 and file length 1000. Without
		// Content-Range, "Content-Length: 1000" sets both lengths to 1000 and leaves the position
		// at 0.
		if (m.find()) {
			r._currentPosition = Long.parseLong(m.group(1));
			r._contentLength = Long.parseLong(m.group(2)) + 1;
			r._fileLength = Long.parseLong(m.group(3));
		} else if (l.find()) {
			r._fileLength = r._contentLength = Long.parseLong(l.group(1));
		}
		return r;
	}

	/** the request asking from byte range on */
	public String modifyRequestRange(String body, int range) {
		Matcher m = RANGE.matcher(body);
		// An existing Range is replaced by an open one starting at range; otherwise a Range header
		// is inserted right after the request line.
		if (m.find())
			return body.substring(0, m.start()) + "\r\nRange: bytes=" + range + "-" + body.substring(m.end());
		return body.replaceFirst("\r\n", "\r\nRange: bytes=" + range + "-\r\n");
	}

	private static int headerEnd(byte[] b) {
		// Returns the index just past the first CRLFCRLF, or -1 if it has not arrived. For
		// example, a header whose blank line starts at byte 16 gives 20.
		for (int i = 0; i + 3 < b.length; i++) {
			if (b[i] == '\r' && b[i + 1] == '\n' && b[i + 2] == '\r' && b[i + 3] == '\n')
				return i + 4;
		}
		return -1;
	}
}
