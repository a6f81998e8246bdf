/*
 * Runs the hard mode of a traffic-sign quiz, where the player names each sign by typing or by
 * speech instead of picking an option. One button, fabExt, drives a cycle per question: with an
 * empty field it starts speech recognition, with text it checks the answer, and once the field is
 * disabled it moves to the next question or to the result screen. The enabled state of txtResposta
 * is the shared flag that tells which step the cycle is on. Binding resets the views for each
 * question. An optional adaptive banner ad is loaded after creation.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class GameDificilActivity extends GameBase {

    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's reply.
     */
    private static final int RECOGNIZER_RESULT = 1;
    private TextInputEditText txtResposta;
    private TextInputLayout textFieldResposta;
    private TextView lblResposta;
    /**
     * Kept so that Binding can cancel a fade still running from the last answer before it hides
     * the label again.
     */
    private ObjectAnimator alphaAnimation;
    private Context context;
    private App app;

    private boolean mIsAdsOn;
    private AdView adView;
    private LinearLayout banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before anything else so the inherited setup already sees hard mode.
        isFacil = false;

        setContentView(R.layout.activity_game_dificil);

        // Set a Toolbar to replace the ActionBar.
        bottomAppBar = findViewById(R.id.appBottomBar);
        // The later setSupportActionBar call with toolbar replaces this one, so the top toolbar
        // ends up as the action bar whose title is hidden.
        setSupportActionBar(bottomAppBar);

        // Defines fab properties
        fabExt = findViewById(R.id.fabExt);
        context = this;

        // These inherited and local view fields are filled before super.onCreate runs, so whatever
        // GameBase does during creation finds them set.
        imgSinalizacao = findViewById(R.id.imgPlaca);
        txtResposta = findViewById(R.id.txtResposta);
        lblResposta = findViewById(R.id.lblResposta);
        textFieldResposta = findViewById(R.id.textFieldResposta);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        super.onCreate(savedInstanceState);

        Binding();

        // Define ações no click do ícone de limpeza
        textFieldResposta.setEndIconOnClickListener(v -> {
            if (txtResposta.isEnabled()) {
                txtResposta.setText("");
            }
        });

        txtResposta.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NADA
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NADA
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty here, which matches the trim check in
                // ConfirmarResposta, so the mic label shows exactly when a tap would start speech
                // input.
                if (s.toString().trim().equals("")) {
                    fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mic));
                    fabExt.setText(R.string.gamedificil_start);
                    textFieldResposta.setEndIconVisible(false);
                } else {
                    fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_done));
                    fabExt.setText(R.string.gamedificil_confirm);
                    textFieldResposta.setEndIconVisible(true);
                }
            }
        });

        // A view keeps one editor action listener, so the keyboard's send action and the keys
        // below share it.
        txtResposta.setOnEditorActionListener((v, actionId, event) -> {
            // The send action confirms the answer but is not consumed, so the listener still goes
            // on to the checks below.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                ConfirmarResposta();
            }

            if (v.getText().toString().equals("")) {
                fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mic));
                fabExt.setText(R.string.gamedificil_start);
                textFieldResposta.setEndIconVisible(false);
            }

            // Hardware Enter or D-pad center confirms only on key down, so a single press does not
            // confirm twice.
            if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                int keyCode = event.getKeyCode();

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ConfirmarResposta();
                    return true;
                }
            }

            return false;
        });

        fabExt.setOnClickListener(v -> ConfirmarResposta());

        // Set AdView.
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);

        initializeAds();
    }

    private void initializeAds() {
        // When ads are off adView stays null, so onResume and onDestroy must not use it without
        // this flag or a null check.
        if (!mIsAdsOn) {
            return;
        }

        adView = new AdView(this);

        MobileAds.initialize(this, status -> {
        });

        adView.setAdUnitId(getResources().getString(R.string.id_banner));
        // Posting defers the load to the UI message queue, so it runs after onCreate has returned.
        banner.post(this::loadBanner);
    }

    private void loadBanner() {

        // Set an AdListener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        // Removing the banner's children first keeps adView from being added to a parent while it
        // already has one, which addView would reject; onResume relies on the same step.
        banner.removeAllViews();
        banner.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts pixels to dp: for example 1080 px at density 2.75 gives 392 dp, the width
        // passed to the adaptive size.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    @Override
    protected void onResume() {

        // Re-attaches the existing adView each time the screen resumes; when ads are off the
        // banner is hidden instead.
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
    protected void Finishing() {
        super.Finishing();

        // Packs the round's score, mode flags, elapsed time and missed signs for the result
        // screen.
        Intent intentResultado = new Intent(context, ResultadoActivity.class);

        intentResultado.putExtra("IS_DIF", true);
        intentResultado.putExtra("IS_REG", isReg);
        intentResultado.putExtra("IS_ADV", isAdv);
        intentResultado.putExtra("IS_AUX", isAux);
        intentResultado.putExtra("TOTAL", numeroPerguntasQuiz);
        // Milliseconds since the chronometer's base, the same elapsedRealtime clock the
        // chronometer uses.
        intentResultado.putExtra("TIMER", (SystemClock.elapsedRealtime() - chronometer.getBase()));
        intentResultado.putExtra("ACERTOS", getAcertos());
        intentResultado.putExtra("ERROS", getErros());
        intentResultado.putExtra("SINALIZACOES_ERROS", sinalizacoesErradas.toArray(new String[sinalizacoesErradas.size()]));

        // The result screen is started with CLEAR_TOP and this activity finishes, so Back does not
        // return to a finished quiz.
        intentResultado.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentResultado);
        finish();
    }

    private void ConfirmarResposta() {

        // PRIMARY strength ignores case and accents, so "Curva à direita" and "curva a direita"
        // compare equal.
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);

        // Four cases, chosen in order: an enabled empty field starts speech input, an enabled
        // field that matches scores a hit, any other enabled text scores a miss, and a disabled
        // field advances.
        if (txtResposta.isEnabled() && txtResposta.getText().toString().trim().equals("")) {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale qual é a placa");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, RECOGNIZER_RESULT);
            } else {
                // With no speech app installed, the field is focused so the player can type
                // instead.
                txtResposta.setFocusable(true);
                txtResposta.setClickable(true);
                txtResposta.requestFocus();
            }

        } else if (txtResposta.isEnabled() && collator.compare(respostaSinalizacaoAtual.trim().replace(",", "").replace("/", " ou"), txtResposta.getText().toString().trim().replace(",", "").replace("/", " ou")) == 0) {
            // Disabling the field marks the answer as given, so the next tap takes the advance
            // branch.
            txtResposta.setEnabled(false);
            textFieldResposta.setEndIconVisible(false);
            fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_chevron_right));
            fabExt.setText(R.string.gamedificil_next);
            PlaySound(PlaySound.SUCCESS);

            lblResposta.setText(getResources().getString(R.string.gamedificil_correct));
            ReplacePlaca(Perguntas.get(perguntaAtual).getDescricao());

            // Fades the feedback label from the alpha of 0 that Binding set up to fully visible
            // over one second.
            alphaAnimation = ObjectAnimator.ofFloat(lblResposta, "Alpha", 1f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.start();

            lblResposta.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonCorrect)));
            Vibrate(Vibrate.WEAK);
            setAcertos();
        } else if (txtResposta.isEnabled()) {
            // Opção Errada
            txtResposta.setEnabled(false);
            textFieldResposta.setEndIconVisible(false);
            fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_chevron_right));
            fabExt.setText(R.string.gamedificil_next);
            PlaySound(PlaySound.ERROR);
            setErros();

            alphaAnimation = ObjectAnimator.ofFloat(lblResposta, "Alpha", 1f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.start();

            lblResposta.setBackgroundColor(Color.parseColor(getString(R.string.BgButtonWrong)));
            // On a miss the label shows the expected answer rather than a fixed message.
            lblResposta.setText(respostaSinalizacaoAtual);
            Vibrate(Vibrate.STRONG);
        } else {
            // With 10 questions, index 9 is the last one, so a tap after answering it finishes the
            // round.
            if (((perguntaAtual >= numeroPerguntasQuiz - 1) && (!txtResposta.isEnabled()))) {
                Finishing();
            } else {
                perguntaAtual++;
                Binding();
                fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_mic));
                fabExt.setText(R.string.gamedificil_start);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOGNIZER_RESULT && resultCode == RESULT_OK) {
            ArrayList<String> results = null;
            if (data != null) {
                results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            }
            // Takes the recognizer's first candidate; setting the text also fires the text
            // watcher.
            txtResposta.setText((results != null) ? results.get(0) : "");
            fabExt.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_done));
            fabExt.setText(R.string.gamedificil_confirm);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The clear icon is shown only while the field is enabled, so one saved flag restores
        // both.
        txtResposta.setEnabled(savedInstanceState.getBoolean("txtRespostaIsEnabled"));
        textFieldResposta.setEndIconVisible(savedInstanceState.getBoolean("txtRespostaIsEnabled"));
        lblResposta.setAlpha(savedInstanceState.getFloat("lblRespostaVisibility"));
        lblResposta.setText(savedInstanceState.getString("lblResposta"));
        // The color is restored only when one was saved, since onSaveInstanceState writes it only
        // when the label has a background.
        if (savedInstanceState.containsKey("lblRespostaBackgroundColor")) {
            lblResposta.setBackgroundColor(savedInstanceState.getInt("lblRespostaBackgroundColor"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("txtRespostaIsEnabled", txtResposta.isEnabled());
        savedInstanceState.putFloat("lblRespostaVisibility", lblResposta.getAlpha());
        savedInstanceState.putString("lblResposta", lblResposta.getText().toString());
        if (lblResposta.getBackground() != null) {
            // The background is read as a ColorDrawable, which is the kind setBackgroundColor
            // installs.
            savedInstanceState.putInt("lblRespostaBackgroundColor", ((ColorDrawable) lblResposta.getBackground()).getColor());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void Binding() {
        super.Binding();

        // The field is enabled only if fabExt was not visible at this moment; fabExt is then made
        // visible.
        txtResposta.setEnabled(!(fabExt.getVisibility() == View.VISIBLE));
        textFieldResposta.setEndIconVisible(false);
        txtResposta.setText("");
        fabExt.setVisibility(View.VISIBLE);

        // Cancel stops the fade where it is instead of jumping to its end, so the alpha of 0 set
        // next stays in place.
        if (alphaAnimation != null) alphaAnimation.cancel();
        lblResposta.setAlpha(0f);
    }
}
