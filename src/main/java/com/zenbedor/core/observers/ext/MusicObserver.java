/*
 * Gives all seven IMusicObserver methods empty bodies, so a subclass overrides only the callbacks
 * it needs, and the events it leaves alone are received and ignored.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IMusicObserver;

/** Empty IMusicObserver: subclasses override what they need. */
public class MusicObserver implements IMusicObserver {
	@Override
	public void IMusicObserver_ChangeMusic() {
	}

	@Override
	public void IMusicObserver_PlayStart() {
	}

	@Override
	public void IMusicObserver_PlayRealStart() {
	}

	@Override
	public void IMusicObserver_PlayPause(boolean bPause) {
	}

	@Override
	public void IMusicObserver_PlayComplete() {
	}

	@Override
	public void IMusicObserver_PlayProgress(int progress) {
	}

	@Override
	public void IMusicObserver_SeekComplete() {
	}
}
