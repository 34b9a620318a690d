/*
 * Room access to the PriceAlarmSetting table. The service inserts a row, reads it back by pair and
 * direction, updates it once the server confirms, and fetches and deletes it by id when a trigger
 * arrives.
 */
package com.ixvimex.portfolio.push.alarm;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface PriceAlarmSettingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPriceAlarmSetting(PriceAlarmSetting priceAlarmSetting);

    @Update
    void updatePriceAlarmSetting(PriceAlarmSetting priceAlarmSetting);

    @Delete
    void deletePriceAlarmSetting(PriceAlarmSetting priceAlarmSetting);

    /**
     * Room re-emits this LiveData whenever the table changes.
     */
    @Query("SELECT * FROM PriceAlarmSetting")
    LiveData<List<PriceAlarmSetting>> queryPriceAlarmSettingLiveData();

    @Query("SELECT * FROM PriceAlarmSetting")
    List<PriceAlarmSetting> queryPriceAlarmSetting();

    /**
     * Returns null when no row has this id, and the push handler checks for that.
     */
    @Query("SELECT * FROM PriceAlarmSetting WHERE id = :id")
    PriceAlarmSetting queryPriceAlarmSetting(int id);

    @Query("SELECT * FROM PriceAlarmSetting WHERE base = :base AND quote = :quote AND market = :market")
    List<PriceAlarmSetting> queryPriceAlarmSetting(String base, String quote, String market);

    @Query("SELECT * FROM PriceAlarmSetting WHERE base = :base AND quote = :quote AND market = :market AND alarmway = :alarmWay")
    PriceAlarmSetting queryPriceAlarmSetting(String base, String quote, String market, int alarmWay);

    /**
     * Deletes every direction for the pair on that market, not just a single alarm.
     */
    @Query("DELETE FROM PriceAlarmSetting WHERE base = :base AND quote = :quote AND market = :market")
    void deletePriceAlarmSetting(String base, String quote, String market);
}
