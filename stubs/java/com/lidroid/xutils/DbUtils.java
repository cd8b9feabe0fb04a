// Stands in for xUtils' DbUtils: a SQLite database whose tables are named after the entity classes; an
// entity's fields (numbers, booleans, strings) are the columns, its @Id field (else "id") the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS \"" + table(entityType) + "\"");
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity, or replaces the row with its key. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                values.put(f.getName(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v == null ? null : v.toString());
            }
            db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The selector's rows as entities (none while the table does not exist yet). */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> found = new ArrayList<T>();
        try {
            createTableIfNotExist(type);
            Cursor c = db.rawQuery("SELECT * FROM \"" + table(type) + "\"" + selector.getClause(), selector.getArgs());
            try {
                while (c.moveToNext()) {
                    Object o = type.getDeclaredConstructor().newInstance();
                    for (Field f : columns(type)) {
                        int i = c.getColumnIndex(f.getName());
                        Class<?> t = f.getType();
                        if (i < 0 || c.isNull(i)) continue;
                        if (t == long.class || t == Long.class) f.set(o, c.getLong(i));
                        else if (t == int.class || t == Integer.class) f.set(o, c.getInt(i));
                        else if (t == boolean.class || t == Boolean.class) f.set(o, c.getInt(i) != 0);
                        else if (t == double.class || t == Double.class) f.set(o, c.getDouble(i));
                        else if (t == float.class || t == Float.class) f.set(o, c.getFloat(i));
                        else f.set(o, c.getString(i));
                    }
                    found.add((T) o);
                }
            } finally {
                c.close();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return found;
    }

    private void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
        List<Field> columns = columns(type);
        Field key = null;
        for (Field f : columns) if (f.isAnnotationPresent(Id.class)) key = f;
        for (Field f : columns) if (key == null && (f.getName().equals("id") || f.getName().equals("_id"))) key = f;
        for (Field f : columns) {
            Class<?> t = f.getType();
            boolean real = t == double.class || t == Double.class || t == float.class || t == Float.class;
            sql.append(f == columns.get(0) ? "" : ", ").append('"').append(f.getName()).append("\" ")
                    .append(real ? "REAL" : t == String.class ? "TEXT" : "INTEGER").append(f == key ? " PRIMARY KEY" : "");
        }
        db.execSQL(sql.append(')').toString());
    }

    /** The non-static fields of the class and its superclasses that hold numbers, booleans or strings. */
    private static List<Field> columns(Class<?> type) {
        List<Field> l = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                        || !(t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == String.class)) continue;
                f.setAccessible(true);
                l.add(f);
            }
        }
        return l;
    }

    private static String table(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }
}
