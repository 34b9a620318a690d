/*
 * Exercises FavoriteCoinEditActivity under Robolectric over the four favourites the app seeds.
 * Each test first waits for the seeding. open() then builds the editor, waits for its adapter to
 * fill or the screen to finish, and lays out the RecyclerView at a fixed size so each row has a
 * bound view holder; click() and touch() lay out again after every action. rows() reads what is
 * shown, screenOrder() the adapter's order and stored() the database, so the tests compare screen
 * and storage. They cover ordering, dragging, align-top, checking, deleting with confirmation,
 * saving on the toolbar action or on back, closing when nothing is left, and the drag callback on
 * its own.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import static com.ixvimex.portfolio.ServerRule.onIo;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.portfolio.MainActivity;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.PortfolioPreference;
import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.widget.recyclerview.DraggableItemTouchHelperCallback;
import com.ixvimex.portfolio.widget.recyclerview.DraggableRecyclerViewHolder;
import com.portfolio.cryptopia_tracker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The favourites editor over the favourites the application seeds from assets/favorite.json
 * (ids 1-4: average BTC/USD, average ETH/USD, gdax BTC/USD, kraken ETH/USD, no manual order).
 * The main screen (which polls the server replacement) is used where the editor's result goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteCoinEditActivityTest {
    /**
     * Provides the server the main screen polls in the tests that open MainActivity.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private FavoriteCoinEditActivity activity;
    private RecyclerView list;

    @Before
    public void waitForSeededFavourites() {
        // Seeding runs asynchronously after the application starts, so the favourite count is
        // polled until all four rows exist.
        waitUntil(() -> count() == 4);
    }

    private static MarketFavoriteCoinTickerDao dao() {
        return PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao();
    }

    private static int count() {
        // count(*) returns one row, so moving to it and reading column 0 gives the number.
        try (Cursor c = PortfolioApplication.getInstance().getMarketCoinDatabase()
                .query("select count(*) from favorite_market_ticker", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Stored favourites as "market base manual_idx", by manual_idx. */
    private static List<String> stored() {
        // Sorted by manual_idx, then id, so rows with equal indices come in a fixed order; average
        // favourites are stored with market "average".
        return ServerRule.rows(PortfolioApplication.getInstance().getMarketCoinDatabase().query(
                "select market || ' ' || base || ' ' || manual_idx from favorite_market_ticker order by manual_idx, id", null));
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume; the adapter fills asynchronously after that,
        // hence the wait.
        activity = Robolectric.buildActivity(FavoriteCoinEditActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Finishing also ends the wait, which covers the case with no favourites, where the editor
        // closes with an empty list.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 || activity.isFinishing());
        layout();
    }

    /** Lays out every row, so each is bound to its view. */
    private void layout() {
        // Runs posted main-thread work first, so adapter changes are in place before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 480 by 2000 size gives a tall list, so the rows the tests read are laid out and
        // findViewHolderForAdapterPosition returns a holder for each.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        // Laying out afterwards rebinds rows whose checked state or position the click changed.
        view.performClick();
        layout();
    }

    /** Each row as "symbol market", checked rows marked with "*". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the bound views, so it reflects what the screen shows rather than the
            // adapter's data.
            rows.add((((CheckBox) row(i).findViewById(R.id.checkbox)).isChecked() ? "*" : "")
                    + ((TextView) row(i).findViewById(R.id.tvSymbol)).getText() + " "
                    + ((TextView) row(i).findViewById(R.id.tvMarket)).getText());
        }
        return rows;
    }

    /** The rows as the order to store: "market base position" with positions from 1. */
    private List<String> screenOrder() {
        List<String> order = new ArrayList<>();
        for (FavoriteCoinEditVH.Data data : ((FavoriteCoinEditAdapter) list.getAdapter()).getItemList()) {
            // order.size() + 1 is taken before adding, so the first row gets 1 and the fourth 4,
            // the values compared with stored manual_idx.
            order.add(data.getMarket() + " " + data.getBase() + " " + (order.size() + 1));
        }
        return order;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A fresh event with down time and event time both now and no meta state; each one is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        // Laying out after every event lets ItemTouchHelper's moves appear before the next event
        // arrives.
        layout();
    }

    /** Presses Delete and answers the confirmation with the given button. */
    private AlertDialog delete(int button) {
        click(activity.findViewById(R.id.tvDelete));
        // The latest dialog is the confirmation that Delete just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs the button's handler and any work it posts on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Opens the editor from the main list's sort menu, as the user does. */
    private Intent openFromMainSortMenu(Activity main) {
        RecyclerView market = main.findViewById(R.id.recyclerView);
        // More than three market rows means the main list has loaded before the menu is used.
        waitUntil(() -> market.getAdapter().getItemCount() > 3);
        main.findViewById(R.id.ivMore).performClick();
        // The More button opens a popup window; its edit-favourites entry starts the editor for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvEditFavorite).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FavoriteCoinEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The request code the main screen uses; receiveResult later passes this same intent back.
        assertEquals(291, edit.requestCode);
        open(edit.intent);
        return edit.intent;
    }

    /** Starts from a sort by price; setting 0 first makes sure the preference is written too. */
    private static void sortByPrice() {
        ExchangeCoinSortManager.getIns().setMainSortMethod(0);
        ExchangeCoinSortManager.getIns().setMainSortMethod(3);
    }

    @Test
    public void opensFavouritesInCustomOrderWithIconSymbolAndMarket() throws Exception {
        // kraken first, then average ETH and gdax (same index, by id), then average BTC (no index).
        onIo(() -> {
            List<MarketCoinFavoriteTicker> favourites = dao().queryFavoriteTicker();
            for (MarketCoinFavoriteTicker f : favourites) {
                // Indexed by id - 1: id 1 (average BTC) gets 0, ids 2 and 3 get 2, and id 4
                // (kraken) gets 1.
                f.manual_idx = new int[] {0, 2, 2, 1}[f.id - 1];
            }
            // Writing the changed objects back stores the new indices before the editor reads
            // them.
            dao().insertFavoriteTicker(favourites);
        });
        open(new Intent());

        assertEquals(Arrays.asList("ETH : USD kraken", "ETH Average", "BTC : USD gdax", "BTC Average"), rows());
        assertEquals(R.mipmap.eth, shadowOf(((ImageView) row(0).findViewById(R.id.ivCoin)).getDrawable())
                .getCreatedFromResId());
        assertEquals(R.mipmap.btc, shadowOf(((ImageView) row(3).findViewById(R.id.ivCoin)).getDrawable())
                .getCreatedFromResId());
        assertEquals("Select all", text(R.id.tvSelect));
        assertEquals("Delete", text(R.id.tvDelete));
        // Delete stays disabled while nothing is checked.
        assertFalse(activity.findViewById(R.id.tvDelete).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dragByHandleAndAlignTopMoveRowsAndTapTogglesCheckbox() {
        open(new Intent());
        // With no manual indices the rows follow the seeded ids 1-4.
        assertEquals(Arrays.asList("BTC Average", "ETH Average", "BTC : USD gdax", "ETH : USD kraken"), rows());

        // Press the handle of the first row and drag it down past two rows, then let go.
        View handle = row(0).findViewById(R.id.ivDrag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // Coordinates are in the list's space: the row's top plus the handle's offset puts the
        // press on the handle's centre.
        float y = row(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        float height = row(0).getHeight();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A move at the press point comes first, then steps of 1.2 and 2.2 row heights.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y + height * 1.2f);
        touch(MotionEvent.ACTION_MOVE, x, y + height * 2.2f);
        touch(MotionEvent.ACTION_UP, x, y + height * 2.2f);
        // BTC Average now sits third; the two rows it passed moved up by one.
        assertEquals(Arrays.asList("ETH Average", "BTC : USD gdax", "BTC Average", "ETH : USD kraken"), rows());

        // Align top on the last row moves kraken to the top and shifts the others down.
        click(row(3).findViewById(R.id.ivAlignTop));
        assertEquals(Arrays.asList("ETH : USD kraken", "ETH Average", "BTC : USD gdax", "BTC Average"), rows());

        // Tapping anywhere on a row toggles its checkbox, and the Delete label counts the checked
        // rows.
        click(row(2));
        assertEquals(Arrays.asList("ETH : USD kraken", "ETH Average", "*BTC : USD gdax", "BTC Average"), rows());
        assertEquals("Delete(1)", text(R.id.tvDelete));
        assertTrue(activity.findViewById(R.id.tvDelete).isEnabled());
        click(row(2));
        assertEquals(Arrays.asList("ETH : USD kraken", "ETH Average", "BTC : USD gdax", "BTC Average"), rows());
        assertEquals("Delete", text(R.id.tvDelete));
    }

    @Test
    public void selectAllNoneThenDeleteCheckedAfterConfirmation() {
        open(new Intent());
        // Select all checks every row and relabels itself Select none; a second tap unchecks them
        // all.
        click(activity.findViewById(R.id.tvSelect));
        assertEquals(Arrays.asList("*BTC Average", "*ETH Average", "*BTC : USD gdax", "*ETH : USD kraken"), rows());
        assertEquals("Select none", text(R.id.tvSelect));
        assertEquals("Delete(4)", text(R.id.tvDelete));

        click(activity.findViewById(R.id.tvSelect));
        assertEquals(Arrays.asList("BTC Average", "ETH Average", "BTC : USD gdax", "ETH : USD kraken"), rows());
        assertEquals("Select all", text(R.id.tvSelect));
        assertEquals("Delete", text(R.id.tvDelete));

        // Checks ETH Average and kraken ETH.
        click(row(1));
        click(row(3));
        // Cancelling leaves both the database and the list at four rows; the message counts the
        // two checked ones.
        AlertDialog dialog = delete(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Delete 2 selected favourites?", shadowOf(dialog).getMessage().toString());
        assertEquals(4, count());
        assertEquals(4, list.getAdapter().getItemCount());

        delete(AlertDialog.BUTTON_POSITIVE);
        // Deletion reaches the database and the list asynchronously, so both counts are awaited
        // before the rows are laid out again.
        waitUntil(() -> count() == 2 && list.getAdapter().getItemCount() == 2);
        layout();
        assertEquals(Arrays.asList("BTC Average", "BTC : USD gdax"), rows());
        // The two remaining favourites still have manual_idx 0.
        assertEquals(Arrays.asList("average BTC 0", "gdax BTC 0"), stored());
        assertEquals("Delete", text(R.id.tvDelete));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toolbarCheckSavesOrderAndMainListSwitchesToCustomOrder() {
        // The main screen starts sorted by price (method 3), so a switch to custom order (0) can
        // be seen.
        sortByPrice();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent edit = openFromMainSortMenu(main);
        int last = list.getAdapter().getItemCount() - 1;
        // The last row's entry with its position replaced by 1, e.g. an entry ending in 4 ends in
        // 1, which is what it is expected to store after align top.
        String moved = screenOrder().get(last).replace(" " + (last + 1), " 1");
        click(row(last).findViewById(R.id.ivAlignTop));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar, the check action among them, without
        // looking it up by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> activity.isFinishing());
        // Saving through the check action finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        List<String> screen = screenOrder();
        assertEquals(moved, screen.get(0));
        // The database holds the screen order, with positions from 1.
        assertEquals(screen, stored());

        // Delivering the editor's result to the main screen switches it to custom order, both in
        // the manager and in the sort_method preference.
        shadowOf(main).receiveResult(edit, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(0, ExchangeCoinSortManager.getIns().getMainSortMethod());
        assertEquals(0, PortfolioPreference.getInt("sort_method"));
    }

    @Test
    public void backWithOrderUnchangedSavesOrderButGivesNoResultAndKeepsSortMethod() {
        sortByPrice();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent edit = openFromMainSortMenu(main);
        List<String> screen = screenOrder();

        activity.onBackPressed();
        // Back also writes the order, so the wait is for finishing and for storage to match the
        // screen.
        waitUntil(() -> activity.isFinishing() && screen.equals(stored()));
        // With the order unchanged there is no result, and the main sort stays at price below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        shadowOf(main).receiveResult(edit, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(3, ExchangeCoinSortManager.getIns().getMainSortMethod());
        assertEquals(3, PortfolioPreference.getInt("sort_method"));
    }

    @Test
    public void noFavouritesClosesTheScreen() throws Exception {
        // All favourites are deleted on the IO thread before the editor opens.
        onIo(() -> dao().deleteFavoriteTicker(dao().queryFavoriteTicker()));
        open(new Intent());
        // Opening with nothing to edit finishes the screen and leaves the list empty.
        assertTrue(activity.isFinishing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingEveryFavouriteClosesTheScreen() {
        open(new Intent());
        click(activity.findViewById(R.id.tvSelect));
        // Confirming the deletion of every row closes the editor with RESULT_OK and an empty
        // table.
        delete(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, count());
    }

    @Test
    public void dragCallbackIsVerticalOnlyWithoutSwipeMovesThroughAdapterAndTellsPickedHolder() {
        open(new Intent());
        FavoriteCoinEditAdapter adapter = (FavoriteCoinEditAdapter) list.getAdapter();
        // Built directly over the editor's adapter, so its flags and callbacks can be called
        // without touch events.
        DraggableItemTouchHelperCallback callback = new DraggableItemTouchHelperCallback(adapter);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);

        // Drag up and down only, with no swipe directions; long-press drag is off, and the drag
        // test starts a drag from the handle instead.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(list, first));
        assertFalse(callback.isItemViewSwipeEnabled());
        assertFalse(callback.isLongPressDragEnabled());

        List<String> moves = new ArrayList<>();
        // Records each move notification as "from>to".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                moves.add(from + ">" + to);
            }
        });
        // onMove reports success, and the adapter announces a single move from 0 to 2.
        assertTrue(callback.onMove(list, first, list.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList("0>2"), moves);
        List<String> order = new ArrayList<>();
        for (FavoriteCoinEditVH.Data data : adapter.getItemList()) {
            order.add(data.getName() + " " + data.getMarket());
        }
        // getName gives "average" in lower case where the row shows "Average"; the order matches
        // the drag test's result.
        assertEquals(Arrays.asList("ETH average", "BTC : USD gdax", "BTC average", "ETH : USD kraken"), order);

        // A holder that wants to know is told when picked up; the editor's rows do not, and let go
        // comes with no holder.
        int[] picked = {0};
        // Counts onItemSelected calls in the captured array, because a local class can use only
        // effectively final locals.
        class Picked extends RecyclerView.ViewHolder implements DraggableRecyclerViewHolder {
            Picked() {
                super(new View(activity));
            }

            @Override
            public void onItemSelected() {
                picked[0]++;
            }
        }
        Picked holder = new Picked();
        callback.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(1, picked[0]);
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // clearView puts a moved item view back: a translation of 40 is reset to 0.
        holder.itemView.setTranslationY(40);
        callback.clearView(list, holder);
        assertEquals(0f, holder.itemView.getTranslationY(), 0f);
        // Still 1: neither the editor's row nor the idle call with no holder counted as a pick.
        assertEquals(1, picked[0]);
    }
}
