package com.netease.house.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.house.R;

/**
 * An ImageView that shows its picture cropped to a circle, optionally ringed by an inside and an
 * outside border (attributes border_thickness, border_inside_color, border_outside_color; a
 * colour left unset draws no ring). The background is drawn as usual.
 */
public class RoundImageView extends ImageView {

    private int borderThickness = 0;
    private int borderInsideColor = 0;
    private int borderOutsideColor = 0;

    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix shaderMatrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        int rings = (borderInsideColor != 0 ? 1 : 0) + (borderOutsideColor != 0 ? 1 : 0);
        float radius = Math.min(width, height) / 2f - rings * borderThickness;
        drawCircleBitmap(canvas, bitmap, cx, cy, radius);

        // Rings go outwards from the picture: the inside one first, then the outside one.
        float ringRadius = radius + borderThickness / 2f;
        if (borderInsideColor != 0) {
            borderPaint.setColor(borderInsideColor);
            canvas.drawCircle(cx, cy, ringRadius, borderPaint);
            ringRadius += borderThickness;
        }
        if (borderOutsideColor != 0) {
            borderPaint.setColor(borderOutsideColor);
            canvas.drawCircle(cx, cy, ringRadius, borderPaint);
        }
    }

    /**
     * Draws the bitmap scaled to cover the circle (centre crop) and clipped to it.
     */
    private void drawCircleBitmap(Canvas canvas, Bitmap bitmap, float cx, float cy, float radius) {
        if (radius <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    /**
     * A bitmap drawable gives its bitmap; any other drawable is drawn into a bitmap of the view's size.
     */
    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
