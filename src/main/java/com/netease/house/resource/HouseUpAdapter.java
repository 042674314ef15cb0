/*
 * Backs the rows of the listing list and has two modes: in normal mode a tap on a row opens the
 * detail screen for that listing, and in selection mode a tap toggles the row's check. A long
 * press on any row switches to selection mode, resets every item's isCheck flag and the checked
 * list, and asks the activity to change its title. mCheckList holds the selected items in tap
 * order, and each toggle reports the list's size to the activity through refreshTitleNum. The
 * fragment reads the selection through getCheckedList when it takes listings down.
 */
package com.netease.house.resource;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.sourcepage.HouseResDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HouseUpAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    private HouseResourceActivity mActivity;
    private List<HouseResourceData> mResourceList;
    /**
     * False means normal mode; true shows the checkboxes and turns taps into selection toggles.
     */
    private boolean mCheckVisible = false;
    /**
     * Kept in step with each item's isCheck flag, which is checked before any add or remove, so
     * one tap never adds an item twice.
     */
    private List<HouseResourceData> mCheckList = new ArrayList<HouseResourceData>();
    
	public HouseUpAdapter(HouseResourceActivity context, List<HouseResourceData> resourceList) {
		super();
		this.mActivity = context;
		// The list is held by reference; the fragment changes it in place and then calls
		// notifyDataSetChanged.
		this.mResourceList = resourceList;
		mInflater = LayoutInflater.from(mActivity);
	}

	public void setCheckVisible(boolean isVisible) {
		// The selection is cleared on both entering and leaving selection mode, but the flags are
		// reset only on entering, which is the next time they are read.
		mCheckList.clear();
		if (isVisible) {
			for (int i = 0; i < mResourceList.size(); i++) {
				HouseResourceData house = mResourceList.get(i);
				house.isCheck = false;
			}
		}
		mCheckVisible = isVisible;
	}
	
	public List<HouseResourceData> getCheckedList() {
		return mCheckList;
	}
	
	@Override
	public int getCount() {
		return mResourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HouseResourceData houseData = mResourceList.get(position);
		
		ViewHolder holder = null;
		// Rows are recycled: a new view stores its child views in a ViewHolder tag, and a reused
		// view gets them back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.house_up_item, null);
			holder = new ViewHolder();
			holder.mCheck = (CheckBox) convertView.findViewById(R.id.checked);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mCommunityName = (TextView) convertView.findViewById(R.id.community);
			holder.mPattern = (TextView) convertView.findViewById(R.id.pattern);
			holder.mArea = (TextView) convertView.findViewById(R.id.area);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are set again on every bind because a recycled view may last have shown
		// another position; the click closure captures this position's item and holder.
		convertView.setOnLongClickListener(longClickListener);
		final ViewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCheckVisible) {
					// Toggle example: with two items already chosen, tapping an unchecked one sets
					// isCheck to true and adds it to mCheckList, so the activity is told 3.
					if (houseData.isCheck) {
						holder1.mCheck.setChecked(false);
						houseData.isCheck = false;
						mCheckList.remove(houseData);
					} else {
						holder1.mCheck.setChecked(true);
						houseData.isCheck = true;
						mCheckList.add(houseData);
					}
					mActivity.refreshTitleNum(mCheckList.size());
				} else {
					String feature = "";
					String layouthall = "";
				    Intent intent =new Intent();  
				    if (houseData.feature != null) {
				    	// Spaces in the feature text become the list mark 、 for the description
				    	// extra, so "a b" becomes "a、b".
				    	feature = houseData.feature.replace(" ", "、");
				    }
				    if (houseData.layout != null && houseData.hall != null) {
				    	// Example: layout 3 and hall 2 give "3室2厅"; if either part is null, the
				    	// extra stays an empty string.
				    	layouthall = houseData.layout + "室" + houseData.hall + "厅";
				    }
				    intent.setClass(mActivity, HouseResDetailActivity.class);
				    if (houseData.hrefurl != null) {
				    	intent.putExtra("hrefurl", houseData.hrefurl);
				    }
				    if (houseData.xqname != null) {
				    	intent.putExtra("title", houseData.xqname);
				    }
				    if (houseData.productid != null) {
				    	intent.putExtra("productid", houseData.productid);
				    }
				    if (houseData.status != null) {
				    	intent.putExtra("status", houseData.status);
				    }
				    if (houseData.price != null) {
				    	// The price gets the 万 unit suffix; the optional extras are left out when
				    	// null, while description and layouthall below are always sent.
				    	intent.putExtra("price", houseData.price + "万");
				    }
				    if (houseData.cover != null) {
				    	intent.putExtra("cover", houseData.cover);
				    }
				    if (houseData.shareurl != null) {
				    	intent.putExtra("shareurl", houseData.shareurl);
				    }
				    intent.putExtra("description", feature);
				    intent.putExtra("layouthall", layouthall);

				    // The request code lets the activity tell this result apart.
				    mActivity.startActivityForResult(intent, HouseResourceActivity.RECOURCE_RESULT);
				}
			}
		});
		
		// The checkbox state is rewritten from isCheck on every bind, since a recycled row still
		// shows the previous item's check.
		if (mCheckVisible) {
			holder.mCheck.setVisibility(View.VISIBLE);
			if (houseData.isCheck) {
				holder.mCheck.setChecked(true);
			} else {
				holder.mCheck.setChecked(false);
			}
		} else {
			holder.mCheck.setVisibility(View.GONE);
		}
		
		fillItemData(holder, houseData);
		return convertView;
	}
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Only the first long press enters selection mode; later ones only consume the event.
			if (!mCheckVisible) {
				mActivity.changeTitleToText(HouseUpAdapter.this);
				setCheckVisible(true);
				// Rebinds every visible row so that its checkbox appears.
				notifyDataSetChanged();
			}
			// Returning true consumes the press, so the row's click listener does not fire as
			// well.
			return true;
		}
	};

	private void fillItemData(ViewHolder holder, HouseResourceData houseData) {
		holder.mTitle.setText(houseData.title);
		holder.mCommunityName.setText(houseData.xqname);
		// Joins layout and hall with the room and hall words taken from string resources.
		holder.mPattern.setText(houseData.layout + mActivity.getResources().getString(R.string.room) + houseData.hall + mActivity.getResources().getString(R.string.hall));
		holder.mArea.setText(houseData.area + "m²");
		holder.mPrice.setText(houseData.price + mActivity.getResources().getString(R.string.ten_thousand));
	}
	
	public static class ViewHolder{
		public CheckBox mCheck ;
		public TextView mTitle ;
		public TextView mCommunityName ;
		public TextView mPattern;
		public TextView mArea;
		public TextView mPrice;
	}
}
