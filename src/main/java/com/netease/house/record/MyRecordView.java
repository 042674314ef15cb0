/*
 * Shows one record in detail inside the given activity. The constructor installs the layout, sets
 * up the title bar and caches the four text views, so it must run before showContent. showContent
 * then fills those views from a Record: a time label, a state label, the date and the content.
 * Each label gets its own rounded, color-filled background from createBackgroundDrawable.
 */
package com.netease.house.record;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.record.AddRecordActivity.RecordType;
import com.netease.house.util.DatetimeUtils;

public class MyRecordView {
    
    /**
     * Supplies the layout, the title bar setters, strings and resources for every step here.
     */
    private MyRecordActivity mActivity;
    private TextView mTvDone;
    private TextView mTvState;
    private TextView mTvDate;
    private TextView mTvContent;
    
    public MyRecordView(MyRecordActivity activity) {
        mActivity = activity;
        mActivity.setContentView(R.layout.myrecord_layout);
        initView();
    }

    private void initView() {
        mActivity.setLeftBtnImg(R.drawable.leftbtn);
        mActivity.setLeftText(R.string.my_record);
        mActivity.setRight1BtnImg(R.drawable.delete_record);
        mActivity.setRight2BtnImg(R.drawable.edit_record);
        
        mTvDone = (TextView)mActivity.findViewById(R.id.to_do);
        mTvState = (TextView)mActivity.findViewById(R.id.state);
        mTvDate = (TextView)mActivity.findViewById(R.id.date_time);
        mTvContent = (TextView)mActivity.findViewById(R.id.content);
    }

    /**
     * A null record leaves the views exactly as they were.
     */
    public void showContent(Record record) {
        if (record != null) {
            // A record whose time is now or later is labelled to-do; any earlier time gets the
            // done label.
            if(record.getTime() >= System.currentTimeMillis()) {
                mTvDone.setText(mActivity.getString(R.string.to_do));
                mTvDone.setBackgroundDrawable(createBackgroundDrawable(R.color.to_do));
            } else {
                mTvDone.setText(mActivity.getString(R.string.done_over));
                mTvDone.setBackgroundDrawable(createBackgroundDrawable(R.color.to_do));
            }
            
            // These stay 0 when the state falls outside RecordType, and getString(0) or getColor(0)
            // then throws for a missing resource.
            int resId = 0;
            int colorId = 0;
            int state = record.getState();
            // Maps the record's state to a label string and a badge color, e.g. RecordType.SIGN
            // gives R.string.sign on R.color.sign.
            switch (state) {
                case RecordType.TEL:
                    resId = R.string.tel;
                    colorId = R.color.tel;
                    break;
                case RecordType.SIGN:
                    resId = R.string.sign;
                    colorId = R.color.sign;
                    break;
                case RecordType.INTERVIEW:
                    resId = R.string.interview;
                    colorId = R.color.interview;
                    break;
                case RecordType.SHITAN:
                    resId = R.string.shitan;
                    colorId = R.color.shitan;
                    break;
                case RecordType.MEETING:
                    resId = R.string.metting;
                    colorId = R.color.metting;
                    break;
                case RecordType.OUT:
                    resId = R.string.out;
                    colorId = R.color.out;
                    break;
                case RecordType.RECORD:
                    resId = R.string.record;
                    colorId = R.color.record;
                    break;
            }
            
            mTvState.setText(mActivity.getString(resId));
            mTvState.setBackgroundDrawable(createBackgroundDrawable(colorId));
            
            // The record time is formatted as year, month, day, hour and minute.
            mTvDate.setText(DatetimeUtils.getTime_yyyyMMddHHmm(record.getTime()));
            mTvContent.setText(record.getContent());
        }
    }
    
    
    /**
     * Builds a new rounded rectangle for each call, so no two views share one drawable. The fill
     * comes from a color resource id, and the corner radius from the ds1_5 dimension converted to
     * whole pixels.
     */
    private Drawable createBackgroundDrawable(int colorId) {
        GradientDrawable drawable = new GradientDrawable();
        int radius = mActivity.getResources().getDimensionPixelSize(R.dimen.ds1_5);
        int color = mActivity.getResources().getColor(colorId);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
