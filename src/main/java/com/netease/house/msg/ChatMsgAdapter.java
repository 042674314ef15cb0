/*
 * Binds a list of chat messages to rows with two layouts: a message whose fromuser equals the
 * stored account id uses chatright_right, and any other uses chatitem_left. A row shows its send
 * time only when it is the first row or comes more than ten minutes after the previous message.
 * That time is formatted against the server time given at construction. Own messages load their
 * head picture through AsyncDownloadPic, while incoming ones get the kehu drawable.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.DatetimeUtils;
import com.netease.house.view.RoundImageView;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	private AsyncDownloadPic mDownload;
	private Context context;
	private LayoutInflater mInflater;
	private List<MsgDetailData> msgDetailDatas;
	/**
	 * Reference time passed to DatetimeUtils when formatting each shown send time.
	 */
	private Long serverTime;

	public ChatMsgAdapter(Context context, List<MsgDetailData> msgDetailDatas, Long serverTime) {
		this.context = context;
		this.msgDetailDatas = msgDetailDatas;
		this.serverTime = serverTime;
		mDownload = AsyncDownloadPic.getInstance(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgDetailDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return msgDetailDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		MsgDetailData data = msgDetailDatas.get(position);
		// Must match the left/right choice in getView so a recycled row always has the layout it
		// was inflated with.
		return HouseSharedPreference.getAccountId(context).equals(data.fromuser) ? IMsgViewType.IMVT_TO_MSG
				: IMsgViewType.IMVT_COM_MSG;
	}

	// 布局的种类
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Gives one recycle pool per IMsgViewType value, 0 and 1, so left and right rows are never
	 * handed to each other.
	 */
	public int getViewTypeCount() { return 2;}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgDetailData data = msgDetailDatas.get(position);
		boolean isComMsg = true;
		if (HouseSharedPreference.getAccountId(context).equals(data.fromuser)) {
			isComMsg = false;
		}
		ViewHolder viewHolder = null;
		// Layout and holder are built only for a fresh row; a recycled one already matches
		// isComMsg through getItemViewType.
		if (convertView == null) {
			if (isComMsg) { // 判断是收到的消息还是发出去的消息
				convertView = mInflater.inflate(R.layout.chatitem_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatright_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.headImage = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		if (msgDetailDatas.size() > position) {
			// The gap is in milliseconds, and 600000 is ten minutes; position 0 short-circuits
			// before position - 1 is read. For example, createtime 1000000 after 300000 gives a
			// gap of 700000 and shows the time, while a gap of exactly 600000 hides it.
			if (position == 0 || msgDetailDatas.get(position).createtime - msgDetailDatas.get(position - 1).createtime > 600000) {
				viewHolder.sendTime.setVisibility(View.VISIBLE);
				viewHolder.sendTime.setText(DatetimeUtils.getNewServerStandardDate(data.createtime, serverTime));
			} else {
				viewHolder.sendTime.setVisibility(View.GONE);
			}
		}

		viewHolder.content.setText(Html.fromHtml(data.content));
		if (!isComMsg) {
			if (data.headPic != null) {
				final ViewHolder holder = viewHolder;
				// The picture arrives later through the callback, which sets it on the holder
				// captured here.
				mDownload.loadDrawable(data.headPic, new AsyncDownloadPic.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						holder.headImage.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
				});
			}
		} else {
			// Incoming messages get the fixed kehu picture as the background.
			viewHolder.headImage.setBackgroundResource(R.drawable.kehu);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView sendTime;
		public TextView userName;
		public TextView content;
		public boolean isComMsg = true;
		public RoundImageView headImage;
	}

}
