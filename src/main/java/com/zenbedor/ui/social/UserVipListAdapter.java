/*
 * Fills the VIP user list rows with a 1-based rank, name, avatar and expiry. Avatars load through
 * an ImageWorker at 200x200, with userdefault shown while loading. addItemTop replaces the whole
 * list, while addItemLast appends to it.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class UserVipListAdapter extends BaseAdapter {
	public static String Tag = "SearchListAdapter";
	private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();
	ImageWorker m_imgWorker;
	public UserVipListAdapter(Context act) {
		m_imgWorker = 
				new ImageWorker(act, 200, 200);
       		m_imgWorker.setLoadingImage(R.drawable.userdefault);
	}
	
	@Override
	public int getCount() {
	      return m_listInfo.size();
	}

	
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates vipuser_item only when none is.
		if(convertView ==null){
			convertView = View.inflate(parent.getContext(), R.layout.vipuser_item, null);
		}
		// A position past the end returns the row without filling it.
		if (m_listInfo.size() <= position)
			return convertView;
		UserItem d = m_listInfo.get(position);
		TextView index = (TextView) convertView.findViewById(R.id.user_index);
		
		// Rank is position+1, so position 0 shows "1".
		index.setText("" + (position+1));
		TextView name = (TextView) convertView.findViewById(R.id.user_name);
		name.setText(d.name);
		ImageView iv = (ImageView) convertView.findViewById(R.id.user_header);
        // The cast requires the avatar's parent in vipuser_item to be a RelativeLayout.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

		// the top three ranks get larger avatars and their own colours
		if(position==0){
			rlp.width  = ScreenUtility.dip2px(55);
			rlp.height  = ScreenUtility.dip2px(55);
			index.setBackgroundColor(0xFFFC5853);
		}else if(position==1){
			rlp.width  = ScreenUtility.dip2px(52);
			rlp.height  = ScreenUtility.dip2px(52);
			index.setBackgroundColor(0xFFFC8736);
		}else if(position==2){
			rlp.width  = ScreenUtility.dip2px(50);
			rlp.height  = ScreenUtility.dip2px(50);
			index.setBackgroundColor(0xFFFDBE3C);
		}else{
			// Every branch sets both size and colour, so a recycled row from a top-three position
			// is reset: 55, 52, 50 or 45 dp.
			rlp.width  = ScreenUtility.dip2px(45);
			rlp.height  = ScreenUtility.dip2px(45);
			index.setBackgroundColor(0xFFC2C2C2);
		}
		iv.setLayoutParams(rlp);
		m_imgWorker.loadImage("", d.upic, iv);
	
		TextView vipdeadline = (TextView) convertView.findViewById(R.id.vipdeadline);
		vipdeadline.setText("到期时间:" + d.vipdeadline);
		return convertView;
	}
	public void addItemLast(List<UserItem> datas){

		m_listInfo.addAll(datas);
	}

	/**
	 * Clears the list before adding, so the given page replaces the current content.
	 */
	public void addItemTop(List<UserItem> datas){
		m_listInfo.clear();

		m_listInfo.addAll(datas);
	}
	
	public void clearAll() {
		m_listInfo.clear();
	}

}
