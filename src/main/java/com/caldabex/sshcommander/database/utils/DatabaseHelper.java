/*
 * Opens the app's SQLite database through ORMLite, creates its four tables on first run, upgrades
 * older schemas one version at a time, and hands out one cached DAO per entity type. Export copies
 * the open database file out. Import closes the helper, overwrites the file with the backup and
 * opens it again. Foreign key constraints are switched on whenever a writable connection opens.
 */
package com.caldabex.sshcommander.database.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "sshCommander.db";
    /**
     * Raising this number makes onUpgrade run with the stored version and this one. Each version
     * in between needs its own case there.
     */
    private static final int DATABASE_VERSION = 3;
    private Dao<SshRemote, Integer> mRemoteDao = null;
    private Dao<SshCommand, Integer> mCommandDao = null;
    private Dao<SshCommandCategory, Integer> mCommandCategoryDao = null;
    private Dao<OrganizerCategoryCommand, Integer> mOrganizerCategoryCommandDao = null;

    public DatabaseHelper(Context context) {
        // The last argument points to the table configuration that DatabaseConfigUtil writes, so
        // ORMLite reads its table definitions from that resource.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void close() {
        super.close();
        mRemoteDao = null;
        mCommandDao = null;
    }

    public boolean exportDatabase(File pathToExport) throws IOException {
        // getWritableDatabase opens or creates the database first, so getPath names the live
        // database file.
        File currentDB = new File(getWritableDatabase().getPath());
        if (currentDB.exists()) {
            // An existing file at pathToExport is overwritten. A failed copy throws IOException
            // rather than returning false.
            FileUtils.copyFile(currentDB, pathToExport);

            return true;
        }
        return false;
    }

    public Dao<OrganizerCategoryCommand, Integer> getOrganizerCategoryCommandDao() throws SQLException {
        // Built on the first request and returned from the field on later calls.
        if (mOrganizerCategoryCommandDao == null) {
            mOrganizerCategoryCommandDao = getDao(OrganizerCategoryCommand.class);
        }

        return mOrganizerCategoryCommandDao;
    }

    public Dao<SshCommandCategory, Integer> getSshCommandCategoryDao() throws SQLException {
        if (mCommandCategoryDao == null) {
            mCommandCategoryDao = getDao(SshCommandCategory.class);

        }
        return mCommandCategoryDao;
    }

    public Dao<SshCommand, Integer> getSshCommandDao() throws SQLException {
        if (mCommandDao == null) {
            mCommandDao = getDao(SshCommand.class);
        }

        return mCommandDao;
    }

    public Dao<SshRemote, Integer> getSshRemoteDao() throws SQLException {
        if (mRemoteDao == null) {
            mRemoteDao = getDao(SshRemote.class);
        }

        return mRemoteDao;
    }

    /**
     * Returns false when pathToImport does not exist. The close() call drops the cached remote and
     * command DAOs, so they are built again on next use, and closes the file before it is replaced.
     */
    public boolean importDatabase(String pathToImport) throws IOException {
        // The path is read while the database is still open. After the copy, getWritableDatabase
        // has to be called again to reopen it.
        File currentDB = new File(getWritableDatabase().getPath());
        close();

        File backup = new File(pathToImport);

        if (backup.exists()) {
            FileUtils.copyFile(backup, currentDB);

            // Opens the database again after the copy. The returned handle is not kept.
            getWritableDatabase();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, SshRemote.class);
            TableUtils.createTable(connectionSource, SshCommand.class);
            TableUtils.createTable(connectionSource, SshCommandCategory.class);
            TableUtils.createTable(connectionSource, OrganizerCategoryCommand.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so failures are rethrown unchecked and propagate
            // out of the open call instead of leaving a partial schema unnoticed.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // SQLite leaves foreign keys off by default, so every writable open enables them. Without
        // this step, inserts and deletes would not be checked against referenced rows.
        if (!database.isReadOnly()) {
            database.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            // Applies each version step after oldVersion up to newVersion, in order. For example,
            // an upgrade from 1 to 3 visits i = 2, which has no case and does nothing, then i = 3,
            // which adds the two columns.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {

                    case 3:
                        // Version 3 adds the rsapath and passphrase columns to sshremote. Rows
                        // that already exist get NULL in both.
                        getSshRemoteDao().executeRaw("ALTER TABLE sshremote ADD COLUMN rsapath STRING;");
                        getSshRemoteDao().executeRaw("ALTER TABLE sshremote ADD COLUMN passphrase STRING;");
                        break;
                }

            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
