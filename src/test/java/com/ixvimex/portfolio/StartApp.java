/*
 * Starts the app the way the launcher would and checks nothing: it resolves the launch intent
 * through the package manager, so whichever activity the manifest marks as launcher is the one
 * built. It then waits until the list adapter holds an item of view type 3, draws the window into
 * a bitmap, and prints the visible texts of every such item. The server rule wraps the test, so
 * the server replacement is already answering when the activity is set up.
 */
package com.ixvimex.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README), not part of the test run: starts the server replacement, then the
 * app as Android would (the application class, then the manifest's launcher activity), waits for
 * the first ticker poll, prints the rows of the market list and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns the manifest's MAIN/LAUNCHER activity; with none declared
        // this is null and the next statement fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // decor view has been laid out before it is drawn below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + context.getClass().getName() + " and " + launcher.getName()
                + " against " + serverRule.server.url());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The adapter fills from a background poll, so the bitmap and printout wait until at least
        // one type 3 item exists.
        ServerRule.waitUntil(() -> hasCoinRow(adapter));

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 3) {
                // A fresh holder per item, not a child of the RecyclerView, so items scrolled off
                // screen are printed too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 3);
                adapter.bindViewHolder(holder, i);
                StringBuilder row = new StringBuilder();
                texts(holder.itemView, row);
                System.out.println(row);
            }
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static boolean hasCoinRow(RecyclerView.Adapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and joins each visible, non-empty TextView's text with " | ",
     * e.g. "BTC" then "6452.1" gives "BTC | 6452.1". Only the TextView's own visibility is
     * checked, so texts inside a hidden group still count.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
