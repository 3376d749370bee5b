/*
 * Shows two picture lists behind a pair of tab views, one for public pictures and one for the
 * user's own, swapping the chosen list into the same container on each tab click. The public list
 * is placed and shown while the view is built. The other list is only created up front and gets
 * its onShow call the first time its tab is clicked. The options menu holds an upload action that
 * opens the picture-adding screen.
 */
package com.caldanor.dangzheng.media;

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
import com.caldanor.dangzheng.tab.ColumnFragment;

public class PictureFragment extends ColumnFragment {
	
	/**
	 * Both child fragments are created once in onCreate, so each tab switch puts back the same
	 * instance rather than a new one.
	 */
	private ColumnFragment publicColumnFragment;
	private ColumnFragment myColumnFragment;
	
	private View publicView;
	private View myView;
	
	MediaResource mediaResource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaResource = Resource.getInstance().getMediaResource();
		publicColumnFragment = new PublicPictureFragment();
		myColumnFragment = new MyPictureFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picture, null);
		initViews(view);
		return view;
	}
	
	private void initViews(View view){
		publicView = view.findViewById(R.id.public_picture);
		publicView.setBackgroundResource(mediaResource.getPictureBottomBg());
		publicView.setSelected(true);
		TextView publicTitle = (TextView)view.findViewById(R.id.public_title_tv);
		publicTitle.setText(Resource.getInstance().getMediaResource().getPaiKeBoKeFragmetTitles()[0]);
		
		TextView myTitle = (TextView)view.findViewById(R.id.my_title_tv);
		myTitle.setText(Resource.getInstance().getMediaResource().getPaiKeBoKeFragmetTitles()[1]);
		
		// This listener reads myView, which is assigned further down in this method; it is set
		// before any click can arrive.
		publicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(publicColumnFragment);
				publicView.setSelected(true);
				myView.setSelected(false);
			}
		});
		
		myView = view.findViewById(R.id.my_picture);
		myView.setBackgroundResource(mediaResource.getPictureBottomBg());
		myView.setSelected(false);
		myView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(myColumnFragment);
				// The flag is an instance field, so onShow runs for the own-pictures list at most
				// once per PictureFragment, even when the view is built again; the public list's
				// onShow runs on every view build.
				if(!isMyPictureFragmentShown){
					isMyPictureFragmentShown = true;
					myColumnFragment.onShow();
				}
				publicView.setSelected(false);
				myView.setSelected(true);
			}
		});
		
		changeFragment(publicColumnFragment);
		publicColumnFragment.onShow();
	}
	
	private boolean isMyPictureFragmentShown = false;
	
	/**
	 * Replaces whatever fills the picture container using the activity's fragment manager and
	 * commits at once.
	 */
	private void changeFragment(Fragment fragment){
		FragmentTransaction transacion = getActivity().getSupportFragmentManager().beginTransaction();
		transacion.replace(R.id.picture, fragment);
		transacion.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Id 1 is the upload item added in onCreateOptionsMenu; every other item goes to the
		// superclass.
		if (item.getItemId() == 1) {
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
		menu.add(0, 1, 0, "上传").setIcon(R.drawable.add_paiker)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
