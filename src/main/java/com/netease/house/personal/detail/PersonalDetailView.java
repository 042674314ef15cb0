/*
 * Builds the personal-detail screen for PersonalDetailActivity and fills it from a
 * PersonalInfoFeed. The constructor sets the activity's layout and title bar, looks up the widgets
 * and registers the activity as the head image's click listener, so it must run before
 * fillDataView. fillDataView sets the text fields at once. It also starts AsyncDownloadPic loads
 * whose callbacks each set one image. The company block is filled only when company details are
 * present.
 */
package com.netease.house.personal.detail;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.personal.CompanyDetailFeed;
import com.netease.house.personal.PersonalInfoFeed;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.view.RoundImageView;

public class PersonalDetailView {

	/**
	 * Owner activity, used for the layout, title bar, view lookups, resources and as the click
	 * listener.
	 */
	private PersonalDetailActivity mActivity;

	private RoundImageView mIvHead;
	private TextView mTvName;
	private TextView mTvCompany;
	private TextView mTvTel;
	private ImageView mIvIdentify;
	private ImageView mIvWorkId;
	private TextView mTvAboutCompany;
	private ImageView mIvLogo;

	public PersonalDetailView(PersonalDetailActivity activity) {
		this.mActivity = activity;
		initView();
		setOnCLickListener();
	}

	/**
	 * setContentView must come before the findViewById calls below, since they search the layout
	 * it inflates; otherwise every lookup would find nothing.
	 */
	private void initView() {
		mActivity.setContentView(R.layout.personal_detail_activity);
		mActivity.setRight1BtnImg(R.drawable.edit);
		mActivity.setLeftBtnImg(R.drawable.leftbtn);
		mActivity.setLeftText(R.string.back);

		mIvHead = (RoundImageView) mActivity.findViewById(R.id.head);
		mTvName = (TextView) mActivity.findViewById(R.id.name);
		mTvCompany = (TextView) mActivity.findViewById(R.id.company);
		mTvTel = (TextView) mActivity.findViewById(R.id.tel);
		mIvIdentify = (ImageView) mActivity.findViewById(R.id.identify);
		mIvWorkId = (ImageView) mActivity.findViewById(R.id.workid);
		mIvLogo = (ImageView) mActivity.findViewById(R.id.logo);
		mTvAboutCompany = (TextView) mActivity.findViewById(R.id.about_company);
	}

	private void setOnCLickListener() {
		// Head clicks are delivered to PersonalDetailActivity.onClick.
		mIvHead.setOnClickListener(mActivity);
	}

	public void fillDataView(PersonalInfoFeed infoFeed) {
		// A null feed leaves every widget as it was.
		if(infoFeed != null){
		mTvName.setText(infoFeed.name);
		mTvCompany.setText(infoFeed.company);
		mTvTel.setText(infoFeed.cel);
		// The four image loads are independent and may complete in any order; each callback writes
		// only to its own view.
		AsyncDownloadPic.getInstance(mActivity).loadDrawable(
				infoFeed.photoUrl, new AsyncDownloadPic.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap,
							String imageUrl) {
						mIvHead.setImageBitmap(bitmap);
					}
				});
		
		AsyncDownloadPic.getInstance(mActivity).loadDrawable(
				infoFeed.identityCard, new AsyncDownloadPic.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap,
							String imageUrl) {
						mIvIdentify.setImageBitmap(bitmap);
					}
				});
		
		AsyncDownloadPic.getInstance(mActivity).loadDrawable(
				infoFeed.workCard, new AsyncDownloadPic.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap,
							String imageUrl) {
						mIvWorkId.setImageBitmap(bitmap);
					}
				});
		
		
		CompanyDetailFeed detailFeed = infoFeed.companydetail;
		// Without company details the about text and logo keep their previous content.
		if(detailFeed != null){
			// company_detail takes three arguments in this order: agent count, company name,
			// listing count; for example agentnum 12, company "A", esfnum 30.
			mTvAboutCompany.setText(mActivity.getResources().getString(R.string.company_detail, detailFeed.agentnum,infoFeed.company,detailFeed.esfnum));
			AsyncDownloadPic.getInstance(mActivity).loadDrawable(
					detailFeed.companypic, new AsyncDownloadPic.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							mIvLogo.setImageBitmap(bitmap);
						}
					});
		}
		}
	}

}
