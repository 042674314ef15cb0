package com.netease.house.personal.action;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.util.NetWorkUtil;

/**
 * About page: logo, app name with the installed version, and the copyright lines.
 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initView();
    }

    private void initView() {
        setLeftBtnImg(R.drawable.leftbtn);
        setLeftText(R.string.about_title);
        // about_layout has its own title view; it is looked up inside the content so the title bar's
        // view of the same id is not found instead.
        TextView version = (TextView) findViewById(R.id.content_layout).findViewById(R.id.title);
        // The version label and the installed version are joined with no separator, so the string
        // resource carries any spacing.
        version.setText(getString(R.string.version) + NetWorkUtil.getVersion(this));
    }

    @Override
    public void onClick(View v) {
        // Both back actions only finish; the screen returns nothing.
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.left_text:
                finish();
                break;
            default:
                break;
        }
    }
}
