/*
 * Hosts four tab screens (messages, records, house listings, personal info) in a TabActivity, each
 * with a custom indicator built from one shared layout. On creation it also starts analytics
 * tracking, starts and registers the push service, and launches a background update check. The
 * check thread stores its result in the feed field and posts CHECK_APP_OVER, and the handler then
 * reads feed on the main thread to show a forced or recommended update dialog. Choosing to update
 * downloads the package, and the installer opens only if the downloaded archive has this app's
 * package name and identical signatures.
 */
package com.netease.house.maintab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.R;
import com.netease.house.bean.AppUpdateBean;
import com.netease.house.bean.AppUpdateFeed;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.msg.MsgListViewActivity;
import com.netease.house.personal.PersonalInfoActivity;
import com.netease.house.record.RecordActivity;
import com.netease.house.resource.HouseResourceActivity;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.NetWorkUtil;
import com.netease.mobidroid.DATracker;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

import java.io.File;
import java.util.Arrays;

public class TabMainActivity extends TabActivity {
    private ServiceManager serviceManager;
    /**
     * Tab type codes. Both getIndicatorView and getIntentByType switch on them, so a new tab needs
     * a case in both methods. A code with no case gets the layout's default indicator and an
     * Intent with no target class.
     */
    private final int TAB_MESSAGE = 1;
    private final int TAB_RECORD = 2;
    private final int TAB_HOUSE = 3;
    private final int TAB_MY = 4;
    /**
     * Written by the update-check thread and read by the handler. The handler only reads it after
     * the thread has assigned it and posted CHECK_APP_OVER.
     */
    private AppUpdateFeed feed;
    private TabHost tabHost;
    private static final int CHECK_APP_OVER = 0;
    /**
     * Badge button of the message tab. It is public and static, so other classes can reach it. It
     * starts hidden and is reassigned each time the message indicator is built.
     */
    public static Button unMsgNum;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHECK_APP_OVER:
                // errorCode "0" marks a successful check. A null feed (network failure), any
                // other code, or a screen the user has already left shows no dialog.
                if (feed != null && feed.errorCode.equals("0") && !isFinishing()) {
                    AppUpdateBean appUpdate = feed.params;
                    if (appUpdate != null && appUpdate.androidlevel != null) {
                        // 强制更新
                        if (appUpdate.androidlevel.equals("force")) {
                            showUpdateDialog(true, appUpdate);
                        }

                        // 推荐更新
                        if (appUpdate.androidlevel.equals("recommend")) {
                            showUpdateDialog(false, appUpdate);
                        }
                    }
                }
                break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts analytics before any screen work. It pairs with resume() in onResume and close()
        // in onPause.
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", "1.0", "baidu");

        setContentView(R.layout.tab_main);
        // Tabs are built before the push service and the update check start, so any update dialog
        // opens over the finished tab screen.
        initTab();
        initServiceManager();
        checkNewAppUpdate();
    }

    private void initTab() {

        // Tabs are added in order, and the first one added ("message") is the tab shown at start.
        tabHost = getTabHost();
        // 创建四个标签页
        tabHost.addTab(tabHost.newTabSpec("message").setIndicator(getIndicatorView(TAB_MESSAGE)).setContent(getIntentByType(TAB_MESSAGE)));
        tabHost.addTab(tabHost.newTabSpec("record").setIndicator(getIndicatorView(TAB_RECORD)).setContent(getIntentByType(TAB_RECORD)));
        tabHost.addTab(tabHost.newTabSpec("house").setIndicator(getIndicatorView(TAB_HOUSE)).setContent(getIntentByType(TAB_HOUSE)));
        tabHost.addTab(tabHost.newTabSpec("my").setIndicator(getIndicatorView(TAB_MY)).setContent(getIntentByType(TAB_MY)));
    }

    @SuppressLint("InflateParams")
    private View getIndicatorView(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's layout params from XML are not applied; the lint
        // warning is suppressed above.
        View convertView = inflater.inflate(R.layout.tab_widget, null);

        ImageView image = (ImageView) convertView
                .findViewById(R.id.tab_widget_icon);
        TextView text = (TextView) convertView.findViewById(R.id.tab_widget_text);
        Button btn = (Button) convertView.findViewById(R.id.my_alert_num);
        switch (type) {
        case TAB_MESSAGE:
            // Only the message tab sets its selector as the image source; the other three set
            // theirs as the view background.
            image.setImageResource(R.drawable.tab_message_selector);
            text.setText(R.string.message);
            // Keeps this tab's badge in the static field; the other tabs simply hide their own
            // button.
            unMsgNum = btn;
            unMsgNum.setVisibility(View.GONE);
            break;
        case TAB_RECORD:
            image.setBackgroundResource(R.drawable.tab_record_selector);
            text.setText(R.string.record);
            btn.setVisibility(View.GONE);
            break;
        case TAB_HOUSE:
            btn.setVisibility(View.GONE);
            image.setBackgroundResource(R.drawable.tab_house_selector);
            text.setText(R.string.house_source);
            break;
        case TAB_MY:
            btn.setVisibility(View.GONE);
            text.setText(R.string.me);
            image.setBackgroundResource(R.drawable.tab_my_selector);
            break;
        }
        return convertView;
    }

    private Intent getIntentByType(int type) {
        // An explicit Intent with only a target class, which the TabHost uses to run that activity
        // inside the tab.
        Intent intent = new Intent();

        switch (type) {
        case TAB_MESSAGE:
            intent.setClass(this, MsgListViewActivity.class);
            break;
        case TAB_RECORD:
            intent.setClass(this, RecordActivity.class);
            break;
        case TAB_HOUSE:
            intent.setClass(this, HouseResourceActivity.class);
            break;
        case TAB_MY:
            intent.setClass(this, PersonalInfoActivity.class);
            break;
        }
        return intent;
    }

    private void checkNewAppUpdate() {
        // The installed version name is appended to the request as a "&version=" parameter so the
        // backend can compare it.
        final String versionName = NetWorkUtil.getVersion(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network request runs on its own thread. The result is stored before the
                // message below is sent.
                feed = DownloadUtils.getObject(AppUpdateFeed.class, TabMainActivity.this,
                        26, new String[] { "&version=" + versionName });
                handler.sendEmptyMessage(CHECK_APP_OVER);
            }
        }).start();
    }

    @SuppressLint("InflateParams")
    private void showUpdateDialog(boolean mustUpdate, final AppUpdateBean appUpdate) {
        View view = LayoutInflater.from(this).inflate(R.layout.app_update_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView updateNow = (TextView) view.findViewById(R.id.ok);
        View middleLine = view.findViewById(R.id.line);

        // The title is the "new update" string followed directly by the offered version.
        title.setText(getString(R.string.check_new_update) + appUpdate.androidversion);
        message.setText(appUpdate.androidupdateContent);

        // For a forced update, the cancel button and its divider are hidden, so only the update
        // button remains.
        if (mustUpdate) {
            cancel.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would cover content set earlier. The width comes
        // from the ds240 dimension, and the height wraps the content.
        dialog.show();
        window.setContentView(view, new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ds240),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (mustUpdate) {
            // Together with the hidden cancel button, this leaves no way to dismiss a
            // forced-update dialog except starting the update.
            dialog.setCancelable(false);
        }

        // 以后再说
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 立即更新
        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The progress dialog can't be cancelled. It stays until the download callback
                // dismisses it.
                final ProgressDialog progress = new ProgressDialog(TabMainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progress.setMessage(getString(R.string.downloading));
                progress.setCancelable(false);
                progress.show();

                // Downloads through the shared AsyncDownloadPic instance, which calls fileFinish
                // with the saved file path.
                AsyncDownloadPic.getInstance(TabMainActivity.this).downLoadFile(appUpdate.androiddownloadUrl,
                        new AsyncDownloadPic.DownloadFinishListener() {
                            @Override
                            public void fileFinish(String filePath) {
                                progress.dismiss();
                                // If the archive fails the package and signature check, the method
                                // returns after the progress dialog closes, and no installer
                                // opens.
                                if (!isSignedLikeThisApp(filePath)) {
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // A file URI with the APK MIME type makes ACTION_VIEW open the
                                // system package installer.
                                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    /**
     * Returns false for a null path, an archive the PackageManager can't parse, an archive without
     * signatures, or one with another package name. Otherwise it compares the archive's signatures
     * with those of the installed app.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order. The arrays must have the same
            // length, and each Signature must equal the one at the same index.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session opened in onResume, so tracking covers only the time the
        // activity is in the foreground.
        DATracker.getInstance().close();
    }

    private void initServiceManager() {
        serviceManager = ServiceManager.getInstance();
        // Sets the push host and port as given. Initialisation comes before startService and
        // register, which use the service afterwards.
        serviceManager.init("push.example", 6002, this);
        serviceManager.startService(this);
        
        // Registers with the domain, product key and version read from the service's own
        // properties. The result arrives in processEvent.
        serviceManager.register(this, serviceManager.getProperty("NETEASE_DOMAIN"),
                serviceManager.getProperty("NETEASE_PRODUCT_KEY"),
                serviceManager.getProperty("NETEASE_PRODUCT_VERSION"),
                null, new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        if (!event.isSuccess()) {
                            Toast.makeText(getApplicationContext(), "register failed", Toast.LENGTH_SHORT).show();
                        } else { // 注册成功后重新绑定一次用户accountId 
                            String accountId = HouseSharedPreference.getAccountId(TabMainActivity.this);
                            // An empty stored account id means no user to bind, so binding is
                            // skipped.
                            if (!accountId.equalsIgnoreCase("")) {
                            // Binds the stored account with the push signature, nonce and expiry
                            // time saved in preferences. The expiry is converted to a string for
                            // the call.
                            serviceManager.bindAccount(
                                    TabMainActivity.this,
                                    HouseSharedPreference.getAccountId(TabMainActivity.this),
                                    serviceManager.getProperty("NETEASE_DOMAIN"),
                                    serviceManager.getProperty("NETEASE_PRODUCT_KEY"),
                                    serviceManager.getProperty("NETEASE_PRODUCT_VERSION"),
                                    HouseSharedPreference.getPushSignature(TabMainActivity.this),
                                    HouseSharedPreference.getPushNonce(TabMainActivity.this),
                                    String.valueOf(HouseSharedPreference.getPushExpireTime(TabMainActivity.this)),
                                    false, null, new EventHandler() {
                                        @Override
                                        public void processEvent(Event event) {
                                            // A failed bind is ignored; nothing is shown or
                                            // retried.
                                            if (!event.isSuccess()) {
                                                // 绑定账户失败
                                            }
                                        }
                                    });
                            }
                            }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Drops the push event handlers registered for this activity before the framework tears it
        // down.
        serviceManager.removeEventHandler(this);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Starts the push service again when the activity returns from being stopped.
        serviceManager.startService(this);
    }
}
