package com.zenbedor.ui.emojinet;

import java.util.Random;

/**
 * Pages through one list (a RequestType and its para). refresh loads page 1, requestNextPage the
 * page after the current one; the delegate gets each answer on the main thread. The caller reports
 * the total page count from the answer (setTotalPage), which hasMorePage compares with. An answer to
 * a request that a newer one replaced is dropped, and none is delivered after setDelegate(null).
 */
public class RequestDispatcher {
    private final RequestorFactory.RequestType type;
    private final String para;
    private GaoINet.Delegate delegate;
    private int curpage = 0;
    private int totalpage = 1;
    private boolean requesting = false;
    private int serial = 0;
    private long randSeed = 0;

    RequestDispatcher(RequestorFactory.RequestType type, String para, GaoINet.Delegate delegate) {
        this.type = type;
        this.para = para == null ? "" : para;
        this.delegate = delegate;
    }

    /** Loads page 1; with bUseCache a cached page 1 may answer instead of the server. */
    public void refresh(boolean bUseCache) {
        randSeed = 0;
        request(1, bUseCache);
    }

    /** Like refresh, but the server orders the list by a new random seed, kept for the next pages. */
    public void refreshRand(boolean bUseCache) {
        randSeed = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        request(1, bUseCache);
    }

    public void requestNextPage() {
        request(curpage + 1, false);
    }

    private void request(final int page, boolean bUseCache) {
        final int prevpage = curpage;
        final int myserial = ++serial;
        curpage = page;
        requesting = true;
        GaoINet net = new GaoINet();
        net.setCacheReadAllowed(bUseCache);
        net.requestAsync(RequestorFactory.getUrl(type, para, page, randSeed), new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String strResponse) {
                if (myserial != serial) {
                    return;
                }
                requesting = false;
                if (delegate != null) {
                    delegate.onGaoNetResponseComplete(strResponse);
                }
                // a page that failed is asked for again by the next requestNextPage
                if (strResponse == null && curpage == page && myserial == serial) {
                    curpage = prevpage;
                }
            }
        });
    }

    public void setDelegate(GaoINet.Delegate d) {
        delegate = d;
    }

    public void setTotalPage(int n) {
        totalpage = n;
    }

    public void setCurpage(int n) {
        curpage = n;
    }

    public int getCurpage() {
        return curpage;
    }

    public boolean curIsFirstPage() {
        return curpage <= 1;
    }

    public boolean hasMorePage() {
        return curpage < totalpage;
    }

    public boolean isRequesting() {
        return requesting;
    }
}
