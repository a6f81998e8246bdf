/*
 * Builds the main screen and wires its navigation. onCreate fills the inherited toolbar, tab,
 * button and drawer fields, then sets up a pager whose pages, titles and count all come from
 * Grupos.values(). The enum's order is therefore the tab order, and each page gets its group's
 * getValue() as ARG_GRUPO. Selecting a tab recolours the screen through changeTabColor. The drawer
 * items and the button only start other screens or show the privacy dialog.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.sinalizacao.model.Grupos;

/**
 * The launcher: a tab per sign group, each a MainFragment list; the drawer opens the album, the
 * ads removal and the privacy terms, and the button opens the game setup.
 */
public class MainActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabs);
        fab = findViewById(R.id.fab);
        navigationView = findViewById(R.id.nav_view);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Both accessibility strings of the toggle use the app name; syncState below makes the
        // toolbar icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_album) {
                startActivity(new Intent(this, AlbumActivity.class));
            } else if (id == R.id.nav_remover_ads) {
                startActivity(new Intent(this, RemoverAdsNewActivity.class));
            } else if (id == R.id.nav_privacidade) {
                // The privacy dialog goes on the framework fragment manager under the tag
                // "privacy" and is given closeDrawers to call back; the drawer is also closed
                // right after, whichever item was chosen.
                PrivacyFragment.newInstance(drawer::closeDrawers).show(getFragmentManager(), "privacy");
            }
            drawer.closeDrawers();
            // Returning true makes the navigation view treat the item as selected.
            return true;
        });

        ViewPager viewPager = findViewById(R.id.container);
        // With this behaviour only the page on screen is resumed; the neighbouring pages stay
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // Position 0 uses the first enum constant; the page reads this value, not its
                // position.
                bundle.putInt("ARG_GRUPO", Grupos.values()[position].getValue());
                Fragment fragment = new MainFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return Grupos.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return Grupos.values()[position].toString();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabColor(Grupos.values()[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener fires only on later selections, so the colour for the page shown at start
        // is set here.
        changeTabColor(Grupos.values()[viewPager.getCurrentItem()]);

        fab.setOnClickListener(v -> startActivity(new Intent(this, PreferenciasActivity.class)));
    }
}
