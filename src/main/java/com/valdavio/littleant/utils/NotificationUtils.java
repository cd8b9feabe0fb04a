package com.valdavio.littleant.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valdavio.littleant.MainActivity;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * Status-bar notices. Tapping one opens MainActivity with the extras its invokeNotificationAction
 * reads: "message" with "users" or "group" for a chat message, "biu" for a biu, "class_open_id",
 * "class_open_type" and "teacherId" for a class that opened.
 */
public class NotificationUtils {
    private static final String CHANNEL = "littleant_messages";

    public static void clearAllNotifications(Context context) {
        manager(context).cancelAll();
    }

    public static void showMessageNotification(Context context, Message message) {
        Users from = message.getFromUser();
        Intent intent = new Intent(context, MainActivity.class).putExtra("message", message);
        if (message.getToType() == 1 && from != null) intent.putExtra("users", from);
        else if (message.getToType() == 4 && message.getToChatGroup() != null) intent.putExtra("group", message.getToChatGroup());
        String text = message.getContent() == null ? "您有一条新消息" : message.getContent();
        notify(context, from == null ? 0 : (int) from.getColUid(), from == null ? "新消息" : from.getName(), text, intent);
    }

    public static void notificationDing(Context context, Biu biu) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("biu", biu);
        String title = biu.getUser() == null ? "新的biu" : "来自" + biu.getUser().getName();
        notify(context, (int) biu.getId(), title, biu.getContent(), intent);
    }

    /** The protocol carries the class "vid", its "type" ("B" and "B1" are video classes) and "teacherId". */
    public static void notifyClassOpenNtification(Context context, JsonProtocol protocol) {
        Long vid = protocol.getObject("vid", Long.class);
        if (vid == null) return;
        Long teacherId = protocol.getObject("teacherId", Long.class);
        Intent intent = new Intent(context, MainActivity.class).putExtra("class_open_id", vid.longValue())
                .putExtra("class_open_type", protocol.getObject("type", String.class))
                .putExtra("teacherId", teacherId == null ? 0L : teacherId.longValue());
        notify(context, vid.intValue(), "开课通知", "老师开课了，点击进入课堂", intent);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void notify(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = manager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        int icon = context.getApplicationInfo().icon;
        manager.notify(id, builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setContentIntent(pi).setAutoCancel(true).build());
    }
}
