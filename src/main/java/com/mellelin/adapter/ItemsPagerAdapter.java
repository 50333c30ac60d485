/*
 * Supplies a pager with one ItemPageFragment per Item, building a new fragment for each requested
 * position; update replaces the list and notifies the pager.
 */
package com.mellelin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mellelin.data.Item;
import com.mellelin.fragment.ItemPageFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemsPagerAdapter extends FragmentStatePagerAdapter {

	List<Item> items;

	public ItemsPagerAdapter(FragmentManager fm) {
		super(fm);
		this.items = new ArrayList<Item>();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call constructs a fresh fragment wrapping the item at that position, so the list
		// must still hold that index.
		return new ItemPageFragment(items.get(position));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void update(List<Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

}
