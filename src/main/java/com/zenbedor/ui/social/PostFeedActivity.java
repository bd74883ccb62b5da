/*
 * Composes and submits a post from a content field, a picture grid and, depending on the
 * "feedtype" extra, either a tag chosen from a dialog or a title/tag pair plus a parent
 * collection. onCreate reads the intent, sets the word limits and visible panels for the type, and
 * routes the buttons through one shared click listener. Its publish branch validates the text
 * length, cleans the picture paths and builds strTag, then hands everything to UploadFeedMgr with
 * this activity as the UploadDelegate. The upload callbacks toggle the loading view and finish on
 * success, while the overridden finish asks for confirmation unless bneedfinishtip has been
 * cleared.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.StaggeredFeedPartAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 发表消息
 */
public class PostFeedActivity extends BaseFragmentActivity implements UploadDelegate {
    public static final String Tag = "PostFeedFragment";

    /**
     * Marker stored in the picture list for the "+" cell; it is filtered out before uploading and
     * before passing the current selection to the picker.
     */
    final String ADD_IMAGE_PATH_SAMPLE = "add_image_path_sample";
    SelectPicAdapter mImageSelectedAdapter;
    GridView mGridView;
    /**
     * Set to true in onUploadStart and back to false in onUploadFinish.
     */
    boolean buploading;
    String strTag = "";
    /**
     * Id of the collection the post is attached to, where 0 means none; it is set from the edited
     * item or a tap in the collection list, and cleared by the remove button.
     */
    int mParentId = 0;
    /**
     * Defaults apply to type 0; onCreate raises them to 7500/400 for type 1 and 1000/100 for type
     * 2, and they are compared against String.length() of the content.
     */
    int Max_Word = 2000;

    int Min_Word = 5;//收集册100
    /**
     * Read from the intent extra "feedtype" with 0 as default; it also picks the picker limit and
     * is forwarded to uploadFeed.
     */
    int feedtype = 0;//0闲聊，1原创，2收集册

    //是否是编辑模式
    FeedItem feedItem;
    TextView tagbtn;

    /**
     * Tag choices; an index taken from a dialog button or a view id selects the text copied into
     * strTag.
     */
    private final CharSequence[] items = new CharSequence[] {
        "资源", "交友", "推文", "求助"};
    /**
     * Kept so tagonclick can dismiss the dialog once a tag is picked.
     */
    AlertDialog tagdialog;

    /**
     * Copies the chosen entry into both the button label and strTag, so the visible label and the
     * submitted tag stay the same.
     */
    DialogInterface.OnClickListener mTagSelectLsn=new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            String strTagNew = "" + items[whichButton];
            tagbtn.setText(strTagNew);
            strTag = strTagNew;
        }
    };
    /**
     * Bound to the dialog's "no topic" button: clears strTag and restores the default label.
     */
    DialogInterface.OnClickListener mNoTagLsn=new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            strTag="";
            tagbtn.setText("选择标签");
        }
    };
    /**
     * The tag branch gives each row the id i+1000, so subtracting 1000 recovers the index into
     * items, e.g. id 1002 gives items[2].
     */
    View.OnClickListener tagonclick = new View.OnClickListener() {
        public void onClick(View v) {
            int id=v.getId();
            id=id-1000;
            String strTagNew = "" + items[id];
            tagbtn.setText(strTagNew);
            strTag = strTagNew;
            tagdialog.dismiss();
        }
    };
    /**
     * Single listener for every button of the screen, dispatching on view id; the collection and
     * indent buttons only reach it when initFeedPart has registered them.
     */
    View.OnClickListener mActionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.returnbtn) {
                close();
            } else if (view.getId() == R.id.btncollect) {
                showFeedPartView(true);
            } else if (view.getId() == R.id.tv_close) {
                showFeedPartView(false);
            } else if (view.getId() == R.id.btncollectremove) {
                // Detaching from a collection resets the id to 0, clears its label and tells the
                // adapter that nothing is selected.
                mParentId = 0;
                ((TextView) findViewById(R.id.tv_collect)).setText("");
                partAdapter.setSelectId(0);
            } else if (view.getId() == R.id.tv_newcollect) {
                // Asks first because mCreateCollectLsn finishes this screen before opening a
                // type-2 screen, so any typed text is lost.
                new AlertDialog.Builder(PostFeedActivity.this)
                    .setMessage("创建合集将会退出发布原创文界面,可能会丢失您刚才输入的内容,是否现在创建合集?")
                    .setPositiveButton("继续创建", mCreateCollectLsn)
                    .setNegativeButton("取消", null)
                    .show();
            } else if (view.getId() == R.id.btnindent){
                // bcontentfocus is only updated by the focus listener registered for type 1, so
                // indenting only works once the content field has had focus.
                if(!bcontentfocus)
                    return;
                EditText editcontent = (EditText) findViewById(R.id.contentview);
                int cp=editcontent.getSelectionStart();
                Editable edit=editcontent.getEditableText();
                if(cp>=0 && cp<edit.length())
                    edit.insert(cp,"　　");
                else
                    edit.append("　　");
            }else if (view.getId() == R.id.tagbtn) {
                // The tag rows are built in code on every tap of the tag button.
                LinearLayout tagList = new LinearLayout(PostFeedActivity.this);
                tagList.setOrientation(LinearLayout.VERTICAL);
                tagList.setPadding(10,10,10,10);

                for(int i=0;i<items.length;i++) {
                    TextView tagView = new TextView(PostFeedActivity.this);
                    tagView.setTextSize(16);
                    // The 1000 offset is reversed in tagonclick to find the tapped entry.
                    tagView.setId(i+1000);
                    tagView.setText("" + items[i]);
                    tagView.setPadding(10,10,10,10);
                    tagView.setGravity(Gravity.CENTER_HORIZONTAL);
                    tagView.setBackgroundResource(R.drawable.part_btn_bg);
                    tagList.addView(tagView);
                    tagView.setOnClickListener(tagonclick);

                    LinearLayout.LayoutParams para;
                    // Read after addView, so the default LinearLayout.LayoutParams already exist;
                    // a freshly created view has none before it is added.
                    para = (LinearLayout.LayoutParams) tagView.getLayoutParams();
                    para.setMargins(10,15,10,15);
                    tagView.setLayoutParams(para);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PostFeedActivity.this)
                        .setTitle("请选择话题")
                        .setView(tagList)
                        .setPositiveButton("不加话题",mNoTagLsn);
                // Stored so the row listener can close this dialog.
                tagdialog = builder.show();
                return;
            } else if (view.getId() == R.id.tv_Right) {
                EditText editcontent = (EditText) findViewById(R.id.contentview);
                final String strContent = editcontent.getText().toString();

                // Checks run in order empty, too short, too long, and the first failure stops with
                // a toast, e.g. 300 characters in a type-1 post fail the 400 minimum.
                if (TextUtils.isEmpty(strContent)) {
                    BaseToast.show("请输入帖子内容");
                    return;
                }else {
                    if (strContent.length() < Min_Word){
                        BaseToast.show("不能小于" + Min_Word + "个字哦");
                        return;
                    }
                    if (strContent.length() > Max_Word){
                        BaseToast.show("最多只能输入" + Max_Word + "个字哦");
                        return;
                    }
                }

                List<String> listSelPic = mImageSelectedAdapter.getDataSource();
                ArrayList<String> listSel = new ArrayList<String>();
                for(String strPic:listSelPic)
                {
                    if (ADD_IMAGE_PATH_SAMPLE.equals(strPic) || TextUtils.isEmpty(strPic)) {
                        continue;
                    } else {
                        if (strPic.startsWith("file://")) {
                            strPic=strPic.substring(7);
                        }
                    }
                    listSel.add(strPic);
                }

                    // Any "##" typed by the user is removed, so the one added here is the only
                    // separator: title "A" and tag "B" give "A##B", and title "A" alone gives
                    // "A##", the format initFeedEdit splits.
                    if (feedtype == 1 || feedtype==2) {
                        // Built afresh from the fields on every tap, as these types have no tag button.
                        strTag="";
                        EditText edittitle = (EditText) findViewById(R.id.titleview);
                        String strTitle=edittitle.getText().toString();
                        if (!TextUtils.isEmpty(strTitle)) {
                            strTitle=strTitle.replace("##","");
                            strTag=strTitle;
                            strTag+="##";
                        }

                        edittitle = (EditText) findViewById(R.id.tagview);
                        String strPretag=edittitle.getText().toString();
                        // When the title is empty, strTag holds the tag text alone.
                        if (!TextUtils.isEmpty(strPretag)) {
                            strPretag=strPretag.replace("##","");
                            strTag+=strPretag;
                        }
                    }
                    // Editing a type-1 post calls updateFeed with the item's id and no picture
                    // list (the grid is hidden in edit mode); every other case uploads the
                    // pictures with the type and parent id.
                    if (feedItem!=null && feedtype == 1) {//原创
                        UploadFeedMgr.getInstance().updateFeed(feedItem.id, strTag, strContent,mParentId,PostFeedActivity.this);
                    }else
                        UploadFeedMgr.getInstance().uploadFeed(strTag, strContent, listSel,feedtype,mParentId,PostFeedActivity.this);
                return;
            }
        }
    };
    /**
     * Clears bneedfinishtip before calling finish, so the overridden finish closes instead of
     * showing this prompt again.
     */
    DialogInterface.OnClickListener mFinishConfirmLsn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            bneedfinishtip=false;
            PostFeedActivity.this.finish();
        }
    };
    /**
     * Finishes with the prompt suppressed, then starts a new instance of this screen with feedtype
     * 2 for creating a collection.
     */
    DialogInterface.OnClickListener mCreateCollectLsn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            bneedfinishtip=false;
            PostFeedActivity.this.finish();
            Intent it = new Intent(MainActivity.getInstance(), PostFeedActivity.class);
            it.putExtra("feedtype", 2);
            PostFeedActivity.this.startActivity(it);
        }
    };
    /**
     * While true, finish() asks before leaving if anything was entered; it is cleared by the
     * confirm button, collection creation and a successful upload.
     */
    boolean bneedfinishtip = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.postfeed_fragment);
        Intent intent=getIntent();
        // Edit mode is signalled by a FeedItem stored under the key "feed" inside a bundle extra
        // that is also named "feed".
        Bundle bun = intent.getBundleExtra("feed");
        if(bun!=null)
        {
            Serializable ser =bun.getSerializable("feed");
            if(ser!=null)
                feedItem =(FeedItem)ser;
        }
        feedtype=intent.getIntExtra("feedtype",0);

        TextView titleText = (TextView) findViewById(R.id.tv_Title);
        titleText.setText("发布日常");

        findViewById(R.id.returnbtn).setOnClickListener(mActionClickListener);
        tagbtn=(TextView) findViewById(R.id.tagbtn);
        tagbtn.setOnClickListener(mActionClickListener);

        TextView tvsaved = (TextView) findViewById(R.id.tv_Right);
        tvsaved.setText("发布");
        tvsaved.setVisibility(View.VISIBLE);
        tvsaved.setOnClickListener(mActionClickListener);
        mGridView = (GridView) findViewById(R.id.gridview);
        initSelectedImageAdapter();
        EditText edit=(EditText)findViewById(R.id.contentview);
        // Only type 1 supports editing an existing item and choosing a parent collection.
        if(feedtype==1) {
            titleText.setText("发布原创文");
            Max_Word=7500;
            Min_Word=400;
            tagbtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.warmtip).setVisibility(View.INVISIBLE);
            findViewById(R.id.titlepanel).setVisibility(View.VISIBLE);
            if(feedItem!=null)
            {
                titleText.setText("编辑模式");
                tvsaved.setText("提交");
                mGridView.setVisibility(View.INVISIBLE);
                // Runs before initFeedPart, so the item's parent id is already in mParentId when
                // the adapter's selection is set.
                initFeedEdit();
            }
            edit.setMinLines(8);

            // The only place bcontentfocus is updated, which gates the indent button.
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    bcontentfocus=b;
                }
            });

            initFeedPart();
        }
        // Collection posts hide the collection panel, since a collection cannot be attached to
        // another one.
        if(feedtype==2) {
            titleText.setText("创建合集");
            Max_Word=1000;
            Min_Word=100;
            tagbtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.collectview).setVisibility(View.GONE);
            TextView tv=(TextView) findViewById(R.id.warmtip);
            tv.setText("请勿发布淫秽色情,侵犯他人权益（如盗文,未授权转载,包括封面图）等违法信息,一经发现会给予惩罚");
            findViewById(R.id.titlepanel).setVisibility(View.VISIBLE);
            edit.setHint("简单介绍下合集的内容吧");
            findViewById(R.id.cover).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Splits the stored tags at the first "##": the part before goes to the title field and the
     * part after to the tag field; "A##B" gives "A" and "B", "A##" leaves the tag empty, and text
     * without "##" all goes to the tag field.
     */
    void initFeedEdit()
    {
        if(feedItem==null)
            return;
        EditText edit=(EditText)findViewById(R.id.contentview);
        edit.setText(feedItem.detailcontent);
        EditText edittitle = (EditText) findViewById(R.id.titleview);
        EditText editcollect = (EditText) findViewById(R.id.tagview);
        // A parent id of 0 means no collection, so the label and mParentId are left untouched.
        if(feedItem.parentid!=0) {
            ((TextView) findViewById(R.id.tv_collect)).setText("" + feedItem.parentid);
            mParentId = feedItem.parentid;
        }

        if (!TextUtils.isEmpty(feedItem.tags)) {
            int idx=feedItem.tags.indexOf("##");
            if(idx!=-1) {
                String strSplit = feedItem.tags.substring(0, idx);
                edittitle.setVisibility(View.VISIBLE);
                edittitle.setText(strSplit);
                if (feedItem.tags.length() > (idx + 2)) {
                    editcollect.setText(feedItem.tags.substring(idx + 2));
                }
            }
            else
            {
                editcollect.setText(feedItem.tags);
            }
        }
    }
    /**
     * Tapping the placeholder cell opens the picker with the current pictures minus the
     * placeholder, capped at 3 for type 1, 1 for type 2 and 9 otherwise; the transparent selector
     * hides the grid's press highlight.
     */
    private void initSelectedImageAdapter() {
        mImageSelectedAdapter = new SelectPicAdapter(this, mGridView);
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setAdapter(mImageSelectedAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String imageTag = (String) mImageSelectedAdapter.getItem(position);
                if (ADD_IMAGE_PATH_SAMPLE.equals(imageTag)) {
                    ArrayList<String> selectedImages = new ArrayList<String>();
                    for (String image : mImageSelectedAdapter.getDataSource()) {
                        if (!ADD_IMAGE_PATH_SAMPLE.equals(image)) {
                            selectedImages.add(image);
                        }
                    }
                    if(feedtype==1)
                        PickImageControl.getInstance().jumpToPickImagesPage(PostFeedActivity.this, selectedImages, 3);
                    else if(feedtype==2)
                        PickImageControl.getInstance().jumpToPickImagesPage(PostFeedActivity.this, selectedImages, 1);
                    else
                        PickImageControl.getInstance().jumpToPickImagesPage(PostFeedActivity.this, selectedImages, 9);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; otherwise PickImageControl turns the result
        // into the list of chosen paths.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> imagePaths = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
        updateImageList(imagePaths);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null list from the picker leaves the grid unchanged; otherwise the "+" cell is added
     * before the list goes to the adapter.
     */
    private void updateImageList(List<String> datalist) {
        if (datalist != null) {
            appendAddImageIfLessThanNine(datalist);
            mImageSelectedAdapter.addItemTop(datalist);
        }
    }

    /**
     * Adds the placeholder only when there are fewer than 9 entries and none is present, e.g. 4
     * paths become 5 cells, while 9 paths get no "+" cell.
     */
    private void appendAddImageIfLessThanNine(List<String> datalist) {
        boolean found = false;
        if (datalist.size() < 9) {  //add one "+"
            for (String value : datalist) {
                if (ADD_IMAGE_PATH_SAMPLE.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                datalist.add(ADD_IMAGE_PATH_SAMPLE);
            }
        }
    }

    @Override
    public void onUploadStart() {
        // Hides the keyboard and shows the loading overlay while the upload runs.
        UIUtils.hideKeyboard(this);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        buploading=true;
    }


    @Override
    public void onUploadProgress(int progress) {
    }

    @Override
    public void onUploadFinish(boolean bsuccess) {
        // Once the screen is finishing, the callback returns without touching views or showing
        // toasts.
        if(isFinishing())
            return;
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);

        // On success the prompt flag is cleared so finish closes directly; on failure the screen
        // and its input stay for a retry.
        if (bsuccess) {
            BaseToast.show("发布成功");
            bneedfinishtip=false;
            PostFeedActivity.this.finish();
        }
        else {
            BaseToast.show("发布失败，请稍后再试");
        }
        buploading=false;
    }

    public void close() {
        finish();
    }

    @Override
    public void finish() {
        // With empty content and a single grid entry, taken to be the "+" cell, the screen closes
        // without asking; otherwise the dialog appears and only mFinishConfirmLsn actually closes
        // it.
        if(bneedfinishtip) {
            String content = ((TextView) findViewById(R.id.contentview)).getText().toString();
            List<String> lstpic = mImageSelectedAdapter.getDataSource();
            if (TextUtils.isEmpty(content) && lstpic.size() == 1) {
                super.finish();
                return;
            }
            new AlertDialog.Builder(PostFeedActivity.this)
                    .setTitle("提示")
                    .setMessage("确定放弃发布?")
                    .setPositiveButton("确定", mFinishConfirmLsn)
                    .setNegativeButton("取消", null)
                    .show();
        }
        else
         super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the new intent; onCreate does not run again, so the
        // layout is kept as it is.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the collection panel when it is open, and only otherwise goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && bcurShowParentView) {
            showFeedPartView(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------------parent feed---------------------------
    void initFeedPart() {
        // Wires the collection panel and indent buttons, which the shared listener handles; called
        // only for type 1.
        findViewById(R.id.btncollect).setOnClickListener(mActionClickListener);
        findViewById(R.id.tv_close).setOnClickListener(mActionClickListener);
        findViewById(R.id.btncollectremove).setOnClickListener(mActionClickListener);
        findViewById(R.id.tv_newcollect).setOnClickListener(mActionClickListener);
        findViewById(R.id.btnindent).setOnClickListener(mActionClickListener);

        partView = findViewById(R.id.collectpanel);
        m_xListView = (XListView) findViewById(R.id.waterfall_list);

        // Pull-to-refresh is off; the list is loaded by showFeedPartView each time the panel
        // opens.
        m_xListView.setPullRefreshEnable(false);

        PLA_AdapterView.OnItemClickListener itemListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped collection's id becomes the parent, the adapter highlights it, the
                // label shows the id and the panel closes.
                FollowItem item = (FollowItem) m_xListView.getItemAtPosition(i);
                if (item != null) {
                    mParentId=((FeedItem)item).id;
                    partAdapter.setSelectId(mParentId);
                    partAdapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.tv_collect)).setText(""+mParentId);
                    showFeedPartView(false);
                }
            }
        };
        m_xListView.setColumnCount(1);
        m_xListView.setOnItemClickListener(itemListener);
        partAdapter = new StaggeredFeedPartAdapter(this);
        m_xListView.setAdapter(partAdapter);
        // Pre-selects the parent id loaded by initFeedEdit, or 0 when there is none.
        partAdapter.setSelectId(mParentId);
    }
    XListView m_xListView;
    StaggeredFeedPartAdapter partAdapter;
    /**
     * Tracks whether the collection panel is shown, making showFeedPartView skip repeated calls
     * and letting the back key close it.
     */
    boolean bcurShowParentView;
    boolean bcontentfocus;
    View partView;

    /**
     * The dispatcher for the user's collections is created on the first show, keyed on the current
     * user id, and refresh(false) is called again on every later show.
     */
    void showFeedPartView(boolean bshow) {
        if (bcurShowParentView == bshow)
            return;
        if (bshow) {
            partView.setVisibility(View.VISIBLE);
            if (m_dispatcher == null) {
                m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FEED_PARENT, "" + ModMgr.getUserMgr().getUserID(), parentdel);
            }
            m_dispatcher.refresh(false);
        } else {
            partView.setVisibility(View.INVISIBLE);
        }
        bcurShowParentView = bshow;
    }

    RequestDispatcher m_dispatcher;
    /**
     * Both list animations are stopped first; an empty result or a missing dispatcher shows a
     * failure toast, and an empty list shows a "no collections yet" toast.
     */
    GaoINet.Delegate parentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String result) {
            m_xListView.stopRefresh();
            m_xListView.stopLoadMore();
            if (m_dispatcher == null || TextUtils.isEmpty(result)) {
                m_xListView.setFootViewNull();
                BaseToast.show("搜索失败，请稍后再试");
                return;
            }
            FeedResponse response = RequestUtils.parseFeedJson(result);
            if (response.feedlist.isEmpty()) {
                m_xListView.setFootViewNull();
                BaseToast.show("您还没有创建任何合集");
                return;
            }
            // The total page count is set before curIsFirstPage and hasMorePage are used, so the
            // first page goes to the top, later pages are appended, and load-more is only offered
            // while pages remain.
            m_dispatcher.setTotalPage(response.iTotalPage);
            if (m_dispatcher.curIsFirstPage()) {
                partAdapter.addItemTop(response.feedlist);
            } else {
                partAdapter.addItemLast(response.feedlist);
            }
            partAdapter.notifyDataSetChanged();
            m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
        }
    };
}
