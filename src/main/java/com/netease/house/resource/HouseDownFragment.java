/*
 * Lists houses with status "dow" page by page in a pull-to-refresh list. Each request runs on its
 * own thread and returns through the handler: GET_DATA_FINISH appends a page to
 * mHouseResourceList, and SWITCH_DATA_FINISH reports a relisting. Refresh, filterData and a
 * successful relisting all clear the list and ask for page 1 again. Load-more asks for the next
 * page instead. Every query is a string of "&key=value" pairs built by getParam.
 */
package com.netease.house.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class HouseDownFragment extends Fragment {

    private HouseResourceActivity mActivity;
    
    /**
     * The system recreates the fragment through the empty constructor; onAttach then gives it
     * the activity.
     */
    public HouseDownFragment(){};
    
    public HouseDownFragment(HouseResourceActivity activity) {
        mActivity = activity;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HouseResourceActivity) activity;
    }
    
    private static final int GET_DATA_FINISH = 0;
    private static final int SWITCH_DATA_FINISH = 1;
    /**
     * The list view, mHouseResourceList and mUpAdapter are linked: the adapter shows the list, and
     * each change to the list is followed by notifyDataSetChanged.
     */
    private CustomListView mListView;
    private List<HouseResourceData> mHouseResourceList = new ArrayList<HouseResourceData>();
    private HouseUpAdapter mUpAdapter;
    /**
     * The last page result; set on the main thread by the handler just before dealData reads it.
     */
    private HouseResourceFeed feed;
    /**
     * The relisting result; written by the switchEsfUp thread before it sends SWITCH_DATA_FINISH.
     */
    private AbstractFeed baseFeed;
    /**
     * The xqid value sent with every request; an empty string sends "&xqid=".
     */
    private String filterParam = "";
    public static final int PAGE_SIZE = 10;
    /**
     * The page the latest request asked for, starting at 1.
     */
    private int mPageNum = 1;
    /**
     * Tells dealData which completion to report to the list and whether a failure should step the
     * page back.
     */
    private boolean mIsLoadMore = false;
    
    public static final String PAGENUM = "pageNum";
    public static final String STATUS = "status";
    public static final String PAGESIZE = "pageSize";
    public static final String XQ_ID = "xqid";
    public static final String PLATE = "plate";         //板块
    public static final String ORDERKEY = "orderkey";   //排序字段
    public static final String ORDERTYPE = "ordertype"; //排序方式
    public static final String PRODUCTIDS = "productids"; //多个，用逗号分隔
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.house_up_fragment, null);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
        mListView = (CustomListView)view.findViewById(R.id.listView);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh also leaves the activity's selection mode.
                mActivity.changeItemExpand(true);
                mIsLoadMore = false;
                mPageNum = 1;
                // The old rows are dropped before the request, so page 1 replaces them instead of
                // being added after them.
                mHouseResourceList.clear();
                mUpAdapter.notifyDataSetChanged();
                String param = getParam(PAGENUM, mPageNum);
                getDataFromNet(param);
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mActivity.changeItemExpand(true);
                mIsLoadMore = true;
                // The page number is raised before the request; dealData lowers it again when the
                // request fails.
                ++mPageNum;
                String param = getParam(PAGENUM, mPageNum);
                getDataFromNet(param);
            }
        });
        
        mUpAdapter = new HouseUpAdapter(mActivity, mHouseResourceList);
        mListView.setAdapter(mUpAdapter);
        
        String param = getParam(PAGENUM, mPageNum);
        getDataFromNet(param);
    }
    
    @SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_FINISH:
                    feed = (HouseResourceFeed) msg.obj;
                    dealData();
                    break;
                case SWITCH_DATA_FINISH:
                    dealSwitch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The progress dialog is dismissed for every result, so a relisting's dialog closes when its
     * reload arrives.
     */
    private void dealData() {
        mActivity.dismissProgress();
        if(mIsLoadMore) {
            mListView.onLoadMoreComplete();
        } else {
            mListView.onRefreshComplete();
        }
        
        if (feed != null && feed.params != null && feed.errorCode.equalsIgnoreCase("0")) {
            List<HouseResourceData> list = feed.params;
            if(list.size() != 0) {
                // More can be loaded only after a full page, e.g. 10 rows gives true and 7 gives
                // false. An empty page changes nothing at all.
                mListView.setCanLoadMore(!(list.size() < PAGE_SIZE || list.size() == 0));
                // The selection is set to the old row count, which is the index where the first
                // new row lands. With 10 rows shown, it points at row 10.
                mListView.setSelection(mHouseResourceList.size());
                mHouseResourceList.addAll(list);
                mUpAdapter.notifyDataSetChanged();
            }
        } else {
            // Steps back a failed load-more, e.g. from 3 to 2, so the next load-more asks for page
            // 3 again.
            if (mIsLoadMore && mPageNum > 1) {
                mPageNum--;
            }
            mActivity.showToast(R.string.get_error);
        }
    }
    
    /**
     * On success the progress dialog stays up until refreshData's reload reaches dealData. On
     * failure it is dismissed here.
     */
    private void dealSwitch() {
        if (baseFeed != null && baseFeed.errorCode.equalsIgnoreCase("0")) {
            mActivity.showToast(R.string.up_success);
            refreshData();
        } else {
            mActivity.dismissProgress();
            mActivity.showToast(R.string.up_error);
        }
    }

    /**
     * Asks for page 1 again, so a later load-more continues from page 2.
     */
    private void refreshData() {
        mHouseResourceList.clear();
        mUpAdapter.notifyDataSetChanged();
        mPageNum = 1;
        String param = getParam(PAGENUM, 1);
        getDataFromNet(param);
    }
    
    /**
     * 通过选择小区查询房源
     */
    public void filterData(String xqId) {
        filterParam = xqId;
        refreshData();
    }
    
    /**
     * With no filter and page 1, the full query is "&pageNum=1&status=dow&pageSize=10&xqid=".
     */
    private void getDataFromNet(String pageParam) {
        final String param = pageParam+getParam(STATUS, "dow")+
                getParam(PAGESIZE, PAGE_SIZE)+getParam(XQ_ID, filterParam);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request's result travels with its own message, so overlapping requests
                // each deliver their own page.
                handler.obtainMessage(GET_DATA_FINISH,
                        DownloadUtils.getObject(HouseResourceFeed.class, mActivity, 5, new String[]{param})).sendToTarget();
            }
        }).start();
    }
    
    /**
     * Sends the checked houses with status "pro". The product ids are read from the adapter here,
     * before the thread starts, so later changes to the checks do not affect this request.
     */
    public void switchEsfUp() {
        mActivity.showProgress();
        // e.g. "&productids=101,102&status=pro".
        final String param = getProductIds()+getParam(STATUS, "pro");
        new Thread(new Runnable() {
           @Override
           public void run() {
               baseFeed = DownloadUtils.getObject(AbstractFeed.class, mActivity, 6, new String[]{param});
               handler.obtainMessage(SWITCH_DATA_FINISH).sendToTarget();
           }
        }).start();
    }
    
    /**
     * Joins the checked product ids with commas and no trailing comma, e.g. 101, 102 and 103 give
     * "&productids=101,102,103". No checked rows give "&productids=".
     */
    private String getProductIds() {
        String productids = "";
        List<HouseResourceData> upList = mUpAdapter.getCheckedList();
        for (int i = 0; i < upList.size(); i++) {
            HouseResourceData resData = upList.get(i);
            if(i == upList.size()-1) {
                productids = productids+resData.productid;
                break;
            }
            productids = productids+resData.productid+",";
        }
        return getParam(PRODUCTIDS, productids);
    }

    /**
     * Values are appended as given, e.g. getParam(STATUS, "dow") gives "&status=dow".
     */
    private String getParam(String key, String value) {
        String param = "&"+key+"="+value;
        return param;
    }
    
    private String getParam(String key, int value) {
        String param = "&"+key+"="+value;
        return param;
    }
    
}
