/*
 * Finds the outgoing call in the device call log to a given number whose time lies closest to a
 * reference moment, and returns its details, or null. The query filters by number and sorts newest
 * first. The loop relies on that order: it stops at the first call older than the slide time,
 * skips calls newer than the hang-up time, and keeps the best candidate. Reading the call log
 * needs the READ_CALL_LOG permission.
 */
package com.wellarel.dxmore.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.entity.ContentResolverEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

// 通话记录
public class CallLogUtil {


    public static ContentResolverEntity getCallLogLimit(Context mContext, CallLogEntity entity) {
        ContentResolver cr = mContext.getContentResolver();
        String[] queryFields =new String[]{
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE
        };
        String whereClause = CallLog.Calls.NUMBER + "=?";// 查询条件
        String[] whereArgs = new String[]{entity.getPhone()};// 查询条件的参数
        String sortOrder = CallLog.Calls.DATE + " DESC"; // 按日期降序

        Cursor cursor = cr.query(
                CallLog.Calls.CONTENT_URI, // 查询通话记录的URI
                queryFields,
                whereClause,
                whereArgs,
                sortOrder);
        ContentResolverEntity info =null;

        // Only differences below this starting bound are accepted. A row replaces the current pick
        // only when its difference is strictly smaller, so on a tie the newer row, which is seen
        // first, is kept.
        int bestDiff =10000;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
                if(typeIndex<0){
                    continue;
                }
                int type = cursor.getInt(typeIndex);
                if (type == CallLog.Calls.OUTGOING_TYPE) {// 判断是否为已拨电话

                    int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
                    if(dateIndex<0){
                        continue;
                    }
                    long dateLong = cursor.getLong(dateIndex);
                    Date dateTime = new Date(dateLong);
                    //不在呼出接通时间后打出的电话不算
                    if(entity.getSlideTime() != null && !entity.getSlideTime().isEmpty() && dateTime.before(DateUtils.parseDate(entity.getSlideTime()))){
                        // Rows arrive in descending date order, so once one call predates the
                        // slide time, every remaining row is older too and none can qualify.
                        break;
                    }
                    //不在呼出挂断时间前打出的电话不算
                    if(entity.getHungUpTime() != null && !entity.getHungUpTime().isEmpty() && dateTime.after(DateUtils.parseDate(entity.getHungUpTime()))){
                        // A call after the hang-up time is skipped rather than ending the loop,
                        // because older rows that come later may still fall inside the window.
                        continue;
                    }
                    //两者相差默认为信号或者接通
                    int diffSeconds = DateUtils.differentMillissByMillisecond(
                            dateTime,
                            DateUtils.parseDate(
                                    entity.getSignalTime() != null && !entity.getSignalTime().isEmpty() ? entity.getSignalTime() : entity.getSlideTime()));
                    if(diffSeconds <bestDiff){
                        info=new ContentResolverEntity();
                        bestDiff =diffSeconds;
                        int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                        String name ;
                        if(nameIndex < 0){
                            name ="未备注联系人";
                        }else{
                            name = cursor.getString(nameIndex);// 获取已拨电话的联系人
                        }

                        int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
                        int duration = durationIndex < 0 ? 0 : cursor.getInt(durationIndex);// 获取已拨电话的通话时长

                        info.setName(name);
                        info.setNumber(entity.getPhone());
                        // Uses the pattern DateUtils.YYYY_MM_DD_HH_MM_SS in the default locale.
                        info.setDate(new SimpleDateFormat(DateUtils.YYYY_MM_DD_HH_MM_SS).format(dateTime));
                        info.setDuration(duration);
                        info.setType(CallLog.Calls.OUTGOING_TYPE);
                    }

                }
            }
            cursor.close();
        }
        // Null when the query returns no cursor or no outgoing row passes the filters and the
        // bound.
        return info;
    }

}
