/*
 * Builds a bottom sheet of actions for one comment and routes each tap. setComment must be called
 * before the sheet is shown, so that the comment, its content type and the delegate are in place.
 * onClick closes the sheet and then acts on the tapped row: reply goes straight to the delegate,
 * delete goes to it only after a confirmation, and report goes to ReportMgr with the stored type.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.common.ReportMgr;

/**
 * The sheet of actions on one comment: reply, delete (after a confirmation), report. Reply and
 * delete are handed to the commentdelegate.
 */
public class CommentMoreDialog extends Dialog implements View.OnClickListener {

    /**
     * Implemented by the screen that owns the comments. The dialog only forwards the chosen
     * comment and leaves the actual reply or deletion to this delegate.
     */
    public interface commentdelegate {
        void replyComment(CommentInfo info);

        void deleteComment(CommentInfo info);
    }

    private final Activity mContext;
    private String mType;
    private CommentInfo mComment;
    private commentdelegate mDelegate;

    public CommentMoreDialog(Activity context) {
        super(context, R.style.ui_bottom_dialog);
        mContext = context;
        setContentView(R.layout.commentmoredialog);
        // Anchors the sheet to the bottom edge at full width, with its height following the
        // content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.replypanel).setOnClickListener(this);
        findViewById(R.id.deletepanel).setOnClickListener(this);
        findViewById(R.id.reportpanel).setOnClickListener(this);
        findViewById(R.id.cancelpanel).setOnClickListener(this);
    }

    /**
     * type is the kind of content commented on (feed, pic, anim).
     */
    public void setComment(String type, CommentInfo info, commentdelegate delegate) {
        // These fields are read only when a row is tapped. Without this call the delegate is null,
        // so reply and delete do nothing, and report receives a null type and comment.
        mType = type;
        mComment = info;
        mDelegate = delegate;
    }

    /**
     * Removes the delete row entirely (GONE, not just invisible). It works any time after
     * construction, since the view exists from then.
     */
    public void hidedeletebtn() {
        findViewById(R.id.deletepanel).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every row dismisses the sheet first, and cancel does nothing else, so the confirmation
        // dialog never appears on top of this sheet.
        dismiss();
        if (v.getId() == R.id.replypanel) {
            if (mDelegate != null)
                mDelegate.replyComment(mComment);
        } else if (v.getId() == R.id.deletepanel) {
            // Uses the activity as context because this sheet has just been dismissed. The delete
            // reaches the delegate only through the positive button, and the negative button
            // simply closes the dialog.
            new AlertDialog.Builder(mContext).setTitle("删除评论").setMessage("确定要删除评论?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDelegate != null)
                                mDelegate.deleteComment(mComment);
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (v.getId() == R.id.reportpanel) {
            ReportMgr.getInst().reportComment(mType, mComment, mContext);
        }
    }
}
