/*
 * Hosts three pages in a ViewPager (listed, unlisted and statistics), with a tab strip whose
 * clicks switch the page and reload the list pages. The title bar doubles as selection-mode
 * controls. A fragment calls changeTitleToText with its adapter to enter selection mode and
 * refreshTitleNum to report how many rows are checked. changeItemExpand leaves selection mode. In
 * selection mode the second right button asks for confirmation, then tells the current page's
 * fragment to move its checked houses. The left button opens location selection, and the chosen
 * estate filters the current list page. A single progress dialog here is shared with the
 * fragments.
 */
package com.netease.house.resource;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.house.BaseFragmentTitleActivity;
import com.netease.house.R;
import com.netease.house.selectlocation.SelectLocationActivity;
import com.netease.house.sourcepage.HouseResEditActivity;
import com.netease.house.view.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HouseResourceActivity extends BaseFragmentTitleActivity {

    public static final int HOUSE_UP = 0;
    public static final int HOUSE_DOWN = 1;
    public static final int HOUSE_COUNT = 2;
    
    /**
     * Request code for the location picker; onActivityResult matches on it.
     */
    public static final int SELECT_RESULT = 10; //选择定位返回结果
    public static final int RECOURCE_RESULT = 11; //房源编辑页面返回的结果
    
    /**
     * HOUSE_UP, HOUSE_DOWN or HOUSE_COUNT, the page order in mFragmentList.
     */
    private int mCurrentItem = HOUSE_UP;
    private RelativeLayout mRelHouseUp;
    private RelativeLayout mRelHouseDown;
    private RelativeLayout mRelHouseCount;
    private TextView mTextHouseUp;
    private TextView mTextHouseDown;
    private TextView mTextHouseCount;
    private View mLineHouseUp;
    private View mLineHouseDown;
    private View mLineHouseCount;
    private ControlScrollViewPager mViewPager;
    private FragmentAdapter mFragAdapter;
    private FragmentManager mFragManager;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * The adapter in selection mode, stored by changeTitleToText; until then changeItemExpand does
     * nothing.
     */
    private HouseUpAdapter mAdapter;
    /**
     * Checked-row counts for the up and down pages, shown in the confirmation text.
     */
    private int upNum = 0;
    private int downNum = 0;
    private ProgressDialog mProgress; //上架，下架出现dailog，进度条
    /**
     * Whether the current click should leave selection mode; only the second right button turns it
     * off.
     */
    private boolean isClearExpand = true;
    
    private HouseUpFragment mUpFragment;
    private HouseDownFragment mDownFragment;
    private HouseCountFragment mCountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView installs the layout that initViewPager and setClickListener
        // look up.
        super.onCreate(savedInstanceState);
        initView();
        initViewPager();
        setClickListener();
    }

    private void initView() {
        setContentView(R.layout.house_resource_activity);
        
        initTitle();
        
        mRelHouseUp = (RelativeLayout)findViewById(R.id.house_up_click);
        mRelHouseDown = (RelativeLayout)findViewById(R.id.house_down_click);
        mRelHouseCount = (RelativeLayout)findViewById(R.id.house_count_click);
        
        mTextHouseUp = (TextView)findViewById(R.id.house_up_text);
        mTextHouseDown = (TextView)findViewById(R.id.house_down_text);
        mTextHouseCount = (TextView)findViewById(R.id.house_count_text);
        
        mLineHouseUp = findViewById(R.id.house_up_line);
        mLineHouseDown = findViewById(R.id.house_down_line);
        mLineHouseCount = findViewById(R.id.house_count_line);
        
        // Shared progress dialog: the fragments show it before relisting and hide it when their
        // data returns or the move fails.
        mProgress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    }

    /**
     * Restores the normal title bar: the location button, the title, the add button, and the
     * second right button hidden.
     */
    public void initTitle() {
        setLeftBtnImg(R.drawable.select_location);
        setLeftText(R.string.house_title);
        setRight1BtnImg(R.drawable.add_house);
        hideRight2Btn();
    }

    private void initViewPager() {
        mViewPager = (ControlScrollViewPager)findViewById(R.id.viewpager);
        mFragManager = getSupportFragmentManager();
        
        // After a recreate the fragment manager has restored the pages; those are the ones shown.
        mUpFragment = (HouseUpFragment) restored(HOUSE_UP, new HouseUpFragment(this));
        mDownFragment = (HouseDownFragment) restored(HOUSE_DOWN, new HouseDownFragment(this));
        mCountFragment = (HouseCountFragment) restored(HOUSE_COUNT, new HouseCountFragment(this));
        // The list order must match HOUSE_UP, HOUSE_DOWN and HOUSE_COUNT, since those constants
        // are used as page indexes.
        mFragmentList.add(mUpFragment);
        mFragmentList.add(mDownFragment);
        mFragmentList.add(mCountFragment);
        
        mFragAdapter = new FragmentAdapter(mFragManager, mFragmentList);
        mViewPager.setAdapter(mFragAdapter);
        // A limit of 2 keeps both neighbours of any page, so all three fragments stay alive and
        // filterData can reach either list page.
        mViewPager.setOffscreenPageLimit(2);
        // mCurrentItem and the tab strip start at the first tab after a recreate; so does the pager.
        mViewPager.setSaveEnabled(false);
        mViewPager.setCurrentItem(mCurrentItem);
    }

    /**
     * The page's fragment as the fragment manager restored it (FragmentPagerAdapter's tag), else the
     * given new one.
     */
    private Fragment restored(int page, Fragment created) {
        // A new fragment has already been built by the caller and is dropped whenever a restored
        // one is found.
        Fragment fragment = mFragManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return fragment != null ? fragment : created;
    }

    /**
     * The activity is the listener for the tabs and title buttons; onClick tells them apart by
     * view id.
     */
    private void setClickListener() {
        mRelHouseUp.setOnClickListener(this);
        mRelHouseDown.setOnClickListener(this);
        mRelHouseCount.setOnClickListener(this);
        
        setLeftOnClickListener(this);
        setRight1OnClickListener(this);
        setRight2OnClickListener(this);
    }
    
    public void showProgress() {
        mProgress.show();
    }
    
    public void dismissProgress() {
        mProgress.dismiss();
    }
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        mProgress.dismiss();
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Reset on every click, so selection mode is left afterwards unless the branch below turns
        // this off.
        isClearExpand = true;
        switch (view.getId()) {
            case R.id.left_btn:
                Intent intent = new Intent(HouseResourceActivity.this, SelectLocationActivity.class);
                // "pro" is sent for the up and statistics pages, and "dow" only for the down page.
                String param = "pro";
                if(mCurrentItem == HOUSE_UP) {
                    param = "pro";
                } else if(mCurrentItem == HOUSE_DOWN) {
                    param = "dow";
                }
                intent.putExtra("param", param);
                startActivityForResult(intent, SELECT_RESULT);
                break;
            case R.id.right_btn1:
                Intent i = new Intent();
                // The flag is passed as the string "true", not as a boolean.
                i.putExtra("isAdd", "true");
                i.setClass(HouseResourceActivity.this, HouseResEditActivity.class);
                startActivity(i);
                break;
            case R.id.right_btn2:
                // Selection mode and the checked rows must survive while the confirmation dialog
                // is open. On the statistics page this button does nothing.
                isClearExpand = false;
                if(mCurrentItem == HOUSE_UP) {
                    createDialog(getString(R.string.house_dialog_alert_up, upNum+""));
                } else if(mCurrentItem == HOUSE_DOWN) {
                    createDialog(getString(R.string.house_dialog_alert_down, downNum+""));
                }
                break;
            case R.id.house_up_click:
                mCurrentItem = HOUSE_UP;
                mViewPager.setCurrentItem(HOUSE_UP);
                clickChangeView(mTextHouseUp, mLineHouseUp);
                // Every tap on a list tab clears that tab's estate filter and reloads page 1, even
                // if the tab is already shown.
                mUpFragment.filterData("");
                break;
            case R.id.house_down_click:
                mCurrentItem = HOUSE_DOWN;
                mViewPager.setCurrentItem(HOUSE_DOWN);
                clickChangeView(mTextHouseDown, mLineHouseDown);
                mDownFragment.filterData("");
                break;
            case R.id.house_count_click:
                mCurrentItem = HOUSE_COUNT;
                mViewPager.setCurrentItem(HOUSE_COUNT);
                clickChangeView(mTextHouseCount, mLineHouseCount);
                break;
            default:
                break;
        }
        changeItemExpand(isClearExpand);
    }
    
    /**
     * Resets both counts, not only the current page's, and puts back the normal title.
     */
    public void changeItemExpand(boolean isClearExpand) {
        if(mAdapter != null && isClearExpand) {
            upNum = 0;
            downNum = 0;
            initTitle();
            mAdapter.setCheckVisible(false);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent, such as a cancel, is ignored.
        if(data != null) {
            switch (requestCode) {
                case SELECT_RESULT: //根据小区过滤
                    String result = data.getStringExtra("result");
                    // The filter applies only to the page shown now; the statistics page ignores
                    // it.
                    if(mCurrentItem == HOUSE_UP) {
                        mUpFragment.filterData(result);
                    } else if(mCurrentItem == HOUSE_DOWN) {
                        mDownFragment.filterData(result);
                    }
                    break;
                case RECOURCE_RESULT://从房源编辑页面返回过来
                    boolean isSwitch = data.getBooleanExtra("switch", false);
                    // Reloads the current list page unfiltered, but only when the editor reports a
                    // status switch.
                    if(isSwitch) {
                        if(mCurrentItem == HOUSE_UP) {
                            mUpFragment.filterData("");
                        } else if(mCurrentItem == HOUSE_DOWN) {
                            mDownFragment.filterData("");
                        }
                    }                        
                    break;
            }
        }
    }
    
    /**
     * Clears all three tabs first, so only the clicked tab ends up highlighted.
     */
    private void clickChangeView(TextView textView, View viewLine) {
        mLineHouseUp.setVisibility(View.INVISIBLE);
        mLineHouseDown.setVisibility(View.INVISIBLE);
        mLineHouseCount.setVisibility(View.INVISIBLE);
        
        mTextHouseUp.setTextColor(getResources().getColor(R.color.font_black));
        mTextHouseDown.setTextColor(getResources().getColor(R.color.font_black));
        mTextHouseCount.setTextColor(getResources().getColor(R.color.font_black));
        
        textView.setTextColor(getResources().getColor(R.color.font_tab_textclick));
        viewLine.setVisibility(View.VISIBLE);
    }

    /**
     * Enters selection mode: the left text shows the cancel label with count 0, the add button is
     * hidden, and the second right button shows the down or up icon for the current page.
     */
    public void changeTitleToText(final HouseUpAdapter adapter) {
        mAdapter = adapter;
        hideLeftBtn();
        setLeftText(getString(R.string.cancel)+" 0");
        hideRight1Btn();
        if(mCurrentItem == HOUSE_UP) {
            setRight2BtnImg(R.drawable.down_house);
        } else if(mCurrentItem == HOUSE_DOWN){
            setRight2BtnImg(R.drawable.up_house);
        }
        
        // Cancel acts on the adapter given here. It keeps upNum and downNum until changeItemExpand
        // resets them.
        setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTitle();
                adapter.setCheckVisible(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * e.g. 3 checked on the up page stores upNum = 3 and shows the cancel label followed by " 3".
     * On the statistics page only the text changes.
     */
    public void refreshTitleNum(int checkedNum) {
        if(mCurrentItem == HOUSE_UP) {
            upNum = checkedNum;
        } else if(mCurrentItem == HOUSE_DOWN) {
            downNum = checkedNum;
        }
        setLeftText(getString(R.string.cancel)+" "+checkedNum);
    }
    
    @SuppressLint("InflateParams")
    private void createDialog(String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.house_up_dialog, null);
        TextView text = (TextView)view.findViewById(R.id.text);
        Button okBtn = (Button)view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // setContentView comes after show, so the dialog's own layout, installed when it is first
        // shown, does not replace the custom view.
        dialog.show();
        dialog.setContentView(view);

        text.setText(content);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
                // The fragment reads its checked rows before changeItemExpand below hides the
                // checkboxes and resets the counts.
                if(mCurrentItem == HOUSE_UP) {
                    mUpFragment.switchEsfDown();
                } else if(mCurrentItem == HOUSE_DOWN) {
                    mDownFragment.switchEsfUp();
                }
                isClearExpand = true;
                changeItemExpand(isClearExpand);
            }
        });
    }

}
