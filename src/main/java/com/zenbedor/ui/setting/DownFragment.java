/*
 * Lists the names of one stored comic list and opens a comic's info page on tap. Subclasses change
 * only getListType and getTitle. The list is read once when the view is built, so later changes to
 * it show only after the page is rebuilt.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import java.util.ArrayList;

/**
 * 下载的漫画
 */
public class DownFragment extends BaseSwipeFragment {

	protected ListType getListType() {
		return ListType.LIST_DOWNLOAD;
	}

	protected String getTitle() {
		return "我的下载";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sub_list_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText(getTitle());
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		final ComicList list = ModMgr.getListMgr().getList(getListType());
		// A missing list leaves names empty, which makes the empty tip below visible.
		for (int i = 0; list != null && i < list.size(); i++) {
			names.add(list.get(i).name);
		}
		ListView listview = (ListView) v.findViewById(R.id.list);
		listview.setAdapter(new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, names));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the list because names were added in list order; the page title
				// is passed along to ComicInfoFragment.
				FragmentControl.getInstance().showMainFrag(
						ComicInfoFragment.newInstance(list.get(position), getTitle()), "ComicInfoFragment");
			}
		});
		v.findViewById(R.id.emptytip).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		return v;
	}
}
