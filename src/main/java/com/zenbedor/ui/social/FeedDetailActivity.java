/*
 * Shows one feed post: a header with the author, text, pictures and like and comment counts, a
 * paged comment list below it, and a comment bar for writing comments or replies with attached
 * pictures. onCreate reads the FeedItem from the intent and builds the list with its header and
 * footer. It then starts the first comment page through a RequestDispatcher, whose delegate fills
 * the adapter; scrolling to the bottom asks for the next page. Posts of feedtype 1 that have a
 * parent id can also slide in a second panel listing related posts, and tapping one of them
 * reopens this activity with that item. Network reads check CacheMgr first and run on a pool
 * thread, and their results are applied back through MessageManager.syncRun.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.ImagePreviewDialog;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.ui.waterfall.StaggeredFeedPartAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class FeedDetailActivity extends BaseFragmentActivity {

	/**
	 * Cache category for the detail JSON that requestFeedInfo stores, kept for 30 days.
	 */
	public static final String FEED_CACHE_CATEGORY = "FEED_CACHE";
	public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";

	/**
	 * The post on screen, taken from the intent in onCreate and read by almost every handler
	 * below.
	 */
	FeedItem feedItem;

	ListView m_commentListView;
	FeedCommentAdapter commentAdapter;
	RequestDispatcher m_commentdispatcher;
	View headview;
	ImageWorker m_imgWorker;

	/**
	 * rid of the comment being replied to. It is sent along with the next published comment and
	 * reset to empty after a successful send.
	 */
	String replyID;
	public View loadmoreView;

	/**
	 * Local paths of pictures attached to the pending comment. Index i is tied to the view ids
	 * 2000 + i and 3000 + i that setCommentImage assigns.
	 */
	ArrayList<String> commentPicArr = new ArrayList<String>();
	/**
	 * True between onUploadStart and onUploadFinish; the send button refuses to publish while it
	 * is set.
	 */
	boolean buploading = false;
	/**
	 * Set while a delete request is pending, so a second delete is refused until the callback
	 * runs.
	 */
	boolean bdeleting;

	/**
	 * Set when the scroll listener asks for a page; loadComplete clears it.
	 */
	public boolean isLoading = false;
	/**
	 * total_index and last_index are kept by onScroll so that onScrollStateChanged can tell
	 * whether the last row is on screen.
	 */
	public int total_index;
	public int last_index;
	/**
	 * Whether the related-posts panel is visible; onKeyDown reads it to close the panel on back.
	 */
	boolean bcurShowParentView;
	XListView m_xListViewPart;
	StaggeredFeedPartAdapter partAdapter;
	/**
	 * Dispatcher for the related-posts panel, created the first time the panel is shown.
	 */
	RequestDispatcher m_dispatcher;
	View partView;

	AbsListView.OnScrollListener onscroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible row, so it equals totalItemCount only at the bottom.
			// Example: first row 10, 5 visible, 15 in total gives 15 == 15.
			last_index = firstVisibleItem + visibleItemCount;
			total_index = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Asks for a page only when the bottom is reached and scrolling has stopped, nothing
			// is already loading, and the last response reported more pages.
			if (last_index == total_index
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					if (m_commentdispatcher != null && bneedMoreComment) {
						m_commentdispatcher.requestNextPage();
						isLoading = true;
						loadmoreView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header view takes list position 0, so adapter indices start one lower. Tapping
			// position 1 gives comment 0.
			CommentInfo commentInfo = (CommentInfo) commentAdapter
					.getItem(position - 1);
			if (commentInfo == null) {
				return;
			}

			// Ad entries in the comment list are handled by LocalADMgr, which consumes the click.
			if (LocalADMgr.getInstance().doADClick(commentInfo, view)) {
				return;
			}

			showCommentMoreDialog(commentInfo);
		}
	};

	MyGridView.OnTouchInvalidPositionListener onTouchInvalidListener = new MyGridView.OnTouchInvalidPositionListener() {

		// Runs when a touch inside a comment's picture grid hits no cell. The grid's tag carries
		// the CommentInfo, so the same dialog opens as for a row tap, and the touch is always
		// consumed.
		@Override
		public boolean onTouchInvalidPosition(int action, View v) {
			Object o = v.getTag();
			if (o == null || !(o instanceof CommentInfo))
				return true;
			CommentInfo info = (CommentInfo) o;
			showCommentMoreDialog(info);
			return true;
		}

	};

	/**
	 * The delete button stays when the logged-in user wrote the post or the comment, or when the
	 * admin type is 2 or 3; otherwise it is hidden. A comment uid that doesn't parse becomes 0.
	 */
	void showCommentMoreDialog(CommentInfo info) {
		CommentMoreDialog dialog = new CommentMoreDialog(this);
		dialog.setComment("feed", info, commdelegate);
		final int curuid = ModMgr.getUserMgr().getUserID();
		if (ModMgr.getUserMgr().isLogin()
				&& (feedItem.uid == curuid || StringUtils.String2Int(info.uid,
						0) == curuid)) {
			dialog.show();
		} else {
			if (ModMgr.getUserMgr().getAdminType() == 2
					|| ModMgr.getUserMgr().getAdminType() == 3) {
				dialog.show();
			} else {
				dialog.hidedeletebtn();
				dialog.show();
			}
		}
	}

	CommentMoreDialog.commentdelegate commdelegate = new CommentMoreDialog.commentdelegate() {

		@Override
		public void replyComment(CommentInfo info) {
			replycomment(info);
		}

		@Override
		public void deleteComment(final CommentInfo info) {
			// The flag is cleared in the callback whether or not the delete worked. On success
			// only this entry is removed from the adapter and no reload happens.
			if (bdeleting) {
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting = true;
			CommentLikeMgr.getInst().deleteComment(info, "feed",
					feedItem.id, new ResultDelegate() {

						@Override
						public void onResult(boolean success) {
							bdeleting = false;
							if (success) {
								commentAdapter.removeItem(info);

							}

						}
					});
		}

	};

	/**
	 * A logged-out user is sent to login and nothing else happens. Otherwise the rid is stored as
	 * the reply target, the editor takes focus, and the hint names the user being answered.
	 */
	void replycomment(CommentInfo info) {
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(this);
			return;
		}
		replyID = info.rid;
		EditText edit = (EditText) findViewById(R.id.commentbar);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.setHint("回复" + info.username + ":");
		UIUtils.showKeyboard(edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One ImageWorker, sized 400 by 400, is shared by the header picture grid, the comment
		// thumbnails and the preview dialog.
		m_imgWorker = new ImageWorker(this, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		Bundle data = getIntent().getBundleExtra("feed");

		Serializable s = data.getSerializable("feed");
		if (s != null) {
			feedItem = (FeedItem) s;
		}
		setContentView(R.layout.feeddetail_fragment);

		TextView title = (TextView) findViewById(R.id.tv_Title);
		title.setText("帖子详情");
		m_commentListView = (ListView) findViewById(R.id.waterfall_list);

		headview = View.inflate(this, R.layout.feeddetail_header, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		m_commentListView.addHeaderView(headview);

		commentAdapter = new FeedCommentAdapter(this, feedItem,
				onTouchInvalidListener);

		loadmoreView = View.inflate(this, R.layout.feed_load_more, null);
		loadmoreView.setVisibility(View.VISIBLE);

		// Footer is not selectable; it holds the loading and end panels that loadComplete switches
		// between.
		m_commentListView.addFooterView(loadmoreView, null, false);

		m_commentListView.setAdapter(commentAdapter);

		commentAdapter.setCommentDelegate(commdelegate);
		m_commentListView.setOnItemClickListener(onItemClickListener);
		m_commentListView.setOnScrollListener(onscroll);
		View btnedit = findViewById(R.id.tv_Edit);
		btnedit.setOnClickListener(onclick);
		View tvCollect = findViewById(R.id.tv_Collect);
		tvCollect.setOnClickListener(onclick);
		// Extra layout for feedtype 1: wider line spacing, the novel tip, a title taken from the
		// tags, and the edit button for the author. The related-posts panel is only set up when a
		// parent id exists.
		if (feedItem.feedtype == 1) {
			TextView tv = (TextView) headview.findViewById(R.id.contentview);
			try {
				tv.setLineSpacing(0, 1.5f);
			} catch (Exception e) {
			}
			if (feedItem.parentid != 0) {
				tvCollect.setVisibility(View.VISIBLE);
				initFeedPart();
			}
			headview.findViewById(R.id.noveltip).setVisibility(View.VISIBLE);
			TextView tvTitle = (TextView) headview.findViewById(R.id.titleview);
			if (!TextUtils.isEmpty(feedItem.tags)) {
				// The title is the text before the first "##". For "Name##a##b" it is "Name"; tags
				// with no "##" show no title.
				int index = feedItem.tags.indexOf("##");
				if (index != -1) {
					String tips = feedItem.tags.substring(0, index);
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(tips);
				}
			}
			if (ModMgr.getUserMgr().getUserID() == feedItem.uid) {
				btnedit.setVisibility(View.VISIBLE);
			}
		}
		// Admin type 2 also sees the edit button, whatever the feedtype.
		if (ModMgr.getUserMgr().getAdminType() == 2) {
			btnedit.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.addpicbtn).setOnClickListener(onclick);
		findViewById(R.id.sendbtn).setOnClickListener(onclick);
		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		findViewById(R.id.followbtn).setOnClickListener(onclick);
		findViewById(R.id.username).setOnClickListener(onclick);
		findViewById(R.id.morebtn).setOnClickListener(onclick);
		headview.findViewById(R.id.likebtn).setOnClickListener(onclick);
		headview.findViewById(R.id.likeview).setOnClickListener(onclick);
		setFeedLikeStatus();

		// A brief item carries only the short text, so the full text is fetched and rendered into
		// the header when it arrives.
		if (feedItem.bbrief) {
			requestFeedInfo();
		}

		// Comment pages are keyed by the feed id and delivered to commentdel. refresh(false)
		// requests the first page.
		m_commentdispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.FEED_COMMENT, feedItem.id + "",
				commentdel);

		m_commentdispatcher.refresh(false);
		initHeadView(feedItem);

		EditText edit = (EditText) findViewById(R.id.commentbar);
		edit.setOnEditorActionListener(editorActionListener);
		// On finger up while logged out, the touch opens login and is consumed, so the editor
		// never gets focus.
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !ModMgr.getUserMgr().isLogin()) {

					ModMgr.getUserMgr().Login(FeedDetailActivity.this);
					return true;
				}
				return false;
			}
		});

	}

	void requestFeedInfo() {
		// Builds the request on a pool thread. A non-empty cache entry under feeddetail_<id>
		// replaces the HTTP call, and the parsing runs back on the message thread.
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
				StringBuilder sb = new StringBuilder();
				sb.append(
						"http://server.example/php/getlist.php?act=")
						.append("getfeeddetail&fid=")
						.append(feedItem.id + "&type=" + feedItem.feedtype)
						.append("&").append(UrlManagerUtils.getUrlSuffix());
				String key = "feeddetail_" + feedItem.id;
				String ret = CacheMgr.getInstance().read(FEED_CACHE_CATEGORY,
						key);
				if (TextUtils.isEmpty(ret)) {
					ret = HttpSession.getString(sb.toString());
				}
				final String result = ret;
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(result))
							return;
						Map<String, String> mapResult = JsonUtils
								.jsonToMap(result);
						if (mapResult == null)
							return;
						String success = mapResult.get("success");

						// Only an "ok" response is cached, again under the same key even when it
						// came from the cache, for 3600 * 24 * 30 = 2,592,000 seconds. Its content
						// becomes detailcontent.
						if ("ok".equals(success)) {

							CacheMgr.getInstance().cache(FEED_CACHE_CATEGORY,
									3600 * 24 * 30, 2, key, result);
							Map<String, String> map = JsonUtils
									.jsonToMap(mapResult.get("result"));
							feedItem.detailcontent = map.get("content");
							// The answer can arrive after the user has left, so views are touched
							// only while the activity is not finishing.
							if (!isFinishing()) {
								TextView tv = (TextView) headview
										.findViewById(R.id.contentview);
								tv.setText(feedItem.detailcontent);
								((TextViewFixTouchConsume) tv)
										.renderContent(feedItem.detailcontent);
							}
						}
					}
				});
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	/**
	 * Stays false until a page arrives, so the scroll listener asks for nothing before the first
	 * response.
	 */
	boolean bneedMoreComment = false;
	GaoINet.Delegate commentdel = new GaoINet.Delegate() {

		@Override
		public void onGaoNetResponseComplete(String string) {
			if (m_commentdispatcher == null)
				return;
			// A failed page is asked for again by the next scroll to the bottom.
			if (TextUtils.isEmpty(string)) {
				loadComplete();
				return;
			}

			CommentResponse response = RequestUtils
					.parseFeedCommentJson(string);

			// An empty page ends paging and switches the footer to the end panel.
			if (response.commentList.size() == 0) {
				bneedMoreComment = false;
				loadComplete();
				return;
			}

			// A first page, from onCreate or after a successful post, goes through addItemTop and
			// sets the page count. Later pages are appended.
			if (m_commentdispatcher.curIsFirstPage()) {
				m_commentdispatcher.setTotalPage(response.iTotalPage);
				commentAdapter.addItemTop(response.commentList);

			} else {
				commentAdapter.addItemLast(response.commentList);
			}

			bneedMoreComment = m_commentdispatcher.hasMorePage();
			loadComplete();
			commentAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Shows the loading panel while more pages remain and the end panel otherwise. It also clears
	 * isLoading so the next scroll to the bottom can ask again.
	 */
	public void loadComplete() {
		View loadingPanel = loadmoreView.findViewById(R.id.loadingpanel);
		View endPanel = loadmoreView.findViewById(R.id.endpanel);
		if (bneedMoreComment) {
			loadingPanel.setVisibility(View.VISIBLE);
			endPanel.setVisibility(View.GONE);
		} else {
			loadingPanel.setVisibility(View.GONE);
			endPanel.setVisibility(View.VISIBLE);
		}
		isLoading = false;
		invalidateOptionsMenu();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the intent that getIntent returns. The screen built in onCreate is left as
		// it is.
		this.setIntent(intent);
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_SEND) {
				final String content = ((EditText) findViewById(R.id.commentbar))
						.getText().toString();

			}
			return true;
		}
	};

	/**
	 * The like button is disabled and labelled as liked when FeedLikeMgr reports this feed liked.
	 * The count view's selected state mirrors this, and the click handler also checks it.
	 */
	protected void setFeedLikeStatus() {
		Button likeBtn = (Button) headview.findViewById(R.id.likebtn);

		likeBtn.setEnabled(!FeedLikeMgr.getInst()
				.isFeedLiked(feedItem.id));
		TextView likeCountView = (TextView) headview
				.findViewById(R.id.likeview);
		if (FeedLikeMgr.getInst().isFeedLiked(feedItem.id)) {
			likeCountView.setSelected(true);
		} else {
			likeCountView.setSelected(false);
		}

		if (FeedLikeMgr.getInst().isFeedLiked(
				feedItem.id)) {

			likeBtn.setEnabled(false);
			likeBtn.setText("已赞");
		} else {

			likeBtn.setEnabled(true);
			likeBtn.setText("点赞");
		}
	}

	protected void initHeadView(FeedItem item) {

		ImageView pic = (ImageView) headview.findViewById(R.id.userpic);
		pic.setOnClickListener(onclick);

		TextView name = (TextView) headview.findViewById(R.id.username);
		TextView tvContent = (TextView) headview.findViewById(R.id.contentview);
		TextView tvpubtime = (TextView) headview.findViewById(R.id.pubtime);
		GridView gridView = (GridView) headview.findViewById(R.id.gridview);
		TextView commentview = (TextView) headview
				.findViewById(R.id.commentview);
		TextView likeCountView = (TextView) headview
				.findViewById(R.id.likeview);
		final FeedPicAdapter picAdapter = new FeedPicAdapter(m_imgWorker, null,
				null);
		setFeedLikeStatus();

		gridView.setAdapter(picAdapter);

		gridView.setOnItemClickListener(picAdapter);
		name.setText(item.uname);

		tvpubtime.setText(item.pubtime);

		if (TextUtils.isEmpty(item.detailcontent)) {
			tvContent.setText(item.content);
			((TextViewFixTouchConsume) tvContent)
					.renderContent(feedItem.content);
		} else {
			tvContent.setText(item.detailcontent);
			((TextViewFixTouchConsume) tvContent)
					.renderContent(feedItem.detailcontent);
		}

		if (item.prefer == 0)
			likeCountView.setText("");
		else
			likeCountView.setText(item.prefer + "");

		if (item.commentnum == 0)
			commentview.setText("");
		else
			commentview.setText(item.commentnum + "");

		if (item.arrpics == null || item.arrpics.size() == 0) {
			picAdapter.clearAll();
			gridView.setVisibility(View.GONE);
		} else {
			// Column choice: 1 picture gives 1 column, 2 or 4 give 2 (so 4 forms a 2x2 grid), and
			// any other count gives 3. For example, 5 pictures fill 3 columns over 2 rows.
			int columnCount = 3;

			int picnum = item.arrpics.size();
			if (picnum == 1) {
				columnCount = 1;
			} else if (picnum == 4 || picnum == 2) {
				columnCount = 2;
			} else {
				columnCount = 3;
			}

			picAdapter.addItemTop(item.arrpics);
			gridView.setVisibility(View.VISIBLE);
			gridView.setNumColumns(columnCount);
			picAdapter.setColumnNum(columnCount);
		}

		m_imgWorker.loadImage("", item.upic, pic);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The picker's list replaces the attached paths entirely; the
		// picker was given the current list when it opened.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		List<String> pathList = PickImageControl.getInstance()
				.onActivityResult(requestCode, resultCode, data);
		commentPicArr.clear();
		commentPicArr.addAll(pathList);
		setCommentImage();
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener ondelcommentpicclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the delete view's id back to its picture index. The bound check ignores views
			// left over from an older layout.
			int id = v.getId() - 2000;
			if (id < 0 || id >= commentPicArr.size())
				return;
			commentPicArr.remove(id);
			setCommentImage();
		}
	};

	View.OnClickListener onselcommentpicclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same offset scheme with 3000 for the thumbnail; it opens the picture in a preview
			// dialog.
			int id = v.getId() - 3000;
			if (id < 0 || id >= commentPicArr.size())
				return;
			String path = commentPicArr.get(id);
			new ImagePreviewDialog(FeedDetailActivity.this, path, m_imgWorker)
					.show();

		}
	};

	UploadDelegate commentPublishDelegate = new UploadDelegate() {
		// Start hides the keyboard, shows the loading overlay and blocks further sends.
		@Override
		public void onUploadStart() {
			UIUtils.hideKeyboard(FeedDetailActivity.this);
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			buploading = true;
		}

		@Override
		public void onUploadProgress(int progress) {

		}

		@Override
		public void onUploadFinish(boolean success) {
			// On success the pictures, text, reply target and hint are reset and the comments
			// reload from the first page. buploading is cleared in both outcomes.
			if (isFinishing()) {
				return;
			}
			findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			if (success) {
				commentPicArr.clear();
				setCommentImage();
				EditText edit = (EditText) findViewById(R.id.commentbar);
				edit.setText("");
				BaseToast.show("评论成功");
				replyID = "";
				edit.setHint("说点什么吧");
				edit.clearFocus();
				UIUtils.hideKeyboard(edit);
				if (m_commentdispatcher != null) {
					m_commentdispatcher.refresh(false);
				}
			} else {
				BaseToast.show("评论失败，请稍后再试");
			}

			buploading = false;
		}

	};
	/**
	 * One listener for every button on the screen, branching on the view id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.addpicbtn) {
				// The picker receives the current paths and a limit of 9.
				PickImageControl.getInstance().jumpToPickImagesPage(
						FeedDetailActivity.this, commentPicArr, 9);
			} else if (v.getId() == R.id.userpic || v.getId() == R.id.followbtn
					|| v.getId() == R.id.username) {
				UserItem user = new UserItem();
				user.id = feedItem.uid;
				user.upic = feedItem.upic;
				user.name = feedItem.uname;
				SocialMgr.getInstance().showUserActivity(user, 2);
			} else if (v.getId() == R.id.sendbtn) {

				if (buploading) {
					BaseToast.show("正在发布,请稍后");
					return;
				}
				final String content = ((EditText) findViewById(R.id.commentbar))
						.getText().toString();
				if (TextUtils.isEmpty(content)) {

					BaseToast.show("内容不能为空");
					return;
				} else if (content.length() > 2000) {
					BaseToast.show("最多只能输入300个字哦");
					return;
				}

				// Publishes the text, the attached paths and the current reply target;
				// commentPublishDelegate handles the outcome.
				PublishFeedCommentMgr.getInstance().publishFeedComment(
						feedItem.id, content, commentPicArr, replyID,
						commentPublishDelegate);

			} else if (v.getId() == R.id.likebtn || v.getId() == R.id.likeview) {
				// Liking your own post is refused, and so is a post already liked according to
				// FeedLikeMgr or the selected count view. After a like, the callback refreshes the
				// button and writes feedItem.prefer into the count.
				if (ModMgr.getUserMgr().getUserID() == feedItem.uid) {
					BaseToast.show("自己不能给自己点赞");
					return;
				}
				if (FeedLikeMgr.getInst().isFeedLiked(feedItem.id)
						|| v.isSelected()) {
					BaseToast.show("您已点过赞了");
					return;
				}
				FeedLikeMgr.getInst().postLike(feedItem,
						new FeedLikeMgr.LikeRefreshDelegate() {

							@Override
							public void refresh() {
								setFeedLikeStatus();
								((TextView) headview.findViewById(R.id.likeview)).setText(feedItem.prefer + "");

							}
						});

			} else if (v.getId() == R.id.returnbtn) {
				finish();
			} else if (v.getId() == R.id.morebtn) {

				ReportMgr.getInst().reportFeed(feedItem, v.getContext());

			} else if (v.getId() == R.id.tv_Edit) {
				// Editing needs the full text loaded. PostFeedActivity gets feedtype 1 and the
				// item inside a "feed" bundle, the same shape onCreate reads.
				if (feedItem == null
						|| TextUtils.isEmpty(feedItem.detailcontent))
					return;
				Intent i = new Intent(FeedDetailActivity.this,
						PostFeedActivity.class);
				i.putExtra("feedtype", 1);
				Bundle b = new Bundle();

				b.putSerializable("feed", feedItem);
				i.putExtra("feed", b);
				FeedDetailActivity.this.startActivity(i);
			} else if (v.getId() == R.id.tv_Collect) {
				showFeedPartView(true);
			} else if (v.getId() == R.id.tv_close) {
				showFeedPartView(false);
			}

		}

	};

	// Item views use id offsets: 1000 + i for the item, 2000 + i for the delete view, 3000 + i for the image.
	void setCommentImage() {
		// Rebuilds the whole thumbnail strip from commentPicArr on every call. An empty list hides
		// the strip, and each tip shows a 1-based index.
		LayoutInflater lf = LayoutInflater.from(this);
		LinearLayout gallery = (LinearLayout) findViewById(R.id.gallerypanel);
		gallery.removeAllViews();

		HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.picpanel);
		if (commentPicArr.size() == 0) {
			scroll.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < commentPicArr.size(); i++) {
			String imgpath = commentPicArr.get(i);

			View newView = lf.inflate(R.layout.selectimage_item, null);
			newView.setId(1000 + i);
			gallery.addView(newView);

			scroll.setVisibility(View.VISIBLE);
			// Scrolls to the right end so the newest thumbnail is visible.
			scroll.fullScroll(View.FOCUS_RIGHT);
			View view = newView.findViewById(R.id.delview);
			view.setId(i + 2000);
			view.setOnClickListener(ondelcommentpicclick);
			ImageView imgline = (ImageView) newView.findViewById(R.id.picview);
			imgline.setId(i + 3000);
			imgline.setOnClickListener(onselcommentpicclick);
			m_imgWorker.loadImage(imgpath, imgpath, imgline);
			TextView tip = (TextView) newView.findViewById(R.id.tip);
			tip.setText((i + 1) + "");

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the related-posts panel is open, back closes the panel instead of the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && bcurShowParentView) {

			showFeedPartView(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void initFeedPart() {
		// Pull-to-refresh is off, so more posts load only through onLoadMore. setSelectId marks
		// the current post in the related list.
		findViewById(R.id.tv_close).setOnClickListener(onclick);
		partView = findViewById(R.id.collectpanel);
		m_xListViewPart = (XListView) findViewById(R.id.partwaterfall_list);
		m_xListViewPart.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener partItemClickListener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> adapterView, View view,
					int position, long l) {
				FollowItem baseItem = (FollowItem) m_xListViewPart
						.getItemAtPosition(position);
				if (baseItem == null)
					return;

				jumpToFeed(baseItem.id);
			}
		};
		m_xListViewPart.setXListViewListener(listlistener);
		m_xListViewPart.setOnItemClickListener(partItemClickListener);
		partAdapter = new StaggeredFeedPartAdapter(this);
		m_xListViewPart.setAdapter(partAdapter);
		partAdapter.setSelectId(feedItem.id);

	}

	XListView.IXListViewListener listlistener = new XListView.IXListViewListener() {

		@Override
		public void onLoadMore() {
			// Ignored before the panel has been opened or while a request is in flight. An empty
			// adapter restarts loading from the first page instead of asking for the next page.
			if (m_dispatcher == null || m_dispatcher.isRequesting()) {
				return;
			}
			if (partAdapter.getCount() == 0) {
				m_xListViewPart.startRefresh(false);
			} else {
				m_dispatcher.requestNextPage();
			}
		}

		@Override
		public void onRefresh(boolean bManual) {}

		@Override
		public void onHeaderViewGlobalLayout() {}
	};

	void showFeedPartView(boolean ifShow) {
		// Does nothing when the panel is already in the wanted state. The dispatcher is keyed
		// "feedchild" plus the parent id and created once; each opening reloads the first page,
		// and closing only hides the panel.
		if (bcurShowParentView == ifShow)
			return;

		if (ifShow) {
			partView.setVisibility(View.VISIBLE);
			if (m_dispatcher == null) {
				m_dispatcher = RequestorFactory.createRequest(
						RequestorFactory.RequestType.FEED_PARENT, "feedchild"
								+ feedItem.parentid, parentdel);
			}
			m_dispatcher.refresh(true);
		} else {
			partView.setVisibility(View.INVISIBLE);
		}
		bcurShowParentView = ifShow;

	}

	GaoINet.Delegate parentdel = new GaoINet.Delegate() {

		@Override
		public void onGaoNetResponseComplete(String string) {
			// Both indicators are stopped first, so neither spins after a failure. An empty answer
			// removes the footer.
			m_xListViewPart.stopRefresh();
			m_xListViewPart.stopLoadMore();
			if (m_dispatcher == null || TextUtils.isEmpty(string)) {
				m_xListViewPart.setFootViewNull();
				return;
			}

			FeedResponse response = RequestUtils.parseFeedJson(string);

			if (response.feedlist.isEmpty()) {
				m_xListViewPart.setFootViewNull();

				BaseToast.show("获取不到数据");
				return;
			}
			// The total is stored before curIsFirstPage is checked. The first page goes through
			// addItemTop, later pages are appended, and load-more stays on only while more pages
			// remain.
			m_dispatcher.setTotalPage(response.iTotalPage);

			if (m_dispatcher.curIsFirstPage()) {
				partAdapter.addItemTop(response.feedlist);
			} else {
				partAdapter.addItemLast(response.feedlist);
			}
			partAdapter.notifyDataSetChanged();

			m_xListViewPart.setPullLoadEnable(m_dispatcher.hasMorePage());
		}
	};

	protected void jumpToFeed(final int feedid) {
		// Looks up the tapped post under messagecontent_<id>_0, using the cache first and HTTP
		// otherwise, and parses it on the message thread.
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
				final StringBuilder sb = new StringBuilder();
				sb.append("http://server.example/php/community/social.php?act=").append(
						"getonecontent&rid=" + feedid + "&type=" + 0).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String key = "messagecontent_" + feedid + "_" + 0;
				String ret = CacheMgr.getInstance().read(MESSAGE_CACHE_CATEGORY,
						key);
				if (TextUtils.isEmpty(ret)) {
					ret = HttpSession.getString(sb.toString());
				}
				final String result = ret;

				MessageManager.getInstance().syncRun(new MessageManager.Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(result))
							return;
						FollowItem info =RequestUtils.parseOneMessageContent(result);
						if (info == null) {
							return;
						}
						// Type -1 is cached for one day and shows a toast saying the source post
						// was deleted. Other types are cached for 3600 * 24 * 365 = 31,536,000
						// seconds.
						if (info.type == -1) {
							CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 3600 * 24, 1, key,
									result);
							BaseToast.show("源贴已经被删除");
							return;
						}
						CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 3600 * 24 * 365, 1, key,
								result);
						// Only type 0 opens. This activity finishes, and MainActivity starts a new
						// one with the item inside a "feed" bundle.
						if (info.type == 0) {
							FeedDetailActivity.this.finish();
							Intent intent_detail = new Intent(MainActivity
									.getInstance(), FeedDetailActivity.class);
							Bundle curData = new Bundle();
							curData.putSerializable("feed",
									(FeedItem) info);
							intent_detail.putExtra("feed", curData);
							MainActivity.getInstance().startActivity(
									intent_detail);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
}
