/*
 * Edits a list of house features shown as selectable chips and returns the picks joined by commas.
 * init splits the incoming "features" extra, and getData then fetches the full feature list on a
 * worker thread. mHandler hands that result to addLayout on the main thread. addLayout builds one
 * chip per feature, preselects the chips named in the extra, and tracks picks in featureStrList.
 * Saving through the right text, or confirming the dialog raised when backing out with changes,
 * puts the joined picks into the starting intent and sets HouseResEditActivity.RESULT_CODE.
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
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CircleConerView;
import com.netease.house.view.LineFeedLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeatureEditActivity extends BaseTitleActivity {

	private static final int TYPE_GETDATA = 0;
	
	private Context mContext;
	private LineFeedLayout featureLayout;
	private FeatureFeed featureFeed;
	
	/**
	 * Picked feature texts in pick order; addLayout rebuilds it empty, and backTip sorts it in
	 * place, which also sorts the saved string.
	 */
	private List<String> featureStrList ; //添加特色的List
	private String comeFeatures;
	/**
	 * The incoming values exactly as split on commas, with no trimming.
	 */
	private String[] comeValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.housesource_feature);
		
		init();
		
	}
	
	private void init(){
		mContext = FeatureEditActivity.this;
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.house_feature);
		setRightText(R.string.ok);
		
		comeFeatures = getIntent().getStringExtra("features");
		// A missing "features" extra throws here, so callers must always pass it, even when it is
		// empty.
		comeValue = comeFeatures.split(",");
		
		featureLayout = (LineFeedLayout)findViewById(R.id.feature_layout);
		
		getData();
		setLeftOnClickListener(this);
		setRightTextOnClickListener(this);
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_GETDATA:
				addLayout();
				break;

			default:
				break;
			}
		};
	};
	
	private void getData(){
		// The dialog stays up until addLayout dismisses it, whether or not the fetch succeeded.
		showDialogRes(R.string.upload_dialog);
		new Thread(){
			@Override
			public void run() {
				// featureFeed is read only after TYPE_GETDATA reaches mHandler.
				featureFeed = DownloadUtils.getObject(FeatureFeed.class, FeatureEditActivity.this, 
						1, new String[]{"getfeatures"});
				mHandler.sendEmptyMessage(TYPE_GETDATA); 
			}
		}.start();
	}
	
	private void addLayout(){
		dismissDialog();
		// Reset before the feed check, so a failed fetch still leaves an empty list that backTip
		// and the save paths can read.
		featureStrList = new LinkedList<String>();
		if(featureFeed != null && featureFeed.errorCode.equalsIgnoreCase("0")){
			FeatureData data = featureFeed.params;
			// Each piece is trimmed, so "wifi, parking" gives the chips "wifi" and "parking"; chip
			// order follows the server string.
			String[] value = data.features.split(",");
			for(int i=0; i<value.length; i++){
				String singleValue = value[i].trim();
				final CircleConerView circleConerView = new CircleConerView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				circleConerView.setLayoutParams(lp);
				circleConerView.setText(singleValue);
				circleConerView.setTag(i);
				circleConerView.setLayoutBackground(R.drawable.circle_normal);
				circleConerView.setTextColor(getResources().getColor(R.color.font_black));
				circleConerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Selection state is the text color itself: black means unselected, and
						// any other color means selected.
						if(circleConerView.getTextColor() == getResources().getColor(R.color.font_black)){
							// Clicks allow at most five picks; a sixth click shows the
							// feature_most toast and changes nothing.
							if(featureStrList.size() < 5){
								circleConerView.setTextColor(getResources().getColor(R.color.white));
								circleConerView.setLayoutBackground(R.drawable.circle_click);
								featureStrList.add(circleConerView.getText());
							} else {
								Toast.makeText(FeatureEditActivity.this, R.string.feature_most, Toast.LENGTH_LONG).show();
							}
						}else{
							circleConerView.setTextColor(getResources().getColor(R.color.font_black));
							circleConerView.setLayoutBackground(R.drawable.circle_normal);
							// Removes the first entry equal to the chip text.
							featureStrList.remove(circleConerView.getText());
						}
					}
				});
				
				// Preselects a chip whose text matches any incoming value ignoring case; each
				// match appends the chip's own text, not the incoming spelling.
				for(int j=0; j<comeValue.length; j++){
					if(comeValue[j].equalsIgnoreCase(circleConerView.getText())){
						circleConerView.setTextColor(getResources().getColor(R.color.white));
						circleConerView.setLayoutBackground(R.drawable.circle_click);
						featureStrList.add(circleConerView.getText());
					}
				}
				featureLayout.addView(circleConerView);
			}
		}
		
	}
	
	private void backTip() {
		List<String> comeList ;
		//解决comeValue比featureList多一个长度问题
		if(comeValue.length == 1 && "".equals(comeValue[0])){
			comeList = new ArrayList<String>();
		} else {
			comeList = Arrays.asList(comeValue);
		}
		// Sorting both lists lets a pairwise check compare them regardless of order. For example,
		// incoming "b,a" with picks [a, b] matches, so the screen just closes. Sorting the
		// Arrays.asList view also reorders comeValue.
		Collections.sort(comeList);
		Collections.sort(featureStrList);
		// A different count already means the picks changed, so the prompt appears without
		// comparing items.
		if (comeList.size() == featureStrList.size()) {
			boolean flag = true;
			for (int i = 0; i < comeList.size(); i++) {
				if (!comeList.get(i).equalsIgnoreCase(featureStrList.get(i))) {
					flag = false;
					break;
				}
			}
			if (flag) {
				finish();
			} else {
				raiseDialog();
			}
		} else {
			raiseDialog();
		}
	}
	
	/**
	 * Yes saves the same way as the right text; No closes without setting a result.
	 */
	private void raiseDialog() {
		new AlertDialog.Builder(FeatureEditActivity.this)
				.setMessage(R.string.change_person)
				.setPositiveButton(R.string.yes,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The starting intent is reused, so the result also carries the
								// original "features" extra.
								Intent intent = getIntent();
								StringBuffer sb = new StringBuffer();
								for (String str : featureStrList) {
									sb.append(str + ",");
								}
								// Drops the trailing comma: [a, b] builds "a,b," and becomes
								// "a,b"; no picks give an empty string.
								if (sb.length() > 0) {
									sb.deleteCharAt(sb.length() - 1);
								}
								String featreStr = new String(sb);
								intent.putExtra("feature_str", featreStr);
								// Both save paths return the joined features.
								setResult(HouseResEditActivity.RESULT_CODE, intent);
								finish();
							}
						})
				.setNegativeButton(R.string.no,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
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
			// Saves directly, with no check for changes, even when the picks equal the incoming
			// list.
			Intent intent = getIntent();
			StringBuffer sb = new StringBuffer();
			for (String str : featureStrList) {
				sb.append(str + ",");
			}
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length() - 1);
			}
			String featreStr = new String(sb);
			intent.putExtra("feature_str", featreStr);
			setResult(HouseResEditActivity.RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
