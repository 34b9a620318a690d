/*
 * Room database at schema version 1 holding price alarm settings and the push registration token,
 * with one DAO getter per table.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.ixvimex.portfolio.push.alarm.PriceAlarmSetting;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSettingDao;

@Database(entities = {PriceAlarmSetting.class, PushRegisterToken.class}, version = 1, exportSchema = false)
public abstract class PushDatabase extends RoomDatabase {

    public abstract PriceAlarmSettingDao getPriceAlarmSettingDao();

    public abstract PushManagmentDao getPushManagmentDao();
}
