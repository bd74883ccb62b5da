/*
 * Shows search results of one content kind, chosen by a key string, in a list that loads more
 * pages when pulled. setKey has to run before onCreateView, which picks the column count and
 * adapter from the key. search then builds a paging dispatcher whose answers arrive in
 * onGaoNetResponseComplete, which parses the JSON for that kind and either shows the first page or
 * appends later ones. Item clicks open a comic page, picture preview, animation player, music
 * player or novel reader. A novel not yet on disk is downloaded, one at a time, through an HTTP
 * session whose callbacks update the item's progress and finally copy the file and open the
 * reader.
 */
package com.zenbedor.ui.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.NovelList;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.NovelLibResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.novel.NovelReadActivity;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;
import com.zenbedor.ui.waterfall.StaggeredMusicListAdapter;
import com.zenbedor.ui.waterfall.StaggeredNovelLibAdapter;
import com.zenbedor.ui.waterfall.StaggeredUserPicAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Shows search results for comics, pictures, novels, animations or music,
 * depending on the key set with {@link #setKey(String)}.
 */
public class SearchResultFragment extends BaseFragment implements
		GaoINet.Delegate, XListView.IXListViewListener {
	public static final int NPICTAB = 0;
	public static final int NANIMTAB = 1;
	public static final int NCOMICTAB = 2;
	public static final String Tag = "SearchResultFragment";
	/**
	 * Each key string is compared with strKey to choose the adapter, request type, JSON parser and
	 * click action. With any other key, onCreateView creates no adapter, while search falls back
	 * to a comic search.
	 */
	public final String COMICKEY = "comic";
	public final String PICKEY = "pic";
	public final String NOVELKEY = "novel";
	public final String ANIMKEY = "anim";
	public final String MUSICKEY = "music";

	/**
	 * Defaults to the comic key, so a fragment on which setKey is never called behaves as comic
	 * search.
	 */
	private String strKey = COMICKEY;

	/**
	 * Created in onCreateView according to the key. Other methods cast it to the adapter class for
	 * the current key, so the key must not change after the view is built.
	 */
	private BaseAdapter listAdapter;
	/**
	 * Paging requester for the current search. It stays null until the first search, which is why
	 * onLoadMore and onGaoNetResponseComplete check it.
	 */
	RequestDispatcher m_dispatcher;
	boolean bload = false;
	View rootview;
	XListView m_xListView;
	private BaseProgressDialog progressDialog = null;
	/**
	 * These collect every loaded page of picture and animation results, with the total page count,
	 * so the click handler can pass the whole result set to the preview and player screens.
	 */
	PicLibResponse picResponse = new PicLibResponse();
	VideoResponse animResponse = new VideoResponse();
	/**
	 * The text of the last search, copied into the request parameters given to the preview and
	 * player screens.
	 */
	private String searchPara;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comiclib_fragment, container,false);
		rootview = view;
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Positions at or beyond the list's count, for example a footer row, carry no
					// result and are ignored.
					if (position >= m_xListView.getCount())
						return;
					Object obj = m_xListView.getItemAtPosition(position);
					if (obj == null)
						return;

					if (COMICKEY.equals(strKey)) {
						ComicInfoBase item = (ComicInfoBase) obj;
						KwDebug.classicAssert(item != null);
						// When doADClick returns true the click was taken as an ad click, so the
						// comic page is not opened.
						if (item != null
								&& !LocalADMgr.getInstance().doADClick(item,
										view))
							FragmentControl.getInstance().showMainFrag(
									ComicInfoFragment.newInstance(item,
											"search"), "ComicInfoFragment");
						return;
					}
					if (PICKEY.equals(strKey)) {
						if (obj != null && obj instanceof CommonItem) {
							CommonItem comItem = (CommonItem) obj;
							if (!LocalADMgr.getInstance().doADClick(comItem,
									view)) {
								Intent intent = new Intent(
										MainActivity.getInstance(),
										PicPreviewActivity.class);
								Bundle bundle = new Bundle();
								// The list position is converted with the adapter's getRealPos
								// before it is stored as "pos" for the preview screen.
								if (listAdapter instanceof StaggeredUserPicAdapter)
									position = ((StaggeredUserPicAdapter) listAdapter)
											.getRealPos(position);
								bundle.putSerializable("picarr", picResponse);

								bundle.putSerializable("pos", position);
								bundle.putSerializable("source", "search");
								// These parameters describe the current search, page and page
								// total so the preview screen can request further pages of the
								// same search.
								RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
								para.ntype = RequestorFactory.RequestType.PIC_SEARCH;
								para.strPara = searchPara;
								para.npage = m_dispatcher.getCurpage();
								para.ntotalpage = picResponse.iTotalPage;
								bundle.putSerializable("requestpara", para);
								intent.putExtra("pic", bundle);

								// The preview event is tracked only when the converted position
								// equals 1.
								if (position == 1) {
									UmengEventTracker.trackPicPreview((PicItem)comItem);
								}
								MainActivity.getInstance()
										.startActivity(intent);
							} else {
								UmengEventTracker.trackFeedAction("searchpic");
							}
						}
						return;
					} else if (ANIMKEY.equals(strKey)) {
						if (obj != null && obj instanceof CommonItem) {
							CommonItem comItem = (CommonItem) obj;
							if (!LocalADMgr.getInstance().doADClick(comItem,
									view)) {
								Intent intent = new Intent(view.getContext(),
										PlayAnimActivity.class);
								Bundle bundle = new Bundle();
								int curpos = position;
								if (listAdapter instanceof StaggeredAnimAdapter)
									curpos = ((StaggeredAnimAdapter) listAdapter)
											.getRealPos(position);
								// curpos is treated as 1-based, and the list holds the clicked
								// video and all after it. Example: curpos 3 with 10 videos copies
								// subList(2, 10), eight items. A curpos outside 1..size passes an
								// empty list.
								ArrayList<CommonItem> arritems = new ArrayList<CommonItem>();
								int size = animResponse.videoList.size();
								if (curpos > 0 && curpos <= size) {
									arritems.addAll(animResponse.videoList
											.subList(curpos - 1, size));
								}

								bundle.putSerializable("animarr", arritems);
								bundle.putSerializable("source", "search");
								RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
								para.ntype = RequestorFactory.RequestType.ANIM_SEARCH;
								para.strPara = searchPara;
								para.npage = m_dispatcher.getCurpage();
								para.ntotalpage = animResponse.iTotalPage;
								bundle.putSerializable("requestpara", para);

								intent.putExtra("anim", bundle);
								getActivity().startActivity(intent);
							} else {
								UmengEventTracker.trackFeedAction("searchpic");
							}
						}
						return;
					} else if (NOVELKEY.equals(strKey)) {
						// The novel adapter's items are cast directly, and a members-only novel is
						// refused unless vipStatus returns exactly 1.
						NovelInfoItem novel = (NovelInfoItem) obj;
						// a members' novel opens for members only, as in the novel library
						if (novel.bvip && ModMgr.getUserMgr().vipStatus() != 1) {
							BaseToast.show("该小说暂时只对vip用户开放");
							return;
						}
						clickNovel(novel);
						return;
					} else if (MUSICKEY.equals(strKey)) {
						MusicItem item = (MusicItem) m_xListView
								.getItemAtPosition(position);
						if (item != null
								&& !LocalADMgr.getInstance().doADClick(item,
										view)) {
							// The player receives the adapter's whole music list and the clicked
							// item's index in it, so playback can continue past the clicked song.
							ArrayList<MusicItem> musicArr = ((StaggeredMusicListAdapter) listAdapter)
									.getMusicArr();
							int realpos = ((StaggeredMusicListAdapter) listAdapter)
									.getRealPos(position);
							MusicControl.getInstance().playList(musicArr,
									realpos, "search");
							Intent intent = new Intent(view.getContext(),
									MusicPlayActivity.class);
							getActivity().startActivity(intent);
						}
						return;
					}

				} catch (Exception ex) {

				}
			}

		};

		// Picture and animation results use two columns, the other kinds use one. The adapter has
		// to be created here because the response handler casts it without checking.
		if (COMICKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new SearchListAdapter(view.getContext());
		} else if (PICKEY.equals(strKey)) {
			m_xListView.setColumnCount(2);
			listAdapter = new StaggeredUserPicAdapter(getActivity());
		} else if (NOVELKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredNovelLibAdapter(view.getContext());
		} else if (ANIMKEY.equals(strKey)) {
			m_xListView.setColumnCount(2);
			listAdapter = new StaggeredAnimAdapter(getActivity());
		} else if (MUSICKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredMusicListAdapter(getActivity());
		}

		m_xListView.setOnItemClickListener(itemClickListener);
		m_xListView.setXListViewListener(this);
		m_xListView.setAdapter(listAdapter);
		return view;
	}

	HttpSession request;
	NovelInfoItem downitem;

	/**
	 * An existing novel file opens at once. Otherwise a non-null request marks a download in
	 * progress and a second click is refused. isDowning and the notify call let the row show that
	 * this item is loading.
	 */
	void clickNovel(NovelInfoItem item) {
		if (KwFileUtils.isExist(item.getNovelPath())) {
			openNovel(item);
			return;
		}
		if (request != null) {
			// only one novel download at a time
			BaseToast.show("正在缓冲其他小说，请稍候");
			return;
		}
		downitem = item;
		downitem.isDowning = true;
		request = new HttpSession();
		String tmpfile = downitem.getNovelTempPath();
		// Any earlier temp file is deleted so the download starts into an empty file.
		KwFileUtils.deleteFile(tmpfile);
		request.asyncDownload(item.url, tmpfile, notify);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * On success the temp file is copied to the final path and opened. In both cases the temp file
	 * is deleted and request is cleared, which lets the next novel download start, and the item's
	 * loading flag is reset.
	 */
	void finishDown(boolean isOk) {
		if (isOk) {
			KwFileUtils.fileCopy(downitem.getNovelTempPath(),
					downitem.getNovelPath());
			openNovel(downitem);
		} else {
			BaseToast.show("缓冲失败，请点击重试");
		}
		KwFileUtils.deleteFile(downitem.getNovelTempPath());
		request = null;
		if (downitem != null) {
			downitem.isDowning = false;
		}
		downitem = null;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the novel to the end of the shared novel list, adding it if absent, then starts the
	 * reader with the novel id as "rid".
	 */
	void openNovel(NovelInfoItem novel) {
		NovelList list = ModMgr.getListMgr().getNovelList();
		int index = list.indexOfEx(novel);
		if (index == -1) {
			list.add(novel);
		} else {
			// The list's own instance replaces the clicked one, keeping its stored state apart
			// from the storage id, which is reset to 0 before it is added again.
			novel = list.get(index);
			list.remove(index);
			novel.setStorageID(0);
			list.add(novel);
		}
		Intent intent = new Intent(MainActivity.getInstance(),
				NovelReadActivity.class);
		intent.putExtra("rid", novel.id);
		MainActivity.getInstance().startActivity(intent);
	}

	/**
	 * Must be called before onCreateView, because the adapter is chosen there. search and the
	 * click handler read the key too.
	 */
	public void setKey(String key) {
		this.strKey = key;
	}

	/**
	 * Starts a new search of the current key's kind, with an unknown key treated as comic.
	 * refresh(false) requests the first page, and the progress dialog shown here is hidden when
	 * the answer arrives.
	 */
	public void search(String value) {
		searchPara = value;
		// an answer to the search this one replaces must not overwrite its results
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		if (COMICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.COMIC_SEARCH, value, this);
		} else if (PICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.PIC_SEARCH, value, this);
		} else if (NOVELKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.NOVEL_SEARCH, value, this);
		} else if (ANIMKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.ANIM_SEARCH, value, this);
		} else if (MUSICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.MUSIC_SEARCH, value, this);
		} else {
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.COMIC_SEARCH, value, this);
		}

		m_dispatcher.refresh(false);
		showProcess("正在搜索...");
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	/**
	 * Download callbacks for the single novel in downitem. Every end of a download goes through
	 * finishDown.
	 */
	IHttpNotify notify = new IHttpNotify() {

		@Override
		public void IHttpNotifyStart(HttpSession session, int filesize,
				HttpResult state) {

			if (downitem != null) {
				downitem.filesize = filesize;
				listAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void IHttpNotifyProgress(HttpSession session, int filesize,
				int downsize, byte[] buffer, int bytes) {
			if (downitem != null) {
				// refresh the list only after at least 3% more progress
				int temp = (downsize - downitem.downsize) * 100 / filesize;
				if (temp < 3) return;
				downitem.filesize = filesize;
				downitem.downsize = downsize;
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void IHttpNotifyFinish(HttpSession session, HttpResult code) {
			if (code.isOk()) {
				finishDown(true);
			} else {
				finishDown(false);
			}
		}

		@Override
		public void IHttpNotifyFailed(HttpSession session, HttpResult code) {
			// finishDown deletes the temp file again and resets the download state.
			KwFileUtils.deleteFile(downitem.getNovelTempPath());
			finishDown(false);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the progress dialog before anything else. An answer with no data, or one arriving when
	 * no dispatcher exists, changes nothing. For each kind, an empty first page shows an empty
	 * list and removes the footer.
	 */
	@Override
	public void onGaoNetResponseComplete(String data) {
		hideProcess();
		if (m_dispatcher == null || TextUtils.isEmpty(data))
			return;

		if (COMICKEY.equals(strKey)) {
			SearchListAdapter adapt = (SearchListAdapter) listAdapter;
			ComicLibResponse response = RequestUtils.parseComicJson(data);
			if (response.comicList.isEmpty()) {
				adapt.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();
				listAdapter.notifyDataSetChanged();
				return;
			}

			// The total page count must be set before hasMorePage is used at the end of this
			// method.
			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				adapt.addItemTop(response.comicList);
			} else {
				adapt.addItemLast(response.comicList);
			}
		} else if (PICKEY.equals(strKey)) {
			StaggeredUserPicAdapter adapt = (StaggeredUserPicAdapter) listAdapter;
			PicLibResponse response = RequestUtils.parsePicJson(data);
			// An empty later page skips this block. It appends nothing but still updates the page
			// total and the load-more state.
			if (response.funnyPicList.isEmpty() && m_dispatcher.curIsFirstPage()) {
				picResponse.funnyPicList.clear();
				adapt.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();
				listAdapter.notifyDataSetChanged();
				return;
			}

			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				// On the first page the collected pictures are cleared so they match the adapter's
				// contents again, and the list scrolls back to the top.
				picResponse.funnyPicList.clear();
				m_xListView.setSelection(0);
				adapt.addItemTop(response.funnyPicList);
			} else {
				adapt.addItemLast(response.funnyPicList);
			}
			picResponse.iTotalPage = response.iTotalPage;
			// New pictures are added after the adapter update, so picResponse always holds every
			// loaded page in order.
			picResponse.funnyPicList.addAll(response.funnyPicList);
		} else if (NOVELKEY.equals(strKey)) {
			StaggeredNovelLibAdapter adapt = (StaggeredNovelLibAdapter) listAdapter;
			NovelLibResponse response = RequestUtils.parseNovelJson(data);
			if (response.dataList.isEmpty() && m_dispatcher.curIsFirstPage()) {
				adapt.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();
				listAdapter.notifyDataSetChanged();
				return;
			}

			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				m_xListView.setSelection(0);
				adapt.addItemTop(response.dataList);
			} else {
				adapt.addItemLast(response.dataList);
			}
		} else if (ANIMKEY.equals(strKey)) {
			StaggeredAnimAdapter adapt = (StaggeredAnimAdapter) listAdapter;
			VideoResponse response = RequestUtils.parseAnimJson(data);
			if (response.videoList.isEmpty() && m_dispatcher.curIsFirstPage()) {
				animResponse.videoList.clear();
				adapt.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();
				listAdapter.notifyDataSetChanged();
				return;
			}

			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				animResponse.videoList.clear();
				m_xListView.setSelection(0);
				adapt.addItemTop(response.videoList);
			} else {
				adapt.addItemLast(response.videoList);
			}
			animResponse.iTotalPage = response.iTotalPage;
			animResponse.videoList.addAll(response.videoList);
		} else if (MUSICKEY.equals(strKey)) {
			StaggeredMusicListAdapter adapt = (StaggeredMusicListAdapter) listAdapter;
			MusicResponse response = RequestUtils.parseMusicJson(data);
			if (response.musicList.isEmpty() && m_dispatcher.curIsFirstPage()) {
				animResponse.videoList.clear();
				adapt.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();
				listAdapter.notifyDataSetChanged();
				return;
			}

			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				animResponse.videoList.clear();
				m_xListView.setSelection(0);
				adapt.addItemTop(response.musicList);
				if (response.musiclistarr != null
						&& response.musiclistarr.size() > 0) {
					adapt.addMusiclist(response.musiclistarr);
				}
			} else {
				adapt.addItemLast(response.musicList);
			}
		}

		listAdapter.notifyDataSetChanged();
		// Pulling to load more stays enabled only while the dispatcher reports further pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	/**
	 * The dialog is created once, lazily, and reused. Each call sets a new message and shows it,
	 * and a touch outside the dialog does not cancel it.
	 */
	protected final void showProcess(String text) {
		if (progressDialog == null) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog.setProgressStyle(BaseProgressDialog.STYLE_HORIZONTAL);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}
		progressDialog.setMessage(text);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected final void hideProcess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRefresh(boolean isUser) {
	}

	@Override
	public void onLoadMore() {
		// Nothing is requested while a request is still running or before any result is shown.
		// This avoids two requests at once and paging ahead of the first page.
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		if (listAdapter.getCount() == 0)
			return;
		m_dispatcher.requestNextPage();
	}

	@Override
	public void onHeaderViewGlobalLayout() {
	}

	/**
	 * Empties the picture, novel and comic adapters and redraws the list. The animation and music
	 * adapters, and the collected picture and animation results, are left as they are.
	 */
	public void clearSearchResult() {
		if (listAdapter instanceof StaggeredUserPicAdapter) {
			((StaggeredUserPicAdapter) listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		} else if (listAdapter instanceof StaggeredNovelLibAdapter) {
			((StaggeredNovelLibAdapter) listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		} else if (listAdapter instanceof SearchListAdapter) {
			((SearchListAdapter) listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		}
	}

}
