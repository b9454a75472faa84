/*
 * Adapter that binds drawer menu rows, each with a title, an icon and an optional count badge. A
 * row gets the selected background when its view type equals the static MainActivity.mCurrentView
 * for one of the seven listed types. Badge counts are read from AeonApplication each time a row is
 * bound, so changed counts appear only when rows are bound again.
 */
package cn.com.valneren.tlab.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, so later changes to it show once the list rebinds.
	 */
	private List<DrawerListItem> mItems;
	
	private Context mContext;

	public DrawerListAdapter(Context context, List<DrawerListItem> data) {
		mInflater = LayoutInflater.from(context);
		mItems = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public DrawerListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerListItem item = getItem(position);

		// A recycled row is reused as-is, so every branch below must set the background and badge
		// explicitly.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		// Only a row whose type equals the current view is highlighted; for example, with
		// mCurrentView at VIEW_NEWS only the news row gets menu_body_bg_sel, and every other row
		// is reset to menu_body_bg.
		if (MainActivity.mCurrentView == MainActivity.VIEW_COUPON && item.getViewType() == MainActivity.VIEW_COUPON) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_NEWS && item.getViewType() == MainActivity.VIEW_NEWS) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_CAMPAIGN && item.getViewType() == MainActivity.VIEW_CAMPAIGN) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_STORE && item.getViewType() == MainActivity.VIEW_STORE) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_USER && item.getViewType() == MainActivity.VIEW_USER) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_OTHER && item.getViewType() == MainActivity.VIEW_OTHER) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else if (MainActivity.mCurrentView == MainActivity.VIEW_COUPON_HISTORY && item.getViewType() == MainActivity.VIEW_COUPON_HISTORY) {
			convertView.setBackgroundResource(R.drawable.menu_body_bg_sel);
		} else {
			convertView.setBackgroundResource(R.drawable.menu_body_bg);
		}

		TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
		ImageView itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
		TextView itemNum = (TextView) convertView.findViewById(R.id.item_num);
		itemTitle.setText(item.getTitle());
		itemIcon.setBackgroundDrawable(item.getIcon());
		
		// The cast assumes the application class is AeonApplication.
		AeonApplication app = (AeonApplication)mContext.getApplicationContext();
		
		// Type 1 shows couponCount, type 4 campaignCount and type 3 newsCount. Zero, or any other
		// type, hides the badge.
		if (item.getViewType() == MainActivity.VIEW_COUPON) {
			if (app.getCouponCount() == 0) {
				itemNum.setVisibility(View.GONE);
			} else {
				itemNum.setVisibility(View.VISIBLE);
				// Counts up to 98 are shown as numbers, while 99 or more show "..", e.g. 98
				// displays "98" and 120 displays "..". A negative count is not zero, so it is
				// shown as a number.
				if (app.getCouponCount() < 99) 
					itemNum.setText("" + app.getCouponCount());
				else 
					itemNum.setText("..");
			}
		} else if (item.getViewType() == MainActivity.VIEW_CAMPAIGN) {
			if (app.getCampaignCount() == 0) {
				itemNum.setVisibility(View.GONE);
			} else {
				itemNum.setVisibility(View.VISIBLE);
				if (app.getCampaignCount() < 99) 
					itemNum.setText("" + app.getCampaignCount());
				else 
					itemNum.setText("..");
			}
		} else if (item.getViewType() == MainActivity.VIEW_NEWS) {
			if (app.getNewsCount() == 0) {
				itemNum.setVisibility(View.GONE);
			} else {
				itemNum.setVisibility(View.VISIBLE);
				if (app.getNewsCount() < 99) 
					itemNum.setText("" + app.getNewsCount());
				else 
					itemNum.setText("..");
			}
		} else {
			// A recycled row may still show another type's badge.
			itemNum.setVisibility(View.GONE);
		}

		return convertView;
	}
}
