/*
 * Binds Forum posts to list rows showing author, date, title, content, up to three thumbnails and
 * the replies. Optional review-status and delete controls appear when check is set, and a reply
 * area appears when replyable is set. Data only grows through addForumList until clearData is
 * called. Neither method refreshes the list, so callers must notify the adapter themselves. Delete
 * confirmations and reply taps are passed to the IOnListItemClick listener with the tapped Forum,
 * and thumbnail taps open NetImageViewActivity with the large image URL.
 */
package com.caldanor.dangzheng.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class ForumListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds the adapter's own list. addForumList copies entries into it instead of keeping the
     * caller's list.
     */
    private List<Forum> forumList;

    public ForumListAdapter(Context context) {
        this.context = context;
        this.forumList = new ArrayList<Forum>();
    }

    public void clearData() {
        forumList.clear();
    }

    public void addForumList(List<Forum> forumList) {
        this.forumList.addAll(forumList);
    }

    @Override
    public int getCount() {
        return forumList.size();
    }

    @Override
    public Object getItem(int position) {
        return forumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across clearData and reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every part below resets visibility or content that a
        // previous post may have left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.forum_listview_item_view, null);
        }

        final Forum forum = forumList.get(position);
        ViewGroup replyContainer = (ViewGroup) convertView.findViewById(R.id.replay_container);

        TextView authorTextView = (TextView) convertView.findViewById(R.id.forum_author);
        TextView dateTimeTextView = (TextView) convertView.findViewById(R.id.forum_datetime);
        TextView forumContentTextView = (TextView) convertView.findViewById(R.id.forum_content);
        TextView forumTitle = (TextView) convertView.findViewById(R.id.forum_title);


        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);

        View checkView = convertView.findViewById(R.id.shenhe);

        TextView checkTextView = (TextView) convertView.findViewById(R.id.shenhetextview);
        String status = forum.getCheckflag();
        // The status box appears only when check is on and the post has a status. The checks on
        // "0", "1" and "2" run in that order on a substring match. For example, a status of "10"
        // contains "0" and shows as pending.
        if (check && status != null) {		//有审核框
            checkView.setVisibility(View.VISIBLE);
            if (status.indexOf("0") >= 0) {
                checkTextView.setText("审核状态：待审核");
            } else if (status.indexOf("1") >= 0) {
                checkTextView.setText("审核状态：通过审核");
            } else if (status.indexOf("2") >= 0) {
                checkTextView.setText("未通过审核，审核意见：" + forum.getCheck());
            }

            // Delete is offered for pending ("0") or rejected ("2") posts and hidden for approved
            // ones.
            if (status.indexOf("0") >= 0 || status.indexOf("2") >= 0) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }

            delete.setClickable(true);
            // Re-registered on every bind, so the listener holds the Forum for this position. The
            // callback runs only after the dialog's confirm button is pressed.
            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                        .setTitle("删除提示")
                        .setMessage("确定删除所选条目 ")
                        .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (iOnListItemClick != null) {
                                        iOnListItemClick.onDeleteClickCallback(forum);
                                    }
                                }
                            })
                        .setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                }
            });
        }else{
            // Without check or without a status, both the status box and delete are hidden.
            checkView.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }





        authorTextView.setText(forum.getAuthor());
        dateTimeTextView.setText(forum.getDatetime());
        forumContentTextView.setText(forum.getContent());
        forumTitle.setText(forum.getTitle());
        View ll = convertView.findViewById(R.id.forum_ll);
        if (forum.getImages() == null || forum.getImages().isEmpty()) {
            ll.setVisibility(View.GONE);
        } else {
        	ll.setVisibility(View.VISIBLE);
        }
        // Only the first three images get a slot. Any further images are skipped. A reused row
        // still holds the previous post's images, so every slot is hidden until it is filled.
        ll.findViewById(R.id.net_image_1).setVisibility(View.INVISIBLE);
        ll.findViewById(R.id.net_image_2).setVisibility(View.INVISIBLE);
        ll.findViewById(R.id.net_image_3).setVisibility(View.INVISIBLE);
        int index = 0;
        // A null image list is treated as empty, so all three slots stay hidden.
        for (final Image i : forum.getImages() == null ? new ArrayList<Image>() : forum.getImages()) {
        	index ++;
        	NetImageView image = null;
        	if(index == 1){
        		image = (NetImageView) ll.findViewById(R.id.net_image_1);
        	} else if(index == 2){
        		image = (NetImageView) ll.findViewById(R.id.net_image_2);
        	} else if(index == 3){
        		image = (NetImageView) ll.findViewById(R.id.net_image_3);
        	}
        	// image stays null from the fourth image on.
        	if(image != null){
        		image.setVisibility(View.VISIBLE);
        		image.setImageUrl(i.getSmall_image_url(), 100, true);
            	image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("larger_image_url", i.getLarger_image_url());
						intent.setClass(context, NetImageViewActivity.class);
						// Needed because context may not be an Activity, and starting an activity
						// from a non-Activity context needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
        	}
		}

        // Clears replies added when this row last showed another post. Otherwise they would pile
        // up.
        replyContainer.removeAllViews();
        // Each reply is inflated fresh on every bind. getReplys must not be null here.
        for (Reply r : forum.getReplys()) {
            View reply = LayoutInflater.from(context).inflate(R.layout.forum_reply_item, null);
            TextView replyAuthor = (TextView) reply.findViewById(R.id.reply_author);
            TextView replyContent = (TextView) reply.findViewById(R.id.reply_content);
            replyAuthor.setText(r.getAuthor() + ":");
            replyContent.setText(r.getContent() + " (" + r.getDatetime() + ")");

            replyContainer.addView(reply);
        }

        ViewGroup view = (ViewGroup) convertView.findViewById(R.id.reply_ll);
        // When replyable, a tap on the reply area passes the Forum to the listener, if one is set.
        if(replyable){
        	view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(iOnListItemClick != null){
                        iOnListItemClick.onReplyClickCallback(forum);
                    }
                }
            });
		}else{
			view.setVisibility(View.GONE);
		}


        return convertView;
    }

    /**
     * May be null. Every callback site checks for null before calling it.
     */
    public IOnListItemClick iOnListItemClick;


    public IOnListItemClick getiOnListItemClick() {
        return iOnListItemClick;
    }

    public void setiOnListItemClick(IOnListItemClick iOnListItemClick) {
        this.iOnListItemClick = iOnListItemClick;
    }
    /**
     * Implemented by the screen that owns the list, which carries out the reply and delete actions
     * for the given Forum.
     */
    public interface IOnListItemClick {
        public void onReplyClickCallback(Forum forum);
        public void onDeleteClickCallback(Forum forum);
    }
    
    private boolean replyable = false;

	public boolean isReplyable() {
		return replyable;
	}

	public void setReplyable(boolean replyable) {
		this.replyable = replyable;
	}
    /**
     * Turns on the review-status box and the delete button in each row.
     */
    private boolean check=false;
    public void setCheck(boolean check) {
		this.check = check;
	}

}
