/*
 * Callbacks that each carry one new value: new fans, a comic-over flag, message count, comment
 * likes added and score.
 */
package com.zenbedor.core.observers;

/** MessageID.OBSERVER_NEWTAG */
public interface INewTagObserver {
	void INewTagObserver_UpdateNewFans(int newFans);

	void INewTagObserver_UpdateComicOver(boolean over);

	void INewTagObserver_UpdateMessage(int num);

	void INewTagObserver_UpdateCommentLikeAdd(int likeAddCount);

	void INewTagObserver_ScoreChange(int score);
}
