/*
 * Shows the listings with status "pro" page by page, loading each page on a new thread and handing
 * the result to a Handler that updates the list. A pull to refresh clears the list and asks for
 * page 1, and a load-more asks for the next page; if that request fails, the page number is
 * stepped back. switchEsfDown sends the product ids checked in the adapter with status "dow", and
 * on success it reloads from page 1. filterData sets the xqid filter, which every later request
 * carries, and also reloads.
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

/**
 * Lists the listings; the activity is taken when the fragment attaches, also when the system
 * recreates it through the no-argument constructor.
 */
public class HouseUpFragment extends Fragment{

	private HouseResourceActivity mActivity;
	public HouseUpFragment() {}
	
	public HouseUpFragment(HouseResourceActivity activity) {
		this.mActivity = activity;
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HouseResourceActivity, or this cast throws a ClassCastException.
		mActivity = (HouseResourceActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mFragmentView = inflater.inflate(R.layout.house_up_fragment, null);
		initView(mFragmentView);
		return mFragmentView;
	}
	
    // 获取数据完成；这里刷新UI
	private final static int GET_DATA_FINISH = 0;
	// 切换状态完成；这里刷新UI
	private final static int SWITCH_DATA_FINISH = 1;
	// 每页加载的数据条数
	public static final int PAGE_SIZE = 10;
	private CustomListView mListView;
	private HouseUpAdapter mUpAdapter;
	// 小区筛选参数
	private String filterParam = "";
	public static final String XQ_ID = "xqid";
	public static final String PAGESIZE = "pageSize";
	public static final String STATUS = "status";
	public final static String PRODUCTIDS = "productids";
	public static final String ORDERKEY = "orderkey";
	public static final String ORDERTYPE = "ordertype";
	public static final String PLATE = "plate";
	public static final String PAGENUM = "pageNum";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_FINISH:
				// The page is kept in feed because dealData reads it from there.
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
	 * Pages are numbered from 1.
	 */
	private int mPageNum = 1;
	/**
	 * Tells dealData which completion call to make and whether a failure should step the page
	 * back.
	 */
	private boolean mIsLoadMore = false;
    private HouseResourceFeed feed;
    /**
     * Written by the down-switch thread before it posts SWITCH_DATA_FINISH, and read by dealSwitch
     * afterward.
     */
    private AbstractFeed baseFeed;
    /**
     * The same list object is given to the adapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    private List<HouseResourceData> mHouseResourceList = new ArrayList<HouseResourceData>();

	private void initView(View mFragmentView) {
		mListView = (CustomListView) mFragmentView.findViewById(R.id.listView);
		// 下拉刷新
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 折叠筛选Pop
				mActivity.changeItemExpand(true);
				mIsLoadMore = false;
				mPageNum = 1;
				// The list is emptied before the request, so the rows vanish until page 1 arrives.
				mHouseResourceList.clear();
				mUpAdapter.notifyDataSetChanged();
				String params = getParam(PAGENUM, mPageNum);
				getDataFromNet(params);
			}
		});
		// 加载更多
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 折叠筛选Pop
				mActivity.changeItemExpand(true);
				mIsLoadMore = true;
				// The page is raised before the request; dealData lowers it again if the request
				// fails.
				mPageNum++;
				String params = getParam(PAGENUM, mPageNum);
				getDataFromNet(params);
			}
		});
		mUpAdapter = new HouseUpAdapter(mActivity, mHouseResourceList);
		mListView.setAdapter(mUpAdapter);
		String params = getParam(PAGENUM, mPageNum);
		this.getDataFromNet(params);
	}
	
	private void dealData() {
		// Both completion calls stop the list's loading indicator, whether or not the request
		// succeeded.
		mActivity.dismissProgress();
		if (mIsLoadMore) {
			mListView.onLoadMoreComplete();
		} else {
			mListView.onRefreshComplete();
		}
		
		if (feed != null && feed.params != null && feed.errorCode.equalsIgnoreCase("0")) {
			List<HouseResourceData> dataList = feed.params;
			// An empty page returns here with no toast and no change to setCanLoadMore.
			if (dataList.size() == 0) {
				return;
			}
			//  当前页的数据小于请求的数据量，则说明数据全部加载完毕
			boolean hasMoreData = (dataList.size()) >= PAGE_SIZE && dataList.size() != 0;
			mListView.setCanLoadMore(hasMoreData);
			// The selection is set to the old size before the append, so it points at the first
			// new row; with 10 rows shown it selects row 10, the start of page 2.
			mListView.setSelection(mHouseResourceList.size());
			mHouseResourceList.addAll(dataList);
			mUpAdapter.notifyDataSetChanged();
		} else {
			// A failed load-more asks for the same page next time.
			if (mIsLoadMore && mPageNum > 1) {
				mPageNum--;
			}
			mActivity.showToast(R.string.get_error);
		}
	}
	
	private void dealSwitch() {
		// On success the progress stays up until dealData handles the reload; on failure it is
		// dismissed here.
		if (baseFeed != null && baseFeed.errorCode.equalsIgnoreCase("0")) {
			mActivity.showToast(R.string.down_success);
			// 下架成功后刷新列表
			refreshData();
		} else {
			mActivity.dismissProgress();
			mActivity.showToast(R.string.down_error);
		}
	}
	
	private void refreshData() {
		mHouseResourceList.clear();
		mUpAdapter.notifyDataSetChanged();
		mPageNum = 1;
		String params = getParam(PAGENUM, 1);
		getDataFromNet(params);
	}
	
	public void filterData(String param) {
		// Sent as the xqid value; it starts as an empty string, giving "&xqid=".
		filterParam = param;
		refreshData();
	}
	
	private void getDataFromNet(String params) {
		// Example for page 1 with no filter: "&pageNum=1&status=pro&pageSize=10&xqid=".
		final String queryParams = params + getParam(STATUS, "pro")
				 + getParam(PAGESIZE, PAGE_SIZE) + getParam(XQ_ID, filterParam);
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The result travels with its own message, so overlapping requests each deliver
				// their own page.
				handler.obtainMessage(GET_DATA_FINISH,
						DownloadUtils.getObject(HouseResourceFeed.class, mActivity, 5, queryParams)).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Acts on whatever the adapter currently holds as checked.
	 */
	public void switchEsfDown() {
		mActivity.showProgress();
		final String queryParams = this.getProductIds() + getParam(STATUS, "dow");
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				baseFeed = DownloadUtils.getObject(AbstractFeed.class, mActivity, 6, queryParams);
				handler.obtainMessage(SWITCH_DATA_FINISH).sendToTarget();
			}
		}).start();
	}

	// 拼接选中房源的productid，以逗号分隔
	private String getProductIds() {
		// Example: ids a, b and c give "a,b,c", so the result is "&productids=a,b,c"; an empty
		// selection gives "&productids=".
		String param = "";
		List<HouseResourceData> houseList = mUpAdapter.getCheckedList();
		for (int i = 0; i < houseList.size(); i++) {
			HouseResourceData house = houseList.get(i);
			if (i == (houseList.size() - 1)) {
				param += house.productid;
				break;
			}
			param += house.productid + ",";
		}
		return getParam(PRODUCTIDS, param);
	}
	
	/**
	 * Builds one "&key=value" pair; the query is made by joining such pairs, so each one starts
	 * with "&".
	 */
	private String getParam(String key, String value) {
		String param = "&" + key + "=" + value;
		return param;
	}

	private String getParam(String key, int value) {
		String param = "&" + key + "=" + value;
		return param;
	}
	
}
