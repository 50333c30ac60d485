/*
 * Binds a list of Item objects to list rows built from item_item, caching five views per row in a
 * ViewHolder stored as the row's tag. The list starts empty, so getCount is 0 until updateData
 * supplies items together with the showSubscription flag. That flag is read by getView on every
 * bind. It decides whether the subscription line is visible and what the row's accessibility
 * description says, and the star icon follows the item's starred state.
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
import com.mellelin.data.Item;
import com.mellelin.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Item> items;
	/**
	 * Defaults to false, so the subscription line stays hidden until updateData passes true.
	 */
	private boolean showSubscription;

	public ItemsAdapter(Activity activity) {
		this.activity = activity;
		this.items = new ArrayList<Item>();
		inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not values taken from the items, so they move whenever the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Item item = (Item) getItem(position);
		holder.text.setText(item.getTitle());
		// Utils.timeAgo turns the published value into relative text using the activity for its
		// resources.
		holder.time.setText(Utils.timeAgo(activity, item.getPublished()));

		// Subscription
		if (showSubscription) {
			// Every branch sets both the visibility and the content description, because recycled
			// rows keep whatever the previous item left there.
			holder.subscription.setText(item.getSubscription());
			holder.subscription.setVisibility(View.VISIBLE);
            // For example, title "Hello" and subscription "Blog" give the description "Hello.
            // Blog".
            holder.root.setContentDescription(item.getTitle() + ". " + item.getSubscription());
		} else {
			holder.subscription.setVisibility(View.GONE);
            holder.root.setContentDescription(item.getTitle());
		}

		// Star
		if (item.isStarred()) {
			holder.star.setVisibility(View.VISIBLE);
		} else {
			holder.star.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
        public ViewGroup root;
		public TextView text;
		public TextView subscription;
		public TextView time;
		public ImageView star;
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
        holder.root = (ViewGroup) view.findViewById(R.id.itemRoot);
		holder.text = (TextView) view.findViewById(R.id.itemText);
		holder.star = (ImageView) view.findViewById(R.id.itemStar);
		holder.subscription = (TextView) view.findViewById(R.id.itemSubscription);
		holder.time = (TextView) view.findViewById(R.id.itemTime);
		return holder;
	}

	/**
	 * Stores the caller's list reference as is and replaces the flag in the same step, so both
	 * take effect on the redraw that notifyDataSetChanged triggers.
	 */
	public void updateData(List<Item> items, boolean showSubscription) {
		this.items = items;
		this.showSubscription = showSubscription;
		notifyDataSetChanged();
	}

}
