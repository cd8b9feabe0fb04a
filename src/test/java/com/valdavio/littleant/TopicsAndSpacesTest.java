package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 蚁巢 tab, a file the page shares to it, 我的讨论; the spaces (own, a classmate's, a teacher's); the Biu badge's list and a Biu. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndSpacesTest extends AppTestSupport {

    @Test
    public void circleTopicsSharedPageAndDiscussions() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        ListView topics = find(tab(main, "pengyouquan").getView(), ListView.class);
        waitFor(() -> topics.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("周五下午开家长会，请同学们通知家长", "春游的照片真好看", "今天的口算比赛我得了第一", "口算方法讨论\n说说你是怎么算 12÷3 的"), seconds(topics));
        topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);
        BaseFragment detail = top(main);
        assertTrue(detail instanceof TopicDetailFragment);
        waitFor(() -> visibleTexts(detail.getView()).containsAll(Arrays.asList("周五下午开家长会，请同学们通知家长", "xiaoming: 收到")));
        main.onBackPressed();

        // the page shares a file: 分享到蚁巢, a text, 发送
        callPage(main, "{\"method\":\"shareCloudFile\",\"ids\":\"7\",\"name\":\"分数课件.ppt\"}");
        BaseFragment page = top(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_huati).performClick();
        waitFor(() -> top(main) instanceof TopicSendFragment);
        BaseFragment send = top(main);
        assertTrue(visibleTexts(send.getView()).contains("分数课件.ppt"));
        find(send.getView(), EditText.class).setText("我的课件");
        send.getRightText().performClick();
        waitFor(() -> top(main) == page);
        ((RequestFragment<?>) tab(main, "pengyouquan")).onRefresh();
        waitFor(() -> topics.getAdapter().getCount() == 5);
        assertEquals("分数课件.ppt\n我的课件", seconds(topics).get(0));

        callPage(main, "{\"method\":\"openNativePage_QuestionnaireSurvey_Stu\"}");
        BaseFragment discuss = top(main);
        assertEquals("我的讨论", discuss.getTitle(main));
        ListView discussed = find(discuss.getView(), ListView.class);
        waitFor(() -> discussed.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("周五下午开家长会，请同学们通知家长", "春游的照片真好看"), seconds(discussed));
        clickItem(discussed, "小红");
        assertTrue(top(main) instanceof TopicDetailFragment);
    }

    @Test
    public void ownClassmatesAndTeachersSpaces() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        BaseFragment own = (BaseFragment) tab(main, "space");
        waitFor(() -> visibleTexts(own.getView()).containsAll(Arrays.asList("小红", "实验小学 三年级(1)班", "春游的照片真好看")));
        assertEquals(1, find(own.getView(), ListView.class).getAdapter().getCount());
        GridView sections = find(own.getView(), GridView.class);
        clickItem(sections, "错题集");
        ListView wrong = find(top(main).getView(), ListView.class);
        clickItem(wrong, "[判断题] 《登鹳雀楼》的作者是李白。");
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().contains("subjectDetailShow?sid=6&"));
        main.onBackPressed();
        main.onBackPressed();
        clickItem(find(tab(main, "space").getView(), GridView.class), "我的收藏");
        clickItem(find(top(main).getView(), ListView.class), "我的钱包");
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().contains("/phone/user/getUserWallet/1002"));
        main.onBackPressed();
        main.onBackPressed();

        ListView contacts = find(tab(main, "contacts").getView(), ListView.class);
        clickItem(contacts, "小明");
        BaseFragment classmate = top(main);
        assertEquals("小明的空间", classmate.getTitle(main));
        waitFor(() -> visibleTexts(classmate.getView()).containsAll(Arrays.asList("实验小学 三年级(1)班", "今天的口算比赛我得了第一")));
        assertEquals(View.GONE, classmate.getView().findViewById(R.id.sections).getVisibility());
        find(classmate.getView(), "发消息").performClick();
        assertTrue(top(main) instanceof UserChatFragment);
        main.onBackPressed();
        main.onBackPressed();

        clickItem(find(tab(main, "contacts").getView(), ListView.class), "王老师");
        BaseFragment teacher = top(main);
        assertTrue(teacher instanceof MySelfSpaceFragment);
        ListView posted = find(teacher.getView(), ListView.class);
        waitFor(() -> posted.getAdapter().getCount() == 2 && visibleTexts(teacher.getView()).contains("实验小学 三年级(1)班 四年级(2)班"));
        assertEquals(Arrays.asList("周五下午开家长会，请同学们通知家长", "口算方法讨论\n说说你是怎么算 12÷3 的"), seconds(posted));
        clickItem(posted, "王老师");
        assertTrue(top(main) instanceof TopicDetailFragment);
    }

    @Test
    public void favouritePageOffersToCancelIt() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        clickItem(find(tab(main, "space").getView(), GridView.class), "我的收藏");
        clickItem(find(top(main).getView(), ListView.class), "我的钱包");
        // the page's 更多 menu, once the server has said whether the page is a favourite
        top(main).getRightLogo().performClick();
        waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        assertEquals("取消收藏", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_collect).getTitle().toString());
    }

    @Test
    public void biuBadgeListsReceivedBiuAndOpensOne() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        IndexTabHostFragment tabs = (IndexTabHostFragment) top(main);
        TextView badge = (TextView) tabs.getView().findViewById(R.id.badger_actionBar);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the badge is drawn 100 ms after the count
            return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
        });
        tabs.getView().findViewById(R.id.right_left_layout).performClick();
        BaseFragment list = top(main);
        assertEquals("我收到的", list.getTitle(main));
        ListView bius = find(list.getView(), ListView.class);
        waitFor(() -> bius.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("记得背诵《春晓》", "明天请带好美术用品"), seconds(bius));
        clickItem(bius, "王老师");
        BaseFragment biu = top(main);
        assertTrue(biu instanceof DetailsBiuFragment);
        waitFor(() -> visibleTexts(biu.getView()).containsAll(Arrays.asList("来自王老师", "明天请带好美术用品")));
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(new String(new java.net.URL(App.PHONE_SERVICE_ROOT + "/api/badges?uid=1001").openStream().readAllBytes(), "UTF-8").contains("[1]"));
    }

    /** The second lines of the list's rows. */
    private static List<String> seconds(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2)).getText().toString());
        return out;
    }
}
