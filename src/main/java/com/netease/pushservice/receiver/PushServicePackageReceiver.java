/*
 * Reacts to package broadcasts for the push registration files. On removal, if a task of this app
 * is running and more than one domain is registered, it starts the message service, passing either
 * the service version or the removed package's domain. On install, it deletes the package's
 * registered domain from the uninstall list. register_domain.dat maps package names to domains,
 * and uninstall.dat holds the domains of removed packages.
 */
package com.netease.pushservice.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.netease.pushservice.core.PushDLMessageService_V1;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.List;
import java.util.Set;

public class PushServicePackageReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(PushServicePackageReceiver.class);

    public void onReceive(Context context, Intent intent) {

        LogUtil.d(LOGTAG, "onReceive()...");

        if (intent != null) {

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                LogUtil.d(LOGTAG, "receive remove application broadcast");

                // Strips the 8-character "package:" scheme from the data URI. For example,
                // "package:com.example.app" becomes "com.example.app".
                String packageName = intent.getDataString().substring(8);
                Set<String> domains = Utils.getAllRegisterDomains();
                String domain = FileUtil.getProperty("register_domain.dat", packageName);
                // The removal is handled only while a task whose top and base activities both
                // belong to this app is running.
                boolean isAppRunning = checkIfRunning(context);

                if (!isAppRunning) {
                    LogUtil.d(LOGTAG, "there is no running application.");

                } else if (domain != null && domains != null && domains.size() != 1) {

                    domain = FileUtil.getProperty("register_domain.dat", packageName);

                    // The version decides which extra the service receives.
                    int version = Utils.getServiceVersion(context);
                    Intent serviceIntent = PushDLMessageService_V1.getIntent();

                    // Only versions above 1 receive the version. A version of 0 or 1 receives the
                    // removed package's domain under "pomelo_uninstall" instead.
                    if (version > 1) {
                        serviceIntent.putExtra("pomelo_has_service", version);
                    } else {
                        serviceIntent.putExtra("pomelo_uninstall", domain);
                    }
                    // Blocks the receiver thread for the wait that Utils.randomWaitTime derives
                    // from 3000 before the service is started.
                    SystemClock.sleep(Utils.randomWaitTime(3000));
                    context.startService(serviceIntent);
                }

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                LogUtil.d(LOGTAG, "receive add application broadcast");
                // remove the domain from the uninstall file
                String packageName = intent.getDataString().substring(8);
                String domain = FileUtil.getProperty("register_domain.dat", packageName);

                // A package with no entry in register_domain.dat has nothing to take out of the
                // uninstall list.
                if (domain == null) {
                    return;
                }

                Set<String> removedDomains = FileUtil.getValues("uninstall.dat");

                if (removedDomains != null) {
                    boolean isExist = false;

                    for (String removedDomain : removedDomains) {
                        if (domain.equals(removedDomain)) {
                            isExist = true;
                            break;
                        }
                    }

                    // Writes the set back without the domain, or deletes the file when nothing
                    // remains. For example, {a, b} minus a writes {b}, while {a} minus a deletes
                    // uninstall.dat.
                    if (isExist == true) {
                        removedDomains.remove(domain);
                        if (removedDomains.size() == 0) {
                            FileUtil.deleteFile("uninstall.dat");
                        } else {
                            FileUtil.writeValues("uninstall.dat", removedDomains);
                        }
                    }
                }

            }
        }
    }

    /**
     * check if this package has a running task
     */
    private boolean checkIfRunning(Context context) {

        LogUtil.d(LOGTAG, "checkIfRunning()...");

        // Stays empty if the lookup throws, and the task scan still runs against that empty name.
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(LOGTAG, "could not find package name --> NameNotFound exception", e);
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 100 tasks. The result becomes true if any one of them has both its top
        // and base activity in this package.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean result = false;

        for (ActivityManager.RunningTaskInfo taskinfo : list) {
            if (taskinfo.topActivity.getPackageName().equals(packageName) &&
                    taskinfo.baseActivity.getPackageName().equals(packageName)) {
                result = true;
            }
        }

        return result;
    }
}
