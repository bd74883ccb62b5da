/*
 * Keeps music playback alive as a foreground Android service and routes playback commands to the
 * AudioPlayer singleton. onCreate hands the service to Notifier, which promotes it to the
 * foreground, initialises the player and registers one receiver that pauses playback when a wired
 * or Bluetooth headset goes away. Static helpers send action-tagged intents through startService,
 * and onStartCommand maps them to play, previous, next or pause. A static ConnectStatus field,
 * shared by connect, disconnect, onDestroy and the KwServiceConnection callbacks, tracks the bind
 * lifecycle; connect and disconnect must run on the main thread.
 */
package com.zenbedor.ui.music.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.mod.music.MediaBtnReceiver;

public class MusicService extends Service {
    private static String ACTION_GONE = "ACTION_GONE";
    private static String ACTION_START = "ACTION_START";
    private static String ACTION_NEXT = "ACTION_NEXT";
    private static String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    private static String ACTION_PAUSE = "ACTION_PAUSE";
    private static String ACTION_STOP = "ACTION_STOP";
    private static final String TAG = "MusicService";
    /**
     * Pauses only when something is playing. The Bluetooth branch ignores the broadcast's extras
     * and asks the adapter for the HEADSET profile's overall state, so it pauses only once that
     * profile reports no connected device.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {// 耳机拔出或者连接
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {// 获取连接状态的广播
                if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().Pause();
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {// 耳机插拔的广播
                // ACTION_HEADSET_PLUG reports 0 in "state" when unplugged; a broadcast without
                // that extra is ignored, so the default 0 is never what triggers a pause.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {// 当前没有连接

                        if (AudioPlayer.getInstance().isPlaying()) {
                            AudioPlayer.getInstance().Pause();
                        }
                    }
                }
            }
        }
    };

    private PowerManager.WakeLock mWakelock;

    @Override
    public final void onCreate() {
        super.onCreate();
        LogMgr.d("DENSITY", "onCreate--");
        Notifier.getInstance().init(this);
        AudioPlayer.getInstance().initplayer();
        registerHeadsetPlugReceiver();
    }

    /**
     * The same receiver object is registered under two filters; the single unregisterReceiver call
     * in onDestroy removes both registrations.
     */
    private void registerHeadsetPlugReceiver() {
        MediaBtnReceiver.toggleEnable(this, true);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentfilter);
        IntentFilter localIntentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, localIntentFilter);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public final void onLowMemory() {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnLowMemory();
            }
        });

        super.onLowMemory();
        System.gc();
    }

    @Override
    public final void onDestroy() {
        LogMgr.i("service", "musicservice stop");
        Notifier.getInstance().stopForeground();
        unregisterReceiver(headsetPlugReceiver);

        if (App.isExiting()) {
            status = ConnectStatus.NO_CONNECT;
            KwFileUtils.deleteFile(KwDirs.getDir(6));
        } else {
            status = ConnectStatus.DISCONNECTED;
            connect();
        }
    }

    // -------------------------------------------------------------------------------------------
    private enum ConnectStatus {
        NO_CONNECT,
        // 未连接状态
        BINDING,
        // 连接中
        CONNECTED,
        // 已连接
        DISCONNECTED,
        // 异常断开连接
        REBINDING
        // 重新连接中
    }

    private static ThreadMessageHandler downloadThreadHandler;

    private static void init() {
    }

    /**
     * Static, so the service instance, the connection callbacks and the static helpers all read
     * and write one value.
     */
    private static ConnectStatus status = ConnectStatus.NO_CONNECT;
    /**
     * The single shared connection object lets disconnect() unbind exactly what connect() bound.
     */
    private static KwServiceConnection connection = new KwServiceConnection();

    private static class KwServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogMgr.i("MusicService", "ServiceConnected");
            LogMgr.i("service", "musicservice start");
            if (status == ConnectStatus.BINDING) {
                MusicService.init();
            }
            status = ConnectStatus.CONNECTED;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Setting DISCONNECTED lets a later connect() pass its guard and bind again.
            status = ConnectStatus.DISCONNECTED;
        }

    }

    /**
     * Example: from NO_CONNECT, a successful bindService moves status to BINDING, and from
     * DISCONNECTED to REBINDING. Any other state returns at once, so repeated calls during a bind
     * do nothing. If bindService returns false, the status stays the same and the next call tries
     * again. startService runs first so the service is also in the started state and does not
     * depend only on the binding.
     */
    public static void connect() {
        KwDebug.mustMainThread();

        if (status != ConnectStatus.NO_CONNECT && status != ConnectStatus.DISCONNECTED) {
            return;
        }

        Context context = App.getInstance().getApplicationContext();
        Intent intent = new Intent(context, MusicService.class);

        context.startService(intent);
        if (context.bindService(intent, connection, BIND_AUTO_CREATE)) {
            if (status == ConnectStatus.NO_CONNECT)
                status = ConnectStatus.BINDING;
            else
                status = ConnectStatus.REBINDING;
        }
    }

    /**
     * Works only from CONNECTED. Because connect() both started and bound the service, it has to
     * be unbound and stopped before it can be destroyed.
     */
    public static void disconnect() {
        KwDebug.mustMainThread();

        if (status != ConnectStatus.CONNECTED) {
            return;
        }

        status = ConnectStatus.DISCONNECTED;

        Context context = App.getInstance().getApplicationContext();

        App.getInstance().getApplicationContext().unbindService(connection);

        Intent intent = new Intent(context, MusicService.class);
        App.getInstance().getApplicationContext().stopService(intent);
    }

    public static boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    /**
     * startService creates the service if it is not running, which means onCreate runs before
     * onStartCommand handles the action.
     */
    public static void startPlayerService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_START);
        App.getInstance().startService(intent);
    }


    public static void playerPreviousService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_PREVIOUS);
        App.getInstance().startService(intent);
    }

    public static void playerNextService() {

        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_NEXT);
        App.getInstance().startService(intent);
    }

    /**
     * Sends no action. It only asks the service to stop, and a service that is still bound keeps
     * running until it is unbound.
     */
    public static void stopPlayerService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        App.getInstance().stopService(intent);

    }

    public static void startPauseService() {
        Intent intent = new Intent(App.getInstance(), MusicService.class);
        intent.setAction(ACTION_PAUSE);
        App.getInstance().startService(intent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (ACTION_START.equals(intent.getAction())) {
                AudioPlayer.getInstance().play();
            } else if (ACTION_PREVIOUS.equals(intent.getAction())) {
                AudioPlayer.getInstance().preMusic();
            } else if (ACTION_NEXT.equals(intent.getAction())) {
                AudioPlayer.getInstance().nextMusic();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                AudioPlayer.getInstance().Pause();
            }
        }
        return START_NOT_STICKY;
    }
}
