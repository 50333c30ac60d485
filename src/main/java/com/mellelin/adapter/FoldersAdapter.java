/*
 * Binds a list of Folder objects to the rows of a list widget. Each row is inflated from
 * folder_item once, and its two TextViews are cached in a ViewHolder kept as the row's tag, so
 * recycled rows skip the lookups. getView picks the label from the position and the folder id, and
 * shows an unread badge only when the count is non-zero. updateData swaps in a new list and tells
 * the widget to redraw.
 */
package com.mellelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelin.R;
import com.mellelin.data.Folder;

import java.util.List;

public class FoldersAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Folder> folders;

	public FoldersAdapter(Activity activity, List<Folder> folders) {
		this.activity = activity;
		this.folders = folders;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a folder's id changes whenever updateData supplies a
		// reordered list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.folder_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Folder folder = (Folder) getItem(position);
		
		// Text
		if (position == 0) {
			// Row 0 always shows the all_items label, so the first folder's name is never
			// displayed.
			holder.text.setText(activity.getString(R.string.all_items));
		} else {
			// Every other row with an empty id gets the view_all label instead of its name.
			if (folder.getId().equals("")) {
				holder.text.setText(activity.getString(R.string.view_all));
			} else {
				holder.text.setText(folder.getName());
			}
		}
		
		// Count
		if (folder.getUnread() == 0) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setText(Integer.toString(folder.getUnread()));
			holder.count.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView text;
		public TextView count;
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(R.id.folderText);
		holder.count = (TextView) view.findViewById(R.id.folderCount);
		return holder;
	}

	public void updateData(List<Folder> folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}
}
