/*
 * Shows the stored novel history in a NovelLibWaterfall built with the key local, under a header
 * with a back button that closes the page. The waterfall is built directly onto the inflated view
 * and is not kept in a field.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.NovelLibWaterfall;

/**
 * 看过的小说
 */
public class NovelHistoryFragment extends BaseSwipeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sub_waterfall_fragment, container, false);
		// The novels read, from the stored novel list; a tap opens the reader.
		new NovelLibWaterfall("local").createView(v);
		((TextView) v.findViewById(R.id.headtitle)).setText("小说历史");
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		return v;
	}
}
