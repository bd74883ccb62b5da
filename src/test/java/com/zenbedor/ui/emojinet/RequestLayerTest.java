/*
 * Checks the request layer against a local Server set as proxy. It parses the server's real
 * answers with each RequestUtils parser and also feeds them malformed input. It follows
 * RequestDispatcher through paging and stops its callbacks with a null delegate. Finally it has
 * GaoINet fall back to its cache once the server is stopped. URLs come from
 * RequestorFactory.getUrl, so requests take the same paths as the screens.
 */
package com.zenbedor.ui.emojinet;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	private Server server;

	@Before
	public void startServer() {
		server = Server.start(0);
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String get(RequestType type, String para) {
		// Fetches page 1 synchronously, through the factory's URL for the type.
		return HttpSession.getString(RequestorFactory.getUrl(type, para, 1, 0));
	}

	@Test
	public void parsersFillWhatTheScreensReadAndSurviveBadAnswers() {
		PicLibResponse pics = RequestUtils.parsePicJson(get(RequestType.PIC_SEARCH, "樱花"));
		PicItem pic = pics.funnyPicList.get(0);
		assertEquals(2001, pic.id);
		assertEquals(1001, pic.userid);
		assertEquals(1, pics.iTotalPage);
		// Picture URLs point to the loopback address, and size and text are filled in.
		assertTrue(pic.url.startsWith("http://127.0.0.1:") && pic.width > 0 && pic.usercontent != null);

		ComicInfoBase comic = RequestUtils.parseComicJson(get(RequestType.COMIC_LIB, "comichotv")).comicList.get(0);
		ComicInfoBase info = new ComicInfoBase();
		// Asks COMIC_INFO for the rid of the first hot comic, so the names must match.
		RequestUtils.parseComicInfo(get(RequestType.COMIC_INFO, comic.rid), info);
		assertEquals(comic.name, info.name);
		// Parts are numbered from 1, so the second part has index 2.
		assertTrue(info.arrComicParts.size() >= 2 && info.arrComicParts.get(1).index == 2);

		assertTrue(RequestUtils.parseAnimJson(get(RequestType.ANIM_LIB, "")).videoList.get(0).url.endsWith(".mp4"));
		assertNotNull(RequestUtils.parseNovelJson(get(RequestType.NOVEL_LIB, "")).dataList.get(0).url);

		MusicResponse music = RequestUtils.parseMusicJson(get(RequestType.MUSIC_LIB, ""));
		assertNotNull(music.musicList.get(0).url);
		MusicList list = new MusicList();
		list.serverlistid = music.musiclistarr.get(0).serverlistid;
		// The list info is filled into the given MusicList in place.
		RequestUtils.parseMusicListInfoJson(get(RequestType.MUSIC_LIST_INFO, "" + list.serverlistid), list);
		assertEquals(music.musiclistarr.get(0).title, list.title);
		assertFalse(list.getMusicArr().isEmpty());

		UserResponse vips = RequestUtils.parseVipUserJson(get(RequestType.VIP_RANK, ""));
		assertTrue(vips.arrList.get(0).bvip && vips.arrList.get(0).vipdeadline != null);
		assertEquals(2, RequestUtils.parseUserJson(get(RequestType.FANS_USER, "1001")).arrList.size());

		FeedResponse feeds = RequestUtils.parseFeedJson(get(RequestType.FEED_LIB, "1001"));
		// The last feed item is the one that carries pictures.
		FeedItem withPics = (FeedItem) feeds.feedlist.get(feeds.feedlist.size() - 1);
		assertEquals(1001, withPics.uid);
		assertEquals(2, withPics.arrpics.size());
		assertNotNull(withPics.arrpics.get(0).thumb);

		CommentResponse comments = RequestUtils.parseFeedCommentJson(get(RequestType.FEED_COMMENT, "8001"));
		CommentInfo reply = comments.commentList.get(0);
		// The comment's uid is a string, while replyuid is an int.
		assertEquals("1001", reply.uid);
		assertEquals(1002, reply.replyuid);
		assertEquals("好美！", reply.replycontent);
		assertEquals(1, RequestUtils.parseCommentJson(get(RequestType.PIC_COMMENT, "2001")).commentList.size());

		MessageResponse msgs = RequestUtils.parseMessageJson(get(RequestType.MESSAGE_REMIND, "1001"));
		assertTrue(msgs.bover);
		assertTrue(msgs.msglist.get(0).msgid > 0 && ((CommentInfo) msgs.msglist.get(0)).cid > 0);

		// The format takes the rid, then the type.
		String one = "http://social.example/php/community/social.php?act=getonecontent&rid=%d&type=%d&"
				+ UrlManagerUtils.getUrlSuffix();
		FollowItem p = RequestUtils.parseOneMessageContent(HttpSession.getString(String.format(one, 2001, 1)));
		assertTrue(p instanceof PicItem && ((PicItem) p).userid == 1001);
		// An answer with no known content gives an item of type -1, not null.
		assertEquals(-1, RequestUtils.parseOneMessageContent(HttpSession.getString(String.format(one, 1, 0))).type);

		// Bad answers: HTML gives null, null gives an empty list, [] gives no lists, and truncated
		// JSON leaves info unchanged.
		assertNull(RequestUtils.parseOneMessageContent("<html>"));
		assertTrue(RequestUtils.parsePicJson(null).funnyPicList.isEmpty());
		assertTrue(RequestUtils.parseMusicJson("[]").musiclistarr.isEmpty());
		RequestUtils.parseComicInfo("{", info);
		assertEquals(comic.name, info.name);
	}

	@Test
	public void dispatcherPagesToTheLastPageAndStopsCallingBackAfterSetDelegateNull() {
		// Posts 11 comments on picture 2002, so with ten per page the list spans two pages.
		for (int i = 0; i < 11; i++) {
			HashMap<String, String> post = new HashMap<String, String>();
			post.put("uid", "1004");
			post.put("author", "1004");
			post.put("pic", "2002");
			post.put("content", "评论" + i);
			assertNotNull(HttpSession.getStringByPost("http://mobile.example/piccommentpublish", post, true));
		}
		final List<String> got = new ArrayList<String>();
		// The callback appends each raw answer, so got.size() counts the answers delivered.
		final RequestDispatcher d = RequestorFactory.createRequest(RequestType.PIC_COMMENT, "2002", got::add);
		d.refresh(false);
		waitFor(() -> got.size() == 1, 5000);
		CommentResponse page = RequestUtils.parseCommentJson(got.get(0));
		assertEquals(10, page.commentList.size());
		// The dispatcher learns the page total only from the caller.
		d.setTotalPage(page.iTotalPage);
		assertTrue(d.curIsFirstPage() && d.hasMorePage());

		d.requestNextPage();
		// isRequesting is already true when requestNextPage returns.
		assertTrue(d.isRequesting());
		waitFor(() -> got.size() == 2, 5000);
		page = RequestUtils.parseCommentJson(got.get(1));
		assertEquals(1, page.commentList.size());
		d.setTotalPage(page.iTotalPage);
		assertEquals(2, d.getCurpage());
		assertFalse(d.hasMorePage());

		// A refresh is started and then the delegate is nulled; the request ends without a third
		// callback.
		d.refresh(false);
		d.setDelegate(null);
		waitFor(() -> !d.isRequesting(), 5000);
		assertEquals(2, got.size());
	}

	@Test
	public void gaoINetAnswersFromTheCacheOnlyWhenReadsAreAllowed() {
		final String url = RequestorFactory.getUrl(RequestType.NOVEL_LIB, "", 1, 0);
		final List<String> got = new ArrayList<String>();
		new GaoINet().requestAsync(url, got::add);
		waitFor(() -> got.size() == 1, 5000);
		assertTrue(got.get(0).contains("\"list\""));
		// With the server gone, the same URL can be answered only from the cache.
		server.stop();

		new GaoINet().requestAsync(url, got::add);
		waitFor(() -> got.size() == 2, 5000);
		assertEquals(got.get(0), got.get(1));
		GaoINet noRead = new GaoINet();
		// With cache reads off, the failed request hands null to the callback.
		noRead.setCacheReadAllowed(false);
		noRead.requestAsync(url, got::add);
		waitFor(() -> got.size() == 3, 5000);
		assertNull(got.get(2));
		assertTrue(RequestorFactory.getCacheSize() > 0);
		// The cache filled by the first request is emptied here.
		RequestorFactory.cleanCache();
		assertEquals(0, RequestorFactory.getCacheSize(), 0);
	}
}
