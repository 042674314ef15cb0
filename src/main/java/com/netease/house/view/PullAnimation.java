/*
 * Draws a pull-to-refresh indicator: a scaled icon centred inside a ring that is split into green
 * and gray arcs. While the user is pulling (refresh_down false), setStartY and setEndY turn the
 * drag distance into the sweep currentA, which fills the green arc, rotates the icon upright and
 * raises its opacity. After setFlag(true) the icon is drawn upright and each onDraw moves a
 * spinning green arc 2 degrees further. setRefreshFlag(true) then shows a full green ring. onDraw
 * never calls invalidate itself, so the spinner only moves when something else redraws the view.
 */
package com.netease.house.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.house.R;

public class PullAnimation extends View {
	private float startY = 0;
	private float endY = 0;
	private float currentA = 0;
	/**
	 * mScale sets the view's size as a fraction of the bitmap, and bitmapScale sets the drawn
	 * icon's size; the gap between them leaves room for the ring.
	 */
	private float mScale = 0.6f;
	private float bitmapScale = 0.5f;
	private Bitmap icon;
	private Paint paint;
	private Matrix matrix;
	private RectF rect;
	private boolean refresh_down = false;
	private boolean refresh_complete = false;

	public PullAnimation(Context context) {
		super(context);
		init();
	}

	public PullAnimation(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init();
	}

	public PullAnimation(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		init();
	}

	/**
	 * Entering the refreshing state restarts the spinner at the top of the ring.
	 */
	public void setFlag(boolean flag){
		refresh_down = flag;
		if(flag)
			angle = 0;
	}
	public void setRefreshFlag(boolean flag){
		refresh_complete = flag;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public boolean getFlag(){
		return refresh_down;
	}

	private void init() {
        refresh_down = false;
        refresh_complete = false;
		icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.house_item_image);
		paint = new Paint();
		paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		matrix = new Matrix();
		// The oval is inset by the stroke width on every side, so the 5-pixel stroke stays inside
		// the view's mScale-sized bounds.
		rect = new RectF(paint.getStrokeWidth(), paint.getStrokeWidth(),
				icon.getWidth() * mScale - paint.getStrokeWidth(),
				icon.getHeight() * mScale - paint.getStrokeWidth());

	}
	
	/**
	 * Current spinner sweep in degrees, used only while refreshing.
	 */
	private int angle = 0;
	@Override
	protected void onDraw(Canvas canvas) {

		if(refresh_down == false){
			matrix.setScale(bitmapScale, bitmapScale);
        	// Opacity rises with the sweep: currentA 0 gives (0 + 1) * 255 / 2 = 127, and 360
        	// gives 255.
        	paint.setAlpha((int)((currentA/360 + 1)*255/2));
        	// The rotation runs from 180 degrees at sweep 0 down to 0 at sweep 360, so the icon
        	// turns upright as the ring fills. It pivots on the view's centre.
        	matrix.postRotate(180 - currentA/2,icon.getWidth()*mScale /2, icon.getHeight()*mScale /2);
        	// This translation is applied before the scale, so the offset shrinks to 0.5 * 0.1 =
        	// 0.05 of the bitmap size. That is exactly half the gap between the 0.6-sized view and
        	// the 0.5-sized icon, which centres the icon.
        	matrix.preTranslate(icon.getWidth()*(mScale - bitmapScale), icon.getHeight()*(mScale - bitmapScale));
			canvas.drawBitmap(icon, matrix, paint);
			paint.setColor(Color.parseColor("#28c99f"));
        	// The negative sweep draws the green arc counterclockwise from the top. The gray arc
        	// that follows covers the remaining 360 - currentA degrees clockwise, so together they
        	// close the ring without overlap.
        	canvas.drawArc(rect, 270, -currentA, false, paint);
			paint.setColor(Color.GRAY);
        	canvas.drawArc(rect, 270, 360 - currentA, false, paint);
		}else{
			matrix.setScale(bitmapScale, bitmapScale);
            matrix.postRotate(0,icon.getWidth()*mScale /2, icon.getHeight()*mScale /2);
            matrix.preTranslate(icon.getWidth()*(mScale - bitmapScale), icon.getHeight()*(mScale - bitmapScale));
            canvas.drawBitmap(icon, matrix, paint);
            // The angle wraps back to 0 once it reaches a full turn, so the spinner keeps cycling.
            angle = angle >= 360 ? 0 : angle;
			if(refresh_complete == false){
				paint.setColor(Color.parseColor("#28c99f"));
	        	canvas.drawArc(rect, 270, -angle, false, paint);
				paint.setColor(Color.GRAY);
	        	canvas.drawArc(rect, 270, 360 - angle, false, paint);
        		angle+=2;
			}else{
				paint.setColor(Color.parseColor("#28c99f"));
            	canvas.drawArc(rect, 0, 360, false, paint);
			}
		}

		super.onDraw(canvas);
	}
	
    public void setStartY(float startY) {
        // The 30-pixel offset means the ring starts to fill only after 30 pixels of pull.
        this.startY = 30 + startY;
    }
    
    public void setEndY(float endY,int status) {
    	this.endY = endY;
    	draw(status);
    }
    
    private void draw(int status){
    	// Every 200 pixels of pull maps to a full circle. With a raw start of 0 (stored as 30) and
    	// an end of 130, the sweep is 100 / 200 * 360 = 180 degrees.
    	currentA = (this.endY - this.startY)/200*360;
    	switch (status) {
		case CustomListView.SWEEP_SNAP:
			// SWEEP_SNAP snaps the sweep to full or empty, SWEEP_CAP caps it at a full circle, and
			// any other status keeps the raw value, which may exceed 360 or go negative.
			currentA = currentA >= 360 ? 360 : 0;
			break;
		case CustomListView.SWEEP_CAP:
			currentA = currentA > 360 ? 360 : currentA;
			break;

		default:
			break;
		}
		invalidate();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always takes the icon's mScale size, whatever the parent offers.
		setMeasuredDimension((int) (icon.getWidth() * mScale),
				(int) (icon.getHeight() * mScale));
	}
}
