/*
 * Shows one of two forum lists in a shared container and switches between them with two tab views.
 * onCreate builds both child fragments, and onCreateView lays out the tabs and shows the public
 * list first. Each tab click swaps its fragment in through a FragmentTransaction and moves the
 * selected state. A single options-menu item, id 1, opens SendForumActivity to write a new post.
 */
package com.caldanor.dangzheng.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.media.MediaResource;
import com.caldanor.dangzheng.tab.ColumnFragment;

public class ForumFragmentNew extends ColumnFragment {
	private ColumnFragment myColumnFragment;
	private ColumnFragment publicColumnFragment;
	/**
	 * Guards the onShow call on myColumnFragment so that it runs only on the first click of its
	 * tab, not on every switch back.
	 */
	private boolean isMyForumFragmentShown = false;
	MediaResource mediaResource;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because the tab backgrounds are read from mediaResource
		// there. onCreate always precedes onCreateView.
		mediaResource = Resource.getInstance().getMediaResource();
		// Both child instances are made once here and the same objects are passed to replace on
		// every tab switch.
		publicColumnFragment = new AllForumFragment();
		myColumnFragment = new MyForumFragment();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_forum_new, null);
		initViews(view);
		return view;
	}
	private View publicView;
	private View myView;
	private void initViews(View view){
		publicView = view.findViewById(R.id.forum_public_picture);
		publicView.setBackgroundResource(mediaResource.getPictureBottomBg());
		// Starts selected to match the public fragment that initViews shows at its end.
		publicView.setSelected(true);
		publicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(publicColumnFragment);
				publicView.setSelected(true);
				myView.setSelected(false);

			}
		});
		TextView publicTitle = (TextView) view.findViewById(R.id.forum_public_title_tv);
		// Index 0 of the titles array labels the public tab and index 1 labels the user's tab.
		publicTitle.setText(Resource.getInstance().getMediaResource().getSheQingMinYiFragmentTitles()[0]);
		TextView myTitle = (TextView) view.findViewById(R.id.forum_my_title_tv);
		myTitle.setText(Resource.getInstance().getMediaResource().getSheQingMinYiFragmentTitles()[1]);
		
		myView = view.findViewById(R.id.forum_my_picture);
		myView.setBackgroundResource(mediaResource.getPictureBottomBg());
		myView.setSelected(false);
		myView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(myColumnFragment);
				publicView.setSelected(false);
				myView.setSelected(true);
				if (!isMyForumFragmentShown) {
					isMyForumFragmentShown = true;
					myColumnFragment.onShow();
				}
			}
		});
		
		// Initial content: the public list is shown and told once that it is visible. Its onShow
		// is not called again on later tab clicks.
		changeFragment(publicColumnFragment);
		publicColumnFragment.onShow();
	}
	private void changeFragment(Fragment fragment){
		// Uses the activity's fragment manager rather than a child manager. replace swaps out
		// whichever fragment currently sits in R.id.forum_picture.
		FragmentTransaction transacion = getActivity().getSupportFragmentManager().beginTransaction();
		transacion.replace(R.id.forum_picture,fragment);
		transacion.commit();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Id 1 is the item added in onCreateOptionsMenu. Any other item goes to the superclass.
		if (item.getItemId() == 1) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SendForumActivity.class);
			startActivity(intent);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the post item with id 1 and order 0, shown in the action bar when there is room.
		menu.add(Menu.NONE, 1, 0, "发言")
				.setIcon(R.drawable.add_sqmy)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
	}

}
