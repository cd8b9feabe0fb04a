package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MsgService, started after login, stores a delivered message (and those kept while away), notifies, badges and acknowledges it, and 消息动态 follows; the server then counts the reader; a group chat's text reaches its members. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    static String message(String uuid, String from) {
        return "{\"command\":\"message\",\"message\":{\"uuid\":\"" + uuid + "\",\"command\":\"message\",\"content\":\"明天请带好美术用品\",\"toType\":1,\"toId\":1001,"
                + "\"toUser\":{\"colUid\":1001,\"name\":\"小明\"},\"state\":1,\"createTime\":" + System.currentTimeMillis() + from + "}}";
    }

    static <T> T fragment(android.support.v4.app.FragmentManager fm, Class<T> c) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            T t = c.isInstance(f) ? c.cast(f) : fragment(f.getChildFragmentManager(), c);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void deliveredMessageIsStoredShownAndAcknowledged() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // 小红 writes while 小明's message socket is not connected: the server keeps it for his login.
        SocketUser hong = new SocketUser(PORT + 2, "", "messagerConnect", "userId", 1002);
        hong.send(message("m-away", ",\"fromUser\":{\"colUid\":1002,\"name\":\"小红\"}").replace("明天请带好美术用品", "我在楼下等你"));
        waitFor(() -> hong.got.toString().contains("m-away"));
        startServices();
        waitFor(() -> server.messageSocket.deliver(1001, message("m-nobody", "")));
        String wang = ",\"fromUser\":{\"colUid\":3001,\"name\":\"王老师\",\"colUtype\":\"TEAC\"}";
        server.messageSocket.deliver(1001, message("m-0000", wang).replace("明天请带好美术用品", "下午交画册"));
        server.messageSocket.deliver(1001, message("m-0001", wang));
        waitFor(() -> server.messageSocket.receipts.contains("m-0001"));
        assertTrue(server.messageSocket.receipts.contains("m-away"));
        assertFalse(server.messageSocket.receipts.contains("m-nobody"));

        IndexTabHostFragment index = (IndexTabHostFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("3", ((TextView) index.getTabView("index").findViewById(com.valdavio.littleant.student.R.id.badger)).getText().toString());
        Notification n = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("王老师", shadowOf(n).getContentTitle());
        // 消息动态 reloads as messages come, the latest conversation first
        RecentChatFragment recent = fragment(index.getChildFragmentManager(), RecentChatFragment.class);
        java.util.List<String> rows = java.util.List.of("王老师：明天请带好美术用品", "小红：我在楼下等你");
        waitFor(() -> visibleTexts(recent.getView()).containsAll(rows));
        assertTrue(visibleTexts(recent.getView()).indexOf(rows.get(0)) < visibleTexts(recent.getView()).indexOf(rows.get(1)));
        // a read receipt for 小红's message leaves the conversations in their order
        server.messageSocket.deliver(1001, "{\"command\":\"message\",\"message\":{\"uuid\":\"r-0001\",\"command\":\"message_read\","
                + "\"content\":\"{\\\"readState\\\":1,\\\"readUserCount\\\":1,\\\"message\\\":{\\\"uuid\\\":\\\"m-away\\\"}}\"}}");
        waitFor(() -> server.messageSocket.receipts.contains("r-0001"));
        recent.refreshRecent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(recent.getView()).indexOf(rows.get(0)) < visibleTexts(recent.getView()).indexOf(rows.get(1)));
        // opening 王老师's chat reads it: the main screen's badge keeps only 小红's
        android.widget.ListView list = find(recent.getView(), android.widget.ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(top(main) instanceof UserChatFragment);
        // the chat holds both of 王老师's messages, the older first, and none of 小红's
        java.util.List<String> chat = visibleTexts(top(main).getView());
        assertTrue(chat.toString(), chat.indexOf("下午交画册") >= 0 && chat.indexOf("下午交画册") < chat.indexOf("明天请带好美术用品"));
        assertFalse(chat.contains("我在楼下等你"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("1", ((TextView) index.getTabView("index").findViewById(com.valdavio.littleant.student.R.id.badger)).getText().toString());

        MessageReadUserFragment read = new MessageReadUserFragment("m-0001", "0");
        main.startFragment(read);
        waitFor(() -> "已读成员(2)".equals(read.getTitle(main)));
        assertTrue(visibleTexts(read.getView()).containsAll(java.util.Arrays.asList("小红", "小明")));

        // a text sent in 三年级(1)班群 comes back into that chat, and 小红, a member, receives it
        main.onBackPressed();
        tab(main, "contacts").getView().findViewById(com.valdavio.littleant.student.R.id.groupLayout).performClick();
        clickItem(find(top(main).getView(), android.widget.ListView.class), "三年级(1)班群");
        android.view.View group = top(main).getView();
        find(group, android.widget.EditText.class).setText("大家好，明天一起做实验");
        find(group, "发送").performClick();
        waitFor(() -> visibleTexts(group).contains("大家好，明天一起做实验"));
        waitFor(() -> hong.got.toString().contains("大家好，明天一起做实验"));
    }
}
