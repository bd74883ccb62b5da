/*
 * Drives the comics tab and the comic detail page from MainActivity against a local Server. setUp
 * starts the server as proxy, logs out, empties every ListMgr list and builds the main screen. The
 * helpers chain: comicsList switches to tab 1 and waits for its list, openComic taps a rid's row
 * and waits for the detail fragment, rows, sections and text read that fragment's views, and
 * nextReader takes the picture list from the reader intent. The tests cover the detail fields,
 * comment paging, the reading place, favourites, downloads, posting with the new-account rate
 * limit, failure paths, share, rating, report, and favourites restored from the server at login.
 */
package com.zenbedor.ui.comic;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.PhLoginActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListMgr;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.DownFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;
import standin.Server;

/** The comics tab's jobs from the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ComicsTabTest {
	// Reassigned inside aCommentOnAComicWhosePageFailedToLoadIsStillSent, so tearDown stops
	// whichever server is current.
	private Server server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = Server.start(0);
		server.useAsProxy();
		// ModMgr is reached statically and its modules outlive a test, so the login and list
		// contents left by another test are cleared before the activity is built.
		ModMgr.getUserMgr().logout();
		for (ListType t : ListType.values())
			ModMgr.getListMgr().getList(t).clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ModMgr.getUserMgr().logout();
		server.stop();
	}

	private void login(int uid) {
		// Calls onSuccess directly with user id uid and name "u"+uid, with no login request to the
		// server.
		ModMgr.getUserMgr().onSuccess(0, uid, "u" + uid, "");
	}

	/** Logs in by phone as a user new to the server (an account of today). */
	private void newAccount(String phone) {
		// The code is read from lastSmsCode only after the success toast, because the server
		// issues it in answer to the getinfo request. The method then waits for isLogin after ok
		// is clicked.
		PhLoginActivity act = Robolectric.buildActivity(PhLoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.phonenum)).setText(phone);
		act.findViewById(R.id.getinfo).performClick();
		waitFor(() -> "获取验证码成功，请输入【柚次元】验证码".equals(ShadowToast.getTextOfLatestToast()), 10000);
		((EditText) act.findViewById(R.id.infotv)).setText(server.lastSmsCode(phone));
		act.findViewById(R.id.ok).performClick();
		waitFor(() -> ModMgr.getUserMgr().isLogin(), 10000);
	}

	/** The comics tab of the main screen, with its list loaded. */
	private XListView comicsList() {
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(1);
		// The tab's fragment is found by its tag once tab 1 is current. The wait covers the view,
		// the list view and at least one item, since all three arrive asynchronously.
		ComicIndicatorFragment tab = (ComicIndicatorFragment) main.getSupportFragmentManager()
				.findFragmentByTag(ComicIndicatorFragment.Tag);
		waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.waterfall_list) != null
				&& ((XListView) tab.getView().findViewById(R.id.waterfall_list)).getCount() > 0, 10000);
		return (XListView) tab.getView().findViewById(R.id.waterfall_list);
	}

	/** Taps the comic in the tab's list and waits for its page to load. */
	private ComicInfoFragment openComic(String rid) {
		// There is no break, so every row whose rid matches is clicked. The page counts as loaded
		// once its loading view is INVISIBLE and the info row with info_id exists.
		XListView list = comicsList();
		for (int i = 0; i < list.getCount(); i++) {
			if (rid.equals(((ComicInfoBase) list.getItemAtPosition(i)).rid))
				list.performItemClick(null, i, 0);
		}
		ComicInfoFragment page = (ComicInfoFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.loading).getVisibility() == View.INVISIBLE
				&& rows(page).findViewById(R.id.info_id) != null, 10000);
		return page;
	}

	private static ListView rows(ComicInfoFragment page) {
		return (ListView) page.getView().findViewById(R.id.comicinfo_list);
	}

	/** The page's sections as one list: "漫画列表" title, parts, comments title, comments. */
	private static SeparatedListAdapter sections(ComicInfoFragment page) {
		// Returns the fragment's own rootAdapter, so indexes are live. Rows 1 to 3 are the parts
		// and row 4 is the comments heading when a comic has three parts.
		return page.rootAdapter;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private PicLibResponse nextReader() {
		// Each call takes the next recorded started activity, asserts that it is the reader, and
		// reads picarr from the pic bundle.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PicPreviewActivity.class.getName(), intent.getComponent().getClassName());
		return (PicLibResponse) intent.getBundleExtra("pic").getSerializable("picarr");
	}

	@Test
	public void tabListsComicsAndOpensTheComicPage() {
		ComicInfoFragment page = openComic("3002");
		View v = rows(page);
		assertEquals("咖啡店的午后", text(page.getView(), R.id.tv_Title));
		assertEquals("fv3002", text(v, R.id.info_id));
		assertEquals("小林", text(v, R.id.info_cartoonist));
		assertEquals("8.4", text(v, R.id.score));
		// title row, 3 parts, comments title
		assertEquals("漫画列表", sections(page).getItem(0));
		assertEquals(5, sections(page).getCount());
	}

	@Test
	public void moreCommentsLoadAtTheBottom() {
		// Eleven comments are posted through HttpSession before the page opens. The page first
		// shows 10, and the heading at row 4 carries the total of 11.
		for (int i = 0; i < 11; i++) { // another user's comments, posted as the app posts them
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("uid", "1002");
			p.put("author", "1002");
			p.put("work", "3002");
			p.put("content", "评论" + i);
			assertNotNull(HttpSession.getStringByPost("http://mobile.example/commentpublish", p, true));
		}
		ComicInfoFragment page = openComic("3002");
		waitFor(() -> page.commentAdapter.getCount() == 10, 10000);
		assertEquals("最新评论(11)", sections(page).getItem(4));
		// A footer exists while comments remain. LoadMore brings the 11th, and then the footer is
		// removed (null).
		assertNotNull(page.footview);
		page.LoadMore();
		waitFor(() -> page.commentAdapter.getCount() == 11, 10000);
		assertNull(page.footview);
	}

	@Test
	public void readingOpensThePartsPagesAndKeepsThePlacePerComic() throws Exception {
		// The first click opens part 1 with 3 pages. Row 2 of sections is part 2, which opens with
		// 2 pages. Resume() stands for the return from the reader, after which the button label
		// changes.
		ComicInfoFragment page = openComic("3001");
		View v = rows(page);
		assertEquals("开始阅读", text(v, R.id.info_comic_resume));
		v.findViewById(R.id.info_comic_resume).performClick();
		assertEquals(3, nextReader().funnyPicList.size()); // part 1
		sections(page).getView(2, null, rows(page)).performClick(); // part 2's row
		PicLibResponse pages = nextReader();
		assertEquals(2, pages.funnyPicList.size());
		page.Resume(); // back from the reader
		assertEquals("继续阅读", text(v, R.id.info_comic_resume));

		// Comic 3002 still shows the start label, so the reading place is kept per comic.
		page.close();
		assertEquals("开始阅读", text(rows(openComic("3002")), R.id.info_comic_resume));

		// Clearing ConfMgr's cached sections forces the settings to be read from storage again.
		// The new main screen then opens 3001 at part 2, the 2-page part read last.
		Field f = ConfMgr.class.getDeclaredField("sections");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear(); // a restart reads the settings back from the device
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = openComic("3001");
		assertEquals("继续阅读", text(rows(page), R.id.info_comic_resume));
		rows(page).findViewById(R.id.info_comic_resume).performClick();
		assertEquals(2, nextReader().funnyPicList.size());
	}

	@Test
	public void favouriteShowsInMyComicsAndAfterARestart() {
		// Storing changes the button label, and MyComicFragment's first row is the comic's name.
		ComicInfoFragment page = openComic("3001");
		TextView store = (TextView) rows(page).findViewById(R.id.info_comic_store);
		store.performClick();
		assertEquals("取消收藏", store.getText().toString());
		FragmentControl.getInstance().showMainFrag(new MyComicFragment(), "MyComicFragment");
		ShadowLooper.idleMainLooper();
		View my = FragmentControl.getInstance().getTopFragment().getView();
		assertEquals("星之旅人", ((ListView) my.findViewById(R.id.list)).getItemAtPosition(0));

		// A new ListMgr's init reads the favourites from storage, so finding 3001 there shows the
		// favourite was saved on the device.
		ListMgr restarted = new ListMgr(); // a restart reads the lists back from the device
		restarted.init();
		assertEquals("3001", restarted.getList(ListType.LIST_RESTORE).get(0).rid);

		// A second click removes the favourite and empties LIST_RESTORE.
		store.performClick();
		assertEquals("收藏", store.getText().toString());
		assertEquals(0, ModMgr.getListMgr().getList(ListType.LIST_RESTORE).size());
	}

	@Test
	public void chosenPartsDownloadToTheDevice() {
		ComicInfoFragment page = openComic("3001");
		View v = page.getView();
		// tv_Right opens the download panel, and select-all then start queues the whole comic.
		// 3001 becomes the first entry of LIST_DOWNLOAD.
		v.findViewById(R.id.tv_Right).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.down_panel).getVisibility());
		v.findViewById(R.id.btnselectall).performClick();
		v.findViewById(R.id.btnstartdown).performClick();
		assertEquals("加入下载队列,可在“我的”中查看", ShadowToast.getTextOfLatestToast());
		ComicInfoBase comic = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).get(0);
		assertEquals("3001", comic.rid);
		waitFor(() -> ModMgr.getLocalComicMgr().isPartDown("3001", comic.arrComicParts.get(1)), 10000);
		for (String page2 : ModMgr.getLocalComicMgr().getPartPages("3001", comic.arrComicParts.get(1)))
			assertTrue(new File(page2.substring("file://".length())).length() > 0);
		// Row 1 of sections is expected to show the downloaded state.
		assertEquals("已下载", text(sections(page).getView(1, null, rows(page)), R.id.part_state));
		FragmentControl.getInstance().showMainFrag(new DownFragment(), "DownFragment"); // settings' downloads panel
		ShadowLooper.idleMainLooper();
		View down = FragmentControl.getInstance().getTopFragment().getView();
		assertEquals("星之旅人", ((ListView) down.findViewById(R.id.list)).getItemAtPosition(0));
	}

	@Test
	public void commentsAndRepliesPostWithTheRateLimitForNewAccounts() throws Exception {
		// Clearing preMarkid as noCommentBefore does means no earlier comment from this process
		// affects the rate limit. newAccount then yields an account created today.
		Field f = CommentLikeMgr.class.getDeclaredField("preMarkid");
		f.setAccessible(true);
		f.set(CommentLikeMgr.getInst(), null); // no comment posted before this test in this process
		newAccount("13900000007");
		ComicInfoBase vip = new ComicInfoBase();
		vip.rid = "3001";
		// 3001 must be known as a VIP comic before the page opens, for the title row to carry its
		// extra notice.
		waitFor(() -> FavoriteMgr.getInstance().isVipComic(vip), 10000); // the VIP section, asked for at the start
		ComicInfoFragment page = openComic("3001");
		waitFor(() -> page.commentAdapter.getCount() == 1, 10000);
		assertTrue(((String) sections(page).getItem(0)).startsWith("漫画列表（为缓解服务器压力"));
		EditText bar = (EditText) page.getView().findViewById(R.id.commentbar);
		bar.setText("好看");
		page.getView().findViewById(R.id.commentbtn).performClick();
		// A new comment lands at index 0 of the adapter, so the posted text is first.
		waitFor(() -> page.commentAdapter.getCount() == 2, 10000);
		assertEquals("好看", page.commentAdapter.getList().get(0).content);

		// Reply mode shows in the bar's hint. The posted reply comes back with replyusername set.
		sections(page).getView(4, null, rows(page)).findViewById(R.id.replybtn).performClick(); // the older comment
		assertTrue(bar.getHint().toString().startsWith("回复"));
		bar.setText("同感");
		page.getView().findViewById(R.id.commentbtn).performClick();
		waitFor(() -> page.commentAdapter.getCount() == 3, 10000);
		assertNotNull(page.commentAdapter.getList().get(0).replyusername);

		// an account of under three days waits 30 s before commenting on another comic
		page.close();
		// After posting on 3001, a comment on 3002 is refused with the interval toast.
		ComicInfoFragment other = openComic("3002");
		((EditText) other.getView().findViewById(R.id.commentbar)).setText("也好看");
		other.getView().findViewById(R.id.commentbtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的评论时间间隔是"));
	}

	/** Forgets the comments posted before in this process (a new account's wait between comics). */
	private static void noCommentBefore() throws Exception {
		Field f = CommentLikeMgr.class.getDeclaredField("preMarkid");
		f.setAccessible(true);
		f.set(CommentLikeMgr.getInst(), null);
	}

	@Test
	public void aCommentRefusedWithoutASuccessKeyIsReportedAsNotSent() throws Exception {
		noCommentBefore();
		ComicInfoFragment page = openComic("3002");
		// Set after the page loads and before posting. The user is logged out, and the app must
		// report the refusal as a send failure.
		server.setCommentFailWithoutSuccess(true);
		((EditText) page.getView().findViewById(R.id.commentbar)).setText("没登录也想说"); // logged out: refused
		page.getView().findViewById(R.id.commentbtn).performClick();
		waitFor(() -> "发送评论失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void aCommentOnAComicWhosePageFailedToLoadIsStillSent() throws Exception {
		noCommentBefore();
		// Logs in as 1001, then stops the server after the list loads so the detail request fails
		// and shows the load-failure toast.
		login(1001);
		XListView list = comicsList();
		server.stop(); // the comic's details do not come
		for (int i = 0; i < list.getCount(); i++) {
			if ("3002".equals(((ComicInfoBase) list.getItemAtPosition(i)).rid))
				list.performItemClick(null, i, 0);
		}
		ComicInfoFragment page = (ComicInfoFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The new server is set as proxy before posting. The comment still goes out, the success
		// toast shows, and the bar is emptied.
		server = Server.start(0);
		server.useAsProxy();
		EditText bar = (EditText) page.getView().findViewById(R.id.commentbar);
		bar.setText("先说一句");
		page.getView().findViewById(R.id.commentbtn).performClick();
		waitFor(() -> "发送评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("", bar.getText().toString());
	}

	@Test
	public void shareReportCoverAndCartoonist() {
		ComicInfoFragment page = openComic("3002");
		View v = rows(page);
		v.findViewById(R.id.info_share).performClick();
		// Share starts a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// The cover opens MarkFragment. Submitting a rating of 5 shows the success toast and
		// updates the rater count in scoretip.
		v.findViewById(R.id.info_comic_pic).performClick();
		ShadowLooper.idleMainLooper();
		MarkFragment mark = (MarkFragment) FragmentControl.getInstance().getTopFragment();
		((RatingBar) mark.getView().findViewById(R.id.mark_bar)).setRating(5);
		mark.getView().findViewById(R.id.mark_submit).performClick();
		waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("151人评分", text(mark.getView(), R.id.scoretip));
		mark.close();

		// The cartoonist name opens a search page, which is closed again before the report.
		v.findViewById(R.id.info_cartoonist).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof SearchOtherFragment);
		((SearchOtherFragment) FragmentControl.getInstance().getTopFragment()).close();

		// Confirming the report dialog leaves the detail page no longer on top.
		v.findViewById(R.id.info_comic_report).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotSame(page, FragmentControl.getInstance().getTopFragment());
	}

	@Test
	public void favouritesGoAtLogoutAndComeBackFromTheServerAtLogin() {
		// As user 1002, the favourite is added locally at once. The wait on getfavorite containing
		// 3002 shows the server has it too.
		login(1002);
		ComicInfoFragment page = openComic("3002");
		rows(page).findViewById(R.id.info_comic_store).performClick();
		ComicList favs = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		assertEquals(1, favs.size());
		String kept = FavoriteMgr.COMIC_API + "getfavorite&" + UrlManagerUtils.getUrlSuffix();
		waitFor(() -> HttpSession.getString(kept).contains("3002"), 10000);

		// Logout empties the favourites list and a new login refills it from the server, name
		// included. Both steps are asynchronous, hence the waits.
		ModMgr.getUserMgr().logout();
		waitFor(() -> favs.size() == 0, 10000);
		login(1002);
		waitFor(() -> favs.size() == 1, 10000);
		assertEquals("咖啡店的午后", favs.get(0).name);
	}
}
