/*
 * Wraps ORMLite access to callLog rows. It creates a row when a call is made, updates rows, looks
 * one up by phoneId, lists a user's rows in id order and deletes by session once they are
 * uploaded. Each method catches SQLException itself, so callers see failures only as 0, null or an
 * empty list. They cannot tell an empty result from a database error.
 */
package com.wellarel.dxmore.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.wellarel.dxmore.entity.CallLogEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地通话记录（callLog 表）：拨号前保存，上传成功后按 session 删除，表中留下的都是待上传的记录。
 * Database errors are logged and the method returns 0, null or an empty list.
 */
public class CallLogDao {
    private static final String TAG = "CallLogDao";
    private final Dao<CallLogEntity, Integer> dao;

    public CallLogDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(CallLogEntity.class);
        } catch (SQLException e) {
            // A failed getDao is rethrown unchecked, so no CallLogDao exists without a working
            // dao.
            throw new IllegalStateException("callLog dao", e);
        }
    }

    /**
     * 新增一条记录；phoneId 或 session 重复时失败并返回 0
     */
    public int create(CallLogEntity entity) {
        try {
            // create returns the number of rows inserted: 1 on success, 0 after a logged failure.
            return dao.create(entity);
        } catch (SQLException e) {
            Log.e(TAG, "create: ", e);
            return 0;
        }
    }

    /**
     * 按 id 更新
     */
    public int update(CallLogEntity entity) {
        try {
            // The row is matched by the entity's id. If no row has that id, nothing is written and
            // 0 is returned.
            return dao.update(entity);
        } catch (SQLException e) {
            Log.e(TAG, "update: ", e);
            return 0;
        }
    }

    /**
     * 按号码行的 id 查找拨号记录，没有时返回 null
     */
    public CallLogEntity queryLogByPhoneId(String phoneId) {
        try {
            // If several rows share a phoneId, queryForFirst returns just one of them.
            return dao.queryBuilder().where().eq("phoneId", new SelectArg(phoneId)).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "queryLogByPhoneId: ", e);
            return null;
        }
    }

    /**
     * 上传成功后删除该 session 的记录
     */
    public int deleteBySession(String session) {
        try {
            DeleteBuilder<CallLogEntity, Integer> builder = dao.deleteBuilder();
            // Returns the number of rows deleted, which is 0 when the session has none left.
            builder.where().eq("session", new SelectArg(session));
            return builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteBySession: ", e);
            return 0;
        }
    }

    /**
     * 该用户所有待上传的记录，按保存顺序
     */
    public List<CallLogEntity> queryAllByUserId(int userId) {
        try {
            // The ascending id sort is what gives save order, since SQLite promises no order
            // without ORDER BY.
            return dao.queryBuilder().orderBy("id", true)
                    .where().eq("user", new SelectArg(userId)).query();
        } catch (SQLException e) {
            Log.e(TAG, "queryAllByUserId: ", e);
            return new ArrayList<>();
        }
    }
}
