/*
 * Runs the home screen: a right-side sliding settings menu, an auto-scrolling pager of top news
 * images with dot indicators and a title line, and a grid of menu items that each open the news
 * tab screen with a fixed parent id and title. Top news is first shown from the copy kept by
 * TopNewsManager, then replaced when the server returns a non-empty list, which also rewrites the
 * stored copy. On start it also asks the server for the welcome image list and, when the local
 * welcome folder does not match it, a background task downloads missing images and then deletes
 * files no longer listed. The news list, the page views and the indicator dots are built in the
 * same order, so one position indexes all three.
 */
package com.caldanor.dangzheng.yinan.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.home.HomeXml;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.news.TopNewsManager;
import com.caldanor.dangzheng.settings.SettingFragment;
import com.caldanor.dangzheng.update.UpdateManager;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.welcome.WelcomeImage;
import com.caldanor.dangzheng.welcome.WelcomeXml;
import com.caldanor.dangzheng.yinan.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class HomeActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private AutoScrollViewPager imageViewPager;
	private LinearLayout indicator;
	private View zouJinYiNanView, xinWenZiXunView, zhenWuGongKaiView,
			teSeJingJiView, yiNanLvYouView, shiPinTianDiView, huDongTianDiView,
			youHuiDaZheView, bianMingChaXunView, xiuXianShengHuoView,
			zhongGuoWangShiView;

	/**
	 * Page views for the top pager, one per entry of news and in the same order; the adapter
	 * serves these exact objects.
	 */
	private ArrayList<View> imageList;
	private HomeXml homeXml;
	private WelcomeXml xml;
	private TopNewsManager topNewsManager;
	/**
	 * Kept as a field so onActivityResult can cast it back to SettingFragment and refresh its
	 * login view.
	 */
	private Fragment rightFragment;

	protected int stopTime = 6000; // top pager 停留时间
	protected int durationTime = 3; // top pager 滑动时间因子

	/**
	 * Current top news; onPageSelected reads it by pager position, so it must always match
	 * imageList in length and order.
	 */
	private List<News> news;
	private String TAG = "HomeActivity";

	private ImageViewPagerAdapter topNewsAdapter = null;

	/**
	 * Only looks views up; it must run before init and initMenuItemView, which use these fields.
	 */
	private void initViews() {
		imageViewPager = (AutoScrollViewPager) findViewById(R.id.home_imge_view_pager);
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		zouJinYiNanView = findViewById(R.id.home_menu_item_zou_jin_yi_nan);
		xinWenZiXunView = findViewById(R.id.home_menu_item_xin_wen_zi_xun);
		zhenWuGongKaiView = findViewById(R.id.home_menu_item_zhen_wu_gong_kai);
		teSeJingJiView = findViewById(R.id.home_menu_item_te_se_jing_ji);
		yiNanLvYouView = findViewById(R.id.home_menu_item_yi_nan_lv_you);
		shiPinTianDiView = findViewById(R.id.home_menu_item_shi_pin_tian_di);
		huDongTianDiView = findViewById(R.id.home_menu_item_hu_dong_tian_di);
		youHuiDaZheView = findViewById(R.id.home_menu_item_you_hui_da_zhe);
		bianMingChaXunView = findViewById(R.id.home_menu_item_bian_ming_cha_xun);
		xiuXianShengHuoView = findViewById(R.id.home_menu_item_xiu_xian_sheng_huo);
		zhongGuoWangShiView = findViewById(R.id.home_menu_item_zhong_guo_wang_shi);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// set the Behind View
		setBehindContentView(R.layout.right_menu);
		Drawable background = getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundColorId());
		getSupportActionBar().setBackgroundDrawable(background);

		getSupportActionBar().setLogo(R.drawable.logo);
		getSupportActionBar().setTitle("");

		// customize the SlidingMenu
		SlidingMenu m = getSlidingMenu();
		// The menu sits on the right and TOUCHMODE_NONE keeps swipes from opening it, so it is
		// shown through the action bar item handled in onMenuItemSelected.
		m.setMode(SlidingMenu.RIGHT);
		m.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		m.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// set the Behind View Fragment
		rightFragment = new SettingFragment();
		m.setSecondaryMenu(R.layout.right_menu);
		m.setSecondaryShadowDrawable(R.drawable.shadowright);
		m.setFadeDegree(0.35f);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_fl, rightFragment).commit();

		homeXml = new HomeXml();
		xml = new WelcomeXml();
		topNewsManager = new TopNewsManager();
		// Order matters: the views must be found before init fills the pager and before
		// initMenuItemView attaches listeners.
		initViews();
		init();
		initMenuItemView();
		checkServerWelcomeImages();
		
		//检查升级信息
		update();
	}
	
	private void update() {
		String urlStr = ServerAddress.getInstance().bind(
				Constants.HttpUrl.LOAD_UPDATE_LASTVERSION);
		// Builds the update-check URL from the server address and hands it, with the user's area
		// code, to UpdateManager.
		UpdateManager manager = new UpdateManager(this, false, urlStr, "", "", UserManager
				.getInstance().getUserAreaCode());
		manager.update();
	}

	private void init() {
		imageList = new ArrayList<View>();
		// Pages are first built from the stored copy, so the pager has content before the server
		// answers.
		news = initTopNews();

		initTopImageViews(news);
		topNewsAdapter = new ImageViewPagerAdapter();
		imageViewPager.setAdapter(topNewsAdapter);
		imageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		// The pager rests 6000 ms on each page; 3 is handed to it as the scroll duration factor.
		imageViewPager.setInterval(stopTime);
		imageViewPager.setScrollDurationFactor(durationTime);
		imageViewPager.startAutoScroll();
		// Started after the pager is running, so a server reply replaces pages that are already
		// showing.
		loadTopNews();
	}

	private void initTopImageViews(List<News> list) {
		// Iterates the news field, not the list parameter, so callers must assign news first;
		// loadTopNews sets news = list before calling this.
		for (final News n : news) {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.net_image_page, null);
			NetImageView iv = (NetImageView) rl
					.findViewById(R.id.net_image_page_view);
			iv
					.setBackgroundResource(Resource.getInstance()
							.getTopDefaultImageId());
			// The default background from Resource shows until the network image loads over it.
			iv.setImageUrl(n.getImageUrl(), -1);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each page's listener captures its own News, so a click opens the article of
					// the page shown.
					HomeActivity.this.itemClick(n);
				}

			});

			imageList.add(rl);
		}
		// Dots are rebuilt from imageList, which now holds one view per news entry.
		initIndicator();
	}

	private void loadTopNews() {
		HttpClient httpClient = new HttpClient();
		// Without a server address no request is sent and the stored pages stay.
		if (ServerAddress.getInstance() != null) {
			String urlStr = ServerAddress.getInstance().bind(
					Constants.HttpUrl.HOME_TOP_SCROLL_URL);
			LogUtil.d(TAG, "top news urlStr:" + urlStr);
			String data = homeXml.generateCommonRequestXml();
			LogUtil.d(TAG, "top news data:" + data);

			httpClient.sendRequest(urlStr, data, new HttpClientCallback() {

				@Override
				public void onResponse(String result, String url) {
					LogUtil.d(TAG, "top news result:"  + result);
					ArrayList<News> list = null;
					try {
						list = homeXml.convertHomeTopScrollResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(getApplicationContext(), "获取顶部滚动图片出错", Toast.LENGTH_LONG).show();
						return;
					}

					// A null or empty reply keeps both the shown pages and the stored copy, so the
					// pager is never emptied by the server.
					if (list != null && list.size() > 0) {
						// Delete then insert replaces the stored copy, which init reads on the
						// next start.
						topNewsManager.deleteNews();
						topNewsManager.insertNews(list);

						// Cleared first because initTopImageViews appends; with 3 old and 4 new
						// entries the pager would otherwise show 7 pages.
						imageList.clear();
						news = list;
						LogUtil.d(TAG, "top news 清除数据完毕");

						initTopImageViews(list);

						// A new adapter makes the pager drop its current pages and instantiate
						// them again from the rebuilt imageList.
						topNewsAdapter = new ImageViewPagerAdapter();
						imageViewPager.setAdapter(topNewsAdapter);
						topNewsAdapter.notifyDataSetChanged();
						LogUtil.d(TAG, "top news 刷新界面");
					}
				}

			});
		}
	}

	private void initMenuItemView() {
		zouJinYiNanView.setOnClickListener(this);
		xinWenZiXunView.setOnClickListener(this);
		zhenWuGongKaiView.setOnClickListener(this);
		teSeJingJiView.setOnClickListener(this);
		yiNanLvYouView.setOnClickListener(this);
		shiPinTianDiView.setOnClickListener(this);
		huDongTianDiView.setOnClickListener(this);
		youHuiDaZheView.setOnClickListener(this);
		bianMingChaXunView.setOnClickListener(this);
		xiuXianShengHuoView.setOnClickListener(this);
		zhongGuoWangShiView.setOnClickListener(this);
	}

	private void initIndicator() {
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		// Removes the old dots so a refresh with 4 entries gives 4 dots, not old plus new.
		indicator.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < imageList.size(); i++) {
			View v = inflater.inflate(R.layout.home_top_indicator_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			indicator.addView(v, lp);
		}
		// With no pages there are no dots and the title text is left unchanged; otherwise page 0
		// starts selected with its title.
		if (indicator.getChildCount() > 0) {
			ImageView iv = (ImageView) indicator.getChildAt(0).findViewById(
					R.id.home_top_indicator_iv);
			iv
					.setBackgroundResource(Resource
							.getInstance()
							.getIndicatorDotResource().getSelectedIndicatorDotResourceId());
			TextView tv = (TextView) findViewById(R.id.home_indicator_text_view);
			tv.setText(news.get(0).getTitle());
		}
	}

	private void itemClick(News n) {
		Intent intent = new Intent(HomeActivity.this,
				NewsWebViewActivity.class);
		// The whole News object is passed as an extra for NewsWebViewActivity to read under the
		// key "news".
		intent.putExtra("news", n);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity with the fields set in initViews; each branch opens the
		// news tab screen with its own parent_id and title, and a view matching none does nothing.
		if (v == zouJinYiNanView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "56e93c11f8b94af9bd11f66859630e4c");
			intent.putExtra("title", "走进沂南");
			startActivity(intent);
		} else if (v == xinWenZiXunView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "1488b082ce534125b5b6655f73fdcfa4");
			intent.putExtra("title", "新闻资讯");
			startActivity(intent);
		} else if (v == zhenWuGongKaiView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "c04511b743d54b61bfd6a4cfd7cf95d1");
			intent.putExtra("title", "政务公开");
			startActivity(intent);
		} else if (v == teSeJingJiView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "234e5956f37643d9a34774866d68d9af");
			intent.putExtra("title", "特色经济");
			startActivity(intent);
		} else if (v == shiPinTianDiView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "09243af7473d46f592499247652c07e5");
			intent.putExtra("title", "视频天地");
			startActivity(intent);
		} else if (v == yiNanLvYouView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "820493583da84b8c8b146f72c352a32c");
			intent.putExtra("title", "沂南旅游");
			startActivity(intent);
		} else if (v == bianMingChaXunView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "d267c85de19440d9b97ac6d18500c22a");
			intent.putExtra("title", "便民查询");
			startActivity(intent);
		} else if (v == xiuXianShengHuoView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "1db50e7b0018463bb3d0f2d816e89ee5");
			intent.putExtra("title", "生活休闲");
			startActivity(intent);
		} else if (v == youHuiDaZheView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "7cd77205a3194ab3b0c8d32cb7cb2c05");
			intent.putExtra("title", "优惠打折");
			startActivity(intent);
		} else if (v == huDongTianDiView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "c738efedce0c491a991081ca56e3bc69");
			intent.putExtra("title", "互动空间");
			startActivity(intent);
		} else if (v == zhongGuoWangShiView) {
			Intent intent = new Intent(HomeActivity.this,
					NewsActionBarTabActivity.class);
			intent.putExtra("parent_id", "168");
			intent.putExtra("title", "中国网事");
			startActivity(intent);
		}

	}

	@Override
	public void finish() {
		System.gc();
		super.finish();
	}

	/**
	 * Returns the news kept by TopNewsManager; init uses it to build the first pages before any
	 * server reply.
	 */
	protected List<News> initTopNews() {
		return topNewsManager.getNewsList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll stops while paused and is started again in onResume.
		imageViewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageViewPager.startAutoScroll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 is the value onMenuItemSelected checks to open the right menu.
		menu.add(Menu.NONE, 0, 1, "个人信息").setIcon(R.drawable.personal_infor)
				.setTitle("个人信息").setVisible(true)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean r = false;
		// The home button closes the screen and reports the event handled without passing it on.
		if (item.getItemId() == android.R.id.home) {
			finish();
			r = true;
		} else {

			// toggle
			if (item.getItemId() == 0) {
				// Opens the right-side settings menu; the event is still passed to the superclass
				// below.
				showSecondaryMenu();
			}
			r = super.onMenuItemSelected(featureId, item);
		}

		return r;
	}

	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int size = indicator.getChildCount();
			for (int i = 0; i < size; i++) {
				// Position indexes news directly; this holds because imageList and the dots were
				// built from the same list.
				News n = news.get(position);
				View v = indicator.getChildAt(i);
				TextView tv = (TextView) findViewById(R.id.home_indicator_text_view);
				tv.setText(n.getTitle());
				ImageView iv = (ImageView) v
						.findViewById(R.id.home_top_indicator_iv);
				// With 4 dots and position 2 selected, dot 2 gets the selected image and dots 0, 1
				// and 3 the unselected one.
				if (i == position) {

					iv.setBackgroundResource(Resource
							.getInstance()
							.getIndicatorDotResource().getSelectedIndicatorDotResourceId());
				} else {
					iv.setBackgroundResource(Resource
							.getInstance()
							.getIndicatorDotResource().getUnSelectedIndicatorDotResourceId());
				}
			}
		}

	}

	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup v, int position, Object arg2) {
			// Pages are the same view objects kept in imageList, never inflated here. A page is
			// removed as the object the pager hands back, since a refresh may already have
			// replaced imageList.
			View iv = (View) arg2;
			v.removeView(iv);
		}

		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			// Returns the stored view itself as the page key, which is why isViewFromObject
			// compares by identity.
			View iv = imageList.get(position);
			v.addView(iv);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
		}

	}

	private void updateWelcomeImages(List<WelcomeImage> imageList) {
		// A null or empty server list leaves the stored welcome images untouched.
		if (imageList == null || imageList.isEmpty())
			return;
		String path = DeviceParamters.getInstance().getDataFolder() + "welcome";
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			boolean allImagesStored = true;
			for (WelcomeImage wi : imageList) {
				// Counts the files whose name differs from this image's derived name; if it equals
				// the file count, no file matches and the image is missing.
				int mismatchCount = 0;
				for (int i = 0; i < files.length; i++) {
					String fileName = files[i].getName();
					String imageName = changeUrlToName(wi.getUrl());
					if (!fileName.equals(imageName)) {
						mismatchCount++;
					}
				}
				if (mismatchCount == files.length) {
					allImagesStored = false;
					break;
				}
			}

			// Download runs when an image is missing or counts differ; e.g. 2 listed images with 3
			// stored files, both present, still starts the task, which then deletes the extra
			// file.
			if (allImagesStored && imageList.size() == files.length) {
				return;
			} else {
				ImageDownloadAsyncTask task = new ImageDownloadAsyncTask();
				task.execute(imageList);
			}
		}
	}

	private String changeUrlToName(String url) {
		String fileName = url.replaceAll(":", "_").replaceAll("//", "_")
				.replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_")
				.replaceAll("&", "_");
		// replaceAll takes a regex, and "?" on its own is a quantifier, so it is quoted to match
		// the literal character.
		fileName = fileName.replaceAll(Pattern.quote("?"), "_").replaceAll(
				" ", "_");
		return fileName;
	}

	private final class ImageDownloadAsyncTask extends
			AsyncTask<Object, Integer, File> {

		@Override
		protected File doInBackground(Object... params) {
			// execute was handed the list as its single argument, so params[0] is cast back to it.
			List<WelcomeImage> imageList = (List<WelcomeImage>) params[0];

			for (WelcomeImage wi : imageList) {
				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				File file = null;

				try {
					String path = DeviceParamters.getInstance()
							.getDataFolder()
							+ "welcome";
					String name = changeUrlToName(wi.getUrl());
					File tempFile = new File(path + "/" + name);
					// An image whose file already exists is skipped, so each run only fetches
					// missing ones; the folder is created the first time it is needed.
					if (!tempFile.exists()) {
						File folder = new File(path);
						if (!folder.exists()) {
							folder.mkdirs();
						}
					} else {
						continue;
					}

					try {
						URL url = new URL(wi.getUrl());
						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						// Connecting and each read wait at most 10 and 30 seconds. The whole copy
						// is also bounded by the 10-minute check in the copy loop.
						urlConnection.setConnectTimeout(10 * 1000);
						urlConnection.setReadTimeout(30 * 1000);
						inputStream = urlConnection.getInputStream();

						file = new File(path, name);
						if (!file.exists()) {
							file.createNewFile();
						}
						fileOutputStream = new FileOutputStream(file);
						// 下载图片时间
						long starttime = System.currentTimeMillis();

						// Copies in 512-byte chunks until read returns -1 at end of stream.
						byte[] buffer = new byte[512];
						while (true) {
							int len = inputStream.read(buffer);
							if (len == -1) {
								break;
							}
							fileOutputStream.write(buffer, 0, len);
							// test timeout
							if ((System.currentTimeMillis() - starttime) > 1000 * 60 * 10) {
								LogUtil.d("NetImageView", "写入文件超时"
										+ params[0]);

								throw new Exception();
							}

						}
						// Closed here on success; the catch handles closing on failure.
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {

						// This closes and deletes the partly written file, so the existence check
						// above lets the next run fetch it again.
						try {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} catch (IOException e1) {
						}
						if (file != null) {
							file.delete();
						}
					}
				} finally {
					// This also runs for the continue above, where both are still null and nothing
					// is closed.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
			// After downloading, every file whose name does not end with the derived name of some
			// listed image is collected as stale.
			ArrayList<File> temoFiles = new ArrayList<File>();
			File[] files = null;
			String path = DeviceParamters.getInstance()
			.getDataFolder() + "welcome";
			File folder = new File(path);
			files = folder.listFiles();
			// 清除过期广告图
			for(File f : files) {
				boolean flag = true;
				for (WelcomeImage wi : imageList) {
					String fileName = changeUrlToName(wi.getUrl());
					
					if (files != null) {

						LogUtil.d(TAG, "1 " + f.getName());
						LogUtil.d(TAG, "2 " + fileName);

						// e.g. a stored "http__example.com_old.jpg" with no listed image deriving
						// that name keeps flag true and is deleted.
						if (f.getName().endsWith(fileName)) {
							flag = false;
						}
					}
				}
				if (flag) {
					temoFiles.add(f);
				}
			}
			// Deletion runs after the scan so the file array is not changed while being walked.
			for (int i = 0; i < temoFiles.size(); i++) {
				temoFiles.get(i).delete();
			}
			// The result is always null and no onPostExecute is defined, so the screen is not
			// notified when the task ends.
			return null;
		}
	}

	private void checkServerWelcomeImages() {
		HttpClient httpClient = new HttpClient();
		final String data = xml.generateCommonRequestXml();
		String url = ServerAddress.getInstance().bind(
				Constants.HttpUrl.WELCOME_IMAGE_URL);
		httpClient.sendRequest(url, data, new HttpClientCallback() {

			@Override
			public void onResponse(String result, String url) {
				// A response that can't be parsed is ignored, leaving the welcome folder as it is.
				try {
					List<WelcomeImage> imageList = xml
							.convertResponseToWelcomeImages(result);
					Log.d(TAG, result);
					updateWelcomeImages(imageList);
				} catch (ServerResponseException e) {
				}
			}

		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "login activity 返回:requestCode "
				+ requestCode);

		// Either result code makes the settings fragment refresh its login view; other codes only
		// go to the superclass.
		if (resultCode == 101) {
			((SettingFragment) rightFragment).refreshLoginView();
		} else if (resultCode == 102) {
			((SettingFragment) rightFragment).refreshLoginView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
