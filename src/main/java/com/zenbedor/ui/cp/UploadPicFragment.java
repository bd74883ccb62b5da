/*
 * Builds a screen where the user gathers up to nine local images, adds a tag and some text, and
 * submits them for upload. Picked paths live in filepaths, and each one is mirrored by a gallery
 * item view whose id is 1001 plus its list index, so setImageArr, setImageuri, removeControl and
 * removeAllControl must keep list order and view ids in step. The publish button hands the list to
 * the upload manager and sets buploading. The IUploadPicResult callbacks then clear that flag and
 * hide the loading view, and on success they record counters and close the screen.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.uploadpic.IUploadPicResult;
import com.zenbedor.mod.uploadpic.UploadPicMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadPicFragment extends Activity implements IUploadPicResult
{
	public static final String Tag = "UploadPicFragment";
	/**
	 * Caps both the add button and the picker, and is the denominator of the counter text.
	 */
	final int MAXPIC = 9;

	ImageWorker m_imgWorker;
	View rootview;
	TextView picnumView;
	int sexlevel = 0;
	PicChannelItem channelitem;
	boolean blimit = false;
	/**
	 * True from an accepted uploadPic call until the success or failure callback runs; while set,
	 * a second publish is refused.
	 */
	boolean buploading;
	int uploadpic_limit;
	/**
	 * Selected image paths in display order; the path at index i belongs to the gallery view with
	 * id 1001 + i.
	 */
	ArrayList<String> filepaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_imgWorker = new ImageWorker(this, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);

		this.setContentView(R.layout.uploadpic_fragment);
		rootview = this.findViewById(R.id.root);

		TextView tvTitle = (TextView) rootview.findViewById(R.id.tv_Title);
		tvTitle.setText("发布图片");

		TextView tvRight = (TextView) rootview.findViewById(R.id.tv_Right);
		tvRight.setText("发布");
		tvRight.setVisibility(View.VISIBLE);
		// One listener serves every clickable view and dispatches on the view id.
		tvRight.setOnClickListener(clickListener);

		picnumView = (TextView) rootview.findViewById(R.id.picnum);
		picnumView.setText("0" + "/" + MAXPIC);

		ImageView addpicview = (ImageView) rootview
				.findViewById(R.id.addpicview);
		addpicview.setOnClickListener(clickListener);

		View returnbtnview = rootview.findViewById(R.id.returnbtn);
		returnbtnview.setOnClickListener(clickListener);
	}

	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent data)
	{
		// A cancelled pick leaves the current selection untouched.
		if (resultcode != Activity.RESULT_OK)
		{
			return;
		}

		// setImageArr clears the existing selection first, so the list returned by the picker
		// replaces it rather than being appended.
		List<String> selectedPaths = PickImageControl.getInstance()
				.onActivityResult(requestcode, resultcode, data);

		setImageArr(selectedPaths);

		super.onActivityResult(requestcode, resultcode, data);
	}

	/**
	 * Rebuilds the gallery from scratch. Paths under KwDirs.getDir(18) are dropped, with a single
	 * toast however many there are. For example, picking a, b (under that directory) and c leaves
	 * filepaths as [a, c] and the counter at 2/9.
	 */
	public void setImageArr(List<String> selectedPaths)
	{
		removeAllControl();

		boolean brefuse = false;
		String strUpload = KwDirs.getDir(18);
		for (String path : selectedPaths)
		{
			if ( !path.contains(strUpload))
			{
				filepaths.add(path);
			}
			else
			{
				brefuse = true;
			}
		}

		if (brefuse)
		{
			BaseToast.show("从腐次元中保存的图片不能被再次上传哦");
		}
		picnumView.setText(filepaths.size() + "/" + MAXPIC);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout gallerypanel = (LinearLayout) rootview.findViewById(R.id.gallerypanel);

		// Walking backwards while inserting at position 0 leaves the panel in list order with ids
		// 1001 to 1000+n. For three paths, the item for index 2 goes in first and the item for
		// index 0 ends up leftmost.
		for (int i = filepaths.size() - 1; i >= 0 ; i--)
		{
			String path = filepaths.get(i);
			View view = inflater.inflate(R.layout.upload_item, null);
			view.setId(1001 + i);

			gallerypanel.addView(view, 0);
			HorizontalScrollView scrollView = (HorizontalScrollView) rootview
					.findViewById(R.id.picpanel);
			scrollView.fullScroll(View.FOCUS_RIGHT);

			View delview = view.findViewById(R.id.delview);
			// The delete and image views are tagged with the path because an item's index shifts
			// after removals; the click handler looks the current index up from the path.
			delview.setTag(path);
			delview.setOnClickListener(clickListener);

			ImageView picview = (ImageView) view.findViewById(R.id.picview);
			m_imgWorker.loadImage(path, path, picview);
			picview.setTag(path);
			picview.setOnClickListener(clickListener);
		}

	}

	/**
	 * Appends one image from a content Uri after resolving it to a file path, and rejects paths
	 * under KwDirs.getDir(18) or already in the list. Unlike setImageArr, it decodes the bitmap
	 * directly from the content resolver instead of through the ImageWorker.
	 */
	public void setImageuri(Uri result)
	{
		String path = GetPathFromUri4kitkat.getPath(this, result);
		
		if(path.contains(KwDirs.getDir(18)))
		{
			BaseToast.show("请不要上传从腐次元中保存的图片哦");
			return;
		}

		int index = filepaths.indexOf(path);
		if (index != -1)
		{
			BaseToast.show("图片已经被加入了");
			return;
		}

		filepaths.add(path);

		picnumView.setText(filepaths.size() + "/" + MAXPIC);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.upload_item, null);
		// The new item takes the next id and the last position, which keeps id = 1001 + index.
		view.setId(1001 + filepaths.size() - 1);

		LinearLayout gallerypanel = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		gallerypanel.addView(view, filepaths.size() - 1);

		HorizontalScrollView scrollView = (HorizontalScrollView) rootview
				.findViewById(R.id.picpanel);
		scrollView.fullScroll(View.FOCUS_RIGHT);

		View delview = view.findViewById(R.id.delview);
		delview.setTag(path);
		delview.setOnClickListener(clickListener);

		ContentResolver resolver = getContentResolver();
		InputStream inputstream;
		try
		{
			inputstream = resolver.openInputStream(result);
			Bitmap bmp = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
			ImageView picview = (ImageView) view.findViewById(R.id.picview);
			picview.setImageBitmap(bmp);
			picview.setOnClickListener(clickListener);
			picview.setTag(path);
		}
		catch (IOException e)
		{
			// On a read failure the path stays in the list and the item stays in the gallery
			// without a picture; only a log entry is written.
			Log.e("Exception", e.getMessage(), e);
		}
	}

	/**
	 * Turns a view id back into a list index and ignores ids outside the current list. Items to
	 * the right are then renumbered down by one: removing 1002 from a list of four renames 1003 to
	 * 1002 and 1004 to 1003.
	 */
	private void removeControl(int viewid)
	{
		int itemid = viewid - 1001;
		if (itemid < 0 || itemid >= filepaths.size())
		{
			return;
		}

		filepaths.remove(itemid);
		picnumView.setText(filepaths.size() + "/" + MAXPIC);

		LinearLayout gallerypanel = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		View view = gallerypanel.findViewById(viewid);
		gallerypanel.removeView(view);
		for (int i = itemid; i < filepaths.size(); i++)
			gallerypanel.findViewById(1002 + i).setId(1001 + i);
	}

	private void removeAllControl()
	{
		LinearLayout gallerypanel = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		// Views are removed by id before the list is cleared, because the loop bound is the old
		// list size.
		for (int i = 0 ; i < filepaths.size() ; i++)
		{

			View view = gallerypanel.findViewById(1001 + i);
			gallerypanel.removeView(view);
		}
		filepaths.clear();
		picnumView.setText("0" + "/" + MAXPIC);
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.addpicview)
			{
				// Adding is refused once nine images are chosen; the picker also receives the
				// current list and the cap.
				if (filepaths.size() >= MAXPIC)
				{
					BaseToast.show("一次最多只能加入" + MAXPIC + "张图片");
					return;
				}


				PickImageControl.getInstance().jumpToPickImagesPage(UploadPicFragment.this, filepaths, MAXPIC);

			}
			else if (v.getId() == R.id.delview)
			{
				String path = (String) v.getTag();

				// indexOf on the tag gives the item's present position, which removeControl turns
				// back into the id 1001 + index.
				int index = filepaths.indexOf(path);
				removeControl(1001 + index);
			}
			else if (v.getId() == R.id.tv_Right)
			{
				if (buploading)
				{
					BaseToast.show("正在发布内容");
					return;
				}

				if (filepaths.size() == 0)
				{
					return;
				}

				// Refuses a repeat when the first image equals the first image of the last
				// successful upload, which PicLikeMgr holds.
				if ( !TextUtils.isEmpty(PicLikeMgr.getInst().prepicpath) && PicLikeMgr.getInst().prepicpath.equals(filepaths.get(0)))
				{
					BaseToast.show("您刚刚发布过相同的图片哦,待会再发布吧");
					return;
				}
				TextView cpedit = (TextView) rootview.findViewById(R.id.cpedit);
				String tag = cpedit.getText().toString();
				// A tag is required; the text body may be empty.
				if(TextUtils.isEmpty(tag))
				{
					BaseToast.show("请输入标签");
					return;
				}
				
				CheckBox followtip = (CheckBox) rootview.findViewById(R.id.followtip);

				TextView textedit = (TextView) rootview.findViewById(R.id.contentedit);
				String inputString = textedit.getText().toString();
				// A return of 0 means the upload started, and 5, 4 and 1 each get their own toast.
				// Any other code shows nothing and leaves buploading false.
				int errorid = ModMgr.getuploadPicMgr().uploadPic(-1, false, followtip.isChecked(), filepaths ,
						inputString, tag, UploadPicFragment.this);
				if (errorid == 0)
				{
					// Only an accepted request locks the publish button and shows the loading
					// overlay.
					buploading = true;
					UIUtils.hideKeyboard(UploadPicFragment.this);
					View loadingView = rootview.findViewById(R.id.loading);
					loadingView.setVisibility(View.VISIBLE);
				}
				else if (errorid == 5)
				{
					BaseToast.show("不支持该图片格式的上传,请上传JPG,PNG,GIF格式的图");
				}
				else if (errorid == 4)
				{
					BaseToast.show("图片文件太大了哦");
				}
				else if (errorid == 1)
				{
					BaseToast.show("您还没有登录");
				}
			}
			else if (v.getId() == R.id.returnbtn)
			{
				close();
			}
			else if (v.getId() == R.id.picview)
			{
				String path = (String) v.getTag();
				ImagePreviewDialog dialog = new ImagePreviewDialog(UploadPicFragment.this, path, m_imgWorker);
				dialog.show();
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Analytics page timing starts here under Tag and ends in onPause.
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy()
	{
		// With rootview cleared, upload callbacks that arrive after destruction do nothing, since
		// both of them check it for null.
		rootview = null;
		super.onDestroy();
	}

	DialogInterface.OnClickListener vipClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			FragmentControl.getInstance().showMainFrag(
					new VipInfoFragment(), "VipInfoFragment");
		}
	};

	@Override
	public void IUploadPicResult_onSuccess()
	{
		if (rootview != null)
		{
			View loadingView = rootview.findViewById(R.id.loading);
			loadingView.setVisibility(View.INVISIBLE);
			BaseToast.show("发布图片成功");

			// The first successful upload time is stored only once, while the upload count grows
			// by one on each success.
			if (ConfMgr.getLongValue("appconfig", "upload_pic_time", 0L) == 0)
			{
				ConfMgr.setLongValue("appconfig", "upload_pic_time", System.currentTimeMillis(), false);
			}
			ConfMgr.setIntValue("appconfig", "upload_pic_num", ConfMgr.getIntValue("appconfig", "upload_pic_num", 0) + 1, false);
			// 记录上次发布的图片
			if (filepaths.size() > 0)
			{
				// Saves the first path so that the publish check can refuse the same leading image
				// next time.
				PicLikeMgr.getInst().prepicpath = filepaths.get(0);
			}
			close();
			buploading = false;
		}
	}

	@Override
	public void IUploadPicResult_onFailed(int errcode)
	{
		if (rootview != null)
		{
			View loadingView = rootview.findViewById(R.id.loading);
			loadingView.setVisibility(View.INVISIBLE);
			BaseToast.show("上传图片失败，请稍后再试");
			buploading = false;

			// A compression failure gets an explanatory dialog on top of the generic toast.
			if (errcode == UploadPicMgr.COMPRESS_FAIL)
			{
				new AlertDialog.Builder(this)
						.setMessage("上传图片失败（图片大于1M，压缩失败，请自行压缩至1M以下再上传）\n")
						.setPositiveButton("确定", null).show();
			}
		}

	}

	public void close()
	{
		finish();
	}

}
