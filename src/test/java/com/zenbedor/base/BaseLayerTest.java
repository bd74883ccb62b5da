/*
 * Robolectric tests of the base layer. They cover: settings that survive a cleared memory copy;
 * observers notified on the main thread; cache entries that expire; EasyAES round trips;
 * HttpSession GET, POST, encrypted POST and download against a local HttpServer, plus a port with
 * no listener; and the app database's tables. The managers are shared singletons, so a test that
 * attaches or caches something removes it before it ends.
 */
package com.zenbedor.base;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.funvking.App;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

	@Test
	public void settingsOutliveTheStoreAndIntReadsAsBool() throws Exception {
		ConfMgr.setIntValue("appconfig", "removeadv", 1, false);
		ConfMgr.setStringValue("appconfig", "login_uname", "小明", false);
		ConfMgr.setBoolValue("appconfig", "youalready", true, false);
		// Emptying ConfMgr's static sections map drops the in-memory copy, so the reads below must
		// come from what was stored.
		Field f = ConfMgr.class.getDeclaredField("sections");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear(); // as after a restart: read back from the device
		// An int 1 written under removeadv reads back as true through getBoolValue.
		assertTrue(ConfMgr.getBoolValue("appconfig", "removeadv", false));
		assertEquals(1, ConfMgr.getIntValue("appconfig", "removeadv", -1));
		assertEquals("小明", ConfMgr.getStringValue("appconfig", "login_uname", ""));
		assertTrue(ConfMgr.getBoolValue("appconfig", "youalready", false));
		// A key never written returns the caller's default.
		assertEquals(-1, ConfMgr.getIntValue("appconfig", "never_set", -1));
	}

	@Test
	public void observersAreNotifiedOnTheMainThreadUntilDetached() {
		// One-element arrays let the anonymous observers write results the test can read
		// afterwards.
		final int[] got = { 0, 0 };
		final boolean[] onMain = { false };
		NewTagObserver attached = new NewTagObserver() {
			@Override
			public void INewTagObserver_ScoreChange(int score) {
				got[0] = score;
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		};
		NewTagObserver detached = new NewTagObserver() {
			@Override
			public void INewTagObserver_ScoreChange(int score) {
				got[1] = score;
			}
		};
		MessageManager mm = MessageManager.getInstance();
		mm.attachMessage(MessageID.OBSERVER_NEWTAG, attached);
		mm.attachMessage(MessageID.OBSERVER_NEWTAG, detached);
		// Detached before any notification, so a later nonzero got[1] would show a detached
		// observer still being called.
		mm.detachMessage(MessageID.OBSERVER_NEWTAG, detached);
		// The notify is started on a pool thread, so the check of onMain shows that delivery moves
		// to the main looper.
		KwThreadPool.runThread(KwThreadPool.JobType.NET, () -> mm.asyncNotify(MessageID.OBSERVER_NEWTAG,
				new MessageManager.Caller<INewTagObserver>() {
					@Override
					public void call() {
						ob.INewTagObserver_ScoreChange(7);
					}
				}));
		// waitFor runs the main looper's tasks, which is where the notification lands.
		waitFor(() -> got[0] == 7, 5000);
		// The MessageManager singleton outlives this test, so the observer is removed.
		mm.detachMessage(MessageID.OBSERVER_NEWTAG, attached);
		assertTrue(onMain[0]);
		assertEquals(0, got[1]);
	}

	@Test
	public void cachedValueExpires() throws Exception {
		CacheMgr cm = CacheMgr.getInstance();
		// The second argument acts as a lifetime in seconds: the entry with 1 expires after the
		// 1.1 s sleep, while the one with 3600 stays.
		cm.cache("feed", 1, 1, "feeddetail_1", "{\"success\":\"ok\"}");
		cm.cache("feed", 3600, 1, "feeddetail_2", "two");
		assertEquals("{\"success\":\"ok\"}", cm.read("feed", "feeddetail_1"));
		Thread.sleep(1100);
		assertNull(cm.read("feed", "feeddetail_1"));
		assertEquals("two", cm.read("feed", "feeddetail_2"));
		cm.delete("feed", "feeddetail_2");
		assertNull(cm.read("feed", "feeddetail_2"));
	}

	@Test
	public void easyAesRoundTripsAndRejectsGarbage() {
		String json = "{\"did\":\"abc\",\"uid\":\"12\",\"name\":\"腐次元\"}";
		String enc = EasyAES.encryptString(json);
		// Encrypted text has no line breaks, so it fits in one form field.
		assertFalse(enc.contains("\n"));
		assertEquals(json, EasyAES.decryptString(enc));
		// Text that is not base64, and base64 that does not decrypt, both give null rather than an
		// exception.
		assertNull(EasyAES.decryptString("not a payload"));
		assertNull(EasyAES.decryptString("QUJDREVGR0hJSktMTU5PUA=="));
	}

	@Test
	public void httpSessionGetsPostsDownloadsAndFailsToNull() throws Exception {
		// Port 0 takes a free port. The handler echoes the method and the request body, and
		// returns 404 for /missing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"))
					.getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// A GET has an empty body, and the handler echoes only the body, so the query string
			// never appears.
			assertEquals("GET ", HttpSession.getString(base + "/a?x=1"));
			// A non-2xx status comes back as null.
			assertNull(HttpSession.getString(base + "/missing"));

			HashMap<String, String> params = new HashMap<>();
			params.put("content", "好 & more");
			// Plain form encoding in UTF-8: spaces become '+' and '&' becomes %26.
			assertEquals("POST content=%E5%A5%BD+%26+more", HttpSession.getStringByPost(base + "/p", params, false));
			// With encryption on, the body is data= followed by the URL-encoded EasyAES text of
			// the params as JSON. The lines below undo each step in turn.
			String enc = HttpSession.getStringByPost(base + "/p", params, true);
			String data = java.net.URLDecoder.decode(enc.substring("POST data=".length()), "UTF-8");
			assertEquals("好 & more", JsonUtils.jsonToMap(EasyAES.decryptString(data)).get("content"));

			// The target sits in a subfolder d of the cache dir. The assertion below shows the
			// download writes the file there.
			String path = new File(App.getInstance().getCacheDir(), "d/novel.txt").getPath();
			final HttpResult[] done = { null };
			new HttpSession().asyncDownload(base + "/novel", path, new IHttpNotify() {
				public void IHttpNotifyStart(HttpSession s, int size, HttpResult r) {
				}

				public void IHttpNotifyProgress(HttpSession s, int size, int got, byte[] buf, int len) {
				}

				public void IHttpNotifyFinish(HttpSession s, HttpResult r) {
					done[0] = r;
				}

				public void IHttpNotifyFailed(HttpSession s, HttpResult r) {
					done[0] = r;
				}
			});
			// The download runs asynchronously, and this polls until either the finish or the
			// failed callback has run.
			waitFor(() -> done[0] != null, 5000);
			assertTrue(done[0].isOk());
			assertEquals("GET ", KwFileUtils.fileRead(path));
		} finally {
			server.stop(0);
		}
		// A port is taken and closed again, so nothing listens on it. The calls below then fail to
		// connect, giving null and a result that is not ok.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertNull(HttpSession.getString("http://127.0.0.1:" + port + "/"));
		assertFalse(new HttpSession().post("http://127.0.0.1:" + port + "/", new HashMap<>()).isOk());
	}

	@Test
	public void databaseOpensWithItsTables() {
		// Counts which of the six named tables exist in sqlite_master, so 6 means all are present.
		Cursor c = DatabaseCenter.getInstance().getReadableDatabase()
				.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?,?,?,?,?,?)",
						new String[] { "v3_comic", "v3_part", "v3_novel", "anim", "music", "v3_fupic" });
		assertEquals(6, c.getCount());
		c.close();
	}
}
