/*
 * Implements the token DAO with prepared SQL. Two adapters copy PushRegisterToken fields into
 * statement parameters, each write runs inside a transaction, and the query maps the first cursor
 * row back into an object. Values pass through unchanged apart from the boolean, which is stored
 * as 1 or 0.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class PushManagmentDao_Impl implements PushManagmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPushRegisterToken;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPushRegisterToken;

  public PushManagmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushRegisterToken = new EntityInsertionAdapter<PushRegisterToken>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns one, e.g. the first
        // insert into an empty table gets id 1; a non-zero id is inserted as given.
        return "INSERT OR ABORT INTO `token`(`id`,`newToken`,`oldToken`,`upload`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushRegisterToken value) {
        stmt.bindLong(1, value.id);
        // Null strings are bound as SQL NULL, since bindString does not accept null.
        if (value.newToken == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.newToken);
        }
        if (value.oldToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.oldToken);
        }
        final int _tmp;
        // upload is stored as INTEGER 1 for true and 0 for false.
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__updateAdapterOfPushRegisterToken = new EntityDeletionOrUpdateAdapter<PushRegisterToken>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and as the WHERE key, so the row keeps its id;
        // if no row has that id, nothing changes.
        return "UPDATE OR ABORT `token` SET `id` = ?,`newToken` = ?,`oldToken` = ?,`upload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushRegisterToken value) {
        stmt.bindLong(1, value.id);
        if (value.newToken == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.newToken);
        }
        if (value.oldToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.oldToken);
        }
        final int _tmp;
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insertToken(PushRegisterToken pushToken) {
    // The write commits only if setTransactionSuccessful is reached; an exception from the adapter
    // skips it, and endTransaction then rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushRegisterToken.insert(pushToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateToken(PushRegisterToken pushToken) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPushRegisterToken.handle(pushToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PushRegisterToken queryToken() {
    final String _sql = "select * from token order by id desc limit 1";
    // The query takes no arguments, so zero parameter slots are acquired.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNewToken = _cursor.getColumnIndexOrThrow("newToken");
      final int _cursorIndexOfOldToken = _cursor.getColumnIndexOrThrow("oldToken");
      final int _cursorIndexOfUpload = _cursor.getColumnIndexOrThrow("upload");
      final PushRegisterToken _result;
      // With an empty table moveToFirst fails and null is returned.
      if(_cursor.moveToFirst()) {
        _result = new PushRegisterToken();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.newToken = _cursor.getString(_cursorIndexOfNewToken);
        _result.oldToken = _cursor.getString(_cursorIndexOfOldToken);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        // Any non-zero stored value reads back as true.
        _result.upload = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released in finally, so both happen on
      // exceptions too.
      _cursor.close();
      _statement.release();
    }
  }
}
