/*
 * Backs the comment list under one feed post, where ordinary comment rows and ad rows share one
 * list. Ad rows are entries that LocalADMgr inserts into that list. Entries come in through
 * addItemTop/addItemLast and leave through removeItem/clearItem. getView picks one of two row
 * layouts through getItemViewType: it binds name, text, picture grid, like state and reply text
 * for a comment, or hands off to getAdView and its per-mode helpers for an ad. One shared click
 * listener serves the avatar, like and more buttons of every row, and finds the touched comment
 * from the CommentInfo that getView stores in each view's tag.
 */
package com.zenbedor.ui.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeedCommentAdapter extends BaseAdapter  {
    /**
     * Caches the child views of one inflated comment row so they are looked up once per inflation;
     * it is kept as the row's tag.
     */
    class ViewHolder{

        TextView pubtime;
        TextView contentview;
        ImageView userface;
        ImageView picView;
        TextView likeview;
        TextView commentview;
        TextView replyview;
        FeedPicAdapter picadapter;
        GridView   picgrid;
        TextView   username;
        View       moreview;
    }


    /**
     * Handed to each row's picture grid (a MyGridView) in getView, so touches on a grid that land
     * on no picture reach the caller.
     */
    MyGridView.OnTouchInvalidPositionListener  touchInvalidPositionListener;

    /**
     * The image worker is built for 100x100 images with a loading placeholder. It is shared by
     * avatars, every row's picture adapter and all ad images.
     */
    public FeedCommentAdapter(Activity context, FeedItem feedItem,MyGridView.OnTouchInvalidPositionListener actionlistener) {
        m_imgWorker = new ImageWorker(context, 100, 100);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
        this.feedItem = feedItem;
        mcontext = context;
        touchInvalidPositionListener=actionlistener;
       }

    /**
     * Each branch reads the CommentInfo that getView put in the clicked view's tag, so a click
     * always acts on the comment currently bound to that recycled row.
     */
    View.OnClickListener actionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.userpic) {
                CommentInfo item = (CommentInfo) v.getTag();
                UserItem userItem = new UserItem();

                // uid is a string; String2Int is given 0 as its fallback value.
                userItem.id = StringUtils.String2Int(item.uid, 0);
                userItem.upic=item.userface;
                userItem.name = item.username;
                SocialMgr.getInstance().showUserActivity(userItem, 2);
            }
            else if(v.getId()==R.id.likeview)
            {
                CommentInfo comment=(CommentInfo)v.getTag();
               // A user's click on the like button of their own comment is ignored silently: the
               // logged-in id is compared with the commenter's parsed uid.
               if(ModMgr.getUserMgr().getUserID()==StringUtils.String2Int(comment.uid,0))
               {
                   return;
               }
               // A like is one-way. When CommentLikeMgr already records this rid, only a toast
               // appears and nothing is posted. Otherwise the like is posted, and the count and
               // the liked set are updated locally before notifyDataSetChanged, so the redraw
               // shows the selected icon and new number at once.
               if(CommentLikeMgr.getInst().isFeedCommentLiked(comment.rid)==false)
               {
                   CommentLikeMgr.getInst().postFeedCommentLike(comment, feedItem.id);
                   comment.favnum++;
                   CommentLikeMgr.getInst().addFeedCommentLiked(comment.rid);
                   notifyDataSetChanged();
               }
               else
               {
                   BaseToast.show("您已点过赞");
               }

            }
            else if(v.getId()==R.id.moreview)
            {
                CommentInfo comment=(CommentInfo)v.getTag();
                // With no delegate set, the more button does nothing.
                if(delegate!=null)
                {
                    delegate.replyComment(comment);
                }

            }

        }
    };

    Activity mcontext;
    /**
     * Holds comments and ads together. An ad entry is a CommentInfo whose feedad is non-null,
     * which is how getItemViewType, getAdView and removeItem tell the two apart.
     */
    private LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();
    ImageWorker m_imgWorker;
    FeedItem feedItem;
    CommentMoreDialog.commentdelegate delegate;
    public void setCommentDelegate(CommentMoreDialog.commentdelegate dele)
    {
        delegate=dele;
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int arg0) {

        // An out-of-range position yields null instead of throwing.
        if (arg0 > ((m_listInfo.size() - 1)) || arg0 < 0) {
            return null;
        }

        return m_listInfo.get(arg0);
    }

    @Override
    public int getItemViewType(int position)
    {
        // A position past the end counts as a comment row (type 0).
        if(m_listInfo.size()<=position)
            return  0;
        CommentInfo item= m_listInfo.get(position);
        if(item.feedad!=null)
            return 1;
        else
            return 0;
    }

    /**
     * Matches the two values getItemViewType returns, so ListView recycles comment and ad layouts
     * separately and never passes an ad view into the comment path.
     */
    @Override
    public int getViewTypeCount(){
        return 2;}

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    /**
     * Sets an ad image to the screen width minus 60dp, with height keeping the imgy:imgx ratio
     * from LocalADMgr. For example, a width of 900px after the margin with imgx 3 and imgy 2 gives
     * a height of 900*2/3 = 600. The image is left alone while the screen width is unknown (0).
     */
    void adjustAdImageSize(ImageView imageView)
    {
        if(DeviceInfo.WIDTH==0)
        {
            return;
        }
        int width=DeviceInfo.WIDTH==0?1000:DeviceInfo.WIDTH;
        width=width- ScreenUtility.dip2px(60);
        int  imgx=LocalADMgr.getInstance().bdfeedimgx;
        int imgy=LocalADMgr.getInstance().bdfeedimgy;
        RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        int height = width * imgy / imgx;
        pa.width = width;
        pa.height = height;
        imageView.setLayoutParams(pa);
    }

   @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parent ) {

        // Ad rows branch off first, so the ViewHolder code below only ever sees convertViews of
        // the comment layout.
        int itype=getItemViewType(index);
        if(itype==1)
        {
            return getAdView(index,convertView,parent);
        }
        ViewHolder holder;
        CommentInfo commentInfo= m_listInfo.get(index);
        // Listeners, the picture adapter and the grid's touch listener are attached only when a
        // row is inflated. Later binds reuse them and only change content and tags.
        if (convertView == null)
        {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedcomment_list_item,null);
            holder = new ViewHolder();
            holder.userface= (ImageView) convertView.findViewById(R.id.userpic);
            holder.userface.setOnClickListener(actionClickListener);
            holder.username=(TextView)convertView.findViewById(R.id.username);
            holder.contentview= (TextView) convertView.findViewById(R.id.contentview);
            holder.pubtime= (TextView) convertView.findViewById(R.id.pubtime);
            holder.picgrid=(GridView)convertView.findViewById(R.id.gridview);
            holder.commentview=(TextView)convertView.findViewById(R.id.commentview);
            holder.likeview=(TextView)convertView.findViewById(R.id.likeview);
            holder.likeview.setOnClickListener(actionClickListener);
            holder.picadapter=new FeedPicAdapter(m_imgWorker,holder.picgrid,null);
            holder.picgrid.setAdapter(holder.picadapter);
            convertView.setTag(holder);
            holder.picgrid.setOnItemClickListener(holder.picadapter);
            holder.moreview=convertView.findViewById(R.id.moreview);
            holder.moreview.setOnClickListener(actionClickListener);
            holder.replyview=(TextView)convertView.findViewById(R.id.replyview);
           ((MyGridView)holder.picgrid).setOnTouchInvalidPositionListener(touchInvalidPositionListener);
        }

        holder = (ViewHolder) convertView.getTag();
        holder.username.setText(commentInfo.username);
        // The lztip badge shows when the commenter wrote the feed post, found by comparing the
        // string uid with the post's numeric uid turned into text.
        View v=convertView.findViewById(R.id.lztip);
        if(commentInfo.uid.equals(""+this.feedItem.uid))
        {
            v.setVisibility(View.VISIBLE);
        }
        else
        {
            v.setVisibility(View.GONE);
        }
        holder.pubtime.setText(commentInfo.commenttime);
        holder.contentview.setText(commentInfo.content);
        ((TextViewFixTouchConsume)holder.contentview).renderContent(commentInfo.content);
        if(CommentLikeMgr.getInst().isFeedCommentLiked(commentInfo.rid))
        {
            Drawable drawable=parent.getContext().getResources().getDrawable(R.drawable.like_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeview.setTextColor(0xFFB70000);
            holder.likeview.setCompoundDrawables(drawable,null,null,null);
        }
        else
        {
            Drawable drawable=parent.getContext().getResources().getDrawable(R.drawable.like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeview.setTextColor(0xFF212121);
            holder.likeview.setCompoundDrawables(drawable,null,null,null);
        }
        // A zero count shows an empty label instead of "0".
        if(commentInfo.favnum==0)
        {
            holder.likeview.setText("");
        }
        else
        {
            holder.likeview.setText(""+commentInfo.favnum);
        }
        holder.likeview.setTag(commentInfo);
        // Without clearing here, a recycled row would keep the pictures of the comment it showed
        // before.
        if(commentInfo.arrpics==null||commentInfo.arrpics.size()==0) {
            holder.picadapter.clearAll();
            holder.picgrid.setVisibility(View.GONE);
        }
        else
        {
            int size=commentInfo.arrpics.size();

            holder.picadapter.addItemTop(commentInfo.arrpics);
            holder.picgrid.setVisibility(View.VISIBLE);
            // The column count follows the picture count: 1 picture gives 1 column, 2 or 4 give 2
            // columns, any other count gives 3. For example, 4 pictures make a 2x2 block, and 5
            // make a row of 3 and a row of 2.
            int  numColum=3;
            if(size==4 ||size==2) {
                numColum = 2;
            }
            else if(size==1)
            {
                numColum=1;
            }
            holder.picgrid.setTag(commentInfo);
            holder.picgrid.setNumColumns(numColum);
            holder.picadapter.setColumnNum(numColum);
        }

        // Hidden first so a recycled row doesn't keep an earlier comment's reply line.
        holder.replyview.setVisibility(View.GONE);
        // For a reply, the quoted comment goes into replyview and the content is rewritten with a
        // reply prefix and the replied user's name, replacing the plain text set above.
        if(commentInfo.replyuid!=0)
        {
            holder.replyview.setVisibility(View.VISIBLE);
            String replyname=commentInfo.replyusername;
            String replycontent=commentInfo.replycontent;
            holder.replyview.setText("@"+replyname+":"+replycontent);
            String content="回复 @"+commentInfo.replyusername+":"+commentInfo.content;
            holder.contentview.setText(content);
            ((TextViewFixTouchConsume)holder.contentview).renderContent(content);
        }
        // Tags are set on every bind because rows are recycled; the click listener and the grid
        // read the current comment from them.
        holder.picgrid.setTag(commentInfo);
        holder.moreview.setTag(commentInfo);
        holder.userface.setTag(commentInfo);
        m_imgWorker.loadImage("", commentInfo.userface, holder.userface);
        return convertView;
    }


    /**
     * Appends, then lets LocalADMgr insert ad entries into the whole list at its configured
     * interval. This method doesn't call notifyDataSetChanged itself, unlike clearItem and
     * removeItem, so the list redraws only when the caller notifies it.
     */
    public void addItemLast(List<CommentInfo> list) {
    m_listInfo.addAll(list);
    //广告
    if(LocalADMgr.getInstance().shouldShowCommentAD())
    {
        LocalADMgr.getInstance().addADToFeedCommentList(m_listInfo,CommentInfo.class,
                LocalADMgr.getInstance().getCommentAdInter());
    }
    }
    /**
     * Drops every entry, earlier ads included, before appending and running ad insertion again.
     */
    public void addItemTop(List<CommentInfo>  list) {
        m_listInfo.clear();
        addItemLast(list);
    }
    public void clearItem() {
        m_listInfo.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, with ad entries included, so changes made through it alter
     * what the adapter shows.
     */
    public List<CommentInfo>  getList() {
        return m_listInfo;
    }
    /**
     * With comment ads on, every ad entry is removed first, then the comment, and then ads are
     * inserted again over the remaining comments. Their placement is therefore worked out afresh
     * for the shorter list.
     */
    void  removeItem(CommentInfo item)
    {
        if(LocalADMgr.getInstance().shouldShowCommentAD())
        {
            Iterator<CommentInfo> it=m_listInfo.iterator();
            while (it.hasNext())
            {
                CommentInfo tmpItem= it.next();
                if(tmpItem.feedad!=null)
                {
                    it.remove();
                }
            }
           m_listInfo.remove(item);

            //重新添加广告
            if(LocalADMgr.getInstance().shouldShowCommentAD())
            {
                LocalADMgr.getInstance().addADToFeedCommentList(m_listInfo,CommentInfo.class,
                        LocalADMgr.getInstance().getCommentAdInter());
            }
        }
        else
        {
            m_listInfo.remove(item);
        }
        notifyDataSetChanged();


    }
    /**
     * Builds an ad row. At inflation the three-picture strip's height is set from the screen
     * width: each image is (width − 71dp)/3 wide, and the strip is two thirds of that plus 10dp
     * tall. For example, 1080px at density 3 gives (1080−213)/3 = 289, 289*2/3 = 192, plus 30 =
     * 222px.
     */
    View getAdView(final int index, View v, ViewGroup parent) {

        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_feedcomment_list_item, null);
            if (DeviceInfo.WIDTH != 0) {
                View piclistview = v.findViewById(R.id.piclist);
                //图片宽度:
                int imgwidth = (DeviceInfo.WIDTH - ScreenUtility.dip2px(71)) / 3;
                int imgheight = imgwidth * 2 / 3;
                imgheight = imgheight + ScreenUtility.dip2px(10);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) piclistview.getLayoutParams();
                params.height = imgheight;
                piclistview.setLayoutParams(params);
            }
        }

        final CommentInfo adItem = m_listInfo.get(index);
        // An entry with no ad gets the layout back unbound.
        if (adItem.feedad == null) {
            return v;
        }
        FeedAD iFeedAD = (FeedAD) adItem.feedad;

        ImageView imgview = (ImageView) v.findViewById(com.dl7.player.R.id.icon);
        TextView titlev = (TextView) v.findViewById(com.dl7.player.R.id.title);
        TextView subtitlev = (TextView) v.findViewById(R.id.contentview);

        imgview.setTag(iFeedAD.getIconUrl());
        m_imgWorker.loadImage("", iFeedAD.getIconUrl(), imgview);
        titlev.setText(iFeedAD.getTitle());
        subtitlev.setText(iFeedAD.getDesc());
        ViewGroup adcontainer = (ViewGroup) v;

        View adclickableview = v.findViewById(R.id.clickview);
        // The ad is marked with the feed-comment source before onShow receives the row and its
        // clickable area.
        iFeedAD.source =UmengEventTracker.FEEDCOMMENT;
        iFeedAD.onShow(adcontainer, adclickableview);

        // The panel follows the ad type. Types 1 and 2 get a single image. Type 3 goes by image
        // mode: 4 gives the group of three, 5 gives video, and anything else gives a single image.
        // Type 6 uses renderJuheAd, whose bound view becomes the returned row. Any other type
        // leaves the panels as the recycled view last had them.
        if (iFeedAD.getADType() == 1||iFeedAD.getADType() == 2)
        {
            setSingleImageAdView(iFeedAD, adcontainer);
        } else if (iFeedAD.getADType() == 3)
        {
            switch (iFeedAD.getImageMode()) {
                case 4://组图模式
                    setImageGroupAdView(iFeedAD, adcontainer);
                    break;
                case 5:
                    //视频广告
                    setVideoAdView(iFeedAD, adcontainer);
                    break;

                case 3:
                case 2:
                default:
                    setSingleImageAdView(iFeedAD, adcontainer);
            }
        } else if (iFeedAD.getADType() == 6)//聚合广告
        {
            v = renderJuheAd(iFeedAD, adcontainer, adclickableview);
        }

        return v;
    }
    /**
     * Shows the single-image panel the same way setSingleImageAdView does, then returns the view
     * that the JuHeFeedAD's bindview produces for the container.
     */
    View  renderJuheAd(FeedAD   item,ViewGroup   container ,View buttonview)
    {
        View picviewitem=container.findViewById(R.id.picview);
        View picviewlistitem=container.findViewById(R.id.piclist);
        ViewGroup videocontainer=container.findViewById(R.id.videopanel);

        picviewitem.setVisibility(View.VISIBLE);
        picviewlistitem.setVisibility(View.GONE);
        videocontainer.setVisibility(View.GONE);
        videocontainer.removeAllViews();

        ImageView  imageView=(ImageView)picviewitem;
        imageView.setTag(item.getImgUrl());
        m_imgWorker.loadImage("",item.getImgUrl(),imageView);

        JuHeFeedAD  juADItem=(JuHeFeedAD)item;
        return   juADItem.bindview(container,buttonview,mcontext);


    }
    /**
     * Each ad layout helper sets all three panels' visibility and empties the video panel, because
     * a recycled ad row may still show the previous ad's panels or video.
     */
    void setSingleImageAdView(FeedAD   item,ViewGroup   container )
    {
        View picviewitem=container.findViewById(R.id.picview);
        View picviewlistitem=container.findViewById(R.id.piclist);
        ViewGroup videocontainer=container.findViewById(R.id.videopanel);

        picviewitem.setVisibility(View.VISIBLE);
        picviewlistitem.setVisibility(View.GONE);
        videocontainer.setVisibility(View.GONE);
        videocontainer.removeAllViews();

        ImageView  imageView=(ImageView)picviewitem;
        imageView.setTag(item.getImgUrl());
        m_imgWorker.loadImage("",item.getImgUrl(),imageView);

    }
    void  setImageGroupAdView(FeedAD   item,ViewGroup   container )
    {

        View picviewitem=container.findViewById(R.id.picview);
        ViewGroup  picviewlistitem=(ViewGroup)container.findViewById(R.id.piclist);
        ViewGroup videocontainer=(ViewGroup)container.findViewById(R.id.videopanel);

        picviewitem.setVisibility(View.GONE);
        picviewlistitem.setVisibility(View.VISIBLE);
        videocontainer.setVisibility(View.GONE);
        videocontainer.removeAllViews();

        ImageView   img1=(ImageView)picviewlistitem.findViewById(R.id.picview1);
        ImageView   img2=(ImageView)picviewlistitem.findViewById(R.id.picview2);
        ImageView   img3=(ImageView)picviewlistitem.findViewById(R.id.picview3);
        ArrayList<String>   imgs=item.getImgUrls();
        // With fewer than three URLs, the three image views get no new images.
        if(imgs.size()<3)
            return;
        img1.setTag(imgs.get(0));
        m_imgWorker.loadImage("",imgs.get(0),img1);
        img2.setTag(imgs.get(1));
        m_imgWorker.loadImage("",imgs.get(1),img2);
        img3.setTag(imgs.get(2));
        m_imgWorker.loadImage("",imgs.get(2),img3);


    }

    void  setVideoAdView(FeedAD   item,ViewGroup   container )
    {
        View picviewitem=container.findViewById(R.id.picview);
        View picviewlistitem=container.findViewById(R.id.piclist);
        ViewGroup  videocontainer=(ViewGroup) container.findViewById(R.id.videopanel);

        picviewitem.setVisibility(View.GONE);
        picviewlistitem.setVisibility(View.GONE);
        videocontainer.setVisibility(View.VISIBLE);
        videocontainer.removeAllViews();

        // The video frame is the screen width minus 65dp wide, or 226dp when the width is unknown,
        // at 16:9. For example, 1080px at density 3 gives 1080−195 = 885 wide and 885*9/16 = 497
        // high.
        View itemView = item.getAdView();
        if (itemView != null) {
            int width = ScreenUtility.dip2px(226);

            if (DeviceInfo.WIDTH > 0) {
                width = DeviceInfo.WIDTH - ScreenUtility.dip2px(65);
            }
            // 16:9 video frame
            int height = width * 9 / 16;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            itemView.setLayoutParams(layoutParams);
            videocontainer.addView(itemView);
        }

    }
}
