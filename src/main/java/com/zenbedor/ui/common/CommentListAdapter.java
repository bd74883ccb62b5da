/*
 * Keeps the comments in m_listInfo and binds each one to a recycled row through ViewHolder. setPic
 * or setVideo must come first: mType, mContentId and mOwnerId pick the like set, build the
 * local-delete key, go with like and delete requests, and decide who may delete. One click
 * listener serves avatar, like count and row body, dispatching on view id and reading the comment
 * from view tags; taps on empty grid space open the same more dialog. Likes and deletes go through
 * CommentLikeMgr.
 */
package com.zenbedor.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.FeedPicAdapter;
import com.zenbedor.ui.social.MyGridView;
import com.zenbedor.ui.social.TextViewFixTouchConsume;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * The comments of one picture (setPic) or one video (setVideo), newest first, numbered by floor
 * from the total. A tap on a row opens its CommentMoreDialog; a delete done there is sent to the
 * server here and then handed to the caller's delegate.
 */
public class CommentListAdapter extends BaseAdapter {
    private final Activity mContext;
    private final CommentMoreDialog.commentdelegate mDelegate;
    private final LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();
    private final ImageWorker m_imgWorker;
    /**
     * "pic" or "anim"; joined with a comment's rid it forms the key checked by isCommentDel, and
     * it selects between the picture and video like sets.
     */
    private String mType = "pic";
    private int mContentId;
    private int mOwnerId;
    /**
     * The total comment count, which can exceed the loaded rows; it numbers the floors.
     */
    private int mTotalNum;

    public CommentListAdapter(Context context, CommentMoreDialog.commentdelegate delegate) {
        // The cast throws if context is not an Activity.
        mContext = (Activity) context;
        mDelegate = delegate;
        // One 100 x 100 loader serves the avatars and the picture grids of every row.
        m_imgWorker = new ImageWorker(context, 100, 100);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void setPic(PicItem pic) {
        mType = "pic";
        mContentId = pic.id;
        mOwnerId = pic.userid;
    }

    public void setVideo(VideoItem video) {
        mType = "anim";
        mContentId = video.id;
        mOwnerId = video.uid;
    }

    public void setTotalNum(int total) {
        mTotalNum = total;
    }

    public void clearItem() {
        m_listInfo.clear();
        mTotalNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list.
     */
    public void addItemTop(List<CommentInfo> list) {
        m_listInfo.clear();
        addItemLast(list);
    }

    /**
     * Appends, leaving out comments deleted from this device.
     */
    public void addItemLast(List<CommentInfo> list) {
        // Neither addItemTop nor this calls notifyDataSetChanged, so the caller must.
        for (CommentInfo info : list) {
            // Comments deleted from this device are skipped even if the server still returns them.
            if (!CommentLikeMgr.getInst().isCommentDel(mType + info.rid))
                m_listInfo.add(info);
        }
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached only once per new row; they find the current comment through the
        // tags set below, so a recycled row acts on its new comment.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.userface = (ImageView) convertView.findViewById(R.id.userpic);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.pubtime = (TextView) convertView.findViewById(R.id.pubtime);
            holder.floor = (TextView) convertView.findViewById(R.id.floor);
            holder.contentview = (TextViewFixTouchConsume) convertView.findViewById(R.id.contentview);
            holder.replyview = (TextView) convertView.findViewById(R.id.replyview);
            holder.likeview = (TextView) convertView.findViewById(R.id.likeview);
            holder.picgrid = (GridView) convertView.findViewById(R.id.gridview);
            holder.picadapter = new FeedPicAdapter(m_imgWorker, holder.picgrid, null);
            holder.picgrid.setAdapter(holder.picadapter);
            holder.picgrid.setOnItemClickListener(holder.picadapter);
            ((MyGridView) holder.picgrid).setOnTouchInvalidPositionListener(gridListener);
            holder.userface.setOnClickListener(clickListener);
            holder.likeview.setOnClickListener(clickListener);
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        CommentInfo info = m_listInfo.get(position);
        holder.username.setText(info.username);
        holder.pubtime.setText(info.commenttime);
        // Newest first: with 50 comments, position 0 shows "50楼" and position 49 "1楼"; when the
        // total is not above the position the floor is blank.
        holder.floor.setText(mTotalNum > position ? (mTotalNum - position) + "楼" : "");
        String content = info.content;
        // Reset first because the row may be recycled from a reply.
        holder.replyview.setVisibility(View.GONE);
        if (info.replyuid != 0) {
            holder.replyview.setVisibility(View.VISIBLE);
            holder.replyview.setText("@" + info.replyusername + ":" + info.replycontent);
            // A reply shows the quoted comment above and prefixes the body with the user it
            // answers.
            content = "回复 @" + info.replyusername + ":" + info.content;
        }
        holder.contentview.renderContent(content);
        boolean liked = "pic".equals(mType) ? CommentLikeMgr.getInst().isPicCommentLiked(info.rid)
                : CommentLikeMgr.getInst().isAnimCommentLiked(info.rid);
        Drawable like = parent.getResources().getDrawable(liked ? R.drawable.like_select : R.drawable.like);
        like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
        holder.likeview.setCompoundDrawables(like, null, null, null);
        // A count of zero shows only the icon.
        holder.likeview.setText(info.favnum == 0 ? "" : "" + info.favnum);
        if (info.arrpics == null || info.arrpics.isEmpty()) {
            // Cleared so a recycled row does not keep the previous comment's pictures.
            holder.picadapter.clearAll();
            holder.picgrid.setVisibility(View.GONE);
        } else {
            // One picture gets 1 column, 2 or 4 get 2 (4 makes a 2 x 2 square), any other count
            // gets 3.
            int columns = info.arrpics.size() == 1 ? 1 : (info.arrpics.size() == 2 || info.arrpics.size() == 4 ? 2 : 3);
            holder.picadapter.addItemTop(info.arrpics);
            holder.picgrid.setNumColumns(columns);
            holder.picadapter.setColumnNum(columns);
            holder.picgrid.setVisibility(View.VISIBLE);
        }
        // The comment goes on the avatar, like view and grid; a tap on the row body reaches it
        // through holder.picgrid's tag.
        holder.userface.setTag(info);
        holder.likeview.setTag(info);
        holder.picgrid.setTag(info);
        m_imgWorker.loadImage("", info.userface, holder.userface);
        return convertView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view that is not the avatar or the like count is the row itself, whose tag is
            // the ViewHolder.
            if (v.getId() == R.id.userpic) {
                CommentInfo info = (CommentInfo) v.getTag();
                UserItem user = new UserItem();
                // uid is a string; one that does not parse gives user id 0.
                user.id = StringUtils.String2Int(info.uid, 0);
                user.upic = info.userface;
                user.name = info.username;
                SocialMgr.getInstance().showUserActivity(user, 2);
            } else if (v.getId() == R.id.likeview) {
                like((CommentInfo) v.getTag());
            } else {
                showMore(((ViewHolder) v.getTag()).picgrid.getTag());
            }
        }
    };

    private final MyGridView.OnTouchInvalidPositionListener gridListener = new MyGridView.OnTouchInvalidPositionListener() {
        @Override
        public boolean onTouchInvalidPosition(int action, View v) {
            // A touch on the grid outside any picture acts like a tap on the row; returning true
            // consumes it.
            showMore(v.getTag());
            return true;
        }
    };

    /**
     * One like per comment; one's own comments cannot be liked.
     */
    private void like(CommentInfo info) {
        // Ends here when the comment's uid equals the current user id.
        if (ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(info.uid, 0))
            return;
        boolean pic = "pic".equals(mType);
        if (pic ? CommentLikeMgr.getInst().isPicCommentLiked(info.rid) : CommentLikeMgr.getInst().isAnimCommentLiked(info.rid)) {
            BaseToast.show("您已点过赞");
            return;
        }
        if (pic) {
            // The like is sent and recorded locally at once, and favnum is raised without waiting
            // for the server's answer.
            CommentLikeMgr.getInst().postPicCommentLike(info, mContentId);
            CommentLikeMgr.getInst().addPicCommentLiked(info.rid);
        } else {
            CommentLikeMgr.getInst().postAnimCommentLike(info, mContentId);
            CommentLikeMgr.getInst().addAnimCommentLiked(info.rid);
        }
        info.favnum++;
        notifyDataSetChanged();
    }

    /**
     * Delete is offered to the comment's writer, the content's owner and admins of type 2 or 3.
     */
    private void showMore(Object tag) {
        if (!(tag instanceof CommentInfo))
            return;
        CommentInfo info = (CommentInfo) tag;
        CommentMoreDialog dialog = new CommentMoreDialog(mContext);
        dialog.setComment(mType, info, moreDelegate);
        int uid = ModMgr.getUserMgr().getUserID();
        int admin = ModMgr.getUserMgr().getAdminType();
        // Counts as the user's own only when logged in and either the content's owner or the
        // comment's writer.
        boolean mine = ModMgr.getUserMgr().isLogin() && (uid == mOwnerId || uid == StringUtils.String2Int(info.uid, 0));
        if (!mine && admin != 2 && admin != 3)
            dialog.hidedeletebtn();
        dialog.show();
    }

    private final CommentMoreDialog.commentdelegate moreDelegate = new CommentMoreDialog.commentdelegate() {
        @Override
        public void replyComment(CommentInfo info) {
            mDelegate.replyComment(info);
        }

        @Override
        public void deleteComment(final CommentInfo info) {
            // The row leaves the list only after the server reports success; on failure the list
            // and the caller's delegate are left untouched.
            CommentLikeMgr.getInst().deleteComment(info, mType, mContentId, new ResultDelegate() {
                @Override
                public void onResult(boolean bsuccess) {
                    if (bsuccess) {
                        m_listInfo.remove(info);
                        notifyDataSetChanged();
                        mDelegate.deleteComment(info);
                    }
                }
            });
        }
    };

    static class ViewHolder {
        ImageView userface;
        TextView username;
        TextView pubtime;
        TextView floor;
        TextViewFixTouchConsume contentview;
        TextView replyview;
        TextView likeview;
        GridView picgrid;
        FeedPicAdapter picadapter;
    }
}
