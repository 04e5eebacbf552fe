package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.util.MyApplication;

/**
 * Superclass of the local DAOs. All of them share one database, opened once per application and
 * kept open (callers leave cursors open). Column order matters: readers copy column i to key i.
 */
public class BaseLocalDao {

    private static final String DB_NAME = "fitfix.db";
    /**
     * onUpgrade does nothing, so raising this alone changes no table; CREATE_TABLES runs only on a
     * fresh database.
     */
    private static final int DB_VERSION = 1;

    /**
     * Readers take columns by index, e.g. Activity's date is column 2 and nid column 5, so moving
     * a column breaks them.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE Routine (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, deleted INTEGER,"
                    + " eventId INTEGER, modified INTEGER, name TEXT, nid INTEGER, sync INTEGER, userId INTEGER,"
                    + " schedule INTEGER)",
            "CREATE TABLE RoutineWorkoutRelation (id INTEGER PRIMARY KEY AUTOINCREMENT, routineId INTEGER,"
                    + " workoutId INTEGER, createDate INTEGER)",
            "CREATE TABLE Workout (id INTEGER PRIMARY KEY AUTOINCREMENT, authorUid TEXT, body TEXT, channel TEXT,"
                    + " date INTEGER, heading TEXT, nid INTEGER, site TEXT, summary TEXT, sync INTEGER,"
                    + " syncStatus INTEGER, title TEXT, type TEXT, url TEXT, extra TEXT)",
            "CREATE TABLE Image (id INTEGER PRIMARY KEY AUTOINCREMENT, largeImageUrl TEXT, mediumImageUrl TEXT,"
                    + " nid INTEGER, smallImageUrl TEXT, xLargeImageUrl TEXT)",
            "CREATE TABLE VideoImage (id INTEGER PRIMARY KEY AUTOINCREMENT, largeImageUrl TEXT, mediumImageUrl TEXT,"
                    + " nid INTEGER, smallImageUrl TEXT, xLargeImageUrl TEXT)",
            "CREATE TABLE Video (id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, duration INTEGER, videoUrl TEXT)",
            "CREATE TABLE Gallery (id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, slideCount INTEGER)",
            "CREATE TABLE Tag (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, displayName TEXT,"
                    + " createDate INTEGER, type INTEGER, nid INTEGER)",
            "CREATE TABLE HeroImage (id INTEGER PRIMARY KEY AUTOINCREMENT, channelName TEXT, downloadDate INTEGER,"
                    + " heading TEXT, largeImageUrlString TEXT, largeSquareImageUrlString TEXT,"
                    + " mediumImageUrlString TEXT, mediumSquareImageUrlString TEXT, nid INTEGER, postingDate INTEGER,"
                    + " smallImageUrlString TEXT, smallSquareImageUrlString TEXT, title TEXT, type TEXT,"
                    + " urlString TEXT)",
            "CREATE TABLE Slide (id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, body TEXT, imageHeight INTEGER,"
                    + " imageSource TEXT, imageUrlString TEXT, imageWidth INTEGER, thumbnailUrlString TEXT, title TEXT)",
            "CREATE TABLE SearchItem (id INTEGER PRIMARY KEY AUTOINCREMENT, count INTEGER, date INTEGER,"
                    + " searchTerm TEXT)",
            "CREATE TABLE Author (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, avatarUrl TEXT)",
            "CREATE TABLE Activity (id INTEGER PRIMARY KEY AUTOINCREMENT, extra1 INTEGER, date INTEGER,"
                    + " extra3 INTEGER, extra4 INTEGER, nid INTEGER, extra6 INTEGER)"
    };

    /**
     * Created on first use and shared by all DAOs for the life of the process.
     */
    private static DBHelper helper;

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so concurrent first calls create one helper; later calls get the same open
     * database.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DBHelper(MyApplication.getAppContext());
        }
        // The first call creates the tables through onCreate; an open failure surfaces as
        // SQLException, wrapped by getDBHandler.
        return helper.getWritableDatabase();
    }

    protected SQLiteDatabase getDBHandler() throws DBException {
        try {
            return getDatabase();
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    protected long insert(String table, ContentValues values) throws DBException {
        try {
            // insertOrThrow throws rather than returning -1, so every failed insert becomes a
            // DBException.
            return getDBHandler().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
            throws DBException {
        try {
            return getDBHandler().update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Rows of table whose column equals value.
     */
    protected Cursor query(String table, String column, String value) throws DBException {
        // table and column go into the SQL text as given; only value is bound as an argument.
        return querySql("SELECT * FROM " + table + " WHERE " + column + " = ?", new String[] { value });
    }

    /**
     * orderBy is a bare clause such as "date DESC".
     */
    protected Cursor query(String table, String selection, String[] selectionArgs, String orderBy)
            throws DBException {
        try {
            // Null columns selects every column, so indexes follow the table definition.
            return getDBHandler().query(table, null, selection, selectionArgs, null, null, orderBy);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * orderClause includes the words ORDER BY.
     */
    protected Cursor queryOrderBy(String table, String orderClause) throws DBException {
        return querySql("SELECT * FROM " + table + " " + orderClause);
    }

    protected Cursor queryOrderByLimit(String table, String orderClause, int limit) throws DBException {
        // orderClause is as for queryOrderBy; the limit is bound as an argument.
        return querySql("SELECT * FROM " + table + " " + orderClause + " LIMIT ?", new String[] { String.valueOf(limit) });
    }

    protected Cursor querySql(String sql) throws DBException {
        return querySql(sql, null);
    }

    protected Cursor querySql(String sql, String[] args) throws DBException {
        try {
            // The caller owns the cursor and must close it.
            return getDBHandler().rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }
}
