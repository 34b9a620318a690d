/*
 * One stored push registration: current and previous token plus whether the server accepted them.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "token", indices = @Index(value = {"newToken", "oldToken"}, unique = true))
public class PushRegisterToken {
    // Leaving id at 0 lets inserts get an auto-assigned id.
    @PrimaryKey(autoGenerate = true)
    public int id = 0;

    public String newToken;
    public String oldToken;

    public boolean upload;
}
