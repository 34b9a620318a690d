/*
 * Defines the SQLite schema for API keys, trade history, deposit and withdrawal history, balance
 * snapshots and price data, with foreign keys tying every per-key table to key_info. The helper
 * has no file name, which SQLiteOpenHelper treats as an in-memory database, and it uses schema
 * version 1. onConfigure turns on foreign keys for each connection before onCreate builds all
 * tables and indexes inside one transaction.
 */
package com.ixvimex.portfolio.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MarketDatabase extends SQLiteOpenHelper {
    /**
     * Runs on every connection, outside any transaction, so the foreign keys below are enforced.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("PRAGMA foreign_keys=ON");
        db.execSQL("create table if not exists key_info(apikey varchar(64) primary key,secretkey text,valid integer)");
        // The unique constraint makes a second insert of the same apikey, timestamp, pair and
        // tradeway fail instead of adding a duplicate trade.
        db.execSQL("create table if not exists trade_history(id integer primary key,apikey varchar(64),timestamp integer,base char(10),quote char(10),amount real,total real,feecoin char(10),fee real,tradeway integer,unique(apikey, timestamp, base, quote, tradeway),foreign key(apikey) references key_info(apikey))");
        db.execSQL("create index trade_index on trade_history(base, quote, timestamp, tradeway)");
        db.execSQL("create table if not exists deposit_withdraw_history(id integer primary key,apikey varchar(64),actionway integer,currency char(10),amount real,timestamp integer,unique(apikey, actionway, currency, timestamp),foreign key(apikey) references key_info(apikey))");
        db.execSQL("create index deposit_withdraw_index on deposit_withdraw_history(actionway, currency, timestamp)");
        // Balances have no unique constraint, so several snapshots for the same key, timestamp and
        // currency are all kept.
        db.execSQL("create table if not exists balances(id integer primary key,apikey varchar(64),timestamp integer,currency char(10),amount real,foreign key(apikey) references key_info(apikey))");
        db.execSQL("create index balances_index on balances(timestamp, currency)");
        db.execSQL("create table if not exists history_price(id integer primary key,timestamp integer,base char(10),quote char(10),high real,low real,open real,close real,volume real,unique(timestamp, base, quote))");
        db.execSQL("create index history_price_index on history_price(timestamp, base, quote)");
        // Holds at most one price per timestamp, base and quote.
        db.execSQL("create table if not exists market_price(id integer primary key,timestamp integer,base char(10),quote char(10),price real,unique(timestamp, base, quote))");
        db.execSQL("create index market_price_index on market_price(timestamp, base, quote)");
        // Marking success before endTransaction commits every table at once; if this step is
        // skipped, endTransaction rolls back all of them.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected MarketDatabase() {
        // A null name selects an in-memory database, so its contents last only as long as the open
        // connection.
        super(null, null, 1, new SQLiteDatabase.OpenParams.Builder().build());
    }
}
