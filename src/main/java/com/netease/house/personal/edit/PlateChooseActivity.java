/*
 * Lets the user pick up to three plates from a list downloaded for the chosen city and district,
 * and returns the choice to the caller as a comma-joined string. getData reads the passed-in
 * plates and starts a background download; when it finishes, mHandler calls addLayout on the main
 * thread, which builds one tag per plate and pre-selects the passed-in ones. The plateStrList
 * field holds the current selection and is shared by the tag listeners, backTip and raisePlateStr.
 * Confirming returns the selection at once, while going back first compares it with the passed-in
 * plates and asks only when they differ.
 */
package com.netease.house.personal.edit;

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
import com.netease.house.bean.PlatesData;
import com.netease.house.bean.PlatesFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CircleConerView;
import com.netease.house.view.LineFeedLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 版块title下的编辑版块界面,可编辑多个版块，超过3个弹出吐司
 * 
 * @param linearLayout
 *            添加标签的容器
 * @param mHandler
 *            处理线程发送的消息，在Handler中添加组建，实例化新组建
 * @param city
 *            用户选择的城市，传入城市参数
 * @param districtid
 *            城市列表所属行政区id
 * @param comePlate
 *            传入已选版块
 */
public class PlateChooseActivity extends BaseTitleActivity {
	/**
	 * Written by the download thread and read by addLayout on the main thread, after the
	 * TYPE_GETDATA message has been sent.
	 */
	private PlatesFeed platesFeed;
	private Context mContext;
	private LineFeedLayout linearLayout;

	private static final int TYPE_GETDATA = 0;
	private String city = "";
	private String districtid = "";
	private String comePlate = "";
	/**
	 * The passed-in plates split on commas, left unchanged as the baseline for pre-selection and
	 * for backTip; an empty "plates" extra gives a single empty element.
	 */
	private String[] comeValue;
	private Intent intent;
	/**
	 * Current selection in tap order; getData replaces it and addLayout replaces it again, so the
	 * tag listeners work on addLayout's list.
	 */
	private List<String> plateStrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 标签容器
		setContentView(R.layout.housesource_feature);
		init();

	}

	private void init() {
		mContext = this;
		intent = this.getIntent();
		// 顶部栏设置
		this.setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.choose_plate);
		this.setRightText(R.string.ok);

		// 添加容器
		linearLayout = (LineFeedLayout) this.findViewById(R.id.feature_layout);
		getData();
		this.setLeftOnClickListener(this);
		this.setRightTextOnClickListener(this);
	}

	// 获取数据
	private void getData() {
		// 选择的城市
		if (!intent.getStringExtra("detailsCity").equalsIgnoreCase("")) {
			city = intent.getStringExtra("detailsCity");
		}

		// 选择的城市所属行政区ID
		if (!intent.getStringExtra("detailsDistrictid").equalsIgnoreCase("")) {
			districtid = intent.getStringExtra("detailsDistrictid");
		}

		// 选择的版块
		comePlate = intent.getStringExtra("plates");// 传入已选的版块
		comeValue = comePlate.split(",");
		// Until the plates download returns, the chosen plates are the ones passed in.
		plateStrList = new LinkedList<String>(Arrays.asList(comeValue));
		// Drops one empty string, so an empty "plates" extra starts with no selection rather than
		// a blank plate.
		plateStrList.remove("");
		// The download runs off the main thread, and its result comes back through mHandler so
		// that all views are built on the main thread.
		new Thread() {
			public void run() {
				platesFeed = DownloadUtils.getObject(
						PlatesFeed.class, PlateChooseActivity.this, 14,
						new String[] { city, districtid });// 获取版块数据
				mHandler.sendEmptyMessage(TYPE_GETDATA);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_GETDATA:
				addLayout();
				break;
			}
		}
	};

	// 添加控件
	private void addLayout() {
		// 获取选择的版块
		plateStrList = new LinkedList<String>();// 存储选中版块,最多三个
		// On a null feed or an errorCode other than "0", no tags are added and the selection has
		// already been emptied.
		if (platesFeed == null
				|| !platesFeed.errorCode.equalsIgnoreCase("0")) {
			return;
		}

		for (int i = 0; i < platesFeed.params.size(); i++) {
			PlatesData platesData = platesFeed.params.get(i);
			String singleValue = platesData.name;

			// 标签样式初始化
			final CircleConerView circleConerView = new CircleConerView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			circleConerView.setLayoutParams(lp);
			circleConerView.setText(singleValue);
			// The tag holds the plate's index in platesFeed.params.
			circleConerView.setTag(i);
			circleConerView.setLayoutBackground(R.drawable.circle_normal);
			circleConerView.setTextColor(getResources().getColor(
					R.color.font_black));

			// 标签的点击监听事件
			circleConerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text colour stands for the selection state: black means unselected. A
					// fourth pick is refused with a toast once three are selected.
					if (circleConerView.getTextColor() == getResources()
							.getColor(R.color.font_black)) {
						if (plateStrList.size() < 3) {
							circleConerView.setTextColor(getResources().getColor(R.color.white));
							circleConerView.setLayoutBackground(R.drawable.circle_click);
							plateStrList.add(circleConerView.getText());
						} else {
							Toast.makeText(PlateChooseActivity.this,
									R.string.plate_most, Toast.LENGTH_LONG)
									.show();
						}
					} else {							
						circleConerView.setTextColor(
								getResources().getColor(R.color.font_black));
						circleConerView.setLayoutBackground(R.drawable.circle_normal);
						// Removes the first entry equal to the tag's text.
						plateStrList.remove(circleConerView.getText());
					}
				}
			});

			// 已选择的版块
			for (int j = 0; j < comeValue.length; j++) {
				if (comeValue[j].equalsIgnoreCase(circleConerView.getText())) {
					circleConerView.setTextColor(getResources().getColor(R.color.white));
					circleConerView.setLayoutBackground(R.drawable.circle_click);
					plateStrList.add(circleConerView.getText());
				}
			}
			linearLayout.addView(circleConerView);// 添加标签
		}
	}

	/**
	 * 点返回键或者左上角返回，比较传入值与新选值是否一致，若一致则不弹出对话框
	 */
	private void backTip() {
		List<String> raiseList;
		// "".split(",") yields one empty string, which counts here as no passed-in plates.
		if (comeValue.length == 1 && "".equals(comeValue[0])) {
			raiseList = new ArrayList<String>();
		} else {
			raiseList = Arrays.asList(comeValue);
		}
		// Both lists are sorted so order does not matter: passed "A,B" against a selection of [B,
		// A] compares equal and the screen closes without a dialog or a result.
		Collections.sort(raiseList);
		Collections.sort(plateStrList);

		if(raiseList.size()==plateStrList.size()){
			for (int i = 0; i < raiseList.size(); i++) {
				if (!raiseList.get(i).equalsIgnoreCase(plateStrList.get(i))) {
					raiseDialog();
					return;
				}
			}
			finish();
		}else{
			raiseDialog();
		}
	}

	// 弹出对话框
	private void raiseDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.change_person)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The result reuses the launching intent, so it carries that intent's extras as
				// well as plate_str.
				Intent intent = PlateChooseActivity.this.getIntent();
				String plateStr = raisePlateStr();
				intent.putExtra("plate_str", plateStr);
				PlateChooseActivity.this.setResult(RESULT_OK, intent);
				PlateChooseActivity.this.finish();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining shows a toast and closes without setting a result.
				Toast.makeText(PlateChooseActivity.this, R.string.plate_notedit,
						Toast.LENGTH_LONG).show();                                     
				PlateChooseActivity.this.finish();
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
		// Confirming returns the selection directly, with no comparison or dialog.
		case R.id.right_text:
			Intent intent = PlateChooseActivity.this.getIntent();
			String plateStr = raisePlateStr();
			intent.putExtra("plate_str", plateStr);
			PlateChooseActivity.this.setResult(RESULT_OK, intent);
			PlateChooseActivity.this.finish();
			break;
		}
	}

	/**
	 * 向上级放回值
	 */
	private String raisePlateStr() {
		// Joins with commas and drops the trailing one: [A, B] gives "A,B", and an empty selection
		// gives "".
		StringBuffer sb = new StringBuffer();
		for (String str : plateStrList) {
			sb.append(str + ",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		String plateStr = new String(sb);
		return plateStr;
	}
}
