/*
 * Builds a single-wheel picker from wheelone_layout, with a title, cancel and confirm buttons, and
 * one WheelView. Callers fill the wheel with a numeric range or a string array, set its label and
 * visible rows, and then show it. The inflated layout is used as the popup's content, not as a
 * child of this LinearLayout. Only the four-argument constructor creates the PopupWindow, so
 * setOnDismissPop, showPop and dismissPop need that constructor.
 */
package com.netease.house.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.wheel.widget.ArrayWheelAdapter;
import com.netease.house.wheel.widget.NumericWheelAdapter;
import com.netease.house.wheel.widget.WheelView;

/**
 * 无联动滚轮
 *
 */
public class WheelOneView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	private View view;
	private WheelView wheel;
	private PopupWindow popWindow;
	private TextView title,cancel,confirm;
	
	public WheelOneView(Context context){
		super(context);
		this.context = context;
		init();
	}

	public WheelOneView(Context context,PopupWindow popup,int width,int height) {
		super(context);
		this.context = context;
		this.popWindow = popup;
		init();
		// The popup takes the caller's width and height, because the layout's root parameters are
		// dropped when it is inflated without a parent.
		popWindow = new PopupWindow(view, width, height);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
	    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
	    popWindow.setBackgroundDrawable(cd);
	     
	}
	
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.wheelone_layout, null);
		wheel = (WheelView) view.findViewById(R.id.wheel);
		title = (TextView) view.findViewById(R.id.title);
		cancel = (TextView) view.findViewById(R.id.cancel);
		confirm = (TextView) view.findViewById(R.id.confirm);
		// The default listener is this class's onClick, which does nothing, so taps have no effect
		// until the setters below replace it.
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	public void setNumericAdapter(int lower,int higher,String format){
		wheel.setAdapter(new NumericWheelAdapter(lower,higher,format));
	}
	
	public void setArrayStringAdapter(String str[],int maxLength){
		wheel.setAdapter(new ArrayWheelAdapter<String>(str,maxLength));
	}

	public void setWheelLabel(String label){
		wheel.setLabel(label);
	}
	
	public String getWheelLabel(){
		return wheel.getLabel();
	}
	
	public void setVisibleItems(int visibleItems){
		wheel.setVisibleItems(visibleItems);
	}
	
	public void setOnDismissPop(PopupWindow.OnDismissListener listener){
		 popWindow.setOnDismissListener(listener);
	}

	/**
	 * The gravity and x, y offsets place the popup relative to the window that holds the anchor
	 * view.
	 */
	public void showPop(int gravity,int x,int y) {
		popWindow.showAtLocation(view, gravity, x, y);
	}

	public void dismissPop() {
		if(popWindow.isShowing()){
			popWindow.dismiss();
		}
	}

	
	/**
	 * This replaces the no-op default. Nothing dismisses the popup on these taps unless the
	 * listener calls dismissPop.
	 */
	public void setCancelClickListener(View.OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	public void setConfirmClickListener(View.OnClickListener listener){
		confirm.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Returns a position in the wheel's current adapter, not the text shown.
	 */
	public int getCurrentItem(){
		return wheel.getCurrentItem();
	}
	
	public void setTitleVal(String titleVal){
		title.setText(titleVal);
	}

	public void setTitleVal(int titleVal){
		// titleVal is a string resource id, resolved through this view's resources.
		title.setText(getResources().getString(titleVal));
	}
}
