/*
 * Implements the app's Room database over four tables: PackDb as the parent, plus PackMetaDb,
 * CategoryRelationDb and LevelResultDb, which all reference its samplepack key. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates this schema, then lets
 * the configuration's helper factory build the SQLite helper around it. The DAO getters lazily
 * build one instance of each DAO and share it among all callers. clearAllTables empties every
 * table in one transaction.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDaoImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDaoImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDaoImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDaoImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class BeatMakerDatabase_Impl extends BeatMakerDatabase {
  /**
   * Volatile, so the double-checked locking in getPackDao publishes a fully built DAO to other
   * threads; the other three DAO fields work the same way.
   */
  private volatile PackDao packDao;

  private volatile PackMetaDao packMetaDao;

  private volatile CategoryRelationDao categoryRelationDao;

  private volatile LevelResultDao levelResultDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version this code expects.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PackDb`");
        _db.execSQL("DROP TABLE IF EXISTS `PackMetaDb`");
        _db.execSQL("DROP TABLE IF EXISTS `CategoryRelationDb`");
        _db.execSQL("DROP TABLE IF EXISTS `LevelResultDb`");
      }

      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // samplepack is PackDb's primary key and the column each child table references. Every
        // child cascades key updates, but only CategoryRelationDb also cascades deletes;
        // PackMetaDb and LevelResultDb use NO ACTION on delete, so deleting a pack that still has
        // meta or level rows fails the check while foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackDb` (`url` TEXT NOT NULL, `hash` TEXT NOT NULL, `adsLock` TEXT NOT NULL, `badgeNew` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `featured` INTEGER NOT NULL, `genre` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `midi` TEXT NOT NULL, `sequences` TEXT NOT NULL, `previewUrl` TEXT NOT NULL, `samplepack` TEXT NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`samplepack`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackMetaDb` (`packName` TEXT NOT NULL, `starsCount` INTEGER NOT NULL, `downloadedDataHash` TEXT NOT NULL, PRIMARY KEY(`packName`), FOREIGN KEY(`packName`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryRelationDb` (`categoryName` TEXT NOT NULL, `samplepack` TEXT NOT NULL, PRIMARY KEY(`categoryName`, `samplepack`), FOREIGN KEY(`samplepack`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LevelResultDb` (`samplepack` TEXT NOT NULL, `level` INTEGER NOT NULL, `highScore` INTEGER NOT NULL, `accuracy` REAL NOT NULL, `fakeDataSeed` INTEGER NOT NULL, `played` INTEGER NOT NULL, PRIMARY KEY(`samplepack`, `level`), FOREIGN KEY(`samplepack`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE NO ACTION )");
        // room_master_table holds a single row with id 42 whose identity_hash is the first hash
        // string passed to RoomOpenHelper below. Room compares the stored value with that string
        // on open to detect a file whose schema does not match this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"39c69ba150e526af30a954c11bdc6a20\")");
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign-key enforcement off for each new connection, so it is switched on
        // at every open. Without it, none of the CASCADE or NO ACTION clauses from createAllTables
        // would take effect.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        // mCallbacks is null when no callbacks were registered, so the loop is guarded; the size
        // is read once before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the tables have just been created, after createAllTables, so callbacks
        // can seed the new database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected schema table by table, reads the actual one with TableInfo.read,
        // and throws on the first mismatch. The last Column argument is the primary-key position:
        // 0 for a non-key column, 1 for the only or first key column, and 2 for the second.
        final HashMap<String, TableInfo.Column> _columnsPackDb = new HashMap<String, TableInfo.Column>(13);
        _columnsPackDb.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsPackDb.put("hash", new TableInfo.Column("hash", "TEXT", true, 0));
        _columnsPackDb.put("adsLock", new TableInfo.Column("adsLock", "TEXT", true, 0));
        _columnsPackDb.put("badgeNew", new TableInfo.Column("badgeNew", "INTEGER", true, 0));
        _columnsPackDb.put("bpm", new TableInfo.Column("bpm", "INTEGER", true, 0));
        _columnsPackDb.put("featured", new TableInfo.Column("featured", "INTEGER", true, 0));
        _columnsPackDb.put("genre", new TableInfo.Column("genre", "TEXT", true, 0));
        _columnsPackDb.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0));
        _columnsPackDb.put("midi", new TableInfo.Column("midi", "TEXT", true, 0));
        _columnsPackDb.put("sequences", new TableInfo.Column("sequences", "TEXT", true, 0));
        _columnsPackDb.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", true, 0));
        _columnsPackDb.put("samplepack", new TableInfo.Column("samplepack", "TEXT", true, 1));
        _columnsPackDb.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        // PackDb has no foreign keys or indices, so the read schema must report none either for
        // equality to hold.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackDb = new TableInfo("PackDb", _columnsPackDb, _foreignKeysPackDb, _indicesPackDb);
        final TableInfo _existingPackDb = TableInfo.read(_db, "PackDb");
        if (! _infoPackDb.equals(_existingPackDb)) {
          throw new IllegalStateException("Migration didn't properly handle PackDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.PackDb).\n"
                  + " Expected:\n" + _infoPackDb + "\n"
                  + " Found:\n" + _existingPackDb);
        }
        final HashMap<String, TableInfo.Column> _columnsPackMetaDb = new HashMap<String, TableInfo.Column>(3);
        _columnsPackMetaDb.put("packName", new TableInfo.Column("packName", "TEXT", true, 1));
        _columnsPackMetaDb.put("starsCount", new TableInfo.Column("starsCount", "INTEGER", true, 0));
        _columnsPackMetaDb.put("downloadedDataHash", new TableInfo.Column("downloadedDataHash", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackMetaDb = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. So "NO ACTION", "CASCADE" mirrors ON UPDATE
        // CASCADE ON DELETE NO ACTION in the CREATE statement for PackMetaDb.
        _foreignKeysPackMetaDb.add(new TableInfo.ForeignKey("PackDb", "NO ACTION", "CASCADE", Arrays.asList("packName"), Arrays.asList("samplepack")));
        final HashSet<TableInfo.Index> _indicesPackMetaDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackMetaDb = new TableInfo("PackMetaDb", _columnsPackMetaDb, _foreignKeysPackMetaDb, _indicesPackMetaDb);
        final TableInfo _existingPackMetaDb = TableInfo.read(_db, "PackMetaDb");
        if (! _infoPackMetaDb.equals(_existingPackMetaDb)) {
          throw new IllegalStateException("Migration didn't properly handle PackMetaDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.PackMetaDb).\n"
                  + " Expected:\n" + _infoPackMetaDb + "\n"
                  + " Found:\n" + _existingPackMetaDb);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryRelationDb = new HashMap<String, TableInfo.Column>(2);
        _columnsCategoryRelationDb.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 1));
        // Position 2 makes samplepack the second column of the composite key (categoryName,
        // samplepack), matching the PRIMARY KEY order in createAllTables.
        _columnsCategoryRelationDb.put("samplepack", new TableInfo.Column("samplepack", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryRelationDb = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are CASCADE here, unlike the other child tables, because this table's
        // CREATE statement cascades deletes as well as updates.
        _foreignKeysCategoryRelationDb.add(new TableInfo.ForeignKey("PackDb", "CASCADE", "CASCADE", Arrays.asList("samplepack"), Arrays.asList("samplepack")));
        final HashSet<TableInfo.Index> _indicesCategoryRelationDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryRelationDb = new TableInfo("CategoryRelationDb", _columnsCategoryRelationDb, _foreignKeysCategoryRelationDb, _indicesCategoryRelationDb);
        final TableInfo _existingCategoryRelationDb = TableInfo.read(_db, "CategoryRelationDb");
        if (! _infoCategoryRelationDb.equals(_existingCategoryRelationDb)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryRelationDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.CategoryRelationDb).\n"
                  + " Expected:\n" + _infoCategoryRelationDb + "\n"
                  + " Found:\n" + _existingCategoryRelationDb);
        }
        final HashMap<String, TableInfo.Column> _columnsLevelResultDb = new HashMap<String, TableInfo.Column>(6);
        _columnsLevelResultDb.put("samplepack", new TableInfo.Column("samplepack", "TEXT", true, 1));
        // Together with samplepack at position 1, this gives LevelResultDb a key of one row per
        // pack and level.
        _columnsLevelResultDb.put("level", new TableInfo.Column("level", "INTEGER", true, 2));
        _columnsLevelResultDb.put("highScore", new TableInfo.Column("highScore", "INTEGER", true, 0));
        _columnsLevelResultDb.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsLevelResultDb.put("fakeDataSeed", new TableInfo.Column("fakeDataSeed", "INTEGER", true, 0));
        _columnsLevelResultDb.put("played", new TableInfo.Column("played", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLevelResultDb = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysLevelResultDb.add(new TableInfo.ForeignKey("PackDb", "NO ACTION", "CASCADE", Arrays.asList("samplepack"), Arrays.asList("samplepack")));
        final HashSet<TableInfo.Index> _indicesLevelResultDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLevelResultDb = new TableInfo("LevelResultDb", _columnsLevelResultDb, _foreignKeysLevelResultDb, _indicesLevelResultDb);
        final TableInfo _existingLevelResultDb = TableInfo.read(_db, "LevelResultDb");
        if (! _infoLevelResultDb.equals(_existingLevelResultDb)) {
          throw new IllegalStateException("Migration didn't properly handle LevelResultDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.LevelResultDb).\n"
                  + " Expected:\n" + _infoLevelResultDb + "\n"
                  + " Found:\n" + _existingLevelResultDb);
        }
      }
    }, "39c69ba150e526af30a954c11bdc6a20", "37b29f06ceccc0a716eb5cddd5bee94b");
    // The helper gets the database name and the RoomOpenHelper callback, so create, open and
    // version events from whatever factory the configuration supplies all pass through the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    // Only changes to the tables named here can be reported to observers.
    return new InvalidationTracker(this, "PackDb","PackMetaDb","CategoryRelationDb","LevelResultDb");
  }

  @Override
  public final PackDao getPackDao() {
    // The lock-free fast path returns the DAO once it is set. Inside synchronized, the null check
    // runs again, so two threads racing on the first call still build only one PackDaoImpl.
    if (packDao != null) {
      return packDao;
    } else {
      synchronized(this) {
        if(packDao == null) {
          packDao = new PackDaoImpl(this);
        }
        return packDao;
      }
    }
  }

  @Override
  public final PackMetaDao getPackMetaDao() {
    if (packMetaDao != null) {
      return packMetaDao;
    } else {
      synchronized(this) {
        if(packMetaDao == null) {
          // The DAO receives this database; its constructor compiles the insert and update
          // statements against it.
          packMetaDao = new PackMetaDaoImpl(this);
        }
        return packMetaDao;
      }
    }
  }

  @Override
  public final CategoryRelationDao getCategoryRelationDao() {
    if (categoryRelationDao != null) {
      return categoryRelationDao;
    } else {
      synchronized(this) {
        if(categoryRelationDao == null) {
          categoryRelationDao = new CategoryRelationDaoImpl(this);
        }
        return categoryRelationDao;
      }
    }
  }

  @Override
  public final LevelResultDao getLevelResultDao() {
    if (levelResultDao != null) {
      return levelResultDao;
    } else {
      synchronized(this) {
        if(levelResultDao == null) {
          levelResultDao = new LevelResultDaoImpl(this);
        }
        return levelResultDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room's check throws if this runs on the main thread, because the deletes below block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Child tables are emptied before PackDb, so no delete depends on deferral or on the cascade
      // from PackDb.
      _db.execSQL("DELETE FROM `LevelResultDb`");
      _db.execSQL("DELETE FROM `CategoryRelationDb`");
      _db.execSQL("DELETE FROM `PackMetaDb`");
      _db.execSQL("DELETE FROM `PackDb`");
      super.setTransactionSuccessful();
    } finally {
      // If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back,
      // leaving every table as it was.
      super.endTransaction();
    }
  }
}
