/*
 * Keeps the home page's numbers in the phone table under a String id and returns a user's rows in
 * rowid order. Single-row methods return the number of affected rows. Batch insert and batch
 * delete run their loops inside callBatchTasks. Moving a number to the bottom means calling delete
 * and then insert on the same entity, in that order.
 */
package com.wellarel.dxmore.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.wellarel.dxmore.entity.PhoneEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页待拨号码（phone 表）。列表顺序即插入顺序：PhoneEntity has no order column, so rows are
 * read in SQLite rowid order, and a row deleted and inserted again ("置底") comes last.
 * Database errors are logged and the method returns 0 or an empty list.
 */
public class PhoneDao {
    private static final String TAG = "PhoneDao";
    private final Dao<PhoneEntity, String> dao;

    public PhoneDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(PhoneEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException("phone dao", e);
        }
    }

    /**
     * 该用户的号码，按插入顺序
     */
    public List<PhoneEntity> queryAllByUserId(int userId) {
        try {
            // SQLite gives a new row a rowid one above the current largest, so sorting by rowid
            // puts the newest insert last.
            return dao.queryBuilder().orderByRaw("rowid")
                    .where().eq("user", new SelectArg(userId)).query();
        } catch (SQLException e) {
            Log.e(TAG, "queryAllByUserId: ", e);
            return new ArrayList<>();
        }
    }

    /**
     * 插入到末尾；id 已存在时失败并返回 0
     */
    public int insert(PhoneEntity entity) {
        try {
            // A duplicate id makes create throw. The exception is caught below and the existing
            // row is left unchanged.
            return dao.create(entity);
        } catch (SQLException e) {
            Log.e(TAG, "insert: ", e);
            return 0;
        }
    }

    /**
     * 按列表顺序批量插入，在一个事务中完成；单条失败只跳过该条
     */
    public int insertBatch(List<PhoneEntity> list) {
        try {
            return dao.callBatchTasks(() -> {
                int count = 0;
                for (PhoneEntity entity : list) {
                    // The inner try is what lets a single bad row be skipped. Its error is logged
                    // and the loop goes on, while the outer catch only sees failures of the batch
                    // as a whole. For example, 5 rows with one duplicate id return 4.
                    try {
                        count += dao.create(entity);
                    } catch (SQLException e) {
                        Log.e(TAG, "insertBatch: " + entity.getId(), e);
                    }
                }
                return count;
            });
        } catch (Exception e) {
            Log.e(TAG, "insertBatch: ", e);
            return 0;
        }
    }

    /**
     * 按 id 保存该行的各列
     */
    public int update(PhoneEntity entity) {
        try {
            // update never inserts: an id with no row returns 0.
            return dao.update(entity);
        } catch (SQLException e) {
            Log.e(TAG, "update: ", e);
            return 0;
        }
    }

    /**
     * 按 id 删除
     */
    public int delete(PhoneEntity entity) {
        try {
            // Only the entity's id is used to find the row; its other fields are ignored.
            return dao.delete(entity);
        } catch (SQLException e) {
            Log.e(TAG, "delete: ", e);
            return 0;
        }
    }

    /**
     * 按 id 批量删除，在一个事务中逐条删除（不受单条语句参数个数的限制）
     */
    public int delete(List<PhoneEntity> list) {
        try {
            return dao.callBatchTasks(() -> {
                int count = 0;
                for (PhoneEntity entity : list) {
                    // Unlike insertBatch, there is no inner try here. One failing delete ends the
                    // loop, and the outer catch returns 0 even when earlier deletes had been
                    // counted.
                    count += dao.delete(entity);
                }
                return count;
            });
        } catch (Exception e) {
            Log.e(TAG, "delete: ", e);
            return 0;
        }
    }

    /**
     * 删除该号码的所有行
     */
    public int deleteByPhone(String phone) {
        try {
            DeleteBuilder<PhoneEntity, String> builder = dao.deleteBuilder();
            // The match is on the phone column alone, so rows with this number are removed for
            // every user.
            builder.where().eq("phone", new SelectArg(phone));
            return builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteByPhone: ", e);
            return 0;
        }
    }

    /**
     * 删除该用户的所有号码
     */
    public int deleteByUser(int userId) {
        try {
            DeleteBuilder<PhoneEntity, String> builder = dao.deleteBuilder();
            // Removes all of the user's rows in a single statement and returns how many went.
            builder.where().eq("user", new SelectArg(userId));
            return builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteByUser: ", e);
            return 0;
        }
    }
}
