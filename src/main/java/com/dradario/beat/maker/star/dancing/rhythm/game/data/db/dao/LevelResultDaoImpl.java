/*
 * Stores and reads per-level results in the LevelResultDb table through Room. A single result is
 * written with insert-or-replace inside a transaction. A batch is written with insert-or-ignore,
 * so rows that already exist win. A shared UPDATE statement sets the played flag for one
 * samplepack and level. Reads match the samplepack with LIKE: getLevelResult returns a one-shot
 * Single that fails when nothing matches, and getLevelResults returns a Flowable that queries
 * again on every change to LevelResultDb. deleteLevelResults builds an IN clause sized to its list
 * and removes the matching rows in a transaction.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.LevelResultEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each LevelResultEntity field is stored in the LevelResultDb column of the same name.
 */
public final class LevelResultDaoImpl implements LevelResultDao {
    /**
     * Package-private so the anonymous callables below can run their queries on it; every write
     * method also opens its transaction here.
     */
    final RoomDatabase database;

    /**
     * Only insertLevelResult uses this adapter, so a single write always overwrites a conflicting
     * row.
     */
    private final EntityInsertionAdapter insertOrReplaceAdapter;

    /**
     * Only insertLevelResults uses this adapter, so batch writes never overwrite an existing
     * conflicting row.
     */
    private final EntityInsertionAdapter insertOrIgnoreAdapter;

    /**
     * Built once and reused through acquire and release; only deleteLevelResult uses it.
     */
    private final SharedSQLiteStatement updatePlayedStatement;

    /**
     * Creates both insertion adapters and the shared update statement once, against the given
     * database; every method call reuses them.
     */
    public LevelResultDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertOrReplaceAdapter = new EntityInsertionAdapter<LevelResultEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a conflicting existing row completely, including its
                // played flag.
                return "INSERT OR REPLACE INTO `LevelResultDb`(`samplepack`,`level`,`highScore`,`accuracy`,`fakeDataSeed`,`played`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LevelResultEntity entity) {
                // Bind indices follow the column list in createQuery: 1 samplepack, 2 level, 3
                // highScore, 4 accuracy, 5 fakeDataSeed, 6 played. Adding a column means changing
                // the list and this method together.
                if (entity.samplepack == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.samplepack);
                }
                statement.bindLong(2, entity.level);
                statement.bindLong(3, entity.highScore);
                statement.bindDouble(4, entity.accuracy);
                statement.bindLong(5, entity.fakeDataSeed);
                // The boolean is stored as 1 or 0; the readers treat any nonzero value as true.
                statement.bindLong(6, entity.played ? 1 : 0);
            }
        };
        this.insertOrIgnoreAdapter = new EntityInsertionAdapter<LevelResultEntity>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps any existing conflicting row, so a batch insert leaves results
                // that are already stored untouched.
                return "INSERT OR IGNORE INTO `LevelResultDb`(`samplepack`,`level`,`highScore`,`accuracy`,`fakeDataSeed`,`played`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LevelResultEntity entity) {
                // Binds exactly as the replace adapter does; both adapters must stay in step with
                // the shared column order.
                if (entity.samplepack == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.samplepack);
                }
                statement.bindLong(2, entity.level);
                statement.bindLong(3, entity.highScore);
                statement.bindDouble(4, entity.accuracy);
                statement.bindLong(5, entity.fakeDataSeed);
                statement.bindLong(6, entity.played ? 1 : 0);
            }
        };
        this.updatePlayedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // LIKE treats % and _ in the bound name as wildcards and matches ASCII letters
                // case-insensitively. A null name matches no row.
                return "UPDATE LevelResultDb SET played=1 WHERE samplepack LIKE ? AND level=?";
            }
        };
    }

    @Override
    public void insertLevelResult(LevelResultEntity state) {
        // setTransactionSuccessful is reached only if the insert returns normally, so a throwing
        // insert is rolled back by endTransaction.
        database.beginTransaction();
        try {
            insertOrReplaceAdapter.insert(state);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertLevelResults(List<LevelResultEntity> states) {
        database.beginTransaction();
        try {
            // The whole list goes through one transaction, so an exception on any element also
            // rolls back the rows inserted before it.
            insertOrIgnoreAdapter.insert(states);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Marks the given level of the matching samplepack as played.
    @Override
    public void deleteLevelResult(String category, int level) {
        // The shared statement must be released in the finally block so later calls can reuse it,
        // even when the update throws.
        final SupportSQLiteStatement stmt = updatePlayedStatement.acquire();
        database.beginTransaction();
        try {
            // A null category binds NULL, and LIKE NULL matches no row, so the update changes
            // nothing.
            if (category == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, category);
            }
            stmt.bindLong(2, level);
            // When no row matches, nothing is updated and no row is created, and no error is
            // raised.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updatePlayedStatement.release(stmt);
        }
    }

    @Override
    public Single<LevelResultEntity> getLevelResult(String category, int level) {
        // If LIKE matches several rows, only the first one returned is used.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM LevelResultDb WHERE samplepack LIKE ? AND level=?", 2);
        // The arguments are bound once here, and every subscription reruns the query with these
        // same values.
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        query.bindLong(2, level);
        // Single.fromCallable runs the query once per subscription and does not react to later
        // writes.
        return Single.fromCallable(new Callable<LevelResultEntity>() {
            @Override
            public LevelResultEntity call() {
                // Runs on whatever thread subscribes to the Single, because fromCallable invokes
                // call() at subscription.
                final Cursor cursor = database.query(query);
                try {
                    final int samplepackIdx = cursor.getColumnIndexOrThrow("samplepack");
                    final int levelIdx = cursor.getColumnIndexOrThrow("level");
                    final int highScoreIdx = cursor.getColumnIndexOrThrow("highScore");
                    final int accuracyIdx = cursor.getColumnIndexOrThrow("accuracy");
                    final int fakeDataSeedIdx = cursor.getColumnIndexOrThrow("fakeDataSeed");
                    final int playedIdx = cursor.getColumnIndexOrThrow("played");
                    LevelResultEntity result = null;
                    // moveToFirst returns false on an empty result, so result stays null and the
                    // exception below is thrown.
                    if (cursor.moveToFirst()) {
                        final String samplepack;
                        samplepack = cursor.getString(samplepackIdx);
                        final int level;
                        level = cursor.getInt(levelIdx);
                        final int highScore;
                        highScore = cursor.getInt(highScoreIdx);
                        final float accuracy;
                        // accuracy is read as a float, so a value written with bindDouble comes
                        // back at float precision.
                        accuracy = cursor.getFloat(accuracyIdx);
                        final long fakeDataSeed;
                        // Read as a long, matching the bindLong used on write.
                        fakeDataSeed = cursor.getLong(fakeDataSeedIdx);
                        final boolean played;
                        final int tmp;
                        tmp = cursor.getInt(playedIdx);
                        // played is stored as an integer: 0 is false and any other value is true.
                        played = tmp != 0;
                        result = new LevelResultEntity(
                                samplepack,
                                level,
                                highScore,
                                accuracy,
                                fakeDataSeed,
                                played);
                    }
                    // A missing row is reported as EmptyResultSetException, which reaches
                    // subscribers through onError, never as a null value.
                    if (result == null) {
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + query.getSql());
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // The query is released in finalize, not after call(), because each new subscription
            // runs call() again on the same bound query.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flowable<List<LevelResultEntity>> getLevelResults(String category) {
        // A null category binds NULL, which LIKE never matches, so every emission is an empty
        // list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM LevelResultDb WHERE samplepack LIKE ?", 1);
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        // Any write to LevelResultDb triggers a new emission, including writes for other
        // samplepacks.
        return RxRoom.createFlowable(this.database, new String[]{"LevelResultDb"}, new Callable<List<LevelResultEntity>>() {
            @Override
            public List<LevelResultEntity> call() {
                // Every emission runs this callable again with the arguments bound above.
                final Cursor cursor = database.query(query);
                try {
                    final int samplepackIdx = cursor.getColumnIndexOrThrow("samplepack");
                    final int levelIdx = cursor.getColumnIndexOrThrow("level");
                    final int highScoreIdx = cursor.getColumnIndexOrThrow("highScore");
                    final int accuracyIdx = cursor.getColumnIndexOrThrow("accuracy");
                    final int fakeDataSeedIdx = cursor.getColumnIndexOrThrow("fakeDataSeed");
                    final int playedIdx = cursor.getColumnIndexOrThrow("played");
                    // Presized to the row count, so adding the rows never regrows the list.
                    final List<LevelResultEntity> result = new ArrayList<LevelResultEntity>(cursor.getCount());
                    // moveToNext starts before the first row and visits each row once. No rows
                    // gives an empty list, not an error as in getLevelResult.
                    while (cursor.moveToNext()) {
                        final LevelResultEntity item;
                        final String samplepack;
                        samplepack = cursor.getString(samplepackIdx);
                        final int level;
                        level = cursor.getInt(levelIdx);
                        final int highScore;
                        highScore = cursor.getInt(highScoreIdx);
                        final float accuracy;
                        accuracy = cursor.getFloat(accuracyIdx);
                        final long fakeDataSeed;
                        fakeDataSeed = cursor.getLong(fakeDataSeedIdx);
                        final boolean played;
                        final int tmp;
                        tmp = cursor.getInt(playedIdx);
                        played = tmp != 0;
                        item = new LevelResultEntity(
                                samplepack,
                                level,
                                highScore,
                                accuracy,
                                fakeDataSeed,
                                played);
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // Released only when the callable is collected, because every re-emission reuses the
            // query.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void deleteLevelResults(List<String> samplepacks) {
        final StringBuilder _builder = StringUtil.newStringBuilder();
        _builder.append("DELETE FROM LevelResultDb WHERE samplepack IN (");
        // A null list throws NullPointerException here, before any SQL is built or any transaction
        // begins.
        final int _inputSize = samplepacks.size();
        // One placeholder is added per list element. For example, three names give "IN (?,?,?)".
        // An empty list gives "IN ()", which SQLite accepts and which deletes nothing.
        StringUtil.appendPlaceholders(_builder, _inputSize);
        _builder.append(")");
        final String _sql = _builder.toString();
        // The statement is compiled on every call because the number of placeholders depends on
        // the list size.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : samplepacks) {
            if (_item == null) {
                // A null element is bound as NULL, which an IN comparison never matches.
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding happens outside the transaction; only the delete itself runs inside it.
        database.beginTransaction();
        try {
            // The count of deleted rows is discarded, so callers cannot tell how many samplepacks
            // matched.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
