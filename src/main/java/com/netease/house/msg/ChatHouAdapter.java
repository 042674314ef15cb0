/*
 * Adapts a list of house resources for a list view, one row per HouseResourceData in the list
 * given at construction. Rows reuse their views through a ViewHolder stored as the view tag. Each
 * getView call fills the texts through fillItemData and sets a click listener that opens
 * HouseResDetailActivity with the listing's fields as extras, leaving out null ones. The list is
 * read directly on every call, so it must not be null.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.resource.HouseResourceData;
import com.netease.house.sourcepage.HouseResDetailActivity;

import java.util.List;

public class ChatHouAdapter extends BaseAdapter {
    private BaseTitleActivity mActivity;
    private List<HouseResourceData> mResourceList;
    private LayoutInflater mInflater;

    public ChatHouAdapter(BaseTitleActivity context, List<HouseResourceData> resourceList) {
        mActivity = context;
        // Keeps the caller's list reference, so changes to it appear after the adapter is
        // notified.
        mResourceList = resourceList;
        mInflater = LayoutInflater.from(mActivity);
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
        // The position doubles as the id; ids aren't stable across list changes.
        return position;
    }

    /**
     * Caches the five row TextViews, so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        public TextView mTitle;
        public TextView mCommunityName;
        public TextView mPattern;
        public TextView mArea;
        public TextView mPrice;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        final HouseResourceData houseData = mResourceList.get(position);
        View view = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.house_up_item, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView)view.findViewById(R.id.title);
            holder.mCommunityName = (TextView)view.findViewById(R.id.community);
            holder.mPattern = (TextView)view.findViewById(R.id.pattern);
            holder.mArea = (TextView)view.findViewById(R.id.area);
            holder.mPrice = (TextView)view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder it was given when inflated.
            holder = (ViewHolder)view.getTag();
        }

        // The listener is replaced on every bind, so a recycled row opens its current item,
        // captured as the final houseData.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String feature = "";
                String layouthall = "";
                Intent intent = new Intent();
                
                if (houseData.feature != null) {
                    // Spaces in the feature text become "、"; "a b" is passed as "a、b".
                    feature = houseData.feature.replace(" ", "、");
                }
                
                // The room/hall text is passed only when both parts exist, otherwise an empty
                // string is sent, as the row display does.
                if (houseData.layout != null && houseData.hall != null) {
                    // Layout "3" and hall "2" give "3", the room word, "2", then the hall word.
                    layouthall = houseData.layout + mActivity.getString(R.string.room) + houseData.hall
                            + mActivity.getString(R.string.hall);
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
                    // The price is sent with "万" appended to it.
                    intent.putExtra("price", houseData.price + "万");
                }

                if (houseData.cover != null) {
                    intent.putExtra("cover", houseData.cover);
                }

                if (houseData.shareurl != null) {
                    intent.putExtra("shareurl", houseData.shareurl);
                }

                // description and layouthall are always put, as empty strings when their source
                // fields were missing.
                intent.putExtra("description", feature);
                intent.putExtra("layouthall", layouthall);
                mActivity.startActivity(intent);
            }
        });
        fillItemData(holder, houseData);
        return view;
    }

    private void fillItemData(ViewHolder holder, HouseResourceData houseData) {
        holder.mTitle.setText(houseData.title);
        holder.mCommunityName.setText(houseData.xqname);
        
        // A missing field leaves its text empty.
        holder.mPattern.setText(houseData.layout == null || houseData.hall == null ? "" : houseData.layout
                + mActivity.getResources().getString(R.string.room) + houseData.hall
                + mActivity.getResources().getString(R.string.hall));
        holder.mArea.setText(houseData.area == null ? "" : houseData.area + "m²");
        // The area gets "m²" appended and the price the ten-thousand unit string.
        holder.mPrice.setText(houseData.price == null ? "" : houseData.price
                + mActivity.getResources().getString(R.string.ten_thousand));
    }
}
