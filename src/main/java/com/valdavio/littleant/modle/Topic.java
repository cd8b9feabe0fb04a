/*
 * Models a single feed post: its text, author, creation time, visibility fields, attachments,
 * comments, optional voice, fuzzy homework and parent post, plus whitelists of classes and users.
 * Most members are plain accessors. getAttachmentType turns the post type, or else its first
 * attachment, into one item-view number. Three methods treat comment entries of type 1 as praises,
 * reading or pruning the comments list. setComments keeps the given list itself, so
 * removePraiseByUsers also changes the list its caller passed in.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int OPEN_ALL = 0;
    public static final int OPEN_CLASS = 1;
    public static final int OPEN_GROUP = 2;

    private long id;
    private String content;
    //话题类型
    public static final int TYPE_SHUOSHUO = 0;
    public static final int TYPE_HUATI = 1;
    public static final int TYPE_SHUOSHUO_WITH_EMOTION = 15;
    public static final int TYPE_MOHUZUOYE = 7;
    public static final int TYPE_HOMEWORK = 11;
    public static final int TYPE_CAMPUS_WORK = 8;
    public static final int TYPE_CAMPUS_NOTICE = 9;
    //话题内容类型,用于分支Item视图
    public static final int VIEW_TYPE_SHUOSHUO_WITH_EMOTION = 4;
    public static final int VIEW_TYPE_MOHUZUOYE = 5;
    public static final int VIEW_TYPE_HOMEWORK = 3;

    //附件类型
    public static final int ATTACHMENT_TYPE_IMAGE = 1;
    public static final int ATTACHMENT_TYPE_LINK = 2;
    public static final int ATTACHMENT_TYPE_WORDS = 0;

    private int type;
    private Users fromUser;
    private long fromUserId;
    private Timestamp createTime;
    private int valid;
    private int open;
    private long openId;
    private String uuid;
    private Timestamp commentDisplayTime;
    private List<TopicAttachMent> attachMents;
    /**
     * Praise entries (type 1) sit in this list next to other entries, and the praise methods
     * filter on that type. removePraiseByUsers mutates this list in place, so it must support
     * removal.
     */
    private List<TopicComment> comments;
    private String title;
    private Topic parent;
    private FuzzyHomework fuzzyHomework;


    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    private  boolean isPlaying;

    public FuzzyHomework getFuzzyHomework() {
        return fuzzyHomework;
    }

    public void setFuzzyHomework(FuzzyHomework fuzzyHomework) {
        this.fuzzyHomework = fuzzyHomework;
    }

    public List<Users> getWhiteUserList() {
        return whiteUserList;
    }

    public void setWhiteUserList(List<Users> whiteUserList) {
        this.whiteUserList = whiteUserList;
    }

    private List<Users> whiteUserList;

    public TopicVoice getTopicVoice() {
        return topicVoice;
    }

    public void setTopicVoice(TopicVoice topicVoice) {
        this.topicVoice = topicVoice;
    }

    private TopicVoice topicVoice;

    public List<PBClazz> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(List<PBClazz> whiteList) {
        this.whiteList = whiteList;
    }

    private List<PBClazz> whiteList;

    public Timestamp getCommentDisplayTime() {
        return commentDisplayTime;
    }

    public void setCommentDisplayTime(Timestamp commentDisplayTime) {
        this.commentDisplayTime = commentDisplayTime;
    }

    public boolean isApplyWhiteList() {
        return applyWhiteList;
    }

    public void setApplyWhiteList(boolean applyWhiteList) {
        this.applyWhiteList = applyWhiteList;
    }

    private boolean applyWhiteList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Users getFromUser() {
        return fromUser;
    }

    public void setFromUser(Users fromUser) {
        this.fromUser = fromUser;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<TopicAttachMent> getAttachMents() {
        return attachMents;
    }

    public void setAttachMents(List<TopicAttachMent> attachMents) {
        this.attachMents = attachMents;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * @return int 返回item类型
     */
    public int getAttachmentType() {
        // The post type is checked before any attachment. Type 15 gives 4, type 7 gives 5, and
        // types 11, 3 or 8 give 3.
        if (getType() == TYPE_SHUOSHUO_WITH_EMOTION) {
            return VIEW_TYPE_SHUOSHUO_WITH_EMOTION;
        }
        if (getType() == TYPE_MOHUZUOYE) {
            return VIEW_TYPE_MOHUZUOYE;
        }
        if (getType() == TYPE_HOMEWORK || getType() == VIEW_TYPE_HOMEWORK||getType() == TYPE_CAMPUS_WORK) {
            return VIEW_TYPE_HOMEWORK;
        }
        // A null or empty attachment list counts as plain words and gives 0.
        if (attachMents == null || attachMents.size() == 0) {
            return ATTACHMENT_TYPE_WORDS;
        }
        // Only the first attachment decides. A type-1 first attachment gives 1 even if later ones
        // are links, and an unlisted type such as 3 falls through to -1.
        TopicAttachMent firstImage = attachMents.get(0);
        if (firstImage.getType() == 1) {
            return ATTACHMENT_TYPE_IMAGE;
        } else if (firstImage.getType() == 2) {
            return ATTACHMENT_TYPE_WORDS;
        } else if (firstImage.getType() == 4) {
            return ATTACHMENT_TYPE_LINK;
        }
        return -1;
    }

    public List<TopicComment> getComments() {
        return comments;
    }

    public void setComments(List<TopicComment> comments) {
        this.comments = comments;
    }

    /**
     * 获取所有点赞用户
     *
     * @return 赞过的用户名拼接字符串
     */
    public String getPraiseUserNames() {
        // This stays null until a praise is found. So a null list and a list without praises both
        // give null, never an empty string.
        String praiseUserNames = null;

        if (comments == null) {
            return null;
        } else {
            Iterator<TopicComment> it = comments.iterator();
            while (it.hasNext()) {
                TopicComment cm = it.next();
                // Each praise appends its user's name plus ", ". For example, users A then B build
                // "A, B, ".
                if (cm.getType() == 1) {
                    if (praiseUserNames == null) {
                        praiseUserNames = cm.getUser().getUserName() + ", ";
                    } else {
                        praiseUserNames += cm.getUser().getUserName() + ", ";
                    }
                }
            }

            // The string is cut at the last separator, so "A, B, " becomes "A, B". Every type-1
            // comment must carry a user, or the name lookup throws.
            if (praiseUserNames != null && praiseUserNames.endsWith(", ")) {
                praiseUserNames = praiseUserNames.substring(0, praiseUserNames.lastIndexOf(", "));
            }
        }

        return praiseUserNames;
    }

    /**
     * 判断某用户是否赞过此动态
     *
     * @param user 要判断的用户
     * @return 用户是否赞过此动态
     */
    public boolean isPraised(Users user) {
        // The user check runs before the type check, so every comment, praise or not, needs a
        // non-null user. The user argument must also be non-null.
        if (comments == null || comments.size() <= 0) {
            return false;
        }

        Iterator<TopicComment> it = comments.iterator();
        while (it.hasNext()) {
            TopicComment comment = it.next();
            // Returns true at the first praise whose user uid equals the given user's uid.
            if (comment.getUser().getColUid() == user.getColUid() && comment.getType() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 移除某用户所有赞记录
     *
     * @param user 要移除赞记录的用户
     */
    public void removePraiseByUsers(Users user) {
        if (comments == null || comments.size() <= 0) {
            return;
        }

        // Matches are gathered first and removed afterwards. Removing from comments inside the
        // for-each loop would make its iterator throw ConcurrentModificationException.
        List<TopicComment> toBeremoved = new ArrayList<>();
        for (TopicComment comment : comments) {
            if (comment.getUser().getColUid() == user.getColUid() && comment.getType() == 1) {
                toBeremoved.add(comment);
            }
        }

        // All collected entries are removed, so several praises by the same user all disappear.
        comments.removeAll(toBeremoved);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public long getOpenId() {
        return openId;
    }

    public void setOpenId(long openId) {
        this.openId = openId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public Topic getParent() {
        return parent;
    }

    public void setParent(Topic parent) {
        this.parent = parent;
    }
}
