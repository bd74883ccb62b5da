package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.RequestUtils;

/**
 * 收藏漫画的更新提醒: asks the server for each favourite; one updated since it was kept gets
 * bUpdate (cleared when its page opens) and OBSERVER_NEWTAG hears UpdateComicOver(true).
 */
public class ComicUpdateMgr {
	private static ComicUpdateMgr _inst = new ComicUpdateMgr();

	public static ComicUpdateMgr getInst() {
		return _inst;
	}

	public void updateRecentPart() {
		final ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		for (int i = 0; i < list.size(); i++) {
			final ComicInfoBase comic = list.get(i);
			RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_INFO, comic.rid, new GaoINet.Delegate() {
				@Override
				public void onGaoNetResponseComplete(String content) {
					ComicInfoBase now = new ComicInfoBase();
					RequestUtils.parseComicInfo(content, now);
					if (TextUtils.isEmpty(now.updateTime) || now.updateTime.equals(comic.updateTime))
						return;
					comic.updateTime = now.updateTime;
					comic.bUpdate = true;
					list.comicInfoBeModify(comic);
					MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
						@Override
						public void call() {
							ob.INewTagObserver_UpdateComicOver(true);
						}
					});
				}
			}).refresh(false);
		}
	}

	public void setNewComicOpen() {
	}
}
