/*
 * Backs a ViewPager that shows feed pictures one per page, reusing a fixed ring of three page
 * layouts built in the constructor. A GIF page shows a Fresco drawee inside a scroll layout and
 * hides the photo panel. Any other picture uses the zoomable MyPhotoView and hides the scroll
 * layout. Taps on the image area or the photo call delegate.onClose. Page changes pass the
 * selected picture and the total count to delegate.selectpage.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements  ViewPager.OnPageChangeListener,PhotoViewAttacher.OnViewTapListener{

	
	 public static final String Tag = "ImagePagerAdapter";
	
    ArrayList<FeedPic> m_listInfo = new ArrayList<FeedPic>();
    
    /**
     * Three reusable page layouts; page p uses arrPageViews[p % 3], so positions 1 and 4 share one
     * layout.
     */
    private ViewGroup[] arrPageViews;

	private  boolean bkeydown;
	private  boolean bkeyscroll;
	private  boolean bVert;
	private  int curpage;
    private static final int PageNum = 3;
    
    
    
   private final PerfListener mPerfListener;

  
	 /**
	  * The photo panel shares this listener, but its id fails the check, so only taps on the image
	  * area close the browser. delegate is called without a null check, so it must be set.
	  */
	 View.OnClickListener listener = new   View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			int id  = v.getId();
 			if (id==R.id.image_content)
 			{
 				delegate.onClose();
 			}
 			
 		}
 	};
 	
 	/**
 	 * Given to each MyPhotoView so that a tap on the picture closes the browser.
 	 */
 	PhotoViewAttacher.OnViewTapListener mListener = new PhotoViewAttacher.OnViewTapListener()
 	{

 		@Override
 		public void onViewTap(View view, float x, float y) {
 			delegate.onClose();
 			
 		}
 		
 	};
	public ImagePagerAdapter(selectPageDelegate delegate,Context context) {
		
			this.delegate = delegate;
		
		
			
			
			arrPageViews = new ViewGroup[PageNum];

			
			for (int i = 0; i < PageNum; i++) {
					  
				  RelativeLayout  mainpanel = (RelativeLayout)View.inflate(context, R.layout.imagepreviewitem, null);
				 RelativeLayout bottomcontent =(RelativeLayout)  mainpanel.findViewById(R.id.image_content);
				 
				 
				 GenericDraweeHierarchy genericDraweeHierarchy  = ConfigConstants.getGenericDraweeHierarchy(context);
		        InstrumentedDraweeView  mDraweeView=   null;
		        	try
		        	{
		        		mDraweeView=new InstrumentedDraweeView(context, genericDraweeHierarchy);
		        	}catch(NullPointerException e)
		        	{
		        		// Fresco not initialized yet
		        		Fresco.initialize(App.getInstance(),
		        				ConfigConstants.getImagePipelineConfig(App.getInstance()));
		        		
		        	}
		        	// Retries once Fresco is initialized; a second NullPointerException is not
		        	// caught and leaves the constructor.
		        	if (mDraweeView==null)
		        	{
		        		mDraweeView= new InstrumentedDraweeView(context, genericDraweeHierarchy);
	        		
		        	}

				bottomcontent.addView( mDraweeView);
				 // instantiateItem finds this drawee through the fixed id TAG_DRAWEE_VERT.
				 mDraweeView.setId(TAG_DRAWEE_VERT);
				
				
				bottomcontent.setOnClickListener(listener);
				
				mainpanel.findViewById(R.id.photopanel).setOnClickListener(listener);
				
				
				this.arrPageViews[i] = mainpanel;
				
				
				
			}
			
			this.mPerfListener =  new PerfListener();
			
	
	}
	
	static final int TAG_DRAWEE_VERT = 100000;
    
	
   
	public void addItemLast(List<FeedPic> ls) {
		 m_listInfo.addAll(ls);
	}
	
	/**
	 * Clears and refills without notifying; the pager sees the new list only after
	 * notifyDataSetChanged.
	 */
	public void addItemTop(List<FeedPic> ls) {
		m_listInfo.clear();
		addItemLast(ls);
	}

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


	public interface selectPageDelegate {
		
		void selectpage(FeedPic item,int position,int totalpage);
		
		void onClose();
		
	}
	
	selectPageDelegate delegate;
	
	@Override
	public Object instantiateItem(View container, int position) {
		


		ViewGroup curview = arrPageViews[position%PageNum];
		
		ViewPager viewPager = (ViewPager) container;
        // A reused layout may still be attached for an older position, and destroyItem removes
        // nothing, so this removal is what detaches it before it is added again.
        viewPager.removeView(curview);
		
		viewPager.addView(curview, 0);
		

		
		
		
		FeedPic item= m_listInfo.get(position);
		
		String ext = KwFileUtils.getFileExtension(item.url);
		
		MyPhotoView photoView = (MyPhotoView) curview.findViewById(R.id.photoview);

		View photopanel = curview.findViewById(R.id.photopanel);
		ScrollView scrolllayout = (ScrollView)curview.findViewById(R.id.scrolllayout); 

		InstrumentedDraweeView gifView = (InstrumentedDraweeView)curview.findViewById(TAG_DRAWEE_VERT);
		

	        // A gif extension, in any case, selects the drawee path; anything else, including a
	        // url with no extension, goes to MyPhotoView.
	        if (!TextUtils.isEmpty(ext) && ext.toLowerCase().equals("gif"))
	        {
	        	photopanel.setVisibility(View.INVISIBLE);
				scrolllayout.setVisibility(View.VISIBLE);
			
			String url = item.url;

			// Load timing for this url is recorded in mPerfListener.
			gifView.initInstrumentation(url, mPerfListener);
				updateImageLayout((RelativeLayout)curview.findViewById(R.id.image_content),gifView, DeviceInfo.WIDTH, DeviceInfo.HEIGHT);

			ImageRequest imageRequest =
					ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
							.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
							.build();

			gifView.setController(ConfigConstants.getDraweeController(imageRequest, gifView));
	        }else
	        {
	        	 photoView.setOnViewTapListener(mListener);
	        	 // The progress bar is handed over every time because this layout may have shown
	        	 // another picture before.
	        	 photoView.SetProgressBar((ProgressBar) curview.findViewById(R.id.photoprogress));
	        	 photopanel.setVisibility(View.VISIBLE);
	 			scrolllayout.setVisibility(View.INVISIBLE);
	        	 photoView.setImageUri(item.url,null);
	        }
			
	 	
	        
	        return curview;
	}

	/**
	 * The drawee becomes a width-by-width square in place of its previous parameters, e.g. 1080 by
	 * 1080 on a 1080-pixel-wide screen.
	 */
	private void updateImageLayout(View bottomContent,View draweeView, int width, int height) {
		
		ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
		
		// square area sized to the screen width, centered
		RelativeLayout.LayoutParams newlp = new RelativeLayout.LayoutParams(width,width);

		{
			newlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				draweeView.setLayoutParams(newlp);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a replaced list redraws
        // the visible ones.
        return PagerAdapter.POSITION_NONE;
    } 
	
	@Override
	public void onPageSelected(int id) {
		// Ignores a selected index past the end of the list, for example after the list has
		// shrunk.
		if (id < m_listInfo.size()) {
			FeedPic item = m_listInfo.get(id);
			 delegate.selectpage(item,id,m_listInfo.size() );
		}

		
	}

	public  void release()
	{
		
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	
		
	}


}
