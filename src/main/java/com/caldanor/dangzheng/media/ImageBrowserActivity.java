/*
 * Shows one picture set as a full-screen, swipeable gallery. onCreate reads the serialized Picture
 * and a "check" flag from the launching intent. initImageViews then builds one inflated page per
 * image, up front, and the inner PagerAdapter only attaches and detaches those same prebuilt
 * views. A page-change listener keeps the "current/total" counter in step with the pager, and each
 * view is resized against the display once its large image arrives. The review-comment bar is
 * shown only when the check flag is true.
 */
package com.caldanor.dangzheng.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.view.NetImageFinishLoad;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;

import org.caldanor.android.util.LogUtil;

/**
 * 图集浏览
 * 
 */
public class ImageBrowserActivity extends SherlockActivity {
	private final String TAG = "ImageBrowserActivity";
	private TextView pageNumberTextView;
	private TextView descriptionTextView;
	/**
	 * 总页数
	 */
	private int totlePageNumber;

	/**
	 * 当前页
	 */
	private int currentPageNumber = 1;

	/**
	 * 图集
	 */
	private Picture picture;

	private ArrayList<View> imageList;
	private ImageViewPagerAdapter imageViewPagerAdapter;
	private ArrayList<Image> images;
	private ViewPager viewPager;
	private Boolean check;
	private View checkView;
	private TextView checkTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; the overlay mode lets the
		// action bar sit on top of the images instead of pushing them down.
		this.requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		// display must be set before initImageViews runs, because the image-load callbacks read
		// the screen size from it.
		display = getWindowManager().getDefaultDisplay();
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));
		setContentView(R.layout.activity_image_browser);
		
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.ab_bg_black));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		picture = (Picture) getIntent().getSerializableExtra("picture");
		check = getIntent().getBooleanExtra("check", false);
		getSupportActionBar().setTitle("图集浏览");
		imageList=new ArrayList<View>();
		images=picture.getImages();
		// An empty image list gives "1/0", because currentPageNumber starts at 1.
		totlePageNumber = images.size();
		viewPager=(ViewPager) findViewById(R.id.image_browser_viewpager);
		
		checkView=findViewById(R.id.checkview);
		checkTextView=(TextView)findViewById(R.id.checktextview);
		
		pageNumberTextView = (TextView) findViewById(R.id.image_browser_page_number_text_view);
		pageNumberTextView.setText(currentPageNumber + "/" + totlePageNumber);
		
		// imageList has to be filled before the adapter is attached at setAdapter, since getCount
		// reads its size.
		initImageViews();
		imageViewPagerAdapter=new ImageViewPagerAdapter();
		descriptionTextView = (TextView) findViewById(R.id.image_browser_text_view);
		descriptionTextView.setText(picture.getDescription());
		if(!check){
			checkView.setVisibility(View.GONE);
		}else{
			checkTextView.setText("审核意见："+picture.getCheck());			
		}
		viewPager.setAdapter(imageViewPagerAdapter);
		
		setScrollListener();
	}

	/**
	 * 设置滚动监听事件
	 */
	private void setScrollListener(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pager positions are zero-based and the counter is one-based: position 2 of 5
				// images shows "3/5".
				currentPageNumber = position + 1;
				pageNumberTextView.setText(currentPageNumber + "/" + totlePageNumber);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	Display display;

	/**
	 * Pages are added in the same order as images, so an index in imageList matches both the image
	 * and the pager position. Each page shows the default background until its larger image loads.
	 */
	private void initImageViews() {

		
		for (Image i : images) {

			final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.multi_net_image_page, null);
			final NetImageView iv = (NetImageView) rl.findViewById(R.id.net_image_page_view);				
			iv.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
			iv.setImageUrl(i.getLargerImageUrl(), 500, new NetImageFinishLoad() {

				@Override
				public void onSuccess(Bitmap bitmap) {
					int height = display.getHeight();
					int width = display.getWidth();
					int bitmapHeight = bitmap.getHeight();
					int bitmapWidth = bitmap.getWidth();
					float h = (float)height;
					float w = (float)width;
					float bh = (float)bitmapHeight;
					float bw = (float)bitmapWidth;
					LogUtil.d(TAG,"height "+height+" width "+width+" bitmapHeight "+bitmapHeight+" bitmapWidth "+bitmapWidth);
					// Example on a 480x800 screen: a 400x800 bitmap has ratio 0.5, which is not
					// above 0.6, so it takes this branch and becomes 320 wide by 640 high. A
					// 600x900 bitmap has ratio 0.667, which is above 0.6, so it goes to the else
					// branch and becomes 480 by 720.
					if (bitmapHeight >= bitmapWidth && !(bw/bh > w/h)) {// 竖图且不比屏幕更宽，按屏幕高度的80%设定
						int imageHeight = (int)(height*0.8);
						iv.getLayoutParams().height =imageHeight;
						iv.getLayoutParams().width = bitmapWidth * imageHeight / bitmapHeight;
						LogUtil.d(TAG, "getLayoutParams().width2 " + iv.getLayoutParams().width + " getLayoutParams().height " + iv.getLayoutParams().height);
					} else {				
						iv.getLayoutParams().width = width;// 先设置宽度，防止图片过大而宽度不足			
						// Integer math multiplies before dividing, so precision is lost only in
						// the single final division.
						iv.getLayoutParams().height = (bitmapHeight * width / bitmapWidth);
						LogUtil.d(TAG, "getLayoutParams().width " + iv.getLayoutParams().width + " getLayoutParams().height " + iv.getLayoutParams().height);
					}
					
				}

				@Override
				public void onFailure() {
					
				}
			});
			imageList.add(rl);
		}
	}
	

	/**
	 * Views are built once and reused, and instantiateItem returns the view itself as the page
	 * key, so isViewFromObject can compare by identity. destroyItem only detaches the view from
	 * the container; it stays in imageList so it can be added again.
	 */
	class ImageViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			   View view = imageList.get(position);  
		       container.removeView(view);  
		}
		
		@Override
		 public Object instantiateItem(ViewGroup container, int position) {  
		       View view = imageList.get(position);  
		       container.addView(view);  
		       return view;  
		}

			
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home item is the up arrow enabled in onCreate, and selecting it closes the browser.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {			
			return super.onMenuItemSelected(featureId, item);
		}

	}

}
