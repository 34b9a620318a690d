/*
 * Binds each view field of BackupActivity to the view with its id inside the given source view.
 * Utils.findRequiredViewAsType fails with an exception naming the field if a view is missing or
 * has the wrong type. No click listeners are set here; the activity attaches its own in code.
 * unbind nulls every field and the target reference, and it may run once only, since a second call
 * throws.
 */
package com.ixvimex.portfolio;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public class BackupActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private BackupActivity target;

  public BackupActivity_ViewBinding(BackupActivity target, View source) {
    this.target = target;

    // The quoted description only feeds the error message, so a missing or mistyped view is
    // reported by its field name.
    target.mWord1Title = Utils.findRequiredViewAsType(source, R.id.word1_title, "field 'mWord1Title'", TextView.class);
    target.mWord1 = Utils.findRequiredViewAsType(source, R.id.word1, "field 'mWord1'", TextView.class);
    target.mWord2Title = Utils.findRequiredViewAsType(source, R.id.word2_title, "field 'mWord2Title'", TextView.class);
    target.mWord2 = Utils.findRequiredViewAsType(source, R.id.word2, "field 'mWord2'", TextView.class);
    target.mWord3Title = Utils.findRequiredViewAsType(source, R.id.word3_title, "field 'mWord3Title'", TextView.class);
    target.mWord3 = Utils.findRequiredViewAsType(source, R.id.word3, "field 'mWord3'", TextView.class);
    target.mPreviousBtn = Utils.findRequiredViewAsType(source, R.id.previous, "field 'mPreviousBtn'", Button.class);
    target.mDoneBtn = Utils.findRequiredViewAsType(source, R.id.done, "field 'mDoneBtn'", Button.class);
    target.mFirstLineTitle = Utils.findRequiredViewAsType(source, R.id.first_line_title, "field 'mFirstLineTitle'", TextView.class);
    target.mFirstLineEdit = Utils.findRequiredViewAsType(source, R.id.first_line_edit, "field 'mFirstLineEdit'", EditText.class);
    target.mSecondLineTitle = Utils.findRequiredViewAsType(source, R.id.second_line_title, "field 'mSecondLineTitle'", TextView.class);
    target.mSecondLineEdit = Utils.findRequiredViewAsType(source, R.id.second_line_edit, "field 'mSecondLineEdit'", EditText.class);
    target.mThirdLineTitle = Utils.findRequiredViewAsType(source, R.id.third_line_title, "field 'mThirdLineTitle'", TextView.class);
    target.mThirdLineEdit = Utils.findRequiredViewAsType(source, R.id.third_line_edit, "field 'mThirdLineEdit'", EditText.class);
    target.mVerifyBtn = Utils.findRequiredViewAsType(source, R.id.verify_btn, "field 'mVerifyBtn'", Button.class);
    target.mLastBackup = Utils.findRequiredViewAsType(source, R.id.last_backup_time, "field 'mLastBackup'", TextView.class);
    target.mBackupAgainBtn = Utils.findRequiredViewAsType(source, R.id.backup_again, "field 'mBackupAgainBtn'", Button.class);
    target.mFirstLineWrong = Utils.findRequiredViewAsType(source, R.id.first_line_wrong, "field 'mFirstLineWrong'", TextView.class);
    target.mSecondLineWrong = Utils.findRequiredViewAsType(source, R.id.second_line_wrong, "field 'mSecondLineWrong'", TextView.class);
    target.mThirdLineWrong = Utils.findRequiredViewAsType(source, R.id.third_line_wrong, "field 'mThirdLineWrong'", TextView.class);
    target.mWordsPage = Utils.findRequiredViewAsType(source, R.id.words_page, "field 'mWordsPage'", LinearLayout.class);
    target.mVerifyPage = Utils.findRequiredViewAsType(source, R.id.verify_page, "field 'mVerifyPage'", LinearLayout.class);
    target.mBackupSuccPage = Utils.findRequiredViewAsType(source, R.id.backup_success_page, "field 'mBackupSuccPage'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BackupActivity target = this.target;
    // This guard makes a repeated unbind fail loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, and the local copy is used for the nulling
    // below.
    this.target = null;

    // Nulling each field drops the activity's references to the views, so they can be collected
    // once the binding is released.
    target.mWord1Title = null;
    target.mWord1 = null;
    target.mWord2Title = null;
    target.mWord2 = null;
    target.mWord3Title = null;
    target.mWord3 = null;
    target.mPreviousBtn = null;
    target.mDoneBtn = null;
    target.mFirstLineTitle = null;
    target.mFirstLineEdit = null;
    target.mSecondLineTitle = null;
    target.mSecondLineEdit = null;
    target.mThirdLineTitle = null;
    target.mThirdLineEdit = null;
    target.mVerifyBtn = null;
    target.mLastBackup = null;
    target.mBackupAgainBtn = null;
    target.mFirstLineWrong = null;
    target.mSecondLineWrong = null;
    target.mThirdLineWrong = null;
    target.mWordsPage = null;
    target.mVerifyPage = null;
    target.mBackupSuccPage = null;
  }
}
