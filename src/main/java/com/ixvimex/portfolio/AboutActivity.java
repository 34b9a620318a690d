/*
 * Builds a static about screen in one pass of onCreate. It wires the toolbar's navigation icon to
 * back, then fills the version line and three contact lines. Each line is a label and a value from
 * string resources, joined with a fixed English-locale format. The only failure handled is the
 * package lookup: if it fails, the version text stays unset and the stack trace is printed.
 */
package com.ixvimex.portfolio;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or every findViewById below finds nothing.
        setContentView(R.layout.activity_about);

        //bind toolbar event to navigation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // getSupportActionBar() returns the toolbar installed just above, so the order of these
        // two calls matters.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set version information
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String strVersion = getString(R.string.about_activity_version);
            // With a label L and versionName 1.2 this shows "L 1.2"; Locale.ENGLISH keeps the
            // format independent of the device locale.
            textViewVersion.setText(String.format(Locale.ENGLISH, "%s %s", strVersion, packInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // set email information
        TextView textViewEmail = findViewById(R.id.textViewEmail);
        textViewEmail.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.name_email), getString(R.string.app_email)));
        // set telegram information
        TextView textViewTelegram = findViewById(R.id.textViewTelegram);
        textViewTelegram.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.name_telegram), getString(R.string.link_telegram)));
        // set twitter information
        TextView textViewTwitter = findViewById(R.id.textViewTwitter);
        textViewTwitter.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.name_twitter), getString(R.string.link_twitter)));


    }
}
