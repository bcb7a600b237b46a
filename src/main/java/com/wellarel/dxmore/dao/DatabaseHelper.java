/*
 * Opens the dxmore.db SQLite file through ORMLite and hands one shared helper to every DAO.
 * onCreate creates the callLog, phone and areaPhone tables if they are absent. onUpgrade drops all
 * three, losing their rows including call logs not yet uploaded, and then recreates them through
 * onCreate. Schema changes take effect only when DATABASE_VERSION changes.
 */
package com.wellarel.dxmore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.wellarel.dxmore.entity.AreaPhoneEntity;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.entity.PhoneEntity;

import java.sql.SQLException;

/**
 * 本地数据库 dxmore.db：号码列表(phone)、未上传的通话记录(callLog)、本地号段(areaPhone)。
 * One instance per process, bound to the application context, shared by all DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "dxmore.db";
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so that two threads calling at the same moment cannot build two helpers over
     * the same file.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the long-lived singleton holds
            // no activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onCreate run again from onUpgrade without failing on a
            // table that still exists.
            TableUtils.createTableIfNotExists(connectionSource, CallLogEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PhoneEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AreaPhoneEntity.class);
        } catch (SQLException e) {
            // The error is only logged, so a table that failed to create surfaces later as failing
            // queries in its DAO.
            Log.e(TAG, "onCreate: ", e);
        }
    }

    /**
     * Only version 1 exists so far: a different version rebuilds the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that does not exist does not stop the other
            // drops.
            TableUtils.dropTable(connectionSource, CallLogEntity.class, true);
            TableUtils.dropTable(connectionSource, PhoneEntity.class, true);
            TableUtils.dropTable(connectionSource, AreaPhoneEntity.class, true);
        } catch (SQLException e) {
            Log.e(TAG, "onUpgrade: ", e);
        }
        // This runs even when a drop failed, so the tables are created again afterwards.
        onCreate(database, connectionSource);
    }
}
