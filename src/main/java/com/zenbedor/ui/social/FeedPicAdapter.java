/*
 * Fills a grid with the thumbnails of one feed's pictures and marks GIFs with a tag. Each cell is
 * sized from the screen width and either the column count or the comment style. getView reads both
 * settings every time it builds a cell, so they need to be set before items are added. A tap on a
 * cell's side panel reports position -1 to the grid's invalid-position listener. An item click
 * opens the full image browser at that picture.
 */
package com.zenbedor.ui.social;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class FeedPicAdapter extends BaseAdapter implements  AdapterView.OnItemClickListener   {

	
	/**
	 * Read by adjustImageSize: 1 and 2 have their own layouts, and any other value, including the
	 * default 0, lays out three per row.
	 */
	int columnnum;
	boolean bcommentstyle;
	 ArrayList<FeedPic> m_listInfo = new ArrayList<FeedPic>();
	 ImageWorker m_imgWorker;
	 GridView rootview;
	 /**
	  * Told when the side panel next to a single picture is tapped.
	  */
	 private MyGridView.OnTouchInvalidPositionListener onTouchInvalidPositionListener;
	 public FeedPicAdapter(ImageWorker worker,GridView root,MyGridView.OnTouchInvalidPositionListener listener)
	 {
		 m_imgWorker = worker;
		 rootview = root;
		 onTouchInvalidPositionListener = listener;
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
		return 0;
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedPic item = m_listInfo.get(position);

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.feed_pic_item, null);
		}
		ImageView myview = (ImageView) view
				.findViewById(R.id.image);
		
		 
		// Only the thumbnail is loaded into the cell; the full url is used here just for its
		// extension.
		m_imgWorker.loadImage("", item.thumb, myview); 
		
		View rootpanel = view.findViewById(R.id.inter);
		rootpanel.setOnClickListener(onclick);
		
		if (bcommentstyle)
		{
			adjustCommentImageSize(myview,rootpanel);
		}else
		{
			adjustImageSize(myview,rootpanel);
		}
		
		
		String ext = KwFileUtils.getFileExtension(item.url);
		
		View gifTag = view.findViewById(R.id.gif_tag);
		// The extension is compared in lower case, so PIC.GIF also shows the tag.
		if (!TextUtils.isEmpty(ext) && ext.toLowerCase().equals("gif"))
		{
			gifTag.setVisibility(View.VISIBLE);
		}else
		{
			gifTag.setVisibility(View.GONE);
		}
		
		
		return view;
	}

	/**
	 * One listener shared by every cell's side panel; passing -1 and the grid treats the touch as
	 * outside any item.
	 */
	View.OnClickListener onclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (onTouchInvalidPositionListener!=null)
			{
				onTouchInvalidPositionListener.onTouchInvalidPosition(-1,rootview);
			}
			
			
		}
		
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		FeedImageBrowserDialog dlg = new FeedImageBrowserDialog(view.getContext());
			
			// The dialog gets the whole list and opens at the tapped picture.
			dlg.setImageList(m_listInfo, position);
			dlg.show();// 显示dlg
			
	}

	
	
	
	
	void adjustImageSize(ImageView myview,View inter)
	{
		int screenwid = DeviceInfo.WIDTH ;
		
		// A width of 0 falls back to 1024 pixels.
		if (DeviceInfo.WIDTH ==0)
		{
			screenwid = 1024;
		}
		
		// Takes 10dp off each side, then splits the rest among columns minus 4dp gaps. With a
		// width of 1080, 10dp as 30px and 4dp as 12px, the usable 1020 gives (1020-12)/2 = 504 for
		// two columns and (1020-24)/3 = 332 for three.
		screenwid = screenwid - ScreenUtility.dip2px(10) * 2;
		int itemspace = ScreenUtility.dip2px(4);
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) myview.getLayoutParams();
		RelativeLayout.LayoutParams paraminter = (RelativeLayout.LayoutParams) inter.getLayoutParams();
		
		
		// Hidden first so a recycled cell that came from a one-column layout does not keep its
		// panel.
		inter.setVisibility(View.GONE);
		if (columnnum == 1) {
			
			
			
			
			// One picture takes two thirds of the width at 3:2, e.g. 680 by 453 from 1020, and the
			// panel fills the rest to its right at the same height.
			param.width =screenwid * 2/3;
			param.height = param.width * 2/3;
			 
			 
			 
			 paraminter.width =  RelativeLayout.LayoutParams.MATCH_PARENT;
			 paraminter.height = param.width * 2/3;
			 paraminter.addRule(RelativeLayout.RIGHT_OF, R.id.image);
			 inter.setVisibility(View.VISIBLE);
			
		}else if (columnnum == 2 ) {
			
			
			param.width =(screenwid  - itemspace )/2;
			param.height = param.width;
			
		}else   {
			
			
			param.width =(screenwid  - itemspace * 2)/3;
			param.height = param.width;
			
		} 
		
		myview.setLayoutParams(param);
		inter.setLayoutParams(paraminter);
		
		
	}
	

	void adjustCommentImageSize(ImageView myview,View inter)
	{
		int screenwid = DeviceInfo.WIDTH;
		
		if (DeviceInfo.WIDTH ==0)
		{
			screenwid = 1024;
		}
		// Comment style always gives three square cells from the width less 65dp; columnnum is not
		// consulted here.
		screenwid = screenwid - ScreenUtility.dip2px(65);
		int itemspace = ScreenUtility.dip2px(4);
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) myview.getLayoutParams();
		
		inter.setVisibility(View.GONE);
		

				
		param.width =(screenwid  - itemspace * 2)/3;
		param.height = param.width;
			

		myview.setLayoutParams(param);
		
		
	}
	
	
	public void setColumnNum(int num)
	{
		columnnum = num;
		
	}


	public void setCommentStyle(boolean b) {
		bcommentstyle =b; 
	}

	
	public void addItemTop(List<FeedPic> ls) {
		// Replaces rather than prepends: the old pictures are cleared first.
		clearAll();;
		m_listInfo.addAll(ls);
		notifyDataSetChanged();
	}
	
	
	
	 public void clearAll()
	    {
	    	m_listInfo.clear();
	    	notifyDataSetChanged();
	    }

}
