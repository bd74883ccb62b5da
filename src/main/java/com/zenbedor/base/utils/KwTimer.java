/*
 * Repeating main-thread timer built on a Handler: start posts tick after the interval, and each
 * tick posts itself again before it calls the listener.
 */
package com.zenbedor.base.utils;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener on the main thread every interval until stop(). */
public class KwTimer {
	public interface Listener {
		void onTimer(KwTimer timer);
	}

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The repost comes before the listener runs, so onTimer can call stop() to end the
			// timer or start() to change the interval.
			handler.postDelayed(this, interval);
			listener.onTimer(KwTimer.this);
		}
	};

	public KwTimer(Listener listener) {
		this.listener = listener;
	}

	public void start(int intervalMs) {
		// Stopping first keeps a second start from leaving two ticks running.
		stop();
		interval = intervalMs;
		handler.postDelayed(tick, intervalMs);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
