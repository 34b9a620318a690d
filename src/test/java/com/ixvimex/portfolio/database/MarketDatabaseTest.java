package com.ixvimex.portfolio.database;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketDatabaseTest {

    // The helper opens its database (in memory, as it has no name) and creates the schema
    @Test
    public void opensAndCreatesItsTables() {
        SQLiteDatabase db = new MarketDatabase() { }.getWritableDatabase();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
                new String[] {"trade_history"})) {
            assertTrue(c.moveToFirst());
        }
    }
}
