/*
 * Lets a user view and edit their profile: name, company, phone, city and district, plates, and
 * three pictures. On start, a worker thread loads the saved profile and messages the handler,
 * which fills the views and copies each value into the working fields. Rows open sub-editors whose
 * results arrive in onActivityResult, a city/district wheel built from a second feed, or a
 * camera-or-gallery dialog whose picture is shrunk, uploaded and then shown. updateInfo checks the
 * working fields and posts them, and backTip compares them with the loaded feed. Worker threads
 * hand every result back through handler messages.
 */
package com.netease.house.personal.edit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.ActivityStack;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.URSLoginActivity;
import com.netease.house.personal.PersonalInfoBaseFeed;
import com.netease.house.personal.PersonalInfoFeed;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.BitmapUtil;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.ScreenUtil;
import com.netease.house.util.UploadFileTask;
import com.netease.house.view.RoundImageView;
import com.netease.house.view.WheelTwoView;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class MydetailsEditActivity extends BaseTitleActivity {

	private LinearLayout head_layout;
	private LinearLayout name_layout;
	private LinearLayout company_layout;
	private LinearLayout phone_layout;
	private LinearLayout city_layout;
	private LinearLayout plate_layout;

	private RoundImageView icon;
	private TextView name;
	private TextView company;
	private TextView phone;
	private TextView citytv;
	private TextView plate;

	private ImageView identifyImg;
	private ImageView cardImg;

	private PersonalInfoBaseFeed infoFeed;
	private NewPersonFeed newPersonFeed;
	private CityFeed cityFeed;

	private Intent editIntent;
	private PopupWindow popWindow;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult, so each must stay
	 * distinct.
	 */
	private static final int NAME_CODE = 0;
	private static final int COMPANY_CODE = 1;
	private static final int PHONE_CODE = 2;
	private static final int PLATE_CODE = 4;
	private static final int CHOOSE_CODE = 5;
	private static final int TAKE_CODE = 6;

	/**
	 * Message.what values that handler's handleMessage dispatches on.
	 */
	private static final int TYPE_CITY = 100;
	private static final int GET_PERSONINFO = 101;
	private static final int SAVE_NEWPERSON = 102;
	private static final int TYPE_CHANGE_IMG = 103;
	private static final int TYPE_TIP = 104;
	/**
	 * Same value as Activity.RESULT_OK; every onActivityResult branch requires it, so a cancelled
	 * sub-screen changes nothing.
	 */
	public static final int RESULT_CODE = -1;

	private Uri imageFilePath;
	public static String ocityename = "";
	public static String oagentcode = "";
	/**
	 * View id of the last picture target tapped. It is 0 until one is tapped, which matches no
	 * case in the switches, so an upload finishing then changes neither a URL nor a view.
	 */
	private int whichImgId = 0;
	/**
	 * Latest decoded picture; TYPE_CHANGE_IMG puts it in the view chosen by whichImgId.
	 */
	private Bitmap pickedBitmap;
	private AsyncDownloadPic asyncDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydetailsedit_layout);
		asyncDownload = AsyncDownloadPic.getInstance(this);
		initView();
		// Runs after initView because the GET_PERSONINFO handling writes into the views found
		// there.
		getInitData();

	}

	private void initView() {
		// One Intent is reused for every sub-editor, so extras put for an earlier launch are still
		// carried by later ones.
		editIntent = new Intent();

		setLeftBtnImg(R.drawable.leftbtn);
		setRight1BtnImg(R.drawable.save);
		setLeftText(R.string.editdetails);

		head_layout = (LinearLayout) findViewById(R.id.head_layout);
		name_layout = (LinearLayout) findViewById(R.id.name_layout);
		company_layout = (LinearLayout) findViewById(R.id.company_layout);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		plate_layout = (LinearLayout) findViewById(R.id.plate_layout);

		icon = (RoundImageView) findViewById(R.id.myicon);
		name = (TextView) findViewById(R.id.name_text);
		company = (TextView) findViewById(R.id.company_text);
		phone = (TextView) findViewById(R.id.phone_text);
		citytv = (TextView) findViewById(R.id.city_text);
		plate = (TextView) findViewById(R.id.plate_text);

		identifyImg = (ImageView) findViewById(R.id.identifycard_image);
		cardImg = (ImageView) findViewById(R.id.card_image);

		head_layout.setOnClickListener(this);
		name_layout.setOnClickListener(this);
		company_layout.setOnClickListener(this);
		phone_layout.setOnClickListener(this);
		city_layout.setOnClickListener(this);
		plate_layout.setOnClickListener(this);
		identifyImg.setOnClickListener(this);
		cardImg.setOnClickListener(this);
	}

	private void getInitData() {
		// Dismissed in getPersonInfoData once GET_PERSONINFO arrives, whether or not the load
		// worked.
		showDialogRes(R.string.upload_dialog);
		new Thread() {
			public void run() {
				// A null or errored result leaves every working field at its empty default, so the
				// form starts blank and backTip just closes.
				infoFeed = DownloadUtils.getObject(
						PersonalInfoBaseFeed.class, MydetailsEditActivity.this,
						9);
				handler.sendEmptyMessage(GET_PERSONINFO);
			}
		}.start();
	}

	/**
	 * The back key leaves as the title button does, asking first about unsaved changes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTip();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cleared by any field that differs from the loaded feed.
	 */
	private boolean isSame = true;

	/**
	 * Compares current edits with the feed loaded at start. If that load failed or returned a
	 * non-zero errorCode, there is nothing to compare and the page closes.
	 */
	private void backTip() {
		// Reset on each call because the field outlives a single comparison.
		isSame = true;
		if (infoFeed != null && infoFeed.params != null
				&& infoFeed.errorCode.equalsIgnoreCase("0")) {
			PersonalInfoFeed personnalfeed = infoFeed.params;
			// Comparisons ignore case, so changing only the letter case of a value, such as "li"
			// to "LI", counts as unchanged.
			if (!nameStr.equalsIgnoreCase(personnalfeed.name)) {
				isSame = false;
			}
			if (!companyStr.equalsIgnoreCase(personnalfeed.company)) {
				isSame = false;
			}
			if (!headUrl.equalsIgnoreCase(personnalfeed.photoUrl)) {
				isSame = false;
			}
			if (!celStr.equalsIgnoreCase(personnalfeed.cel)) {
				isSame = false;
			}
			if (!cardUrl.equalsIgnoreCase(personnalfeed.workCard)) {
				isSame = false;
			}
			if (!identifyUrl.equalsIgnoreCase(personnalfeed.identityCard)) {
				isSame = false;
			}
			// The plate view is compared instead of plateStr, because confirming a city clears the
			// view but leaves plateStr alone.
			if (!plate.getText().toString()
					.equalsIgnoreCase(personnalfeed.plates)) {
				isSame = false;
			}
			// Compares by value: the feed holds an Integer, the field an int.
			if (districtId != personnalfeed.districtId.intValue()) {
				isSame = false;
			}
			if (!cityStr.equalsIgnoreCase(personnalfeed.cityename)) {
				isSame = false;
			}
			if (isSame) {
				finish();
			} else {
				// Yes saves through updateInfo, and the page then closes only if dealData finishes
				// it for the returned status. No closes at once.
				new AlertDialog.Builder(this)
						.setMessage(R.string.change_person)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateInfo();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												MydetailsEditActivity.this,
												R.string.change_personal_close,
												Toast.LENGTH_LONG).show();
										finish();
									}
								}).create().show();
			}
		} else {
			finish();
		}
	}

	/**
	 * Title buttons and every row registered in initView are dispatched here by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backTip();
			break;
		case R.id.left_text:
			backTip();
			break;
		case R.id.right_btn1:
			updateInfo();
			break;
		case R.id.head_layout:
			changeIcon();
			// Set after changeIcon returns, which is still before the user picks. The dialog does
			// not block, so the target is known before any image result comes back.
			whichImgId = R.id.head_layout;
			break;
		case R.id.name_layout:
			editIntent.setClass(MydetailsEditActivity.this, NameEditActivity.class);
			editIntent.putExtra("name", name.getText().toString());
			startActivityForResult(editIntent, NAME_CODE);
			break;
		case R.id.company_layout:
			editIntent.setClass(MydetailsEditActivity.this, CompanyEditActivity.class);
			editIntent.putExtra("company", company.getText().toString());
			startActivityForResult(editIntent, COMPANY_CODE);
			break;
		case R.id.phone_layout:
			editIntent.setClass(MydetailsEditActivity.this, PhoneEditActivity.class);
			editIntent.putExtra("phone", phone.getText().toString());
			startActivityForResult(editIntent, PHONE_CODE);
			break;
		case R.id.city_layout:
			// The city list is fetched again on every tap; TYPE_CITY builds the wheel from it on
			// the main thread.
			new Thread() {
				public void run() {
					cityFeed = DownloadUtils.getObject(
							CityFeed.class, MydetailsEditActivity.this, 12);
					handler.sendEmptyMessage(TYPE_CITY);
				}
			}.start();
			break;
		case R.id.plate_layout:
			editIntent.setClass(MydetailsEditActivity.this, PlateChooseActivity.class);
			// The chooser gets the current city ename and district id as a string. A districtId of
			// 0 means no district has been chosen yet.
			editIntent.putExtra("detailsCity", cityStr);// 城市
			editIntent.putExtra("detailsDistrictid", districtId + "");// 区域
			editIntent.putExtra("plates", plate.getText().toString());
			startActivityForResult(editIntent, PLATE_CODE);
			break;
		case R.id.identifycard_image:
			changeIcon();
			whichImgId = R.id.identifycard_image;
			break;
		case R.id.card_image:
			changeIcon();
			whichImgId = R.id.card_image;
			break;
		}
	}

	private void changeIcon() {
		// Item 0 opens the camera, and any other index opens the gallery.
		String[] items = getResources().getStringArray(R.array.upload_image);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_image))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePic();
						} else {
							choosePic();
						}
					}
				}).create().show();
	}

	/**
	 * Accepts any image type; the chosen item's Uri returns in the result data under CHOOSE_CODE.
	 */
	private void choosePic() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOOSE_CODE);
	}

	/**
	 * Needs mounted external storage. An empty MediaStore row is inserted first so the camera
	 * writes into it, and the TAKE_CODE branch reads from imageFilePath, not from the returned
	 * intent.
	 */
	private void takePic() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
			values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
			startActivityForResult(intent, TAKE_CODE);
		}else
			Toast.makeText(this,R.string.camera_not_take,Toast.LENGTH_LONG).show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the picture after its upload has set the matching URL; a whichImgId of 0
			// matches no case.
			case TYPE_CHANGE_IMG:
				switch (whichImgId) {
				case R.id.head_layout:
					icon.setImageBitmap(pickedBitmap);
					break;
				case R.id.identifycard_image:
					identifyImg.setImageBitmap(pickedBitmap);
					break;
				case R.id.card_image:
					cardImg.setImageBitmap(pickedBitmap);
					break;
				}
				break;
			// A null result or a non-"0" errorCode both give the failure toast. Only success
			// passes the server status to dealData.
			case SAVE_NEWPERSON:
				dismissDialog();
				if (newPersonFeed == null) {
					Toast.makeText(MydetailsEditActivity.this, R.string.change_personal_fail, Toast.LENGTH_LONG).show();
				} else {
					if (newPersonFeed.errorCode.equalsIgnoreCase("0")) {
						Toast.makeText(MydetailsEditActivity.this, R.string.personal_edit_success, Toast.LENGTH_LONG).show();
						dealData(newPersonFeed.params.status);
					} else {
						Toast.makeText(MydetailsEditActivity.this, R.string.change_personal_fail, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case TYPE_CITY:
				getCityData();
				break;
			case GET_PERSONINFO:
				getPersonInfoData();
				break;
			// arg1 carries the string resource id of the missing field's message, set in
			// updateInfo.
			case TYPE_TIP:
				dismissDialog();
				Toast.makeText(MydetailsEditActivity.this, msg.arg1, Toast.LENGTH_LONG).show();
				break;
			}
		}

		// Copies the feed into the working fields as the baseline that backTip compares against.
		// citytv shows districtName while cityStr holds the city's ename.
		private void getPersonInfoData() {
			dismissDialog();
			if (infoFeed != null && infoFeed.params != null
					&& (infoFeed.errorCode.equalsIgnoreCase("0"))) {
				PersonalInfoFeed personnalfeed = infoFeed.params;
				nameStr = personnalfeed.name;
				companyStr = personnalfeed.company;
				headUrl = personnalfeed.photoUrl;
				celStr = personnalfeed.cel;
				cardUrl = personnalfeed.workCard;
				identifyUrl = personnalfeed.identityCard;
				plateStr = personnalfeed.plates;
				districtId = personnalfeed.districtId;
				cityStr = personnalfeed.cityename;

				name.setText(personnalfeed.name);
				company.setText(personnalfeed.company);
				phone.setText(personnalfeed.cel);
				citytv.setText(personnalfeed.districtName);
				plate.setText(personnalfeed.plates);
				// The three downloads are independent, and each callback fills only its own view.
				asyncDownload.loadDrawable(headUrl,
						new AsyncDownloadPic.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								icon.setImageBitmap(bitmap);
							}
						});

				asyncDownload.loadDrawable(identifyUrl,
						new AsyncDownloadPic.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								identifyImg.setImageBitmap(bitmap);
							}
						});

				asyncDownload.loadDrawable(cardUrl,
						new AsyncDownloadPic.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								cardImg.setImageBitmap(bitmap);
							}
						});
			}
		}

		// Rebuilds the city and district wheels from the feed. Name-to-id maps are filled as it
		// goes and never cleared, so a later load overwrites entries with the same names.
		// Districts are keyed by city and district name, as two cities may share a district name.
		private void getCityData() {
			// A null city feed returns silently, with no toast.
			if (cityFeed != null) {
				if (cityFeed.errorCode.equals("0")
						&& cityFeed.errorMsg.equals("ok")) {
					// city and area are parallel: area[i] lists the districts of city[i]. For
					// example, a second city with three districts gives area[1].length of 3.
					String[] city = new String[cityFeed.params.size()];
					String[][] area = new String[cityFeed.params.size()][];
					for (int i = 0; i < cityFeed.params.size(); i++) {
						city[i] = cityFeed.params.get(i).cityname;
						cityEnameMap.put(city[i], cityFeed.params.get(i).cityename);
						area[i] = new String[cityFeed.params.get(i).districts.size()];
						for (int j = 0; j < cityFeed.params.get(i).districts.size(); j++) {
							area[i][j] = cityFeed.params.get(i).districts
									.get(j).name;
							areaIdMap.put(city[i] + " " + area[i][j], cityFeed.params.get(i).districts.get(j).id);
						}
					}
					// citytv receives the "city district" label on confirm.
					setWheelTwoView(citytv, getString(R.string.choose_city),city, area);
				} else {
					Toast.makeText(MydetailsEditActivity.this, R.string.get_error,Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}

	/**
	 * Working copies of the edited profile. "" and 0 mean not set, and updateInfo rejects either.
	 */
	private String cityStr = "";
	private String nameStr = "";
	private String companyStr = "";
	private String celStr = "";
	private int districtId = 0;
	private String plateStr = "";
	/**
	 * Key is city name, one space, district name, built in getCityData and looked up on wheel
	 * confirm.
	 */
	private HashMap<String, Integer> areaIdMap = new HashMap<String, Integer>();
	private HashMap<String, String> cityEnameMap = new HashMap<String, String>();
	private String headUrl = "";
	private String identifyUrl = "";
	private String cardUrl = "";

	private void updateInfo() {
		// The dialog shown here is dismissed in the SAVE_NEWPERSON branch, or in the TYPE_TIP
		// branch when a required field is empty.
		showDialog();
		// Checks run in a fixed order, and the first empty field stops the save with its tip. For
		// example, with a head picture set but no name, only add_name is shown and nothing is
		// posted.
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// Added before any check and never checked itself, so an empty city is sent as "".
				map.put("cityename", cityStr);
				// 缺项时由主线程弹出Toast
				if (headUrl.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_headimage, 0).sendToTarget();
					return;
				} else {
					map.put("photoUrl", headUrl);
				}
				if (nameStr.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_name, 0).sendToTarget();
					return;
				} else {
					map.put("name", nameStr);
				}
				if (companyStr.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_company, 0).sendToTarget();
					return;
				} else {
					map.put("company", companyStr);
				}
				if (celStr.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_phonenum, 0).sendToTarget();
					return;
				} else {
					map.put("cel", celStr);
				}
				if (districtId == 0) {
					handler.obtainMessage(TYPE_TIP, R.string.add_city, 0).sendToTarget();
					return;
				} else {
					map.put("districtId", districtId + "");
				}
				// Checks the view text, not plateStr, so after a city change clears the view a new
				// plate must be chosen even though plateStr still holds the old one.
				if (plate.getText().length() == 0) {
					handler.obtainMessage(TYPE_TIP, R.string.add_plate, 0).sendToTarget();
					return;
				} else {
					map.put("plates", plateStr);
				}
				if (identifyUrl.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_identifycard, 0).sendToTarget();
					return;
				} else {
					map.put("identityCard", identifyUrl);
				}
				if (cardUrl.equals("")) {
					handler.obtainMessage(TYPE_TIP, R.string.add_processcard, 0).sendToTarget();
					return;
				} else {
					map.put("workCard", cardUrl);
				}
				// A null result reaches SAVE_NEWPERSON and shows the failure toast.
				newPersonFeed = DownloadUtils.postObject(
						NewPersonFeed.class, MydetailsEditActivity.this, map,
						13);
				handler.sendEmptyMessage(SAVE_NEWPERSON);
			}
		}.start();

	}

	// 状态0、2、3时清除登录信息并返回登录页，状态1、4时关闭页面
	private void dealData(int value) {
		// Any status outside 0 to 4 does nothing, and the page stays open.
		switch (value) {
		case 0:
		case 2:
		case 3:
			Toast.makeText(this, R.string.update_information,
					Toast.LENGTH_LONG).show();
			HouseSharedPreference.setShraredValue(
					MydetailsEditActivity.this, "App-Token", "");
			HouseSharedPreference.setShraredValue(
					MydetailsEditActivity.this, "App-Id", "");
			ActivityStack.getInstance().closeAllActivity();
			Intent intentLogin = new Intent(this, URSLoginActivity.class);
			startActivity(intentLogin);
			// Skips finish when the activity is already finishing.
			if (!isFinishing())
				finish();
			break;
		case 1:
		case 4:
			finish();
			break;
		}
	}

	/**
	 * Dims the window to 0.4 while the popup is open; dismiss, cancel and confirm each restore
	 * full opacity. The right wheel lists rightStr[left index], the districts of the selected
	 * city.
	 */
	private void setWheelTwoView(final TextView tv, String title,
			final String[] leftStr, final String[][] rightStr) {
		final WheelTwoView wheelTwo = new WheelTwoView(this, popWindow,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		ScreenUtil.setWindowAlpha(this, 0.4f);
		wheelTwo.setTitleVal(title);
		wheelTwo.setLeftArrayStringAdapter(leftStr, leftStr.length);
		wheelTwo.setRightArrayStringAdapter(rightStr, 0);
		wheelTwo.setVisibleItems(3);
		wheelTwo.showPop(88, 0, 0);
		wheelTwo.addStringChangeListener(rightStr);
		wheelTwo.setOnDismissPop(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				ScreenUtil.setWindowAlpha(MydetailsEditActivity.this, 1);
			}
		});
		wheelTwo.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenUtil.setWindowAlpha(MydetailsEditActivity.this, 1);
				wheelTwo.dismissPop();
			}
		});
		wheelTwo.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentL = wheelTwo.getLeftCurrentItem();
				int currentR = wheelTwo.getRightCurrentItem();
				String cityName = leftStr[currentL];
				String areaStr = rightStr[currentL][currentR];
				cityStr = cityEnameMap.get(cityName);
				// The key must match the one built in getCityData. Picking city "A" and district
				// "B" looks up "A B" and unboxes its Integer id.
				districtId = areaIdMap.get(cityName + " " + areaStr);
				tv.setText(cityName + " " + areaStr);
				// Plates belong to a district, so the old plate view is cleared. plateStr is kept
				// and is only replaced by the next plate result.
				plate.setText("");
				ScreenUtil.setWindowAlpha(MydetailsEditActivity.this, 1);
				wheelTwo.dismissPop();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result intent, the activity's own launch intent is read instead, so the
		// getStringExtra calls run on a non-null intent.
		Intent resultIntent = data;
		if (data == null)
			resultIntent = getIntent();
		if (requestCode == NAME_CODE && resultCode == RESULT_CODE) {
			if (resultIntent.getStringExtra("name_str") != "") {
				nameStr = resultIntent.getStringExtra("name_str");
			}
			name.setText(nameStr);
		} else if (requestCode == COMPANY_CODE && resultCode == RESULT_CODE) {
			if (resultIntent.getStringExtra("company_str") != "") {
				companyStr = resultIntent.getStringExtra("company_str");
			}
			company.setText(companyStr);
		} else if (requestCode == PLATE_CODE && resultCode == RESULT_CODE) {
			if (resultIntent.getStringExtra("plate_str") != "") {
				plateStr = resultIntent.getStringExtra("plate_str");
			}
			plate.setText(plateStr);
		} else if (requestCode == PHONE_CODE && resultCode == RESULT_CODE) {
			if (resultIntent.getStringExtra("phone_str") != "") {
				celStr = resultIntent.getStringExtra("phone_str");
			}
			phone.setText(celStr);
		} else if (requestCode == CHOOSE_CODE && resultCode == RESULT_CODE) {
			Uri uri = resultIntent.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			// This cursor is only moved and closed.
			if (cursor != null) {
				cursor.moveToFirst();
			}
			ContentResolver cr = this.getContentResolver();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
				// returns no bitmap.
				options.inJustDecodeBounds = true;
				InputStream in = cr.openInputStream(uri);
				pickedBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inJustDecodeBounds = false;
				// Integer division against 320x480. Example: 1280x1920 gives 4 and 4, so
				// inSampleSize is 4. A 640x480 image gives 2 and 1, so the ratio is (2+1)/2 = 1
				// and the image is not shrunk.
				int wRatio = options.outWidth / 320;
				int hRatio = options.outHeight / 480;
				// 如果超出指定大小，则进行压缩
				if (wRatio > 1 || hRatio > 1) {
					int ratio = (wRatio + hRatio) / 2;
					options.inSampleSize = ratio > 0 ? ratio : 1;
				}
				// A second stream is opened because the bounds pass consumed the first one. The
				// decoded bitmap is saved as a copy in the app's own files, which is uploaded; the
				// picked file stays as it is.
				in = cr.openInputStream(uri);
				pickedBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// Each pick writes a new temporary "picture...jpg" in the app's cache directory.
				String copy = File.createTempFile("picture", ".jpg", getCacheDir()).getPath();
				BitmapUtil.saveFile(pickedBitmap, copy);
				updateImg(copy);
			} catch (Exception e) {
				Toast.makeText(this,R.string.upload_failed_forurireason,Toast.LENGTH_LONG).show();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (requestCode == TAKE_CODE && resultCode == RESULT_CODE) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(imageFilePath);
				pickedBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inJustDecodeBounds = false;
				// Same two-pass sizing as the gallery branch, applied to the MediaStore entry
				// created in takePic.
				int wRatio = options.outWidth / 320;
				int hRatio = options.outHeight / 480;
				// 如果超出指定大小，则进行压缩
				if (wRatio > 1 || hRatio > 1) {
					int ratio = (wRatio + hRatio) / 2;
					options.inSampleSize = ratio > 0 ? ratio : 1;
				}
				in = getContentResolver().openInputStream(imageFilePath);
				pickedBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// Overwrites the camera's MediaStore file with the shrunk bitmap, using the path
				// resolved from its DATA column, then uploads that same path.
				BitmapUtil.saveFile(pickedBitmap, getRealPathFromURI(imageFilePath));
				updateImg(getRealPathFromURI(imageFilePath));
			} catch (Exception e) {
				Toast.makeText(this,R.string.upload_failed_forurireason,Toast.LENGTH_LONG).show();
			}
		}
	}

	private void updateImg(String picPath) {
		// One dialog per upload, dismissed by whichever listener method runs.
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.dealwithing));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		final UploadFileTask uploadFileTask = new UploadFileTask(this);
		uploadFileTask.execute(picPath);
		uploadFileTask.setDataFinishListener(new UploadFileTask.DataFinishListener() {
			public void dataFinishSuccessed(String url) {
				mProgressDialog.dismiss();
				switch (whichImgId) {
				case R.id.head_layout:
					headUrl = url;
					break;
				case R.id.identifycard_image:
					identifyUrl = url;
					break;
				case R.id.card_image:
					cardUrl = url;
					break;
				}
				// The URL is stored at once. The view shows pickedBitmap 500 ms later through
				// handler, which reads whichImgId again at that moment.
				handler.sendEmptyMessageDelayed(TYPE_CHANGE_IMG, 500);
			}

			@Override
			public void dataFinishFailed() {
				// On failure, the URL and the view keep their previous values.
				mProgressDialog.dismiss();
				Toast.makeText(MydetailsEditActivity.this, R.string.upload_fail,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Resolves a content Uri to a file path through the DATA column. managedQuery ties the cursor
	 * to the activity's lifecycle. If the row is missing, getString throws, and the TAKE_CODE
	 * branch catches this and shows its upload toast.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
