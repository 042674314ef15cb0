package com.netease.house.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.util.DatetimeUtils;

import java.util.List;

/**
 * Rows of the follow-up record list: date and time, a done/to-do mark, the record type and its
 * content.
 */
public class RecordAdapter extends BaseAdapter {

    private Context context;
    private List<Record> records;

    public RecordAdapter(Context context, List<Record> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return records.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.isDone = (ImageView) convertView.findViewById(R.id.is_done);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Record record = records.get(position);
        holder.date.setText(DatetimeUtils.getTime_yyyyMMdd(record.getTime()));
        holder.time.setText(DatetimeUtils.getTime_HHmm(record.getTime()));
        // Same rule as MyRecordView: a record timed now or later is still to do.
        if (record.getTime() >= System.currentTimeMillis()) {
            holder.isDone.setImageResource(R.drawable.to_do);
        } else {
            holder.isDone.setImageResource(R.drawable.do_over);
        }

        // Type label, icon and colour per state, in the order of AddRecordActivity.RecordType.
        int resId = 0;
        int iconId = 0;
        int colorId = 0;
        switch (record.getState()) {
            case 0:
                resId = R.string.tel;
                iconId = R.drawable.tel_item;
                colorId = R.color.tel;
                break;
            case 1:
                resId = R.string.sign;
                iconId = R.drawable.sign_item;
                colorId = R.color.sign;
                break;
            case 2:
                resId = R.string.interview;
                iconId = R.drawable.interview_item;
                colorId = R.color.interview;
                break;
            case 3:
                resId = R.string.shitan;
                iconId = R.drawable.shitan_item;
                colorId = R.color.shitan;
                break;
            case 4:
                resId = R.string.metting;
                iconId = R.drawable.metting_item;
                colorId = R.color.metting;
                break;
            case 5:
                resId = R.string.out;
                iconId = R.drawable.out_item;
                colorId = R.color.out;
                break;
            case 6:
                resId = R.string.record;
                iconId = R.drawable.record_item;
                colorId = R.color.record;
                break;
        }
        if (resId != 0) {
            holder.state.setText(resId);
            holder.state.setTextColor(context.getResources().getColor(colorId));
        } else {
            holder.state.setText("");
        }
        holder.state.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        holder.content.setText(record.getContent());
        return convertView;
    }

    static class ViewHolder {
        TextView date;
        TextView time;
        ImageView isDone;
        TextView state;
        TextView content;
    }
}
