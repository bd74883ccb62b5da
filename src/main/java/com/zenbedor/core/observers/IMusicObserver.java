/*
 * Music playback callbacks for track change, start, real start, pause state, completion, progress
 * and seek completion.
 */
package com.zenbedor.core.observers;

/** MessageID.OBSERVER_MUSIC */
public interface IMusicObserver {
	void IMusicObserver_ChangeMusic();

	void IMusicObserver_PlayStart();

	void IMusicObserver_PlayRealStart();

	void IMusicObserver_PlayPause(boolean bPause);

	void IMusicObserver_PlayComplete();

	void IMusicObserver_PlayProgress(int progress);

	void IMusicObserver_SeekComplete();
}
