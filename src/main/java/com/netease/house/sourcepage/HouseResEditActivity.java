/*
 * An Android screen for entering a new house listing or editing an existing one. In edit mode it
 * loads the listing on a background thread and fills the form. It tracks a completeness percentage
 * in the title bar as fields are filled or cleared, and posts the form to the server on save.
 * Fields are set by typing, by wheel pop-ups, or by sub-screens started for a result, whose
 * answers come back in onActivityResult. The static writeField counter and the shared
 * Constant.imageUris list outlive the activity, so every path that finishes it resets both first;
 * worker threads hand results to the UI thread through handler messages.
 */
package com.netease.house.sourcepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.AsyncDownloadPic.ImageCallback;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.ScreenUtil;
import com.netease.house.view.WheelOneView;
import com.netease.house.view.WheelTwoView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseResEditActivity extends BaseTitleActivity implements
		OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which
	 * sub-screen answered.
	 */
	private static final int NEIGBOR_CODE = 1;
	private static final int FEATURE_CODE = 2;
	private static final int IMAGE_CODE = 3;
	private static final int PLATE_CODE = 4;
	/**
	 * Sub-screen answers are applied only when their result code equals this value.
	 */
	public static final int RESULT_CODE = 0;
	/**
	 * Message types for the handler: image credit after an async load, filling the form after the
	 * fetch, and the save response.
	 */
	private static final int TYPE_IMAGESET = 10;
	private static final int TYPE_FILLLAYOUT = 11;
	private static final int TYPE_MODESF = 12;
	/**
	 * Denominator of the completeness percentage: the twelve Set-tracked fields plus the cover
	 * image.
	 */
	private static int totalField = 13;
	/**
	 * Number of fields currently credited. It is static, so it survives across instances of this
	 * screen, and each exit path sets it back to 0.
	 */
	private static int writeField = 0;
	private LinearLayout plateLayout, typeLayout, orientationLayout,
			floorLayout, decorateLayout, stateLayout;
	private TextView neighborhood_text, feature_text, orientation_text,
			floor_text, decorate_text, state_text, type_text, plate_text;
	private EditText title_text, area_text, price_text, introduce_text;
	private ImageView image, changepicImage, neighborhood_image, feature_image;
	/**
	 * One Intent is reused for every sub-screen launch, so extras put for one screen are still
	 * present when another is started.
	 */
	private Intent intent, launchIntent;
	private Context context;
	/**
	 * One flag holder per tracked field; a true flag means the field has not yet been counted in
	 * writeField.
	 */
	private Set titleSet, areaSet, priceSet, introduceSet, plateSet, neighSet,
			typeSet, featureSet, orientationSet, floorSet, decorateSet, stateSet;
	private PopupWindow popWindow;
	private HouseResDetailFeed feed, modFeed;
	/**
	 * layout, hall, curfloor and totalfloor hold the numeric parts that save sends, apart from the
	 * display text. quyu and plate hold ids, and cover holds a URL or file path, where "" means no
	 * image. proNum is the completeness text taken as the baseline for backTip, and isAddIntent is
	 * "" in edit mode.
	 */
	private String productId, layout = "", hall = "", curfloor = "",
			totalfloor = "", quyu = "", plate = "", cover = "", xqid = "",
			proNum = "完整度0%", isAddIntent;
	private TextWatcher textWatcher;
	/**
	 * imageSet plays the role of a Set flag for the cover image. isFirstImg lets only the first
	 * image credit refresh proNum, and isSame holds backTip's verdict.
	 */
	private boolean isFirstImg = true, isSame = true, imageSet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.housesourceedit_layout);
		init();
	}

	/**
	 * 计算数值操作
	 */
	class Set {
		/**
		 * Starts true; setCalculate clears it when the field is credited and sets it again when
		 * the credit is taken back.
		 */
		public boolean flag = true;
	}

	/**
	 * 初始化控制
	 */
	private void initSet() {
		titleSet = new Set();
		areaSet = new Set();
		priceSet = new Set();
		introduceSet = new Set();
		plateSet = new Set();
		neighSet = new Set();
		typeSet = new Set();
		featureSet = new Set();
		orientationSet = new Set();
		floorSet = new Set();
		decorateSet = new Set();
		stateSet = new Set();
	}

	/**
	 * Binds views and listeners, adds a watcher to each of the four text inputs, and decides
	 * between add and edit mode from the launch extras.
	 */
	private void init() {
		initSet();
		context = this;
		intent = new Intent();
		launchIntent = getIntent();
		changepicImage = (ImageView) findViewById(R.id.changepic);
		image = (ImageView) findViewById(R.id.image);
		plateLayout = (LinearLayout) findViewById(R.id.edit_plate_layout);
		typeLayout = (LinearLayout) findViewById(R.id.edit_type_layout);
		orientationLayout = (LinearLayout) findViewById(R.id.edit_orientation_layout);
		floorLayout = (LinearLayout) findViewById(R.id.edit_floor_layout);
		decorateLayout = (LinearLayout) findViewById(R.id.edit_decorate_layout);
		stateLayout = (LinearLayout) findViewById(R.id.edit_state_layout);
		neighborhood_text = (TextView) findViewById(R.id.edit_neighborhood_text);
		neighborhood_image = (ImageView) findViewById(R.id.edit_neighborhood_image);
		feature_text = (TextView) findViewById(R.id.edit_feature_text);
		feature_image = (ImageView) findViewById(R.id.edit_feature_image);
		orientation_text = (TextView) findViewById(R.id.edit_orientation_text);
		floor_text = (TextView) findViewById(R.id.edit_floor_text);
		decorate_text = (TextView) findViewById(R.id.edit_decorate_text);
		state_text = (TextView) findViewById(R.id.edit_state_text);
		title_text = (EditText) findViewById(R.id.edit_title_text);
		plate_text = (TextView) findViewById(R.id.edit_plate_text);
		type_text = (TextView) findViewById(R.id.edit_type_text);
		area_text = (EditText) findViewById(R.id.edit_area_text);
		price_text = (EditText) findViewById(R.id.edit_price_text);
		introduce_text = (EditText) findViewById(R.id.edit_introduce_text);
		setLeftBtnImg(R.drawable.leftbtn);
		setRightText(R.string.fabu);
		setLeftText(getString(R.string.integrity) + "0%");
		setRight1OnClickListener(this);
		setLeftOnClickListener(this);
		image.setBackgroundResource(R.drawable.default_bgimg);
		plateLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		orientationLayout.setOnClickListener(this);
		floorLayout.setOnClickListener(this);
		decorateLayout.setOnClickListener(this);
		stateLayout.setOnClickListener(this);
		image.setOnClickListener(this);
		neighborhood_text.setOnClickListener(this);
		neighborhood_image.setOnClickListener(this);
		feature_text.setOnClickListener(this);
		feature_image.setOnClickListener(this);
		setTextWatcher(title_text);
		setTextWatcher(area_text);
		setTextWatcher(price_text);
		setTextWatcher(introduce_text);
		// Edit mode is any launch without extras, without isAdd, or with isAdd other than "true"
		// in any case. For example, isAdd "TRUE" means add mode, and nothing is loaded.
		if (launchIntent.getExtras() == null
				|| launchIntent.hasExtra("isAdd") == false
				|| launchIntent.getStringExtra("isAdd").equalsIgnoreCase("true") == false) {
			isAddIntent = "";
			initData();
		} else {
			isAddIntent = launchIntent.getStringExtra("isAdd");
		}

	}

	/**
	 * status 为24的相关数据
	 */
	private void initData() {
		// The progress dialog stays up until fillLayout or one of the else branches below
		// dismisses it.
		showDialogRes(R.string.upload_dialog);
		// The fetch runs off the UI thread. The message is sent even when feed comes back null,
		// and fillLayout handles that case.
		new Thread() {
			public void run() {
				if (launchIntent != null && launchIntent.getExtras() != null) {
					productId = launchIntent.getStringExtra("productid");
					if (productId != null) {
						feed = DownloadUtils.getObject(
								HouseResDetailFeed.class, context,
								24,
								new String[] { "getesf", productId });
						handler.sendEmptyMessage(TYPE_FILLLAYOUT);
					} else {
						dismissDialog();
					}
				} else {
					dismissDialog();
				}
			}
		}.start();
	}

	/**
	 * 处理数据
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built the activity, so the view work started from
		// the worker threads and image callbacks happens there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_FILLLAYOUT:
				fillLayout();
				break;
			case TYPE_IMAGESET:
				// Async image loads report here so that the image credit is counted through the
				// handler.
				imageCount();
				break;
			case TYPE_MODESF:
				dismissDialog();
				if (modFeed != null) {
					// Only errorCode "0" counts as saved; any other code, or no response at all,
					// shows the failure toast and keeps the screen open.
					if (modFeed.errorCode.equalsIgnoreCase("0")) {
						Toast.makeText(HouseResEditActivity.this,
								R.string.hosue_edit_success, Toast.LENGTH_LONG)
								.show();
						// The detail screen's REQUESTCODE as the result signals a successful save.
						// Count and image list are cleared first, since both are static and would
						// leak into the next edit.
						setResult(HouseResDetailActivity.REQUESTCODE);
						writeField = 0;
						Constant.imageUris.clear();
						finish();
					} else {
						Toast.makeText(HouseResEditActivity.this,
								R.string.house_edit_fail, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(HouseResEditActivity.this,
							R.string.house_edit_fail, Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
			}
		};
	};

	/**
	 * 给界面空间及计算完整度赋值
	 */
	private void fillLayout() {
		dismissDialog();
		// A failed request shows a message; a response without params shows its errorMsg below.
		if (feed == null) {
			Toast.makeText(context, R.string.get_error, Toast.LENGTH_LONG).show();
			return;
		}
		HouseResDetailData data = feed.params;
		if (data == null) {
			// error
			Toast.makeText(context, feed.errorMsg, Toast.LENGTH_LONG).show();
		} else {
			// A cover makes the change-picture icon visible, but only in edit mode.
			if (data.cover != null) {
				if (isAddIntent.equalsIgnoreCase("")
						&& changepicImage.getVisibility() == View.GONE) {
					changepicImage.setVisibility(View.VISIBLE);
				}
				cover = data.cover;
				// A URL is loaded asynchronously and credited when it arrives. Anything else is
				// read as a local file path, decoded now and credited at once. On IOException the
				// cover path stays set, but the image and count are left as they were.
				if (data.cover.startsWith("http")) {
					AsyncDownloadPic.getInstance(context).loadDrawable(
							data.cover, new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									image.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
									handler.sendEmptyMessage(TYPE_IMAGESET);
								}
							});
				} else {
					FileInputStream fis;
					try {
						fis = new FileInputStream(data.cover);
						Bitmap b = BitmapFactory.decodeStream(fis);
						fis.close();
						image.setBackgroundDrawable(new BitmapDrawable(b));
						imageCount();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			if (data.title != null) {
				title_text.setText(data.title);
				// For EditTexts, setText already fires the watcher, which credits the field; this
				// call then finds the flag cleared and adds nothing.
				setCalculate(title_text.getText().length(), titleSet);
			}
			if (data.platename != null) {
				// The plate id is taken only when a plate name is present, so the id and the shown
				// name stay paired.
				plate = data.plateid;
				plate_text.setText(data.platename);
				setCalculate(plate_text.length(), plateSet);
			}
			if (data.xqname != null) {
				neighborhood_text.setText(data.xqname);
				setCalculate(neighborhood_text.length(), neighSet);
			}
			// The type is shown only when both parts exist, e.g. layout "3" and hall "2" give 3 +
			// room label + 2 + hall label.
			if (data.layout != null && data.hall != null) {
				layout = data.layout;
				hall = data.hall;
				type_text.setText(data.layout + getString(R.string.room)
						+ data.hall + getString(R.string.hall));
				setCalculate(type_text.length(), typeSet);
			}
			if (data.area != null) {
				area_text.setText("" + data.area);
				setCalculate(area_text.getText().length(), areaSet);
			}
			if (data.price != null) {
				price_text.setText("" + data.price);
				setCalculate(price_text.getText().length(), priceSet);
			}
			if (data.feature != null
					&& !data.feature.equalsIgnoreCase("")) {
				// Spaces become commas, which is the form feature_text shows and the form backTip
				// compares against.
				String feat = data.feature.replace(" ", ",");
				feature_text.setText(feat);
				setCalculate(feature_text.length(), featureSet);
			}
			if (data.towards != null) {
				orientation_text.setText(data.towards);
				setCalculate(orientation_text.length(), orientationSet);
			}
			// Floors are filled only when both are positive; otherwise the floor field stays empty
			// and uncounted.
			if (data.curfloor > 0 && data.totalfloor > 0) {
				curfloor = String.valueOf(data.curfloor);
				totalfloor = String.valueOf(data.totalfloor);
				floor_text.setText(data.curfloor
						+ getString(R.string.total_floor) + data.totalfloor
						+ getString(R.string.floor));
				setCalculate(floor_text.length(), floorSet);

			}
			if (data.decorate != null) {
				decorate_text.setText(data.decorate);
				setCalculate(decorate_text.length(), decorateSet);
			}
			if (data.buystatus != null) {
				state_text.setText(data.buystatus);
				setCalculate(state_text.length(), stateSet);
			}
			if (data.infor != null) {
				// infor holds HTML, so the field shows its rendered text.
				introduce_text.setText(Html.fromHtml(data.infor));
				setCalculate(introduce_text.getText().length(), introduceSet);
			}
			if (data.districtid != null) {
				quyu = data.districtid;
			}
			if (data.xqid != null) {
				xqid = data.xqid;
			}
			// Pictures are copied into the shared list only when it is empty, so a list already
			// present is kept.
			if (Constant.imageUris.isEmpty() && data.pictures != null) {
				for (int i = 0; i < feed.params.pictures.size(); i++) {
					Constant.imageUris.add(data.pictures.get(i).url);
				}
			}
			// Baseline for backTip. A cover that is still downloading is credited later, and
			// imageCount refreshes this baseline then through isFirstImg.
			proNum = getLeftText();
		}
	}

	/**
	 * 计算完整度
	 * 
	 * @param num
	 * @param sum
	 */
	public void calculateField(int num, int sum) {
		// Integer division rounds down. For example, 5 of 13 gives 500 / 13 = 38, and 1 of 13
		// gives 7. sum must not be 0; every call here passes totalField.
		int integrity = (100 * num) / sum;
		if (num == sum) {
			integrity = 100;
		}
		if (num == 0) {
			integrity = 0;
		}
		setLeftText(getString(R.string.integrity) + integrity + "%");
	}

	/**
	 * 数据编辑时，数值的计算
	 * 
	 * @param length
	 *            EditText的编辑长度
	 * @param set
	 */
	public void setCalculate(int length, Set set) {
		// Credits a field on its first non-empty value and takes the credit back when the field
		// becomes empty. Typing "a" and then "ab" counts only once.
		if (length > 0) {
			if (set.flag) {
				writeField++;
				calculateField(writeField, totalField);
				set.flag = false;
			}
		} else if (set.flag == false) {
			// Clearing a field takes back only the credit it was given.
			writeField--;
			calculateField(writeField, totalField);
			set.flag = true;
		}
	}

	/**
	 * TextWatcher方法实现
	 * 
	 * @param et
	 */
	private void setTextWatcher(final EditText et) {
		// The field is overwritten on each call, but each EditText keeps the listener added to it.
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watched EditText is matched by identity to its own Set; EditTexts other than
				// these four change no count.
				int length = s.toString().length();
				if (et.equals(title_text)) {
					setCalculate(length, titleSet);
				} else if (et.equals(area_text)) {
					setCalculate(length, areaSet);
				} else if (et.equals(price_text)) {
					setCalculate(length, priceSet);
				} else if (et.equals(introduce_text)) {
					setCalculate(length, introduceSet);
				}
			}
		};
		et.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves as the title button does, asking first about unsaved changes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backTip() {
		// Before leaving, compares every loaded value with what the form now shows. Any
		// difference, or a changed completeness text, leads to the save prompt.
		isSame = true;
		// Edit mode as init decides it: any launch without isAdd equal to "true".
		if (launchIntent.getExtras() == null || launchIntent.hasExtra("isAdd") == false
				|| launchIntent.getStringExtra("isAdd").equalsIgnoreCase("true") == false) {
			if (feed != null && feed.params != null) {
				HouseResDetailData data = feed.params;
				if (data != null) {
					// The cover counts as changed when it differs from the loaded one, ignoring
					// case.
					if (data.cover != null
							&& data.cover.equalsIgnoreCase(cover) == false) {
						isSame = false;
					}
					if (data.pictures != null) {
						// Pictures must match in count and in order; the first mismatch is enough.
						if (data.pictures.size() == Constant.imageUris.size()) {
							for (int i = 0; i < data.pictures.size(); i++) {
								if (data.pictures.get(i).url
										.equalsIgnoreCase(Constant.imageUris
												.get(i)) == false) {
									isSame = false;
									break;
								}
							}
						} else {
							isSame = false;
						}
					}
					if (data.platename != null
							&& data.platename.equalsIgnoreCase(plate_text
									.getText().toString()) == false) {
						isSame = false;
					}
					if (data.title != null
							&& data.title.equalsIgnoreCase(title_text.getText()
									.toString()) == false) {
						isSame = false;
					}
					if (data.xqname != null
							&& data.xqname.equalsIgnoreCase(neighborhood_text
									.getText().toString()) == false) {
						isSame = false;
					}
					if (data.layout != null
							&& data.hall != null
							&& (data.layout + getString(R.string.room)
									+ data.hall + getString(R.string.hall))
									.equalsIgnoreCase(type_text.getText()
											.toString()) == false) {
						isSame = false;
					}
					if (data.area != null
							&& (data.area + "").equalsIgnoreCase(area_text
									.getText().toString()) == false) {
						isSame = false;
					}
					if (data.price != null
							&& (data.price + "").equalsIgnoreCase(price_text
									.getText().toString()) == false) {
						isSame = false;
					}
					if (data.feature != null
							&& data.feature.replace(" ", ",")
									.equalsIgnoreCase(feature_text.getText()
											.toString()) == false) {
						isSame = false;
					}
					if (data.towards != null
							&& data.towards.equalsIgnoreCase(orientation_text
									.getText().toString()) == false) {
						isSame = false;
					}
					if (data.curfloor > 0 && data.totalfloor > 0) {
						if ((data.curfloor + getString(R.string.total_floor)
								+ data.totalfloor + getString(R.string.floor))
								.equalsIgnoreCase(floor_text.getText()
										.toString()) == false) {
							isSame = false;
						}
					} else if (data.curfloor == -1) {
						if (floor_text.getText().toString().isEmpty() == false) {
							isSame = false;
						}
					}
					if (data.decorate != null
							&& data.decorate.equalsIgnoreCase(decorate_text
									.getText().toString()) == false) {
						isSame = false;
					}
					// An empty loaded buystatus is not compared.
					if (data.buystatus != null
							&& data.buystatus.equalsIgnoreCase("") == false
							&& data.buystatus.equalsIgnoreCase(state_text
									.getText().toString()) == false) {
						isSame = false;
					}
					// The field shows infor rendered from HTML, so it is compared as rendered.
					if (data.infor != null
							&& Html.fromHtml(data.infor).toString()
									.equalsIgnoreCase(introduce_text.getText()
											.toString()) == false) {
						isSame = false;
					}
				}
			}
			// Leaves silently only when no field differs and the completeness text still equals
			// the baseline.
			if (isSame && getLeftText().equalsIgnoreCase(proNum)) {
				writeField = 0;
				Constant.imageUris.clear();
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.change_house)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// If a required field is missing, its toast is shown and
										// the screen stays open without saving.
										if (isRequiredFieldMissing() == false) {
											save();
										}
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												HouseResEditActivity.this,
												R.string.house_notedit,
												Toast.LENGTH_LONG).show();
										// Discarding resets the shared counter and image list
										// before finishing, just as a successful save does.
										writeField = 0;
										Constant.imageUris.clear();
										finish();
									}
								}).create().show();
			}
		} else {
			if (launchIntent.getStringExtra("isAdd").equalsIgnoreCase("true")) {
				// In add mode the screen closes silently only while the completeness text equals
				// the integrity_null string; otherwise the same save prompt appears, and
				// discarding shows no toast.
				if (getLeftText()
						.equalsIgnoreCase(getString(R.string.integrity_null))) {
					writeField = 0;
					Constant.imageUris.clear();
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.change_house)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (isRequiredFieldMissing() == false) {
												save();
											}
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											writeField = 0;
											Constant.imageUris.clear();
											finish();
										}
									}).create().show();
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
			// Saving goes ahead only when isRequiredFieldMissing finds every required field
			// filled.
			if (isRequiredFieldMissing() == false) {
				save();
			}
			break;
		case R.id.image:
			// Opens the picture screen; its answer comes back under IMAGE_CODE.
			intent.setClass(context, PicturesActivity.class);
			if (launchIntent == null || launchIntent.hasExtra("isAdd") == false
					|| launchIntent.getStringExtra("isAdd").equalsIgnoreCase(
							"true") == false) {
				((Activity) context).startActivityForResult(intent, IMAGE_CODE);
			} else {
				((Activity) context).startActivityForResult(intent, IMAGE_CODE);
			}
			break;
		case R.id.edit_plate_layout:
			intent.setClass(context, PlateEditActivity.class);
			intent.putExtra("isHere", "true");
			// Each sub-screen gets the current text so it can start from what is already chosen.
			intent.putExtra("plates", plate_text.getText().toString());
			((Activity) context).startActivityForResult(intent, PLATE_CODE);
			break;
		case R.id.edit_neighborhood_text:
			intent.setClass(context, NeighborhoodEditActivity.class);
			intent.putExtra("neighborhoods", neighborhood_text.getText()
					.toString());
			((Activity) context).startActivityForResult(intent, NEIGBOR_CODE);
			break;
		case R.id.edit_neighborhood_image:
			intent.setClass(context, NeighborhoodEditActivity.class);
			intent.putExtra("neighborhoods", neighborhood_text.getText().toString());
			((Activity) context).startActivityForResult(intent, NEIGBOR_CODE);
			break;
		case R.id.edit_type_layout:
			// Rooms range from 1 to 9 and halls from 0 to 9.
			setWheelTwoView(type_text, getString(R.string.choose_type),
					getString(R.string.room), getString(R.string.hall), 1, 9,
					0, 9);
			break;
		case R.id.edit_feature_text:
			intent.setClass(context, FeatureEditActivity.class);
			intent.putExtra("features", feature_text.getText().toString());
			((Activity) context).startActivityForResult(intent, FEATURE_CODE);
			break;
		case R.id.edit_feature_image:
			intent.setClass(context, FeatureEditActivity.class);
			intent.putExtra("features", feature_text.getText().toString());
			((Activity) context).startActivityForResult(intent, FEATURE_CODE);
			break;
		case R.id.edit_orientation_layout:
			String[] strOri = getResources().getStringArray(
					R.array.orientation_type);
			// The last argument is the length of the longest entry, as the method's docs describe.
			setWheelOneView(orientation_text,
					getString(R.string.choose_orientation), strOri, 10);
			break;
		case R.id.edit_floor_layout:
			// Both the current and total floor range from 1 to 30.
			setWheelTwoView(floor_text, getString(R.string.choose_floor),
					getString(R.string.floor_now),
					getString(R.string.floor_total), 1, 30, 1, 30);
			break;
		case R.id.edit_decorate_layout:
			String[] strDec = getResources().getStringArray(
					R.array.decorate_type);
			setWheelOneView(decorate_text, getString(R.string.choose_decorate),
					strDec, 3);
			break;
		case R.id.edit_state_layout:
			String[] strState = getResources().getStringArray(
					R.array.state_type);
			setWheelOneView(state_text, getString(R.string.choose_state),
					strState, 3);
			break;
		}
	}

	/**
	 * 必填项是否缺失
	 * 
	 * @return
	 */
	private boolean isRequiredFieldMissing() {
		// Checks fields in a fixed order and toasts only the first one that is empty. Feature and
		// sale status are not checked.
		boolean missing = true;
		if (cover.equals("")) {
			Toast.makeText(this, R.string.add_image, Toast.LENGTH_LONG).show();
		} else if (title_text.getText().toString()
				.equalsIgnoreCase("") == true) {
			Toast.makeText(this, R.string.add_title, Toast.LENGTH_LONG).show();
		} else if (plate_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_plate, Toast.LENGTH_LONG).show();
		} else if (neighborhood_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_neighbor, Toast.LENGTH_LONG)
					.show();
		} else if (type_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_type, Toast.LENGTH_LONG).show();
		} else if (area_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_area, Toast.LENGTH_LONG).show();
		} else if (price_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_price, Toast.LENGTH_LONG).show();
		} else if (orientation_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_orientation, Toast.LENGTH_LONG)
					.show();
		} else if (floor_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_floor, Toast.LENGTH_LONG).show();
		} else if (decorate_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_decorate, Toast.LENGTH_LONG)
					.show();
		} else if (introduce_text.getText().toString().equals("") == true) {
			Toast.makeText(this, R.string.add_introduce, Toast.LENGTH_LONG)
					.show();
		} else {
			missing = false;
		}
		return missing;
	}

	private void save() {
		showDialog();
		new Thread() {
			public void run() {
				// All form values are read on this worker thread and sent as one string map.
				HashMap<String, String> map = new HashMap<String, String>();
				// A new listing has no productId, so the key is left out.
				if (productId != null) {
					map.put("productid", productId);
				}
				map.put("xqid", xqid);
				map.put("buystatus", state_text.getText().toString());
				map.put("price", price_text.getText().toString());
				map.put("area", area_text.getText().toString());
				// The property type is always sent as the normal_house string.
				map.put("propert", getString(R.string.normal_house));
				map.put("layout", layout);
				map.put("hall", hall);
				map.put("curfloor", curfloor);
				map.put("totalfloor", totalfloor);
				map.put("decorate", decorate_text.getText().toString());
				map.put("towards", orientation_text.getText().toString());
				map.put("feature", feature_text.getText().toString());
				map.put("title", title_text.getText().toString());
				// Chosen images win, and the first one becomes the cover. Otherwise the cover and
				// the pictures of the fetched feed, if there are any, are sent.
				if (Constant.imageUris.size() > 0) {
					map.put("cover", Constant.imageUris.get(0));
					JSONArray images = new JSONArray();
					for (int i = 0; i < Constant.imageUris.size(); i++) {
						JSONObject imageObj = new JSONObject();
						try {
							imageObj.put("url", Constant.imageUris.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						images.put(imageObj);
					}
					map.put("pictures", images.toString());
				} else {
					map.put("cover", cover);
					JSONArray images = new JSONArray();
					for (int i = 0; feed != null && feed.params != null && feed.params.pictures != null
							&& i < feed.params.pictures.size(); i++) {
						JSONObject imageObj = new JSONObject();
						try {
							imageObj.put("url", feed.params.pictures.get(i).url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						images.put(imageObj);
					}
					map.put("pictures", images.toString());
				}
				map.put("districtid", quyu);
				map.put("plateid", plate);
				// An empty introduction is left out of the map rather than sent as "".
				if(introduce_text.getText().toString().equals("")==false){
					map.put("infor", introduce_text.getText().toString());
				}
				// The response is stored in modFeed, and the handler reports success or failure on
				// the UI thread.
				modFeed = DownloadUtils.postObject(
						HouseResDetailFeed.class, context, map,
						25);
				handler.sendEmptyMessage(TYPE_MODESF);
			};
		}.start();
	}

	/**
	 * 一列滚轮的值
	 * 
	 * @param tv
	 * @param title
	 * @param str
	 *            数组
	 * @param maxLength
	 *            最长一项的字数
	 */
	private void setWheelOneView(final TextView tv, String title,
			final String[] str, final int maxLength) {
		final WheelOneView wheel = new WheelOneView(HouseResEditActivity.this,
				popWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Dims the window to 40% while the pop-up shows; dismiss, cancel and confirm each restore
		// full opacity.
		ScreenUtil.setWindowAlpha(this, 0.4f);
		wheel.setTitleVal(title);
		wheel.setArrayStringAdapter(str, maxLength);
		wheel.setVisibleItems(3);
		wheel.showPop(88, 0, 0);
		wheel.setOnDismissPop(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
			}
		});
		wheel.setCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
				wheel.dismissPop();
			}
		});
		wheel.setConfirmClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected index picks from the same array that fed the wheel, and the chosen
				// field is then credited.
				int i = wheel.getCurrentItem();
				tv.setText(str[i]);
				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
				wheel.dismissPop();
				if (tv.equals(orientation_text)) {
					setCalculate(tv.getText().length(), orientationSet);
				} else if (tv.equals(decorate_text)) {
					setCalculate(tv.getText().length(), decorateSet);
				} else if (tv.equals(state_text)) {
					setCalculate(tv.getText().length(), stateSet);
				}

			}
		});
	}

	/**
	 * 两列滚轮值
	 * 
	 * @param tv
	 * @param title
	 * @param leftstr
	 * @param rightstr
	 * @param leftfrom
	 * @param leftend
	 * @param rightfrom
	 * @param rightend
	 */
	private void setWheelTwoView(final TextView tv, String title,
			final String leftstr, final String rightstr, int leftfrom,
			int leftend, int rightfrom, int rightend) {
		final WheelTwoView wheelTwo = new WheelTwoView(
				HouseResEditActivity.this, popWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Same dimming rule as the one-column wheel.
		ScreenUtil.setWindowAlpha(this, 0.4f);
		wheelTwo.setTitleVal(title);
		wheelTwo.setLeftNumericAdapter(leftfrom, leftend, null);
		wheelTwo.setRightNumericAdapter(rightfrom, rightend, null);
		wheelTwo.setLeftWheelLabel(leftstr);
		wheelTwo.setRightWheelLabel(rightstr);
		wheelTwo.setVisibleItems(3);
		wheelTwo.showPop(88, 0, 0);
		wheelTwo.setOnDismissPop(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
			}
		});
		wheelTwo.setCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
				wheelTwo.dismissPop();
			}
		});
		wheelTwo.setConfirmClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int leftCur = wheelTwo.getLeftCurrentItem();
				int rightCur = wheelTwo.getRightCurrentItem();
				// The index is turned into a value by adding 1 for ranges that start at 1: the
				// room range and both floor ranges. The hall range starts at 0, so its index is
				// used as it is.
				++leftCur;
				if (tv.equals(floor_text)) {
					++rightCur;
					// A current floor above the total, such as 12 of 10, is rejected; the pop-up
					// stays open and nothing is stored.
					if (leftCur > rightCur) {
						Toast.makeText(context, R.string.floor_error,
								Toast.LENGTH_LONG).show();
						return;
					}
					curfloor = String.valueOf(leftCur);
					totalfloor = String.valueOf(rightCur);
					tv.setText(curfloor + getString(R.string.total_floor)
							+ totalfloor + getString(R.string.floor));
					setCalculate(tv.getText().length(), floorSet);
				} else if (tv.equals(type_text)) {
					layout = String.valueOf(leftCur);
					hall = String.valueOf(rightCur);
					tv.setText(layout + wheelTwo.getLeftWheelLabel() + hall
							+ wheelTwo.getRightWheelLabel());
					setCalculate(tv.getText().length(), typeSet);
				}

				ScreenUtil
						.setWindowAlpha(HouseResEditActivity.this, 1.0f);
				wheelTwo.dismissPop();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen that returns no data changes nothing.
		if (data != null) {

			if (requestCode == NEIGBOR_CODE && resultCode == RESULT_CODE) {
				if (data.getStringExtra("neighborhood_str") != null) {
					neighborhood_text.setText(data
							.getStringExtra("neighborhood_str"));
					setCalculate(neighborhood_text.getText().length(), neighSet);
				}
				if (data.getStringExtra("xqid") != null) {
					xqid = data.getStringExtra("xqid");
				}
			} else if (requestCode == FEATURE_CODE && resultCode == RESULT_CODE) {
				if (data.getStringExtra("feature_str") != null) {
					feature_text.setText(data.getStringExtra("feature_str"));
					setCalculate(feature_text.getText().length(), featureSet);
				}
			} else if (requestCode == IMAGE_CODE && resultCode == RESULT_CODE) {
				// A returned list replaces the shared image list as a whole.
				if (data.getStringArrayListExtra("imageList") != null) {
					Constant.imageUris = data
							.getStringArrayListExtra("imageList");
				}
				// A returned image becomes the new cover and is loaded the same way as in
				// fillLayout. No image clears the cover, restores the default background, and
				// takes back the image credit.
				if (data.getStringExtra("image") != null) {
					if (isAddIntent.equalsIgnoreCase("")
							&& changepicImage.getVisibility() == View.GONE) {
						changepicImage.setVisibility(View.VISIBLE);
					}
					cover = data.getStringExtra("image");
					if (data.getStringExtra("image").startsWith("http")) {
						AsyncDownloadPic.getInstance(context).loadDrawable(
								data.getStringExtra("image"),
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap bitmap, String imageUrl) {
										image.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
										handler.sendEmptyMessage(TYPE_IMAGESET);
									}
								});
					} else {
						FileInputStream fis;
						try {
							fis = new FileInputStream(
									data.getStringExtra("image"));
							Bitmap b = BitmapFactory.decodeStream(fis);
							fis.close();
							image.setBackgroundDrawable(new BitmapDrawable(b));
							imageCount();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (changepicImage.getVisibility() == View.VISIBLE) {
						changepicImage.setVisibility(View.GONE);
					}
					image.setBackgroundResource(R.drawable.default_bgimg);
					cover = "";
					imageCount();
				}
			} else if (requestCode == PLATE_CODE && resultCode == RESULT_CODE) {
				if (data.getStringExtra("plate_str") != null) {
					plate_text.setText(data.getStringExtra("plate_str"));
					setCalculate(plate_text.getText().length(), plateSet);
				}
				if (data.getStringExtra("quyu") != null) {
					// The district id and plate id are updated separately from the displayed plate
					// name, and only when present.
					quyu = data.getStringExtra("quyu");
				}
				if (data.getStringExtra("plate") != null) {
					plate = data.getStringExtra("plate");
				}
			}

		}
	}

	/**
	 * image字段数值变化
	 */
	private void imageCount() {
		if (cover != "") {
			// The cover is credited once. The first credit also refreshes proNum, so a cover that
			// loads after fillLayout has taken its baseline is not later seen as a change.
			if (imageSet) {
				writeField++;
				calculateField(writeField, totalField);
				imageSet = false;
				if (isFirstImg) {
					proNum = getLeftText();
					isFirstImg = false;
				}
			}
		} else if (imageSet == false) {
			// Removing the image takes back only the credit it was given.
			writeField--;
			// Keeps the count from going below zero.
			if (writeField < 0) {
				writeField = 0;
			}
			calculateField(writeField, totalField);
			imageSet = true;
		}
	}
}
