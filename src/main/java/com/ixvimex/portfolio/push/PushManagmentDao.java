/*
 * Data access for the token table: conflicting inserts or updates abort, for example when they
 * repeat an existing newToken/oldToken pair, and the query reads the newest row.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface PushManagmentDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insertToken(PushRegisterToken pushToken);

    @Update(onConflict = OnConflictStrategy.ABORT)
    public void updateToken(PushRegisterToken pushToken);

    /**
     * Returns the row with the highest id, or null when the table is empty.
     */
    @Query("select * from token order by id desc limit 1")
    public PushRegisterToken queryToken();
}
