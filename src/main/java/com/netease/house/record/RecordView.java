/*
 * Builds the record list screen inside the given activity: the layout, the title and two
 * right-hand buttons, and a list whose item clicks go to the activity itself. setListAdapter
 * installs a new adapter for each list it is given, and setSelector moves the list to a row.
 */
package com.netease.house.record;

import android.widget.ListView;

import com.netease.house.R;

import java.util.List;

public class RecordView {
    
    private RecordActivity mActivity;
    private ListView mListView;
    private RecordAdapter mAdapter;
    
    public RecordView(RecordActivity activity) {
        mActivity = activity;
        mActivity.setContentView(R.layout.record_layout);
        initView();
    }

    private void initView() {
        mActivity.setTitleVal(R.string.record);
        mActivity.setRight1BtnImg(R.drawable.add_house);
        mActivity.setRight2BtnImg(R.drawable.today);
        
        mListView = (ListView)mActivity.findViewById(R.id.listview);
        mListView.setOnItemClickListener(mActivity);
        
    }
    
    /**
     * Replaces any earlier adapter rather than updating it.
     */
    public void setListAdapter(List<Record> list) {
        mAdapter = new RecordAdapter(mActivity, list);
        mListView.setAdapter(mAdapter);
    }
    
    public void setSelector(int position) {
        mListView.setSelection(position);
    }

}
