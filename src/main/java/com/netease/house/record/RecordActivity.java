package com.netease.house.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.database.OperateDataBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Follow-up record tab: lists every record newest first, adds records through AddRecordActivity,
 * jumps to today and opens a record in MyRecordActivity.
 */
public class RecordActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_SHOW = 2;
    /**
     * A handler message code, separate from the request codes above.
     */
    private static final int LOAD_OVER = 0;

    private RecordView mView;
    private List<Record> mRecords = new ArrayList<Record>();

    /**
     * The query runs on a worker thread; the list is shown on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_OVER:
                    // Replaced as a whole, so onItemClick positions index the same list the
                    // adapter shows.
                    mRecords = (List<Record>) msg.obj;
                    mView.setListAdapter(mRecords);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new RecordView(this);
        loadRecords();
    }

    private void loadRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read off the UI thread; the result reaches mRecords only through the handler.
                List<Record> list = OperateDataBase.getInstance(getApplicationContext()).queryAllRecord();
                handler.obtainMessage(LOAD_OVER, list).sendToTarget();
            }
        }).start();
    }

    /**
     * Position of today's latest record. The list runs newest first, so this is the first record
     * before tomorrow; when every record lies in the future, the last one.
     */
    private int getTodayPosition() {
        // E.g. at 15:30 on the 5th, tomorrow is 00:00 on the 6th; records dated 7th, 6th, 5th
        // 09:00, 4th give position 2.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Calendar.add rolls over month and year, so the last day of a month gives the 1st of the
        // next.
        c.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = c.getTimeInMillis();
        for (int i = 0; i < mRecords.size(); i++) {
            if (mRecords.get(i).getTime() < tomorrow) {
                return i;
            }
        }
        // With no record before tomorrow, the oldest row; on an empty list this is -1, which
        // onClick avoids by checking isEmpty first.
        return mRecords.size() - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn1:
                startActivityForResult(new Intent(this, AddRecordActivity.class), REQUEST_ADD);
                break;
            case R.id.right_btn2:
                // Skipped on an empty list, where no position exists to select.
                if (!mRecords.isEmpty()) {
                    mView.setSelector(getTodayPosition());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MyRecordActivity.class);
        // The record travels as a serialized extra; the list learns of changes only through
        // RESULT_OK and a reload.
        intent.putExtra("record", mRecords.get(position));
        startActivityForResult(intent, REQUEST_SHOW);
    }

    /**
     * AddRecordActivity answers RESULT_OK after saving, MyRecordActivity after a delete or an edit;
     * either reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK reloads from the database, whichever request it answers.
            loadRecords();
        }
    }
}
