/*
 * Records push-message bookkeeping in the "NetEasePushService" preferences, based on the "topic"
 * and "message" extras of the incoming intent. The topic selects a MessageType case. Per-domain
 * signature and timestamp entries are removed or set, and the broadcast and attachment high-water
 * timestamps only ever grow. PushServiceReconnectReceiver later reads these values back.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.utils.LogUtil;

public class PushServiceSystemReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(PushServiceSystemReceiver.class);

    public void onReceive(Context context, Intent intent) {

        LogUtil.d(LOGTAG, "onReceive()...");

        if (intent != null) {

            SharedPreferences preference = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();

            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");

            if (topic != null) {

                // MessageType.valueOf throws IllegalArgumentException for a topic string that is
                // not an enum constant.
                switch (MessageType.valueOf(topic)) {
                    // The message is a domain. Removing both its keys takes it out of later
                    // reconnect messages.
                    case cancel_bindack:
                        editor.remove("com.netase.pomelo.signature_G6" + message);
                        editor.remove("com.netase.pomelo.timestamp_G6" + message);
                        editor.commit();
                        break;
                    case broadcast:
                        String receivedTimestamp = preference.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0");
                        // Keeps the larger timestamp. With "100" stored and "90" received, nothing
                        // changes. A non-numeric message makes parseLong throw.
                        if (Long.parseLong(message) > Long.parseLong(receivedTimestamp)) {
                            editor.putString("LAST_RECEIVED_MESSAGE_TIMESTAMP", message);
                            editor.commit();
                        }
                        break;
                    case specify:
                        // Expects the message as "domain/timestamp". For example, "news/123"
                        // stores 123 under the timestamp key for "news".
                        editor.putString("com.netase.pomelo.timestamp_G6" + message.split("/")[0], message.split("/")[1]);
                        editor.commit();
                        break;
                    case attachment:
                        String attachmentReceivedTimestamp = preference.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0");
                        // Uses the same larger-only rule as broadcast, applied to the separate
                        // attachment timestamp.
                        if (Long.parseLong(message) > Long.parseLong(attachmentReceivedTimestamp)) {
                            editor.putString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", message);
                            editor.commit();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
