/*
 * Lets the user pick a neighborhood by typing: each edit runs a background search whose results
 * fill the drop-down, and earlier picks kept in shared preferences are offered when the field
 * gains focus. Confirming, or answering yes to the leave prompt, runs one more search limited to
 * one result. Only when that result's name matches the text, ignoring case, is the name stored in
 * history and returned with its id. Search answers come back through mHandler on the main thread,
 * which keeps them in neighborFeed for deal or the confirm branch. dropDownAllowed lets a picked
 * item suppress the list that its own text change would reopen.
 */
package com.netease.house.sourcepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.util.DownloadUtils;

public class NeighborhoodEditActivity extends BaseTitleActivity implements View.OnClickListener
{
	/**
	 * THRESHOLD is both the typed-character count that starts suggestions and the result limit of
	 * the confirming search.
	 */
	private static final int THRESHOLD = 1;
	/**
	 * SEARCHNUM limits results per typing search; HISTORYNUM caps the history suggestions shown.
	 */
	private static final int SEARCHNUM = 10;
	private static final int HISTORYNUM = 10;
	private static final int TYPE_SEARCH = 0;
	private static final int TYPE_BIJIAO = 2;
	
	private MultiAutoCompleteTextView editText = null;
	private ImageView imageView = null;
	private String searchText = null;
	private Intent intent;
	private boolean dropDownAllowed = true;
	/**
	 * Id from the latest search answer handled; gotoIntent sends it back with the name.
	 */
	private String xqid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.housesource_neighborhood);

		init();
	}
	
	private void init()
	{
		intent = getIntent();
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.neighborhood_title);
		setRightText(R.string.ok);
		setLeftOnClickListener(this);
		setRightTextOnClickListener(this);
		
		editText = (MultiAutoCompleteTextView) findViewById(R.id.neighborhood_text);
		imageView = (ImageView) findViewById(R.id.neighborhood_del);
		imageView.setOnClickListener(this);
		// The preset text is the caller's current value; backTip compares against it to decide
		// whether to prompt.
		editText.setText(intent.getStringExtra("neighborhoods"));
		initHistoryAutoCompleteTextView();
		addTextChanged();
		editText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setThreshold(THRESHOLD);
		editText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer()); 
		
		editText.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// setText fires afterTextChanged, which starts a search and sets dropDownAllowed
				// to true; clearing it afterwards keeps that search's answer from opening the
				// list.
				String item = (String) parent.getItemAtPosition(position);
				editText.setText(item);
				dropDownAllowed = false;
			}
		});
	}
	
	private void initHistoryAutoCompleteTextView() 
	{
		final String longHistory = HouseSharedPreference.getSearchHistory(this);
		// History is stored newest first with a trailing comma, such as "B,A,"; split drops the
		// trailing empty entry, giving B and A.
		String[] hisArrays = longHistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.neighborhood_listitem, hisArrays);
		// Only the first HISTORYNUM entries, which are the newest, are offered.
		if (hisArrays.length > HISTORYNUM) 
		{
			String[] newArrays = new String[HISTORYNUM];
			System.arraycopy(hisArrays, 0, newArrays, 0, HISTORYNUM);
			adapter = new ArrayAdapter<String>(this, R.layout.neighborhood_listitem, newArrays);
		}
		editText.setAdapter(adapter);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				AutoCompleteTextView atv = (AutoCompleteTextView) v;
				// Focus alone opens the history list without waiting for THRESHOLD typed
				// characters, unless no history is stored.
				if (hasFocus && !longHistory.isEmpty()) {
					atv.showDropDown();
					
				}
			}
		});
	}
	
	private void addTextChanged()
	{
		editText.addTextChangedListener(setTextWatcher());
	}

	private TextWatcher setTextWatcher()
	{
		return new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text or a single space starts no search, but the flag below is still
				// reset.
				if (s.toString().length() > 0 && !s.toString().equals(" "))
				{
					String strTrim = s.toString().trim();
					if(strTrim.contains(",")){
						searchText = strTrim.substring(0, strTrim.length() - 1);
					}
					if(strTrim.contains(" ")){
						searchText = strTrim.replace(" ", "");
					}else{
						searchText = strTrim;
					}
					// Each qualifying edit starts its own thread, and its answer arrives as a
					// TYPE_SEARCH message carrying the feed.
					new Thread()
					{
						public void run()
						{
							NeighborhoodFeed feed = DownloadUtils.getObject(NeighborhoodFeed.class,
									NeighborhoodEditActivity.this, 2, new String[]{"getxqs", searchText, String.valueOf(SEARCHNUM)});
							mHandler.obtainMessage(TYPE_SEARCH, feed).sendToTarget();
						};
					}.start();
				}
				// Runs after every edit, so a selection's dropDownAllowed=false is quickly reset.
				dropDownAllowed = true;
			}
		};
	}
	//建议引用static 否则过多使用导致内存泄露
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Each request hands its own answer over, so one never reads another's.
			neighborFeed = (NeighborhoodFeed) msg.obj;
			switch (msg.what) 
			{
				case TYPE_SEARCH:
					deal();
					break;
				case TYPE_BIJIAO:
					// Only the first entry is checked; its name must equal the field's current
					// text, ignoring case.
					if (neighborFeed != null && neighborFeed.params != null && !neighborFeed.params.isEmpty()) 
					{
						if(neighborFeed.errorCode.equalsIgnoreCase("0") && !neighborFeed.params.isEmpty())
						{
							NeighborhoodData data = neighborFeed.params.get(0);
							String singleHood = data.name;
							xqid = data.id+"";
							String text = editText.getText().toString();
							if(singleHood.equalsIgnoreCase(text))
							{
								String longHistory = HouseSharedPreference.getSearchHistory(NeighborhoodEditActivity.this);
								// The leading comma makes the match whole-entry: history "AB,B,"
								// with text "B" gives ",AB,B,", which contains ",B,", so nothing
								// is added, while text "A" is not found and the history becomes
								// "A,AB,B,".
								if (!("," + longHistory).contains("," + text + ",")) 
								{
									StringBuilder sb = new StringBuilder(longHistory);
									sb.insert(0, text + ",");
									HouseSharedPreference.setSearchHistory(NeighborhoodEditActivity.this, sb.toString());
								}
								// History is saved before gotoIntent hands the name and id back to
								// the caller.
								gotoIntent();
							}
							else
							{
								Toast.makeText(NeighborhoodEditActivity.this, R.string.neigh_search_fail, Toast.LENGTH_LONG).show();
							}
						}
					}else
					{
						Toast.makeText(NeighborhoodEditActivity.this, R.string.neigh_search_fail, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};

	private NeighborhoodFeed neighborFeed;
	
	/**
	 * Rebuilds the adapter from the latest search answer and opens the list only while
	 * dropDownAllowed is true; xqid ends as the id of the last entry.
	 */
	private void deal()
	{
		if (neighborFeed != null && neighborFeed.params != null)
		{
			if (neighborFeed.errorCode.equalsIgnoreCase("0") && !neighborFeed.params.isEmpty())
			{
				// The array is sized to the result count when fewer than SEARCHNUM come back, so 3
				// results give a 3-slot array.
				String[] searchStr = new String[SEARCHNUM];
				if (neighborFeed.params.size() < SEARCHNUM)
				{
					searchStr = new String[neighborFeed.params.size()];
				}
				for(int i = 0; i < neighborFeed.params.size(); i++)
				{
					NeighborhoodData data = neighborFeed.params.get(i);
					xqid = data.id+"";
					searchStr[i] = data.name;
				}
	
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.neighborhood_listitem, searchStr);
				editText.setAdapter(adapter);
				if(searchStr[0] != null)
				{
					if(dropDownAllowed)
					{
						editText.showDropDown();
					}
				}
			}		
		}
	}

	private void backTip()
	{
			// equalsIgnoreCase returns false for a null extra, so a caller that passed no text
			// always gets the prompt.
			if(editText.getText().toString().equalsIgnoreCase(intent.getStringExtra("neighborhoods")))
			{
				finish();
			}
			else
			{
				raiseDialog();
			}
	}
	/**
	 * Yes hides the keyboard and runs the confirming search, which closes the screen only on a
	 * match; no finishes without setting a result.
	 */
	private void raiseDialog() {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(NeighborhoodEditActivity.this);
		alert.setMessage(R.string.change_person);
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				saveHistory();
			}
		});
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		AlertDialog ad = alert.create();
		ad.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.left_btn:
			backTip();
			break;
		case R.id.left_text:
			backTip();
			break;
		// Confirm hides the keyboard before the confirming search, and the activity closes only
		// when that search matches.
		case R.id.right_text:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			saveHistory();
			break;
		case R.id.neighborhood_del:
			editText.setText("");
			break;
		}
	}
	
	private void gotoIntent() 
	{
		// The incoming intent is reused as the result, so any extras the caller sent come back
		// too.
		Intent intent = getIntent();
		intent.putExtra("neighborhood_str", editText.getText().toString());
		intent.putExtra("xqid", xqid);
		setResult(HouseResEditActivity.RESULT_CODE, intent);
		finish();
	}
	
	private void saveHistory()
	{
		final String text = editText.getText().toString();
		new Thread()
		{
			public void run()
			{
				// Passing THRESHOLD as the count asks for a single result, which the TYPE_BIJIAO
				// branch compares with the text.
				NeighborhoodFeed feed = DownloadUtils.getObject(NeighborhoodFeed.class,
						NeighborhoodEditActivity.this, 2, new String[]{"getxqs", text, String.valueOf(THRESHOLD)});
				mHandler.obtainMessage(TYPE_BIJIAO, feed).sendToTarget();
			};
		}.start();
	}
}
