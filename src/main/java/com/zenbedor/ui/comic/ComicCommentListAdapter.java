package com.zenbedor.ui.comic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment rows of a comic page (a section of its SeparatedListAdapter): writer, time, text,
 * the comment replied to, and a reply button that hands the comment to the delegate.
 */
public class ComicCommentListAdapter extends BaseAdapter {

    public interface CommentDelegate {
        void replyComment(String replyID, String name);
    }

    CommentDelegate delegate;
    ImageWorker m_imgWorker;
    ArrayList<CommentInfo> m_list = new ArrayList<CommentInfo>();

    public ComicCommentListAdapter(Context context, SeparatedListAdapter rootAdapter, CommentDelegate delegate, ImageWorker imgWorker) {
        this.delegate = delegate;
        m_imgWorker = imgWorker;
    }

    /** Replaces the list. */
    public void addItemTop(List<CommentInfo> datas) {
        m_list.clear();
        m_list.addAll(datas);
    }

    public void addItemLast(List<CommentInfo> datas) {
        m_list.addAll(datas);
    }

    public List<CommentInfo> getList() {
        return m_list;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.comic_comment_item, null);
        final CommentInfo info = m_list.get(position);
        ((TextView) convertView.findViewById(R.id.username)).setText(info.username);
        ((TextView) convertView.findViewById(R.id.commenttime)).setText(info.commenttime);
        ((TextView) convertView.findViewById(R.id.content)).setText(info.content);
        TextView reply = (TextView) convertView.findViewById(R.id.replycontent);
        if (TextUtils.isEmpty(info.replyusername)) {
            reply.setVisibility(View.GONE);
        } else {
            reply.setVisibility(View.VISIBLE);
            reply.setText("回复" + info.replyusername + ":" + info.replycontent);
        }
        m_imgWorker.loadImage("", info.userface, (ImageView) convertView.findViewById(R.id.userface));
        convertView.findViewById(R.id.replybtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.replyComment(info.rid, info.username);
            }
        });
        return convertView;
    }
}
