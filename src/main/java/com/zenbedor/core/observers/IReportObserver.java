package com.zenbedor.core.observers;

import com.zenbedor.base.bean.PicItem;

/** MessageID.OBSERVER_REPORT */
public interface IReportObserver {
	/** The user reported picitem: lists drop it. */
	void IReportObserver_PicReport(PicItem picitem);
}
