/*
 * Keeps a process-wide record of the picture ids the user has liked, and carries out the picture
 * actions that talk to the server or the disk. The single instance loads the id list from a
 * comma-separated file the first time the class is used; postLike adds to that list and writes it
 * back once the server confirms. postLike and deletePic build an encrypted request on a network
 * worker thread, then pass the response to MessageManager.syncRun, where the toasts, callbacks and
 * list changes happen. savePic and savePicArrs copy already-downloaded images out of the Fresco
 * disk cache into a download directory.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PicLikeMgr
{
    /**
     * Created eagerly, so the liked-id file is read the first time the class is touched.
     */
    private static PicLikeMgr instance = new PicLikeMgr();

    /**
     * FileName is the current store. FileName1 is an older name that loadPicLikeArr reads first
     * when it exists and then migrates into FileName.
     */
    String     FileName     = "piclike.jpg";
    String     FileName1    = "piclike.bat";

    /**
     * Oldest liked ids sit at the front, because addPicLiked trims from index 0.
     */
    private ArrayList<Integer> likedPicIds = new ArrayList<Integer>();

    /**
     * Count of additions not yet written. savePicLikeArr writes only when this is non-zero and
     * then resets it.
     */
    int        modifynum    = 0;

    public  String prepicpath;

    private PicLikeMgr() {
        loadPicLikeArr();
    }

    public static PicLikeMgr getInst(){
        return instance;
    }

    public boolean isPicLiked(int id) {
        // Linear scan over the list, with the int boxed and compared by value.
        return likedPicIds.indexOf(id) != -1;
    }

    void loadPicLikeArr() {
        // 读取已点赞的图片id
        try {
            // Both files live in KwDirs directory 2, and the older file is used instead of the
            // current one whenever it exists.
            String fl = KwDirs.getDir(2) + FileName;
            String flbat = KwDirs.getDir(2) + FileName1;

            boolean useflbat = KwFileUtils.isExist(flbat);
            if (useflbat) {
                fl = flbat;
            }
            if (!KwFileUtils.isExist(fl)) {
                return;
            }
            // Any failure from here on is swallowed by the catch below, and ids already added stay
            // in the list.
            String str = KwFileUtils.fileRead(fl);
            String[] arr = StringUtils.split(str, ',');
            for (String s : arr) {
                // Tokens that come out as 0 are skipped, so 0 is never stored as an id. Duplicates
                // are kept as they appear.
                int id = StringUtils.String2Int(s, 0);
                if (id == 0) {
                    continue;
                }
                likedPicIds.add(id);
            }

            // 转换数据
            if (useflbat && KwFileUtils.fileCopy(fl, KwDirs.getDir(2) + FileName)) {
                // The old file is removed only after the copy to the current name succeeds, so a
                // failed copy leaves it to be read again on the next start.
                KwFileUtils.deleteFile(fl);
            }
        } catch (Throwable e) {
        }
    }

    public void savePicLikeArr() {
        // No-op when nothing was added since the last save.
        if (modifynum == 0) {
            return;
        }
        modifynum = 0;

        String fl = KwDirs.getDir(2) + FileName;

        // With an empty list nothing is written, and the existing file is left as it was.
        if (likedPicIds.size() > 0) {
            StringBuilder sb = new StringBuilder(likedPicIds.get(0));
            // Each id is appended after a comma; for example, ids 5 and 9 produce ",5,9".
            for (Integer i : likedPicIds) {
                sb.append(",");
                sb.append(i);
            }
            KwFileUtils.writeFile(fl, sb.toString().getBytes());
        }
    }

    public void addPicLiked(Integer i) {
        // Drops the oldest id once the list holds more than 100 entries. At size 101 one entry is
        // removed before the add, so the list stays at 101. Duplicates are not checked.
        if (likedPicIds.size() > 100) {
            likedPicIds.remove(0);
        }
        likedPicIds.add(i);
        modifynum++;
    }

    /**
     * Sends a like for info on a NET worker thread. On an "ok" response it raises info.prefer by
     * one, records and saves the id, then calls delegate.refresh if a delegate was given. Any
     * other outcome shows a retry toast and changes nothing.
     */
    public void postLike(final PicItem info, final LikeRefreshDelegate delegate)
    {

        MessageManager.Runner runner = new MessageManager.Runner()
        {
            // Held on the runner so the nested callback can read the response after the request
            // returns.
            String ret ;
            @Override
            public void call()
            {
                String url = "http://server.example/app/server.php?act=" + "likepic&data=";

                String urlparam = "";
                HashMap<String, String> hash = new HashMap<String, String>();
                // The payload is a JSON object with uid and rid. It is encrypted by EasyAES and
                // then URL-encoded as the data parameter.
                hash.put("uid", "" + info.userid);
                hash.put("rid", "" + info.id);

                try
                {
                    urlparam = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(hash)), "utf-8");
                } catch (UnsupportedEncodingException e1)
                {
                    // If encoding throws, urlparam stays empty and the request is still sent with
                    // an empty data value.
                    e1.printStackTrace();
                }

                url = url + urlparam + "&" + UrlManagerUtils.getUrlSuffix();

                // Returns the response as a string; the call waits for it, which is why it runs on
                // the worker thread.
                ret = HttpSession.getString(url);

                // The response is handled in a second runner passed to MessageManager.syncRun,
                // where the toast, the like count and the delegate are dealt with.
                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {

                    @Override
                    public void call()
                    {
                        // A missing or unparsable response gives a null map and the same retry
                        // toast as a refusal.
                        HashMap<String, String> jsonMap = JsonUtils.jsonToMap(ret);
                        if (jsonMap == null)
                        {
                            BaseToast.show("等会再送花哦");
                            return;
                        }

                        String msg = jsonMap.get("success");
                        if ("ok".equals(msg))
                        {
                            UmengEventTracker.trackPicPrefer(info);
                            // The count and the stored ids are updated before refresh, so the
                            // delegate sees the new state.
                            info.prefer += 1;
                            addPicLiked(info.id);
                            savePicLikeArr();
                            if (delegate != null)
                            {
                                delegate.refresh();
                            }

                        } else
                        {
                            BaseToast.show("等会再送花哦");
                        }

                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
    }

    public void deletePic(final PicItem item, final DeletePicDelegate delegate)
    {
        // Only the owner may delete. For another user's picture the method returns without a
        // request, toast or callback.
        if(item.userid !=  ModMgr.getUserMgr().getUserID())
        {
            return ;
        }

        MessageManager.Runner runner = new MessageManager.Runner()
        {
            String ret ;

            @Override
            public void call()
            {
                String url = "http://server.example/app/server.php?act=" + "delpic&data=";
                String urlparam = "";
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("uid", "" + item.userid);
                hash.put("rid", "" + item.id);

                try
                {
                    urlparam = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(hash)), "utf-8");
                } catch (UnsupportedEncodingException e1)
                {
                    e1.printStackTrace();
                }

                url = url + urlparam + "&" + UrlManagerUtils.getUrlSuffix();

                ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new MessageManager.Runner()
                {

                    @Override
                    public void call()
                    {
                        // Unlike postLike, the response is compared as raw text, not JSON. Only
                        // the exact body "ok" counts as success; null, empty or any other text
                        // shows the busy toast.
                        if(!TextUtils.isEmpty(ret)){
                            if ("ok".equals(ret)){
                                if(delegate != null)
                                    delegate.DeleteSuccess(item);
                                BaseToast.show("删除成功");
                                return;
                            }
                        }
                        BaseToast.show("服务器忙等会再删");
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
    }
    private String getPicRestorePath(int id, String url)
    {
        // The file name is the picture id plus the URL's extension, placed in KwDirs directory 18.
        // For example, id 42 with a png URL gives 42.png there, and saving the same picture again
        // targets the same path.
        return KwDirs.getDir(18) + id + "." + KwFileUtils.getFileExtension(url);
    }

    /**
     * Returns false only when storage permission is missing, after asking for it. Otherwise it
     * returns true whatever the outcome, and a toast tells the user whether the copy worked.
     */
    public boolean savePic(PicItem item, Activity context)
    {

        if (!AppInfo.hasStoragePermissions(context))
        {
            AppInfo.requestStoragePermissions(context);
            return false;
        }



        String filePath = getPicRestorePath(item.id, item.url);


        ImageRequest request = ImageRequest.fromUri(item.url);
        // Uses Fresco's encoded cache key for the URL, so only an image already downloaded into
        // the main disk cache can be saved; no download is started here.
        CacheKey cachekey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);

        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cachekey))
        {
            BinaryResource bo = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cachekey);
            // The cached resource is read as a FileBinaryResource to get its file, which is then
            // copied to filePath.
            Boolean bool = KwFileUtils.fileCopy(((FileBinaryResource)bo).getFile(), new File(filePath));
            if (bool)
            {
                item.path = filePath;
                // Sets item.path to the new file and passes that path with the id to
                // notifySystemImage.
                ApplicationUtils.notifySystemImage(item.path, item.id + "");
                String oktips = "图片保存到" + filePath;
                BaseToast.show(oktips);
            }
            else
            {
                BaseToast.show("图片保存失败");
            }
        } else
        {
            BaseToast.show("图片保存失败");
        }
        return true;
    }

    /**
     * 保存图集
     *
     * @param arrPic
     */
    public boolean savePicArrs(ArrayList<PicItem> arrPic, Activity context)
    {
        // Same permission rule and return value as savePic.
        if (!AppInfo.hasStoragePermissions(context))
        {
            AppInfo.requestStoragePermissions(context);
            return false;
        }
        boolean bsavesuccess = false;
        // 开始保存图片
        for (PicItem pictemp : arrPic)
        {
            // Entries carrying a feedad are skipped.
            if (pictemp.feedad != null)
            {
                continue;
            }

            String filePath = getPicRestorePath(pictemp.id, pictemp.url);

            ImageRequest request = ImageRequest.fromUri(pictemp.url);
            CacheKey cachekey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            // Pictures missing from the disk cache, or failing to copy, are skipped silently; one
            // toast covers the whole set.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cachekey))
            {
                BinaryResource bo = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cachekey);
                Boolean bool = KwFileUtils.fileCopy(((FileBinaryResource)bo).getFile(), new File(filePath));
                if (bool)
                {
                    pictemp.path = filePath;
                    ApplicationUtils.notifySystemImage(pictemp.path, pictemp.id + "");
                    bsavesuccess = true;
                }
            }
        }
        // Reports success if at least one picture was copied; for example, 3 of 5 saved still
        // shows the success message.
        if (bsavesuccess)
        {
            String oktips = "图集成功保存在" + KwDirs.getDir(18) + "目录下";
            BaseToast.show(oktips);
        }
        else
        {
            BaseToast.show("图片保存失败");
        }

        return true;
    }


    /**
     * 删除图片的回调接口
     */
    public interface DeletePicDelegate
    {
        public void DeleteSuccess(PicItem itemInfo);
    }

    /**
     * Called by postLike after a confirmed like, once prefer and the stored ids are updated.
     */
    public interface LikeRefreshDelegate
    {
        public void refresh();
    }
}
