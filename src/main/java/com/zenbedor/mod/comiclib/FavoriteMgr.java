/*
 * Favourites live in the ListMgr list of type LIST_RESTORE: adds and deletes change it at once
 * and, for a logged-in user, send the same change to the comic API on a pool thread without
 * waiting for an answer. Server lists are fetched on a pool thread, then parsed and applied on the
 * main thread through MessageManager.asyncRun, where they are either merged into the favourites or
 * replace the VIP set.
 */
package com.zenbedor.mod.comiclib;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.RequestUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The user's favourite comics: kept in the favourites list on the device and, for a logged-in
 * user, on the server, from which they come back at login; a logout clears them. Also knows the
 * VIP section: the comics whose newest parts only VIP users see at once.
 */
public class FavoriteMgr {
    public static final String COMIC_API = "http://api.example/comicapi/getcomiclist.php?act=";
    /**
     * Built when the class loads; vipComics starts empty, so isVipComic is false for every comic
     * until an answer to updateVipSection arrives.
     */
    private static FavoriteMgr instance = new FavoriteMgr();
    private HashSet<String> vipComics = new HashSet<String>();

    public static FavoriteMgr getInstance() {
        return instance;
    }

    /**
     * Looked up on every use rather than cached, so each call goes through ModMgr, which builds
     * ListMgr and inits it on the first call.
     */
    private ComicList list() {
        return ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
    }

    public void addFavoriteComic(ComicInfoBase comic) {
        // The flag is set even when the comic is already listed, and the add is sent to the server
        // either way.
        comic.bRestore = true;
        if (list().indexOfEx(comic) == -1)
            list().add(comic);
        send("addfavorite&cid=" + comic.rid);
    }

    public void deleteFavoriteComic(ComicInfoBase comic) {
        // -1 means the comic is not listed; the delete is still sent.
        int i = list().indexOfEx(comic);
        if (i != -1)
            list().remove(i);
        send("delfavorite&cid=" + comic.rid);
    }

    public boolean isVipComic(ComicInfoBase comic) {
        return vipComics.contains(comic.rid);
    }

    /** Adds the user's favourites kept on the server to the list (at login). */
    public void updateFavoriteComic() {
        fetch("getfavorite", new Result() {
            public void onList(ArrayList<ComicInfoBase> comics) {
                for (ComicInfoBase comic : comics) {
                    // Only comics that are not listed yet get added, so a repeated fetch adds no
                    // duplicates, and local entries the server lacks stay in the list.
                    if (list().indexOfEx(comic) == -1) {
                        comic.bRestore = true;
                        list().add(comic);
                    }
                }
            }
        });
    }

    public void userLogout() {
        // Only the local list is cleared and nothing is sent, so the server's favourites come back
        // with the next updateFavoriteComic.
        list().clear();
    }

    public void updateVipSection() {
        fetch("getvipsection", new Result() {
            public void onList(ArrayList<ComicInfoBase> comics) {
                // Cleared first so that the set matches the latest answer and does not grow across
                // calls.
                vipComics.clear();
                for (ComicInfoBase comic : comics)
                    vipComics.add(comic.rid);
            }
        });
    }

    interface Result {
        void onList(ArrayList<ComicInfoBase> comics);
    }

    private void fetch(final String act, final Result result) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // The URL is COMIC_API + act + "&" + suffix, so act "getfavorite" asks for
                // ...?act=getfavorite&<suffix>.
                final String ret = HttpSession.getString(COMIC_API + act + "&" + UrlManagerUtils.getUrlSuffix());
                // A null answer means no callback at all, and the list or the VIP set keeps what
                // it held.
                if (ret == null)
                    return;
                // Parsing and the callback run on the main thread, so these callbacks change the
                // list and vipComics there and not from pool threads.
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        result.onList(RequestUtils.parseComicJson(ret).comicList);
                    }
                });
            }
        });
    }

    private void send(final String act) {
        // A logged-out user changes only the local list; the check runs on the caller's thread
        // before any job is queued.
        if (!ModMgr.getUserMgr().isLogin())
            return;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // The answer is ignored: a failed send is not retried, and the local change stays
                // as it is.
                HttpSession.getString(COMIC_API + act + "&" + UrlManagerUtils.getUrlSuffix());
            }
        });
    }
}
