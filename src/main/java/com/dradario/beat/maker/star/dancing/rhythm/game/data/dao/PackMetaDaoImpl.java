package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao;

import java.util.List;

public final class PackMetaDaoImpl implements PackCallback {

    private final android.arch.persistence.room.e database;
    private final android.arch.persistence.room.b insertAdapter;
    private final android.arch.persistence.room.j updateStarsCountStatement;
    private final android.arch.persistence.room.j updateDataHashStatement;

    public PackMetaDaoImpl(final android.arch.persistence.room.e database) {
        this.database = database;
        this.insertAdapter = new android.arch.persistence.room.b(database) {
            @Override
            public final String a() {
                // OR IGNORE skips a pack whose packName already has a row, so its stars and hash
                // are kept. It does not cover the foreign key, so a packName missing from PackDb
                // still fails the statement.
                return "INSERT OR IGNORE INTO `PackMetaDb`(`packName`,`starsCount`,`downloadedDataHash`) VALUES (?,?,?)";
            }

            @Override
            public final void a(android.arch.persistence.a.f stmt, Object item) {
                DownloadedPack value = (DownloadedPack) item;
                if (value.packName == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.packName);
                }

                stmt.a(2, (long) value.starsCount);
                if (value.downloadedDataHash == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.downloadedDataHash);
                }

            }
        };
        this.updateStarsCountStatement = new android.arch.persistence.room.j(database) {
            @Override
            public final String a() {
                return "UPDATE PackMetaDb SET starsCount = ? WHERE packName = ? ";
            }
        };
        this.updateDataHashStatement = new android.arch.persistence.room.j(database) {
            @Override
            public final String a() {
                return "UPDATE PackMetaDb SET downloadedDataHash = ? WHERE packName = ? ";
            }
        };
    }

    @Override
    public final void onPacksLoaded(List<DownloadedPack> packs) {
        this.database.d();
        try {
            this.insertAdapter.a(packs);
            this.database.f();
        } finally {
            this.database.e();
        }

    }

    @Override
    public final void onProgress(String packName, int stars) {
        android.arch.persistence.a.f _stmt = this.updateStarsCountStatement.b();
        this.database.d();

        try {
            // Index 1 is the SET value and index 2 the WHERE key, following the placeholder order
            // in the SQL.
            _stmt.a(1, (long) stars);
            // A null packName binds NULL, and "packName = NULL" matches no row, so the update
            // changes nothing and raises no error.
            if (packName == null) {
                _stmt.a(2);
            } else {
                _stmt.a(2, packName);
            }

            _stmt.a();
            this.database.f();
        } finally {
            this.database.e();
            // _stmt goes back to updateStarsCountStatement in finally, so every path that obtained
            // it also hands it back.
            this.updateStarsCountStatement.a(_stmt);
        }

    }

    @Override
    public final void onError(String packName, String md5) {
        android.arch.persistence.a.f _stmt = this.updateDataHashStatement.b();
        this.database.d();

        try {
            // A null md5 fails the statement when a row matches, because downloadedDataHash is NOT
            // NULL.
            if (md5 == null) {
                _stmt.a(1);
            } else {
                _stmt.a(1, md5);
            }

            if (packName == null) {
                _stmt.a(2);
            } else {
                _stmt.a(2, packName);
            }

            _stmt.a();
            this.database.f();
        } finally {
            this.database.e();
            this.updateDataHashStatement.a(_stmt);
        }

    }
}
