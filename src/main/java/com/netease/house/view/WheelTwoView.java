/*
 * Builds a two-wheel picker from wheeltwo_layout, with a title, cancel and confirm buttons, and
 * left and right WheelViews. Each wheel can get a numeric or string adapter on its own, or the two
 * can be linked through a string table. To link them, setRightArrayStringAdapter seeds the right
 * wheel with the row for the left wheel's starting item, and addStringChangeListener swaps in the
 * matching row each time the left wheel changes. Only the four-argument constructor creates the
 * PopupWindow, so the popup methods need it, and the popup's size comes from that constructor's
 * width and height.
 */
package com.netease.house.view;

import android.annotation.SuppressLint;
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
import com.netease.house.wheel.widget.OnWheelChangedListener;
import com.netease.house.wheel.widget.WheelView;

/**
 * 有联动滚轮
 *
 */
public class WheelTwoView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	private View view;
	private WheelView wheelLeft,wheelRight;
	private PopupWindow popWindow;
	private TextView title,cancel,confirm;
	
	public WheelTwoView(Context context){
		super(context);
		this.context = context;
		init();
	}

	public WheelTwoView(Context context,PopupWindow popup,int width,int height) {
		super(context);
		this.context = context;
		this.popWindow = popup;
		init();
		// The caller's width and height size the popup, because the layout is inflated without a
		// parent and its root parameters are dropped.
		popWindow = new PopupWindow(view, width, height);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
	    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
	    popWindow.setBackgroundDrawable(cd);
	     
	}

	@SuppressLint("InflateParams")
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.wheeltwo_layout, null);
		wheelLeft = (WheelView) view.findViewById(R.id.left_wheel);
		wheelRight = (WheelView) view.findViewById(R.id.right_wheel);
		title = (TextView) view.findViewById(R.id.title);
		cancel = (TextView) view.findViewById(R.id.cancel);
		confirm = (TextView) view.findViewById(R.id.confirm);
		// Both buttons start on the no-op onClick below until setCancelClickListener or
		// setConfirmClickListener replaces them.
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	public void setLeftArrayStringAdapter(String str[],int maxLength){
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(str,maxLength));
	}
	
	/**
	 * row selects which row of the table fills the right wheel, normally the left wheel's
	 * current item; it must be inside the array or this throws.
	 */
	public void setRightArrayStringAdapter(String str[][],int row){
		wheelRight.setAdapter(new ArrayWheelAdapter<String>(str[row]));
	}
	
	public void addStringChangeListener(final String[][] str){
		wheelLeft.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The right wheel is refilled with the row at the left wheel's new index. With str
				// {{"a","b"},{"c"}}, moving left from 0 to 1 shows just "c". The table needs a row
				// for every left index, or this throws.
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(str[newValue]));
			}
		});
	}
	
	/**
	 * lower and higher bound the numbers the wheel shows, and format is passed to the adapter for
	 * display.
	 */
	public void setLeftNumericAdapter(int lower,int higher,String format){
		wheelLeft.setAdapter(new NumericWheelAdapter(lower,higher,format));
	}

	
	public void setRightNumericAdapter(int lower,int higher,String format){
		wheelRight.setAdapter(new NumericWheelAdapter(lower,higher,format));
	}
	
	
	public void setLeftWheelLabel(String label){
		wheelLeft.setLabel(label);
	}

	public void setRightWheelLabel(String label){
		wheelRight.setLabel(label);
	}
	
	public String getLeftWheelLabel(){
		return wheelLeft.getLabel();
	}

	public String getRightWheelLabel(){
		return wheelRight.getLabel();
	}
	
	/**
	 * Both wheels get the same number of visible rows, so their rows line up side by side.
	 */
	public void setVisibleItems(int visibleItems){
		wheelLeft.setVisibleItems(visibleItems);
		wheelRight.setVisibleItems(visibleItems);
	}
	
	/**
	 * setOnDismissPop, showPop and dismissPop all use popWindow, which only the four-argument
	 * constructor creates.
	 */
	public void setOnDismissPop(PopupWindow.OnDismissListener listener){
		 popWindow.setOnDismissListener(listener);
	}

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
	 * Both getters return positions in each wheel's current adapter. When the wheels are linked,
	 * the left index also selects the row of the table the right index refers to.
	 */
	public int getLeftCurrentItem(){
		return wheelLeft.getCurrentItem();
	}
	
	public int getRightCurrentItem(){
		return wheelRight.getCurrentItem();
	}
	
	public void setTitleVal(String titleVal){
		title.setText(titleVal);
	}

	/**
	 * titleVal is a string resource id, resolved through this view's resources.
	 */
	public void setTitleVal(int titleVal){
		title.setText(getResources().getString(titleVal));
	}
}
