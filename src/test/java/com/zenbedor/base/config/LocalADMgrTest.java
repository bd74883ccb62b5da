/*
 * Tests the ad layer across simulated app starts. Before and after each test, the stored ad keys
 * are cleared and the LocalADMgr singleton is dropped. A local server then runs as the proxy, so
 * the ad-config download reaches it, and a test sets its ad controls. Launching MainActivity
 * starts the manager, which applies the kept config and then downloads a new one. The cases cover:
 * a downloaded config that survives a failed download; removeadv, vipstatus and admin turning ads
 * off; splash screens ending with no ad; the feed pool; and a reward video shown once.
 */
package com.zenbedor.base.config;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.TestSupport;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class LocalADMgrTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Clean first as well as last, since an earlier test class may have left state behind.
        clean();
        server = Server.start(0);
        server.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        clean();
    }

    /** No ad config or ad state from another test: ConfMgr and LocalADMgr keep theirs in memory across tests. */
    private static void clean() throws Exception {
        // Dropping the manager first means nothing in memory restores the cleared keys.
        restart();
        for (String key : new String[]{"ad_json", "removeadv", "vipstatus"})
            ConfMgr.setStringValue("appconfig", key, null, false);
    }

    /** A new start of the app: LocalADMgr is made anew and reads the config kept on the device. */
    private static void restart() throws Exception {
        // Nulling the singleton makes the next getInstance build a new manager that reads the
        // stored config.
        Field f = LocalADMgr.class.getDeclaredField("g_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** MainActivity starts the ad layer (LocalADMgr.onCreate: the kept config, then a download). */
    private static void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void downloadedConfigAppliesAndOutlivesAFailedDownload() throws Exception {
        // With main_banner1 set to 0, waiting until ad_json is stored means the download has
        // finished.
        server.setAdControl("main_banner1", 0);
        launch();
        TestSupport.waitFor(() -> !ConfMgr.getStringValue("appconfig", "ad_json", "").isEmpty(), 10000);
        assertFalse(LocalADMgr.getInstance().isShowMainBanner());

        server.setAdControl("main_banner1", 1);
        // A restart and launch are needed for the new value, since a running manager keeps the
        // config it loaded.
        restart();
        launch();
        TestSupport.waitFor(() -> LocalADMgr.getInstance().isShowMainBanner(), 10000);

        // offline, the download fails: the config kept on the device still applies, at this start and the next
        server.stop();
        restart();
        launch();
        long t = System.currentTimeMillis();
        // Gives the failing download 1.5 s of looper time, so any failure handling runs before the
        // next start.
        TestSupport.waitFor(() -> System.currentTimeMillis() > t + 1500, 5000);
        restart();
        launch();
        // Checked straight after launch with no server, so only the config kept on the device can
        // turn the banner on.
        assertTrue(LocalADMgr.getInstance().isShowMainBanner());
    }

    @Test
    public void removeAdVipAndAdminGetNoSplashAndClosedAdsStayClosed() throws Exception {
        // With cleared state, the splash is shown by default.
        assertTrue(LocalADMgr.getInstance().showSplash());
        // removeadv and vipstatus are each tested alone, with the other reset to 0, so each one
        // closes the splash by itself.
        ConfMgr.setIntValue("appconfig", "removeadv", 1, false);
        assertFalse(LocalADMgr.getInstance().showSplash());
        ConfMgr.setIntValue("appconfig", "removeadv", 0, false);
        ConfMgr.setIntValue("appconfig", "vipstatus", 1, false);
        assertFalse(LocalADMgr.getInstance().showSplash());
        ConfMgr.setIntValue("appconfig", "vipstatus", 0, false);

        // Admin mode alone also closes the splash.
        LocalADMgr.getInstance().setAdmin(true);
        assertFalse(LocalADMgr.getInstance().showSplash());
        // a config that turns ads on changes nothing once they are closed
        launch();
        TestSupport.waitFor(() -> !ConfMgr.getStringValue("appconfig", "ad_json", "").isEmpty(), 10000);
        assertFalse(LocalADMgr.getInstance().isShowMainBanner());
        assertFalse(LocalADMgr.getInstance().showDramaAD());
        assertFalse(LocalADMgr.getInstance().showSplash());
    }

    @Test
    public void splashWithNoAdFillEnds() {
        // With nothing configured on the server, the splash gets no ad and must finish by itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing, 10000);
    }

    @Test
    public void splashOfATypeWithNoNetworkEnds() throws Exception {
        // The start type and splash type are set directly on the manager to reach this splash path
        // without a downloaded config.
        Field f = LocalADMgr.class.getDeclaredField("mstarttype");
        f.setAccessible(true);
        f.setInt(LocalADMgr.getInstance(), LocalADMgr.START_TYPE_SPLASH);
        LocalADMgr.getInstance().nsplashtype = 5;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing, 10000);
    }

    @Test
    public void feedPoolFetchesOnceTheAdManagerIsThere() {
        FeedADControll feed = new FeedADControll();
        feed.onCreate(null, "", "", LocalADMgr.AD_TYPE_TT, 1);
        assertNull(feed.getFeed()); // no TT manager before the ad layer starts
        launch();
        assertNull(feed.getFeed()); // a fetch, which ends with no ad
        // Waits for the fetch to end, so it does not run on into later tests.
        TestSupport.waitFor(() -> !feed.bfetching, 5000);
    }

    @Test
    public void aLoadedRewardVideoShowsOnce() {
        launch();
        LocalADMgr mgr = LocalADMgr.getInstance();
        int[] shown = {0};
        // Delivers a hand-made ad through the load listener as if the network had loaded it. The
        // ad counts its own shows.
        mgr.rewardvideoListener.onRewardVideoAdLoad(new TTRewardVideoAd() {
            public void showRewardVideoAd(Activity activity) {
                shown[0]++;
            }

            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            }
        });
        // The first call shows the loaded ad and uses it up. The second finds none and shows a
        // toast instead.
        mgr.showRewardAd();
        mgr.showRewardAd();
        assertEquals(1, shown[0]);
        assertEquals("暂时没有视频可看哦", ShadowToast.getTextOfLatestToast());
    }
}
