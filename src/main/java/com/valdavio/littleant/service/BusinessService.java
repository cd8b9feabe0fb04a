package com.valdavio.littleant.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local message store: messages and the user's contacts, each row the JSON of one object plus
 * the columns it is looked up by. It lives in the app's database under the table names that
 * App.getDatabaseUtils() drops when the server is switched, so tables are (re)made on use.
 */
public class BusinessService extends SQLiteOpenHelper {
    private static final String MESSAGE = Message.class.getName().replace('.', '_');
    private static final String USERS = Users.class.getName().replace('.', '_');
    /** column, JSON path of its value */
    private static final String[][] MESSAGE_COLUMNS = {{"uuid", "uuid"}, {"fromUid", "fromUser.colUid"},
            {"toUid", "toUser.colUid"}, {"toType", "toType"}, {"toId", "toId"}, {"state", "state"},
            {"redUuid", "redEnvelopes.uuid"}};
    private static final String[][] USERS_COLUMNS = {{"colUid", "colUid"}};
    private static BusinessService sInstance;
    private final Context mContext;

    public interface OnMessageCreateOrUpdateListener {
        void onCreate();

        void onUpdate();
    }

    private BusinessService(Context context) {
        super(context, "xUtils.db", null, 1);
        mContext = context;
    }

    public static synchronized BusinessService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BusinessService(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGE + " (uuid TEXT PRIMARY KEY, fromUid INTEGER, toUid INTEGER,"
                + " toType INTEGER, toId INTEGER, state INTEGER, redUuid TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USERS + " (colUid INTEGER PRIMARY KEY, json TEXT)");
        return db;
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < a.length; i++) a[i] = String.valueOf(values[i]);
        return a;
    }

    private static Object at(JSONObject o, String path) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && o != null; i++) o = o.getJSONObject(keys[i]);
        return o == null ? null : o.get(keys[keys.length - 1]);
    }

    private static void save(SQLiteDatabase db, String table, Object object) {
        JSONObject o = (JSONObject) JSON.toJSON(object);
        ContentValues values = new ContentValues();
        values.put("json", o.toJSONString());
        String[][] columns = table.equals(MESSAGE) ? MESSAGE_COLUMNS : USERS_COLUMNS;
        for (String[] c : columns) {
            Object v = at(o, c[1]);
            values.put(c[0], v == null ? null : v.toString());
        }
        // A stored row is updated where it is, so lists read in rowid order keep their order.
        if (db.update(table, values, columns[0][0] + "=?", args(values.get(columns[0][0]))) == 0)
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static List<JSONObject> rows(SQLiteDatabase db, String table, String where, String[] args) {
        List<JSONObject> rows = new ArrayList<>();
        Cursor c = db.query(table, new String[]{"json"}, where, args, null, null, "rowid");
        while (c.moveToNext()) rows.add(JSON.parseObject(c.getString(0)));
        c.close();
        return rows;
    }

    /** Sets the value at path (e.g. "fromUser.avatar") in every row that where selects. */
    private void set(String table, String where, String[] args, String path, Object value) {
        SQLiteDatabase db = db();
        int dot = path.lastIndexOf('.');
        for (JSONObject o : rows(db, table, where, args)) {
            JSONObject parent = dot < 0 ? o : (JSONObject) at(o, path.substring(0, dot));
            if (parent != null) {
                parent.put(path.substring(dot + 1), value);
                save(db, table, o);
            }
        }
    }

    public void saveMessage(Message message) {
        save(db(), MESSAGE, message);
    }

    public void updateMessage(Message message) {
        saveMessage(message);
    }

    public void saveOrUpdateMessage(Message message, OnMessageCreateOrUpdateListener listener) {
        boolean stored = !rows(db(), MESSAGE, "uuid=?", args(message.getUuid())).isEmpty();
        saveMessage(message);
        if (stored) listener.onUpdate();
        else listener.onCreate();
    }

    public void updateMessageState(String uuid, int state) {
        set(MESSAGE, "uuid=?", args(uuid), "state", state);
    }

    public void updateMessageCreateTime(String uuid, Date createTime) {
        set(MESSAGE, "uuid=?", args(uuid), "createTime", createTime);
    }

    public void updateMessageReadState(String uuid, int readState, int readUserCount) {
        set(MESSAGE, "uuid=?", args(uuid), "readState", readState);
        set(MESSAGE, "uuid=?", args(uuid), "readUserCount", readUserCount);
    }

    public void updateMessageBiuId(String uuid, long biuId) {
        set(MESSAGE, "uuid=?", args(uuid), "biuId", biuId);
    }

    public void updateRedEnvelopesState(String redEnvelopesUuid, int status) {
        set(MESSAGE, "redUuid=?", args(redEnvelopesUuid), "redEnvelopes.status", status);
    }

    public void updateUserAvatar(long uid, String avatar) {
        set(MESSAGE, "fromUid=?", args(uid), "fromUser.avatar", avatar);
        set(USERS, "colUid=?", args(uid), "avatar", avatar);
    }

    public void deleteMessage(String uuid) {
        db().delete(MESSAGE, "uuid=?", args(uuid));
    }

    public void deleteMessage(Message message) {
        deleteMessage(message.getUuid());
    }

    /** Deletes every message that the user sent. */
    public void deleteMessage(long uid) {
        db().delete(MESSAGE, "fromUid=?", args(uid));
    }

    /** Deletes the conversation between the message's two users. */
    public void deleteMessageUser(Message message) {
        long a = message.getFromUser().getColUid(), b = message.getToUser().getColUid();
        db().delete(MESSAGE, "toType=1 AND ((fromUid=? AND toUid=?) OR (fromUid=? AND toUid=?))", args(a, b, b, a));
    }

    public void deleteChatGroupMessage(long chatGroupId) {
        db().delete(MESSAGE, "toType=4 AND toId=?", args(chatGroupId));
    }

    public void deleteChatGroup(long chatGroupId) {
        deleteChatGroupMessage(chatGroupId);
    }

    public void clearAllMessages() {
        db().delete(MESSAGE, null, null);
    }

    public void getMessagesByState(ObjectRequest<Message, QXResponse<List<Message>>> request, int state) {
        List<Message> messages = new ArrayList<>();
        for (JSONObject o : rows(db(), MESSAGE, "state=?", args(state))) messages.add(o.toJavaObject(Message.class));
        QXResponse<List<Message>> response = new QXResponse<>();
        response.setSuccess(true);
        response.setResult(messages);
        request.onResponse(response);
    }

    /** Fetches the user's contacts from the server, keeps them here and hands them on. */
    public void getUserContacts(final ObjectRequest<Users, QXResponse<List<Users>>> request) {
        WebService.getInsance(mContext).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onRequestStart() {
                request.onRequestStart();
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                SQLiteDatabase db = db();
                db.delete(USERS, null, null);
                if (response.getResult() != null) {
                    for (Users u : response.getResult()) save(db, USERS, u);
                }
                request.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                request.onErrorResponse(error);
            }
        }, App.getInstance(mContext).getIdent());
    }
}
