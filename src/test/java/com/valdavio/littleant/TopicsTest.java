package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.utils.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A topic opened from its notification shows its text and voice comments; its author sets who may see it, a reader sees that whitelist. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest extends AppTestSupport {

    @Test
    public void commentsAndWhitelistChosenByAuthorShownToReader() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        BaseFragment detail = open(main);
        ListView list = find(detail.getView(), ListView.class);
        waitFor(() -> list.getAdapter().getCount() == 4);
        List<String> texts = visibleTexts(detail.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("今天的口算比赛我得了第一", "wanglaoshi: 真棒", "xiaohong 回复 xiaoming: 下次我要超过你", "xiaohong:")));
        assertFalse(texts.toString().contains("赞"));
        list.getAdapter().getView(3, null, list).findViewById(R.id.ll_voice).performClick();
        assertTrue(AudioPlayer.getInstance().getPlayUrl().endsWith("/upload/laoshi_jieti.wav"));

        find(detail.getView(), "谁可以看").performClick();
        BaseFragment chooser = top(main);
        ListView classes = find(chooser.getView(), ListView.class);
        waitFor(() -> classes.getAdapter().getCount() == 2);
        classes.performItemClick(null, 1, 1);
        chooser.getRightText().performClick();
        assertEquals("请选择可见班级", ShadowToast.getTextOfLatestToast());
        classes.performItemClick(null, 1, 1);
        find(chooser.getView(), "选择可见的人").performClick();
        ListView contacts = find(top(main).getView(), ListView.class);
        clickItem(contacts, "小红");
        top(main).getRightText().performClick();
        assertTrue(visibleTexts(classes.getAdapter().getView(0, null, classes)).contains("已选1人"));
        chooser.getRightText().performClick();
        waitFor(() -> top(main) == detail);

        MainActivity reader = login("xiaohong", "abc123");
        BaseFragment seen = open(reader);
        waitFor(() -> visibleTexts(seen.getView()).contains("谁可以看"));
        find(seen.getView(), "谁可以看").performClick();
        assertEquals(List.of("三年级 (1)班", "小红"), visibleTexts(find(top(reader).getView(), ListView.class)));
    }

    /** What tapping the topic's notification does: MainActivity gets the topic in a new intent. */
    static BaseFragment open(MainActivity main) {
        Topic topic = new Topic();
        topic.setId(3);
        main.onNewIntent(new Intent().putExtra("topic", topic));
        return top(main);
    }

    /** A topic's homework from the page: its items with who answered, the student's text and photo answer sent and shown. */
    @Test
    public void topicHomeworkAnsweredWithPhoto() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"waterDetailMethod\",\"id\":\"2\",\"tId\":\"1\"}");
        BaseFragment work = top(main);
        ListView items = find(work.getView(), ListView.class);
        waitFor(() -> items.getAdapter().getCount() == 2);
        assertEquals(List.of("1. 用两种方法算 12÷3，写下过程", "已答1/2", "2. 编一道用除法解答的题", "已答0/2"), visibleTexts(items));
        assertTrue(visibleTexts(work.getView()).contains("第2题：编一道用除法解答的题"));
        ((android.widget.EditText) work.getView().findViewById(R.id.answer)).setText("12个苹果分给3人，每人几个？");
        work.getView().findViewById(R.id.photo).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        java.util.ArrayList<com.photoselector.model.PhotoModel> photos = new java.util.ArrayList<>();
        photos.add(new com.photoselector.model.PhotoModel(SettingsTest.png(new java.io.File(main.getCacheDir(), "answer.png")).getPath()));
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        work.getRightText().performClick();
        waitFor(() -> visibleTexts(items).contains("已答1/2\n我的回答：12个苹果分给3人，每人几个？"));
        String picture = ((com.valdavio.littleant.modle.FuzzyHomeworkItem) items.getAdapter().getItem(1)).getAnswerList().get(0).getPicture();
        assertTrue(picture, picture.matches("http://127.0.0.1:\\d+/upload/\\d+_answer.jpg"));
    }
}
