/*
 * Runs a multiple-choice road-sign quiz screen and serves as the base for the game activities.
 * onCreate loads a shuffled sign list, either from shared preferences under a key built from the
 * chosen sign groups or freshly from the bundled database asset. Sortear then turns the first
 * signs into questions with four answer options each. Binding shows the question at perguntaAtual,
 * while setAcertos and setErros keep score and update the album. State is saved and restored
 * through the Bundle so the quiz and timer survive recreation, and an interstitial ad may show
 * when the screen is left.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;
import com.nornerio.android.icnh.sinalizacao.model.Grupos;
import com.nornerio.android.icnh.sinalizacao.model.Pergunta;
import com.nornerio.android.icnh.sinalizacao.model.Placa;
import com.nornerio.android.icnh.sinalizacao.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GameBase extends ActivityBase {
    /**
     * Feedback sounds; sound holds the raw resource that PlaySound plays, while value is not read
     * in this class.
     */
    public enum PlaySound{
        SUCCESS(0, R.raw.pop),
        ERROR (1, R.raw.drop);
        private int value;
        private int sound;
        PlaySound(int value, int sound){
            this.value = value;
            this.sound = sound;
        }
    }
    /**
     * Vibration strengths; value is passed to Vibrator.vibrate as a duration in milliseconds, so
     * WEAK buzzes for 20 ms and STRONG for 300 ms.
     */
    public enum Vibrate{
        WEAK(20),
        STRONG(300);
        private int value;
        Vibrate(int value){
            this.value = value;
        }
    }
    /**
     * Question currently on screen, refreshed by Binding from Perguntas at index perguntaAtual.
     */
    protected Pergunta<Placa> pergunta;
    protected Chronometer chronometer;
    /**
     * Zero-based index into Perguntas; the toolbar shows it plus one.
     */
    protected int perguntaAtual;
    protected int numeroPerguntasQuiz;
    protected ImageView imgSinalizacao;
    protected String codigoSinalizacaoAtual;
    protected String respostaSinalizacaoAtual;
    protected boolean isFacil;
    protected boolean isReg;
    protected boolean isAdv;
    protected boolean isAux;
    protected TextView toolbarTitle;
    /**
     * Codes of the signs answered wrongly, appended by setErros in answer order.
     */
    protected List<String> sinalizacoesErradas;
    protected boolean isVibrateOn;
    protected boolean isVolumeOn;
    /**
     * Full shuffled sign pool for the chosen groups; its order is persisted so later games reuse
     * the same sequence.
     */
    private ArrayList<Placa> mPlacas = new ArrayList<>();
    private int acertos = 0;
    private int erros = 0;
    /**
     * Static so a single player is shared across instances; PlaySound stops and releases it before
     * creating the next one, and onDestroy releases it with the screen.
     */
    private static MediaPlayer mp;
    protected SharedPreferences settings;
    /**
     * Questions for this game in play order, built by Sortear or restored from the Bundle.
     */
    public ArrayList<Pergunta<Placa>> Perguntas = new ArrayList<>();
    private Animation placaAnimation;
    // Jogo guardado
    private String nameSetting;
    /**
     * Chronometer base time; keeping it across recreation lets the timer continue from the
     * original start instead of restarting at zero.
     */
    protected long elapsedRealtime;
    private InterstitialAd mInterstitialAd;
    private boolean mIsAdsOn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        placaAnimation = AnimationUtils.loadAnimation(this, R.anim.placa_anim);
        sinalizacoesErradas = new ArrayList<>();

        // Extras default to a ten-question quiz over all three groups when the caller passes
        // nothing.
        numeroPerguntasQuiz = getIntent().getIntExtra("NUM_PER", 10);
        isReg = getIntent().getBooleanExtra("IS_REG", true);
        isAdv = getIntent().getBooleanExtra("IS_ADV", true);
        isAux = getIntent().getBooleanExtra("IS_AUX", true);

        settings = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        isVolumeOn = settings.getBoolean("isVolumeOn", true);
        isVibrateOn = settings.getBoolean("isVibrateOn", true);

        elapsedRealtime = SystemClock.elapsedRealtime();
        // The chronometer is created here rather than found in a layout, so it only tracks time
        // through its base.
        chronometer = new Chronometer(this);

        if(savedInstanceState == null) {

            Gson gson = new Gson();
            // Key naming the persisted pool; for example isAdv and isReg true, isAux false and
            // isFacil false gives "ADVREGDIFICIL", so each combination keeps its own list.
            nameSetting = (isAdv ? "ADV" : "") + (isReg ? "REG": "") + (isAux ? "AUX" : "") + (isFacil ? "FACIL" : "DIFICIL");

            //read opt from shared preferences
            String fav = settings.getString(nameSetting, "");
            // An empty string means no pool was saved for this key yet.
            if (!fav.equals("")) {
                Type listType = new TypeToken<List<Placa>>(){}.getType();
                mPlacas = gson.fromJson(fav, listType);
            } else {
                    // First game for this key: load the matching signs, shuffle them once and
                    // store the result so later games start from the same order.
                    mPlacas = PrepareData(getBaseContext(), isReg, isAdv, isAux);
                    Collections.shuffle(mPlacas, new Random(System.nanoTime()));
                    String json = gson.toJson(mPlacas);

                    settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = settings.edit();
                    prefsEditor.putString(nameSetting, json);
                    prefsEditor.apply();
            }
            // Only a fresh start builds questions; a recreated screen takes them from the Bundle
            // instead.
            Sortear(mPlacas);
            chronometer.setBase(elapsedRealtime);
            chronometer.start();
        } else {
            // Called directly so fields are filled before the chronometer is started with the
            // restored base.
            onRestoreInstanceState(savedInstanceState);
            chronometer.setBase(elapsedRealtime);
            chronometer.start();
        }

        mIsAdsOn = settings.getBoolean("IsAdsOn", true);
        if (mIsAdsOn) {
            showAds();
        }
    }

    /**
     * Requests an interstitial asynchronously; mInterstitialAd stays null until loading succeeds
     * and is reset to null on failure, which is why finish and onBackPressed check it.
     */
    private void showAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback adcb = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                mInterstitialAd = null;
            }
        };

        InterstitialAd.load(this, getResources().getString(R.string.id_banner_intersticial), adRequest, adcb);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys here must match those written in onSaveInstanceState.
        perguntaAtual = savedInstanceState.getInt("perguntaAtual");
        numeroPerguntasQuiz = savedInstanceState.getInt("numeroPerguntasQuiz");
        acertos = savedInstanceState.getInt("acertos");
        erros = savedInstanceState.getInt("erros");
        isFacil = savedInstanceState.getBoolean("isFacil");
        sinalizacoesErradas.clear();
        sinalizacoesErradas.addAll(savedInstanceState.getStringArrayList("addSinalizacoesErradas"));
        mPlacas = savedInstanceState.getParcelableArrayList("mPlacas");
        Perguntas = savedInstanceState.getParcelableArrayList("SaveQuiz");
        codigoSinalizacaoAtual = savedInstanceState.getString("codigoSinalizacaoAtual");
        respostaSinalizacaoAtual = savedInstanceState.getString("respostaSinalizacaoAtual");
        nameSetting = savedInstanceState.getString("nameSetting");
        elapsedRealtime = savedInstanceState.getLong("elapsedRealtime");
    }

    /**
     * Saves everything Binding and scoring need, including the full question list and the original
     * timer base.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("perguntaAtual", perguntaAtual);
        savedInstanceState.putInt("numeroPerguntasQuiz", numeroPerguntasQuiz);
        savedInstanceState.putInt("acertos", acertos);
        savedInstanceState.putInt("erros", erros);
        savedInstanceState.putBoolean("isFacil", isFacil);
        savedInstanceState.putStringArrayList("addSinalizacoesErradas", new ArrayList<>(sinalizacoesErradas));
        savedInstanceState.putParcelableArrayList("mPlacas", mPlacas);
        savedInstanceState.putParcelableArrayList("SaveQuiz", Perguntas);
        savedInstanceState.putString("codigoSinalizacaoAtual", codigoSinalizacaoAtual);
        savedInstanceState.putString("respostaSinalizacaoAtual", respostaSinalizacaoAtual);
        savedInstanceState.putString("nameSetting", nameSetting);
        savedInstanceState.putLong("elapsedRealtime", elapsedRealtime);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows the question at perguntaAtual: animates the sign, writes the counter (index 0 of 10
     * shows "1/10"), hides whichever floating button exists, records the current code and answer,
     * tints the tabs by group and loads the drawable whose name is the lower-cased sign code.
     */
    protected void Binding() {
        imgSinalizacao.startAnimation(placaAnimation);
        toolbarTitle.setText(String.format(Locale.US, "%1$d/%2$d", (perguntaAtual + 1), numeroPerguntasQuiz));
        if(fab != null) {
            fab.setVisibility(View.INVISIBLE);
        } else if (fabExt != null){
            fabExt.setVisibility(View.INVISIBLE);
        }
        pergunta = Perguntas.get(perguntaAtual);
        codigoSinalizacaoAtual = pergunta.getDescricao().getCodigo();
        respostaSinalizacaoAtual = pergunta.getDescricao().getDescricao();
        changeTabColor(Grupos.getGrupo(Integer.valueOf(pergunta.getDescricao().getGrupo())));
        // getResId returns -1 when no drawable matches the code.
        imgSinalizacao.setImageResource(getResId(Perguntas.get(perguntaAtual).getDescricao().getCodigo().toLowerCase(), R.drawable.class));
    }

    protected void Finishing() {
        chronometer.stop();
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a loaded interstitial, when ads are on, before the screen closes.
     */
    @Override
    public void finish() {
        if (mIsAdsOn) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
        super.finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_menu, menu);

        // Relies on game_menu listing the vibration item first and the volume item second.
        if(isVolumeOn) {
            menu.getItem(1).setIcon(R.drawable.ic_volume_on);
        } else {
            menu.getItem(1).setIcon(R.drawable.ic_volume_off);
        }
        if(isVibrateOn) {
            menu.getItem(0).setIcon(R.drawable.ic_vibration_on);
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_vibration_off);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles volume or vibration, stores the new value, then plays a sound or a short vibration
     * as feedback.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.item_menu_volume_on) {
            if(isVolumeOn) {
                item.setIcon(R.drawable.ic_volume_off);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.gamebase_volume_off), Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("isVolumeOn", false);
                prefsEditor.apply();
            } else {
                item.setIcon(R.drawable.ic_volume_on);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.gamebase_volume_on), Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("isVolumeOn", true);
                prefsEditor.apply();
            }
            // Reads back the value just applied so the field matches preferences.
            isVolumeOn = settings.getBoolean("isVolumeOn", true);

            // Feedback player is local and separate from the shared mp used by PlaySound; it is
            // released once it has played.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.pop);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } if (i == R.id.item_menu_vibration_on) {
            if(isVibrateOn) {
                item.setIcon(R.drawable.ic_vibration_off);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.gamebase_vibrate_off), Toast.LENGTH_LONG).show();
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("isVibrateOn", false);
                prefsEditor.apply();
            } else {
                item.setIcon(R.drawable.ic_vibration_on);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.gamebase_vibrate_on), Toast.LENGTH_LONG).show();
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("isVibrateOn", true);
                prefsEditor.apply();
            }
            isVibrateOn = settings.getBoolean("isVibrateOn", true);

            Vibrator vibrator = (Vibrator) getBaseContext().getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(Vibrate.WEAK.value);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the preference on each call so a change made elsewhere takes effect; plays nothing
     * when the volume is off.
     */
    protected void PlaySound(PlaySound sound) {
        isVolumeOn = settings.getBoolean("isVolumeOn", true);
        if(isVolumeOn) {
            if(mp != null) {
                mp.stop();
                mp.release();
            }
            // MediaPlayer.create returns null when the resource cannot be prepared, hence the
            // second null check.
            mp = MediaPlayer.create(this, sound.sound);
            if(mp != null) {
                mp.start();
            }
        }
    }

    /**
     * Like PlaySound, reads the preference each time and does nothing when vibration is off.
     */
    protected void Vibrate(Vibrate force) {
        isVibrateOn = settings.getBoolean("isVibrateOn", true);
        if (isVibrateOn) {
            Vibrator vibrator = (Vibrator) getBaseContext().getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(force.value);
            }
        }
    }

    /**
     * Looks up a static int field by name through reflection, for example a drawable id in
     * R.drawable; any failure, including an unknown name, returns -1. The static field ignores the
     * object passed to getInt.
     */
    public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getErros() {
        return erros;
    }

    /**
     * Records the current sign as wrong and counts the error; call only after Binding has set
     * codigoSinalizacaoAtual.
     */
    public void setErros() {
        sinalizacoesErradas.add(codigoSinalizacaoAtual);
        erros ++;
    }

    public int getAcertos() {
        return acertos;
    }

    /**
     * Counts a correct answer and marks the matching album entry as new, flagging the easy or hard
     * mode, then saves that entry; only the first entry with the same code is changed.
     */
    public void setAcertos() {
        acertos ++;
        //Ativar o álbum
        Placa  placa = Perguntas.get(perguntaAtual).getDescricao();
        Album albumItems = new Album(getBaseContext(), Album.SAVE_STRING);
        for( AlbumItem item : albumItems.getAlbum()){
            if(item.getCodigo().equals(placa.getCodigo())) {
                item.setNovo(true);
                if(isFacil)
                    item.setFacil(true);
                else
                    item.setDificil(true);

                albumItems.Save(getBaseContext(), item);
                break;
            }
        }
    }

    /**
     * Builds the questions from the front of the shuffled pool. Each sign's subgrupo is split on
     * "-" into codes looked up across all groups, so options may come from outside the chosen
     * groups. The subgrupo must resolve to at least four signs or get throws.
     */
    private void Sortear(List<Placa> placaItemList) {

        // Create a copy of the list
        List<Placa> placas = new ArrayList<>(placaItemList);
        List<Placa> allPlacas = new ArrayList<>(PrepareData(getBaseContext(), true, true, true));
        Perguntas = new ArrayList<>();
        Pergunta<Placa> pergunta;
        Random rand = new Random();

        // Caps the quiz at the pool size, so a pool of 6 with 10 requested gives 6 questions.
        if (numeroPerguntasQuiz > placas.size())
            numeroPerguntasQuiz = placas.size();

        for (int i = 0; i < numeroPerguntasQuiz; i++ ) {
            Placa placaPergunta = placas.get(i);
            pergunta = new Pergunta<>(null);
            pergunta.setDescricao(placaPergunta);
            pergunta.respostas = new Placa[4];
            // Obter os codigos de sinalizacao
            List<Placa> respostaPerguntaList = new ArrayList<>();
            for (String codigo : placaPergunta.getSubgrupo().split("-")) {
                for (Placa placa : allPlacas) {
                    if (placa.getCodigo().equals(codigo)) {
                        respostaPerguntaList.add(placa);
                        break;
                    }
                }
            }
            // The options are shuffled before the first four are taken, so varying distractors
            // appear when subgrupo lists more than four.
            Collections.shuffle(respostaPerguntaList, new Random(System.nanoTime()));
            pergunta.respostas[0] = respostaPerguntaList.get(0);
            pergunta.respostas[1] = respostaPerguntaList.get(1);
            pergunta.respostas[2] = respostaPerguntaList.get(2);
            pergunta.respostas[3] = respostaPerguntaList.get(3);
            Perguntas.add(pergunta);
        }
        // Preenche as perguntas nas respostas
        for (int i = 0; i < Perguntas.size(); i++) {
            int indice = rand.nextInt(4);
            Perguntas.get(i).setRespostas(indice, Perguntas.get(i).getDescricao());
        }
        // Embaralhar as perguntas + respostas
        ArrayList<Pergunta<Placa>> playQuiz = new ArrayList<>(Perguntas.subList(0, numeroPerguntasQuiz));
        Collections.shuffle(playQuiz);
        Perguntas = playQuiz;
    }

    /**
     * Swaps in an updated sign with the same code and persists the pool; the replacement goes to
     * the end, so the saved order changes and later games reach that sign last.
     */
    public void ReplacePlaca(Placa placaReplace) {
        Gson gson = new Gson();
        for (int i = 0; i < mPlacas.size(); i++) {
            if (mPlacas.get(i).getCodigo().equals(placaReplace.getCodigo())) {
                mPlacas.remove(i);
                break;
            }
        }
        mPlacas.add(placaReplace);
        String json = gson.toJson(mPlacas);

        SharedPreferences.Editor prefsEditor = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        prefsEditor.putString(nameSetting, json);
        prefsEditor.apply();
    }

    /**
     * Reads database.json from assets and keeps the signs whose grupo is "2" for regulamentar, "1"
     * for advertencia or "8" for auxiliar. Any read or parse error is printed and leaves the list
     * with whatever was added so far, possibly empty.
     */
    static ArrayList<Placa> PrepareData(Context context, boolean regulamentar, boolean advertencia, boolean auxiliar) {
        BufferedReader reader = null;
        Placas placas;
        ArrayList<Placa> placaItemList = new ArrayList<>();

        try {
            // Open and read the JSON database asset
            Gson gson = new Gson();
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database.json")));
            placas = gson.fromJson(reader, Placas.class);
            if (placas != null) {
                for (Placa placaItem : placas.getPlacas()) {
                    if (regulamentar && placaItem.getGrupo().equalsIgnoreCase(String.valueOf(Grupos.REGULAMENTACAO.getValue())))
                        placaItemList.add(placaItem);
                    if (advertencia && placaItem.getGrupo().equalsIgnoreCase(String.valueOf(Grupos.ADVERTENCIA.getValue())))
                        placaItemList.add(placaItem);
                    if (auxiliar && placaItem.getGrupo().equalsIgnoreCase(String.valueOf(Grupos.AUXILIARES.getValue())))
                        placaItemList.add(placaItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return placaItemList;
    }

    /**
     * Exits only on a second press within two seconds; the first press shows a hint and arms the
     * flag, and a delayed task clears it.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            if (mIsAdsOn) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    // Shown once: finish() below must not show it again.
                    mInterstitialAd = null;
                }
            }
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.press_to_back), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Set by the first back press and cleared two seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;
}
