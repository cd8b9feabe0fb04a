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

/** J26: MsgService, started after login, stores a delivered message, notifies, badges and acknowledges it; the server then counts the reader. */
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
        startServices();
        waitFor(() -> server.messageSocket.deliver(1001, message("m-nobody", "")));
        server.messageSocket.deliver(1001, message("m-0001", ",\"fromUser\":{\"colUid\":3001,\"name\":\"王老师\",\"colUtype\":\"TEAC\"}"));
        waitFor(() -> server.messageSocket.receipts.contains("m-0001"));
        assertFalse(server.messageSocket.receipts.contains("m-nobody"));

        IndexTabHostFragment index = (IndexTabHostFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("1", ((TextView) index.getTabView("index").findViewById(com.valdavio.littleant.student.R.id.badger)).getText().toString());
        Notification n = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("王老师", shadowOf(n).getContentTitle());
        RecentChatFragment recent = fragment(index.getChildFragmentManager(), RecentChatFragment.class);
        recent.refreshRecent();
        waitFor(() -> visibleTexts(recent.getView()).contains("王老师：明天请带好美术用品"));

        MessageReadUserFragment read = new MessageReadUserFragment("m-0001", "0");
        main.startFragment(read);
        waitFor(() -> "已读成员(2)".equals(read.getTitle(main)));
        assertTrue(visibleTexts(read.getView()).containsAll(java.util.Arrays.asList("小红", "小明")));
    }
}
