/*
 * Shows three information pages (application, manufacturer and developer) as swipeable fragments
 * with matching action bar tabs. SetTabs builds the fragments in a fixed order, gives them to a
 * TabsAdapter on the ViewPager, then adds one tab per page in the same order, because tab
 * positions and page indexes are used interchangeably. A swipe selects the tab at the same
 * position, and a tab selection moves the pager, which keeps the two in step.
 */
package ru.sc72.ksytal.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Vector;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.adapters.TabsAdapter;
import ru.sc72.ksytal.fragments.ApplicationFragment;
import ru.sc72.ksytal.fragments.CompanyFragment;
import ru.sc72.ksytal.fragments.DeveloperFragment;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.receiveEvent;

public class InfoActivity extends AppCompatActivity implements receiveEvent, ActionBar.TabListener {
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;
    ActionBar mActionBar;
    Vector<Fragment> fragments;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_tabs);
        SetTabs();
    }

    public void SetTabs(){
        mActionBar = getSupportActionBar();
        // Tab navigation mode is switched on before any tab is added.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        setWhiteBackground();
        fragments = new Vector<Fragment>();
        // Fragment order here must match the order of the tabs added below, since positions are
        // shared.
        fragments.add(Fragment.instantiate(this, ApplicationFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, CompanyFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, DeveloperFragment.class.getName()));
        mTabsAdapter =
                new TabsAdapter(getSupportFragmentManager(), fragments, this);

        // Связываем его с viewpager
        mViewPager = findViewById(R.id.pager);
        // The pager gets its adapter before any tab is added, because adding the first tab selects
        // it and calls onTabSelected, which uses mViewPager.
        mViewPager.setAdapter(mTabsAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab in step with a page reached by swiping.
                mActionBar.setSelectedNavigationItem(position);
            }
        });

        // Добавляем закладки в ActionBar
        mActionBar.addTab(mActionBar.newTab().setText(R.string.application)
                .setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setText(R.string.manufacturer)
                .setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setText(R.string.developer)
                .setTabListener(this));
    }

    public void setWhiteBackground(){
        Bitmap bg = Bitmap.createBitmap(50, 500, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bg);
        c.drawColor(Color.parseColor("#ffffffff"));
        BitmapDrawable bgDrawable = new BitmapDrawable(bg);
        getSupportActionBar().setBackgroundDrawable(bgDrawable);
        getSupportActionBar().setIcon(R.drawable.logo2);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Messages delivered through receiveEvent are ignored on this screen.
     */
    @Override
    public void receiveMessage(Message msg) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
