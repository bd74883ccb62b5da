package com.zenbedor.core.observers.ext;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.core.observers.IReportObserver;

/** Empty IReportObserver: subclasses override what they need. */
public class ReportObserver implements IReportObserver {
	@Override
	public void IReportObserver_PicReport(PicItem picitem) {
	}
}
