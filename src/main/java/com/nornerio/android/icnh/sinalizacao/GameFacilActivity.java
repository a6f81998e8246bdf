/*
 * Runs the easy-mode sign quiz, where each question shows four text answer buttons and an optional
 * adaptive banner ad. onCreate fills the shared question fields from the base class, and Binding
 * resets the four buttons for the current question. onClick grades one tap, locks the buttons,
 * colors the right and wrong answers and shows the advance button. That button either binds the
 * next question or calls Finishing, which sends the score to ResultadoActivity.
 * onSaveInstanceState and onRestoreInstanceState carry the graded look of the buttons and images
 * across recreation.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class GameFacilActivity extends GameBase implements View.OnClickListener {

    /**
     * Kept so the lambda and Finishing can build the Intent for the results screen without
     * qualifying the outer class.
     */
    private Context context;
    private App app;

    /**
     * The four answer buttons; each one uses this activity as its click listener, so onClick only
     * ever receives one of them.
     */
    private AppCompatButton rdoResp1, rdoResp2, rdoResp3, rdoResp4;

    /**
     * Icon beside each answer, with the same index as its button. The tag holds the drawable id
     * now shown, or android.R.color.transparent while the plain letter icon is shown.
     */
    private AppCompatImageView imgResp1, imgResp2, imgResp3, imgResp4;

    private NestedScrollView scrollView;

    private AdView adView;

    // Estamos usando ads?
    private boolean mIsAdsOn;

    /**
     * Container that holds adView; it is emptied and refilled whenever the ad view is attached.
     */
    private LinearLayout banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees easy mode during its own setup.
        isFacil = true;

        setContentView(R.layout.activity_game_facil);

        context = this;

        fabExt = findViewById(R.id.fabExt);

        imgSinalizacao = findViewById(R.id.imgPlaca);

        rdoResp1 = findViewById(R.id.rdoResp1);
        rdoResp2 = findViewById(R.id.rdoResp2);
        rdoResp3 = findViewById(R.id.rdoResp3);
        rdoResp4 = findViewById(R.id.rdoResp4);

        imgResp1 = findViewById(R.id.imgResp1);
        imgResp2 = findViewById(R.id.imgResp2);
        imgResp3 = findViewById(R.id.imgResp3);
        imgResp4 = findViewById(R.id.imgResp4);

        rdoResp1.setOnClickListener(this);
        rdoResp2.setOnClickListener(this);
        rdoResp3.setOnClickListener(this);
        rdoResp4.setOnClickListener(this);

        scrollView = findViewById(R.id.scrollView);

        // The views above are looked up before super.onCreate, so any base-class setup that reads
        // fabExt, imgSinalizacao, toolbar or toolbarTitle finds them already set.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        super.onCreate(savedInstanceState);

        // Called after super.onCreate because Binding reads the pergunta that the base class
        // prepares.
        Binding();

        fabExt.setOnClickListener((v) -> {
            // perguntaAtual is zero-based. With numeroPerguntasQuiz = 10, a tap at index 8 moves
            // to 9 and relabels the button as the result action; the next tap, at 9, calls
            // Finishing.
            if (perguntaAtual >= numeroPerguntasQuiz - 1) {
                Finishing();
            } else {
                perguntaAtual++;
                Binding();

                if (perguntaAtual == numeroPerguntasQuiz - 1)
                    fabExt.setText(getResources().getText(R.string.gamefacil_result));
            }
        });

        // Missing preference counts as ads on; settings comes from the base class.
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);

        initializeAds();
    }

    /**
     * Creates the ad view only when ads are on, so adView stays null otherwise, and onDestroy
     * checks for that.
     */
    private void initializeAds() {

        if (!mIsAdsOn)
            return;

        adView = new AdView(this);
        MobileAds.initialize(this, initializationStatus -> {});

        adView.setAdUnitId(getResources().getString(R.string.id_banner));

        // post defers the banner load until the container has been attached and laid out on the UI
        // thread.
        banner.post(this::loadBanner);
    }

    private void loadBanner() {

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });

        // Emptying the container first matters because adding a view that already has a parent
        // throws.
        banner.removeAllViews();
        banner.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Turns the screen width from pixels into density-independent units, which the adaptive banner
     * size needs. For example, 1080 px at density 2.625 gives 411 dp, since the int cast drops the
     * fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {

        // When ads are on, onCreate has already created adView, so it can be attached again here.
        // It is removed from the container first so it never gets a second parent.
        if (mIsAdsOn) {
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.removeAllViews();
                banner.addView(adView);
            }
        } else {
            if (banner != null)
                banner.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // adView is null when ads were off at creation.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The cast holds because only the four answer buttons register this listener.
        AppCompatButton rdo = (AppCompatButton) v;

        fabExt.setVisibility(View.VISIBLE);

        // All four are locked so one question can be graded only once. Binding unlocks them for
        // the next question.
        rdoResp1.setEnabled(false);
        rdoResp2.setEnabled(false);
        rdoResp3.setEnabled(false);
        rdoResp4.setEnabled(false);

        // The answer is matched by the button's visible text against the current correct
        // description, not by its position.
        if (rdo.getText().equals(respostaSinalizacaoAtual)) {

            PlaySound(PlaySound.SUCCESS);

            ReplacePlaca(Perguntas.get(perguntaAtual).getDescricao());
            v.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
            rdo.setTextColor(Color.WHITE);

            Vibrate(Vibrate.WEAK);

            setAcertos();

        } else {

            PlaySound(PlaySound.ERROR);

            setErros();

            v.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonWrong)));
            rdo.setTextColor(Color.WHITE);

            // On a wrong pick each button is checked, so the correct one is also highlighted. If
            // no button text matches, only the wrong pick gets colored.
            if (rdoResp1.getText().equals(respostaSinalizacaoAtual)) {
                rdoResp1.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
                rdoResp1.setTextColor(Color.WHITE);
            }

            if (rdoResp2.getText().equals(respostaSinalizacaoAtual)) {
                rdoResp2.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
                rdoResp2.setTextColor(Color.WHITE);
            }

            if (rdoResp3.getText().equals(respostaSinalizacaoAtual)) {
                rdoResp3.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
                rdoResp3.setTextColor(Color.WHITE);
            }

            if (rdoResp4.getText().equals(respostaSinalizacaoAtual)) {
                rdoResp4.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
                rdoResp4.setTextColor(Color.WHITE);
            }

            Vibrate(Vibrate.STRONG);
        }

        // After grading, the letter icons give way to each answer's own drawable, looked up from
        // its lowercased code. The tag gets the same id so onSaveInstanceState can save it.
        imgResp1.setImageResource(getResId(Perguntas.get(perguntaAtual).getRespostas()[0].getCodigo().toLowerCase(), R.drawable.class));
        imgResp2.setImageResource(getResId(Perguntas.get(perguntaAtual).getRespostas()[1].getCodigo().toLowerCase(), R.drawable.class));
        imgResp3.setImageResource(getResId(Perguntas.get(perguntaAtual).getRespostas()[2].getCodigo().toLowerCase(), R.drawable.class));
        imgResp4.setImageResource(getResId(Perguntas.get(perguntaAtual).getRespostas()[3].getCodigo().toLowerCase(), R.drawable.class));

        imgResp1.setTag(
                getResId(Perguntas.get(perguntaAtual).getRespostas()[0].getCodigo().toLowerCase(), R.drawable.class));
        imgResp2.setTag(
                getResId(Perguntas.get(perguntaAtual).getRespostas()[1].getCodigo().toLowerCase(), R.drawable.class));
        imgResp3.setTag(
                getResId(Perguntas.get(perguntaAtual).getRespostas()[2].getCodigo().toLowerCase(), R.drawable.class));
        imgResp4.setTag(
                getResId(Perguntas.get(perguntaAtual).getRespostas()[3].getCodigo().toLowerCase(), R.drawable.class));
    }

    @Override
    protected void Finishing() {
        // The base class's finishing work runs before the counters and timer are read into the
        // Intent.
        super.Finishing();

        Intent intent = new Intent(context, ResultadoActivity.class);
        // false marks this result as coming from the easy mode.
        intent.putExtra("IS_DIF", false);
        intent.putExtra("IS_REG", isReg);
        intent.putExtra("IS_ADV", isAdv);
        intent.putExtra("IS_AUX", isAux);

        intent.putExtra("TOTAL", numeroPerguntasQuiz);
        // Elapsed milliseconds since the chronometer base, measured on the same elapsedRealtime
        // clock the chronometer uses.
        intent.putExtra("TIMER", SystemClock.elapsedRealtime() - chronometer.getBase());
        intent.putExtra("ACERTOS", getAcertos());
        intent.putExtra("ERROS", getErros());

        intent.putExtra("SINALIZACOES_ERROS", sinalizacoesErradas.toArray(new String[sinalizacoesErradas.size()]));

        // CLEAR_TOP together with finish keeps the finished quiz off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected void Binding() {
        // super.Binding runs first because it sets pergunta, and the lines below read
        // pergunta.respostas[0] to [3]. Each question therefore needs at least four answers.
        super.Binding();

        rdoResp1.setBackgroundColor(Color.TRANSPARENT);
        rdoResp2.setBackgroundColor(Color.TRANSPARENT);
        rdoResp3.setBackgroundColor(Color.TRANSPARENT);
        rdoResp4.setBackgroundColor(Color.TRANSPARENT);

        // Undoes the white text that onClick set on graded buttons.
        rdoResp1.setTextColor(Color.BLACK);
        rdoResp2.setTextColor(Color.BLACK);
        rdoResp3.setTextColor(Color.BLACK);
        rdoResp4.setTextColor(Color.BLACK);

        rdoResp1.setEnabled(true);
        rdoResp2.setEnabled(true);
        rdoResp3.setEnabled(true);
        rdoResp4.setEnabled(true);

        rdoResp1.setText(pergunta.respostas[0].getDescricao());
        rdoResp2.setText(pergunta.respostas[1].getDescricao());
        rdoResp3.setText(pergunta.respostas[2].getDescricao());
        rdoResp4.setText(pergunta.respostas[3].getDescricao());

        // Scrolls back to the top so each new question starts with the sign in view.
        scrollView.fullScroll(View.FOCUS_UP);

        imgResp1.setImageResource(R.drawable.ic_option);
        imgResp2.setImageResource(R.drawable.ic_option_b);
        imgResp3.setImageResource(R.drawable.ic_option_c);
        imgResp4.setImageResource(R.drawable.ic_option_d);

        // This tag marks "letter icon shown"; onSaveInstanceState skips saving any image whose tag
        // equals it.
        imgResp1.setTag(android.R.color.transparent);
        imgResp2.setTag(android.R.color.transparent);
        imgResp3.setTag(android.R.color.transparent);
        imgResp4.setTag(android.R.color.transparent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so the saved values below override the fresh state
        // Binding set there. A missing key leaves Binding's default in place.
        super.onRestoreInstanceState(savedInstanceState);

        // A single flag is enough because the four buttons are always enabled or disabled
        // together.
        rdoResp1.setEnabled(savedInstanceState.getBoolean("IsEnabled"));
        rdoResp2.setEnabled(savedInstanceState.getBoolean("IsEnabled"));
        rdoResp3.setEnabled(savedInstanceState.getBoolean("IsEnabled"));
        rdoResp4.setEnabled(savedInstanceState.getBoolean("IsEnabled"));

        fabExt.setVisibility(savedInstanceState.getBoolean("fabVisibility") ? View.VISIBLE : View.INVISIBLE);

        if (savedInstanceState.containsKey("Resp1BackgroundColor")) {
            rdoResp1.setBackgroundColor(savedInstanceState.getInt("Resp1BackgroundColor"));
            rdoResp1.setTextColor(savedInstanceState.getInt("Resp1TextColor"));
        }

        if (savedInstanceState.containsKey("Resp2BackgroundColor")) {
            rdoResp2.setBackgroundColor(savedInstanceState.getInt("Resp2BackgroundColor"));
            rdoResp2.setTextColor(savedInstanceState.getInt("Resp2TextColor"));
        }

        if (savedInstanceState.containsKey("Resp3BackgroundColor")) {
            rdoResp3.setBackgroundColor(savedInstanceState.getInt("Resp3BackgroundColor"));
            rdoResp3.setTextColor(savedInstanceState.getInt("Resp3TextColor"));
        }

        if (savedInstanceState.containsKey("Resp4BackgroundColor")) {
            rdoResp4.setBackgroundColor(savedInstanceState.getInt("Resp4BackgroundColor"));
            rdoResp4.setTextColor(savedInstanceState.getInt("Resp4TextColor"));
        }

        if (savedInstanceState.containsKey("imgResp1")) {
            imgResp1.setImageResource(savedInstanceState.getInt("imgResp1"));
            imgResp1.setTag(savedInstanceState.getInt("imgResp1"));
        }

        if (savedInstanceState.containsKey("imgResp2")) {
            imgResp2.setImageResource(savedInstanceState.getInt("imgResp2"));
            imgResp2.setTag(savedInstanceState.getInt("imgResp2"));
        }

        if (savedInstanceState.containsKey("imgResp3")) {
            imgResp3.setImageResource(savedInstanceState.getInt("imgResp3"));
            imgResp3.setTag(savedInstanceState.getInt("imgResp3"));
        }

        if (savedInstanceState.containsKey("imgResp4")) {
            imgResp4.setImageResource(savedInstanceState.getInt("imgResp4"));
            imgResp4.setTag(savedInstanceState.getInt("imgResp4"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the first button is read, since all four share one enabled state.
        outState.putBoolean("IsEnabled", rdoResp1.isEnabled());

        outState.putBoolean("fabVisibility", (fabExt.getVisibility() == View.VISIBLE));

        if (rdoResp1.getBackground() != null) {
            // The cast to ColorDrawable relies on Binding and onClick setting every background
            // through setBackgroundColor.
            outState.putInt("Resp1BackgroundColor", ((ColorDrawable) rdoResp1.getBackground()).getColor());
            outState.putInt("Resp1TextColor", rdoResp1.getCurrentTextColor());
        }

        if (rdoResp2.getBackground() != null) {
            outState.putInt("Resp2BackgroundColor", ((ColorDrawable) rdoResp2.getBackground()).getColor());
            outState.putInt("Resp2TextColor", rdoResp2.getCurrentTextColor());
        }

        if (rdoResp3.getBackground() != null) {
            outState.putInt("Resp3BackgroundColor", ((ColorDrawable) rdoResp3.getBackground()).getColor());
            outState.putInt("Resp3TextColor", rdoResp3.getCurrentTextColor());
        }

        if (rdoResp4.getBackground() != null) {
            outState.putInt("Resp4BackgroundColor", ((ColorDrawable) rdoResp4.getBackground()).getColor());
            outState.putInt("Resp4TextColor", rdoResp4.getCurrentTextColor());
        }

        // The tag is always an Integer set by Binding or onClick. The != compares unboxed values,
        // so only graded answer images are saved.
        if ((Integer) imgResp1.getTag() != android.R.color.transparent)
            outState.putInt("imgResp1", (Integer) imgResp1.getTag());

        if ((Integer) imgResp2.getTag() != android.R.color.transparent)
            outState.putInt("imgResp2", (Integer) imgResp2.getTag());

        if ((Integer) imgResp3.getTag() != android.R.color.transparent)
            outState.putInt("imgResp3", (Integer) imgResp3.getTag());

        if ((Integer) imgResp4.getTag() != android.R.color.transparent)
            outState.putInt("imgResp4", (Integer) imgResp4.getTag());

        // Called last so the base class can add its own state to the same bundle.
        super.onSaveInstanceState(outState);
    }
}
