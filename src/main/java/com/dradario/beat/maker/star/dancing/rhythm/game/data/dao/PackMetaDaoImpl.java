/*
 * Stores and updates per-pack metadata rows in the PackMetaDb table through Room's statement API.
 * The constructor prepares one insertion adapter and two shared update statements against the
 * given database. Each public method wraps its single statement in a transaction that commits only
 * if no exception escapes first. Bind positions follow the placeholder order in each SQL string,
 * and a null Java string is bound as SQL NULL.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.List;

public final class PackMetaDaoImpl implements PackMetaDao {

    private final RoomDatabase database;
    /**
     * Uses INSERT OR IGNORE, so a pack whose packName already has a row is skipped and that row's
     * stars and hash stay as they were.
     */
    private final EntityInsertionAdapter<DownloadedPack> insertAdapter;
    private final SharedSQLiteStatement updateStarsCountStatement;
    private final SharedSQLiteStatement updateDataHashStatement;

    public PackMetaDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<DownloadedPack>(database) {
            @Override
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `PackMetaDb`(`packName`,`starsCount`,`downloadedDataHash`) VALUES (?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, DownloadedPack value) {
                // Positions 1 to 3 match the column list in the INSERT, so reordering either side
                // silently swaps the stored values.
                if (value.packName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packName);
                }

                stmt.bindLong(2, value.starsCount);
                if (value.downloadedDataHash == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.downloadedDataHash);
                }

            }
        };
        this.updateStarsCountStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "UPDATE PackMetaDb SET starsCount = ? WHERE packName = ? ";
            }
        };
        this.updateDataHashStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "UPDATE PackMetaDb SET downloadedDataHash = ? WHERE packName = ? ";
            }
        };
    }

    @Override
    public final void insertPackMetas(List<DownloadedPack> packs) {
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the rows already written, so a list is stored
        // whole or not at all.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(packs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public final void updateStarsCount(String packName, int stars) {
        // The shared statement is compiled once and reused across calls; releasing it in finally
        // lets the next call acquire it again, even after a failure.
        SupportSQLiteStatement _stmt = this.updateStarsCountStatement.acquire();
        this.database.beginTransaction();

        try {
            // Parameter 1 is the new starsCount and parameter 2 the WHERE key. A null packName
            // binds NULL, and "packName = NULL" matches no row, so nothing changes.
            _stmt.bindLong(1, stars);
            if (packName == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, packName);
            }

            // The affected-row count is discarded, so an unknown pack name updates zero rows
            // without any error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStarsCountStatement.release(_stmt);
        }

    }

    @Override
    public final void updateDownloadedDataHash(String packName, String md5) {
        SupportSQLiteStatement _stmt = this.updateDataHashStatement.acquire();
        this.database.beginTransaction();

        try {
            // Parameter 1 is the new hash and parameter 2 the WHERE key, the same order as in
            // updateStarsCount.
            if (md5 == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, md5);
            }

            if (packName == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, packName);
            }

            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateDataHashStatement.release(_stmt);
        }

    }
}
