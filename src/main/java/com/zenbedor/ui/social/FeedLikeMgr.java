/*
 * Keeps a process-wide list of feed ids the user has liked and sends like and delete requests to
 * the feed server. The list is read from a comma-separated file when the single instance is built.
 * addFeedLiked updates the list and saveFeedLikeArr writes it back. Both network calls run on the
 * NET job pool, then pass the reply to MessageManager.syncRun. The list changes, toasts and
 * delegate callbacks all happen inside that syncRun handler.
 */
package com.zenbedor.ui.social;

import android.text.TextUtils;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedLikeMgr {

	

	/**
	 * Liked ids in insertion order, oldest first; duplicates are not filtered out, and
	 * addFeedLiked trims the list from the front.
	 */
	private ArrayList<Integer> feedarr = new ArrayList<Integer>();
	
	
	/**
	 * Built eagerly when the class initializes, so the file read in the constructor happens on
	 * whichever thread first uses FeedLikeMgr.
	 */
	private static FeedLikeMgr instance = new FeedLikeMgr();
	
	public static FeedLikeMgr getInst()
	{
		return instance;
	}
	
	private FeedLikeMgr()
	{
		 loadFeedLikeArr();
	}
	

	public boolean isFeedLiked(int rid)
	{
		// indexOf boxes rid and compares with equals, a linear scan over at most 101 entries.
		if (feedarr.indexOf(rid)!=-1)
		{
			return	 true;
		}

		return false;
	}
	
	
	
	
	
	String FileName="feedlike.jpg";
	void loadFeedLikeArr()
	{
		// The file lives in the directory KwDirs returns for 2; if it is missing, the list starts
		// empty.
		String strFile = KwDirs.getDir(2) + FileName;
		if (KwFileUtils.isExist(strFile))
		{
			String str = KwFileUtils.fileRead(strFile);
			
			
			String arr[] = StringUtils.split(str,',');
			
			for (int i=0;i<arr.length;i++)
			{
				int feedid = StringUtils.String2Int(arr[i], 0);
				// Any piece that String2Int reads as 0, its fallback here, is skipped, so an id of
				// 0 is never kept.
				if (feedid!=0)
				{
					feedarr.add(feedid);
				}
				
			}
			
		}
	}
	/**
	 * Number of changes since the last save; saveFeedLikeArr writes only when this is non-zero.
	 */
	int modifynum = 0;
	public void saveFeedLikeArr()
	{
		if (modifynum==0)
		{
			return;
		}
		// Reset before writing, so a later call writes nothing until another addFeedLiked changes
		// the list.
		modifynum=0;
		
		String strFile = KwDirs.getDir(2) + FileName;
		
		// An empty list writes nothing, which leaves any earlier file as it was.
		if (feedarr.size()>0)
		{
			int id = feedarr.get(0);
			StringBuilder sb = new StringBuilder(id);
			// Every id is written after a comma, so ids 5 and 9 give ",5,9".
			for (Integer val : feedarr)
			{
				sb.append(",");
				sb.append(val);
				
			}
			KwFileUtils.writeFile(strFile,sb.toString().getBytes());
		}
		
	}
	
	
	public void addFeedLiked(Integer rid)
	{
		// Once the list holds more than 100 ids, the oldest is dropped before adding, so it peaks
		// at 101: size 101 drops to 100, then grows back to 101.
		if (feedarr.size()>100)
		{
			feedarr.remove(0);
		}
		feedarr.add(rid);
		modifynum++;
	}
	
	
	
	public void deleteFeed(final FeedItem item,final DeleteFeedDelegate delegate)
	{
		// Only the signed-in user's own feed can be deleted; for any other feed this returns with
		// no request and no toast.
		if (item.uid!=ModMgr.getUserMgr().getUserID())
		{return;}
		
		
		MessageManager.Runner runner = new MessageManager.Runner()
		{
			public void call()
			{
				
				String url = "http://feedserver.example/php/server.php?act="+"delfeed&data=";
				
				
				// uid and rid go out as JSON, encrypted with EasyAES and URL-encoded into the data
				// parameter.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", ""+item.uid);
				map.put("rid", ""+item.id);
				String mapjson = JsonUtils.mapToJson(map);
				
				String base64data = "";
				// If UTF-8 were unsupported, data would stay empty and the request would still be
				// sent.
				try {
					base64data = URLEncoder.encode(EasyAES.encryptString(mapjson),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}


				url = url + base64data + "&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);

				
				
				// Success needs a non-empty JSON reply whose success field is the text ok;
				// anything else, including a failed request, shows the busy toast.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() { 
						boolean bsuccess = false;
						if (!TextUtils.isEmpty(ret))
						{
							Map<String, String> ret_result = JsonUtils.jsonToMap(ret);
							if (ret_result!=null)
							{
								if ("ok".equals(ret_result.get("success")))
								{
									bsuccess= true;
								}
								
							}
							
							
						}
						if (bsuccess)
						{
							if (delegate!=null)
							{
								delegate.DeleteSuccess(item);
							}
							BaseToast.show("删除成功,刷新列表即可");
							
						}else
						{
							BaseToast.show("服务器忙等会再删");
						}
					}
				});
					
					
			}
			
		};
		
		// Queued on the NET pool, so deleteFeed returns at once and the result arrives later
		// through the delegate.
		KwThreadPool.runThread( KwThreadPool.JobType.NET,runner);
		
	}
	public interface DeleteFeedDelegate
	{
		public void DeleteSuccess(FeedItem item);
	}
	
	/**
	 * Here success is the plain body "success", not JSON. The liked id is recorded and saved.
	 */
	public void postLike(final FeedItem info,final LikeRefreshDelegate delegate)
	{
		
		MessageManager.Runner runner = new MessageManager.Runner()
		{
			public void call()
			{
				// The like sends only the feed id, unencrypted, plus the common URL suffix.
				final String url = "http://feedserver.example/php/server.php?act="+"likefeed&rid="+info.id+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() { 
									if ("success".equals(ret))
									{
										UmengEventTracker.trackFeedPrefer(info);
										// The local count and the liked list change only after a
										// success reply; a repeated like is still sent and
										// recorded again.
										info.prefer++;
										
										FeedLikeMgr.getInst().addFeedLiked(info.id);
										// Saved right away so the liked state is on disk before
										// the delegate refreshes.
										FeedLikeMgr.getInst().saveFeedLikeArr();
										if (delegate!=null)
										{
											delegate.refresh();
										}
									}else
									{
										BaseToast.show("等会再点赞哦");
									}
								 
								}
							});

				
							
					
					
			}
			
		};
		
	
		KwThreadPool.runThread( KwThreadPool.JobType.NET,runner);
		
		
	}
	
	
	public  interface LikeRefreshDelegate
	{
		public void refresh();
	}
	

	
}
