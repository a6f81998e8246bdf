/*
 * Sets up a game before it starts: the player picks a question count on a wheel and which sign
 * groups to include, then starts the easy or the hard game. Both start buttons stay hidden behind
 * a progress indicator until an interstitial ad loads or fails, or a 4-second timer fires,
 * whichever comes first; with ads turned off in MainFragment.PREFS they appear at once. goToGame
 * packs the choices into the intent, starts the game activity, finishes this one, and then shows
 * the loaded interstitial if there is one. A Google Play help dialog can appear on entry or from
 * the menu.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.progressindicator.CircularProgressIndicator;

@SuppressWarnings("deprecation")
public class PreferenciasActivity extends ActivityBase {
    /**
     * Group selections read by goToGame; the start-button dialogs can also tick them.
     */
    private AppCompatCheckBox chkReg, chkAdv, chkAux;
    private Context context;

    //Interstitial ads
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

    /**
     * Visible until setButtonsState hides it.
     */
    private CircularProgressIndicator progressIndicator;

    /**
     * Reveals the start buttons. It can run more than once, from the ad callback and from the
     * timer, and every run leaves the same state.
     */
    private void setButtonsState(){
        progressIndicator.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);

        context = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        button = findViewById(R.id.buttonFacil);
        button2 = findViewById(R.id.buttonDificil);

        progressIndicator = findViewById(R.id.progress_indicator);
        // The buttons stay hidden until setButtonsState runs, so no game starts before the ad load
        // settles or the timer ends.
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);

        //region [Ads]
        setAds();
        //endregion

        np =  findViewById(R.id.numberPicker);
        // Max equals the number of labels and min is 1, so wheel value v shows label index v-1.
        // setDisplayedValues needs at least max-min+1 entries, which this guarantees.
        np.setMaxValue(getResources().getStringArray(R.array.pref_number_questions).length);
        np.setMinValue(1);
        np.setDisplayedValues(getResources().getStringArray(R.array.pref_number_questions));
        np.setWrapSelectorWheel(false);
        // Blocks focus on the inner EditText, so the value can only be scrolled, not typed.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        changeTabColor(getSetActivityGrupo());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //region [Alert dialog with help about Google Play]
        SharedPreferences settings = getSharedPreferences(MainFragment.PREFS, Context.MODE_PRIVATE);
        // Shows the dialog only when the flag is stored as true; a missing flag counts as false.
        if (settings.getBoolean("ShowHelpGooglePlayAlert", false)) {
            alertHelpGooglePlay();
        }
        //endregion

        chkReg =  findViewById(R.id.chkReg);
        chkAdv =  findViewById(R.id.chkAdv);
        chkAux = findViewById(R.id.chkAux);

        CompoundButtonCompat.setButtonTintList(chkReg, colorStateList);
        CompoundButtonCompat.setButtonTintList(chkAdv, colorStateList);
        CompoundButtonCompat.setButtonTintList(chkAux, colorStateList);

        // If no group is checked, ask for the groups before starting the game
        button.setOnClickListener(v -> {
            // When no group is chosen, a multi-choice dialog copies its ticks onto the three
            // checkboxes. OK starts the easy game only if at least one box ended up checked, and
            // Cancel clears them all. The dialog opens all unticked, which matches the boxes at
            // this point.
            if (!chkReg.isChecked() && !chkAdv.isChecked() && !chkAux.isChecked()) {
                new AlertDialog.Builder(v.getContext())
                        .setTitle(getResources().getString(R.string.preferencias_dialog_title))
                        .setMultiChoiceItems(getResources().getStringArray(R.array.pref_groups),
                                new boolean[] {false, false, false},
                                (dialog, which, isChecked) -> {
                                    // Dialog indexes follow the order of R.array.pref_groups: 0
                                    // sets chkReg, 1 sets chkAdv, and any other index sets chkAux.
                                    if (which == 0)
                                        chkReg.setChecked(isChecked);
                                    else if (which == 1)
                                        chkAdv.setChecked(isChecked);
                                    else
                                        chkAux.setChecked(isChecked);
                                })
                        .setPositiveButton(getResources().getString(R.string.preferencias_dialog_Ok_button), (dialog, which) -> {
                            if (chkReg.isChecked() || chkAdv.isChecked() || chkAux.isChecked()) {
                                goToGame(true);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.preferencias_dialog_Cancel_button), (dialog, which) -> {
                            chkReg.setChecked(false);
                            chkAdv.setChecked(false);
                            chkAux.setChecked(false);
                        })
                        .show();
            } else {
                goToGame(true);
            }
        });

        // If no group is checked, ask for the groups before starting the game
        button2.setOnClickListener(v -> {
            // Same flow as the first button, but every path that starts a game starts the hard
            // one.
            if (!chkReg.isChecked() && !chkAdv.isChecked() && !chkAux.isChecked()) {
                new AlertDialog.Builder(v.getContext())
                        .setTitle(getResources().getString(R.string.preferencias_dialog_title))
                        .setMultiChoiceItems(getResources().getStringArray(R.array.pref_groups),
                                new boolean[] {false, false, false},
                                (dialog, which, isChecked) -> {
                                    if (which == 0)
                                        chkReg.setChecked(isChecked);
                                    else if (which == 1)
                                        chkAdv.setChecked(isChecked);
                                    else
                                        chkAux.setChecked(isChecked);
                                })
                        .setPositiveButton(getResources().getString(R.string.preferencias_dialog_Ok_button), (dialog, which) -> {
                            if (chkReg.isChecked() || chkAdv.isChecked() || chkAux.isChecked()) {
                                goToGame(false);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.preferencias_dialog_Cancel_button), (dialog, which) -> {
                            chkReg.setChecked(false);
                            chkAdv.setChecked(false);
                            chkAux.setChecked(false);
                        })
                        .show();
            } else {
                goToGame(false);
            }
        });

        // The delayed call is a fallback that shows the buttons after 4000 ms even if no ad
        // callback runs. Any exception while reading the preference shows them immediately
        // instead.
        Handler handler = new Handler();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(MainFragment.PREFS, Context.MODE_PRIVATE);
            boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);
            if (isAdsOn) {
                handler.postDelayed(this::setButtonsState, 4000);
            } else {
                setButtonsState();
            }
        } catch (Exception ex) {
            setButtonsState();
        }

    }

    /**
     * Starts loading one interstitial when ads are on. Both callbacks reveal the buttons, but
     * mInterstitialAd is set only on success, so goToGame can tell whether there is an ad to show.
     */
    private void setAds(){
        SharedPreferences sharedPreferences = getSharedPreferences(MainFragment.PREFS, Context.MODE_PRIVATE);
        boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);
        if (isAdsOn) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    setButtonsState();
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    setButtonsState();
                    mInterstitialAd = null;
                }
            };
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(R.string.id_banner_intersticial), adRequest, adLoadCallback);

        }
    }

    /**
     * Chooses the game activity by difficulty and passes the question count and the three group
     * flags as extras.
     */
    private void goToGame(boolean isFacil) {
        Intent intent;
        if (isFacil) {
            intent = new Intent(context, GameFacilActivity.class);
        } else {
            intent = new Intent(context, GameDificilActivity.class);
        }

        // Reads the label under the wheel; the value is 1-based, so the index is value-1. The
        // label "Todas" becomes 1000, and every other label must parse as an integer. For example,
        // value 2 with labels {"10","20","Todas"} gives index 1, label "20", so NUM_PER is 20.
        int NumPerguntas = Integer.parseInt(np.getDisplayedValues()[np.getValue() - 1].equals("Todas")?"1000":np.getDisplayedValues()[np.getValue() - 1]);
        intent.putExtra("NUM_PER", NumPerguntas);

        intent.putExtra("IS_REG", chkReg.isChecked());
        intent.putExtra("IS_ADV", chkAdv.isChecked());
        intent.putExtra("IS_AUX", chkAux.isChecked());

        // With CLEAR_TOP, if the game activity already exists in the task, the activities above it
        // are removed instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // This activity finishes before the ad is shown, yet it is still passed to show() as the
        // host.
        finish();

        //Show interstitial ads
        SharedPreferences sharedPreferences = getSharedPreferences(MainFragment.PREFS, Context.MODE_PRIVATE);
        boolean isAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);
        if (isAdsOn) {
            // Null while loading has not finished or after it failed; in that case no ad is shown.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
    }

    /**
     * OK stores false for the flag, so the automatic dialog on entry does not return; the menu
     * item can still open it.
     */
    private void alertHelpGooglePlay() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.preferencias_dialog_google_play_title)
                .setMessage(R.string.preferencias_dialog_google_play_message)
                .setPositiveButton(getResources().getString(R.string.preferencias_dialog_Ok_button), (dialog, which) -> {
                    SharedPreferences settings = getSharedPreferences(MainFragment.PREFS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("ShowHelpGooglePlayAlert", false);
                    editor.apply();
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preferencias_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // After opening the dialog, the help item falls through to super, which supplies the
        // return value.
        if (id == R.id.item_details_help) {
            alertHelpGooglePlay();
        }

        return super.onOptionsItemSelected(item);
    }
}
