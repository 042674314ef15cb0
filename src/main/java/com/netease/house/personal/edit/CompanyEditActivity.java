/*
 * Single-field editor for the company name, using the shared basic-info layout. The field starts
 * with the "company" extra. The delete icon empties it. Save returns the text as "company_str"
 * with RESULT_OK. Cancel finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.netease.house.personal.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;

public class CompanyEditActivity extends BaseTitleActivity {

	private TextView title;
	private EditText edit;
	private TextView tv;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydetails_basicinfo);
		init();
	}

	private void init() {
		// The cancel text and save button both route their clicks to this class's onClick.
		setLeftText(getString(R.string.cancel));
		setRight1BtnImg(R.drawable.save);
		setRight1OnClickListener(this);
		setLeftTextOnClickListener(this);
		edit = (EditText) findViewById(R.id.basicdetails_edit);
		image = (ImageView) findViewById(R.id.basicdetails_del);
		tv = (TextView) findViewById(R.id.basicdetails_describe);
		title = (TextView) findViewById(R.id.basicdetails_title);
		image.setOnClickListener(this);
		title.setText(R.string.company);
		edit.setText(getIntent().getStringExtra("company"));
		tv.setText(getString(R.string.details_companydescribe));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.right_btn1:
			// The launching intent is reused as the result, so its original extras go back along
			// with company_str.
			Intent intent = getIntent();
			intent.putExtra("company_str", edit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.basicdetails_del:
			edit.setText(""); 
			break;
		}
	}

}
