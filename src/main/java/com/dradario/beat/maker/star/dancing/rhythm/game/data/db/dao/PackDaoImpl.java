/*
 * Persists pack rows in PackDb and reads them back, either alone or joined with PackMetaDb and
 * CategoryRelationDb. insertPacks writes a whole list with insert-or-replace in one transaction.
 * On write, the adapter turns adsLock, midi and sequences into text through DbConverters, and each
 * reader turns them back into objects. The Flowable readers bind their argument once, reuse the
 * same pooled query on every emission and release it in finalize. getPackIds runs once on the
 * calling thread. deletePacks clears PackMetaDb rows by packName and updatePacks clears PackDb
 * rows by samplepack, each through an IN clause sized to its list.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.DownloadedPack;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for packs. Writes go to PackDb; reads can join PackMetaDb and CategoryRelationDb, and
 * the Flowable reads re-run whenever a table they list changes.
 */
public final class PackDaoImpl implements PackDao {
    /**
     * Package-private so the anonymous callables can reach it as PackDaoImpl.this.database; the
     * write methods also use it for their transactions.
     */
    final RoomDatabase database;
    /**
     * Created once in the constructor and reused by every insertPacks call.
     */
    private final EntityInsertionAdapter<MutablePackEntity> insertionAdapter;

    public PackDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MutablePackEntity>(database) {
            @Override
            public final void bind(final SupportSQLiteStatement statement, final MutablePackEntity pack) {
                if (pack.url == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, pack.url);
                }
                if (pack.hash == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pack.hash);
                }
                // adsLock, midi and sequences are stored as text through DbConverters and parsed
                // back by the matching DbConverters call when read. A null result from a converter
                // is stored as NULL.
                final String adsLock = DbConverters.getAdsLockName(pack.adsLock);
                if (adsLock == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, adsLock);
                }
                // Booleans are stored as 1 or 0 and read back as "!= 0".
                statement.bindLong(4, pack.badgeNew ? 1L : 0L);
                // bpm is widened to a long for binding and read back with getInt.
                statement.bindLong(5, pack.bpm);
                statement.bindLong(6, pack.featured ? 1L : 0L);
                if (pack.genre == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pack.genre);
                }
                if (pack.imageUrl == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, pack.imageUrl);
                }
                // The midi collection is stored as one joined string, and the readers split it
                // again with DbConverters.splitMidis.
                final String midi = DbConverters.joinMidis(pack.midi);
                if (midi == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, midi);
                }
                // sequences is stored as one string, and the readers rebuild it with
                // DbConverters.parseSequences.
                final String sequences = DbConverters.sequencesToString(pack.sequences);
                if (sequences == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, sequences);
                }
                if (pack.previewUrl == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, pack.previewUrl);
                }
                if (pack.samplepack == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, pack.samplepack);
                }
                if (pack.title == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, pack.title);
                }
            }

            @Override
            public final String createQuery() {
                // OR REPLACE makes a row that clashes on a key constraint replace the stored row
                // instead of aborting the insert.
                return "INSERT OR REPLACE INTO `PackDb`(`url`,`hash`,`adsLock`,`badgeNew`,`bpm`,`featured`,`genre`,`imageUrl`,`midi`,`sequences`,`previewUrl`,`samplepack`,`title`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public final void insertPacks(final List<MutablePackEntity> list) {
        // The whole list is written in one transaction, so it lands together or not at all. If
        // insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final Flowable<List<MutablePackEntity>> getPacks() {
        // The same query object is run on every re-emission, so it is released only in finalize
        // and not after each call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PackDb", 0);
        // Only PackDb is listed, so writes to PackMetaDb or CategoryRelationDb do not make this
        // Flowable emit again.
        return RxRoom.createFlowable(database, new String[]{"PackDb"}, new Callable<List<MutablePackEntity>>() {
            @Override
            public final List<MutablePackEntity> call() throws Exception {
                // Every emission queries again with the same pooled query object.
                final Cursor cursor = PackDaoImpl.this.database.query(query);
                try {
                    // getColumnIndexOrThrow fails at once if the table no longer has the named
                    // column.
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int hashIndex = cursor.getColumnIndexOrThrow("hash");
                    final int adsLockIndex = cursor.getColumnIndexOrThrow("adsLock");
                    final int badgeNewIndex = cursor.getColumnIndexOrThrow("badgeNew");
                    final int bpmIndex = cursor.getColumnIndexOrThrow("bpm");
                    final int featuredIndex = cursor.getColumnIndexOrThrow("featured");
                    final int genreIndex = cursor.getColumnIndexOrThrow("genre");
                    final int imageUrlIndex = cursor.getColumnIndexOrThrow("imageUrl");
                    final int midiIndex = cursor.getColumnIndexOrThrow("midi");
                    final int sequencesIndex = cursor.getColumnIndexOrThrow("sequences");
                    final int previewUrlIndex = cursor.getColumnIndexOrThrow("previewUrl");
                    final int samplepackIndex = cursor.getColumnIndexOrThrow("samplepack");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    // Presized to the row count, so the list is filled without regrowing.
                    final ArrayList list = new ArrayList<MutablePackEntity>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The constructor arguments follow the same column order as the insert:
                        // adsLock, midi and sequences go through their DbConverters readers, and
                        // badgeNew and featured become true for any nonzero value.
                        list.add(new MutablePackEntity(cursor.getString(urlIndex), cursor.getString(hashIndex), DbConverters.toAdsLock(cursor.getString(adsLockIndex)), cursor.getInt(badgeNewIndex) != 0, cursor.getInt(bpmIndex), cursor.getInt(featuredIndex) != 0, cursor.getString(genreIndex), cursor.getString(imageUrlIndex), DbConverters.splitMidis(cursor.getString(midiIndex)), DbConverters.parseSequences(cursor.getString(sequencesIndex)), cursor.getString(previewUrlIndex), cursor.getString(samplepackIndex), cursor.getString(titleIndex)));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            // Returns the pooled query once the callable is no longer referenced.
            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Flowable<List<PackEntry>> getPacksByCategory(final String category) {
        // LIKE treats % and _ in the category as wildcards and, in SQLite, ignores ASCII case. A
        // null category binds NULL, and LIKE NULL matches no row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT PackDb.*, PackMetaDb.* FROM PackDb INNER JOIN CategoryRelationDb ON PackDb.samplepack=CategoryRelationDb.samplepack INNER JOIN PackMetaDb ON PackDb.samplepack=PackMetaDb.packName WHERE CategoryRelationDb.categoryName LIKE ? ", 1);
        // Binding happens once, before the Flowable is built. Every re-run reuses the same
        // argument.
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        // Emits again when any of the three joined tables changes, not only PackDb.
        return RxRoom.createFlowable(database, new String[]{"PackDb", "CategoryRelationDb", "PackMetaDb"}, new Callable<List<PackEntry>>() {
            @Override
            public final List<PackEntry> call() throws Exception {
                // Each emission reruns the join with the category bound above.
                final Cursor cursor = PackDaoImpl.this.database.query(query);
                try {
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int hashIndex = cursor.getColumnIndexOrThrow("hash");
                    final int adsLockIndex = cursor.getColumnIndexOrThrow("adsLock");
                    final int badgeNewIndex = cursor.getColumnIndexOrThrow("badgeNew");
                    final int bpmIndex = cursor.getColumnIndexOrThrow("bpm");
                    final int featuredIndex = cursor.getColumnIndexOrThrow("featured");
                    final int genreIndex = cursor.getColumnIndexOrThrow("genre");
                    final int imageUrlIndex = cursor.getColumnIndexOrThrow("imageUrl");
                    final int midiIndex = cursor.getColumnIndexOrThrow("midi");
                    final int sequencesIndex = cursor.getColumnIndexOrThrow("sequences");
                    final int previewUrlIndex = cursor.getColumnIndexOrThrow("previewUrl");
                    final int samplepackIndex = cursor.getColumnIndexOrThrow("samplepack");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    // packName, starsCount and downloadedDataHash come from PackMetaDb.*. They
                    // fill the DownloadedPack half of each entry.
                    final int packNameIndex = cursor.getColumnIndexOrThrow("packName");
                    final int starsCountIndex = cursor.getColumnIndexOrThrow("starsCount");
                    final int downloadedDataHashIndex = cursor.getColumnIndexOrThrow("downloadedDataHash");
                    // Presized to the row count, like the list in getPacks.
                    final ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MutablePackEntity pack;
                        // A row whose pack columns are all NULL carries no pack.
                        if (cursor.isNull(urlIndex) && cursor.isNull(hashIndex) && cursor.isNull(adsLockIndex) && cursor.isNull(badgeNewIndex) && cursor.isNull(bpmIndex) && cursor.isNull(featuredIndex) && cursor.isNull(genreIndex) && cursor.isNull(imageUrlIndex) && cursor.isNull(midiIndex) && cursor.isNull(sequencesIndex) && cursor.isNull(previewUrlIndex) && cursor.isNull(samplepackIndex) && cursor.isNull(titleIndex)) {
                            pack = null;
                        } else {
                            pack = new MutablePackEntity(cursor.getString(urlIndex), cursor.getString(hashIndex), DbConverters.toAdsLock(cursor.getString(adsLockIndex)), cursor.getInt(badgeNewIndex) != 0, cursor.getInt(bpmIndex), cursor.getInt(featuredIndex) != 0, cursor.getString(genreIndex), cursor.getString(imageUrlIndex), DbConverters.splitMidis(cursor.getString(midiIndex)), DbConverters.parseSequences(cursor.getString(sequencesIndex)), cursor.getString(previewUrlIndex), cursor.getString(samplepackIndex), cursor.getString(titleIndex));
                        }
                        DownloadedPack downloadedPack;
                        // As with the pack, a row whose three meta columns are all NULL gives no
                        // DownloadedPack.
                        if (cursor.isNull(packNameIndex) && cursor.isNull(starsCountIndex) && cursor.isNull(downloadedDataHashIndex)) {
                            downloadedPack = null;
                        } else {
                            // starsCount is read with getInt, and a NULL value there becomes 0.
                            downloadedPack = new DownloadedPack(cursor.getString(packNameIndex), cursor.getInt(starsCountIndex), cursor.getString(downloadedDataHashIndex));
                        }
                        // Each entry carries both halves, and either may be null.
                        final PackEntry packEntry = new PackEntry();
                        packEntry.packDb = pack;
                        packEntry.packMetaDb = downloadedPack;
                        list.add(packEntry);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            // Same release-in-finalize rule as in getPacks, because every emission reuses the
            // bound query.
            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Flowable<PackEntry> getPackWithMeta(final String packName) {
        // LIKE gives the same wildcard and case rules as in getPacksByCategory. The match is on
        // samplepack, which the join ties to PackMetaDb.packName.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PackDb INNER JOIN PackMetaDb ON PackDb.samplepack = PackMetaDb.packName WHERE samplepack LIKE ?", 1);
        if (packName == null) {
            // A null packName binds NULL, so the query matches no row and the callable returns
            // null.
            query.bindNull(1);
        } else {
            query.bindString(1, packName);
        }
        // Both joined tables are listed, so a write to either table runs this query again.
        return RxRoom.createFlowable(database, new String[]{"PackDb", "PackMetaDb"}, new Callable<PackEntry>() {
            @Override
            public final PackEntry call() throws Exception {
                // Because of the INNER JOIN, a pack with no PackMetaDb row yields no result here.
                final Cursor cursor = PackDaoImpl.this.database.query(query);
                try {
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int hashIndex = cursor.getColumnIndexOrThrow("hash");
                    final int adsLockIndex = cursor.getColumnIndexOrThrow("adsLock");
                    final int badgeNewIndex = cursor.getColumnIndexOrThrow("badgeNew");
                    final int bpmIndex = cursor.getColumnIndexOrThrow("bpm");
                    final int featuredIndex = cursor.getColumnIndexOrThrow("featured");
                    final int genreIndex = cursor.getColumnIndexOrThrow("genre");
                    final int imageUrlIndex = cursor.getColumnIndexOrThrow("imageUrl");
                    final int midiIndex = cursor.getColumnIndexOrThrow("midi");
                    final int sequencesIndex = cursor.getColumnIndexOrThrow("sequences");
                    final int previewUrlIndex = cursor.getColumnIndexOrThrow("previewUrl");
                    final int samplepackIndex = cursor.getColumnIndexOrThrow("samplepack");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    final int packNameIndex = cursor.getColumnIndexOrThrow("packName");
                    final int starsCountIndex = cursor.getColumnIndexOrThrow("starsCount");
                    final int downloadedDataHashIndex = cursor.getColumnIndexOrThrow("downloadedDataHash");
                    PackEntry packEntry;
                    // Only the first row is read. Any further matches are ignored.
                    if (cursor.moveToFirst()) {
                        MutablePackEntity pack;
                        // Same all-NULL rule as in getPacksByCategory, applied to the single row.
                        if (cursor.isNull(urlIndex) && cursor.isNull(hashIndex) && cursor.isNull(adsLockIndex) && cursor.isNull(badgeNewIndex) && cursor.isNull(bpmIndex) && cursor.isNull(featuredIndex) && cursor.isNull(genreIndex) && cursor.isNull(imageUrlIndex) && cursor.isNull(midiIndex) && cursor.isNull(sequencesIndex) && cursor.isNull(previewUrlIndex) && cursor.isNull(samplepackIndex) && cursor.isNull(titleIndex)) {
                            pack = null;
                        } else {
                            pack = new MutablePackEntity(cursor.getString(urlIndex), cursor.getString(hashIndex), DbConverters.toAdsLock(cursor.getString(adsLockIndex)), cursor.getInt(badgeNewIndex) != 0, cursor.getInt(bpmIndex), cursor.getInt(featuredIndex) != 0, cursor.getString(genreIndex), cursor.getString(imageUrlIndex), DbConverters.splitMidis(cursor.getString(midiIndex)), DbConverters.parseSequences(cursor.getString(sequencesIndex)), cursor.getString(previewUrlIndex), cursor.getString(samplepackIndex), cursor.getString(titleIndex));
                        }
                        DownloadedPack downloadedPack;
                        if (cursor.isNull(packNameIndex) && cursor.isNull(starsCountIndex) && cursor.isNull(downloadedDataHashIndex)) {
                            downloadedPack = null;
                        } else {
                            downloadedPack = new DownloadedPack(cursor.getString(packNameIndex), cursor.getInt(starsCountIndex), cursor.getString(downloadedDataHashIndex));
                        }
                        // One entry is built from the first row, and any later rows are never
                        // read.
                        packEntry = new PackEntry();
                        packEntry.packDb = pack;
                        packEntry.packMetaDb = downloadedPack;
                    } else {
                        // With no matching row the callable returns null instead of an empty
                        // entry.
                        packEntry = null;
                    }
                    return packEntry;
                } finally {
                    cursor.close();
                }
            }

            // Released when the callable is collected, as in the other Flowable readers.
            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final List<String> getPackIds() {
        // This query runs once on the calling thread, so it is released in the finally block right
        // after use.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT samplepack FROM PackDb", 0);
        // Runs synchronously, with no transaction and no change tracking, so the list is a
        // snapshot taken at the time of the call.
        final Cursor cursor = database.query(query);
        try {
            // Presized to the row count. An empty table gives an empty list.
            final ArrayList<String> list = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Index 0 is samplepack, the only column selected.
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final void deletePacks(final List<String> list) {
        // The placeholder count follows the list size, so every call builds and compiles its own
        // statement. For example, three names give "DELETE FROM PackMetaDb WHERE packName IN
        // (?,?,?)".
        final StringBuilder builder = StringUtil.newStringBuilder();
        // This deletes from PackMetaDb only; the PackDb rows for the same names are left in place.
        builder.append("DELETE FROM PackMetaDb WHERE packName IN (");
        // A null list throws NullPointerException here, before a statement is compiled. An empty
        // list adds no placeholders and deletes nothing.
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        final String sql = builder.toString();
        final SupportSQLiteStatement statement = database.compileStatement(sql);
        // SQLite bind indices start at 1 and follow list order, one per placeholder.
        int index = 1;
        for (final String packName : list) {
            // A null entry binds NULL, which matches no row under IN.
            if (packName == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, packName);
            }
            ++index;
        }
        // The statement is compiled outside the transaction and only executed inside it. Rows are
        // removed only if setTransactionSuccessful runs before endTransaction.
        database.beginTransaction();
        try {
            // The number of deleted rows is discarded.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void updatePacks(final List<String> list) {
        // Removes the PackDb rows whose samplepack is in the list. For example, two ids give
        // "DELETE FROM PackDb WHERE samplepack IN (?,?)".
        final StringBuilder builder = StringUtil.newStringBuilder();
        // Only PackDb rows are removed here; the PackMetaDb rows matching the same ids stay until
        // deletePacks removes them.
        builder.append("DELETE FROM PackDb WHERE samplepack IN (");
        // A null list throws NullPointerException here. An empty list gives "IN ()", which deletes
        // nothing.
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        final String sql = builder.toString();
        final SupportSQLiteStatement statement = database.compileStatement(sql);
        // Binding follows the same 1-based, list-order rule as in deletePacks.
        int index = 1;
        for (final String samplepack : list) {
            // A null id binds NULL, which matches no row under IN.
            if (samplepack == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, samplepack);
            }
            ++index;
        }
        // The delete commits only if setTransactionSuccessful runs before endTransaction.
        database.beginTransaction();
        try {
            // The count of deleted rows is not returned, so a caller cannot tell whether any id
            // matched.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
