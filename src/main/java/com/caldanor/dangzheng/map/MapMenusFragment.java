/*
 * Lists the titles of the current column's child columns and opens either the place search or a
 * tab screen. onCreateView gets the children of the inherited column field through
 * MenuManager.getNewsColumns and shows their titles in a ListView built in code. Every row opens
 * PoiSearchActivity. Options item id 1 opens MapActionBarTabActivity with this column's id.
 */
package com.caldanor.dangzheng.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.tab.MapActionBarTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The map column: lists its child columns. Tapping one opens the place search, and menu item 1
 * opens the child columns as tabs.
 */
public class MapMenusFragment extends ColumnFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<String> titles = new ArrayList<String>();
		// A new MenuManager on every view build; titles keep the order in which getNewsColumns
		// returns the columns.
		for(Column c : new MenuManager().getNewsColumns(column.getId())) {
			titles.add(c.getTitle());
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position and id are not read, so every row opens the same search screen with no
				// extras.
				startActivity(new Intent(getActivity(), PoiSearchActivity.class));
			}
		});
		return listView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Id 1 is the item added in onCreateOptionsMenu.
		if (item.getItemId() == 1) {
			Intent intent = new Intent(getActivity(), MapActionBarTabActivity.class);
			// The tab screen receives this column's id under the key parent_id.
			intent.putExtra("parent_id", column.getId());
			startActivity(intent);
		} else {
			// Any other item goes to the base class, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Added with id 1, the id onOptionsItemSelected tests for; it is shown in the action bar
		// when there is room.
		menu.add(Menu.NONE, 1, 0, "分类")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
