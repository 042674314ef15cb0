/*
 * View helper for PersonalInfoActivity. The constructor sets the activity's layout and title,
 * looks up its widgets, and registers the activity as click listener on the five tappable rows, so
 * all taps reach the activity's onClick. fillDataView copies profile text into the widgets and
 * starts an asynchronous avatar download.
 */
package com.netease.house.personal;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.view.RoundImageView;

public class PersonalInfoView {

	private PersonalInfoActivity mActivity;

	private RelativeLayout mRelMyInfo;
	private RoundImageView mIvHead;
	private TextView mTvName;
	private TextView mTvCompany;
	private TextView mTvTelePhone;
	private TextView mTvLocation;
	private TextView mTvAccount;
	
	private RelativeLayout mRelNotice;
	private RelativeLayout mRelHonor;
	private RelativeLayout mRelAbout;
	
	private TextView mTvExit;

	/**
	 * Called from the activity's onCreate. initView must run before setClickListener, because the
	 * views exist only once the layout has been set.
	 */
	public PersonalInfoView(PersonalInfoActivity activity) {
		this.mActivity = activity;
		initView();
		setClickListener();
	}

	private void initView() {
		mActivity.setContentView(R.layout.personal_info_activity);
		mActivity.setTitleVal(R.string.setting);
		mRelMyInfo = (RelativeLayout) mActivity.findViewById(R.id.my_info);
		mIvHead = (RoundImageView) mActivity.findViewById(R.id.head);
		mTvName = (TextView) mActivity.findViewById(R.id.name);
		mTvCompany = (TextView) mActivity.findViewById(R.id.company);
		mTvTelePhone = (TextView) mActivity.findViewById(R.id.telephone);
		mTvLocation = (TextView) mActivity.findViewById(R.id.location);
		mTvAccount = (TextView) mActivity.findViewById(R.id.account_text);
		mRelNotice = (RelativeLayout) mActivity.findViewById(R.id.notice);
		mRelHonor = (RelativeLayout) mActivity.findViewById(R.id.honor);
		mRelAbout = (RelativeLayout) mActivity.findViewById(R.id.about_us);
		mTvExit = (TextView) mActivity.findViewById(R.id.exit);
	}

	private void setClickListener() {
		// The ids of these rows are the ones the activity's onClick switches on; a new row needs
		// both a listener here and a case there.
		mRelMyInfo.setOnClickListener(mActivity);
		mRelNotice.setOnClickListener(mActivity);
		mRelHonor.setOnClickListener(mActivity);
		mRelAbout.setOnClickListener(mActivity);
		mTvExit.setOnClickListener(mActivity);
	}

	public void fillDataView(PersonalInfoFeed mPersonalInfoFeed) {
		// A null payload leaves every widget as it was.
		if(mPersonalInfoFeed!=null){
			mTvName.setText(mPersonalInfoFeed.name);
			mTvCompany.setText(mPersonalInfoFeed.company);
			mTvTelePhone.setText(mPersonalInfoFeed.cel);
			// The location line shows the plates field, not districtName.
			mTvLocation.setText(mPersonalInfoFeed.plates);
			mTvAccount.setText(mPersonalInfoFeed.passport);
			
			//按URL加载头像
			AsyncDownloadPic asyncDownloadPic = AsyncDownloadPic
					.getInstance(mActivity);
			// The head image is replaced only when the loader calls back with the bitmap for
			// photoUrl.
			asyncDownloadPic.loadDrawable(mPersonalInfoFeed.photoUrl,
					new AsyncDownloadPic.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							mIvHead.setImageBitmap(bitmap);
						}
					});
			
		}
	}
	
}
