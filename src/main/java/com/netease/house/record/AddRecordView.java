/*
 * Builds and manages the widgets of the add/edit record screen for AddRecordActivity, which
 * creates it and calls it back. The constructor sets the layout, wires the seven type buttons to
 * the activity's listener, and fills date, time and content from the record being edited or from
 * the current time. Date and time rows open pickers that write text into the labels. getTime and
 * getContent read those widgets when saving, and changeAllTypeView and changeOneTypeView switch
 * the highlighted type.
 */
package com.netease.house.record;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.house.R;
import com.netease.house.record.AddRecordActivity.RecordType;
import com.netease.house.util.DatetimeUtils;

import java.util.Calendar;

/**
 *添加跟进记录视图
 *
 */
public class AddRecordView {
	
	/**
	 * The seven record-type buttons, one for each RecordType value.
	 */
	private TextView mTvTel,mTvSign,mTvInterView,mTvShiTan,mTvMeeting,mTvOut,mTvRecord;
	
	private RelativeLayout mRlDate,mRlTime;
	private TextView mTextDate,mTextTime;
	private EditText mEtContent;
	/**
	 * The activity's listener, set on every type button so that type choice stays in the activity.
	 */
	private AddRecordActivity.TypeClickListener mListener;
	/**
	 * True when editing; controls how the widgets are first filled.
	 */
	private boolean isModify;
	
	private AddRecordActivity mActivity;
	
	public AddRecordView(AddRecordActivity activity, AddRecordActivity.TypeClickListener listener,boolean isModify) {
		super();
		mActivity = activity;
		mListener = listener;
		this.isModify = isModify;
		
		// The layout must be set before initTypeView and initDateTimeView look up their views.
		mActivity.setContentView(R.layout.add_record_layout);
		initTypeView();
		initDateTimeView();
	}
	
	private void initDateTimeView(){
		mRlDate = (RelativeLayout) mActivity.findViewById(R.id.rl_date);
		mTextDate = (TextView) mActivity.findViewById(R.id.text_date);
		mRlTime = (RelativeLayout) mActivity.findViewById(R.id.rl_time);
		mTextTime = (TextView) mActivity.findViewById(R.id.text_time);
		mEtContent = (EditText) mActivity.findViewById(R.id.record_content);
		
		mRlDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The picker opens at today's date, not at the date shown in the label.
			    Calendar c = Calendar.getInstance();
			    new DatePickerDialog(mActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear starts at 0, so the first month is written as 1; month and
						// day are not zero-padded.
						mTextDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		mRlTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The time picker uses 24-hour mode (the final true) and opens at the current
				// time.
				new TimePickerDialog(mActivity, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					    String hourStr,minuteStr;
					    // Hour and minute are padded to two digits: 9 and 5 give "09:05".
					    if(hourOfDay < 10){
					    	hourStr = "0" + hourOfDay;
					    }else{
					    	hourStr = hourOfDay+"";
					    }
					    if(minute < 10){
					    	minuteStr = "0" + minute;
					    }else{
					    	minuteStr = minute+"";
					    }
						mTextTime.setText(hourStr + ":" + minuteStr);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		});
		
		
		String date,time;
		// Edit mode shows the record's time and content; add mode shows the current time and
		// leaves the content empty.
		if(isModify){
			date = DatetimeUtils.getTime_yyyyMMdd(mActivity.getRecord().getTime());
			mTextDate.setText(date);
			time = DatetimeUtils.getTime_HHmm(mActivity.getRecord().getTime());
			mTextTime.setText(time);
			mEtContent.setText(mActivity.getRecord().getContent());
		}else{
			date = DatetimeUtils.getTime_yyyyMMdd(System.currentTimeMillis());
			mTextDate.setText(date);
			time = DatetimeUtils.getTime_HHmm(System.currentTimeMillis());
			mTextTime.setText(time);	        	
		}
	}

	private void initTypeView(){
	    // Title bar: back image and text on the left, save image on the right; the activity's
	    // onClick handles these clicks.
	    mActivity.setLeftText(R.string.add);
	    mActivity.setLeftBtnImg(R.drawable.leftbtn);
		mActivity.setRight1BtnImg(R.drawable.save);
		
		mTvTel = (TextView) mActivity.findViewById(R.id.tel);
		mTvSign = (TextView) mActivity.findViewById(R.id.sign);
		mTvInterView = (TextView) mActivity.findViewById(R.id.interview);
		mTvShiTan = (TextView) mActivity.findViewById(R.id.shitan);
		mTvMeeting = (TextView) mActivity.findViewById(R.id.meeting);
		mTvOut = (TextView) mActivity.findViewById(R.id.out);
		mTvRecord = (TextView) mActivity.findViewById(R.id.record);
		
		// All seven buttons share one listener, which tells them apart by view id.
		mTvTel.setOnClickListener(mListener);
		mTvSign.setOnClickListener(mListener);
		mTvInterView.setOnClickListener(mListener);
		mTvShiTan.setOnClickListener(mListener);
		mTvMeeting.setOnClickListener(mListener);
		mTvOut.setOnClickListener(mListener);
		mTvRecord.setOnClickListener(mListener);
		
		if(isModify){
			// Both stay null when the record's state matches no case.
			Drawable drawable = null;
			TextView textView =  null;
			// A state outside RecordType leaves nothing highlighted.
			switch(mActivity.getRecord().getState()) {
			case RecordType.TEL:
				textView = mTvTel;
				drawable = mActivity.getResources().getDrawable(R.drawable.tel_1);
				break;
			case RecordType.SIGN:
				textView = mTvSign;
				drawable = mActivity.getResources().getDrawable(R.drawable.sign_1);
				break;
			case RecordType.INTERVIEW:
				textView = mTvInterView;
				drawable = mActivity.getResources().getDrawable(R.drawable.interview_1);
				break;
			case RecordType.SHITAN:
				textView = mTvShiTan;
				drawable = mActivity.getResources().getDrawable(R.drawable.shitan_1);
				break;
			case RecordType.MEETING:
				textView = mTvMeeting;
				drawable = mActivity.getResources().getDrawable(R.drawable.metting_1);
				break;
			case RecordType.OUT:
				textView = mTvOut;
				drawable = mActivity.getResources().getDrawable(R.drawable.out_1);
				break;
			case RecordType.RECORD:
				textView = mTvRecord;
				drawable = mActivity.getResources().getDrawable(R.drawable.record_1);
				break;
			}
			// changeOneTypeView ignores a null TextView.
			changeOneTypeView(textView, drawable);
		}	
	}
	
	public long getTime(){
		// Joins the date and time label texts with a space, such as "date HH:mm", and parses them
		// with DatetimeUtils.getLongByGMT.
		String dateStr = mTextDate.getText().toString().trim();
		String timeStr = mTextTime.getText().toString().trim();
		String str=dateStr+" "+timeStr;
		long time = DatetimeUtils.getLongByGMT(str);
		return time;
	}
	
	public String getContent(){
		// Trimmed, so content made only of whitespace counts as empty when saving.
		return mEtContent.getEditableText().toString().trim();
	}

    @SuppressLint("ResourceAsColor")
	public void changeAllTypeView() {
		mTvTel.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.tel), null, null);// 修改图标
		mTvSign.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.sign), null, null);// 修改图标
		mTvInterView.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.interview), null, null);// 修改图标
		mTvShiTan.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.shitan), null, null);// 修改图标
		mTvMeeting.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.metting), null, null);// 修改图标
		mTvOut.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.out), null, null);// 修改图标
		mTvRecord.setCompoundDrawablesWithIntrinsicBounds(null, mActivity.getResources().getDrawable(R.drawable.record), null, null);// 修改图标

		mTvTel.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvSign.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvInterView.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvShiTan.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvMeeting.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvOut.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色
		mTvRecord.setTextColor(mActivity.getResources().getColor(R.color.font_tab_text));// 修改字体颜色

		mTvTel.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvSign.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvInterView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvShiTan.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvMeeting.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvOut.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
		mTvRecord.setBackgroundColor(mActivity.getResources().getColor(R.color.white));// 修改背景颜色
	}
    
	
	
    @SuppressLint("ResourceAsColor")
	public void changeOneTypeView(TextView tv, Drawable drawable) {
		if ( tv != null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);// 修改图标
			tv.setTextColor(mActivity.getResources().getColor(R.color.msgpo_green));// 修改字体颜色
			tv.setBackgroundColor(mActivity.getResources().getColor(R.color.click_back));// 修改背景颜色
		}
	}
}
