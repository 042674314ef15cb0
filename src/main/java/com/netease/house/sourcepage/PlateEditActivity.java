/*
 * Lets the user pick an area and then one plate in it, and returns the choice. Tapping the search
 * row downloads the area feed on a worker thread, and mHandler runs deal() on the main thread to
 * list area names in a dialog. Picking an area fills plateLine with one chip per plate, and chip
 * taps keep at most one selected. Confirming returns an "area：plates" string with ids, while going
 * back first compares the shown text with the incoming "plates" extra.
 */
package com.netease.house.sourcepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.bean.AreaData;
import com.netease.house.bean.AreaFeed;
import com.netease.house.bean.PlatesData;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CircleConerView;
import com.netease.house.view.LineFeedLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlateEditActivity extends BaseTitleActivity implements View.OnClickListener {
	
	/**
	 * Name-to-id maps filled as an area and a plate are picked, read by gotoIntent.
	 */
	private HashMap<String, String> areaIdByName = new HashMap<String, String>();
	private HashMap<String, String> plateIdByName = new HashMap<String, String>();
	private static final int TYPE_SEARCH = 0;
	private LinearLayout layout;
	private LineFeedLayout plateLine;
	private AreaFeed areaFeed;
	private List<String> plateStrList;
	private Context context;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, CircleConerView> singleViewMap = new HashMap<Integer, CircleConerView>();
	private TextView tv;
	private String comePlate;
	
	/**
	 * Created on the main thread, so deal() and its dialog run there though the feed is fetched
	 * elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_SEARCH:
				deal();
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.housesource_plate);
		init();	
	}

	private void init() {
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.plate_title);
		setRightText(R.string.ok);
		setLeftOnClickListener(this);
		setRightTextOnClickListener(this);
		
		comePlate = getIntent().getStringExtra("plates");		
		layout = (LinearLayout)findViewById(R.id.plate_searchlayout);
		tv = (TextView)findViewById(R.id.plate_text);	
		tv.setText(comePlate);
		plateLine = (LineFeedLayout)findViewById(R.id.plate_linelayout);		
		layout.setOnClickListener(this);
		plateStrList = new LinkedList<String>();
	}

	private void deal() {
		// Returns with no dialog when the feed is missing, its errorCode is not "0" in any case,
		// or it has no areas.
		if (areaFeed == null || areaFeed.params == null || !areaFeed.errorCode.equalsIgnoreCase("0") || areaFeed.params.isEmpty()) {
			return;
		}
		
		// The loop runs areaFeed.total times, so total must not exceed params.size() or get(i)
		// throws.
		final int areaNum = areaFeed.total;	
		final String[] areaStr = new String[areaNum];
		for (int i = 0; i < areaNum; i++) {
			final AreaData areaData = areaFeed.params.get(i);
			areaStr[i] = areaData.name;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choos_plate);	
		builder.setItems(areaStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking an area clears the plate views and the plate chosen in the previous area.
				plateLine.removeAllViews();
				plateStrList.clear();
				singleViewMap.clear();
				tv.setText(areaStr[which]);
				
				final AreaData area = areaFeed.params.get(which);
				areaIdByName.put(areaStr[which], area.id);							
				final int sum = area.plates.size();
				
				for (int i = 0; i < sum; i++) {
					final PlatesData plateData = area.plates.get(i);
					final String singleValue = plateData.name;
					final String singleplateId = plateData.id;
					final CircleConerView circleConerView = new CircleConerView(context);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					circleConerView.setLayoutParams(lp);
					circleConerView.setText(singleValue);
					circleConerView.setTag(i);
					circleConerView.setLayoutBackground(R.drawable.circle_normal);
					circleConerView.setTextColor(getResources().getColor(R.color.font_black));
					
					circleConerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {	
							// The text colour is the selection state: black means not selected.
							if (circleConerView.getTextColor() == getResources().getColor(R.color.font_black)) {
								// Selection happens only when the isHere extra equals "true" in
								// any case.
								if (getIntent() != null && getIntent().getStringExtra("isHere").equalsIgnoreCase("true")) {
									circleConerView.setTextColor(getResources().getColor(R.color.white));
									circleConerView.setLayoutBackground(R.drawable.circle_click);							
									plateStrList.add(circleConerView.getText());
									// Tapping A then B gives [A], then [A, B], then [B] once A is
									// reset, with B under key 0.
									if (singleViewMap.get(0) != null) {
										CircleConerView preView = singleViewMap.get(0);
										preView.setTextColor(getResources().getColor(R.color.font_black));
										preView.setLayoutBackground(R.drawable.circle_normal);													
										plateStrList.remove(preView.getText());
									}	
									singleViewMap.put(0, circleConerView);
								}
								// The id is recorded only with exactly one plate selected;
								// gotoIntent looks it up by the first name.
								if (plateStrList.size() == 1) {
									plateIdByName.put(singleValue, singleplateId);
								}
								
							} else {
								circleConerView.setTextColor(getResources().getColor(R.color.font_black));
								circleConerView.setLayoutBackground(R.drawable.circle_normal);
								plateStrList.remove(circleConerView.getText());
								// Clearing the map stops a later pick from resetting this
								// deselected chip.
								singleViewMap.clear();
							}
						}
					});
					plateLine.addView(circleConerView);
				}
			}
		});
		builder.show();
	}

	/**
	 * Yes runs the confirm button's checks before returning the choice; no leaves without a
	 * result.
	 */
	private void raiseDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.change_person)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (tv.getText().length() == 0) {
					Toast.makeText(context, R.string.choose_plate, Toast.LENGTH_LONG).show();
					return;
				}
				if (plateStrList != null && plateStrList.isEmpty()) {
					Toast.makeText(context, R.string.choose_quyu, Toast.LENGTH_LONG).show();
					return;
				}
				gotoIntent();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				thisFinish();
			}
		}).create().show();
	}
	
	/**
	 * Closes at once when the shown text matches the incoming value, using the part after ":" in
	 * either string that has one, and asks otherwise; incoming "X:Y" with shown "Y" closes with no
	 * dialog.
	 */
	private void backTip() {
		if (tv.getText().toString().contains(":")) {
			String[] tvStr = tv.getText().toString().split(":");
			if (comePlate.contains(":")) {
				String[] comeStr = comePlate.split(":");
				if (comeStr[1].equalsIgnoreCase(tvStr[1])) {
					thisFinish();
				} else {
					raiseDialog();
				}
			} else {
				if (tvStr[1].equalsIgnoreCase(comePlate)) {
					thisFinish();
				} else {
					raiseDialog();
				}			
			}
		} else {
			if (comePlate.contains(":")) {
				String[] comeStr = comePlate.split(":");
				if (comeStr[1].equalsIgnoreCase(tv.getText().toString())) {
					thisFinish();
				} else {
					raiseDialog();
				}
			} else {
				if (comePlate.equalsIgnoreCase(tv.getText().toString())) {
					thisFinish();
				} else {
					raiseDialog();
				}
			}		
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backTip();
			break;
		case R.id.left_text:
			backTip();
			break;
		case R.id.right_text:
			if (tv.getText().length() == 0) {
				Toast.makeText(context, R.string.choose_plate, Toast.LENGTH_LONG).show();
				return;
			}
			if (plateStrList != null && plateStrList.isEmpty()) {
				Toast.makeText(context, R.string.choose_quyu, Toast.LENGTH_LONG).show();
				return;
			}
			gotoIntent();
			break;
		case R.id.plate_searchlayout:
			// areaFeed is assigned before the message is sent, so deal() sees the new feed.
			new Thread() {
				public void run() {
					areaFeed = DownloadUtils.getObject(AreaFeed.class, PlateEditActivity.this, 
								   1, new String[]{ "alldistrictplate"});
					mHandler.sendEmptyMessage(TYPE_SEARCH);
					
				}
			}.start();
						
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Clears the selection and finishes without setting a result.
	 */
	private void thisFinish() {
		if (plateStrList != null) {
			plateStrList.clear();
		}
		finish();
	}

	/**
	 * Area "A" with plates [P] gives "A：P," then "A：P". quyu is null unless that area was picked
	 * here, and get(0) needs the non-empty list both callers check for.
	 */
	private void gotoIntent() {		
		Intent intent = getIntent();
		String areaStr = tv.getText().toString();
		StringBuffer sb = new StringBuffer();
		sb.append(areaStr + "：");
		for (String str : plateStrList) {
			sb.append(str + ",");
		}
		
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		String plateStr = new String(sb);
		intent.putExtra("plate_str", plateStr);
		intent.putExtra("quyu", areaIdByName.get(areaStr));
		intent.putExtra("plate", plateIdByName.get(plateStrList.get(0)));
		setResult(HouseResEditActivity.RESULT_CODE, intent);
		finish();
	}

}
