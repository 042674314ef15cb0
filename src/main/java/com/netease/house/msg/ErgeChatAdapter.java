/*
 * Turns the ErgeData list into chat rows, recycling each row view and finding its text views once
 * through a ViewHolder kept in the view's tag. The list is held by reference, so rows added to it
 * appear after notifyDataSetChanged. serverTime is fixed at construction and passed with every
 * createtime to DatetimeUtils for formatting.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.util.DatetimeUtils;

import java.util.List;

/**
 * Bubbles of the assistant (小二哥) conversation. Every message comes from the assistant, so all rows
 * use the left-hand layout with the assistant's avatar; times show as in ChatMsgAdapter.
 */
public class ErgeChatAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ErgeData> ergeDatas;
    private long serverTime;

    public ErgeChatAdapter(Context context, List<ErgeData> ergeDatas, long serverTime) {
        this.ergeDatas = ergeDatas;
        this.serverTime = serverTime;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ergeDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return ergeDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted above.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ErgeData data = ergeDatas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chatitem_left, null);
            viewHolder = new ViewHolder();
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            // Set only when the row is inflated, because every row shows the same avatar and
            // recycled views keep it.
            convertView.findViewById(R.id.iv_userhead).setBackgroundResource(R.drawable.xiaoerge);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The time shows on the first row and after a gap of more than 10 minutes.
        if (position == 0 || data.createtime - ergeDatas.get(position - 1).createtime > 600000) {
            // Reached when the gap to the previous row exceeds 600000 ms; e.g. 1,000,000 then
            // 1,600,001 shows the time, while exactly 1,600,000 hides it.
            viewHolder.sendTime.setVisibility(View.VISIBLE);
            viewHolder.sendTime.setText(DatetimeUtils.getNewServerStandardDate(data.createtime, serverTime));
        } else {
            // Both branches set visibility because a recycled row may still show the time from its
            // last use; GONE also frees the space.
            viewHolder.sendTime.setVisibility(View.GONE);
        }
        // Content holds HTML markup, which Html.fromHtml renders as styled text.
        viewHolder.content.setText(Html.fromHtml(data.content));
        return convertView;
    }

    static class ViewHolder {
        public TextView sendTime;
        public TextView content;
    }
}
