package com.renleria.dev.fitfix.app.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.renleria.dev.framework.exception.DBException;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

/**
 * Local DAO for the Author table: uid (key 1), name (key 2) and avatar url (key 3).
 */
public class AuthorLocalDao extends BaseLocalDao {

    /**
     * Stores each author, replacing a stored row with the same uid.
     */
    public void insertAuthors(List<MapEntity> authors) throws DBException {
        for (MapEntity author : authors) {
            String uid = author.getString(1);
            // Deleting first keeps one row per uid, as the uid column itself allows duplicates.
            getDBHandler().delete("Author", "uid = ?", new String[] { uid });
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("name", author.getString(2));
            values.put("avatarUrl", author.getString(3));
            insert("Author", values);
        }
    }

    /**
     * Returns null when no author has the uid.
     */
    public MapEntity selectAuthorByUid(String uid) throws DBException {
        Cursor cursor = query("Author", "uid", uid);
        MapEntity author = null;
        // Only the first row is read; column 0, the row id, is not copied.
        if (cursor.moveToFirst()) {
            author = new MapEntity();
            author.setValue(1, cursor.getString(1));
            author.setValue(2, cursor.getString(2));
            author.setValue(3, cursor.getString(3));
        }
        cursor.close();
        return author;
    }
}
