package com.valdavio.littleant.service;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.ARBook;
import com.valdavio.littleant.modle.ARBookItem;
import com.valdavio.littleant.modle.AntLevel;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.modle.AppInfoModle;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ClassGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Collect;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.modle.Duel;
import com.valdavio.littleant.modle.Equipment;
import com.valdavio.littleant.modle.Evaluation;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.HomeworkInfo;
import com.valdavio.littleant.modle.KnowledgeClassRecommend;
import com.valdavio.littleant.modle.LittleVideoUser;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PBGrade;
import com.valdavio.littleant.modle.PPTOpenInfo;
import com.valdavio.littleant.modle.PageBadge;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.modle.RecentSubjects;
import com.valdavio.littleant.modle.School;
import com.valdavio.littleant.modle.Statistics;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureRoleUser;
import com.valdavio.littleant.modle.TeachPlans;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.UserAntLevel;
import com.valdavio.littleant.modle.UserEquipment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.modle.VirtualClassVo;
import com.valdavio.littleant.modle.FuzzyHomeworkAnswer;
import com.valdavio.littleant.modle.FuzzyHomeworkItem;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.Pagination;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The school server's HTTP API. Every path is under App.PHONE_SERVICE_ROOT (default
 * http://127.0.0.1:8686/phone). GET sends the parameters in the query, POST as a UTF-8 form.
 * The answer is always HTTP 200 with QXResponse's envelope
 * {"success":true,"msg":"","result":R,"pager":{"pageNo":1,"pageCount":3,"pageSize":20}};
 * success false means failure and msg is shown to the user. [X] = a JSON array of X; lists that
 * take pageNo page 20 rows and send the pager.
 *
 * POST /api/login                   account, password -> LoginUser
 * POST /api/littlevideo/login       account, password -> LittleVideoUser
 * GET  /api/statistics              uid -> Statistics
 * GET  /api/badges                  uid -> [PageBadge]
 * GET  /api/contacts                uid -> [Users]
 * GET  /api/gongzhonghao/users      uid -> [Users]
 * GET  /api/homework/todo           uid -> [Course]
 * GET  /api/homework/done           uid, pageNo -> [Course]
 * GET  /api/homework/info           uid, useDate, cid, clazzId -> HomeworkInfo
 * GET  /api/homework/detail         topicId -> object
 * GET  /api/homework/topics         uid, homeworkId, pageNo -> [Topic]
 * GET  /api/notes                   uid, pageNo -> [Notes]
 * POST /api/notes/create            uid, name -> long (new notes id)
 * POST /api/notes/delete            uid, notesIds -> boolean
 * POST /api/notes/picture/add       uid, notesId, path -> boolean
 * GET  /api/notes/pictures          notesId, pageNo -> [HandOut] (path)
 * GET  /api/handouts                vid, uid, pageNo -> [HandOut]
 * POST /api/handout/notes/add       handoutId, uid, paths, type -> boolean
 * GET  /api/live/list               uid, pageNo -> [LiveInfo]
 * GET  /api/live/past               cityCode, schoolId, course, uid, pageNo -> [LiveInfo]
 * GET  /api/live/byVid              vid -> LiveInfo
 * GET  /api/schools                 areaCode -> [School]
 * GET  /api/courses                 schoolId -> [string]
 * GET  /api/courses/global          -> [Course]
 * GET  /api/vclass/list             uid, type, pageNo -> [VirtualClass]
 * GET  /api/vclass/current          uid -> [VirtualClassVo]
 * GET  /api/vclass/open             -> [VirtualClassVo]
 * GET  /api/vclass/ppt              vid -> PPTOpenInfo
 * GET  /api/vclass/materials        vid, pageNo -> [Material]
 * GET  /api/vclass/subjects/todo    uid, from, vid -> [PushSubject]
 * GET  /api/vclass/groups           teacherId, vid -> [ClassGroup]
 * GET  /api/gifts                   -> [Gift]
 * GET  /api/user/coins              uid -> int
 * GET  /api/user/level              uid -> AntLevel
 * GET  /api/user/antlevel           uid -> UserAntLevel
 * POST /api/user/avatar             uid, avatar -> boolean
 * GET  /api/evaluations             uid, pageNo -> [Evaluation]
 * GET  /api/exam/student            uid, pageNo -> [ExmPush]
 * GET  /api/exam/pushes             paperId, pageNo -> [ExmPush]
 * GET  /api/exam/papers             uid, pageNo -> [ExmPaper]
 * GET  /api/knowledge/recommend     uid, pageNo -> [KnowledgeClassRecommend]
 * GET  /api/subjects/recent         uid, type, pageNo -> [RecentSubjects]
 * GET  /api/subjects/byKnowledge    uid, pointId, keyword, pageNo -> [PushSubject]
 * GET  /api/subject/material        subjectId -> object
 * POST /api/subjects/recommend      uid, sids -> int
 * GET  /api/duels                   uid, pageNo -> [Duel]
 * GET  /api/duels/byType            uid, type, pageNo -> [Duel]
 * POST /api/duel/add                uid, userIds, subjectIds, equipmentId -> long (duel id)
 * GET  /api/equipment/all           -> [Equipment]
 * GET  /api/equipment/user          uid -> [UserEquipment]
 * GET  /api/quizzes                 uid, pageNo -> [Quiz]
 * GET  /api/topic                   id -> Topic (with comments and whitelist)
 * POST /api/topic/whitelist         uid, id, clazzIds, userIds -> boolean
 * GET  /api/message/readers         uuid, type -> [Users]
 * POST /api/chatgroup/create        name, avatars, uid, memberIds -> ChatGroup
 * POST /api/share                   uid, ids -> int (share id)
 * GET  /api/favorite/check          uid, url -> boolean
 * POST /api/favorite/add            uid, url, cover, title -> boolean
 * POST /api/favorite/remove         uid, url -> boolean
 * GET  /api/sections                uid -> [string]
 * POST /api/sections/add            uid, sectionIds -> boolean
 * POST /api/sections/remove         uid, sectionIds -> boolean
 * GET  /api/apps                    uid -> [AppInfoModle]
 * GET  /api/app/detail              id -> AppInfoModle
 * GET  /api/apk/update              type -> Apk
 * GET  /api/structure               uid, id -> Structure
 * GET  /api/structure/role/users    uid, roleId, pageNo -> [StructureRoleUser]
 * POST /api/structure/role/users/add     uid, roleId, userIds -> boolean
 * POST /api/structure/role/users/delete  uid, roleId, userIds -> boolean
 * POST /api/structure/role/users/extend  json -> boolean
 * GET  /api/structure/users         uid, id -> [Users] (the structure's teachers)
 * GET  /api/school/grades           schoolId, pageNo -> [PBGrade]
 * GET  /api/clazz/byUser            uid -> [PBClazz]
 * GET  /api/clazz/search            uid, key -> [PBClazz]
 * GET  /api/teachplans              uid, pageNo -> [TeachPlans]
 * POST /api/password/reset          account, password, photo, machine -> boolean
 * POST /api/password/change         account, password -> boolean
 * POST /api/password/code           account -> string (the phone number the code went to)
 * POST /api/password/code/validate  phone, code -> boolean
 * POST /api/log/rtmp                uid, status, url -> string
 * POST /api/log/microphone          uid, type, vid -> string
 */
public class WebService {
    private static WebService sInstance;
    private final RequestQueue mQueue;

    private WebService(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized WebService getInsance(Context context) {
        if (sInstance == null) {
            sInstance = new WebService(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    private static Type list(Class<?> c) {
        return new ParameterizedTypeImpl(new Type[]{c}, null, List.class);
    }

    private void get(ObjectRequest r, String path, Type type, String... kv) {
        send(Request.Method.GET, r, path, type, kv);
    }

    private void post(ObjectRequest r, String path, Type type, String... kv) {
        send(Request.Method.POST, r, path, type, kv);
    }

    /** One request: kv are parameter names and values; the answer's result is parsed as type. */
    @SuppressWarnings("unchecked")
    private void send(int method, final ObjectRequest r, String path, final Type type, String... kv) {
        final Map<String, String> params = new HashMap<>();
        Uri.Builder url = Uri.parse(App.PHONE_SERVICE_ROOT + path).buildUpon();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                params.put(kv[i], kv[i + 1]);
                if (method == Request.Method.GET) url.appendQueryParameter(kv[i], kv[i + 1]);
            }
        }
        StringRequest request = new StringRequest(method, url.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                QXResponse<?> response = null;
                try {
                    response = JSON.parseObject(body, new ParameterizedTypeImpl(new Type[]{type}, null, QXResponse.class));
                } catch (RuntimeException e) {
                    // not an envelope: reported below as a ParseError
                }
                if (response != null && response.isSuccess()) {
                    r.onResponse(response);
                } else {
                    r.onErrorResponse(response == null ? new ParseError() : new VolleyError(response.getMsg()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures carry no text, so callers show their own network message.
                r.onErrorResponse(new VolleyError(error.networkResponse));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(false);
        r.onRequestStart();
        mQueue.add(request);
    }

    private static String page(Pagination p) {
        return "" + p.getPageNo();
    }

    public void login(ObjectRequest<LoginUser, QXResponse<LoginUser>> r, String account, String password) {
        post(r, "/api/login", LoginUser.class, "account", account, "password", password);
    }

    public void LittleAntLogin(ObjectRequest<LittleVideoUser, QXResponse<LittleVideoUser>> r, String account, String password) {
        post(r, "/api/littlevideo/login", LittleVideoUser.class, "account", account, "password", password);
    }

    public void getStatistics(ObjectRequest<Statistics, QXResponse<Statistics>> r) {
        get(r, "/api/statistics", Statistics.class, "uid", App.getInstance().getIdent());
    }

    public void getPageBadges(ObjectRequest<PageBadge, QXResponse<List<PageBadge>>> r, String uid) {
        get(r, "/api/badges", list(PageBadge.class), "uid", uid);
    }

    public void getUserContacts(ObjectRequest<Users, QXResponse<List<Users>>> r, String uid) {
        get(r, "/api/contacts", list(Users.class), "uid", uid);
    }

    public void getGongZhongHaoUsers(ObjectRequest<Users, QXResponse<List<Users>>> r, String uid) {
        get(r, "/api/gongzhonghao/users", list(Users.class), "uid", uid);
    }

    public void getToDoHomeworkList(ObjectRequest<Course, QXResponse<List<Course>>> r, String uid) {
        get(r, "/api/homework/todo", list(Course.class), "uid", uid);
    }

    public void getDoneHomeworkList(ObjectRequest<Course, QXResponse<List<Course>>> r, String uid, Pagination p) {
        get(r, "/api/homework/done", list(Course.class), "uid", uid, "pageNo", page(p));
    }

    public void getHomeworkInfo(ObjectRequest<HomeworkInfo, QXResponse<HomeworkInfo>> r, String uid, String useDate, String cid, String clazzId) {
        get(r, "/api/homework/info", HomeworkInfo.class, "uid", uid, "useDate", useDate, "cid", cid, "clazzId", clazzId);
    }

    public void getZuoYeInfo(ObjectRequest<JSONObject, QXResponse<JSONObject>> r, String topicId) {
        get(r, "/api/homework/detail", JSONObject.class, "topicId", topicId);
    }

    public void getTopicsByZuoYeId(ObjectRequest<Topic, QXResponse<List<Topic>>> r, String uid, String homeworkId, String pageNo) {
        get(r, "/api/homework/topics", list(Topic.class), "uid", uid, "homeworkId", homeworkId, "pageNo", pageNo);
    }

    public void getNotesByUser(ObjectRequest<Notes, QXResponse<List<Notes>>> r, String uid, String pageNo) {
        get(r, "/api/notes", list(Notes.class), "uid", uid, "pageNo", pageNo);
    }

    public void createNotes(ObjectRequest<Long, QXResponse<Long>> r, String uid, String name) {
        post(r, "/api/notes/create", Long.class, "uid", uid, "name", name);
    }

    public void deleteNotes(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String notesIds) {
        post(r, "/api/notes/delete", Boolean.class, "uid", uid, "notesIds", notesIds);
    }

    public void addPictureNotesItemToNotes(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String notesId, String path) {
        post(r, "/api/notes/picture/add", Boolean.class, "uid", uid, "notesId", notesId, "path", path);
    }

    public void getPictureNotesItems(ObjectRequest<HandOut, QXResponse<List<HandOut>>> r, String notesId, Pagination p) {
        get(r, "/api/notes/pictures", list(HandOut.class), "notesId", notesId, "pageNo", page(p));
    }

    public void getHandOutsByVidAndUid(ObjectRequest<HandOut, QXResponse<List<HandOut>>> r, String vid, String uid, Pagination p) {
        get(r, "/api/handouts", list(HandOut.class), "vid", vid, "uid", uid, "pageNo", page(p));
    }

    public void addHandOutNoteList(ObjectRequest<Boolean, QXResponse<Boolean>> r, String handoutId, String uid, String paths, String type) {
        post(r, "/api/handout/notes/add", Boolean.class, "handoutId", handoutId, "uid", uid, "paths", paths, "type", type);
    }

    public void getLiveInfos(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> r, String uid, Pagination p) {
        get(r, "/api/live/list", list(LiveInfo.class), "uid", uid, "pageNo", page(p));
    }

    public void getLivedLiveInfos(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> r, String cityCode, String schoolId, String course, String uid, String pageNo) {
        get(r, "/api/live/past", list(LiveInfo.class), "cityCode", cityCode, "schoolId", schoolId, "course", course, "uid", uid, "pageNo", pageNo);
    }

    public void getLiveInfoByVid(ObjectRequest<LiveInfo, QXResponse<LiveInfo>> r, String vid) {
        get(r, "/api/live/byVid", LiveInfo.class, "vid", vid);
    }

    public void getSchools(ObjectRequest<School, QXResponse<List<School>>> r, String areaCode) {
        get(r, "/api/schools", list(School.class), "areaCode", areaCode);
    }

    public void getCourses(ObjectRequest<String, QXResponse<List<String>>> r, String schoolId) {
        get(r, "/api/courses", list(String.class), "schoolId", schoolId);
    }

    public void getGlobalCourse(ObjectRequest<Course, QXResponse<List<Course>>> r) {
        get(r, "/api/courses/global", list(Course.class));
    }

    public void getVclassList(ObjectRequest<VirtualClass, QXResponse<List<VirtualClass>>> r, String uid, String type, Pagination p) {
        get(r, "/api/vclass/list", list(VirtualClass.class), "uid", uid, "type", type, "pageNo", page(p));
    }

    public void getCurrentVirtualClasses(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> r, String uid) {
        get(r, "/api/vclass/current", list(VirtualClassVo.class), "uid", uid);
    }

    public void getOpenCurrentVirtualClasses(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> r) {
        get(r, "/api/vclass/open", list(VirtualClassVo.class));
    }

    public void getVclassPPTOpenInfo(ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>> r, String vid) {
        get(r, "/api/vclass/ppt", PPTOpenInfo.class, "vid", vid);
    }

    public void getVclassUsedMaterials(ObjectRequest<Material, QXResponse<List<Material>>> r, String vid, String pageNo) {
        get(r, "/api/vclass/materials", list(Material.class), "vid", vid, "pageNo", pageNo);
    }

    public void getClassToDoSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> r, String uid, String from, String vid) {
        get(r, "/api/vclass/subjects/todo", list(PushSubject.class), "uid", uid, "from", from, "vid", vid);
    }

    public void getClassGroup(ObjectRequest<ClassGroup, QXResponse<List<ClassGroup>>> r, String teacherId, String vid) {
        get(r, "/api/vclass/groups", list(ClassGroup.class), "teacherId", teacherId, "vid", vid);
    }

    public void getGift(ObjectRequest<Gift, QXResponse<List<Gift>>> r) {
        get(r, "/api/gifts", list(Gift.class));
    }

    public void getUserAntBoinCount(ObjectRequest<Integer, QXResponse<Integer>> r, String uid) {
        get(r, "/api/user/coins", Integer.class, "uid", uid);
    }

    public void getUserAntLevel(ObjectRequest<AntLevel, QXResponse<AntLevel>> r, String uid) {
        get(r, "/api/user/level", AntLevel.class, "uid", uid);
    }

    public void getUserAntLevelByUserId(ObjectRequest<UserAntLevel, QXResponse<UserAntLevel>> r, String uid) {
        get(r, "/api/user/antlevel", UserAntLevel.class, "uid", uid);
    }

    public void upadteAvatar(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String avatar) {
        post(r, "/api/user/avatar", Boolean.class, "uid", uid, "avatar", avatar);
    }

    public void getEvaluations(ObjectRequest<Evaluation, QXResponse<List<Evaluation>>> r, String uid, Pagination p) {
        get(r, "/api/evaluations", list(Evaluation.class), "uid", uid, "pageNo", page(p));
    }

    public void getExms(ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> r, String uid, String pageNo) {
        get(r, "/api/exam/student", list(ExmPush.class), "uid", uid, "pageNo", pageNo);
    }

    public void getExmPushByPaperId(ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> r, String paperId, String pageNo) {
        get(r, "/api/exam/pushes", list(ExmPush.class), "paperId", paperId, "pageNo", pageNo);
    }

    public void getUserExmPapers(ObjectRequest<ExmPaper, QXResponse<List<ExmPaper>>> r, String uid, String pageNo) {
        get(r, "/api/exam/papers", list(ExmPaper.class), "uid", uid, "pageNo", pageNo);
    }

    public void getKnowledgeClassRecommend(ObjectRequest<KnowledgeClassRecommend, QXResponse<List<KnowledgeClassRecommend>>> r, long uid, Pagination p) {
        get(r, "/api/knowledge/recommend", list(KnowledgeClassRecommend.class), "uid", "" + uid, "pageNo", page(p));
    }

    public void getRecentSubjectsList(ObjectRequest<RecentSubjects, QXResponse<List<RecentSubjects>>> r, String uid, String type, Pagination p) {
        get(r, "/api/subjects/recent", list(RecentSubjects.class), "uid", uid, "type", type, "pageNo", page(p));
    }

    public void getUserSubjectsByKnowledgePoint(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> r, String uid, String pointId, String keyword, Pagination p) {
        get(r, "/api/subjects/byKnowledge", list(PushSubject.class), "uid", uid, "pointId", pointId, "keyword", keyword, "pageNo", page(p));
    }

    public void getMaterialInfoBySubjectId(ObjectRequest<JSONObject, QXResponse<JSONObject>> r, String subjectId) {
        get(r, "/api/subject/material", JSONObject.class, "subjectId", subjectId);
    }

    public void recommendSubjects(ObjectRequest<Integer, QXResponse<Integer>> r, String uid, String sids) {
        post(r, "/api/subjects/recommend", Integer.class, "uid", uid, "sids", sids);
    }

    public void getUserDuels(ObjectRequest<Duel, QXResponse<List<Duel>>> r, String uid, Pagination p) {
        get(r, "/api/duels", list(Duel.class), "uid", uid, "pageNo", page(p));
    }

    public void getUserDuelsByType(ObjectRequest<Duel, QXResponse<List<Duel>>> r, String uid, String type, Pagination p) {
        get(r, "/api/duels/byType", list(Duel.class), "uid", uid, "type", type, "pageNo", page(p));
    }

    public void addDuel(ObjectRequest<Long, QXResponse<Long>> r, String uid, String userIds, String subjectIds, String equipmentId) {
        post(r, "/api/duel/add", Long.class, "uid", uid, "userIds", userIds, "subjectIds", subjectIds, "equipmentId", equipmentId);
    }

    public void getAllEquipment(ObjectRequest<Equipment, QXResponse<List<Equipment>>> r) {
        get(r, "/api/equipment/all", list(Equipment.class));
    }

    public void getUserEquipments(ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>> r, String uid) {
        get(r, "/api/equipment/user", list(UserEquipment.class), "uid", uid);
    }

    public void getTopic(ObjectRequest<Topic, QXResponse<Topic>> r, String id) {
        get(r, "/api/topic", Topic.class, "id", id);
    }

    public void updateTopicWhiteList(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String id, String clazzIds, String userIds) {
        post(r, "/api/topic/whitelist", Boolean.class, "uid", uid, "id", id, "clazzIds", clazzIds, "userIds", userIds);
    }

    public void getUserQuizzes(ObjectRequest<Quiz, QXResponse<List<Quiz>>> r, String uid, Pagination p) {
        get(r, "/api/quizzes", list(Quiz.class), "uid", uid, "pageNo", page(p));
    }

    public void getMessageReadUsers(ObjectRequest<Users, QXResponse<List<Users>>> r, String uuid, String type) {
        get(r, "/api/message/readers", list(Users.class), "uuid", uuid, "type", type);
    }

    public void createChatGroup(ObjectRequest<ChatGroup, QXResponse<ChatGroup>> r, String name, String avatars, String uid, String memberIds) {
        post(r, "/api/chatgroup/create", ChatGroup.class, "name", name, "avatars", avatars, "uid", uid, "memberIds", memberIds);
    }

    public void share(ObjectRequest<Integer, QXResponse<Integer>> r, String uid, String ids) {
        post(r, "/api/share", Integer.class, "uid", uid, "ids", ids);
    }

    public void isFavorite(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String url) {
        get(r, "/api/favorite/check", Boolean.class, "uid", uid, "url", url);
    }

    public void addFavorite(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String url, String cover, String title) {
        post(r, "/api/favorite/add", Boolean.class, "uid", uid, "url", url, "cover", cover, "title", title);
    }

    public void removeFavorite(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String url) {
        post(r, "/api/favorite/remove", Boolean.class, "uid", uid, "url", url);
    }

    public void getUserCustomizeSectionIds(ObjectRequest<String, QXResponse<List<String>>> r, String uid) {
        get(r, "/api/sections", list(String.class), "uid", uid);
    }

    public void addUserCustomizeSectionId(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String sectionIds) {
        post(r, "/api/sections/add", Boolean.class, "uid", uid, "sectionIds", sectionIds);
    }

    public void removeUserCustomizeSectionId(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String sectionIds) {
        post(r, "/api/sections/remove", Boolean.class, "uid", uid, "sectionIds", sectionIds);
    }

    public void getWhiteAppListByUserId(ObjectRequest<AppInfoModle, QXResponse<List<AppInfoModle>>> r, String uid) {
        get(r, "/api/apps", list(AppInfoModle.class), "uid", uid);
    }

    public void findWhiteAppById(ObjectRequest<AppInfoModle, QXResponse<AppInfoModle>> r, String id) {
        get(r, "/api/app/detail", AppInfoModle.class, "id", id);
    }

    public void checkForUpdates2(ObjectRequest<Apk, QXResponse<Apk>> r, String type) {
        get(r, "/api/apk/update", Apk.class, "type", type);
    }

    public void getStructureById(ObjectRequest<Structure, QXResponse<Structure>> r, String uid, String id) {
        get(r, "/api/structure", Structure.class, "uid", uid, "id", id);
    }

    public void getUsersByStructrureRoleId(ObjectRequest<StructureRoleUser, QXResponse<List<StructureRoleUser>>> r, String uid, String roleId, String pageNo) {
        get(r, "/api/structure/role/users", list(StructureRoleUser.class), "uid", uid, "roleId", roleId, "pageNo", pageNo);
    }

    public void batchAddStrcutreRoleUsers(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String roleId, String userIds) {
        post(r, "/api/structure/role/users/add", Boolean.class, "uid", uid, "roleId", roleId, "userIds", userIds);
    }

    public void deleteStructureRoleUsers(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String roleId, String userIds) {
        post(r, "/api/structure/role/users/delete", Boolean.class, "uid", uid, "roleId", roleId, "userIds", userIds);
    }

    public void updateStrcutreRoleUsersExtend(ObjectRequest<Boolean, QXResponse<Boolean>> r, String json) {
        post(r, "/api/structure/role/users/extend", Boolean.class, "json", json);
    }

    public void getGradesBySchoolId(ObjectRequest<PBGrade, QXResponse<List<PBGrade>>> r, String schoolId, String pageNo) {
        get(r, "/api/school/grades", list(PBGrade.class), "schoolId", schoolId, "pageNo", pageNo);
    }

    public void getClazzesByUserId(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> r, String uid) {
        get(r, "/api/clazz/byUser", list(PBClazz.class), "uid", uid);
    }

    public void searchClazz(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> r, String uid, String key) {
        get(r, "/api/clazz/search", list(PBClazz.class), "uid", uid, "key", key);
    }

    public void getTeachPlansForUser(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> r, String uid, String pageNo) {
        get(r, "/api/teachplans", list(TeachPlans.class), "uid", uid, "pageNo", pageNo);
    }

    public void requestChangePassword(ObjectRequest<Boolean, QXResponse<Boolean>> r, String account, String password, String photo, String machine) {
        post(r, "/api/password/reset", Boolean.class, "account", account, "password", password, "photo", photo, "machine", machine);
    }

    public void changePasswordByAccount(ObjectRequest<Boolean, QXResponse<Boolean>> r, String account, String password) {
        post(r, "/api/password/change", Boolean.class, "account", account, "password", password);
    }

    public void generateFindPasswordMsgCodeByAccount(ObjectRequest<String, QXResponse<String>> r, String account) {
        post(r, "/api/password/code", String.class, "account", account);
    }

    public void validateFindParentMsgCode(ObjectRequest<Boolean, QXResponse<Boolean>> r, String phone, String code) {
        post(r, "/api/password/code/validate", Boolean.class, "phone", phone, "code", code);
    }

    public void saveRtmpLog(ObjectRequest<String, QXResponse<String>> r, String uid, String status, String url) {
        post(r, "/api/log/rtmp", String.class, "uid", uid, "status", status, "url", url);
    }

    public void saveMicrophonLog(ObjectRequest<String, QXResponse<String>> r, String uid, String type, String vid) {
        post(r, "/api/log/microphone", String.class, "uid", uid, "type", type, "vid", vid);
    }

    // ---- study paths: knowledge points and materials, subjects' records and folders, quiz messages, a topic's homework, papers
    // GET  /api/knowledge/points      uid, pageNo -> [KnowledgePoint] (of the subjects the user was set)
    // GET  /api/knowledge/materials   pointId or subjectId (its point), pageNo -> [Material]
    // GET  /api/subject/records       uid, subjectId, pageNo -> [HandOut] (path, pushTime: the user's handwriting and recordings)
    // POST /api/cloud/subjects/save   uid, folderId (a cloud folder), subjectIds -> int (subjects in the folder)
    // GET  /api/quiz/messages         quizId, pageNo -> [Message] (oldest first)
    // GET  /api/topic/fuzzy           uid, topicId -> [FuzzyHomeworkItem]
    // POST /api/topic/fuzzy/answer    uid, homeworkId, content, picture -> FuzzyHomeworkAnswer
    // POST /api/exam/paper/create     uid, title, subjectIds -> long (paper id)

    public void getUserKnowledgePoints(ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> r, String uid, Pagination p) {
        get(r, "/api/knowledge/points", list(KnowledgePoint.class), "uid", uid, "pageNo", page(p));
    }

    public void getKnowledgeMaterials(ObjectRequest<Material, QXResponse<List<Material>>> r, String pointId, String subjectId, Pagination p) {
        get(r, "/api/knowledge/materials", list(Material.class), "pointId", pointId, "subjectId", subjectId, "pageNo", page(p));
    }

    public void getSubjectRecords(ObjectRequest<HandOut, QXResponse<List<HandOut>>> r, String uid, String subjectId, Pagination p) {
        get(r, "/api/subject/records", list(HandOut.class), "uid", uid, "subjectId", subjectId, "pageNo", page(p));
    }

    public void saveSubjectsToFolder(ObjectRequest<Integer, QXResponse<Integer>> r, String uid, String folderId, String subjectIds) {
        post(r, "/api/cloud/subjects/save", Integer.class, "uid", uid, "folderId", folderId, "subjectIds", subjectIds);
    }

    public void getQuizMessages(ObjectRequest<Message, QXResponse<List<Message>>> r, String quizId, Pagination p) {
        get(r, "/api/quiz/messages", list(Message.class), "quizId", quizId, "pageNo", page(p));
    }

    public void getFuzzyHomeworkItems(ObjectRequest<FuzzyHomeworkItem, QXResponse<List<FuzzyHomeworkItem>>> r, String uid, String topicId) {
        get(r, "/api/topic/fuzzy", list(FuzzyHomeworkItem.class), "uid", uid, "topicId", topicId);
    }

    public void addFuzzyHomeworkAnswer(ObjectRequest<FuzzyHomeworkAnswer, QXResponse<FuzzyHomeworkAnswer>> r, String uid, String homeworkId, String content, String picture) {
        post(r, "/api/topic/fuzzy/answer", FuzzyHomeworkAnswer.class, "uid", uid, "homeworkId", homeworkId, "content", content, "picture", picture);
    }

    public void createExmPaper(ObjectRequest<Long, QXResponse<Long>> r, String uid, String title, String subjectIds) {
        post(r, "/api/exam/paper/create", Long.class, "uid", uid, "title", title, "subjectIds", subjectIds);
    }

    // ---- topics, spaces, Biu and the space's sections
    // GET  /api/topics            uid, pageNo -> [Topic] (the user's school circle, newest first)
    // GET  /api/topics/byUser     uid, userId, pageNo -> [Topic] (those userId posted that uid may see)
    // GET  /api/topics/discuss    uid, pageNo -> [Topic] (those uid commented on or answered)
    // POST /api/topic/add         uid, content, title, url, cover -> long (new topic id)
    // GET  /api/user/space        uid -> object {user, school, clazzes}
    // GET  /api/bius              uid, type (1 sent, 0 received), pageNo -> [Biu]
    // GET  /api/biu               id, uid -> Biu (uid, a receiver, has read it)
    // GET  /api/favorites         uid, pageNo -> [Collect]
    // GET  /api/subjects/wrong    uid, pageNo -> [PushSubject]

    public void getCircleTopics(ObjectRequest<Topic, QXResponse<List<Topic>>> r, String uid, Pagination p) {
        get(r, "/api/topics", list(Topic.class), "uid", uid, "pageNo", page(p));
    }

    public void getUserTopics(ObjectRequest<Topic, QXResponse<List<Topic>>> r, String uid, String userId, Pagination p) {
        get(r, "/api/topics/byUser", list(Topic.class), "uid", uid, "userId", userId, "pageNo", page(p));
    }

    public void getDiscussTopics(ObjectRequest<Topic, QXResponse<List<Topic>>> r, String uid, Pagination p) {
        get(r, "/api/topics/discuss", list(Topic.class), "uid", uid, "pageNo", page(p));
    }

    public void addTopic(ObjectRequest<Long, QXResponse<Long>> r, String uid, String content, String title, String url, String cover) {
        post(r, "/api/topic/add", Long.class, "uid", uid, "content", content, "title", title, "url", url, "cover", cover);
    }

    public void getUserSpace(ObjectRequest<JSONObject, QXResponse<JSONObject>> r, String uid) {
        get(r, "/api/user/space", JSONObject.class, "uid", uid);
    }

    public void getBius(ObjectRequest<Biu, QXResponse<List<Biu>>> r, String uid, boolean isSend, Pagination p) {
        get(r, "/api/bius", list(Biu.class), "uid", uid, "type", isSend ? "1" : "0", "pageNo", page(p));
    }

    public void getBiu(ObjectRequest<Biu, QXResponse<Biu>> r, String id, String uid) {
        get(r, "/api/biu", Biu.class, "id", id, "uid", uid);
    }

    public void getFavorites(ObjectRequest<Collect, QXResponse<List<Collect>>> r, String uid, Pagination p) {
        get(r, "/api/favorites", list(Collect.class), "uid", uid, "pageNo", page(p));
    }

    public void getWrongSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> r, String uid, Pagination p) {
        get(r, "/api/subjects/wrong", list(PushSubject.class), "uid", uid, "pageNo", page(p));
    }

    // ---- exams
    // GET  /api/exam/paper/subjects     paperId, pageNo -> [PushSubject]
    // POST /api/exam/submit             examId, workIds, ident; answers as the homework's (StudentExamContentFragment) -> int
    // GET  /api/exam/answers            uid, examId, pageNo -> [PushSubject] graded (answer, rightAnswer, score)
    // GET  /api/exam/compare            examIds, pageNo -> [ExmPush] with the class's count, average, highest, lowest

    public void getExmPaperSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> r, String paperId, String pageNo) {
        get(r, "/api/exam/paper/subjects", list(PushSubject.class), "paperId", paperId, "pageNo", pageNo);
    }

    public void getExmAnswers(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> r, String uid, String examId, String pageNo) {
        get(r, "/api/exam/answers", list(PushSubject.class), "uid", uid, "examId", examId, "pageNo", pageNo);
    }

    public void getExmCompare(ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> r, String examIds, String pageNo) {
        get(r, "/api/exam/compare", list(ExmPush.class), "examIds", examIds, "pageNo", pageNo);
    }

    // ---- the past classes' search and the notable teachers
    // GET  /api/live/past          ... keyword -> [LiveInfo] whose title, teacher or course has it
    // GET  /api/teachers/famous    pageNo -> [Users]
    // GET  /api/teacher/lives      teacherId -> [LiveInfo] (on now)
    // GET  /api/teacher/materials  teacherId -> [Material]

    public void getLivedLiveInfos(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> r, String cityCode, String schoolId, String course, String uid, String pageNo, String keyword) {
        get(r, "/api/live/past", list(LiveInfo.class), "cityCode", cityCode, "schoolId", schoolId, "course", course, "uid", uid, "pageNo", pageNo, "keyword", keyword);
    }

    public void getFamousTeachers(ObjectRequest<Users, QXResponse<List<Users>>> r, Pagination p) {
        get(r, "/api/teachers/famous", list(Users.class), "pageNo", page(p));
    }

    public void getTeacherLiveInfos(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> r, String teacherId) {
        get(r, "/api/teacher/lives", list(LiveInfo.class), "teacherId", teacherId);
    }

    public void getTeacherMaterials(ObjectRequest<Material, QXResponse<List<Material>>> r, String teacherId) {
        get(r, "/api/teacher/materials", list(Material.class), "teacherId", teacherId);
    }

    // ---- contacts, cloud, school structure, lectures and e-tutoring
    // GET  /api/clazz/users             uid, clazzId, pageNo -> [Users] (the class's members but the user)
    // GET  /api/chatgroups              uid, pageNo -> [ChatGroup]
    // GET  /api/cloud/files             uid, parentId (0: top), pageNo -> [CloudFile]
    // GET  /api/cloud/folders           uid, pageNo -> [CloudFile]
    // GET  /api/cloud/share             shareId -> CloudFile (with its owner)
    // POST /api/cloud/save              uid, shareId, fileId, parentId -> long (the saved file's id)
    // GET  /api/structure/children      uid, id, pageNo -> [Structure]
    // POST /api/structure/role/update   uid, roleId, name -> boolean
    // POST /api/structure/role/delete   uid, roleId -> boolean
    // GET  /api/lectures                uid, pageNo -> [Material] (videos, newest first)
    // GET  /api/arbooks                 uid, pageNo -> [ARBook]
    // GET  /api/arbook/items            bookId, pageNo -> [ARBookItem]

    public void getClazzUsers(ObjectRequest<Users, QXResponse<List<Users>>> r, String uid, String clazzId, Pagination p) {
        get(r, "/api/clazz/users", list(Users.class), "uid", uid, "clazzId", clazzId, "pageNo", page(p));
    }

    public void getUserChatGroups(ObjectRequest<ChatGroup, QXResponse<List<ChatGroup>>> r, String uid, Pagination p) {
        get(r, "/api/chatgroups", list(ChatGroup.class), "uid", uid, "pageNo", page(p));
    }

    public void getCloudFiles(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> r, String uid, String parentId, Pagination p) {
        get(r, "/api/cloud/files", list(CloudFile.class), "uid", uid, "parentId", parentId, "pageNo", page(p));
    }

    public void getCloudFolders(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> r, String uid, Pagination p) {
        get(r, "/api/cloud/folders", list(CloudFile.class), "uid", uid, "pageNo", page(p));
    }

    public void getShareCloudFile(ObjectRequest<CloudFile, QXResponse<CloudFile>> r, String shareId) {
        get(r, "/api/cloud/share", CloudFile.class, "shareId", shareId);
    }

    public void saveShareCloudFile(ObjectRequest<Long, QXResponse<Long>> r, String uid, String shareId, String fileId, String parentId) {
        post(r, "/api/cloud/save", Long.class, "uid", uid, "shareId", shareId, "fileId", fileId, "parentId", parentId);
    }

    public void getStructureChildren(ObjectRequest<Structure, QXResponse<List<Structure>>> r, String uid, String id, Pagination p) {
        get(r, "/api/structure/children", list(Structure.class), "uid", uid, "id", id, "pageNo", page(p));
    }

    public void updateStructureRole(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String roleId, String name) {
        post(r, "/api/structure/role/update", Boolean.class, "uid", uid, "roleId", roleId, "name", name);
    }

    public void deleteStructureRole(ObjectRequest<Boolean, QXResponse<Boolean>> r, String uid, String roleId) {
        post(r, "/api/structure/role/delete", Boolean.class, "uid", uid, "roleId", roleId);
    }

    public void getLectures(ObjectRequest<Material, QXResponse<List<Material>>> r, String uid, Pagination p) {
        get(r, "/api/lectures", list(Material.class), "uid", uid, "pageNo", page(p));
    }

    public void getARBooks(ObjectRequest<ARBook, QXResponse<List<ARBook>>> r, String uid, Pagination p) {
        get(r, "/api/arbooks", list(ARBook.class), "uid", uid, "pageNo", page(p));
    }

    public void getARBookItems(ObjectRequest<ARBookItem, QXResponse<List<ARBookItem>>> r, String bookId, Pagination p) {
        get(r, "/api/arbook/items", list(ARBookItem.class), "bookId", bookId, "pageNo", page(p));
    }

    public void getUsersByStructureId(ObjectRequest<Users, QXResponse<List<Users>>> r, String uid, String id) {
        get(r, "/api/structure/users", list(Users.class), "uid", uid, "id", id);
    }
}
