/*
 * Shows the user's own uploaded picture sets as a two-column grid inside a pull-to-refresh scroll
 * view, with paged server loading, deletion of sets, and a menu entry for uploading. A page-1
 * response is written to the local cache through pictureManager, and the grid is then rebuilt from
 * that cache; later pages are appended directly. pictures and imageViews are kept parallel by
 * index, and checkImageVisibility relies on that to load thumbnails only for cells in view once
 * scrolling has stopped. currentPageNumber is shared by the refresh listener, loadData and Delete.
 */
package com.caldanor.dangzheng.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.base.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.view.NetImageFinishLoad;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class MyPictureFragment extends ColumnFragment{
	private final String TAG = "PictureFragment";
	private PullToRefreshScrollView scrollView;
	private int currentPageNumber = 1;
	
	private final String PAGE_SIZE = "10";
	
	
	private int horizontalSpacing;
	private int verticalSpacing;
	/**
	 * Running per-column heights. They are increased as thumbnails finish loading and reset to
	 * zero on a page-1 rebuild.
	 */
	private int firstColumnHeight = 0;
	private int secondColumnHeight = 0;
	private List<Picture> pictures;
	private PictureXml xml;
	private ResponseError error;
	private int imageWidth;
	private PictureManager pictureManager;
	private RelativeLayout containervView;
	private ArrayList<NetImageView> imageViews;
	
	private static final int COLUMNS = 2;
	private int viewId;
	private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		pictureManager = new PictureManager();
		pictures = new ArrayList<Picture>();	
		error = new ResponseError(getActivity());				
		xml = new PictureXml();
		imageViews = new ArrayList<NetImageView>();
		horizontalSpacing = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.picture_horizontal_margin);
		verticalSpacing = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.picture_vertical_margin);
	}
	
	/**
	 * The field is static, so it is shared by every instance of this fragment. -1 means no
	 * position has been recorded yet.
	 */
	private static int lastScrollY = -1;
	/**
	 * 用于记时的Handler
	 */
	private Handler handler = new Handler() {
		// Polls until the scroll position stops changing. Each message compares the current
		// scrollY with the last one and re-posts itself 5 ms later while they differ. For example,
		// readings of 100, 240, 300, 300 trigger the visibility check on the fourth message.
		public void handleMessage(android.os.Message msg) {

			int scrollY = scrollView.getRefreshableView().getScrollY();	
			if (scrollY == lastScrollY) {	
				checkImageVisibility();
			} else {
				lastScrollY = scrollY;				
				Message message = new Message();			
				handler.sendMessageDelayed(message, 5);
			}
		}
	};
	
	/**
	 * 核查每个图片的可见性
	 */
	private void checkImageVisibility() {
		try{
			// The check runs only when every picture has a cell. After loadLocalCacheData returns
			// early with no activity, pictures is filled but has no views, so the check is
			// skipped.
			if (pictures.size() == imageViews.size()) {				
				for (int i = 0; i < imageViews.size(); i++) {
					NetImageView imageView = imageViews.get(i);
					// The loop stops at the first cell whose first load has not finished, because
					// the top tag is set only in onSuccess. Cells after it keep their current
					// image until a later check.
					if(imageView == null || imageView.getTag(R.string.image_border_top) == null) {
						return;
					}
					// The cell's laid-out place is used: the tags' offsets follow the order the
					// loads finished in, not the cell's row.
					View cell = (View) imageView.getParent();
					int borderTop = cell.getTop();
					int borderBottom = cell.getBottom();
					// This is an overlap test against the viewport. With scrollY 400 and a height
					// of 800, a cell spanning 300–500 loads its thumbnail, while a cell spanning
					// 1300–1500 is reset to the default image.
					if (borderBottom >  scrollView.getRefreshableView().getScrollY()
							&& borderTop < scrollView.getRefreshableView().getScrollY() + scrollView.getRefreshableView().getHeight()) {
						imageView.setImageUrl(pictures.get(i).getImages().get(0).getSmallImageUrl(), 150);
					} else {					
						imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
					}
				}
			}
		}catch (Exception e) {
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView" + this.toString());
		View view = inflater.inflate(R.layout.fragment_public_picture,
				null);
		initViews(view);
		
		return view;
	}
	
	private void initViews(View view) {
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				 // Pulling down restarts from page 1; pulling up advances the page number before
				 // loading.
				 currentPageNumber = 1;
				 loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {				
				currentPageNumber++;
				loadData();
			}
		});
		
		setOnScrollViewTouchListener();
		
		containervView = (RelativeLayout)view.findViewById(R.id.container_view);
		
		loadLocalCacheData();
		// setRefreshing only shows the indicator, so page 1 is requested here too.
		scrollView.setRefreshing();
		loadData();
	}
	
	/**
	 * 监听滚动事件
	 */
	private void setOnScrollViewTouchListener() {
		
		scrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Polling starts only when the finger lifts, because a fling keeps scrolling after
				// the touch ends.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Message message = new Message();
					message.obj = this;
					handler.sendMessageDelayed(message, 5);
				}
				// Returning false leaves the touch for the scroll view to handle as usual.
				return false;
			}
		});
	}
	
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		String httpUrl = ServerAddress.getInstance().bind(Constants.HttpUrl.MY_PAI_KE_LIST_UPDATE_URL);
		LogUtil.d(TAG, httpUrl);
		String data = xml.generatePictureRequest(PAGE_SIZE, String.valueOf(currentPageNumber), "0");
		LogUtil.d(TAG, data);

		httpClient.sendRequest(httpUrl, data, new HttpClientCallback() {

			@Override
			public void onResponse(String data, String url) {
				LogUtil.d(TAG, data);
				// The refresh indicator is stopped before parsing, so it also stops when the
				// response is an error.
				scrollView.onRefreshComplete();
				
				List<Picture> tempList;
				try {
					tempList = xml.convertResponseToObject(data);
				} catch (ServerResponseException e) {
					e.printStackTrace();
					// An error with code "13" is not shown to the user; every other code is.
					if (!"13".equals(e.getErrorCode())) {
						error.showResponseError(e.getErrorCode());
					}
					// A failed later page is asked for again on the next pull-up.
					if (currentPageNumber > 1) {
						currentPageNumber--;
					}
					return;
				}
				
				// Page 1 passes through the cache: it is stored, the grid and both lists are
				// cleared, and the grid is rebuilt from the cache. Later pages are added to
				// pictures and the grid but are not cached.
				if (currentPageNumber == 1) {
					pictureManager.insertMyPicture(tempList);
					pictures.clear();
					imageViews.clear();
				    containervView.removeAllViews();
					firstColumnHeight = 0;
					secondColumnHeight = 0;
					loadLocalCacheData();
				} else {
					pictures.addAll(tempList);
					addPictures(tempList);
				}
			}
		});
	}
	
	/**
	 * Asks the server to delete the set with this id. On success it reloads from page 1; otherwise
	 * it shows a failure toast. Error code "13" is handled the same way as in loadData.
	 */
	private void Delete(String id){
		HttpClient httpClient = new HttpClient();
		String httpUrl = ServerAddress.getInstance().bind(Constants.HttpUrl.MY_PAI_KE_DELETE_URL);
		LogUtil.d(TAG, httpUrl);
		String data = xml.deletePictureRequest(id);
		LogUtil.d(TAG, data);
		
		
		httpClient.sendRequest(httpUrl, data, new HttpClientCallback() {
			
			@Override
			public void onResponse(String data, String url) {
				LogUtil.d(TAG, data);
				
				Boolean deletefinish;
				
				try {
					deletefinish=xml.deletePictureResponse(data);
				} catch (ServerResponseException e) {
					e.printStackTrace();
					
					if(!"13".equals(e.getErrorCode())){
						error.showResponseError(e.getErrorCode());
					}
					
					return;
				}
				
				if(deletefinish){
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					currentPageNumber = 1;
					loadData();
				}else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	
	
	private void loadLocalCacheData() {
		// Every rebuild restarts viewId from this base and count from zero. Each cell takes
		// ++viewId, so the ids are consecutive and addPictures can find neighbouring cells by
		// subtracting from the id.
		viewId=0x7f24fff0;
		count = 0;
		// A view built again for the same fragment starts from the cache alone.
		pictures.clear();
		imageViews.clear();
		pictures.addAll(pictureManager.getLocalCacheMyPictures());
		
		LogUtil.d(TAG, "getActivity():"+getActivity());
		if(getActivity()==null){
			LogUtil.d(TAG, "getActivity()==null return");
			return ;
		}
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		// Two columns share the width minus three spacings: a 480 px screen with 10 px spacing
		// gives (480-30)/2 = 225 px per cell.
		imageWidth = (display.getWidth()-horizontalSpacing * 3) / COLUMNS;
		
		addPictures(pictures);
		
	}
	
	private void onPictureClick(Picture picture) {
		Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);		
		intent.putExtra("picture", picture);
		boolean check = false;
		// A checkflag that contains '2' makes the browser show the review comment.
		if (picture.getCheckflag().indexOf('2')>=0) {
			check = true;
		} 
		intent.putExtra("check", check);
		startActivity(intent);
	}
	
	/**
	 * Each cell is added to imageViews in the same order as the pictures it is given, which keeps
	 * the two lists parallel. Clicking a cell opens that picture set in ImageBrowserActivity.
	 */
	private void addPictures(List<Picture> pictures) {
		
		
		for (final Picture p : pictures) {
			
	       View v= LayoutInflater.from(getActivity()).inflate(R.layout.picture_container, null);
	        
	      //设置点击图片监听 
           v.setOnClickListener(new View.OnClickListener() {     		   
			   @Override    
               public void onClick(View v) {
                      onPictureClick(p);    
				}    
              });
		   
			final NetImageView imageView = (NetImageView)v.findViewById(R.id.net_image_page_view);
			
			imageViews.add(imageView);
			
            // Decoding with inJustDecodeBounds reads only the default image's size, without
            // loading its pixels. That size sets the cell's first height.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds=true;
            BitmapFactory.decodeResource(getResources(),Resource.getInstance().getNewsDefaultImageId(),opts);
            
            imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());           
			
			TextView tv=(TextView)v.findViewById(R.id.indicator_text_view);
			tv.setText(p.getTitle());
			
			View deleteview=v.findViewById(R.id.deleteview);
			ImageView checkImageView = (ImageView)v.findViewById(R.id.checkimageview);
			String checkflage=p.getCheckflag();	
			
			// A flag with neither '2' nor '0' gets the OK badge and no delete button. A flag
			// containing '2' gets the rejected badge plus the delete button. A flag containing '0'
			// but no '2' gets the delete button and keeps the badge from the layout.
			if ((checkflage.indexOf("2") < 0) && (checkflage.indexOf("0") <0)) {
				deleteview.setVisibility(View.GONE);
				checkImageView.setImageResource(R.drawable.check_ok);
			} else {
				if (checkflage.indexOf("2") >= 0) {
					checkImageView.setImageResource(R.drawable.check_no);
				}
				deleteview.setVisibility(View.VISIBLE);
				deleteview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						new AlertDialog.Builder(getActivity())
								.setTitle("删除提示")
								.setMessage(
										"确定删除所选条目 ")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The grid reloads from page 1 once the server
												// has deleted the set.
												Delete(p.getId());
											}
										})
								.setNegativeButton(
										"返回",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										}).show();

					}
				});
			}
			v.setId(++viewId);
			containervView.addView(v); 
			final RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)v.getLayoutParams();
			layoutParams.width = imageWidth;
			layoutParams.topMargin = verticalSpacing;	
			layoutParams.rightMargin = horizontalSpacing;
			
			
			
			// Example: cell 5 sits in row 2, column 1, so it is placed below viewId-2 (cell 3, the
			// same column one row up) and to the right of viewId-1 (cell 4).
			final int row=count/COLUMNS;
			final int column = count % COLUMNS;
			
			if (row > 0) {
				layoutParams.addRule(RelativeLayout.BELOW, viewId - COLUMNS);
			}
			if (column > 0) {
				layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId - 1);
			}
			
			// The first height follows the default image's aspect ratio: a 225 px cell with a
			// 300x200 default image is 150 px high.
			layoutParams.height = layoutParams.width * opts.outHeight / opts.outWidth;
			
			
			
			// A picture with no images keeps its cell with the default image; the pictures after it
			// are still added.
			if(p.getImages() == null || p.getImages().isEmpty()){
				count++;
				continue ;
			}
			imageView.setImageUrl(p.getImages().get(0).getSmallImageUrl(), 150, new NetImageFinishLoad() {
				// Only the first successful load resizes the cell and advances a column height, so
				// a repeated success never counts the same cell twice.
				boolean first=true;
				
				@Override
				public void onSuccess(Bitmap bitmap) {
					if(first){
						first = false;
						// The height is recomputed from the real bitmap's ratio, and FIT_XY
						// stretches the image to fill the cell exactly.
						layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (column > 0) {
							imageView.setTag(R.string.image_border_top,	secondColumnHeight);
							secondColumnHeight = secondColumnHeight + layoutParams.height + verticalSpacing;
							imageView.setTag(R.string.image_border_bottom, secondColumnHeight);							
						} else {
							imageView.setTag(R.string.image_border_top,	firstColumnHeight);
							firstColumnHeight = firstColumnHeight + layoutParams.height	+ verticalSpacing;
							imageView.setTag(R.string.image_border_bottom,	firstColumnHeight);
						}
					}
				}
				@Override
				public void onFailure() {
					
				}
			});
			count++;
		}
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Id 1 is the upload entry added in onCreateOptionsMenu.
		if (item.getItemId() == 1 ) {
			LogUtil.d(TAG, "添加图片");
			
			Intent intent = new Intent();   
		    intent.setClass(getActivity(), AddPictureActivity.class);
		    startActivity(intent);   
					  
		} else {			
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, 1, Menu.NONE,"上传")
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	} 
}
