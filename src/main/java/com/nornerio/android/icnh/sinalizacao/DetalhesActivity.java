/*
 * Shows a swipeable detail page for each traffic sign (Placa) in one group, read from the bundled
 * database.json asset. onCreate takes the group number from the intent and fills the static
 * mPlacas list, either by filtering the asset or by restoring it from saved state. It then
 * attaches a ViewPager whose adapter and fragments index that same list by position. Because
 * fragments read mPlacas directly, the list must be filled before setAdapter runs. A dismissable
 * snackbar, a help dialog in the menu and an adaptive banner ad, loaded after a posted delay,
 * complete the screen.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nornerio.android.icnh.sinalizacao.model.Grupos;
import com.nornerio.android.icnh.sinalizacao.model.GruposSinais;
import com.nornerio.android.icnh.sinalizacao.model.Placa;
import com.nornerio.android.icnh.sinalizacao.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class DetalhesActivity extends ActivityBase {

    /**
     * Shared by the activity, its pager adapter and the static fragment class, which keeps only an
     * index into it; it is replaced with an empty list on every onCreate.
     */
    private static ArrayList<Placa> mPlacas;

    private Grupos mGrupo;
    private boolean mIsAdsOn;
    private AdView adView;
    private LinearLayout banner;

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlacas = new ArrayList<>();

        // The group number arrives as a string extra; a missing or non-numeric value makes
        // parseInt throw here.
        mGrupo = Grupos.getGrupo(Integer.parseInt(getIntent().getStringExtra("ARG_GRUPO")));
        // On first creation the list is parsed from the asset; after recreation it is taken from
        // the bundle written in onSaveInstanceState, so the fragments restored by the pager find
        // their entries before setAdapter.
        if (savedInstanceState == null) {
            PrepareData(getBaseContext(), mGrupo.getValue());
        } else {
            onRestoreInstanceState(savedInstanceState);
        }

        setContentView(R.layout.activity_detalhes);

        SharedPreferences mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // ARG_POS holds a sign code, which getItemPosition turns into a page index; an unknown
        // code opens the first page.
        mViewPager.setCurrentItem(getItemPosition(getIntent().getStringExtra("ARG_POS")));
        getSupportActionBar().setTitle(mGrupo.toString());

        snackbar = Snackbar.make(findViewById(R.id.detalhesLayout),
                getResources().getString(R.string.detalhes_snackbar_description), Snackbar.LENGTH_INDEFINITE);

        // The flag defaults to true and is only set to false by the snackbar action, so the hint
        // repeats on every visit until the user taps it once.
        if (mPrefs.getBoolean("showDetalhesSnack", true)) {
            snackbar.setAction(getResources().getString(R.string.snackbar_button_description), view -> {
                SharedPreferences mPrefs1 = getSharedPreferences(PREFS, MODE_PRIVATE);
                SharedPreferences.Editor ed = mPrefs1.edit();
                ed.putBoolean("showDetalhesSnack", false);
                ed.apply();
                snackbar.dismiss();
            }).show();
        }

        changeTabColor(mGrupo);

        // Ads are on unless the preference was stored as false; when off, adView stays null and
        // the banner is hidden in onResume.
        mIsAdsOn = mPrefs.getBoolean("IsAdsOn", true);
        banner = findViewById(R.id.banner);
        initializeAds();
    }

    private void initializeAds() {
        // Check if the banner ads are On
        if (!mIsAdsOn) return;
        // Create the ad view and initialize the ads SDK
        adView = new AdView(this);
        // The completion callback is empty, so setup continues without waiting for the SDK to
        // finish initializing.
        MobileAds.initialize(this, initializationStatus -> {
        });
        adView.setAdUnitId(getResources().getString(R.string.id_banner));
        // Posting runs loadBanner later from the main thread queue, after onCreate has returned.
        banner.post(this::loadBanner);
    }

    private void loadBanner() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });

        // Set the adSize
        banner.removeAllViews();
        // Clearing the container first keeps adView from being added while it already has a
        // parent, which would throw.
        banner.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the pixel width to density-independent units for the adaptive size, e.g. 1080
        // px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {

        // Re-attaches the same adView on each resume, removing old children first so it never has
        // two parents.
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the filtered list so a recreated activity can skip reading and parsing the asset
        // again.
        savedInstanceState.putParcelableArrayList("mPlacas", mPlacas);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPlacas = savedInstanceState.getParcelableArrayList("mPlacas");
    }

    /**
     * Linear search over mPlacas comparing codes by content; returns the index of the first match,
     * or 0 when nothing matches or the list is empty.
     */
    private int getItemPosition(String codigo) {
        int pos = 0;
        for (Placa s : mPlacas) {
            if (s.getCodigo().contentEquals(codigo)) return pos;
            pos++;
        }

        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detalhes_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home arrow closes the screen, running any shared element return transition.
            finishAfterTransition();
            return true;
        }
        if (itemId == R.id.item_details_help) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The help dialog shows the group's own description text, titled with the group name.
            builder.setMessage(mGrupo.getDetails())
                    .setTitle(mGrupo.toString());

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    // PREPARE JSON DATA
    private static void PrepareData(Context context, int grupo) {
        // The reader is declared outside the try so the finally block can close it whether parsing
        // succeeds or throws.
        BufferedReader reader = null;
        try {
            Gson gson = new Gson();

            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database.json")));

            Placas placas = gson.fromJson(reader, Placas.class);
            // Any failure is only printed, which leaves mPlacas empty and the pager with no pages.
            if (placas != null) {
                mPlacas.clear();

                // JUST GET THE PLACAS OF THE GROUP PREVIOUSLY SELECTED
                for (Placa p : placas.getPlacas()) {
                    // The group number is compared as text, so group 3 matches a sign whose grupo
                    // is "3" but not "03".
                    if (p.getGrupo().equalsIgnoreCase(String.valueOf(grupo))) {
                        mPlacas.add(p);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Page count and titles come from mPlacas; each page gets a new fragment that carries only its
     * position.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mPlacas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every sign in the list was filtered to one group, so all page titles equal that
            // group's name.
            return Grupos.getGrupo(Integer.parseInt(mPlacas.get(position).getGrupo())).toString();
        }

    }

    public static class PlaceholderFragment extends Fragment {
        private final static String ARG_PLACA_POSITION = "";
        private View rootView;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The position is stored under the same key constant that onCreateView reads back, so
            // the pair always matches.
            args.putInt(ARG_PLACA_POSITION, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_detalhes, container, false);
            TextView txtCodigo = rootView.findViewById(R.id.txtCodigo);
            TextView txtDescricao = rootView.findViewById(R.id.txtDescricao);
            TextView txtSignificado = rootView.findViewById(R.id.txtSignificado);
            TextView txtGrupoSinais = rootView.findViewById(R.id.txtGrupoSinais);
            TextView txtUtilizacao = rootView.findViewById(R.id.txtUtilizacao);
            ImageView imgPlacaDetalhe = rootView.findViewById(R.id.imgPlacaDetalhe);

            // Indexes the static list directly, so it depends on the activity having filled
            // mPlacas before this view is created.
            Placa placa = mPlacas.get(getArguments().getInt(ARG_PLACA_POSITION));

            // FORMAT CODIGO AND THEN SET TO TEXTVIEW
            txtCodigo.setText(placa.getCodigo().replace("_", "-").replace("-0", "-"));
            txtDescricao.setText(placa.getDescricao());
            txtSignificado.setText(placa.getSignificado());
            if (placa.getGruposinais() != null && !placa.getGruposinais().isEmpty()) {
                // Dots become underscores to form the enum constant name, e.g. "X.Y" looks up X_Y;
                // valueOf throws if no constant has that name.
                txtGrupoSinais.setText(GruposSinais.valueOf(placa.getGruposinais().replace(".", "_")).toString());
            }
            txtUtilizacao.setText(placa.getUtilizacao());

            // The image is looked up by reflection on R.drawable, so each drawable's name must
            // equal the sign code in lower case.
            imgPlacaDetalhe.setImageResource(getResId(placa.getCodigo().toLowerCase(), R.drawable.class));

            return rootView;
        }

        public int getResId(String sName, Class<?> c) {
            try {
                // Reads the static int field with the given name; the argument to getInt is
                // ignored for static fields, and any lookup failure returns -1.
                Field field = c.getDeclaredField(sName);
                return field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
