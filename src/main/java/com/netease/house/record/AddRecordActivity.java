/*
 * Creates a new follow-up record or edits the one passed in the "record" extra. The activity keeps
 * the state (the chosen record type, whether it is editing, whether a save is in progress), while
 * AddRecordView owns the widgets and supplies the time and content. Saving checks the input,
 * writes to OperateDataBase on a worker thread, then the handler returns a result on the main
 * thread and finishes. Back and the title-bar back controls open a dialog that either discards or
 * saves.
 */
package com.netease.house.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.database.OperateDataBase;

/**
 * 添加跟进记录、修改跟进记录
 * 
 */
public class AddRecordActivity extends BaseTitleActivity {

    private AddRecordView mView;
    private Record mRecord;
    /**
     * A RecordType value; -1 means no type has been chosen yet. In edit mode it starts at the
     * record's state.
     */
    private int mCurrentType = -1;
    private boolean isModify = false;
    /**
     * Set once a save starts and never cleared, because the screen finishes when the save
     * completes.
     */
    private boolean isSaving = false;
    private static final int SAVE_OVER = 1;
    private static final int EDIT_OVER = 2;
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_OVER:
    			Intent addResult = new Intent();
    			addResult.putExtra("add", true);
    			setResult(RESULT_OK, addResult);
    			finish();				
				break;
			case EDIT_OVER:
    			Intent editResult = new Intent();
    			// Returns the same mRecord object that saveRecord changed before writing it.
    			editResult.putExtra("record", mRecord);
    			setResult(RESULT_OK, editResult);
    			finish();			
				break;
			}
		};
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before AddRecordView is built, because its constructor reads isModify and
        // getRecord().
        initData();
        mView = new AddRecordView(this, new TypeClickListener(), isModify);
    }

    private void initData() {
        // With no "record" extra this is null and the screen stays in add mode.
        mRecord = (Record) getIntent().getSerializableExtra("record");
        if (mRecord != null) {
            mCurrentType = mRecord.getState();
            isModify = true;
        }
    }

    public Record getRecord() {
        return mRecord;
    }

    /**
     * Shared by all seven type views: it resets them all, then highlights the tapped one and
     * records its type.
     */
    public class TypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                mView.changeAllTypeView();
                TextView tv = (TextView) v;
                Drawable drawable = null;
                switch (v.getId()) {
                    case R.id.tel:
                        drawable = getResources().getDrawable(R.drawable.tel_1);
                        mCurrentType = RecordType.TEL;
                        break;
                    case R.id.sign:
                        drawable = getResources().getDrawable(R.drawable.sign_1);
                        mCurrentType = RecordType.SIGN;
                        break;
                    case R.id.interview:
                        drawable = getResources().getDrawable(R.drawable.interview_1);
                        mCurrentType = RecordType.INTERVIEW;
                        break;
                    case R.id.shitan:
                        drawable = getResources().getDrawable(R.drawable.shitan_1);
                        mCurrentType = RecordType.SHITAN;
                        break;
                    case R.id.meeting:
                        drawable = getResources().getDrawable(R.drawable.metting_1);
                        mCurrentType = RecordType.MEETING;
                        break;
                    case R.id.out:
                        drawable = getResources().getDrawable(R.drawable.out_1);
                        mCurrentType = RecordType.OUT;
                        break;
                    case R.id.record:
                        drawable = getResources().getDrawable(R.drawable.record_1);
                        mCurrentType = RecordType.RECORD;
                        break;
                }
                mView.changeOneTypeView(tv, drawable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.left_text:
                createSaveDialog();
                break;
            case R.id.right_btn1:
                saveRecord();
                break;
        }
    }

    private void saveRecord() {
        // Time and content are read first, so the worker thread uses these values and not the
        // widgets.
        final long time = mView.getTime();
        final String content = mView.getContent();
        final int currentType = mCurrentType;
        // The type is checked before the content, so with both missing only the type prompt
        // appears.
        if (currentType == -1) {
            showToast(R.string.input_record_type);
        } else if (TextUtils.isEmpty(content)) {
            showToast(R.string.input_record_content);
        } else if (!isSaving) {
            // One save per screen: a second tap while the worker runs starts no second write.
            isSaving = true;
        	if(isModify){//更新
        		// Edit mode changes the passed-in record in place, which is the object EDIT_OVER
        		// returns.
        		mRecord.setContent(content);
        		mRecord.setState(currentType);
        		mRecord.setTime(time);
        		new Thread(new Runnable() {
					@Override
					public void run() {
						OperateDataBase.getInstance(getApplicationContext()).updateRecord(mRecord);						
						handler.sendEmptyMessage(EDIT_OVER);
					}
				}).start();
			}else{//创建
                final Record record = new Record();
                record.setState(currentType);
                record.setContent(content);
                record.setTime(time);
                new Thread(new Runnable() {
					@Override
					public void run() {
						OperateDataBase.getInstance(getApplicationContext()).insertRecord(record);
						handler.sendEmptyMessage(SAVE_OVER);
					}
				}).start();
			}  
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            createSaveDialog();
            // Back skips super.onKeyDown, so the save dialog appears instead of the activity closing
            // straight away.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("InflateParams")
	private void createSaveDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.save_record_dialog, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView must = (TextView) view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // The custom view is set after show(), so the dialog's own layout, set up when it is first
        // shown, does not replace it.
        dialog.show();
        window.setContentView(view, new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ds240), ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the input and closes without a result.
                dialog.dismiss();
                AddRecordActivity.this.finish();
            }
        });
        must.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If validation fails, saveRecord shows a toast and the activity stays open behind
                // the dismissed dialog.
                saveRecord();
                dialog.dismiss();
            }
        });
    }

    /**
     * These values are what Record state stores.
     */
    static class RecordType {
        public static final int TEL = 0;
        public static final int SIGN = 1;
        public static final int INTERVIEW = 2;
        public static final int SHITAN = 3;
        public static final int MEETING = 4;
        public static final int OUT = 5;
        public static final int RECORD = 6;
    }
}
