package com.zenbedor.ui.video.proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket work of HttpGetProxy: to the server, to the player, and cached bytes to the player.
 */
public class HttpGetProxyUtils {
	private final Socket mSckPlayer;
	private final SocketAddress mServerAddress;

	public HttpGetProxyUtils(Socket sckPlayer, SocketAddress address) {
		mSckPlayer = sckPlayer;
		mServerAddress = address;
	}

	/** opens a connection to the server and sends the request; null when that fails */
	public Socket sentToServer(String requestStr) {
		try {
			Socket s = new Socket();
			s.connect(mServerAddress);
			s.getOutputStream().write(requestStr.getBytes());
			s.getOutputStream().flush();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public void sendToMP(byte[] bytes) throws IOException {
		sendToMP(bytes, bytes.length);
	}

	public void sendToMP(byte[] bytes, int len) throws IOException {
		mSckPlayer.getOutputStream().write(bytes, 0, len);
		mSckPlayer.getOutputStream().flush();
	}

	/** sends the cached file from range on to the player; returns the bytes sent */
	public int sendPrebufferToMP(File file, long range) {
		if (file == null || !file.exists() || file.length() <= range)
			return 0;
		int sent = 0;
		try (InputStream in = new FileInputStream(file)) {
			in.skip(range);
			byte[] buf = new byte[8 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				sendToMP(buf, n);
				sent += n;
			}
		} catch (IOException e) {
			return sent;
		}
		return sent;
	}

	/** reads the server's new response header (the player has one already) and hands its first body bytes to the player */
	public Config.ProxyResponse removeResponseHeader(Socket sckServer, HttpParser parser) throws IOException {
		byte[] buf = new byte[8 * 1024];
		Config.ProxyResponse r = null;
		int n;
		while (r == null && (n = sckServer.getInputStream().read(buf)) != -1)
			r = parser.getProxyResponse(buf, n);
		if (r != null && r._other != null)
			sendToMP(r._other);
		return r;
	}
}
