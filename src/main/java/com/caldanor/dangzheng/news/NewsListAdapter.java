/*
 * List adapter that keeps its own copy of news rows and binds each row's image, title, description
 * and play icon. addNewsList appends and clearData empties the list, and callers must call
 * notifyDataSetChanged afterwards, as NewsFragment does after each load. Each bind sets every view
 * state, so recycled rows show no leftover values.
 */
package com.caldanor.dangzheng.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	private List<News>newsList;
	
	private Context context;
	
	private NewsManager newsManager = new NewsManager();
	public NewsListAdapter(Context context) {
		this.context = context;
		newsList = new ArrayList<News>();
		
	}
	
	public void clearData() {
		newsList.clear();
	}
	
	public void addNewsList(List<News> list) {
		// addAll copies the references, so later changes to the caller's list do not reach the
		// adapter.
		newsList.addAll(list);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when rows are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Inflated only when there is no recycled row to reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.news_listview_item_view, null);
		}
		// The separator is hidden on the first row only; both branches set it because a recycled
		// row may carry either state.
		if(position == 0)
			convertView.findViewById(R.id.news_line_view).setVisibility(View.GONE);
		else
			convertView.findViewById(R.id.news_line_view).setVisibility(View.VISIBLE);
		
		NetImageView iv = (NetImageView)convertView.findViewById(R.id.news_image_view);
		ImageView playIco = (ImageView)convertView.findViewById(R.id.playIco);
		TextView titleTv = (TextView)convertView.findViewById(R.id.news_title);
		TextView descriptionTv = (TextView)convertView.findViewById(R.id.news_description);
		News n = newsList.get(position);
		// The placeholder background is set on every bind, before the row's image URL is given.
		iv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
		iv.setImageUrl(n.getImageUrl(), 100);
		titleTv.setText(n.getTitle());
		
		String description = n.getDescription();
		// Descriptions longer than 31 characters keep their first 29 plus "...", e.g. 40
		// characters become 32; a 31-character description stays whole.
		if(description.length() > 31) {
			description = description.substring(0, 29) + "...";
		}
		
		descriptionTv.setText(description);
		
		// Tag "1001" shows the play icon, and any other tag or none hides it, since convertView
		// may be a recycled row.
		if(n.getTagid() != null && n.getTagid().equals("1001")){
			playIco.setVisibility(View.VISIBLE);
		}else{
			playIco.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
		
	
}
