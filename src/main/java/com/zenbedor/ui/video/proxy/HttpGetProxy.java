/*
 * Runs a loopback HTTP proxy that relays video bytes between a local media player and a remote
 * server, and feeds those bytes to a cache filter. getLocalURL records the remote host, port and
 * socket address and rewrites the URL to point at the local port. A background thread accepts
 * player connections one at a time and runs each Proxy on that same thread. Proxy.run answers HEAD
 * requests inline and forwards the first other request. It sends the response header, may replay a
 * partial cache file and re-request from its end, then streams the body to the player and the
 * cache. setPlayingMv must supply the item whose url equals the last getLocalURL argument, or run
 * drops the request.
 */
package com.zenbedor.ui.video.proxy;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.ui.video.cache.IHttpCacheFilter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

/**
 * 本地代理服务器
 * 
 */
public class HttpGetProxy {

	public static final String TAG = "Video_HttpGetProxy";

	private String remoteHost;
	/**
	 * Stays -1 when the URL had no explicit port; it is passed to HttpParser as is.
	 */
	private int remotePort = -1;
	private ServerSocket localServer = null;
	/**
	 * Address that Proxy connects to; it defaults to port 80 when the URL gives no port.
	 */
	private SocketAddress serverAddress;
	private String localHost;
	private int localPort;
	/**
	 * Parsed response of the current connection, shared between run and its loops; each run resets
	 * it to null.
	 */
	private Config.ProxyResponse proxyResponse = null;
	private boolean mEnable = false;
	private String mUrl, mMediaUrl;
	
	private VideoItem playingMv;
	/**
	 * The single active connection handler, replaced on every accepted player connection.
	 */
	private Proxy proxy = null;
	private IHttpCacheFilter httpCacheFilter;
	/**
	 * When true, a partial cache file found for the item is replayed to the player before fresh
	 * data.
	 */
	private boolean mContinusPlay;
	
	public HttpGetProxy(IHttpCacheFilter filter){
		try {
			httpCacheFilter = filter;
			localHost = "127.0.0.1";
			localServer = new ServerSocket(0, 1, InetAddress.getByName(localHost));
			localPort = localServer.getLocalPort();

			// accept blocks, so the loop runs on its own thread; Proxy.run also runs there, so
			// connections are served strictly one after another.
			new Thread() {
				@Override
				public void run() {
					startProxy();
				}
			}.start();
			// Set only if socket creation succeeded; otherwise getLocalURL hands back its input
			// unchanged.
			mEnable = true;
		} catch (Exception e) {
			mEnable = false;
		}
	}

	public boolean getEnable() {
		return mEnable;
	}
	
	public String getLocalURL(String Url) {
		if(TextUtils.isEmpty(Url))
			return "";
		mUrl = Url;
		if (!getEnable())
			return mUrl;

		mMediaUrl = mUrl;

		URI originalURI = null;
		try {
			originalURI = URI.create(mMediaUrl);
		} catch (Exception e) {
		}
		if (originalURI == null)
			return null;
		remoteHost = originalURI.getHost();
		if(TextUtils.isEmpty(remoteHost))
			return null;
		if (originalURI.getPort() != -1) {
			serverAddress = new InetSocketAddress(remoteHost, originalURI.getPort());
			remotePort = originalURI.getPort();
			return mMediaUrl.replace(remoteHost + ":" + originalURI.getPort(), localHost + ":" + localPort);
		} else {
			serverAddress = new InetSocketAddress(remoteHost, 80);
			remotePort = -1;
			return mMediaUrl.replace(remoteHost, localHost + ":" + localPort);
		}
	}

	/**
	 * Loops while localServer is set; destoryProxy closes it, which makes accept throw IOException
	 * and ends the thread.
	 */
	private void startProxy() {
		while (localServer != null) {
			try {
				Socket sckPlayer = localServer.accept();
				// Closes the previous connection's sockets before the new one is served.
				if (proxy != null) {
					proxy.closeSockets();
				}
				LogMgr.i(TAG, "......started...........");
				proxy = new Proxy(sckPlayer);
				proxy.run();
			} catch (IOException e) {
				if (proxy != null) {
					proxy.closeSockets();
					proxy = null;
				}
				LogMgr.i(TAG, "......return...........");
				return;
			} catch (Throwable e) {
				if (proxy != null) {
					proxy.closeSockets();
					proxy = null;
				}
				return;
			}
		}
		if (proxy != null) {
			proxy.closeSockets();
			proxy = null;
		}

	}

	public VideoItem getPlayingMv() {
		return playingMv;
	}
	
	public void setPlayingMv(VideoItem mv,boolean bContinusPlay) {
		playingMv = mv;
		mContinusPlay = bContinusPlay;
	}

	private class Proxy {

		private Socket sckPlayer = null;
		private Socket sckServer = null;

		public Proxy(Socket sckPlayer) {
			this.sckPlayer = sckPlayer;
		}

		/**
		 * Nulls each socket after closing it, so repeated calls do nothing.
		 */
		public void closeSockets() {
			try {
				if (sckPlayer != null) {
					sckPlayer.close();
					sckPlayer = null;
				}
				if (sckServer != null) {
					sckServer.close();
					sckServer = null;
				}
			} catch (Exception e) {

			}
		}

		public void run() {
			byte[] local_request = new byte[1024];
			byte[] remote_reply = new byte[1024 * 8];

			boolean sentResponseHeader = false;
			Config.ProxyRequest request = null;
			proxyResponse = null;
			try {
				LogMgr.i(TAG, "<--------------begin request data--------------------->");
				LogMgr.i(TAG, "thread id:" + Thread.currentThread().getId());
				HttpParser httpParser = new HttpParser(remoteHost, remotePort, localHost, localPort);
				
				HttpGetProxyUtils utils = new HttpGetProxyUtils(sckPlayer,serverAddress);

				long fileTotalLength = 0;
				// HEAD requests are answered on the same connection and the loop reads again; the
				// first other request ends the loop. A null from getRequestBody just makes it read
				// again.
				while (true) {
					int bytes_read = sckPlayer.getInputStream().read(local_request);
					if (bytes_read == -1) {
						break;
					}
					LogMgr.d(TAG, "读取mediaplayer的请求字符串header信息");
					byte[] buffer = httpParser.getRequestBody(local_request,
							bytes_read);
					if (buffer == null)
						continue;
					request = httpParser.getProxyRequest(buffer);
					if (request.isHeadRequest) {// head request
						LogMgr.i(TAG, "is head request");
						sckServer = utils.sentToServer(request._body);
						if(sckServer != null){
							bytes_read = sckServer.getInputStream().read(remote_reply);
							if(bytes_read != -1){//全部header一次读取完
								proxyResponse = httpParser.getProxyResponse(remote_reply, bytes_read);
								if(proxyResponse != null){
									// Length reported by the HEAD response, kept to correct the
									// later GET range.
									fileTotalLength = proxyResponse._fileLength;
									utils.sendToMP(proxyResponse._header);
								}
							}
							sckServer.close();
						}
					} else {
						// For example, with fileTotalLength 1000000 and a _rangeEnd of 0,
						// updateRequestLength is applied; it is skipped when no HEAD response gave
						// a length.
						if(fileTotalLength != 0 && fileTotalLength != request._rangeEnd){
							request.updateRequestLength(fileTotalLength);	
						}
						break;
					}
				}

				// Checked once before any data flows; the replay below runs at most once per
				// connection because it clears this flag.
				boolean isExists = hasUnFinishCacheFile();
				LogMgr.i(TAG, "hasUnFinishCacheFile: "+isExists);
				
				// The player closed the stream before sending any full request.
				if(request == null){
					closeSockets();
					LogMgr.e(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
					return;
				}
				
				
				sckServer = utils.sentToServer(request._body);
				
				int readTimes = 0;
				long totalReadSize = 0;
				// the playing video changed meanwhile, so this request is dropped
				if(!mUrl.equals(playingMv.url)){
					closeSockets();
					return;
				}
				// Early reads parse the response header; once sentResponseHeader is true, every
				// read goes to the body branch.
				while (sckServer != null) {					
					readTimes++;
					
					// Stops when the tracked position reaches the content length, but only once it
					// is above zero.
					if(proxyResponse != null && 
							proxyResponse._currentPosition > 0 && proxyResponse._currentPosition >= proxyResponse._contentLength){
						LogMgr.d(TAG,"read to content_length, total read size is:" + totalReadSize + ", contentLength:" + proxyResponse._contentLength + ", currentPosition:" + proxyResponse._currentPosition);
						break;
					}
					
					int bytes_read = sckServer.getInputStream().read(remote_reply);
					if (bytes_read == -1){
						LogMgr.d(TAG,"read to the stream end, break, total read size is:" + totalReadSize);
						break;
					}
					

					if (sentResponseHeader) {//body
						try{
							utils.sendToMP(remote_reply, bytes_read);
							appendCacheToFile(remote_reply, bytes_read, proxyResponse._currentPosition);
							totalReadSize += bytes_read;
							
							// A position of -1 is not advanced; the cache still receives -1 as the
							// begin offset.
							if(proxyResponse._currentPosition != -1){
								proxyResponse._currentPosition += bytes_read;
							}	
						}catch (Exception e) {
							e.printStackTrace();
							LogMgr.e(TAG,Thread.currentThread().getId() + " appendCacheToFile---->Exception:"+e.getMessage());
							LogMgr.e(TAG, "一共读取了："+totalReadSize+"字节");
							LogMgr.e(TAG, "一共读取了："+readTimes+"次");
							LogMgr.e(TAG, request._body);
							break;
						}
						
						if(proxyResponse == null){
							LogMgr.d(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
						}
						continue;
					}
					
					// A null result means no usable header yet, so the next read is tried.
					proxyResponse = httpParser.getProxyResponse(remote_reply, bytes_read);
					
					if(proxyResponse == null){
						LogMgr.d(TAG, Thread.currentThread().getId() + "：：from server get response is null, so continue next read server data");
						continue;
					}else{
						sentResponseHeader = true;
					}
					
					LogMgr.d(TAG,"send header to mediaplayer");
					utils.sendToMP(proxyResponse._header);//发送http response header信息
					
					LogMgr.d(TAG, "是否为续播文件：" + mContinusPlay);
					if (isExists && mContinusPlay) {//发送预加载文件cache 到mediaplayer
						LogMgr.i(TAG,"----------------->需要发送预加载到MediaPlayer");
						isExists = false;
						// Sends cached bytes starting at the request's range position and returns
						// how many were sent.
						int sentBufferSize = utils.sendPrebufferToMP(getOldCacheFile(), request._rangePosition);
						LogMgr.d(TAG, Thread.currentThread().getId() + " 预加载结束，预加载字节数:" + sentBufferSize);
						
						if (sentBufferSize > 0) {
							// For example, range 0 plus 300000 replayed bytes gives newRange
							// 300000. The old server socket is closed, the cache reopens for
							// appending at 300000, and a new request starts there. The int cast
							// caps the range.
							int newRange = (int) (request._rangePosition + sentBufferSize);
							String newRequestStr = httpParser.modifyRequestRange(request._body, newRange);
							LogMgr.i(TAG,newRequestStr);

							try {
								if (sckServer != null) {
									sckServer.close();
									LogMgr.d(TAG, Thread.currentThread().getId() + " close---server socket----> ");
								}
							} catch (IOException ex) {
								LogMgr.d(TAG, Thread.currentThread().getId() + " close---server socket----exception>"+ ex.getMessage());
							}
							
							if (proxyResponse != null) {
								LogMgr.d(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
								loadCacheFileToAppend(newRange, proxyResponse._fileLength);
							}else{
								LogMgr.d(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
							}
							sckServer = utils.sentToServer(newRequestStr);//发送当前range重新请求
							// removeResponseHeader strips the new header; any body bytes read with
							// it are appended to the cache and counted.
							proxyResponse = utils.removeResponseHeader(sckServer,httpParser);
							
							if (proxyResponse._other != null) {//append remote body data to cache
								LogMgr.d(TAG,Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:"+ proxyResponse._other.length);
								appendCacheToFile(proxyResponse._other,proxyResponse._other.length,proxyResponse._currentPosition);
								totalReadSize += proxyResponse._other.length;
								proxyResponse._currentPosition += proxyResponse._other.length;
							}
							continue;
						}
					}
					
					// Body bytes that arrived with the header go to the player and start a new
					// cache file at the current position. Without them, an empty cache file is
					// created using the file length.
					if (proxyResponse._other != null) {//create/append video 
						utils.sendToMP(proxyResponse._other);
						LogMgr.d(TAG, (Thread.currentThread().getId() +" first request server,server sent video data " + proxyResponse._other.length+"  so create cache File!"));
						LogMgr.d(TAG,"file size:" + proxyResponse._fileLength + ", curPos:" + proxyResponse._currentPosition);
						
						createCacheFile(proxyResponse._other,proxyResponse._fileLength,proxyResponse._currentPosition);
						totalReadSize += proxyResponse._other.length;
						proxyResponse._currentPosition += proxyResponse._other.length;
					} else {//在请求返回数据中没有video 数据，应该文件还没下载完毕
						LogMgr.d(TAG, Thread.currentThread().getId()+" first request server,server no video data, so create empty cache File!");
						
						//create empty 
						createCacheFile(null,proxyResponse._fileLength,proxyResponse._currentPosition);
					}
				}
				
				// The cache is marked finished only when a positive position reached a positive
				// content length; every other exit, including a null response, saves it as
				// unfinished.
				if(proxyResponse != null){
					if (proxyResponse._currentPosition >= proxyResponse._contentLength
							&& proxyResponse._currentPosition > 0 && proxyResponse._contentLength > 0) {//读完整的媒体文件
						LogMgr.d(TAG, "end cache all,so save finish File size:" + proxyResponse._fileLength
								+ ", currentPosition:" + proxyResponse._currentPosition);
						saveFinishCacheFile();
					} else {
						LogMgr.d(TAG, "end cache,so save unfinish File, total read size:" + totalReadSize + ", file size" + proxyResponse._currentPosition);
						saveUnfinishCacheFile();
					}
				}else{
					LogMgr.d(TAG,"proxyResponse is null or socket is except:,save unfinish File");
					saveUnfinishCacheFile();
				}

				LogMgr.d(TAG, "closeSockets");
				closeSockets();
			} catch (Exception e) {
				LogMgr.e(TAG,Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
				if(request != null)
					LogMgr.e(TAG, request._body);
			}
			LogMgr.d(TAG, "run return");
		}

	}

	/**
	 * Each cache helper below passes playingMv to the filter. With no filter, as after
	 * destoryProxy, they do nothing or return false or null.
	 */
	private void appendCacheToFile(byte[] remote_reply, int bytes_read, long beginPos) {
		if (httpCacheFilter != null) {
			httpCacheFilter.appendCacheToFile(playingMv, remote_reply, bytes_read, beginPos);
		}
	}

	public boolean hasUnFinishCacheFile() {
		if (httpCacheFilter != null) {
			return httpCacheFilter.hasUnFinishCacheFile(playingMv);
		} else {
			return false;
		}
	}

	public void saveUnfinishCacheFile() {
		if (httpCacheFilter != null) {
			httpCacheFilter.saveUnfinishCacheFile(playingMv);
		}
	}

	public void saveFinishCacheFile() {
		if (httpCacheFilter != null) {
			httpCacheFilter.saveFinishCacheFile(playingMv);
		}
	}

	public void loadCacheFileToAppend(final int range, final long fileSize) {
		if (httpCacheFilter != null) {
			httpCacheFilter.loadCacheFileToAppend(playingMv, range, fileSize);
		}
	}

	public File getOldCacheFile() {
		if (httpCacheFilter != null) {
			return httpCacheFilter.getOldCacheFile(playingMv);
		} else {
			return null;
		}
	}

	public void createCacheFile(byte[] mvDatas, long fileSize, long beginPos) {
		if (httpCacheFilter != null) {
			httpCacheFilter.createCacheFile(playingMv, mvDatas, fileSize, beginPos);
		}
	}
	
	/**
	 * Ends the current connection but keeps the server listening for the next one.
	 */
	public void closeProxySockets(){
		if(proxy != null){
			LogMgr.d(TAG, "closeProxySockets");
			proxy.closeSockets();
		}
	}

	/**
	 * Clearing the filter first turns later cache calls from a still-running Proxy into no-ops.
	 * Closing localServer stops the accept loop.
	 */
	public void destoryProxy(){
		mEnable = false;
		httpCacheFilter = null;
		if(proxy != null){
			proxy.closeSockets();
			proxy = null;
		}
		if(localServer != null){
			try {
				localServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			localServer = null;
		}
	}
}
