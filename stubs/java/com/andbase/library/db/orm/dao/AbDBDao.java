// Stand-in for AndBase's AbDBDao, written from the app's callers.
package com.andbase.library.db.orm.dao;

import java.util.List;

/**
 * Data access for one entity class stored in one SQLite table.
 */
public interface AbDBDao<T> {

    /** Opens the database. It accepts writes too. */
    void startReadableDatabase();

    /** Opens the database for writing. */
    void startWritableDatabase();

    /** Closes the database opened by a start method. */
    void closeDatabase();

    /** Inserts the entity and returns its row id, or -1 on failure. */
    long insert(T entity);

    /** Counts the rows matching where (with ? placeholders) and whereArgs. */
    int queryCount(String where, String[] whereArgs);

    /** Returns the rows matching where (with ? placeholders) and whereArgs, in insertion order. */
    List<T> queryList(String where, String[] whereArgs);

    /** Deletes the rows matching where (with ? placeholders) and whereArgs; returns how many. */
    int delete(String where, String[] whereArgs);

    /** Deletes every row and returns how many were deleted. */
    int deleteAll();
}
