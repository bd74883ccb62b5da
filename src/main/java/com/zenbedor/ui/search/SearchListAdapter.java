/*
 * Holds a list of ComicInfoBase and binds each item to a comic_lib_item row, loading the cover
 * through one shared ImageWorker. Callers fill it with addItemLast, addItemTop or clearAll. None
 * of these calls notifyDataSetChanged, so the list view sees a change only when the caller calls
 * it.
 */
package com.zenbedor.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * Rows of comics: cover, name, cartoonist and last update (search results and the comic lists).
 */
public class SearchListAdapter extends BaseAdapter {
	public static String Tag = "SearchListAdapter";
	private LinkedList<ComicInfoBase> m_listInfo = new LinkedList<ComicInfoBase>();
	ImageWorker m_imgWorker;

	public SearchListAdapter(Context act) {
		m_imgWorker = new ImageWorker(act, 200, 200);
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
		// Recycled rows are reused; every field, cover included, is set again below so no old
		// value stays.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.comic_lib_item, null);
		}
		// A position past the end of the list returns the row unbound, still showing whatever it
		// last held.
		if (m_listInfo.size() <= position)
			return convertView;
		ComicInfoBase d = m_listInfo.get(position);
		((TextView) convertView.findViewById(R.id.lib_comic_name)).setText(d.name);
		((TextView) convertView.findViewById(R.id.lib_comic_author)).setText(d.cartoonist);
		((TextView) convertView.findViewById(R.id.lib_comic_update)).setText(d.updateTime);
		m_imgWorker.loadImage("", d.thumbnailImg, (ImageView) convertView.findViewById(R.id.lib_comic_pic));
		return convertView;
	}

	public void addItemLast(List<ComicInfoBase> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Replaces the whole list rather than inserting at the front.
	 */
	public void addItemTop(List<ComicInfoBase> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
