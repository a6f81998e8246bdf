/*
 * Shows the user's sign album in three tabbed pages, one each for REGULAMENTACAO, ADVERTENCIA and
 * AUXILIARES. onCreate builds the pager and recolors the screen through changeTabColor whenever
 * the page changes. It also scans the saved album to compute the completion percentage shown in
 * the toolbar subtitle and to unlock game achievements. It then shows a first-visit tip and starts
 * a banner ad when the saved ads flag allows. The options menu either closes the screen or, after
 * confirmation, clears the saved album. Both flags are kept in the PREFS file.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;
import com.nornerio.android.icnh.sinalizacao.model.Grupos;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends ActivityBase {
    private LinearLayout banner;
    /**
     * Percentage of album items marked at least once, from 0 to 100; verifyAchievements fills it,
     * and it stays 0 for an empty album.
     */
    private int mPercentage = 0;
    private AdView adView;
    /**
     * Read from IsAdsOn in onCreate; when it is false, adView is never created and stays null.
     */
    private boolean mIsAdsOn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        // setupViewPager puts the three group fragments on this same pager. Its order,
        // REGULAMENTACAO then ADVERTENCIA then AUXILIARES, is what onPageSelected relies on.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the page titles of the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
//                not use
            }

            public void onPageSelected(int position) {

                // Positions follow the order used in setupViewPager: 1 is ADVERTENCIA, 2 is
                // AUXILIARES, and 0 or any other position falls back to REGULAMENTACAO.
                if (position == 1) {
                    changeTabColor(Grupos.ADVERTENCIA);
                } else if (position == 2) {
                    changeTabColor(Grupos.AUXILIARES);
                } else {
                    changeTabColor(Grupos.REGULAMENTACAO);
                }
            }

            public void onPageScrollStateChanged(int state) {
//                not use
            }
        });

        // Selecting a tab moves the pager, which then fires onPageSelected and recolors the
        // screen.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The page listener fires only when the page changes, so the colors of the first page are
        // applied here.
        changeTabColor(Grupos.REGULAMENTACAO);

        // Must run before the subtitle is set, because it fills mPercentage.
        verifyAchievements();

        this.toolbar.setSubtitle(String.format(getResources().getString(R.string.album_subtitle_activity), mPercentage));

//        Exibe a descrição do album quando for a primeira vez que o usuário abre
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Defaults to true, so the tip appears on the first visit and keeps appearing until its
        // button is pressed.
        Boolean showTip = settings.getBoolean("ShowTipAlbum", true);
        if (showTip) {
            alertInstruction();
        }

        mIsAdsOn = settings.getBoolean("IsAdsOn", true);
        banner = findViewById(R.id.banner);
        // banner is bound before initializeAds because loadBanner and onResume both add the ad
        // view to it.
        initializeAds();
    }
    /**
     * Initializes AdMob ads.
     */
    private void initializeAds() {
        if (!mIsAdsOn) {
            //                See if ads are on/they shouldn't start.
            return;
        }
        // Created only when ads are on; onResume and onDestroy depend on that.
        adView = new AdView(this);
        // The callback is empty, so loading the banner does not wait for initialization to finish.
        MobileAds.initialize(this, initializationStatus -> {
        });
        adView.setAdUnitId(getResources().getString(R.string.id_banner));
        // Posted to the banner's message queue, so loading runs later on the UI thread, after
        // onCreate returns.
        banner.post(this::loadBanner);
    }

    /**
     * Makes adView the banner's only child, sizes it to the screen width and requests an ad; the
     * ad size is set before loadAd.
     */
    private void loadBanner() {
        //            Loading the ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }
        });
        banner.removeAllViews();
        banner.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392.7, which the int cast cuts to 392 dp.
     */
    private AdSize getAdSize() {
        //            Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        //            Get adaptive ad size to show a full-width banner.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));
    }

    @Override
    protected void onResume() {
        // Re-adds the ad view on every resume, clearing the banner first so it never holds the
        // view twice. This relies on adView being non-null whenever mIsAdsOn is true, which
        // onCreate ensures.
        if (mIsAdsOn) {
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.removeAllViews();
                banner.addView(adView);
            }
        } else {
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Null when ads were off, so only a view that was created is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only the positive button clears ShowTipAlbum; closing the dialog any other way leaves the
     * tip on for the next visit.
     */
    private void alertInstruction() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.album_title_activity)
                .setMessage(R.string.album_tip_message)
                .setPositiveButton(getResources().getString(R.string.album_tip_button), (dialog, which) -> {
                    SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("ShowTipAlbum", false);
                    editor.apply();
                }).show();
    }

    /**
     * Reads the saved album once and, in a single pass, counts the items and checks each group for
     * completeness. A group is complete when every one of its items has both isFacil and
     * isDificil. Each group is matched by comparing getGrupo() with the group's numeric value as a
     * string. The flags start true, so a group with no items counts as complete.
     */
    private void verifyAchievements() {
        Album album = new Album(getBaseContext(), Album.SAVE_STRING);
        List<AlbumItem> albumItems = album.getAlbum();
        int i = 0;
        int sum = 0;
        boolean regCompleto = true, advCompleto = true, auxCompleto = true;

        for (AlbumItem item : albumItems) {
            i++;
            if (item.getGrupo().equals(String.valueOf(Grupos.REGULAMENTACAO.getValue()))) {
                if (!(item.isFacil() && item.isDificil())) {
                    if (regCompleto) {
                        regCompleto = false;
                    }
                }
            }

            if (item.getGrupo().equals(String.valueOf(Grupos.ADVERTENCIA.getValue()))) {
                if (!(item.isFacil() && item.isDificil())) {
                    if (advCompleto) {
                        advCompleto = false;
                    }
                }
            }

            if (item.getGrupo().equals(String.valueOf(Grupos.AUXILIARES.getValue()))) {
                if (!(item.isFacil() && item.isDificil())) {
                    if (auxCompleto) {
                        auxCompleto = false;
                    }
                }
            }

            // An item counts toward the percentage if either difficulty is marked.
            if (item.isFacil() || item.isDificil()) {
                sum++;
            }
        }

        // Skipping this when sum is 0 also avoids dividing by zero on an empty album. Integer
        // division rounds down: 7 marked out of 20 gives 35, and 1 out of 3 gives 33.
        if (sum != 0) {
            mPercentage = sum * 100 / i;
        }

        if (regCompleto) {
            unlockAchievement(getResources().getString(R.string.achievement_album_reg));
        }

        if (advCompleto) {
            unlockAchievement(getResources().getString(R.string.achievement_album_adv));
        }

        if (auxCompleto) {
            unlockAchievement(getResources().getString(R.string.achievement_album_aux));
        }

        // The full-album achievement needs all three group flags.
        if (regCompleto && advCompleto && auxCompleto) {
            unlockAchievement(getResources().getString(R.string.achievement_album_completo));
        }

    }

    /**
     * Does nothing unless a Google account has signed in before. Popups are shown over the
     * main_content view, and each call sends its own immediate unlock request.
     */
    private void unlockAchievement(String key) {
        runOnUiThread(() -> {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getBaseContext());

            if (account != null) {
                Games.getGamesClient(getBaseContext(), account).setViewForPopups(findViewById(R.id.main_content));
                Games.getAchievementsClient(getBaseContext(), account).unlockImmediate(key);
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // This order fixes the page positions that onPageSelected uses.
        for (Grupos grupo : new Grupos[]{Grupos.REGULAMENTACAO, Grupos.ADVERTENCIA, Grupos.AUXILIARES}) {
            Bundle bundle = new Bundle();

            Fragment fragment = new AlbumFragment();
            // Each AlbumFragment gets its group through the ARG_GRUPO argument, which holds the
            // group's numeric value.
            bundle.putInt("ARG_GRUPO", grupo.getValue());

            fragment.setArguments(bundle);

            // The tab title is the group's toString() in upper case.
            adapter.addFragment(fragment, grupo.toString().toUpperCase());
        }

        viewPager.setAdapter(adapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow closes the screen, running any exit transition.
        if (id == android.R.id.home) {
            finishAfterTransition();
            return true;
        }

        if (id == R.id.restart) {
            restart();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void restart() {
        // The positive button clears the saved album and closes the screen; the negative button
        // only dismisses the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Album album = new Album(getBaseContext(), Album.SAVE_STRING);
                    album.Clear(getBaseContext());
                    finishAfterTransition();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        new android.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.album_restart_msg_title))
                .setMessage(getResources().getString(R.string.album_restart_msg_message))
                .setPositiveButton(getResources().getString(R.string.album_restart_msg_yes), listener)
                .setNegativeButton(getResources().getString(R.string.album_restart_msg_no), listener).show();
    }

    /**
     * Serves three placeholder pages; the page at position p gets section number p + 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        public int getCount() {
            return 3;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Stores the section number in the fragment's arguments; onCreateView inflates the same
         * album layout for every number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_album, container, false);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so index i
     * in one list matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
