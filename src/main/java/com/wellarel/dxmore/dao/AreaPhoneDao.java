/*
 * Reads and writes the areaPhone table through an ORMLite Dao taken from the shared
 * DatabaseHelper. It can check whether a segment is stored, read every row, clear the table and
 * bulk insert. Replacing the segment list means calling deleteAllAreaPhone and then insertBatch,
 * and each call runs on its own.
 */
package com.wellarel.dxmore.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.wellarel.dxmore.entity.AreaPhoneEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地号段（areaPhone 表），只保存用户所在城市的号段，用于判断号码是否外地。
 * Database errors are logged and the method returns 0, false or an empty list.
 */
public class AreaPhoneDao {
    private static final String TAG = "AreaPhoneDao";
    private final Dao<AreaPhoneEntity, Integer> dao;

    public AreaPhoneDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(AreaPhoneEntity.class);
        } catch (SQLException e) {
            // A failed getDao is rethrown unchecked, so construction fails instead of leaving dao
            // null.
            throw new IllegalStateException("areaPhone dao", e);
        }
    }

    /**
     * 号段（号码前 7 位）是否在本地号段中
     */
    public boolean containsSegment(String segment) {
        try {
            // SelectArg binds the segment as a parameter. countOf() > 0 is true for one or more
            // matching rows, so duplicate segments do no harm.
            return dao.queryBuilder().where().eq("segment", new SelectArg(segment)).countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, "containsSegment: ", e);
            return false;
        }
    }

    public List<AreaPhoneEntity> queryAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "queryAll: ", e);
            return new ArrayList<>();
        }
    }

    public int deleteAllAreaPhone() {
        try {
            // A delete builder with no where clause removes every row, and the number removed is
            // returned.
            return dao.deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteAllAreaPhone: ", e);
            return 0;
        }
    }

    /**
     * 批量插入，在一个事务中完成
     */
    public int insertBatch(List<AreaPhoneEntity> list) {
        try {
            // If any create throws, the exception leaves the lambda, the catch below logs it and 0
            // is returned, even when earlier rows had already been counted.
            return dao.callBatchTasks(() -> {
                int count = 0;
                for (AreaPhoneEntity entity : list) {
                    count += dao.create(entity);
                }
                return count;
            });
        } catch (Exception e) {
            Log.e(TAG, "insertBatch: ", e);
            return 0;
        }
    }
}
