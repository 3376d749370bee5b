/*
 * Shows the public picture feed as a two-column grid of cells inside a pull-to-refresh scroll
 * view. Cached pictures are drawn first, then page 1 is requested. A pulled-down refresh stores
 * the fresh page in the local cache and redraws the whole grid from the cache, while a pull-up
 * appends the next page's cells below the existing ones. Cells are chained into rows of two by
 * generated view ids, and each thumbnail resizes its cell to its bitmap's ratio when it loads.
 * When a touch ends, a handler polls the scroll position until it stops, then swaps off-screen
 * thumbnails for the default image and reloads visible ones.
 */
package com.caldanor.dangzheng.media;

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

public class PublicPictureFragment extends ColumnFragment {

	private final String TAG = "PictureFragment";
	
	private PictureXml xml;
	private List<Picture> pictures;
	private ResponseError error;
	private PullToRefreshScrollView scrollView;
	private int currentPageNumber = 1;
	/**
	 * Kept as a string because the request builder takes its paging values as strings.
	 */
	private final String PAGE_SIZE = "10";
	/**
	 * Running pixel heights of the left and right columns, advanced as thumbnails finish loading
	 * and reset only on a page-1 refresh.
	 */
	private int firstColumnHeight = 0;
	private int secondColumnHeight = 0;
	private LayoutInflater inflater;
	private PictureManager pictureManager;
	private RelativeLayout containervView;
	private ArrayList<NetImageView> imageViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureManager = new PictureManager();
		pictures = new ArrayList<Picture>();
		error = new ResponseError(getActivity());
		xml = new PictureXml();
		imageViews = new ArrayList<NetImageView>();
		horizontalSpacing = this.getResources().getDimensionPixelSize(
				R.dimen.picture_horizontal_margin);
		verticalSpacing = this.getResources().getDimensionPixelSize(
				R.dimen.picture_vertical_margin);
		display = getActivity().getWindowManager().getDefaultDisplay();
	}

	// 滚动停止后再检查图片可见性
	Handler handler = new Handler() {
		// Polls every 5 ms: a scroll position equal to the previous poll means scrolling has
		// stopped.
		public void handleMessage(android.os.Message msg) {
			int scrollY = scrollView.getRefreshableView().getScrollY();
			if (scrollY == lastScrollY) {
				checkImageVisibility();
			} else {
				lastScrollY = scrollY;
				Message message = new Message();
				handler.sendMessageDelayed(message, 5);
			}
		};
	};
	
	/**
	 * Static, so the last polled position carries over between instances of this class.
	 */
	private static int lastScrollY = -1;
	
	private void checkImageVisibility(){
		try{
			// The lists match index for index because addPictures adds an image view for every
			// picture, with or without images; any other state, such as a half-built page, skips
			// the check.
			if(pictures.size() != imageViews.size()){
				return ;
			}
			for (int i = 0; i < imageViews.size(); i++) {
				NetImageView imageView = imageViews.get(i);
				if(imageView == null){
					return;
				}
				// A picture with no images never gets this tag, so the loop stops there and never
				// reaches get(0) on its empty image list.
				Object object = imageView.getTag(R.string.image_border_top);
				if (object != null) {
					// The cell's laid-out place is used: the tags' offsets follow the order the
					// loads finished in, not the cell's row.
					View cell = (View) imageView.getParent();
					int top = cell.getTop();
					int bottom = cell.getBottom();
					// Off-screen means the cell ends above the scroll offset or starts below
					// offset plus viewport height. With offset 800 and height 1000, a cell
					// spanning 1750–2100 overlaps 800–1800 and is reloaded.
					if(bottom <= scrollView.getRefreshableView().getScrollY() || top >= scrollView.getRefreshableView().getScrollY() + scrollView.getRefreshableView().getHeight()){
						imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
					}else{
						// The 150 passed here matches the value used when the cell was first
						// loaded in addPictures.
						imageView.setImageUrl(pictures.get(i).getImages().get(0).getSmallImageUrl(), 150);
					}
				} else {
					return;
				}
			}
		}catch(Exception e){
			//catch to make the app not crash
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		LogUtil.d(TAG, "onCreateView" + this.toString());
		View view = inflater.inflate(R.layout.fragment_public_picture, null);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				currentPageNumber = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A failed later page steps this back again in the response handler.
				currentPageNumber++;
				loadData();
			}
		});
		setOnScrollViewTouchListener();
		
		containervView = (RelativeLayout) view.findViewById(R.id.container_view);

		loadLocalCacheData();
		
		// setRefreshing only shows the indicator, so page 1 is requested here too.
		scrollView.setRefreshing();
		loadData();
	}
	
	private void setOnScrollViewTouchListener() {
		scrollView.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Message message = new Message();
							message.obj = this;
							handler.sendMessageDelayed(message, 5);
						}
						return false;
					}
				});
	}
	
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		String url = ServerAddress.getInstance().bind(
				Constants.HttpUrl.PAI_KE_LIST_UPDATE_URL);
		LogUtil.d(TAG, url);
		String data = xml.generatePictureRequest(PAGE_SIZE, String
				.valueOf(currentPageNumber), "0");
		LogUtil.d(TAG, data);
		httpClient.sendRequest(url, data, new HttpClientCallback() {

			@Override
			public void onResponse(String response, String url) {
				LogUtil.d(TAG, response);
				// The indicator is dismissed before parsing, so it also clears when the response
				// is an error.
				scrollView.onRefreshComplete();
				List<Picture> tempList = null;
				try {
					tempList = xml.convertResponseToObject(response);
				} catch (ServerResponseException e) {
					error.showResponseError(e.getErrorCode());
					// A failed later page is asked for again on the next pull-up.
					if (currentPageNumber > 1) {
						currentPageNumber--;
					}
					return;
				}
				if (currentPageNumber == 1) {
					//如果是第一页就清空所有数据，然后显示本地缓存的数据
					pictureManager.insertPicture(tempList);
					pictures.clear();
					imageViews.clear();
					containervView.removeAllViews();
					// loadLocalCacheData clears the lists and counters but not the container or
					// column heights, so those are reset here.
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

	private int viewId;
	private int count;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int imageWidth;
	private Display display;
	
	private void loadLocalCacheData(){
		// Cell ids start from a fixed base and count from zero, so a redraw rebuilds the same id
		// chain; later pages keep counting from where the last call ended.
		viewId = 0x7f24fff0;
		count = 0;
		// A view built again for the same fragment starts from the cache alone.
		pictures.clear();
		imageViews.clear();
		pictures.addAll(pictureManager.getLocalCachePictures());
		// Splits the screen width into COLUMNS cells with a gap on each side and between them; a
		// 720-pixel screen with 10-pixel spacing gives (720 − 30) / 2 = 345.
		imageWidth = (display.getWidth() - horizontalSpacing * (1 + COLUMNS)) / COLUMNS;
		addPictures(pictures);
	}
	
	private void onPictureClick(Picture p){
		Intent intent = new Intent(getActivity(),ImageBrowserActivity.class);
		intent.putExtra("picture", p);
		startActivity(intent);
	}
	
	/**
	 * Appends one cell per picture after the cells already in the container, continuing the shared
	 * viewId and count.
	 */
	private void addPictures(List<Picture> pictures) {
		if(getActivity() == null){
			LogUtil.d(TAG, "getActivity()==null return");
			return;
		}
		for (final Picture p : pictures) {
			LogUtil.d(TAG, "getActivity():" + getActivity());
			LogUtil.d(TAG, "getActivity():" + getActivity().getApplicationContext());
			if (inflater != null) {
				View v = inflater.inflate(R.layout.picture_container, null);
				final NetImageView imageView = (NetImageView) v.findViewById(R.id.net_image_page_view);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						onPictureClick(p);
					}
				});
				// Added before the images check so that indices stay aligned with the pictures
				// list.
				imageViews.add(imageView);
				// Reads only the default image's dimensions, without decoding pixels, to give the
				// cell its starting aspect ratio.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(
						this.getResources(),
						Resource.getInstance().getNewsDefaultImageId(),
						options);
				imageView
						.setImageResource(Resource.getInstance().getNewsDefaultImageId());
				TextView tv = (TextView) v.findViewById(R.id.indicator_text_view);
				tv.setText(p.getTitle());
				
				View check = v.findViewById(R.id.check);
				check.setVisibility(View.GONE);
				
				View deleteView = v.findViewById(R.id.deleteview);
				deleteView.setVisibility(View.GONE);
				
				v.setId(++viewId);
				containervView.addView(v);
				// The inflated cell had no parent, so its layout params only exist once addView
				// has assigned the container's defaults.
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = imageWidth;
				layoutParams.topMargin = verticalSpacing;
				layoutParams.rightMargin = horizontalSpacing;
				final int column = count % COLUMNS;
				int row = count / COLUMNS;
				if (row > 0) {
					// The cell COLUMNS ids back sits in the same column one row up. With count 3,
					// the id is base+4: it goes below base+2 and right of base+3.
					layoutParams.addRule(RelativeLayout.BELOW, viewId - COLUMNS);
				}
				if (column > 0) {
					layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId - 1);
				}
				// With a 400 × 300 default image and a 345-pixel width, the starting height is 300
				// × 345 / 400 = 258.
				layoutParams.height = (options.outHeight * layoutParams.width)
						/ options.outWidth;// 按默认图片比例设置初始高度
				// A picture with no images keeps its cell with the default image; the pictures
				// after it are still added.
				if(p.getImages() == null || p.getImages().isEmpty()){
					count++;
					continue ;
				}
				imageView.setImageUrl(p.getImages().get(0).getSmallImageUrl(),  150, new NetImageFinishLoad(){
					// Guards against a second success callback, which would otherwise add the
					// cell's height to its column again.
					boolean first = true;

					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(Bitmap bitmap) {
						if (first) {
							first = false;
							layoutParams.height = (layoutParams.width * bitmap
									.getHeight()) / bitmap.getWidth();
							// 为了使图片不产生变形
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							if (column > 0) {
								imageView.setTag(R.string.image_border_top,
										secondColumnHeight);
								secondColumnHeight += layoutParams.height + verticalSpacing;
								imageView.setTag(R.string.image_border_bottom,
										secondColumnHeight);
							} else {
								imageView.setTag(R.string.image_border_top,
										firstColumnHeight);
								firstColumnHeight += layoutParams.height + verticalSpacing;
								imageView.setTag(R.string.image_border_bottom,
										firstColumnHeight);
							}
						}
					}

				});
				// Counted only for cells actually added, so a null inflater leaves the grid
				// positions unchanged.
				count++;
			}
		}
	}
	
	public static final int COLUMNS = 2;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Item 1 is the add entry from onCreateOptionsMenu and opens the picture-adding screen;
		// every other item goes to the superclass.
		if (item.getItemId() == 1) {
			LogUtil.d(TAG, "添加图片");
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddPictureActivity.class);
			startActivity(intent);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 1, 0, "add").setIcon(R.drawable.msg_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
