/*
 * Maps Entity subclasses to SQLite tables by reflection over their public fields. from builds a
 * factory whose constructor collects the stored fields and hands a CREATE TABLE statement to open,
 * which shares one static database among all factories and runs each table's statement once per
 * opened database. where and read turn rows back into new entities, and save writes one entity's
 * fields through put; each field's Java type decides its SQL type, its ContentValues form and how
 * value reads it back. reset closes and deletes the database, so the next factory reopens it and
 * recreates its tables.
 */
package com.persistence.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.persistence.model.annotation.NotStored;
import com.persistence.model.exception.ParsingException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the entities of one class in the app's SQLite database. Each class has a table
 * of its simple name with a column per public, non-static field that is not marked NotStored:
 * numbers and booleans as numbers, strings as text, any other object or array as JSON text.
 */
public class ORMQueryFactory<T extends Entity> {

    private static final String DATABASE_NAME = "persistence.db";
    private static final String ID_COLUMN = "_id";
    /**
     * JSON text that holds properties the field's class lacks is still read; those properties are
     * skipped instead of failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Shared by every factory and replaced only inside the synchronized open and reset.
     */
    private static SQLiteDatabase database;
    /** The tables created in the open database, so each is created once. */
    private static final Set<String> createdTables = new HashSet<>();

    private final Class<T> type;
    /**
     * The stored fields in the order getFields returned them; save and read both walk this one
     * list, so a column and its field always pair by name.
     */
    private final List<Field> columns = new ArrayList<>();
    private final SQLiteDatabase db;

    private ORMQueryFactory(Context context, Class<T> type) {
        this.type = type;
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(table()).append("\" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        // getFields returns only public fields, inherited ones included; Entity's rowId and
        // context are not public, so they never become columns. For Vehicle the statement is
        // CREATE TABLE IF NOT EXISTS "Vehicle" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "vin" TEXT,
        // "userId" TEXT).
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(NotStored.class)) {
                columns.add(field);
                create.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
        }
        db = open(context, table(), create.append(')').toString());
    }

    public static <T extends Entity> ORMQueryFactory<T> from(Context context, Class<T> type) {
        return new ORMQueryFactory<>(context, type);
    }

    /**
     * The rows that match the SQL condition, whose ? stand for the arguments in order; a null
     * condition gives every row.
     */
    public List<T> where(String where, String[] args) {
        List<T> result = new ArrayList<>();
        // The table name is quoted as an identifier, and rows come back sorted by ascending _id.
        try (Cursor cursor = db.query("\"" + table() + "\"", null, where, args, null, null, ID_COLUMN)) {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        }
        return result;
    }

    /**
     * Deletes the rows that match the condition; the number deleted.
     */
    public int delete(String where, String[] args) {
        return db.delete("\"" + table() + "\"", where, args);
    }

    /**
     * A rowId of 0 marks a new entity; insertOrThrow throws on failure, and otherwise its new id
     * is kept on the entity so the next save takes the update branch, matching the row by _id.
     */
    void save(Entity entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                put(values, field.getName(), field.get(entity));
            }
        } catch (IllegalAccessException | IOException e) {
            throw new ParsingException("Unable to store " + type.getSimpleName(), e);
        }
        if (entity.rowId == 0) {
            entity.rowId = db.insertOrThrow("\"" + table() + "\"", null, values);
        } else {
            db.update("\"" + table() + "\"", values, ID_COLUMN + " = ?", new String[]{String.valueOf(entity.rowId)});
        }
    }

    /**
     * Deletes the whole database: every table and row of every entity class.
     */
    public static synchronized void reset(Context context) {
        if (database != null) {
            database.close();
            database = null;
        }
        createdTables.clear();
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * The app's database, with the table created on its first use.
     */
    private static synchronized SQLiteDatabase open(Context context, String table, String createTable) {
        File path = context.getDatabasePath(DATABASE_NAME);
        // A new connection is opened when there is none, when it was closed (as reset does), or
        // when it points at another file; clearing createdTables then makes every table's CREATE
        // run again against the new database.
        if (database == null || !database.isOpen() || !path.getPath().equals(database.getPath())) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        // add is true only the first time a table name is seen since the last open, so each CREATE
        // statement runs once per open database.
        if (createdTables.add(table)) {
            database.execSQL(createTable);
        }
        return database;
    }

    private String table() {
        return type.getSimpleName();
    }

    private T read(Cursor cursor) {
        try {
            // newInstance needs a no-argument constructor the reflection can reach; if it fails,
            // the error is wrapped in a ParsingException.
            T entity = type.newInstance();
            entity.rowId = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
            for (Field field : columns) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                // A NULL column leaves the field at its default, null for objects and 0 or false
                // for primitives.
                if (!cursor.isNull(index)) {
                    field.set(entity, value(cursor, index, field));
                }
            }
            return entity;
        } catch (ReflectiveOperationException | IOException e) {
            throw new ParsingException("Unable to read " + type.getSimpleName(), e);
        }
    }

    /**
     * Reads by the field's declared type: a boolean stored as 1 gives getInt 1, and 1 != 0 is
     * true. Any type not listed is JSON text parsed with the field's generic type, so a
     * List<String> field gets a list of strings.
     */
    private static Object value(Cursor cursor, int index, Field field) throws IOException {
        Class<?> t = field.getType();
        if (t == String.class) {
            return cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        return MAPPER.readValue(cursor.getString(index), MAPPER.constructType(field.getGenericType()));
    }

    /**
     * Integer and Long go in as long, Float and Double as double, and a Boolean as 1 or 0, so true
     * becomes 1. Any other value, arrays included, becomes its JSON text.
     */
    private static void put(ContentValues values, String column, Object value) throws IOException {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, MAPPER.writeValueAsString(value));
        }
    }

    /**
     * Matches put and value: Float maps to REAL, Boolean to INTEGER, and String or any other type
     * to TEXT.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
