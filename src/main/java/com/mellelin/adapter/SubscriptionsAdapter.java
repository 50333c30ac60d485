/*
 * Binds Subscription objects to rows built from subscription_item, showing a title, an icon loaded
 * through ImageLoad and an unread badge. Each row's views are found once and cached in a
 * ViewHolder set as the row's tag. updateData replaces the list and triggers a redraw, and
 * getCount treats a null list as empty.
 */
package com.mellelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelin.R;
import com.mellelin.data.Subscription;
import com.mellelin.imageload.ImageLoad;

import java.util.List;

public class SubscriptionsAdapter extends BaseAdapter {

	private List<Subscription> subscriptions;
	private LayoutInflater inflater;

	public SubscriptionsAdapter(Activity activity, List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the widget never asks getItem for a position in that
		// case.
		return subscriptions == null ? 0 : subscriptions.size();
	}

	@Override
	public Object getItem(int position) {
		return subscriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subscription_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Subscription subscription = (Subscription) getItem(position);
		holder.text.setText(subscription.getTitle());
		// The icon is requested again on every bind, so a recycled row is pointed at the new
		// subscription's icon rather than keeping the old one.
		ImageLoad.displayImage(subscription.getIconUrl(), holder.image);
		
		// Zero unread hides the badge. Any other value, for example 12, is shown as "12", and
		// visibility is set in both branches because rows are reused.
		if (subscription.getUnread() == 0) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setText(Integer.toString(subscription.getUnread()));
			holder.count.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView text;
		public TextView count;
		public ImageView image;
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(R.id.subscriptionText);
		holder.count = (TextView) view.findViewById(R.id.subscriptionCount);
		holder.image = (ImageView) view.findViewById(R.id.subscriptionFavicon);
		return holder;
	}

	/**
	 * The new list may be null, and getCount then reports no rows.
	 */
	public void updateData(List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
		notifyDataSetChanged();
	}
}
