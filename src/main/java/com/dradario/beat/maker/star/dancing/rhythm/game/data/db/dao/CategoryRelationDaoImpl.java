/*
 * Room DAO code for category links. One insertion adapter binds each SamplepackCategory into a
 * prepared INSERT. saveCategories runs the batch inside a database transaction, and loadCategories
 * wraps a DISTINCT query in a Flowable that queries again whenever the table changes. Both paths
 * work through the same RoomDatabase.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Flowable;

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SamplepackCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the CategoryRelationDb table, where each row pairs a categoryName with a
 * samplepack.
 */
public final class CategoryRelationDaoImpl implements CategoryRelationDao {
    final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    public CategoryRelationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SamplepackCategory>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE makes a row that breaks a table constraint get skipped instead of
                // aborting the whole batch, so saving the same pairs again is harmless.
                return "INSERT OR IGNORE INTO `CategoryRelationDb`(`categoryName`,`samplepack`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SamplepackCategory entity) {
                // bindString is given only non-null values; a null field is bound as SQL NULL
                // instead. Index 1 matches the first placeholder, categoryName.
                if (entity.categoryName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.categoryName);
                }
                if (entity.samplepack == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.samplepack);
                }
            }
        };
    }

    @Override
    public void saveCategories(List<SamplepackCategory> samplepackCategories) {
        // The whole list is written in one transaction, so either all rows are stored or none are.
        database.beginTransaction();
        try {
            // insert binds and runs the statement once for each list item; an empty list writes
            // nothing and still commits.
            insertAdapter.insert(samplepackCategories);
            // Without this mark, endTransaction rolls back. An exception from insert skips it, so
            // a failing row undoes the rows written before it.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<String>> loadCategories() {
        // DISTINCT makes a category linked to several samplepacks appear only once.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT categoryName FROM CategoryRelationDb", 0);
        // The Flowable runs the query again after every write to CategoryRelationDb.
        return RxRoom.createFlowable(this.database, new String[]{"CategoryRelationDb"}, new Callable<List<String>>() {
            @Override
            public List<String> call() {
                // Each call opens a fresh cursor from the same acquired query object.
                final Cursor cursor = database.query(query);
                try {
                    // getCount sizes the list to the row count, so it never has to grow.
                    final List<String> result = new ArrayList<String>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String item;
                        // Column 0 is categoryName, the only selected column; a NULL value comes
                        // back as null in the list.
                        item = cursor.getString(0);
                        result.add(item);
                    }
                    return result;
                } finally {
                    // The cursor is closed in finally, so a failed read still frees it.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query is reused for every re-emission, so it is released only when the
                // callable is collected.
                query.release();
            }
        });
    }
}
