/*
 * Supplies rows for a list of user comments. Each row is inflated once from a layout, and its
 * child views are cached in a holder stored as the view's tag. On every call the row is rebound to
 * the comment at that position. The count and the items are read straight from the list given to
 * the constructor, so changes to that list show on the next refresh.
 */
package com.melsanix.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Comment;

import java.util.List;

/**
 * 用来显示评论内容的adapter
 */
public class CommentsAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Held by reference as passed in; getCount and getItem read it on each call.
	 */
	List<Comment> comments;
	LayoutInflater mInflater;

	public CommentsAdapter(Context context, List<Comment> ourcomment) {
		this.context = context;
		this.comments = ourcomment;
		mInflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse: inflate one and cache its
		// children in a holder, so later rebinding skips the findViewById lookups.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.usercomment_item, null);

			holder = new MyViewHolder();

			holder.username = (TextView) convertView.findViewById(R.id.username);

			holder.usercomment = (TextView) convertView
					.findViewById(R.id.usercommet);

			holder.phone = (TextView) convertView.findViewById(R.id.phoneMode);

			holder.time = (TextView) convertView.findViewById(R.id.time);

			holder.img = (ImageView) convertView.findViewById(R.id.coment_level);

			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}

		Comment comment = getItem(position);

		// A null or empty nickname falls back to the anonymous-nick string resource.
		if (comment.getUn() != null && comment.getUn().length() > 0) {
			holder.username.setText(comment.getUn());
		} else {
			holder.username.setText(R.string.nick_anonymous);
		}

		holder.usercomment.setText(comment.getRc());
		holder.phone.setText(comment.getPm());

		holder.time.setText(comment.getRd());

		// Level 1 shows the up icon and level 2 the down icon; any other value hides it with GONE
		// so it takes no space. Visibility is set in every branch because a recycled row may still
		// carry the previous comment's state.
		if (comment.getRemarklevel() == 1) {
			holder.img.setImageResource(R.drawable.upflow);
			holder.img.setVisibility(View.VISIBLE);
		} else if (comment.getRemarklevel() == 2) {
			holder.img.setImageResource(R.drawable.downflow);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views; one instance lives in each inflated row's tag.
	 */
	static class MyViewHolder {
		TextView username;
		TextView usercomment;
		TextView phone;// 手机型号

		TextView time;// 时间
		ImageView img;
	}

}
