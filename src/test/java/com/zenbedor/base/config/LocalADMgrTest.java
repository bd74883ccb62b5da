package com.zenbedor.base.config;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zenbedor.TestSupport;
import com.zenbedor.funvking.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class LocalADMgrTest {
    private Server server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        restart();
        // ConfMgr keeps its values in memory across tests too
        for (String key : new String[]{"ad_json", "removeadv", "vipstatus"})
            ConfMgr.setStringValue("appconfig", key, null, false);
        server = Server.start(0);
        server.useAsProxy();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        restart();
    }

    /** A new start of the app: LocalADMgr is made anew and reads the config kept on the device. */
    private static void restart() throws Exception {
        Field f = LocalADMgr.class.getDeclaredField("g_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void downloadedConfigAppliesAndOutlivesAFailedDownload() throws Exception {
        LocalADMgr.getInstance().onCreate(act);
        // the bundled adcontrol.json has no main banner; the stand-in's config turns it on
        assertFalse(LocalADMgr.getInstance().isShowMainBanner());
        TestSupport.waitFor(() -> LocalADMgr.getInstance().isShowMainBanner(), 10000);

        server.stop();
        restart();
        LocalADMgr.getInstance().onCreate(act);
        assertTrue(LocalADMgr.getInstance().isShowMainBanner());
        // the failed download leaves the kept config in place for the next start
        long t = System.currentTimeMillis();
        TestSupport.waitFor(() -> System.currentTimeMillis() > t + 1500, 5000);
        restart();
        LocalADMgr.getInstance().onCreate(act);
        assertTrue(LocalADMgr.getInstance().isShowMainBanner());
    }

    @Test
    public void removeAdVipAndAdminGetNoSplashAndClosedAdsStayClosed() throws Exception {
        assertTrue(LocalADMgr.getInstance().showSplash());
        ConfMgr.setIntValue("appconfig", "removeadv", 1, false);
        assertFalse(LocalADMgr.getInstance().showSplash());
        ConfMgr.setIntValue("appconfig", "removeadv", 0, false);
        ConfMgr.setIntValue("appconfig", "vipstatus", 1, false);
        assertFalse(LocalADMgr.getInstance().showSplash());
        ConfMgr.setIntValue("appconfig", "vipstatus", 0, false);

        LocalADMgr.getInstance().setAdmin(true);
        assertFalse(LocalADMgr.getInstance().showSplash());
        // a config that turns ads on changes nothing once they are closed
        LocalADMgr.getInstance().onCreate(act);
        TestSupport.waitFor(() -> !ConfMgr.getStringValue("appconfig", "ad_json", "").isEmpty(), 10000);
        assertFalse(LocalADMgr.getInstance().isShowMainBanner());
        assertFalse(LocalADMgr.getInstance().showDramaAD());
        assertFalse(LocalADMgr.getInstance().showSplash());
    }

    @Test
    public void splashWithNoAdFillEnds() {
        LocalADMgr.getInstance().onCreate(act);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing, 10000);
    }
}
