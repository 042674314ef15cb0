package com.netease.house.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.house.R;

/**
 * A rounded tag: a text on a background that the caller switches between the normal and the
 * chosen drawable. The chosen state is kept by the caller in the text colour.
 */
public class CircleConerView extends LinearLayout {

    private View layout;
    private TextView text;

    public CircleConerView(Context context) {
        super(context);
        // The layout is inflated into this view, so its root becomes a child of this LinearLayout
        // and the ids below are found in it.
        LayoutInflater.from(context).inflate(R.layout.circle_layout, this);
        layout = findViewById(R.id.circle_layout);
        text = (TextView) findViewById(R.id.circle_text);
    }

    public void setText(String str) {
        text.setText(str);
    }

    public String getText() {
        // Never null: a TextView with no text returns "".
        return text.getText().toString();
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    /**
     * @return the colour last set with setTextColor
     */
    public int getTextColor() {
        return text.getCurrentTextColor();
    }

    public void setLayoutBackground(int resid) {
        // Sets the background of the inflated inner layout, not of this view.
        layout.setBackgroundResource(resid);
    }
}
