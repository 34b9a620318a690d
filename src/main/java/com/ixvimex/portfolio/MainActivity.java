/*
 * Hosts the main screen: a toolbar with search, settings and about actions above a bar of tab
 * views built in code, and a content frame that shows the fragment for the chosen tab. A tab click
 * stores its index in mTabPosition and calls onTabChanged, which swaps the visible fragment,
 * refreshes the options menu and recolors the tab views. The market fragment is the only one
 * created there, under the tag TAG_MARKET. Results from the settings screen go first to the
 * visible fragment and then, for a currency change, to the activity-scoped
 * HomePageTickerViewModel.
 */
package com.ixvimex.portfolio;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.ui.main.market.MainMarketFragment;
import com.ixvimex.portfolio.ui.search.MainSearchActivity;
import com.ixvimex.portfolio.viewmodel.HomePageTickerViewModel;
import com.portfolio.cryptopia_tracker.R;

import java.util.List;

public final class MainActivity extends AppCompatActivity implements MainMarketFragment.OnFragmentInteractionListener {
    @BindView(R.id.tabLayout)
    LinearLayout mTabLayout;

    /**
     * Index of the chosen tab, with -1 meaning none; onTabChanged does nothing while it is -1, and
     * index 0 is the market tab.
     */
    private int mTabPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // Binding must follow setContentView, since the generated binding looks up tabLayout in
        // the inflated layout.
        ButterKnife.bind(this);

        // initView has to run before onTabChanged, which loops over the tab views it adds.
        initView();

        // On recreation the fragment manager restores the tagged market fragment, which
        // onTabChanged finds by its tag, so it is not added twice.
        mTabPosition = 0;
        onTabChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getCurrentVisibleFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
        if (data != null) {
            String settingChange = data.getStringExtra("key_change");
            // TextUtils.equals accepts a null extra, so an intent without key_change matches no
            // branch.
            if (TextUtils.equals("change_currency", settingChange)) {
                // ViewModelProviders.of(this) scopes the view model to this activity, so fragments
                // that ask for it with their activity get the same instance.
                HomePageTickerViewModel homePageTickerViewModel = ViewModelProviders.of(this).get(HomePageTickerViewModel.class);
                homePageTickerViewModel.changeCurrency();
            } else if ("change_switch".equals(settingChange)) {
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is shown only on tab 0; onTabChanged invalidates the menu so this reruns on every
        // switch.
        menu.findItem(R.id.action_search).setVisible(0 == mTabPosition);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        // Tapping the collapsed search view clears its focus and iconifies it again before opening
        // MainSearchActivity, so the search happens there and the toolbar keeps only the icon.
        searchView.setOnSearchClickListener(v -> {
            searchView.clearFocus();
            searchView.setIconified(true);
            Intent intent = new Intent(this, MainSearchActivity.class);
            startActivity(intent);
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingActivity.class);
                // Started for a result so that onActivityResult receives the key_change flag from
                // settings.
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.action_about: {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            }
            default:
                bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    @Override
    public void onAddMoreCoinClicked() {
        Intent intent = new Intent(this, MainSearchActivity.class);
        startActivity(intent);
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.actionbar_logo_icon);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        initTabLayout();
    }

    private void initTabLayout() {
        View view = createTabView();
        // initTabView returns false for an unknown order, and the view is then dropped. Adding
        // orders 0 and 1 in turn makes each child's index equal its tab order, which onTabChanged
        // relies on.
        if (initTabView(0, view)) {
            mTabLayout.addView(view, createTabLayoutParams());
        }

        view = createTabView();
        if (initTabView(1, view)) {
            mTabLayout.addView(view, createTabLayoutParams());
        }
    }

    private boolean initTabView(int nOrder, View view) {
        final int resIcon;
        final int resText;

        switch (nOrder) {
            case 0:
                resIcon = R.mipmap.ic_main_tab_market;
                resText = R.string.main_tab_market;
                break;
            case 1:
                resIcon = R.mipmap.ic_main_tab_wallet;
                resText = R.string.main_tab_wallet;
                break;
            default:
                return false;
        }

        View contentLayout = view.findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(v -> {
            // A click on the tab already chosen does nothing, so no needless transaction is run.
            if (mTabPosition != nOrder) {
                mTabPosition = nOrder;
                onTabChanged();
            }
        });

        ImageView ivTab = contentLayout.findViewById(R.id.ivTab);
        ivTab.setImageResource(resIcon);

        TextView tvTab = contentLayout.findViewById(R.id.tvTab);
        tvTab.setText(resText);
        return true;
    }

    private View createTabView() {
        // With a null parent the layout root's own layout parameters are dropped, so addView
        // supplies those from createTabLayoutParams.
        return LayoutInflater.from(this).inflate(R.layout.layout_main_tab, null);
    }

    private LinearLayout.LayoutParams createTabLayoutParams() {
        // Zero width plus weight 1 gives every tab an equal share of a horizontal bar, half each
        // for the two tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        return lp;
    }

    private void onTabChanged() {
        if (-1 != mTabPosition) {
            invalidateOptionsMenu();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragment = null;
            if (mTabPosition == 0) {
                // Reusing the fragment found by tag keeps a single market fragment across tab
                // switches and recreation.
                fragment = fm.findFragmentByTag("TAG_MARKET");
                if (fragment == null) {
                    fragment = new MainMarketFragment();
                    ft.add(R.id.contentFrame, fragment, "TAG_MARKET");
                }
            } else if (1 == mTabPosition) {
            }

            // Looked up before commit, so a fragment added in this transaction is not yet among
            // those checked. When the target is already the visible one, nothing is hidden or
            // shown.
            Fragment f = getCurrentVisibleFragment();
            if (f != fragment) {
                if (f != null) {
                    ft.hide(f);
                }
                if (fragment != null) {
                    ft.show(fragment);
                }
            }
            // commit schedules the transaction rather than running it at once.
            ft.commit();

            int nLength = mTabLayout.getChildCount();
            for (int i = 0; i < nLength; ++i) {
                View view = mTabLayout.getChildAt(i);
                boolean bSelected = (mTabPosition == i);

                ImageView ivTab = view.findViewById(R.id.ivTab);
                if (bSelected) {
                    ivTab.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                } else {
                    // Color 0 is fully transparent, so the filter leaves the icon untinted.
                    ivTab.setColorFilter(0);
                }

                View tvTab = view.findViewById(R.id.tvTab);
                // The selected state lets the tab text take its selected-state appearance.
                tvTab.setSelected(bSelected);
            }
        }
    }

    private Fragment getCurrentVisibleFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment f : fragmentList) {
                // The first visible fragment in the manager's list wins; null comes back when none
                // is visible or the manager holds none.
                if (f.isVisible()) {
                    return f;
                }
            }
        }
        return null;
    }
}
