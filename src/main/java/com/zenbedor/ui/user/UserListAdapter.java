/*
 * Adapter that shows each user as a name with an avatar loaded through ImageWorker. Callers
 * replace the whole list with addItemTop or append a page with addItemLast. Neither method
 * notifies the list view, so the caller must call notifyDataSetChanged afterwards.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户列表（粉丝、关注）：头像和名字
 */
public class UserListAdapter extends BaseAdapter {
	private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();
	ImageWorker m_imgWorker;

	public UserListAdapter(Context act) {
		// Avatars are loaded at 200×200, with the default user picture shown until each one
		// arrives.
		m_imgWorker = new ImageWorker(act, 200, 200);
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
		// Every row reports id 0, so row ids can't tell users apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; both the name and the avatar are set on every call, so a
		// reused row never shows the previous user.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.user_list_item, null);
		}
		UserItem d = m_listInfo.get(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(d.name);
		ImageView iv = (ImageView) convertView.findViewById(R.id.user_header);
		m_imgWorker.loadImage("", d.upic, iv);
		return convertView;
	}

	public void addItemLast(List<UserItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Clears the list first, so this replaces the list rather than putting items in front of it.
	 */
	public void addItemTop(List<UserItem> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
