/*
 * Shows a full-screen share sheet in a focusable PopupWindow, pinned to the bottom of the window
 * that holds the given view. A single click listener receives taps on the backdrop and on each
 * share target, so the caller tells them apart by view id and decides when to call dismiss.
 */
package com.netease.house.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.house.R;

public class SharePopupView {
	
	private Context context;
	private PopupWindow popWindow;
	private View parView;
	
	@SuppressLint("InflateParams")
	public SharePopupView(View view,View.OnClickListener onClickListener){
		this.parView = view;
		this.context = view.getContext();
		RelativeLayout main = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_select, null);
		// The backdrop is routed to the same listener, so a tap outside the share targets also
		// reaches the caller.
		main.findViewById(R.id.share_bg).setOnClickListener(onClickListener);
		main.findViewById(R.id.yixin_friend_layout).setOnClickListener(onClickListener);
		main.findViewById(R.id.yixin_layout).setOnClickListener(onClickListener);
		main.findViewById(R.id.weibo_layout).setOnClickListener(onClickListener);
		main.findViewById(R.id.weixin_friend_layout).setOnClickListener(onClickListener);
		main.findViewById(R.id.weixin_layout).setOnClickListener(onClickListener);
		popWindow = new PopupWindow(main, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        // PopupWindow handles outside touches and the back key only when it has a background
        // drawable, so a transparent one is set.
        popWindow.setBackgroundDrawable(cd);
	}
	
	public void show(){
		// showAtLocation does nothing on a popup that is already showing, so dismissing first
		// makes a repeated show display it again.
		dismiss();
		popWindow.showAtLocation(parView, Gravity.BOTTOM, 0, 0);
	}
	
	public void dismiss(){
		if(popWindow.isShowing())
			popWindow.dismiss();
	}
	
	public boolean isShow(){
		return popWindow.isShowing();
	}
}
