/*
 * Reads the record from the intent and deletes it on a worker thread; the main-thread handler then
 * shows a toast, answers RESULT_OK and closes. An edit goes to AddRecordActivity for a result, and
 * the record it returns replaces mRecord and is shown again.
 */
package com.netease.house.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.database.OperateDataBase;

/**
 * Shows one follow-up record (extra "record"), deletes it or edits it through AddRecordActivity.
 * Answers RESULT_OK once the record was deleted or changed, so the list reloads.
 */
public class MyRecordActivity extends BaseTitleActivity {

    private static final int REQUEST_EDIT = 1;
    private static final int DELETE_OVER = 0;

    private MyRecordView mView;
    private Record mRecord;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_OVER:
                    showToast(R.string.delete_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra arrives as a deserialized copy; only its id ties it to the database row.
        mRecord = (Record) getIntent().getSerializableExtra("record");
        mView = new MyRecordView(this);
        mView.showContent(mRecord);
    }

    private void deleteRecord() {
        // The id is read before the thread starts, so the worker only needs this final int.
        final int id = mRecord.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OperateDataBase.getInstance(getApplicationContext()).deleteRecord(id);
                // The worker cannot touch views, so it signals the handler, which runs on the main
                // thread.
                handler.sendEmptyMessage(DELETE_OVER);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.left_text:
                finish();
                break;
            case R.id.right_btn1:
                deleteRecord();
                break;
            case R.id.right_btn2:
                Intent intent = new Intent(this, AddRecordActivity.class);
                // Sent under the same "record" key that onActivityResult reads back.
                intent.putExtra("record", mRecord);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
        }
    }

    /**
     * AddRecordActivity has already saved the edit and sends back the updated record.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, since this screen starts only the edit request.
        if (resultCode == RESULT_OK) {
            mRecord = (Record) data.getSerializableExtra("record");
            mView.showContent(mRecord);
            // The result stays RESULT_OK even if the user then leaves with back, so the list still
            // reloads after an edit.
            setResult(RESULT_OK);
        }
    }
}
