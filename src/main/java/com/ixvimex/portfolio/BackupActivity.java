/*
 * Walks the user through an 18-word backup list received as the intent's "data" extra, then checks
 * that they wrote it down. The word list is shown as six pages of three words, stepped by
 * Previous/Done through mCurrentPage. Reaching page 7 swaps to a verification page that asks for
 * three distinct random positions. Matching all three switches to a success page and stores the
 * time in PortfolioPreference. A stored time greater than 0 makes later visits open directly on
 * that success page, where "backup again" restarts at page 1. The three pages are sibling layouts,
 * and exactly one is set VISIBLE at a time.
 */
package com.ixvimex.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.portfolio.cryptopia_tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.word1_title)
    TextView mWord1Title;
    @BindView(R.id.word1)
    TextView mWord1;
    @BindView(R.id.word2_title)
    TextView mWord2Title;
    @BindView(R.id.word2)
    TextView mWord2;
    @BindView(R.id.word3_title)
    TextView mWord3Title;
    @BindView(R.id.word3)
    TextView mWord3;
    @BindView(R.id.previous)
    Button mPreviousBtn;
    @BindView(R.id.done)
    Button mDoneBtn;
    @BindView(R.id.first_line_title)
    TextView mFirstLineTitle;
    @BindView(R.id.first_line_edit)
    EditText mFirstLineEdit;
    @BindView(R.id.second_line_title)
    TextView mSecondLineTitle;
    @BindView(R.id.second_line_edit)
    EditText mSecondLineEdit;
    @BindView(R.id.third_line_title)
    TextView mThirdLineTitle;
    @BindView(R.id.third_line_edit)
    EditText mThirdLineEdit;
    @BindView(R.id.verify_btn)
    Button mVerifyBtn;
    @BindView(R.id.last_backup_time)
    TextView mLastBackup;
    @BindView(R.id.backup_again)
    Button mBackupAgainBtn;
    @BindView(R.id.first_line_wrong)
    TextView mFirstLineWrong;
    @BindView(R.id.second_line_wrong)
    TextView mSecondLineWrong;
    @BindView(R.id.third_line_wrong)
    TextView mThirdLineWrong;
    @BindView(R.id.words_page)
    LinearLayout mWordsPage;
    @BindView(R.id.verify_page)
    LinearLayout mVerifyPage;
    @BindView(R.id.backup_success_page)
    LinearLayout mBackupSuccPage;

    /**
     * Holds exactly 18 words once initView passes its check; it is 0-based, while page numbers and
     * verify indices are 1-based.
     */
    private List<String> mWords = null;
    /**
     * Values 1..6 are word pages, and page n shows words 3n-2..3n; 7 means the verification page
     * is showing.
     */
    private int mCurrentPage = 1;
    /**
     * The three verify indices are 1-based positions in 1..18, sorted so first < second < third
     * after switchToVerifyPage; they stay 0 until then.
     */
    private int mFirstVerifyWordIndex = 0;
    private int mSecondVerifyWordIndex = 0;
    private int mThirdVerifyWordIndex = 0;


    @Override
    public void onBackPressed() {
        // Back from verification returns to the last word page (6) instead of leaving the
        // activity; from any other page it leaves.
        if (mVerifyPage.isShown()) {
            mCurrentPage = 6;
            resolveWordPageStep();
            mWordsPage.setVisibility(View.VISIBLE);
            mVerifyPage.setVisibility(View.GONE);
            mBackupSuccPage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Binding must happen before initView, which reads the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        //bind toolbar event to navigation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // receive the backup words from the intent
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // finish() does not stop this method, so the size check below returns explicitly;
            // otherwise get(0..2) could run on a short or null list.
            mWords = intent.getStringArrayListExtra("data");

            if (mWords == null || mWords.size() != 18) {
                finish();
                return;
            }

            mWord1.setText(mWords.get(0));
            mWord2.setText(mWords.get(1));
            mWord3.setText(mWords.get(2));

            // Previous starts hidden because page 1 has nothing before it; resolveWordPageStep
            // keeps this rule for later pages.
            mPreviousBtn.setVisibility(View.INVISIBLE);
            mPreviousBtn.setOnClickListener(this);
            mDoneBtn.setOnClickListener(this);

            // The default 0 means no verified backup yet; any positive stored time skips straight
            // to the success page.
            long backupTime = PortfolioPreference.getLong("key_backup_last_backup_time", 0L);
            if (backupTime > 0) {
                switchToCompletePage(backupTime);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.previous) {
            // Previous is invisible on page 1, and Done on page 6 moves to 7, so these buttons
            // keep the counter within 1..7.
            mCurrentPage--;
            resolveWordPageStep();
        } else if (v.getId() == R.id.done) {
            mCurrentPage++;
            resolveWordPageStep();
        } else if (v.getId() == R.id.backup_again) {
            backupAgain();
        } else if (v.getId() == R.id.verify_btn) {
            resolveClickVerify();
        }
    }


    private void backupAgain() {
        // Restarts from page 1 with the same words; the stored backup time is left in place.
        mCurrentPage = 1;
        resolveWordPageStep();
        mWordsPage.setVisibility(View.VISIBLE);
        mVerifyPage.setVisibility(View.GONE);
        mBackupSuccPage.setVisibility(View.GONE);
    }


    private void resolveClickVerify() {
        // Input is trimmed, so " word " matches "word"; whitespace-only input trims to "" and is
        // then treated as empty.
        String firstLine = mFirstLineEdit.getText().toString();
        if (!TextUtils.isEmpty(firstLine)) {
            firstLine = firstLine.trim();
        }

        String secondLine = mSecondLineEdit.getText().toString();
        if (!TextUtils.isEmpty(secondLine)) {
            secondLine = secondLine.trim();
        }
        String thirdLine = mThirdLineEdit.getText().toString();
        if (!TextUtils.isEmpty(thirdLine)) {
            thirdLine = thirdLine.trim();
        }

        // The index minus 1 converts the 1-based position to the list index. Each error label is
        // only ever shown here and only hidden in switchToVerifyPage, so a label stays visible
        // after a later correct entry until that page is rebuilt.
        if (TextUtils.isEmpty(firstLine) || (!firstLine.equals(mWords.get(mFirstVerifyWordIndex - 1)))) {
            mFirstLineWrong.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(secondLine) || (!secondLine.equals(mWords.get(mSecondVerifyWordIndex - 1)))) {
            mSecondLineWrong.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(thirdLine) || (!thirdLine.equals(mWords.get(mThirdVerifyWordIndex - 1)))) {
            mThirdLineWrong.setVisibility(View.VISIBLE);
        }

        // Completion requires all three exact, case-sensitive matches, and the current time
        // becomes the recorded backup time.
        if (firstLine.equals(mWords.get(mFirstVerifyWordIndex - 1)) &&
                secondLine.equals(mWords.get(mSecondVerifyWordIndex - 1)) &&
                thirdLine.equals(mWords.get(mThirdVerifyWordIndex - 1))) {
            switchToCompletePage(System.currentTimeMillis());
        }
    }


    private void resolveWordPageStep() {
        // At page 7 the range check below is skipped, so the hidden words page keeps page 6's
        // content for when back returns there.
        if (mCurrentPage == 7) {
            switchToVerifyPage();
        }

        if (mCurrentPage > 0 && mCurrentPage < 7) {
            // For page 2 the titles read 4, 5 and 6, and the words come from list indices 3, 4 and
            // 5.
            mWord1Title.setText(String.valueOf(mCurrentPage * 3 - 2));
            mWord2Title.setText(String.valueOf(mCurrentPage * 3 - 1));
            mWord3Title.setText(String.valueOf(mCurrentPage * 3 + 0));

            mWord1.setText(mWords.get(mCurrentPage * 3 - 3));
            mWord2.setText(mWords.get(mCurrentPage * 3 - 2));
            mWord3.setText(mWords.get(mCurrentPage * 3 - 1));

            if (mCurrentPage == 1) {
                mPreviousBtn.setVisibility(View.INVISIBLE);
            } else {
                mPreviousBtn.setVisibility(View.VISIBLE);
            }

            // On the final page the forward button is labeled as done; pressing it leads to page 7
            // and verification.
            if (mCurrentPage == 6) {
                mDoneBtn.setText(R.string.wallet_detail_backup_done);
            } else {
                mDoneBtn.setText(R.string.wallet_detail_backup_next);
            }
        }
    }

    private void switchToVerifyPage() {
        mFirstLineWrong.setVisibility(View.INVISIBLE);
        mSecondLineWrong.setVisibility(View.INVISIBLE);
        mThirdLineWrong.setVisibility(View.INVISIBLE);

        mWordsPage.setVisibility(View.GONE);
        mVerifyPage.setVisibility(View.VISIBLE);
        // Math.random()*18 lies in [0,18), so the cast gives 0..17, and plus 1 gives a position in
        // 1..18; the loops redraw until all three differ.
        int firstVerifyWordIndex = (int) (Math.random() * 18) + 1;
        int secondVerifyWordIndex = (int) (Math.random() * 18) + 1;
        while (secondVerifyWordIndex == firstVerifyWordIndex) {
            secondVerifyWordIndex = (int) (Math.random() * 18) + 1;
        }
        int thirdVerifyWordIndex = (int) (Math.random() * 18) + 1;
        while (thirdVerifyWordIndex == firstVerifyWordIndex || thirdVerifyWordIndex == secondVerifyWordIndex) {
            thirdVerifyWordIndex = (int) (Math.random() * 18) + 1;
        }

        // Sorts three values without a list. With draws 12, 3 and 7: min 3, max 12, middle 22-3-12
        // = 7.
        mFirstVerifyWordIndex = Math.min(firstVerifyWordIndex, Math.min(secondVerifyWordIndex, thirdVerifyWordIndex));
        mThirdVerifyWordIndex = Math.max(firstVerifyWordIndex, Math.max(secondVerifyWordIndex, thirdVerifyWordIndex));
        mSecondVerifyWordIndex = firstVerifyWordIndex + secondVerifyWordIndex + thirdVerifyWordIndex - mFirstVerifyWordIndex - mThirdVerifyWordIndex;

        // Produces a title such as "7/18:"; this format call uses the default locale.
        String title = String.format("%d/18:", mFirstVerifyWordIndex);
        mFirstLineTitle.setText(title);
        mFirstLineEdit.setHint(getString(R.string.wallet_detail_backup_verify_hint, String.valueOf(mFirstVerifyWordIndex)));

        title = String.format("%d/18:", mSecondVerifyWordIndex);
        mSecondLineTitle.setText(title);
        mSecondLineEdit.setHint(getString(R.string.wallet_detail_backup_verify_hint, String.valueOf(mSecondVerifyWordIndex)));

        title = String.format("%d/18:", mThirdVerifyWordIndex);
        mThirdLineTitle.setText(title);
        mThirdLineEdit.setHint(getString(R.string.wallet_detail_backup_verify_hint, String.valueOf(mThirdVerifyWordIndex)));

        mVerifyBtn.setText(getString(R.string.wallet_detail_backup_verify));
        // The verify listener is attached only here, so the button responds only after the
        // verification page has been built.
        mVerifyBtn.setOnClickListener(this);
    }

    private void switchToCompletePage(long timestamp) {
        mWordsPage.setVisibility(View.GONE);
        mVerifyPage.setVisibility(View.GONE);
        mBackupSuccPage.setVisibility(View.VISIBLE);

        mLastBackup.setVisibility(View.VISIBLE);
        // Formats the time as month/day/year with a 24-hour clock, in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String formattedTime = simpleDateFormat.format(new Date(timestamp));
        mLastBackup.setText(getString(R.string.wallet_detail_backup_succ_last_backup, formattedTime));

        // Also runs when initView passes the already-stored time, which simply rewrites the same
        // value.
        PortfolioPreference.putLong("key_backup_last_backup_time", timestamp);
        // "Backup again" gets its listener only once the success page has been shown.
        mBackupAgainBtn.setOnClickListener(this);
    }
}
