/*
 * Builds an abstract home screen: an auto-scrolling banner of top news, a grid of menu entries
 * that subclasses supply, and a right-hand sliding settings menu. In onCreate the banner is first
 * filled from news cached by TopNewsManager and then refreshed from the server; a non-empty reply
 * replaces the cache and rebuilds the pages, the indicator dots and the adapter. The same start-up
 * also asks the server for welcome images, downloads any that are missing into the data folder's
 * "welcome" directory, deletes files the server no longer lists, and starts an update check. The
 * fields imageList, news and the indicator's children are parallel: a page index is used to look
 * up all three, so they must be rebuilt together.
 */
package com.caldanor.dangzheng.home;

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
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.TopNewsManager;
import com.caldanor.dangzheng.settings.SettingFragment;
import com.caldanor.dangzheng.update.UpdateManager;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.welcome.WelcomeImage;
import com.caldanor.dangzheng.welcome.WelcomeXml;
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

/**
 * 首页主界面
 */
public abstract class ZakerStyleHomeActivity extends SlidingFragmentActivity {
	/**
	 * Builds the request body for the top-news call and parses its reply into News objects.
	 */
	private HomeXml homeXml;
	private AutoScrollViewPager imageViewPager;
	private ImageViewPagerAdapter topNewsAdapter = null;
	/**
	 * One inflated page view per entry of news, in the same order; the pager adapter serves these
	 * views directly.
	 */
	private ArrayList<View> imageList;
	private LinearLayout indicator;
	/**
	 * News shown in the banner; it must be assigned before initTopImageViews runs, because
	 * initIndicator reads the first title from it.
	 */
	private List<News> news;
	private TopNewsManager topNewsManager;
	/**
	 * Both timing fields are read only in init, so a subclass constructor can change them before
	 * onCreate runs.
	 */
	protected int stopTime;// 滚动循环时间
	private Fragment rightFragment;

	protected int durationTime;// 滚动速度(1~10)
	private final String TAG = "ZakerStyleHomeActivity";
	/**
	 * Builds the request body for the welcome-image call and parses its reply.
	 */
	private WelcomeXml xml;
	private LinearLayout menuContainer;

	public ZakerStyleHomeActivity() {
		super();
		// 6 * 1000 gives a 6000 ms pause between automatic page changes.
		this.stopTime = 6 * 1000;
		this.durationTime = 10;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_zaker);
		setBehindContentView(R.layout.right_menu);
		Drawable bgDrawable = this.getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundColorId());
		getSupportActionBar().setBackgroundDrawable(bgDrawable);
		getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// The menu sits on the right, and TOUCHMODE_NONE means a swipe on the content never opens
		// it; it is opened only through the action-bar item handled in onMenuItemSelected.
		sm.setMode(SlidingMenu.RIGHT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 设置右边（二级）侧边栏
		rightFragment = new SettingFragment();

		sm.setSecondaryMenu(R.layout.right_menu);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);

		sm.setFadeDegree(0.35f);
		// The settings fragment is placed into R.id.right_fl of the right_menu layout, which
		// serves as both the behind view and the secondary menu.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_fl, rightFragment).commit();
		getSupportActionBar().setTitle("");

		homeXml = new HomeXml();
		xml = new WelcomeXml();
		topNewsManager = new TopNewsManager();
		// init must run first: it builds the banner and its first adapter before any network reply
		// can replace them.
		init();
		initMenuContainer();
		checkServerWelcomeImages();
		update();
	}

	/**
	 * 初始化主页GUI
	 */
	private void init() {
		imageList = new ArrayList<View>();
		// Cached news is loaded before the pager is looked up, so the banner shows right away
		// while loadTopNews fetches fresh data.
		news = initTopNews();

		imageViewPager = (AutoScrollViewPager) findViewById(R.id.home_imge_view_pager);
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		initTopImageViews(news);
		topNewsAdapter = new ImageViewPagerAdapter();
		imageViewPager.setAdapter(topNewsAdapter);
		imageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		imageViewPager.setInterval(stopTime);
		imageViewPager.setScrollDurationFactor(durationTime);
		imageViewPager.startAutoScroll();// 开始轮播
		// The fetch runs after the first adapter is attached; a successful reply swaps in a new
		// adapter and leaves the old one unused.
		loadTopNews();
	}

	/**
	 * 初始化ViewPager资源
	 */
	private void initTopImageViews(List<News> news) {
		// Each listener captures its own final News, so a tap always opens the article of the page
		// that was tapped.
		for (final News n : news) {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.net_image_page, null);
			NetImageView iv = (NetImageView) rl
					.findViewById(R.id.net_image_page_view);
			iv.setBackgroundResource(Resource.getInstance()
					.getTopDefaultImageId());
			// The default background set just above stays visible behind the image until the one
			// from the URL has loaded.
			iv.setImageUrl(n.getImageUrl(), -1);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(n);
				}
			});
			imageList.add(rl);
		}
		// Dots are rebuilt from imageList after every page has been added, giving exactly one dot
		// per page.
		initIndicator();
	}

	private void loadTopNews() {
		HttpClient httpClient = new HttpClient();
		// If no server address has been set, nothing is fetched and the cached banner stays as it
		// is.
		if (ServerAddress.getInstance() != null) {
			String urlStr = ServerAddress.getInstance().bind(
					Constants.HttpUrl.HOME_TOP_SCROLL_URL);
			LogUtil.d(TAG, "top news urlStr:" + urlStr);
			String data = homeXml.generateCommonRequestXml();
			LogUtil.d(TAG, "top news data:" + data);
			httpClient.sendRequest(urlStr, data, new HttpClientCallback() {
				@Override
				public void onResponse(String result, String url) {
					LogUtil.d(TAG, "top news result:" + result);
					ArrayList<News> parsedNews;
					try {
						parsedNews = homeXml
								.convertHomeTopScrollResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(getApplicationContext(), "获取顶部滚动图片出错",
								Toast.LENGTH_LONG).show();
						return;
					}

					// A null or empty reply keeps both the cache and the current pages, so the
					// banner never turns blank on a bad fetch.
					if (parsedNews != null && parsedNews.size() > 0) {
						topNewsManager.deleteNews();
						topNewsManager.insertNews(parsedNews);
						imageList.clear();
						// news is assigned before initTopImageViews because initIndicator, which
						// that method calls, reads news.get(0) for the title.
						news = parsedNews;

						LogUtil.d(TAG, "top news 清除数据完毕");
						// 初始化新闻数据
						initTopImageViews(parsedNews);
						// 修改数据
						topNewsAdapter = new ImageViewPagerAdapter();
						// A new adapter is attached instead of only calling notifyDataSetChanged
						// on the old one, so the pager drops the pages it had built from the old
						// list.
						imageViewPager.setAdapter(topNewsAdapter);
						topNewsAdapter.notifyDataSetChanged();
						LogUtil.d(TAG, "top news 刷新界面");
					}
				}
			});
		}
	}

	/**
	 * 初始化显示的图片
	 */
	protected List<News> initTopNews() {
		return topNewsManager.getNewsList();
	}

	/**
	 * 初始化指示器 (小白点)
	 */
	private void initIndicator() {
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		// Old dots are removed first, so a refresh from three pages to five leaves exactly five
		// dots.
		indicator.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);

		for (int i = 0; i < imageList.size(); i++) {
			View view = inflater.inflate(R.layout.home_top_indicator_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			indicator.addView(view, lp);
		}

		// 初始化第一个点的颜色
		if (indicator.getChildCount() > 0) {
			View select = indicator.getChildAt(0);
			ImageView iv = (ImageView) select
					.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource.getInstance()
					.getIndicatorDotResource()
					.getSelectedIndicatorDotResourceId());
			TextView text = (TextView) findViewById(R.id.home_indicator_text_view);
			text.setText(news.get(0).getTitle());
		}
	}

	/**
	 * 条目点击事件
	 * 
	 * @param n
	 */
	private void itemClick(News n) {
		Intent intent = new Intent(this, NewsWebViewActivity.class);
		// The News is passed whole in the intent under the key "news".
		intent.putExtra("news", n);
		startActivity(intent);
	}

	/**
	 * 初始化菜单选项
	 */
	private void initMenuContainer() {
		menuContainer = (LinearLayout) findViewById(R.id.home_menu_ll);
		// Items are laid out three to a row; each row inflates one layout that holds three slots.
		List<MenuItem> menuItems = initHomeMenuItem();
		// 后两个位置的控件沿用上一行创建的视图
		ImageView menuImage2 = null;
		TextView menuName2 = null;
		ImageView menuImage3 = null;
		TextView menuName3 = null;
		RelativeLayout menuLayout2 = null;
		RelativeLayout menuLayout3 = null;
		for (int i = 0; i < menuItems.size(); i++) {
			final MenuItem item = menuItems.get(i);
			ImageView menuImage1;
			TextView menuName1;
			// 每3个菜单创建一个菜单项
			if (i % 3 == 0) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.home_menu_grid_view_item_zaker, null);
				// 具体的资源分别进行初始化
				menuImage1 = (ImageView) view.findViewById(R.id.menu_image_ic_1);
				menuImage2 = (ImageView) view.findViewById(R.id.menu_image_ic_2);
				menuImage3 = (ImageView) view.findViewById(R.id.menu_image_ic_3);
				menuName1 = (TextView) view.findViewById(R.id.menu_text_name_1);
				menuName2 = (TextView) view.findViewById(R.id.menu_text_name_2);
				menuName3 = (TextView) view.findViewById(R.id.menu_text_name_3);

				RelativeLayout menuLayout1 = (RelativeLayout) view
						.findViewById(R.id.home_menu_horizontal_rl_1);
				menuLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
				menuLayout2 = (RelativeLayout) view
						.findViewById(R.id.home_menu_horizontal_rl_2);
				menuLayout3 = (RelativeLayout) view
						.findViewById(R.id.home_menu_horizontal_rl_3);
				// 添加子菜单项
				menuContainer.addView(view);
				menuImage1.setBackgroundResource(item.getImageResId());
				menuName1.setText(item.getTitle());
			} else if (i % 3 == 1) {
				// A second or third slot is made visible only when an item lands in it.
				menuLayout2.setVisibility(View.VISIBLE);
				menuImage2.setBackgroundResource(item.getImageResId());
				menuName2.setText(item.getTitle());
				menuLayout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
			} else if (i % 3 == 2) {
				menuLayout3.setVisibility(View.VISIBLE);
				menuImage3.setBackgroundResource(item.getImageResId());
				menuName3.setText(item.getTitle());
				menuLayout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
			}
		}
	}

	/**
	 * 监听顶部图片滚动
	 */
	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the new page index; it indexes news and is compared with each dot's index,
			// so news must have at least as many entries as there are dots.
			int count = indicator.getChildCount();
			for (int i = 0; i < count; i++) {
				News n = news.get(arg0);
				View view = indicator.getChildAt(i);
				TextView text = (TextView) findViewById(R.id.home_indicator_text_view);
				text.setText(n.getTitle());
				ImageView iv = (ImageView) view
						.findViewById(R.id.home_top_indicator_iv);
				// Only the dot at the current page gets the selected image; all others get the
				// unselected one, so exactly one dot is highlighted.
				if (i == arg0) {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getSelectedIndicatorDotResourceId());
				} else {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getUnSelectedIndicatorDotResourceId());
				}
			}
		}

	}

	/**
	 * 图片适配器
	 */
	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page itself is removed: a refresh may already have replaced imageList.
			View iv = (View) object;
			container.removeView(iv);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view itself is the key object, which is why isViewFromObject compares
			// by identity.
			View iv = imageList.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 初始化主页菜单项，包括图标和标题
	 */
	protected abstract List<MenuItem> initHomeMenuItem();

	@Override
	protected void onPause() {
		// 停止滚动
		super.onPause();
		// Scrolling stops while the screen is not in the foreground and starts again in onResume.
		imageViewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		// 启动滚动
		super.onResume();
		imageViewPager.startAutoScroll();
	}

	/**
	 * Does nothing here; subclasses override it to react to a tapped grid entry.
	 */
	protected void onMenuClick(View convertView, MenuItem item) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is checked in onMenuItemSelected to open the right-hand settings menu.
		menu.add(Menu.NONE, 0, 1, "个人信息").setIcon(R.drawable.personal_infor)
				.setTitle("个人信息").setVisible(true).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		// The action-bar home button closes the screen; every other item is also passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			if (item.getItemId() == 0)
				showSecondaryMenu();
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	private void checkServerWelcomeImages() {
		HttpClient httpClient = new HttpClient();
		String data = xml.generateCommonRequestXml();
		String url = ServerAddress.getInstance().bind(
				Constants.HttpUrl.WELCOME_IMAGE_URL);
		httpClient.sendRequest(url, data, new HttpClientCallback() {

			@Override
			public void onResponse(String result, String url) {
				// A reply that cannot be parsed is ignored with no message, and the welcome images
				// on disk stay unchanged.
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

	/**
	 * 更新服务器返回的欢迎界面图片
	 * 
	 * @param imageList
	 */
	private void updateWelcomeImages(List<WelcomeImage> imageList) {
		if (imageList == null || imageList.isEmpty())
			return;
		// Files are named by changeUrlToName, so each image's URL is compared with the file names
		// through that same mapping.
		String path = DeviceParamters.getInstance().getDataFolder() + "welcome";
		File folder = new File(path);
		File[] fl = folder.listFiles();
		// When the folder is empty, fl.length is 0, the first image's mismatchCount is also 0, and
		// so the download starts.
		boolean allImagesStored = true;
		if (fl != null) {
			// mismatchCount counts the local files whose name differs from this image's name. If it equals
			// fl.length, no file matches, so the image is missing and a download is needed.
			for (WelcomeImage i : imageList) {
				int mismatchCount = 0;
				for (int m = 0; m < fl.length; m++) {
					String fileName = fl[m].getName();
					String imageName = changeUrlToName(i.getUrl());
					if (!fileName.equals(imageName)) {
						mismatchCount = mismatchCount + 1;
					}
				}
				if (mismatchCount == fl.length) {
					allImagesStored = false;
					break;
				}
			}
			// Returns only if every image has a matching file and the counts are equal; an extra
			// stale file also starts the task, which then deletes it.
			if (allImagesStored && imageList.size() == fl.length) {
				return;
			}

			ImageDownloadAsyncTask task = new ImageDownloadAsyncTask();
			task.execute(imageList);
		}
	}

	private void update() {
		String updateUrl = ServerAddress.getInstance().bind(
				Constants.HttpUrl.LOAD_UPDATE_LASTVERSION);
		UpdateManager update = new UpdateManager(this, false, updateUrl, "", "",
				UserManager.getInstance().getUserAreaCode());
		update.update();
	}

	/**
	 * 执行下载图片的异步线程
	 */
	private final class ImageDownloadAsyncTask
			extends
				AsyncTask<Object, Integer, File> {

		@SuppressWarnings("unchecked")
		@Override
		protected File doInBackground(Object... params) {

			// The download task receives the list as its only argument; in updateWelcomeImages the
			// task is started only when the welcome folder could be listed.
			List<WelcomeImage> imageList = (List<WelcomeImage>) params[0];
			// 所有图片下载
			for (WelcomeImage i : imageList) {
				// 判断图片是否存在
				String path = DeviceParamters.getInstance().getDataFolder()
						+ "welcome";
				String name = changeUrlToName(i.getUrl());
				File folder = new File(path + "/" + name);
				// An image whose file already exists is skipped, so only missing images are
				// fetched.
				if (!folder.exists()) {
					folder = new File(path);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					URL url = null;
					// 下载的图片
					HttpURLConnection httpConnection = null;
					InputStream inputStream = null;
					FileOutputStream oupt = null;
					File file = null;

					try {
						try {
							url = new URL(i.getUrl());
						} catch (Exception e) {
							// A URL that cannot be parsed skips only that image; the finally block
							// still runs with nothing to close.
							continue;
						}
						httpConnection = (HttpURLConnection) url
								.openConnection();
						httpConnection.setRequestMethod("GET");
						// The connection times out after 10 s and each read after 30 s.
						httpConnection.setConnectTimeout(10000);// 设置连接超时时间
						httpConnection.setReadTimeout(30000);
						inputStream = httpConnection.getInputStream();
						file = new File(path, name);
						if (!file.exists()) {
							file.createNewFile();
						}

						oupt = new FileOutputStream(file);
						// 计算开始写入文件的时间
						long starttime = System.currentTimeMillis();
						byte[] buffer = new byte[512];
						int len = -1;
						// 循环读取
						while ((len = inputStream.read(buffer)) != -1) {
							// 判断解析是否超时
							oupt.write(buffer, 0, len);
							// A single file that takes more than 10 minutes (1000 * 60 * 10 ms) to
							// write is cut off by the thrown exception, so the catch below deletes
							// it.
							if ((System.currentTimeMillis() - starttime) > 1000 * 60 * 10) {
								LogUtil.d("NetImageView", "写入文件超时" + params[0]);
								throw new Exception();
							}
						}
						oupt.flush();
						oupt.close();
					} catch (Exception e) {
						// 文件已经生成，但可能数据没有写完整，需要删除该文件。
						try {
							if (oupt != null) {
								oupt.close();
							}
						} catch (IOException e1) {
						}
						// A partial file is deleted so that the exists() check above does not skip
						// it on a later run.
						if (file != null) {
							file.delete();
						}
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (httpConnection != null) {
							httpConnection.disconnect();
						}
					}
				}
			}

			// 删除服务器已不再返回的图片
			ArrayList<File> temoFiles = new ArrayList<File>();
			String path = DeviceParamters.getInstance().getDataFolder()
					+ "welcome";
			File folder = new File(path);
			File[] files = folder.listFiles();
			// Cleanup: a file is kept if its name ends with the mapped name of any image in the
			// current reply; all other files are deleted.
			for (File f : files) {
				boolean flag = true;
				for (WelcomeImage i : imageList) {
					String fileName = changeUrlToName(i.getUrl());
					if (files != null) {
						LogUtil.d(TAG, "1 " + f.getName());
						LogUtil.d(TAG, "2 " + fileName);
						if (f.getName().endsWith(fileName)) {
							flag = false;
						}
					}

				}
				if (flag) {
					temoFiles.add(f);
				}
			}
			for (int i = 0; i < temoFiles.size(); i++) {
				temoFiles.get(i).delete();
			}
			// The result is not used; the task works only through the files it writes and deletes.
			return null;
		}
	}

	private String changeUrlToName(String url) {
		String urlName = url.replaceAll(":", "_").replaceAll("//", "_")
				.replaceAll("/", "_").replaceAll("=", "_")
				.replaceAll(",", "_").replaceAll("&", "_");
		urlName = urlName.replaceAll(Pattern.quote("?"), "_").replaceAll(" ",
				"_");
		return urlName;
	}
}
