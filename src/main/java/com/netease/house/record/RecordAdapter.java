/*
 * Binds each follow-up record to a row inflated from record_item, showing its date, time, whether
 * it is still due, its type and its content. getView reuses a recycled row when one is passed in
 * and caches its child views in a ViewHolder stored as the row's tag, so the lookups run once per
 * inflated row. The record's state indexes three parallel arrays to pick the label, colour and
 * icon. The adapter keeps the caller's list itself, so counts and rows follow later changes to it.
 */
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

    /**
     * Index i of each array belongs to state i, so all three must keep the same length and order;
     * for example state 0 gives R.string.tel, R.drawable.tel_item and R.color.tel.
     */
    private static final int[] STATE_NAMES = {R.string.tel, R.string.sign, R.string.interview,
            R.string.shitan, R.string.metting, R.string.out, R.string.record};
    private static final int[] STATE_ICONS = {R.drawable.tel_item, R.drawable.sign_item,
            R.drawable.interview_item, R.drawable.shitan_item, R.drawable.metting_item,
            R.drawable.out_item, R.drawable.record_item};
    private static final int[] STATE_COLORS = {R.color.tel, R.color.sign, R.color.interview,
            R.color.shitan, R.color.metting, R.color.out, R.color.record};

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
        // The row id is the record's own id, not its position in the list.
        return records.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the root's layout_ attributes are not applied, which is why the
            // lint warning is suppressed above.
            convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.isDone = (ImageView) convertView.findViewById(R.id.is_done);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            // Stored so a recycled row can skip the findViewById calls in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Record record = records.get(position);
        // Date and time are both formatted from the same epoch milliseconds, in the device's time
        // zone.
        holder.date.setText(DatetimeUtils.getTime_yyyyMMdd(record.getTime()));
        holder.time.setText(DatetimeUtils.getTime_HHmm(record.getTime()));
        // Same rule as MyRecordView: a record timed now or later is still to do.
        if (record.getTime() >= System.currentTimeMillis()) {
            holder.isDone.setImageResource(R.drawable.to_do);
        } else {
            holder.isDone.setImageResource(R.drawable.do_over);
        }

        // Type label, icon and colour per state, in the order of AddRecordActivity.RecordType.
        // AddRecordActivity saves only a chosen type, so the state is always one of them.
        int state = record.getState();
        holder.state.setText(STATE_NAMES[state]);
        // getColor turns the resource id into a colour value; passing the id itself to
        // setTextColor would be read as a colour.
        holder.state.setTextColor(context.getResources().getColor(STATE_COLORS[state]));
        // Puts the icon at the left at its own size; the zeros leave the other sides empty.
        holder.state.setCompoundDrawablesWithIntrinsicBounds(STATE_ICONS[state], 0, 0, 0);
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
