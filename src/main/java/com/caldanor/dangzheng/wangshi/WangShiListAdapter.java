/*
 * Keeps its own copy of the rows, added by addNewsList and emptied by clearData, and binds each to
 * a row with an image, a title and a shortened description. Neither change notifies the list, so
 * callers call notifyDataSetChanged afterwards.
 */
package com.caldanor.dangzheng.wangshi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻中列表适配器
 */
public class WangShiListAdapter extends BaseAdapter {

    private Context context;
    private List<News> newsList;

    /**
     * Only the data is cleared; the list is not notified.
     */
    public void clearData() {
        newsList.clear();
    }

    public WangShiListAdapter(Context context) {
        this.context = context;
        newsList = new ArrayList<News>();
    }

    public void addNewsList(List<News> items) {
        // addAll copies the elements, so clearing the caller's list later does not change these
        // rows.
        newsList.addAll(items);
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
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused and only its contents are reset.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.wangshi_listview_item_view,
                    null);
        }

        // The divider line is hidden on the first row only.
        if (position == 0) {
            view.findViewById(R.id.news_line_view).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.news_line_view).setVisibility(View.VISIBLE);
        }

        NetImageView iv = (NetImageView) view.findViewById(R.id.news_image_view);
        TextView titleTv = (TextView) view.findViewById(R.id.news_title);
        TextView descriptionTv = (TextView) view
                .findViewById(R.id.news_description);

        News n = newsList.get(position);
        iv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        iv.setImageUrl(
                n.getImageUrl(),
                100);
        titleTv.setText(n.getTitle());
        String description = n.getDescription();
        // Descriptions longer than 30 characters are cut to 27 characters plus "...", so a
        // 40-character text shows as 30 characters.
        if (description.length() > 30) {
            description = description.substring(0, 27) + "...";
        }
        descriptionTv.setText(description);
        return view;
    }
}
