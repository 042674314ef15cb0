/*
 * Single-field editor for the user's name, on the same basic-info layout as the other edit
 * screens. The field starts with the "name" extra. Save sends the current text back under
 * "name_str" with RESULT_OK. Cancel simply finishes, and the delete icon empties the field.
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

public class NameEditActivity extends BaseTitleActivity{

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
		setLeftText(getString(R.string.cancel));
		setRight1BtnImg(R.drawable.save);
		setRight1OnClickListener(this);
		setLeftTextOnClickListener(this);
		edit = (EditText) findViewById(R.id.basicdetails_edit);
		image = (ImageView) findViewById(R.id.basicdetails_del);
		tv = (TextView) findViewById(R.id.basicdetails_describe);
		title = (TextView) findViewById(R.id.basicdetails_title);
		image.setOnClickListener(this);
		edit.setText(getIntent().getStringExtra("name"));
		title.setText(R.string.name);
		tv.setText(getString(R.string.details_namedescribe));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.right_btn1:
			// Reusing the starting intent returns any extras it arrived with, together with
			// name_str.
			Intent intent = getIntent();
			intent.putExtra("name_str", edit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.basicdetails_del:
			// Only clears the field; nothing is returned until save is pressed.
			edit.setText(""); 
			break;
		}
	}

}
