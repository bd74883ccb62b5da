package com.zenbedor.core.observers;

/** MessageID.OBSERVER_REPORT */
public interface IReportObserver {
}
