/*
 * Gives all five INewTagObserver callbacks empty bodies, so a subclass compiles with only the
 * methods it cares about, and calls to the others do nothing.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.INewTagObserver;

/** Empty INewTagObserver: subclasses override what they need. */
public class NewTagObserver implements INewTagObserver {
	@Override
	public void INewTagObserver_UpdateNewFans(int newFans) {
	}

	@Override
	public void INewTagObserver_UpdateComicOver(boolean over) {
	}

	@Override
	public void INewTagObserver_UpdateMessage(int num) {
	}

	@Override
	public void INewTagObserver_UpdateCommentLikeAdd(int likeAddCount) {
	}

	@Override
	public void INewTagObserver_ScoreChange(int score) {
	}
}
