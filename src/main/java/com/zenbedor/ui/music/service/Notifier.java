/*
 * Owns the foreground notification of MusicService as a lazily created singleton.
 * MusicService.onCreate calls init, which stores the service and the NotificationManager and
 * starts the foreground with a notification built for no track; showPlayInfo and stopForeground
 * use those fields, so init must come first. Each build recreates the silent channel on API 26+
 * and fills a custom RemoteViews layout, but click intents are attached only when a track is
 * given, and they are routed as broadcasts to NotificationReceiver. Helpers also check whether
 * notifications are enabled and open the matching system settings screen.
 */
package com.zenbedor.ui.music.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.R;

public class Notifier {
    private static Notifier g_instance;

    public static Notifier getInstance() {
        if (null == g_instance) {
            g_instance = new Notifier();
        }
        return g_instance;
    }

    public static final String EXTRA_NOTIFICATION = "com.sktcm.app.doctor.utils.audio.notification_dark";
    /**
     * Both startForeground and showPlayInfo use this id, so each track update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 0x111;
    private MusicService playerService;

    private NotificationManager notificationManager;
    private String packageName;
    /**
     * One shared receiver instance, registered on the service context whenever a notification for
     * a track is built.
     */
    static NotificationReceiver onClickReceiver = new NotificationReceiver();

    private boolean isDark;

    public static final String CHANNEL_ID_DEFAULT = "channel_id_default";
    public static final String CHANNEL_ID = "folkking_id_audio";
    public static final String CHANNEL_NAME = "folkking_name_audio";

    private Notifier() {


    }

    /**
     * Called from MusicService.onCreate. The notification built with no track shows blank texts
     * and a play or pause icon with no button actions.
     */
    public void init(MusicService playerService) {
        this.playerService = playerService;
        notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = App.getInstance().getPackageName();
        this.playerService.startForeground(NOTIFICATION_ID, buildNotification(null));
    }

    /**
     * Tapping the body opens the app's launch activity. Creating a channel whose id already exists
     * does not add a new one. Low importance with lights, vibration and sound off keeps repeated
     * track updates silent.
     */
    private Notification buildNotification(MusicItem musicItem) {
        Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setContent(getRemoteViews(playerService, musicItem));
        return builder.build();
    }


    /**
     * Builds a fresh view each time, so name and artist are set only when non-empty and otherwise
     * keep the layout's default text. The four intents differ only in their extras, which
     * PendingIntent matching ignores. The distinct request codes 1 to 4 therefore keep them apart;
     * with one shared code, FLAG_UPDATE_CURRENT would make all four buttons send the last extra.
     */
    private RemoteViews getRemoteViews(Context context, MusicItem musicItem) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        if (musicItem == null) {
            remoteViews.setTextViewText(com.dl7.player.R.id.title, "");
            remoteViews.setTextViewText(R.id.artist, "");
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
        } else {

            if (!TextUtils.isEmpty(musicItem.name)) {
                remoteViews.setTextViewText(com.dl7.player.R.id.title, musicItem.name);
            }
            if (!TextUtils.isEmpty(musicItem.artist)) {
                remoteViews.setTextViewText(R.id.artist, musicItem.artist);
            }
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());

            registerNotifyBtnReceiver(context);
            Intent intent = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
            intent.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PLAY);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.playbtn, pendingIntent);

            Intent intent2 = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
            intent2.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_NEXT);

            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.nextbtn, pendingIntent2);

            Intent intent3 = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
            intent3.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PRE);
            PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 3, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.prebtn, pendingIntent3);

            Intent intent4 = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
            intent4.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
            PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.closebtn, pendingIntent4);
        }

        return remoteViews;
    }

    private static void registerNotifyBtnReceiver(Context context) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(NotificationReceiver.ACTION_STATUS_BAR);
        context.registerReceiver(onClickReceiver, mFilter);
    }

    /**
     * The icon is read when the notification is built, so after a play-state change showPlayInfo
     * must be called again for the button to update.
     */
    private int getPlayIconRes() {
        if (AudioPlayer.getInstance().isPlaying()) {
            return R.drawable.pause_n;
        }
        return R.drawable.play_n;
    }

    public void stopForeground() {
        // Passing true also removes the notification.
        playerService.stopForeground(true);
    }

    public void showPlayInfo(MusicItem bean) {
        // Needs init to have set notificationManager and the service.
        notificationManager.notify(NOTIFICATION_ID, buildNotification(bean));
    }

    public boolean isNoficationEnable() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(App.getInstance());
        boolean isOpened = manager.areNotificationsEnabled();
        if (isOpened) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the app's notification settings with the standard package and channel extras, plus
     * "app_package" and "app_uid" for settings screens that read those keys. If that start throws,
     * for example because no activity handles the action, it falls back to the app details page
     * opened through a package: URI.
     */
    public void requestNofication(Activity context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
}
