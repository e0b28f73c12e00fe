package com.dradario.beat.maker.star.dancing.rhythm.game.data.db;

import android.arch.persistence.room.g;
import android.content.Context;
import android.util.Log;

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackCallback;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDaoImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao2;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao2;
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.SampleDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class BeatMakerDatabase_Impl extends BeatMakerDatabase {
  private volatile PackDao packDao;

  private volatile PackCallback packMetaDao;

  private volatile SampleDao categoryRelationDao;

  private volatile LevelResultDao levelResultDao;

  @Override
  public final android.arch.persistence.a.c b(android.arch.persistence.room.a_2 configuration) {
    final g _openCallback = new g(configuration, new g.a_2() {
      @Override
      public final void a(android.arch.persistence.a.b _db) {
        // Drops all four entity tables. The list must match the tables created below.
        _db.c("DROP TABLE IF EXISTS `PackDb`");
        _db.c("DROP TABLE IF EXISTS `PackMetaDb`");
        _db.c("DROP TABLE IF EXISTS `CategoryRelationDb`");
        _db.c("DROP TABLE IF EXISTS `LevelResultDb`");
      }

      @Override
      public final void b(android.arch.persistence.a.b _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `PackDb` (`url` TEXT NOT NULL, `hash` TEXT NOT NULL, `adsLock` TEXT NOT NULL, `badgeNew` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `featured` INTEGER NOT NULL, `genre` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `midi` TEXT NOT NULL, `sequences` TEXT NOT NULL, `previewUrl` TEXT NOT NULL, `samplepack` TEXT NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`samplepack`))");
        // With NO ACTION on delete, removing a PackDb row that still has a PackMetaDb row fails.
        // Renaming samplepack carries over to packName.
        _db.c("CREATE TABLE IF NOT EXISTS `PackMetaDb` (`packName` TEXT NOT NULL, `starsCount` INTEGER NOT NULL, `downloadedDataHash` TEXT NOT NULL, PRIMARY KEY(`packName`), FOREIGN KEY(`packName`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE NO ACTION )");
        _db.c("CREATE TABLE IF NOT EXISTS `CategoryRelationDb` (`categoryName` TEXT NOT NULL, `samplepack` TEXT NOT NULL, PRIMARY KEY(`categoryName`, `samplepack`), FOREIGN KEY(`samplepack`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Like PackMetaDb, a pack with results cannot be deleted, and samplepack renames follow
        // into LevelResultDb.
        _db.c("CREATE TABLE IF NOT EXISTS `LevelResultDb` (`samplepack` TEXT NOT NULL, `level` INTEGER NOT NULL, `highScore` INTEGER NOT NULL, `accuracy` REAL NOT NULL, `fakeDataSeed` INTEGER NOT NULL, `played` INTEGER NOT NULL, PRIMARY KEY(`samplepack`, `level`), FOREIGN KEY(`samplepack`) REFERENCES `PackDb`(`samplepack`) ON UPDATE CASCADE ON DELETE NO ACTION )");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"39c69ba150e526af30a954c11bdc6a20\")");
      }

      @Override
      public final void c(android.arch.persistence.a.b _db) {
        BeatMakerDatabase_Impl.this.a = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so without this the
        // REFERENCES clauses below are not checked. This runs on every open, not only on create.
        _db.c("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (BeatMakerDatabase_Impl.this.e_3 != null) {
          for (int _i = 0, _size = BeatMakerDatabase_Impl.this.e_3.size(); _i < _size; _i++) {
            BeatMakerDatabase_Impl.this.e_3.get(_i);
          }
        }
      }

      @Override
      public final void a() {
        if (BeatMakerDatabase_Impl.this.e_3 != null) {
          for (int _i = 0, _size = BeatMakerDatabase_Impl.this.e_3.size(); _i < _size; _i++) {
            BeatMakerDatabase_Impl.this.e_3.get(_i);
          }
        }
      }

      @Override
      public final void d(android.arch.persistence.a.b _db) {
        final HashMap<String, android.arch.persistence.room.a.b.a_2> _columnsPackDb = new HashMap<String, android.arch.persistence.room.a.b.a_2>(13);
        _columnsPackDb.put("url", new android.arch.persistence.room.a.b.a_2("url", "TEXT", true, 0));
        _columnsPackDb.put("hash", new android.arch.persistence.room.a.b.a_2("hash", "TEXT", true, 0));
        _columnsPackDb.put("adsLock", new android.arch.persistence.room.a.b.a_2("adsLock", "TEXT", true, 0));
        _columnsPackDb.put("badgeNew", new android.arch.persistence.room.a.b.a_2("badgeNew", "INTEGER", true, 0));
        _columnsPackDb.put("bpm", new android.arch.persistence.room.a.b.a_2("bpm", "INTEGER", true, 0));
        _columnsPackDb.put("featured", new android.arch.persistence.room.a.b.a_2("featured", "INTEGER", true, 0));
        _columnsPackDb.put("genre", new android.arch.persistence.room.a.b.a_2("genre", "TEXT", true, 0));
        _columnsPackDb.put("imageUrl", new android.arch.persistence.room.a.b.a_2("imageUrl", "TEXT", true, 0));
        _columnsPackDb.put("midi", new android.arch.persistence.room.a.b.a_2("midi", "TEXT", true, 0));
        _columnsPackDb.put("sequences", new android.arch.persistence.room.a.b.a_2("sequences", "TEXT", true, 0));
        _columnsPackDb.put("previewUrl", new android.arch.persistence.room.a.b.a_2("previewUrl", "TEXT", true, 0));
        // The trailing number is the column's place in the primary key, 0 for none. samplepack is
        // 1 here, while CategoryRelationDb has categoryName 1 and samplepack 2.
        _columnsPackDb.put("samplepack", new android.arch.persistence.room.a.b.a_2("samplepack", "TEXT", true, 1));
        _columnsPackDb.put("title", new android.arch.persistence.room.a.b.a_2("title", "TEXT", true, 0));
        final HashSet<android.arch.persistence.room.a.b.b_2> _foreignKeysPackDb = new HashSet<android.arch.persistence.room.a.b.b_2>(0);
        final HashSet<android.arch.persistence.room.a.b.d> _indicesPackDb = new HashSet<android.arch.persistence.room.a.b.d>(0);
        final android.arch.persistence.room.a.b _infoPackDb = new android.arch.persistence.room.a.b("PackDb", _columnsPackDb, _foreignKeysPackDb, _indicesPackDb);
        final android.arch.persistence.room.a.b _existingPackDb = android.arch.persistence.room.a.b.a(_db, "PackDb");
        // Each table is compared with the schema expected here. Any edit to a CREATE statement
        // above must be mirrored in these maps, or opening throws IllegalStateException.
        if (! _infoPackDb.equals(_existingPackDb)) {
          throw new IllegalStateException("Migration didn't properly handle PackDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.PackDb).\n"
                  + " Expected:\n" + _infoPackDb + "\n"
                  + " Found:\n" + _existingPackDb);
        }
        final HashMap<String, android.arch.persistence.room.a.b.a_2> _columnsPackMetaDb = new HashMap<String, android.arch.persistence.room.a.b.a_2>(3);
        _columnsPackMetaDb.put("packName", new android.arch.persistence.room.a.b.a_2("packName", "TEXT", true, 1));
        _columnsPackMetaDb.put("starsCount", new android.arch.persistence.room.a.b.a_2("starsCount", "INTEGER", true, 0));
        _columnsPackMetaDb.put("downloadedDataHash", new android.arch.persistence.room.a.b.a_2("downloadedDataHash", "TEXT", true, 0));
        final HashSet<android.arch.persistence.room.a.b.b_2> _foreignKeysPackMetaDb = new HashSet<android.arch.persistence.room.a.b.b_2>(1);
        // The on-delete action comes before the on-update one, matching "ON UPDATE CASCADE ON
        // DELETE NO ACTION" in the CREATE statement.
        _foreignKeysPackMetaDb.add(new android.arch.persistence.room.a.b.b_2("PackDb", "NO ACTION", "CASCADE", Arrays.asList("packName"), Arrays.asList("samplepack")));
        final HashSet<android.arch.persistence.room.a.b.d> _indicesPackMetaDb = new HashSet<android.arch.persistence.room.a.b.d>(0);
        final android.arch.persistence.room.a.b _infoPackMetaDb = new android.arch.persistence.room.a.b("PackMetaDb", _columnsPackMetaDb, _foreignKeysPackMetaDb, _indicesPackMetaDb);
        final android.arch.persistence.room.a.b _existingPackMetaDb = android.arch.persistence.room.a.b.a(_db, "PackMetaDb");
        if (! _infoPackMetaDb.equals(_existingPackMetaDb)) {
          throw new IllegalStateException("Migration didn't properly handle PackMetaDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.PackMetaDb).\n"
                  + " Expected:\n" + _infoPackMetaDb + "\n"
                  + " Found:\n" + _existingPackMetaDb);
        }
        final HashMap<String, android.arch.persistence.room.a.b.a_2> _columnsCategoryRelationDb = new HashMap<String, android.arch.persistence.room.a.b.a_2>(2);
        _columnsCategoryRelationDb.put("categoryName", new android.arch.persistence.room.a.b.a_2("categoryName", "TEXT", true, 1));
        _columnsCategoryRelationDb.put("samplepack", new android.arch.persistence.room.a.b.a_2("samplepack", "TEXT", true, 2));
        final HashSet<android.arch.persistence.room.a.b.b_2> _foreignKeysCategoryRelationDb = new HashSet<android.arch.persistence.room.a.b.b_2>(1);
        // Both actions cascade, so deleting or renaming a pack also removes or renames its
        // category links.
        _foreignKeysCategoryRelationDb.add(new android.arch.persistence.room.a.b.b_2("PackDb", "CASCADE", "CASCADE", Arrays.asList("samplepack"), Arrays.asList("samplepack")));
        final HashSet<android.arch.persistence.room.a.b.d> _indicesCategoryRelationDb = new HashSet<android.arch.persistence.room.a.b.d>(0);
        final android.arch.persistence.room.a.b _infoCategoryRelationDb = new android.arch.persistence.room.a.b("CategoryRelationDb", _columnsCategoryRelationDb, _foreignKeysCategoryRelationDb, _indicesCategoryRelationDb);
        final android.arch.persistence.room.a.b _existingCategoryRelationDb = android.arch.persistence.room.a.b.a(_db, "CategoryRelationDb");
        if (! _infoCategoryRelationDb.equals(_existingCategoryRelationDb)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryRelationDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.CategoryRelationDb).\n"
                  + " Expected:\n" + _infoCategoryRelationDb + "\n"
                  + " Found:\n" + _existingCategoryRelationDb);
        }
        final HashMap<String, android.arch.persistence.room.a.b.a_2> _columnsLevelResultDb = new HashMap<String, android.arch.persistence.room.a.b.a_2>(6);
        _columnsLevelResultDb.put("samplepack", new android.arch.persistence.room.a.b.a_2("samplepack", "TEXT", true, 1));
        _columnsLevelResultDb.put("level", new android.arch.persistence.room.a.b.a_2("level", "INTEGER", true, 2));
        _columnsLevelResultDb.put("highScore", new android.arch.persistence.room.a.b.a_2("highScore", "INTEGER", true, 0));
        _columnsLevelResultDb.put("accuracy", new android.arch.persistence.room.a.b.a_2("accuracy", "REAL", true, 0));
        _columnsLevelResultDb.put("fakeDataSeed", new android.arch.persistence.room.a.b.a_2("fakeDataSeed", "INTEGER", true, 0));
        _columnsLevelResultDb.put("played", new android.arch.persistence.room.a.b.a_2("played", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.a.b.b_2> _foreignKeysLevelResultDb = new HashSet<android.arch.persistence.room.a.b.b_2>(1);
        _foreignKeysLevelResultDb.add(new android.arch.persistence.room.a.b.b_2("PackDb", "NO ACTION", "CASCADE", Arrays.asList("samplepack"), Arrays.asList("samplepack")));
        final HashSet<android.arch.persistence.room.a.b.d> _indicesLevelResultDb = new HashSet<android.arch.persistence.room.a.b.d>(0);
        final android.arch.persistence.room.a.b _infoLevelResultDb = new android.arch.persistence.room.a.b("LevelResultDb", _columnsLevelResultDb, _foreignKeysLevelResultDb, _indicesLevelResultDb);
        final android.arch.persistence.room.a.b _existingLevelResultDb = android.arch.persistence.room.a.b.a(_db, "LevelResultDb");
        if (! _infoLevelResultDb.equals(_existingLevelResultDb)) {
          throw new IllegalStateException("Migration didn't properly handle LevelResultDb(com.dradario.beat.maker.star.dancing.rhythm.game.data.entity.LevelResultDb).\n"
                  + " Expected:\n" + _infoLevelResultDb + "\n"
                  + " Found:\n" + _existingLevelResultDb);
        }
      }
    }, "39c69ba150e526af30a954c11bdc6a20", "37b29f06ceccc0a716eb5cddd5bee94b");
    final Context _context = configuration.b;
    final android.arch.persistence.a.c.b.a_2 _builder = new android.arch.persistence.a.c.b.a_2(_context);
    _builder.b = configuration.c;
    _builder.c = _openCallback;
    if (_builder.c == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    if (_builder.a == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final android.arch.persistence.a.c.b _sqliteConfig = new android.arch.persistence.a.c.b(_builder.a, _builder.b, _builder.c);
    final android.arch.persistence.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public final android.arch.persistence.room.c a() {
    // Lists the same four tables that the schema creates.
    return new android.arch.persistence.room.c(this, "PackDb","PackMetaDb","CategoryRelationDb","LevelResultDb");
  }

  @Override
  public final PackDao getTrackDao() {
    // Double-checked locking: the volatile field makes a DAO built under the lock visible to other
    // threads, so each DAO is created at most once per database instance.
    if (packDao != null) {
      return packDao;
    } else {
      synchronized(this) {
        if(packDao == null) {
          packDao = new PackDao2(this);
        }
        return packDao;
      }
    }
  }

  @Override
  public final PackCallback getSampleRepository() {
    if (packMetaDao != null) {
      return packMetaDao;
    } else {
      synchronized(this) {
        if(packMetaDao == null) {
          packMetaDao = new PackMetaDaoImpl(this);
        }
        return packMetaDao;
      }
    }
  }

  @Override
  public final SampleDao getProjectDao() {
    if (categoryRelationDao != null) {
      return categoryRelationDao;
    } else {
      synchronized(this) {
        if(categoryRelationDao == null) {
          categoryRelationDao = new CategoryRelationDao(this);
        }
        return categoryRelationDao;
      }
    }
  }

  @Override
  public final LevelResultDao getPatternDao() {
    if (levelResultDao != null) {
      return levelResultDao;
    } else {
      synchronized(this) {
        if(levelResultDao == null) {
          levelResultDao = new LevelResultDao2(this);
        }
        return levelResultDao;
      }
    }
  }

  // Creates the temp table that records table changes for the invalidation tracker, once per tracker.
  private void internalInitInvalidationTracker(android.arch.persistence.a.b _db) {
    final android.arch.persistence.room.c _tracker = this.c;
    synchronized (_tracker) {
      // The flag is read and set under the tracker's lock, so setup runs once even if two opens
      // race. It is set only after the temp table and statement exist, so a failure partway
      // through leaves it false.
      if (_tracker.e) {
        Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
        return;
      }
      _db.a();
      try {
        // Keeps the temporary log table in memory rather than in a file.
        _db.c("PRAGMA temp_store = MEMORY;");
        _db.c("PRAGMA recursive_triggers='ON';");
        // AUTOINCREMENT keeps version rising without reuse, so the highest version for a table_id
        // is its latest change.
        _db.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
        _db.c();
      } finally {
        _db.b();
      }
      _tracker.a(_db);
      // This removes every log row except the highest version for each table_id. For example, rows
      // (1, t0), (2, t1), (3, t0) leave only versions 2 and 3.
      _tracker.f = _db.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
      _tracker.e = true;
    }
  }
}
