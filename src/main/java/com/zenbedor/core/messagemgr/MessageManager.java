package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observer bus and the way back to the main thread. Observers attach to a MessageID; a
 * notify runs the Caller once per attached observer, on the main thread. Runners run on the main
 * thread too (syncRun inline when already there, asyncRun always posted).
 */
public class MessageManager {
	private static final MessageManager instance = new MessageManager();
	private final EnumMap<MessageID, List<Object>> observers = new EnumMap<MessageID, List<Object>>(MessageID.class);

	public static MessageManager getInstance() {
		return instance;
	}

	private MessageManager() {
		for (MessageID id : MessageID.values()) {
			observers.put(id, new CopyOnWriteArrayList<Object>());
		}
	}

	/** Attaching the same observer again does nothing. */
	public void attachMessage(MessageID id, Object ob) {
		List<Object> list = observers.get(id);
		synchronized (list) {
			if (!list.contains(ob)) {
				list.add(ob);
			}
		}
	}

	public void detachMessage(MessageID id, Object ob) {
		observers.get(id).remove(ob);
	}

	/** Calls c once per observer of id: at once on the main thread, else posted to it. */
	public <T> void syncNotify(final MessageID id, final Caller<T> c) {
		syncRun(new Runner() {
			@Override
			public void call() {
				callObservers(id, c);
			}
		});
	}

	/** Calls c once per observer of id, posted to the main thread. */
	public <T> void asyncNotify(final MessageID id, final Caller<T> c) {
		asyncRun(new Runner() {
			@Override
			public void call() {
				callObservers(id, c);
			}
		});
	}

	public void syncRun(Runner r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.call();
		} else {
			asyncRun(r);
		}
	}

	public void asyncRun(Runner r) {
		asyncRun(0, r);
	}

	public void asyncRun(int delayMs, Runner r) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
	}

	@SuppressWarnings("unchecked")
	private <T> void callObservers(MessageID id, Caller<T> c) {
		// Observers detached by an earlier observer's call are skipped.
		List<Object> list = observers.get(id);
		for (Object ob : new ArrayList<Object>(list)) {
			if (!list.contains(ob)) {
				continue;
			}
			c.ob = (T) ob;
			c.call();
		}
	}

	/** A notification: call() runs once per observer, with ob set to it. */
	public static abstract class Caller<T> {
		public T ob;

		public abstract void call();
	}

	/** Work for a thread; run() calls call(). */
	public static abstract class Runner implements Runnable {
		public abstract void call();

		@Override
		public void run() {
			call();
		}
	}
}
