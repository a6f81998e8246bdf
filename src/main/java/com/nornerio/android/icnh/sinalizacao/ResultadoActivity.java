/*
 * Shows the end-of-quiz result screen. It reads the hit and miss counts, difficulty, sign
 * categories, time and missed signs from the launching intent, works out a whole-number percentage
 * and passes these values in one bundle to two tabbed fragments: the score and the signs to study.
 * In onCreate the percentage drives Play Games achievements and, for perfect runs with all
 * categories, a leaderboard submission picked by question count. One preferences file holds the
 * ads switch and the flags for a "do you like this app" dialog, which back navigation may show
 * before leaving. An interstitial ad, requested at start, is shown on leaving if it has loaded and
 * ads are on.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultadoActivity extends ActivityBase {
    /**
     * Request code for the store rating page; onActivityResult matches it to grant the five-star
     * achievement.
     */
    private static int RATE_APP = 4001;

    /**
     * resultado is the hit percentage from 0 to 100, and it stays 0 when no question was answered.
     */
    private int acertos, erros, resultado, totalPerguntas;
    /**
     * isReg, isAdv and isAux record which sign categories the quiz used; SetLeaderboard needs all
     * three true.
     */
    private boolean isDificil, isReg, isAdv, isAux, mIsAdsOn;

    /**
     * Names of the missed signs, passed to the study-list tab.
     */
    private ArrayList<String> sinalizacoesErro;

    /**
     * Stays null until the ad load callback delivers an ad, and is reset to null if loading fails;
     * every show call checks for null first.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Preferences file shared by the ads switch and the rating-dialog keys below.
     */
    private final String PREFS = "MySinalizacoesPrefs";
    private final String USER_ENTER_REPORT_PROBLEM = "userEnterReportProblem";
    private final String IS_USER_RATE_THIS_APP = "isUserRateThisApp";
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";
    private final String TIMES_THAT_SHOW_LIKE_APP_DIALOG = "TimesThatShowLikeAppDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ads are turned on unless the stored "IsAdsOn" flag has been set to false.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado);
        // Obter se são para mostrar anúncios ou não
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        mIsAdsOn = prefs.getBoolean("IsAdsOn", true);


        // Inicializar Anúncio
        if (mIsAdsOn)
            showAds();

        // Dados para passar para a lista de Resultados e para o "ResultadoFragment"
        Bundle bundle;

        // The fragment arguments start from the saved state when there is one, otherwise from an
        // empty bundle.
        bundle = savedInstanceState;
        if (bundle == null)
            bundle = new Bundle();

        // Obter dados do jogo, corrigindo os valores se tiver algum erro na criação
        acertos = getIntent().getIntExtra("ACERTOS", 0);
        // Missing extras fall back to defaults: 0 hits and misses, hard mode, 15 questions, every
        // category enabled, and a time of 1.
        erros = getIntent().getIntExtra("ERROS", 0);
        isDificil = getIntent().getBooleanExtra("IS_DIF", true);
        totalPerguntas = getIntent().getIntExtra("TOTAL", 15);
        // Integer division truncates the percentage: 7 hits and 3 misses give 700/10 = 70, and 2
        // hits and 1 miss give 200/3 = 66. The guard skips division by zero, so resultado stays 0.
        if ((acertos + erros) != 0)
            resultado = (acertos * 100) / (acertos + erros);

        // Passar dados para o "ResultadoFragment"
        bundle.putInt("ARG_ACERTOS", acertos);
        bundle.putInt("ARG_ERROS", erros);
        bundle.putBoolean("ARG_IS_DIF", isDificil);
        bundle.putInt("TOTAL", totalPerguntas);
        bundle.putBoolean("ARG_IS_REG", getIntent().getBooleanExtra("IS_REG", true));
        bundle.putBoolean("ARG_IS_ADV", getIntent().getBooleanExtra("IS_ADV", true));
        bundle.putBoolean("ARG_IS_AUX", getIntent().getBooleanExtra("IS_AUX", true));
        // The same TIMER extra is later sent as the leaderboard score in submitScore.
        bundle.putLong("ARG_TEMPO", getIntent().getLongExtra("TIMER", 1));

        // Adicionar dados na lista das sinalizações erradas
        isReg = getIntent().getBooleanExtra("IS_REG", true);
        isAdv = getIntent().getBooleanExtra("IS_ADV", true);
        isAux = getIntent().getBooleanExtra("IS_AUX", true);
        sinalizacoesErro = new ArrayList<String>();
        // The intent must carry the SINALIZACOES_ERROS string array, because Arrays.asList is
        // given the array as it is.
        sinalizacoesErro.addAll(Arrays.asList(getIntent().getStringArrayExtra("SINALIZACOES_ERROS")));

        // ViewPager
        ViewPager viewPager = findViewById(R.id.viewpager);
        // sinalizacoesErro must be filled before this call, because setupViewPager adds it to the
        // bundle.
        setupViewPager(viewPager, bundle);

        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle, in the order the fragments were added.
        tabLayout.setupWithViewPager(viewPager);

        // Configurar "Toolbar" e "TabLayout"
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // toolbar and tabLayout are inherited fields, so they must be assigned here before
        // changeTabColor uses them.
        changeTabColor(getSetActivityGrupo());

        // Adicionar opção "Voltar" na "Toolbar"
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Configurar conquistas de acordo com o resultado de percentagem de acertos
        // se foi boa ou não
        SetAchievements(resultado, isDificil);

        // Configurar o "Leaderboard" de acordo com o quiz (todas as sinalizações?, modo difícil ou fácil?)
        // e de acordo com a percentagem de acertos (100% ou não?)
        SetLeaderboard(resultado, isDificil);

        Button button = findViewById(R.id.btnAlbum);
        button.setOnClickListener((view) -> {
            Intent intent = new Intent(ResultadoActivity.this, AlbumActivity.class);
            startActivity(intent);
        });
        // The cast requires the tab layout background to be a plain ColorDrawable; the button
        // takes that colour so it matches the tabs.
        button.setBackgroundColor(((ColorDrawable) tabLayout.getBackground()).getColor());
    }

    /**
     * Requests an interstitial ad in the background; the callback fills or clears mInterstitialAd
     * when the load finishes.
     */
    private void showAds() {
        // Inicializar Anúncio
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        };

        InterstitialAd.load(this, getResources().getString(R.string.id_banner_intersticial), adRequest, callback);
    }

    /**
     * Builds the two pages in order: score first, study list second. Both fragments receive the
     * same Bundle instance, and the missed-sign list is put into it after the score fragment's
     * setArguments call.
     */
    private void setupViewPager(ViewPager viewPager, Bundle bundle) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ResultadoFragment resultadoFragment = new ResultadoFragment();
        resultadoFragment.setArguments(bundle);
        adapter.addFragment(resultadoFragment, getResources().getString(R.string.resultado_score));

        ResultadoListFragment resultadoListFragment = new ResultadoListFragment();
        bundle.putStringArrayList("ARG_SINALIZACOES", sinalizacoesErro);
        resultadoListFragment.setArguments(bundle);
        adapter.addFragment(resultadoListFragment, getResources().getString(R.string.resultado_must_study));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Shows the ad only if it has already loaded; the activity finishes either way.
                if (mIsAdsOn && mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                finish();
                break;
            case R.id.item_menu_share:
                // Fills the share template with hits, total answered and the difficulty label. For
                // example, 8 hits and 2 misses in easy mode pass 8, 10 and the easy text.
                String text = String.format(getResources().getString(R.string.share_text_result), acertos, acertos + erros, ((isDificil) ? getResources().getString(R.string.resultado_hard_text) : getResources().getString(R.string.resultado_easy_text)));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title_result)));
                break;
            case R.id.item_menu_star:
                // Only the positive button opens the store; the negative button just closes the
                // dialog.
                DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        goToRateThisAppPage();
                    }
                };

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.rate_app_title))
                        .setMessage(getResources().getString(R.string.rate_app_message))
                        .setPositiveButton(getResources().getString(R.string.rate_app_yes), onClickListener)
                        .setNegativeButton(getResources().getString(R.string.rate_app_no), onClickListener)
                        .show();
                break;
            case R.id.nav_conquistas:
                // Google Play Services (Conquistas)
                GoogleSignInAccount lastSignedIn = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                // Does nothing when no Google account is signed in; when one is, the achievements
                // screen opens after the intent request succeeds.
                if (lastSignedIn != null) {
                    Games.getAchievementsClient(this, lastSignedIn)
                            .getAchievementsIntent()
                            .addOnSuccessListener((intent) -> startActivityForResult(intent, 3002));
                }
                break;

            case R.id.nav_placares:
                // Google Play Services (Placares)
                lastSignedIn = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                // Same sign-in check, but opens the list of all leaderboards.
                if (lastSignedIn != null) {
                    Games.getLeaderboardsClient(getBaseContext(), lastSignedIn)
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener((intent) -> startActivityForResult(intent, 3002));
                }
                break;
        }

        // Every branch falls through to the superclass, so its result is returned for both handled
        // and unhandled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the flag is set, the dialog is shown and the activity is not finished here; the
        // dialog's buttons finish it instead.
        if (isShowDoYouLikeThisAppDialog()) {
            incrementTimesThatShowLikeAppDialog();
            showDoYouLikeThisAppDialog();
        } else {
            if (mIsAdsOn && this.mInterstitialAd != null) {
                this.mInterstitialAd.show(this);
                finish();
            } else finish();
        }
    }

    /**
     * Counts how many times the rating dialog has been shown. The read defaults to 1, so the first
     * call stores 2, and apply() writes asynchronously.
     */
    private void incrementTimesThatShowLikeAppDialog() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        int times = prefs.getInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, 1);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, ++times);
        prefsEditor.apply();
    }

    private boolean isShowDoYouLikeThisAppDialog() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Defaults to false, so the dialog appears only when a true value has been stored.
        return prefs.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
    }

    // Colocar no "SharedPreferences" para não perguntar novamente
    private void setFalseToShowDoYouLikeThisAppDialog() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The read defaults to true so that a missing key still gets false written; when the value
        // is already false the write is skipped.
        if (prefs != null && prefs.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, true)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
            prefsEditor.apply();
        }
    }

    private void setTrueToUserRateThisApp() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Writes true only if the app is not already marked as rated.
        if (prefs != null && !prefs.getBoolean(IS_USER_RATE_THIS_APP, false)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(IS_USER_RATE_THIS_APP, true);
            prefsEditor.apply();
        }
    }

    /**
     * Each dialog choice clears the show flag, so the dialog is not shown again on back
     * navigation.
     */
    private void showDoYouLikeThisAppDialog() {
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The positive choice does not finish the activity, so returning from the
                    // store comes back to this screen and triggers onActivityResult.
                    setFalseToShowDoYouLikeThisAppDialog();
                    // Como gostou da App, então queremos marcar ela como avaliada
                    setTrueToUserRateThisApp();

                    // Criar intent onde vai para o "Google Play" para dá um "Rating"
                    goToRateThisAppPage();
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    // User não gostou da App, porém, não vai dá um "Rating" mas marcar ela como avaliada pois não quer ser
                    // perguntar novamente.
                    setFalseToShowDoYouLikeThisAppDialog();
                    setTrueToUserRateThisApp();
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // User escolheu avaliar mais tarde
                    setFalseToShowDoYouLikeThisAppDialog();
                    finish();
                    break;

                // Any other button code just closes the screen.
                default:
                    finish();
                    break;

            }
        };

        new AlertDialog.Builder(this)
                .setView(getLayoutInflater().inflate(R.layout.dialog_rate_this_app, null))
                .setPositiveButton(getResources().getString(R.string.rate_app_yes), onClickListener)
                .setNeutralButton(getResources().getString(R.string.rate_app_no), onClickListener)
                .setNegativeButton(getResources().getString(R.string.rate_app_later), onClickListener)
                .show();
    }

    /**
     * Opens the store listing for this app's own package through a market URI and starts it for a
     * result, so onActivityResult can react when the user comes back.
     */
    private void goToRateThisAppPage() {
        try {
            // Criar Intent para abrir "Google Play" Store com a página da nossa APP
            final String appName = getBaseContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // Não manter na "Stack" para não dar problemas caso o User der "Back" no "Google Play" Store.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Because the request code is RATE_APP, coming back from the store unlocks the
            // five-star achievement whatever the result code is.
            startActivityForResult(intent, RATE_APP);
        } catch (ActivityNotFoundException e) {
            String error = (e.getMessage() != null) ? e.getMessage() : "";
            // When no installed app handles market links, only a log entry is written; no result
            // comes back, so the achievement is not unlocked.
            Log.e("RATE_THIS_APP_MAIN", error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.resultado_menu, menu);
        return true;
    }

    private void SetAchievements(int resultado, boolean isDificil) {
        // Conseguir o penúltimo valor do número de perguntas
        String[] arrayValues = getResources().getStringArray(R.array.pref_number_questions);
        // The second-to-last entry of pref_number_questions is the threshold, so the master and
        // legend achievements only count a quiz longer than that entry. For example, if the array
        // ends with "50" and one larger option, a 50-question quiz does not qualify but the larger
        // one does. The entry must parse as an int.
        int maxQuestoes = Integer.parseInt(arrayValues[arrayValues.length - 2]);

        // Pelo menos foi bem jogado
        if (resultado >= 70) {
            // A score of 70 or more unlocks the "well played" achievement for the current mode;
            // for example, 70 in easy mode qualifies and 69 does not.
            if (isDificil)
                unlockAchievement(getResources().getString(R.string.achievement_bem_jogado__modo_difcil));
            else
                unlockAchievement(getResources().getString(R.string.achievement_bem_jogado__modo_fcil));
        }

        // Obteve pontuação perfeita?
        if (resultado == 100) {
            // A perfect score always unlocks the perfect achievement for its mode, so a score of
            // 100 also passes the 70 check above.
            if (isDificil) {
                unlockAchievement(getResources().getString(R.string.achievement_perfeito__modo_difcil));
                // On a long quiz a perfect hard run unlocks the grand master achievement, and a
                // perfect easy run unlocks the master achievement; both add 1 to the incremental
                // legend achievement.
                if (this.totalPerguntas > maxQuestoes) {
                    unlockAchievement(getResources().getString(R.string.achievement_grande_mestre_das_sinalizaes));
                    incrementAchievement(getResources().getString(R.string.achievement_lenda_das_sinalizaes), 1);
                }
            } else {
                unlockAchievement(getResources().getString(R.string.achievement_perfeito__modo_fcil));
                if (this.totalPerguntas > maxQuestoes) {
                    unlockAchievement(getResources().getString(R.string.achievement_mestre_das_sinalizaes));
                    incrementAchievement(getResources().getString(R.string.achievement_lenda_das_sinalizaes), 1);
                }
            }
        }
    }

    private void SetLeaderboard(int resultado, boolean isDificil) {
        // Only perfect runs that include all three sign categories reach a leaderboard.
        if (resultado == 100 && isReg && isAdv && isAux) {
            if (!isDificil) {
                // Question counts of 10, 15, 25 and 50 each have their own board, and any other
                // count goes to the all-signs board. For example, 100% in easy mode with 25
                // questions goes to the 25-sign easy board, and 30 questions go to the all-signs
                // easy board.
                if (this.totalPerguntas == 10)
                    submitScore(R.string.leaderboard_10placasmodofacil);
                else if (this.totalPerguntas == 15)
                    submitScore(R.string.leaderboard_15placasmodofacil);
                else if (this.totalPerguntas == 25)
                    submitScore(R.string.leaderboard_25placasmodofacil);
                else if (this.totalPerguntas == 50)
                    submitScore(R.string.leaderboard_50placasmodofacil);
                else
                    submitScore(R.string.leaderboard_todasplacasmodofacil);
            } else {
                if (this.totalPerguntas == 10)
                    submitScore(R.string.leaderboard_10placasmododificil);
                else if (this.totalPerguntas == 15)
                    submitScore(R.string.leaderboard_15placasmododificil);
                else if (this.totalPerguntas == 25)
                    submitScore(R.string.leaderboard_25placasmododificil);
                else if (this.totalPerguntas == 50)
                    submitScore(R.string.leaderboard_50placasmododificil);
                else
                    submitScore(R.string.leaderboard_todasplacasmododificil);
            }
        }
    }

    private void submitScore(int resId) {
        // The submitted score is the quiz time from the TIMER extra, which defaults to 1 when the
        // extra is missing.
        final long score = getIntent().getLongExtra("TIMER", 1);
        // Submeter pontuação para o leader Board
        this.runOnUiThread(() -> {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(getBaseContext());
            if (acc != null) {
                // Game popups are attached to the result layout, and nothing is sent when no
                // account is signed in.
                Games.getGamesClient(getBaseContext(), acc).setViewForPopups(findViewById(R.id.resultadoLayout));
                Games.getLeaderboardsClient(getBaseContext(), acc)
                        .submitScore(getResources().getString(resId), score);
            }
        });
    }

    private void unlockAchievement(String id) {
        this.runOnUiThread(() -> {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(getBaseContext());
            if (acc != null) {
                Games.getGamesClient(getBaseContext(), acc).setViewForPopups(findViewById(R.id.resultadoLayout));
                // unlockImmediate sends the unlock right away; as with scores, the call is skipped
                // when no one is signed in.
                Games.getAchievementsClient(getBaseContext(), acc).unlockImmediate(id);
            }
        });
    }

    private void incrementAchievement(String id, int quantos) {
        this.runOnUiThread(() -> {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(getBaseContext());
            if (acc != null) {
                Games.getGamesClient(getBaseContext(), acc).setViewForPopups(findViewById(R.id.resultadoLayout));
                // Adds quantos steps to an incremental achievement, and only when an account is
                // signed in.
                Games.getAchievementsClient(getBaseContext(), acc).increment(id, quantos);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, such as 3002 from the Play Games screens, are ignored here.
        if (requestCode == RATE_APP) {
            unlockAchievement(getResources().getString(R.string.achievement_jogador_5_estrelas));
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each list is page i.
     * addFragment is the only method that appends, so the two lists stay the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position comes from the pager and is always below getCount, so the title lookup
            // stays in range.
            return mFragmentTitleList.get(position);
        }
    }
}
