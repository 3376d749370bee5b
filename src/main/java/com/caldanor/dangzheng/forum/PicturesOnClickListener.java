/*
 * Runs the picture slots of SendForumActivity's post form. initPictures creates four ImageViews
 * showing an add icon, but only the first three are put in the container and given this listener.
 * Tapping an enabled slot stores its index in lastPicIndex and opens a dialog to pick a local
 * image (request code 1), take a photo (request code 2, path kept in picUrl) or clear the slot.
 * Results go to the activity, and showPic draws the chosen bitmap into the slot named by
 * lastPicIndex, so that index must not change between the pick and the showPic call. Clearing
 * writes null into the activity's pics array at the same index.
 */
package com.caldanor.dangzheng.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.dangzheng.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.util.ImageUtil;
import org.caldanor.android.util.LogUtil;

/*
 * 点击事件
 */
public class PicturesOnClickListener implements View.OnClickListener{
	
	private String TAG="PicturesOnClickListener";

	/**
	 * Held as a plain Activity; delete casts it back to SendForumActivity, the only type the
	 * constructor accepts.
	 */
	private Activity activity;
	
	//图片框
	private ImageView imgs[];

	/**
	 * Slots get LinearLayout.LayoutParams, so this container is expected to be a LinearLayout.
	 */
	private ViewGroup pictures;
	
	public PicturesOnClickListener (SendForumActivity activity, ViewGroup pictures) {
		this.activity=activity;
		this.pictures=pictures;
	}
	
	//最后一次点击的图片下标
	public int lastPicIndex=1;
	
	//哪张图片被点击了，默认都可以点击
	public boolean[] imgsClickeable={true,true,true,true};

	//拍照图片的保存路径
	public String picUrl;
	
	/*
	 *初始化图片框 
	 */
	public void initPictures(){
		// All slots share one params object: width 0 with weight 1 splits the row evenly between
		// the added slots, and the height is 80 dp converted to pixels.
		imgs = new ImageView[4];
		imgs[0]=new ImageView(activity);
		int picHeight=DensityUtil.dip2px(activity,80);
		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(0,picHeight);
		mp.setMargins(10, 5, 0, 5);
		mp.weight=1;
		imgs[0].setLayoutParams(mp);
		imgs[0].setImageResource(R.drawable.pic_add);
		
		imgs[1]=new ImageView(activity);
		imgs[1].setImageResource(R.drawable.pic_add);
		imgs[1].setLayoutParams(mp);
		
		imgs[2]=new ImageView(activity);
		imgs[2].setImageResource(R.drawable.pic_add);
		imgs[2].setLayoutParams(mp);
		
		imgs[3]=new ImageView(activity);
		imgs[3].setImageResource(R.drawable.pic_add);
		imgs[3].setLayoutParams(mp);
		
		// Only slots 0 to 2 are added here and given this listener.
		pictures.addView(imgs[0]);
		pictures.addView(imgs[1]);
		pictures.addView(imgs[2]);
		
		imgs[0].setOnClickListener(this);
		imgs[1].setOnClickListener(this);
		imgs[2].setOnClickListener(this);
		
	}
	
	
	/*
	 *  点击事件
	 */
	@Override
	public void onClick(View v) {	
		
		// Each branch records the slot index before opening the dialog, and only when that slot's
		// imgsClickeable flag is set.
		if(v == imgs[0]){
			if(imgsClickeable[0]){
				lastPicIndex =0;
				
				createDialog();
				
			}
		}else if(v == imgs[1]){
			if(imgsClickeable[1]){
				lastPicIndex=1;
				
				createDialog();
			}
		}else if(v == imgs[2]){
			if(imgsClickeable[2]){
				lastPicIndex=2;
				
				createDialog();
			}
		}else if(v == imgs[3]){
			if(imgsClickeable[3]){
				lastPicIndex=3;
				
				createDialog();
			}
		}
	}
	
	/*
	 *  建立一个选项框  
	 */
	private void createDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择图片来源");
		// The order of these labels fixes the meaning of which: 0 is local images, 1 is the
		// camera, 2 is delete.
		CharSequence[] items = new CharSequence[] { "本地图片", "拍照", "删除" };
		builder.setItems(items,new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "which:"+which);
				if(which == 0){
					localImages();
				}else if(which == 1){
					startCamara();
				}else if(which == 2){
					delete();
				}
			}
		});
		builder.create().show();
	}
	
	/*
	 *  删除图片 
	 */
	private void delete(){
		//清空被点击位置的图片
		((SendForumActivity)activity).pics[lastPicIndex]=null;
		//恢复为添加图标
		imgs[lastPicIndex].setImageResource(R.drawable.pic_add);
		
	}
	
	
	
	/*
	 *  图片
	 */
	private void localImages(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
	}
	
	
	private void startCamara() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Photos go into a forumSend folder under the app's data folder, which is created on first
		// use.
		String dirPath=DeviceParamters.getInstance().getDataFolder()+"forumSend/";
		File dir=new File(dirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		// picUrl is public and holds the path the camera writes to through EXTRA_OUTPUT.
		picUrl=dirPath+getPhotoFileName();
		File f=new File(picUrl);
		if(!f.exists()){
			try {
				// The empty file is created ahead of the camera; an IOException is only printed
				// and the camera still starts.
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f) );
		
		activity.startActivityForResult(intent, 2);
  	}
	
	/*
	 * Use camera operation, and create photo name by datetime
	 */	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes make IMG literal, so a photo taken at 14:05:09 gets a name ending in
		// _140509.jpg; two photos in the same second share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/*
	 *  显示底部的图片
	 */
	public void showPic(Bitmap bitmap){
		LogUtil.d(TAG, "显示选择的图片 lastPicIndex:"+lastPicIndex);
		// A null bitmap leaves the slot unchanged.
		if (bitmap != null) {
			//缩放为75*75
			bitmap=ImageUtil.PicZoom(bitmap,75,75);
			//图片是圆角
			bitmap=ImageUtil.toRoundCorner(bitmap, 10);
			
			// The bitmap is first scaled to 75×75 and given corners of radius 10.
			imgs[lastPicIndex].setImageBitmap(bitmap);
		}
	}
}
