/*
 * Collects the registration profile on the last step of RegisterActivity and submits it. Most rows
 * open an editor activity whose result comes back through onActivityResult. The city row instead
 * fetches a city feed on a worker thread and passes it, through the handler, to initCityView,
 * which builds a two-column wheel picker. Each of the three image slots first sets currentUpdate
 * and then picks a gallery or camera image; the file is resized for preview and uploaded, and the
 * upload callback reads currentUpdate to decide which URL field and view receive the result. The
 * Over button posts all collected fields, plus the account and password held by the activity, off
 * the main thread, and the handler reports the outcome.
 */
package com.netease.house.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.R;
import com.netease.house.personal.edit.CityFeed;
import com.netease.house.personal.edit.CompanyEditActivity;
import com.netease.house.personal.edit.NameEditActivity;
import com.netease.house.personal.edit.NewPersonFeed;
import com.netease.house.personal.edit.PlateChooseActivity;
import com.netease.house.util.BitmapUtil;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.ScreenUtil;
import com.netease.house.util.UploadFileTask;
import com.netease.house.view.RoundImageView;
import com.netease.house.view.WheelTwoView;

import java.util.HashMap;

public class FillInformationFragment extends Fragment implements View.OnClickListener
{
    /** The identifier for updating the header image. */
    private static final int UPDATE_HEAD = 1;
    /** The identifier for updating the identity card image. */
    private static final int UPDATE_IDENFIER = 2;
    /** The identifier for updating the work card image. */
    private static final int UPDATE_WORKID = 3;
    /** The current click item for updating. */
    private int currentUpdate = 0;

    private RelativeLayout mUpdateHead;
    private RoundImageView mRoundHead;
    private RelativeLayout mNameClick;
    private TextView mNameText;
    private RelativeLayout mCompanyClick;
    private TextView mCompanyText;
    private TextView mTelPhoneText;
    private RelativeLayout mCityClick;
    private TextView mCityText;
    private RelativeLayout mPlateClick;
    private TextView mPlateText;
    private ImageView mIdentifer;
    private ImageView mWorkCard;
    private TextView mOver;

    /**
     * MediaStore entry created by takePic before the camera is launched. The camera writes the
     * photo into it, and the TAKE_CODE branch of onActivityResult reads the file back from this
     * Uri.
     */
    private Uri mImageTake;
    private PopupWindow popWindow;
    /**
     * Server URLs returned by uploads for the head, identity card and work card. Each stays empty
     * until its upload succeeds, and updateInfo sends all three as they are, empty or not.
     */
    private String headUrl = "";
    private String identifyUrl = "";
    private String cardUrl = "";
    /**
     * Preview bitmap for whichever slot is being uploaded, not only the head; it is set before
     * updateImg and shown in the chosen view only when the upload succeeds.
     */
    private Bitmap mHeadBitmap;
    private RegisterActivity mActivity;

    /**
     * Request codes checked by onActivityResult, so each must stay distinct; SAVE_NEWPERSON and
     * TYPE_CITY below are handler message codes instead.
     */
    private static final int CHOOSE_CODE = 10;
    /** The req code for take a picture code. */
    private static final int TAKE_CODE = 11;
    private static final int NAME_CODE = 12;
    private static final int COMPANY_CODE = 13;
    private static final int PLATE_CODE = 14;
    private static final int SAVE_NEWPERSON = 15;
    private static final int TYPE_CITY = 20;
    /**
     * Written by the city-loading thread and read by initCityView after the TYPE_CITY message
     * arrives.
     */
    private CityFeed mCityFeed;
    /** The user city ename. */
    private String cityStr = "";
    /** The user district ID. */
    private int districtId = 0;
    /**
     * Keyed by city name and district name joined by a space, so two cities may share a district
     * name.
     */
    private HashMap<String, Integer> areaIdMap = new HashMap<String, Integer>();
    /**
     * Maps a displayed city name to its ename; that ename is sent as cityename on submit and
     * passed to the plate picker. A later city with the same name overwrites the entry.
     */
    private HashMap<String, String> cityEnameMap = new HashMap<String, String>();

    /**
     * Constructed with no looper argument, so it binds to the thread that creates the fragment;
     * both background threads post here to get their results back onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case TYPE_CITY:
                    initCityView();
                    break;
                case SAVE_NEWPERSON:
                    mActivity.dismissProgressDialog();
                    // Success is only an errorCode of "0"; a null feed counts as failure.
                    if (newPersonFeed != null && newPersonFeed.errorCode.equalsIgnoreCase("0"))
                    {
                        // save success
                        mActivity.showToast(R.string.register_success);
                        mActivity.refreshUI(3);
                    }
                    else
                    {
                        mActivity.showToast(R.string.regitser_failed);
                    }

                default:
                    break;
            }
        }
    };
    public FillInformationFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = (RegisterActivity) activity;
    }

    /**
     * The camera can outlive this screen; the photo's entry and its slot come back with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            mImageTake = savedInstanceState.getParcelable("imageTake");
            currentUpdate = savedInstanceState.getInt("currentUpdate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("imageTake", mImageTake);
        outState.putInt("currentUpdate", currentUpdate);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fill_information_layout, container, false);

        mUpdateHead = (RelativeLayout) view.findViewById(R.id.update_head);
        mRoundHead = (RoundImageView) view.findViewById(R.id.head);
        mNameClick = (RelativeLayout) view.findViewById(R.id.name_click);
        mNameText = (TextView) view.findViewById(R.id.name_text);
        mCompanyClick = (RelativeLayout) view.findViewById(R.id.company_click);
        mCompanyText = (TextView) view.findViewById(R.id.company_text);
        mTelPhoneText = (TextView) view.findViewById(R.id.telphone_text);
        // mTelPhoneText exists only after this method runs, so setPhoneNumber must not be called
        // before the view is created.
        mTelPhoneText.setText(mActivity.getPhoneNumber());
        mCityClick = (RelativeLayout) view.findViewById(R.id.city_click);
        mCityText = (TextView) view.findViewById(R.id.city_text);
        mPlateClick = (RelativeLayout) view.findViewById(R.id.plate_click);
        mPlateText = (TextView) view.findViewById(R.id.plate_text);
        mIdentifer = (ImageView) view.findViewById(R.id.identifer_id);
        mWorkCard = (ImageView) view.findViewById(R.id.workcard_id);
        mOver = (TextView) view.findViewById(R.id.over);
        mUpdateHead.setOnClickListener(this);
        mNameClick.setOnClickListener(this);
        mCompanyClick.setOnClickListener(this);
        mCityClick.setOnClickListener(this);
        mPlateClick.setOnClickListener(this);
        mIdentifer.setOnClickListener(this);
        mWorkCard.setOnClickListener(this);
        mOver.setOnClickListener(this);
        return view;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        mTelPhoneText.setText(phoneNumber);
    }

    @Override
    public void onClick(View v)
    {
        // Image slots set currentUpdate before changeImage, because the upload callback reads it
        // later to route the URL and bitmap.
        switch (v.getId())
        {
            case R.id.update_head:
                currentUpdate = UPDATE_HEAD;
                changeImage();
                break;
            case R.id.name_click:
                Intent intentName = new Intent(mActivity, NameEditActivity.class);
                startActivityForResult(intentName, NAME_CODE);
                break;
            case R.id.company_click:
                Intent intentCompany = new Intent(mActivity, CompanyEditActivity.class);
                startActivityForResult(intentCompany, COMPANY_CODE);
                break;
            case R.id.city_click:
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Blocking download on the worker thread; mCityFeed is assigned before the
                        // message is sent, so initCityView sees the new feed.
                        mCityFeed = DownloadUtils.getObject(CityFeed.class, mActivity, 12);
                        handler.sendEmptyMessage(TYPE_CITY);
                    }
                }.start();
                break;
            case R.id.plate_click:
                Intent intentPlate = new Intent(mActivity, PlateChooseActivity.class);
                // Before any district is confirmed, cityStr is "" and districtId is sent as "0".
                intentPlate.putExtra("detailsCity", cityStr);
                intentPlate.putExtra("detailsDistrictid", districtId + "");
                intentPlate.putExtra("plates", mPlateText.getText().toString());
                startActivityForResult(intentPlate, PLATE_CODE);
                break;
            case R.id.identifer_id:
                currentUpdate = UPDATE_IDENFIER;
                changeImage();
                break;
            case R.id.workcard_id:
                currentUpdate = UPDATE_WORKID;
                changeImage();
                break;
            case R.id.over:
                updateInfo();
            default:
                break;
        }
    }

    private void initCityView()
    {
        if (mCityFeed != null && mCityFeed.errorCode.equalsIgnoreCase("0"))
        {
            // Builds parallel arrays in feed order: city[i] is the i-th city name and area[i]
            // holds its district names, so wheel positions index straight back into them in the
            // confirm handler.
            String[] city = new String[mCityFeed.params.size()];
            String[][] area = new String[mCityFeed.params.size()][];
            for (int i = 0; i < mCityFeed.params.size(); i++)
            {
                city[i] = mCityFeed.params.get(i).cityname;
                cityEnameMap.put(city[i], mCityFeed.params.get(i).cityename);
                area[i] = new String[mCityFeed.params.get(i).districts.size()];
                for (int j = 0; j < mCityFeed.params.get(i).districts.size(); j++)
                {
                    area[i][j] = mCityFeed.params.get(i).districts.get(j).name;
                    // The key for city "A" and district "B" is "A B", the same form the confirm
                    // handler rebuilds.
                    areaIdMap.put(city[i] + " " + area[i][j], mCityFeed.params.get(i).districts.get(j).id);
                }
            }
            setWheelTwoView(mCityText, "请选择城区", city, area);
        }
        else
        {
            mActivity.showToast(R.string.get_error);
        }
    }

    private void setWheelTwoView(final TextView tv, String title, final String[] leftStr, final String[][] rightStr)
    {
        final WheelTwoView wheelTwo = new WheelTwoView(mActivity, popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dims the window to 40% opacity while the picker is open; dismiss, cancel and confirm
        // each restore full opacity.
        ScreenUtil.setWindowAlpha(mActivity, 0.4f);
        // set title
        wheelTwo.setTitleVal(title);
        // set left
        wheelTwo.setLeftArrayStringAdapter(leftStr, leftStr.length);
        // set right
        wheelTwo.setRightArrayStringAdapter(rightStr, 0);
        // show
        wheelTwo.setVisibleItems(3);
        wheelTwo.showPop(88, 0, 0);
        wheelTwo.addStringChangeListener(rightStr);
        wheelTwo.setOnDismissPop(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ScreenUtil.setWindowAlpha(mActivity, 1.0f);
            }
        });
        // set click listener
        wheelTwo.setCancelClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ScreenUtil.setWindowAlpha(mActivity, 1.0f);
                wheelTwo.dismissPop();
            }
        });
        wheelTwo.setConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both wheel positions index the arrays from initCityView. For example, left 1 and
                // right 2 read leftStr[1] and rightStr[1][2], so the district always comes from
                // the selected city's row.
                int leftCurrent = wheelTwo.getLeftCurrentItem();
                int rightCurrent = wheelTwo.getRightCurrentItem();
                String left = leftStr[leftCurrent];
                String right = rightStr[leftCurrent][rightCurrent];
                cityStr = cityEnameMap.get(left);
                // Unboxes the id from areaIdMap, keyed in initCityView by city and district name,
                // as two cities may share a district name.
                districtId = areaIdMap.get(left + " " + right);
                // The row shows "city district", matching the areaIdMap key form.
                tv.setText(left + " " + right);
                ScreenUtil.setWindowAlpha(mActivity, 1.0f);
                wheelTwo.dismissPop();
            }
        });
    }

    /**
     * Switches on requestCode; the camera's resultCode tells a taken photo from a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case CHOOSE_CODE:
                // Any returned Intent is accepted whatever the resultCode. Its content Uri is
                // resolved to a file path, a preview of ds100 pixel width is made, and the file is
                // uploaded.
                if (data != null)
                {
                    Uri uri = data.getData();
                    String path = BitmapUtil.getRealFilePath(mActivity, uri);
                    int width = getResources().getDimensionPixelSize(R.dimen.ds100);
                    mHeadBitmap = BitmapUtil.resizeBitmap(path, width);
                    updateImg(path);
                }
                break;
            case TAKE_CODE:
                // The camera wrote into mImageTake, so the path is resolved from that Uri rather
                // than from data.
                if (resultCode == Activity.RESULT_OK)
                {
                    int width = getResources().getDimensionPixelSize(R.dimen.ds100);
                    mHeadBitmap = BitmapUtil.resizeBitmap(BitmapUtil.getRealFilePath(mActivity, mImageTake), width);
                    updateImg(BitmapUtil.getRealFilePath(mActivity, mImageTake));
                }
                break;
            case NAME_CODE:
                // Each editor returns its value as a string extra; when no Intent comes back, the
                // text is left unchanged.
                if (data != null)
                {
                    String nameStr = data.getStringExtra("name_str");
                    mNameText.setText(nameStr);
                }
                break;
            case COMPANY_CODE:
                if (data != null)
                {
                    String companyStr = data.getStringExtra("company_str");
                    mCompanyText.setText(companyStr);
                }
                break;
            case PLATE_CODE:
                if (data != null)
                {
                    String plateStr = data.getStringExtra("plate_str");
                    mPlateText.setText(plateStr);
                }
            default:
                break;
        }
    }
    /**
     * Written by the submit thread and read by the handler after SAVE_NEWPERSON.
     */
    private NewPersonFeed newPersonFeed;

    private void updateInfo()
    {
        // Texts are captured as final locals for the thread. cityStr, districtId and the URLs are
        // read inside the thread when it runs, and empty values are sent as they are.
        final String nameStr = mNameText.getText().toString().trim();
        final String companyStr = mCompanyText.getText().toString().trim();
        final String celStr = mTelPhoneText.getText().toString().trim();
        final String plateStr = mPlateText.getText().toString().trim();
        mActivity.showProgressDialog();
        new Thread()
        {
            @Override
            public void run()
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cityename", cityStr);
                map.put("name", nameStr);
                map.put("photoUrl", headUrl);
                map.put("company", companyStr);
                map.put("cel", celStr);
                map.put("districtId", String.valueOf(districtId));
                map.put("plates", plateStr);
                map.put("identityCard", identifyUrl);
                map.put("workCard", cardUrl);
                map.put("passport", mActivity.getAccount());
                map.put("password", mActivity.getPassword());
                // Blocking POST; the result is stored before the handler is signalled, so
                // SAVE_NEWPERSON sees it.
                newPersonFeed = DownloadUtils.postObject(NewPersonFeed.class, mActivity, map, 13);
                handler.sendEmptyMessage(SAVE_NEWPERSON);
            }
        }.start();

    }

    private void updateImg(String picPath)
    {
        // A progress dialog covers the upload and is dismissed on both success and failure.
        mActivity.showProgressDialog();
        UploadFileTask uploadFileTask = new UploadFileTask(mActivity);
        uploadFileTask.execute(new String[] {picPath});
        uploadFileTask.setDataFinishListener(new UploadFileTask.DataFinishListener()
        {
            @Override
            public void dataFinishSuccessed(String url)
            {
                mActivity.dismissProgressDialog();
                // currentUpdate is read when the upload finishes, not when it starts; a value of 0
                // falls to default and the URL is discarded.
                switch (currentUpdate)
                {
                    case UPDATE_HEAD:
                        headUrl = url;
                        mRoundHead.setImageBitmap(mHeadBitmap);
                        break;
                    case UPDATE_IDENFIER:
                        identifyUrl = url;
                        mIdentifer.setImageBitmap(mHeadBitmap);
                        break;
                    case UPDATE_WORKID:
                        cardUrl = url;
                        mWorkCard.setImageBitmap(mHeadBitmap);
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void dataFinishFailed()
            {
                mActivity.dismissProgressDialog();
                Toast.makeText(mActivity, R.string.upload_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void changeImage()
    {
        // Item 0 of R.array.upload_image opens the camera and any other item opens the gallery, so
        // the array order must match.
        String[] items = getResources().getStringArray(R.array.upload_image);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.choose_image)).setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    takePic();
                }
                else
                {
                    choosePic();
                }
            }
        }).create().show();
    }

    private void choosePic()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, CHOOSE_CODE);
    }

    private void takePic()
    {
        // The camera path needs mounted external storage, because the output entry is created in
        // external media.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "testing");
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "this is description");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // The entry is inserted first so the camera has a Uri to write into; it is kept in
            // mImageTake for the result.
            mImageTake = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageTake);
            startActivityForResult(intent, TAKE_CODE);
        }
        else
        {
            mActivity.showToast(R.string.camera_not_take);
        }

    }

}
