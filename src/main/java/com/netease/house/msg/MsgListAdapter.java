/*
 * Lists conversation summaries, each row showing name, source, content, relative time and an
 * unread badge. The xiaoerge row uses its own picture and badge rule. The adapter is the touch
 * listener of every row. A leftward swipe reveals the row's delete button and closes the one
 * opened before, a rightward swipe hides it, and a near-still tap opens ErgeChatActivity or
 * ChatActivity. Tapping delete sends a request on a worker thread, and mHandler then hides the
 * button and removes the item on the UI thread.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.config.Constant;
import com.netease.house.util.DatetimeUtils;
import com.netease.house.util.DownloadUtils;

import java.util.List;

public class MsgListAdapter extends BaseAdapter implements View.OnTouchListener {

	private Context context;
	private List<MsgData> msgDatas;
	/**
	 * Minimum horizontal travel, in the pixels MotionEvent.getX reports, for a gesture to count as
	 * a swipe.
	 */
	private final int SCROLLX = 12;
	/**
	 * A gesture that moves at most 5 pixels counts as a tap; a move longer than that but short of
	 * a swipe does nothing.
	 */
	private final int DOWNCLICK_LARGE = 5;
	private final int DOWNCLICK_SMALL = 0;
	/**
	 * Shared by all rows because one listener serves them; each ACTION_DOWN overwrites downX
	 * before its ACTION_UP reads it.
	 */
	private float upX = 0f;
	private float downX = 0f;
	private final int TYPE_DELETESUCCESS = 0;
	private final int TYPE_DELETEFAIL = 1;
	/**
	 * Its tag holds the holder of the row whose delete button was last opened; once that button
	 * closes, it is swapped for a fresh untagged View.
	 */
	View lastSwipedView;

	public MsgListAdapter(Context context, List<MsgData> msgDatas) {
		this.context = context;
		this.msgDatas = msgDatas;
		// Starts untagged, so the first swipe finds no earlier row to close.
		lastSwipedView = new View(context);
	}

	@Override
	public int getCount() {
		return msgDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return msgDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
		ImageView imgPhoto;
		TextView imgPopo;
		TextView source;
		LinearLayout deleteBtn;
		// position of the item currently shown by this recycled row
		int position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.messages_listitem, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.message_img);
			holder.imgPopo = (TextView) convertView.findViewById(R.id.message_popo);
			holder.name = (TextView) convertView.findViewById(R.id.message_name);
			holder.source = (TextView) convertView.findViewById(R.id.message_source);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.deleteBtn = (LinearLayout) convertView.findViewById(R.id.message_deletebtn);
			final ViewHolder rowHolder = holder;
			// Attached once per inflated row; it reads rowHolder.position at tap time, so it acts
			// on whatever item the row shows then.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's item is taken at the tap: the row may show another item, or the
					// item sit at another index, by the time the answer comes.
					final MsgData item = msgDatas.get(rowHolder.position);
					new Thread() {
						public void run() {
							// Sends code 4 with "delmsg", the item's us value and "1".
							AbstractFeed feed = DownloadUtils.getObject(AbstractFeed.class, context, 4, new String[] {
									"delmsg", item.us, "1" });
							Message message = Message.obtain();
							message.what = TYPE_DELETESUCCESS;
							// On success the message carries the holder to reset and the item to
							// remove.
							message.obj = new Object[] { rowHolder, item };
							// A null feed or any errorMsg other than "ok" turns the message into a
							// failure that carries the text to toast.
							if (feed == null || !"ok".equalsIgnoreCase(feed.errorMsg)) {
								message.what = TYPE_DELETEFAIL;
								message.obj = feed == null ? context.getString(R.string.tip_network_err) : feed.errorMsg;
							}
							mHandler.sendMessage(message);
						}

					}.start();

				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind because rows are recycled; a tap on delete takes the item at
		// this index.
		holder.position = position;

		MsgData message = msgDatas.get(position);
		String source = message.us;
		String name = message.un; // 客服or用户姓名
		long time = message.createtime;
		int msgsum = message.msgsum;
		String content = message.content;
		// The xiaoerge row is recognised only by its name matching the xiaoerge string, ignoring
		// case.
		if (name.equalsIgnoreCase(context.getResources().getString(R.string.xiaoerge))) {
			holder.imgPhoto.setBackgroundResource(R.drawable.xiaoerge);
			// Clears any count a recycled row carried, so the xiaoerge badge shows a number only
			// if msgsum below is positive.
			holder.imgPopo.setText("");
			if (Constant.ergeNewestTime != Constant.ergeSeenTime) {
				holder.imgPopo.setVisibility(View.VISIBLE);
			} else {
				holder.imgPopo.setVisibility(View.GONE);
			}
		} else {
			holder.imgPhoto.setBackgroundResource(R.drawable.kehu);
			holder.imgPopo.setVisibility(View.GONE);
		}
		holder.name.setText(name);
		holder.source.setText(source);
		// The badge is made visible here. A customer row with msgsum 0 keeps it hidden, and the
		// xiaoerge row keeps the visibility of the xiaoerge check.
		if (msgsum > 0) {
			holder.imgPopo.setText(String.valueOf(msgsum));
			holder.imgPopo.setVisibility(TextView.VISIBLE);
		}
		holder.content.setText(Html.fromHtml(content));
		holder.time.setText(DatetimeUtils.getNewListServerStandardDate(time, System.currentTimeMillis()));
		// The same adapter instance listens on every row, and the tag set above gives onTouch that
		// row's holder.
		convertView.setOnTouchListener(this);

		return convertView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewHolder vh = (ViewHolder) v.getTag();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			// Leftward travel of at least 12 pixels opens delete, except on the xiaoerge row. For
			// example, down at 200 and up at 185 gives 15 and opens it, while up at 192 gives 8
			// and does nothing.
			if (downX - upX >= SCROLLX && !vh.name.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.xiaoerge))) {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.origin_push_right_in);
				if (vh.deleteBtn.getVisibility() == LinearLayout.GONE) {
					vh.deleteBtn.setVisibility(LinearLayout.VISIBLE);
					vh.deleteBtn.startAnimation(anim);
					vh.time.setVisibility(View.GONE);
					// Keeps only one delete button open: the row opened before is closed here if
					// its button is still visible, and then this row is recorded.
					if (lastSwipedView != null && lastSwipedView.getTag() != null) {
						ViewHolder holder = (ViewHolder) lastSwipedView.getTag();
						if (holder.deleteBtn.getVisibility() == LinearLayout.VISIBLE) {
							anim = AnimationUtils.loadAnimation(context, R.anim.origin_push_right_out);
							holder.deleteBtn.setVisibility(LinearLayout.GONE);
							holder.deleteBtn.startAnimation(anim);
							holder.time.setVisibility(View.VISIBLE);
							lastSwipedView = new View(context);
						}
					}
					lastSwipedView.setTag(vh);
				}
			} else if (upX - downX > SCROLLX && !vh.name.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.xiaoerge))) {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.origin_push_right_out);
				if (vh.deleteBtn.getVisibility() == LinearLayout.VISIBLE) {
					vh.deleteBtn.setVisibility(LinearLayout.GONE);
					vh.deleteBtn.startAnimation(anim);
					vh.time.setVisibility(View.VISIBLE);
				}
			} else if (Math.abs(upX - downX) >= DOWNCLICK_SMALL && Math.abs(upX - downX) <= DOWNCLICK_LARGE) {
				// Hides the badge on this row at once.
				vh.imgPopo.setVisibility(View.GONE);
				if (vh.name.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.xiaoerge))) {
					Intent intent = new Intent(context, ErgeChatActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ChatActivity.class);
					// The chat screen gets the row's displayed name and source text as extras.
					intent.putExtra("username", vh.name.getText());
					intent.putExtra("userSource", vh.source.getText());
					context.startActivity(intent);
				}
			}
			break;
		// A cancelled gesture, such as when the list intercepts a scroll, closes whichever delete
		// button was last opened.
		case MotionEvent.ACTION_CANCEL:
			if (lastSwipedView != null && lastSwipedView.getTag() != null) {
				ViewHolder holder = (ViewHolder) lastSwipedView.getTag();
				if (holder.deleteBtn.getVisibility() == LinearLayout.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.origin_push_right_out);
					holder.deleteBtn.setVisibility(LinearLayout.GONE);
					holder.deleteBtn.startAnimation(anim);
					holder.time.setVisibility(View.VISIBLE);
					lastSwipedView = new View(context);
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, so the row's own click handling never runs and taps
		// are handled above instead.
		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_DELETESUCCESS:
				Object[] deleted = (Object[]) msg.obj;
				((MsgListAdapter.ViewHolder) deleted[0]).deleteBtn.setVisibility(LinearLayout.GONE);
				((MsgListAdapter.ViewHolder) deleted[0]).time.setVisibility(View.VISIBLE);
				// Removes the item that was tapped, then refreshes the list.
				msgDatas.remove(deleted[1]);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
				break;
			case TYPE_DELETEFAIL:
				// Shows either the server's errorMsg or the network-error text set by the worker.
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};

}
