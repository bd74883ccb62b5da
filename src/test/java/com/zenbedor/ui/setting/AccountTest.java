/*
 * Drives login, the VIP and admin checks, the update prompt and the avatar and user pages through
 * real activities under Robolectric, with a fresh Server set as proxy in setUp so the app's
 * requests reach it. tearDown hands over to reset, which SettingJobsTest also calls, to log out,
 * stop the server and clear the VIP, config and ad-closing values that outlive a test. The set,
 * get and adsClosed helpers reach private fields by reflection, and phoneLogin drives the phone
 * screen up to the confirm click without waiting for the outcome. The two shadow classes change
 * Robolectric's BitmapFactory and Matrix only for the avatar test that names them in @Config.
 */
package com.zenbedor.ui.setting;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yalantis.ucrop.UCropActivity;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.PhLoginActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.UpdateAppManager;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.user.UserFaceActivity;
import com.zenbedor.ui.user.UserIndicatorFragment;
import com.zenbedor.ui.user.UserInfoActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** Login, the VIP and admin rules and the update prompt, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static final String PHONE = "13800000001"; // seed user 1001 小樱
	Server server;
	IUserMgr um;

	@Before
	public void setUp() {
		server = Server.start(0);
		// Tests that later set http.proxyPort to 1 cut off cleartext requests, so whatever still
		// reaches the server then has gone over TLS.
		server.useAsProxy();
		um = ModMgr.getUserMgr();
		// A login left over from an earlier test would otherwise make isLogin true before the test
		// has logged anyone in.
		um.logout();
	}

	@After
	public void tearDown() throws Exception {
		reset(um, server);
	}

	/** Logs out and leaves no VIP, admin or closed ads to the tests that follow (statics outlive a test). */
	static void reset(IUserMgr um, Server server) throws Exception {
		// Logout comes first, while the server still answers; the server is then stopped before
		// the local values are zeroed.
		um.logout();
		server.stop();
		set(um, "nvipstatus", 0);
		// With checkvipdate empty, a VIP test's wait for a non-empty date can only be met by a
		// check made in that test.
		ConfMgr.setIntValue("appconfig", "vipstatus", 0, false);
		ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
		set(LocalADMgr.getInstance(), "mbCloseAd", false);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException here.
	 */
	static void set(Object o, String field, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, v);
	}

	/**
	 * Reflective failures become an AssertionError, so lambdas passed to waitFor can call this
	 * without handling checked exceptions.
	 */
	static Object get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean adsClosed() throws Exception {
		Field f = LocalADMgr.class.getDeclaredField("mbCloseAd");
		f.setAccessible(true);
		return f.getBoolean(LocalADMgr.getInstance());
	}

	/**
	 * Only the newest toast is compared, so a later toast that replaces the expected one keeps the
	 * wait going until the 5 second limit.
	 */
	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * With typeSentCode false the fixed code 000000 is typed, which the wrong-code test expects
	 * the server to reject; the activity is returned so callers can check that it finished.
	 */
	PhLoginActivity phoneLogin(String phone, boolean typeSentCode) {
		PhLoginActivity act = Robolectric.buildActivity(PhLoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.phonenum)).setText(phone);
		act.findViewById(R.id.getinfo).performClick();
		// The code is read from the server only after the sent toast, since before that no code
		// may have been issued for the number.
		waitToast("获取验证码成功，请输入【柚次元】验证码");
		((EditText) act.findViewById(R.id.infotv)).setText(typeSentCode ? server.lastSmsCode(phone) : "000000");
		act.findViewById(R.id.ok).performClick();
		return act;
	}

	@Test
	public void phoneLoginKeepsUserAndPhoneAcrossRestart() throws Exception {
		PhLoginActivity act = Robolectric.buildActivity(PhLoginActivity.class).setup().get();
		// With the number field empty the check fails at once, so the toast is asserted without
		// waiting.
		act.findViewById(R.id.getinfo).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		phoneLogin(PHONE, false);
		waitToast("验证码错误");
		assertFalse(um.isLogin());

		act = phoneLogin(PHONE, true);
		waitFor(() -> um.isLogin(), 5000);
		assertEquals(1001, um.getUserID());
		assertEquals("小樱", um.getUserName());
		assertTrue(act.isFinishing());

		// sections is static, hence the null target; emptying it forces the fresh UserMgr to load
		// everything from storage.
		Field f = ConfMgr.class.getDeclaredField("sections");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear(); // a restart reads the settings back from the device
		System.setProperty("http.proxyPort", "1"); // offline, so that its checks leave nothing behind for later tests
		// A new UserMgr with init stands for the next process: it has to rebuild the login, id and
		// phone from the stored settings alone.
		UserMgr again = new UserMgr();
		again.init();
		assertTrue(again.isLogin());
		assertEquals(1001, again.getUserID());
		assertEquals(PHONE, again.getUserItem().phone);
	}

	@Test
	public void aRefusedNumberCanBeRetriedAndTheLoginGoesOverTls() {
		PhLoginActivity act = Robolectric.buildActivity(PhLoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.phonenum)).setText("23800000001"); // 11 digits, not a phone number
		// The server refuses the number; the get-code button must stay enabled so the user can
		// type another one.
		act.findViewById(R.id.getinfo).performClick();
		waitToast("手机号码不正确");
		assertTrue(act.findViewById(R.id.getinfo).isEnabled());

		System.setProperty("http.proxyPort", "1"); // cleartext reaches no server
		// Only TLS reaches the server now, so a successful login shows that the login requests use
		// it.
		phoneLogin(PHONE, true);
		waitFor(() -> um.isLogin(), 5000);
	}

	@Test
	public void vipStatusFollowsEachServerAnswerAndFallsBackOffline() throws Exception {
		// Logs user 1004 in directly, without going through the login screens.
		um.onSuccess(2, 1004, "路人甲", "");
		// Each pair holds the value set on the server for user 1004 and the status checkVip must
		// derive from it; for example 199 must give VIP_OUTTIME.
		int[][] answers = { { 199, UserMgr.VIP_OUTTIME }, { 198, UserMgr.VIP_NO }, { 197, UserMgr.VIP_NO },
				{ 200, UserMgr.VIP_YES } };
		for (int[] a : answers) {
			server.setVip(1004, a[0]);
			um.checkVip();
			waitFor(() -> ConfMgr.getStringValue("appconfig", "checkvipdate", "").length() > 0
					&& um.vipStatus() == a[1], 5000);
			// Emptying the date again lets the next loop's wait tell that its own check has
			// finished.
			ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
			// Ads are closed only while the status is VIP_YES, which is the case after the last
			// answer alone.
			assertEquals(a[1] == UserMgr.VIP_YES, adsClosed());
		}
		assertFalse(um.getVipDeadLine().isEmpty());

		set(LocalADMgr.getInstance(), "mbCloseAd", false);
		server.stop(); // offline: the last answer kept on the device stands
		set(um, "nvipstatus", 0);
		um.checkVip();
		waitFor(() -> um.vipStatus() == UserMgr.VIP_YES, 20000);
		assertTrue(adsClosed());
	}

	@Test
	public void adminTypeTurnsAdsOff() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		// Starting from -1, reading 0 shows that the check stored a fresh answer for the non-admin
		// user.
		ConfMgr.setIntValue("appconfig", "admin_type", -1, false);
		um.checkAdmin();
		waitFor(() -> ConfMgr.getIntValue("appconfig", "admin_type", -1) == 0, 5000);
		assertFalse(adsClosed());

		// User 1003 is expected to come back with admin type 2, which also has to close the ads.
		um.onSuccess(2, 1003, "管理员", "");
		um.checkAdmin();
		waitFor(() -> um.getAdminType() == 2, 5000);
		assertTrue(adsClosed());
	}

	@Test
	public void updatePromptComparesVersionsAsNumbers() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ConfMgr.setStringValue("appconfig", "server_recent_version", "99", false); // older than 100
		new UpdateAppManager().init();
		assertNull(ShadowDialog.getLatestDialog());

		// Compared as strings, "99" would sort after "100" and "101"; the prompt must appear only
		// for the higher number.
		ConfMgr.setStringValue("appconfig", "server_recent_version", "101", false);
		new UpdateAppManager().init();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
	}

	/** Robolectric's legacy BitmapFactory closes a descriptor it decodes; Android leaves it open where it was (uCrop decodes one twice). */
	@Implements(BitmapFactory.class)
	public static class ShadowFdBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
			// The FileInputStream around fd is not closed, so the descriptor stays open for the
			// caller.
			FileChannel ch = new FileInputStream(fd).getChannel();
			try {
				// The position is shared with the descriptor; it is saved and restored so that a
				// second decode starts where the first one did.
				long at = ch.position();
				Bitmap b = BitmapFactory.decodeStream(Channels.newInputStream(ch), outPadding, opts);
				ch.position(at);
				return b;
			} catch (IOException e) {
				// The shadowed signature declares no checked exception, so IOException is rethrown
				// unchecked.
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Robolectric's legacy Matrix empties a matrix that is set to itself, as uCrop's image view does: that set is skipped. */
	@Implements(Matrix.class)
	public static class ShadowSelfSetMatrix extends ShadowLegacyMatrix {
		/**
		 * Robolectric injects the Matrix this shadow belongs to, which lets set compare its
		 * argument with it.
		 */
		@RealObject
		Matrix real;

		@Implementation
		@Override
		protected void set(Matrix src) {
			// Setting a matrix to itself changes nothing on Android, so skipping that call keeps
			// its values.
			if (src != real)
				super.set(src);
		}
	}

	@Test
	@Config(shadows = {ShadowFdBitmapFactory.class, ShadowSelfSetMatrix.class})
	public void changeAvatarPickCropUpload() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		String before = um.getUserPicUrl();
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
		// A 40x30 PNG in the cache directory serves as the picture returned by the album.
		File png = new File(face.getCacheDir(), "face.png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		ImgUtil.openAlbum(face);
		Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
		// The album result carries the file Uri, and UserFaceActivity answers it by starting the
		// crop for result.
		shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent cropIt = shadowOf(face).getNextStartedActivityForResult().intent;
		// The crop activity is built from the very intent that UserFaceActivity started, so it
		// crops the picked file.
		UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIt).setup().get();
		ImageView image = crop.findViewById(R.id.image_view_crop);
		// The image loads asynchronously; the crop menu is clicked only after the view shows a
		// drawable.
		waitFor(() -> image.getDrawable() != null, 5000);
		shadowOf(crop).clickMenuItem(R.id.menu_crop);
		waitFor(crop::isFinishing, 5000);
		// The crop's result code and intent are handed back to UserFaceActivity as if the system
		// returned them.
		shadowOf(face).receiveResult(cropIt, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The confirm button uploads the cropped image; the activity finishing marks the end of
		// the upload.
		face.findViewById(R.id.tv_Right).performClick();
		waitFor(face::isFinishing, 5000);
		assertNotEquals(before, um.getUserPicUrl());
		assertTrue(um.getUserPicUrl().contains("tmp/userpic/"));
		// The new picture is downloaded again to check what the server actually received.
		try (InputStream in = new URL(um.getUserPicUrl()).openStream()) {
			Bitmap up = BitmapFactory.decodeStream(in);
			assertEquals(30, up.getWidth()); // 40x30 cropped 1:1
			assertEquals(30, up.getHeight());
		}
	}

	@Test
	public void aUserWithNoAvatarYetTapsTheHeaderToPickOne() {
		um.onSuccess(2, 1004, "路人甲", ""); // no avatar
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
		face.findViewById(R.id.user_header).performClick();
		// With no avatar yet, tapping the header opens a choice dialog rather than a picture.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(choice);
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 从相册选择
		// The pick is started from posted work, which runs only once the main looper is idled.
		ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_PICK, shadowOf(face).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aRebuiltUserPageHoldsOnePageAndItsFollowButtonOutlivesACancelledUnfollow() {
		um.onSuccess(2, 1004, "路人甲", ""); // follows 1001
		UserItem user = new UserItem();
		user.id = 1001;
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
				open.putExtra("user", b)).setup().recreate().get(); // as the system rebuilds it
		// After recreation exactly one UserIndicatorFragment may exist, so the rebuilt page must
		// not add one next to the restored one.
		assertEquals(1, page.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserIndicatorFragment).count());
		View follow = page.findViewById(R.id.followbtn);
		waitFor(follow::isSelected, 10000); // followed
		// Tapping a followed button asks for confirmation first.
		follow.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
		// Cancelling the unfollow must leave the button clickable, not stuck in a disabled state.
		assertTrue(follow.isClickable());
	}
}
