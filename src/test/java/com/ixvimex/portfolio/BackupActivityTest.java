/*
 * Drives BackupActivity under Robolectric through three views: eighteen words shown three per page
 * over six pages, a check page that asks for three of them, and a success page showing the stored
 * backup time. Each test starts with open, which keeps the built activity in the field that every
 * view helper reads, so open must come before any helper. Expected pages and asked words are
 * worked out from the fixed word list, and the stored time is read back from PortfolioPreference.
 */
package com.ixvimex.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    /**
     * Exactly eighteen words, the count the screen accepts in these tests; position n (1-based)
     * sits at index n - 1.
     */
    private static final ArrayList<String> WORDS = new ArrayList<>(Arrays.asList("apple", "brick", "cloud",
            "delta", "eagle", "flame", "grape", "house", "ivory", "jelly", "knife", "lemon", "mango", "noble",
            "ocean", "piano", "queen", "river"));
    private static final int[] LINES = {R.id.first_line_title, R.id.second_line_title, R.id.third_line_title};
    private static final int[] EDITS = {R.id.first_line_edit, R.id.second_line_edit, R.id.third_line_edit};
    private static final int[] WRONGS = {R.id.first_line_wrong, R.id.second_line_wrong, R.id.third_line_wrong};

    private BackupActivity activity;

    /**
     * A null list leaves the intent without the "data" extra, which the last test uses to check
     * that the screen closes.
     */
    private BackupActivity open(ArrayList<String> words) {
        Intent intent = new Intent();
        if (words != null) {
            intent.putStringArrayListExtra("data", words);
        }
        activity = Robolectric.buildActivity(BackupActivity.class, intent).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The page as "title word, title word, title word". */
    private String page() {
        return text(R.id.word1_title) + " " + text(R.id.word1) + ", " + text(R.id.word2_title) + " "
                + text(R.id.word2) + ", " + text(R.id.word3_title) + " " + text(R.id.word3);
    }

    /**
     * Page p starts at word 3p - 2; for page 2, first is 4 and the result is "4 delta, 5 eagle, 6
     * flame", each list index being one less than the position.
     */
    private String expectedPage(int page) {
        int first = page * 3 - 2;
        return first + " " + WORDS.get(first - 1) + ", " + (first + 1) + " " + WORDS.get(first) + ", "
                + (first + 2) + " " + WORDS.get(first + 1);
    }

    /** The 1-based word position the check page asks for on a line, read from its "n/18:" title. */
    private int asked(int line) {
        String title = text(LINES[line]);
        // Fails with the title as message unless it is digits, slash, 18, colon; for "7/18:" the
        // part before the slash gives 7.
        assertTrue(title, title.matches("\\d+/18:"));
        return Integer.parseInt(title.substring(0, title.indexOf('/')));
    }

    private void pagesToCheck() {
        // Five Next clicks reach page 6, and the sixth click is the Done button that opens the
        // check page.
        for (int page = 1; page <= 6; page++) {
            click(R.id.done);
        }
        assertEquals(View.VISIBLE, visibility(R.id.verify_page));
    }

    // Six pages of three words, the check of three positions, the success page
    @Test
    public void wordsShowInSixPagesThenTheCheckStoresTheTimeAndShowsSuccess() {
        open(WORDS);
        for (int page = 1; page <= 6; page++) {
            assertEquals(expectedPage(page), page());
            assertEquals(page == 1 ? View.INVISIBLE : View.VISIBLE, visibility(R.id.previous));
            assertEquals(page == 6 ? "Done" : "Next", text(R.id.done));
            // Going back from page 3 shows page 2 again; the extra Next returns to page 3 so the
            // loop's own click still moves forward one page.
            if (page == 3) {
                click(R.id.previous);
                assertEquals(expectedPage(2), page());
                click(R.id.done);
            }
            click(R.id.done);
        }
        assertEquals(View.GONE, visibility(R.id.words_page));
        assertEquals(View.VISIBLE, visibility(R.id.verify_page));

        int[] asked = {asked(0), asked(1), asked(2)};
        // The three asked positions must be distinct, rising and within 1 to 18.
        assertTrue(asked[0] < asked[1] && asked[1] < asked[2] && asked[0] >= 1 && asked[2] <= 18);
        for (int line = 0; line < 3; line++) {
            // Each input hints its position and then gets the right word with spaces around it,
            // which the check must still accept.
            assertEquals("Word " + asked[line], ((EditText) activity.findViewById(EDITS[line])).getHint().toString());
            ((EditText) activity.findViewById(EDITS[line])).setText(" " + WORDS.get(asked[line] - 1) + " ");
        }
        // The stored time must fall between this moment and the read after the click, so it is
        // taken when the check passes.
        long before = System.currentTimeMillis();
        click(R.id.verify_btn);

        long stored = PortfolioPreference.getLong("key_backup_last_backup_time", 0L);
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        assertEquals(View.GONE, visibility(R.id.verify_page));
        assertEquals(View.VISIBLE, visibility(R.id.backup_success_page));
        assertEquals("Last backup: " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(stored)),
                text(R.id.last_backup_time));

        // Backing up again returns to the words, starting from page 1.
        click(R.id.backup_again);
        assertEquals(View.VISIBLE, visibility(R.id.words_page));
        assertEquals(View.GONE, visibility(R.id.backup_success_page));
        assertEquals(expectedPage(1), page());
    }

    /** Empty and wrong (also in case) words are marked and nothing is stored; back returns to page 6. */
    @Test
    public void wrongWordsAreMarkedAndBackFromTheCheckReturnsToPageSix() {
        open(WORDS);
        pagesToCheck();
        ((EditText) activity.findViewById(EDITS[1])).setText(WORDS.get(asked(1) - 1).toUpperCase());
        ((EditText) activity.findViewById(EDITS[2])).setText(WORDS.get(asked(2) - 1));
        click(R.id.verify_btn);

        assertEquals(View.VISIBLE, visibility(WRONGS[0]));
        assertEquals(View.VISIBLE, visibility(WRONGS[1]));
        assertEquals(View.INVISIBLE, visibility(WRONGS[2]));
        assertEquals(View.VISIBLE, visibility(R.id.verify_page));
        // The default 0 comes back, so a failed check stores no time.
        assertEquals(0L, PortfolioPreference.getLong("key_backup_last_backup_time", 0L));

        // Back from the check page keeps the screen open and shows page 6 with its Done label.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, visibility(R.id.words_page));
        assertEquals(View.GONE, visibility(R.id.verify_page));
        assertEquals(expectedPage(6), page());
        assertEquals("Done", text(R.id.done));

        // Reopening the check clears every wrong mark.
        click(R.id.done);
        assertEquals(View.VISIBLE, visibility(R.id.verify_page));
        for (int wrong : WRONGS) {
            assertEquals(View.INVISIBLE, visibility(wrong));
        }
    }

    /** Any word count but 18 closes the screen; a stored time opens it on the success page. */
    @Test
    public void anotherWordCountClosesAndAStoredTimeOpensOnSuccess() {
        // Seventeen words, no extra at all and nineteen words each finish the screen at once.
        assertTrue(open(new ArrayList<>(WORDS.subList(0, 17))).isFinishing());
        assertTrue(open(null).isFinishing());
        ArrayList<String> nineteen = new ArrayList<>(WORDS);
        nineteen.add("sugar");
        assertTrue(open(nineteen).isFinishing());

        long time = 1500000000000L;
        // With a time already stored, eighteen words open straight on the success page showing
        // that time.
        PortfolioPreference.putLong("key_backup_last_backup_time", time);
        assertFalse(open(WORDS).isFinishing());
        assertEquals(View.GONE, visibility(R.id.words_page));
        assertEquals(View.VISIBLE, visibility(R.id.backup_success_page));
        assertEquals("Last backup: " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(time)),
                text(R.id.last_backup_time));
    }
}
