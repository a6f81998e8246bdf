/*
 * Shows the result of a finished quiz. onCreate copies the right and wrong counts, the mode flags,
 * the selected groups and the elapsed time from the arguments, and onCreateView turns them into an
 * integer percentage. That percentage drives a rating text, an animated arc whose colour follows
 * the value as it rises, and text views for mode, groups, counts and time. A passing score (70 or
 * more) increments a counter in the PREFS shared preferences, and the same file decides whether
 * the rate-this-app flag is set and whether a banner ad is loaded. onResume re-attaches the ad
 * view when ads are on, and onDestroyView destroys it.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ResultadoFragment extends Fragment {

    /**
     * Key of the persistent count of passing quizzes, stored in the PREFS file.
     */
    private static final String QTY_APPROVED_QUIZ = "qtyApprovedQuiz";
    /**
     * Name of the shared preferences file that holds the ads switch, the pass counter and the
     * rating-dialog keys.
     */
    public static final String PREFS = "MySinalizacoesPrefs";
    /**
     * Flag that setShowDoYouLikeThisAppDialog sets to true; this class never clears it.
     */
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";
    private final String IS_USER_RATE_THIS_APP = "isUserRateThisApp";
    /**
     * Multiplier for the dialog period, default 1, so the flag comes due every 4 passing quizzes
     * until another value is stored.
     */
    private final String TIMES_THAT_SHOW_LIKE_APP_DIALOG = "TimesThatShowLikeAppDialog";

    /**
     * Argument keys read in onCreate; a missing key yields 0, 0L or false.
     */
    private static final String ARG_ACERTOS = "ARG_ACERTOS";
    private static final String ARG_ERROS = "ARG_ERROS";
    private static final String ARG_IS_DIF = "ARG_IS_DIF";
    private static final String ARG_IS_REG = "ARG_IS_REG";
    private static final String ARG_IS_ADV = "ARG_IS_ADV";
    private static final String ARG_IS_AUX = "ARG_IS_AUX";
    private static final String ARG_TEMPO = "ARG_TEMPO";

    /**
     * Integer percentage from 0 to 100; it stays 0 when no question was answered.
     */
    private int resultado;
    private int mAcertos;
    private int mErros;
    private boolean mIsDif;
    private boolean mIsReg;
    private boolean mIsAdv;
    private boolean mIsAux;
    /**
     * Elapsed quiz time in milliseconds, shown as hh:mm:ss.
     */
    private long mTempo;
    private AdView adView;
    /**
     * Read from "IsAdsOn" with a default of true; onResume uses it to show or hide the banner.
     */
    private boolean mIsAdsOn;
    private LinearLayout banner;

    public ResultadoFragment() {
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so the screen shows 0% and zero counts.
        if (getArguments() != null) {
            mAcertos = getArguments().getInt(ARG_ACERTOS);
            mErros = getArguments().getInt(ARG_ERROS);
            mIsDif = getArguments().getBoolean(ARG_IS_DIF);
            mIsReg = getArguments().getBoolean(ARG_IS_REG);
            mIsAdv = getArguments().getBoolean(ARG_IS_ADV);
            mIsAux = getArguments().getBoolean(ARG_IS_AUX);
            mTempo = getArguments().getLong(ARG_TEMPO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultado, container, false);

        SharedPreferences thesePrefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mIsAdsOn = thesePrefs.getBoolean("IsAdsOn", true);

        final ArcProgress progress_bar = view.findViewById(R.id.arc_progress);

        progress_bar.setProgress(0);
        progress_bar.setArcAngle(290);
        // Integer division truncates: 7 right and 2 wrong give 700 / 9 = 77. The guard avoids
        // division by zero and leaves resultado at 0.
        if (mAcertos + mErros != 0)
            resultado = (mAcertos * 100) / (mAcertos + mErros);
        // Bands are 100, 90–99, 80–89, 70–79, 35–69 and anything below 35, including 0. A score of
        // 77 gets resultado_good.
        if (resultado == 100) {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_perfect));
        }
        else if (resultado >= 90 && resultado < 100) {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_excellent));
        } else if (resultado >= 80 && resultado < 90) {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_very_good));
        } else if (resultado >= 70 && resultado < 80) {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_good));
        } else if (resultado >= 35 && resultado < 70) {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_must_study));
        } else {
            progress_bar.setBottomText(getResources().getString(R.string.resultado_bad));
        }

        // The approval counter is bumped before setShowDoYouLikeThisAppDialog runs below, so the
        // current passing quiz is already counted in its modulo check. A view rebuilt from saved
        // state shows a quiz that was counted already.
        if (resultado >= 70 && savedInstanceState == null)
            addQuantityOfApprovedQuiz();


        // With a single target value, the animator starts from the arc's current progress, which
        // was set to 0 above, and drives setProgress up to resultado over 2.5 s, slowing near the
        // end.
        ObjectAnimator progressAnimator =  ObjectAnimator.ofInt(progress_bar,"Progress", resultado);
        progressAnimator.setDuration(2500L);
        progressAnimator.setStartDelay(100L);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        // The filled part takes the unfilled colour until the first update listener call, so the
        // arc looks empty at first.
        progress_bar.setFinishedStrokeColor(progress_bar.getUnfinishedStrokeColor());

        // The listener is added after start(), but its first update still arrives after the 100 ms
        // start delay. Colour changes fire when the animated value reaches or passes 1, 35 or 70,
        // since the int animator can skip values between frames.
        final int[] anterior = {0};
        progressAnimator.addUpdateListener(animation -> {
            Activity activity = getActivity();
            // A missing animated value is treated as 0.
            int value = (animation != null && animation.getAnimatedValue() != null) ? (int) animation.getAnimatedValue() : 0;
            // Each threshold fires once, on the frame where the value first reaches it, because
            // anterior is below the threshold only until then.
            if(value >= 70 && anterior[0] < 70 && activity != null ){
                ObjectAnimator colorAnimator = ObjectAnimator.ofInt(progress_bar, "FinishedStrokeColor", activity.getResources().getColor(R.color.colorProgressYel), activity.getResources().getColor(R.color.colorProgressGre));
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.setDuration(500);
                colorAnimator.start();
            }
            if(value >= 35 && anterior[0] < 35 && activity != null ){
                ObjectAnimator colorAnimator = ObjectAnimator.ofInt(progress_bar, "FinishedStrokeColor", activity.getResources().getColor(R.color.colorProgressRed), activity.getResources().getColor(R.color.colorProgressYel));
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.setDuration(500);
                colorAnimator.start();
            }
            // The first non-zero value switches the fill straight to the red colour, with no
            // animation.
            if(value >= 1 && anterior[0] < 1 && activity != null){
                progress_bar.setFinishedStrokeColor(activity.getResources().getColor(R.color.colorProgressRed));
            }
            if(value == 0){
                progress_bar.setFinishedStrokeColor(progress_bar.getUnfinishedStrokeColor());
            }
            anterior[0] = value;
        });

        // With a score of 0 the animator never passes 1, so the arc keeps the unfilled colour.
        if(resultado == 0){
            progress_bar.setFinishedStrokeColor(progress_bar.getUnfinishedStrokeColor());
        }

        // This check must come after addQuantityOfApprovedQuiz, whose apply() updates the
        // in-memory preferences at once, so the current pass is already counted.
        setShowDoYouLikeThisAppDialog();

        TextView modo = view.findViewById(R.id.txtModo);
        TextView acertos = view.findViewById(R.id.txtAcertos);
        TextView erros = view.findViewById(R.id.txtErros);
        TextView grupo = view.findViewById(R.id.txtGrupo);
        TextView tempo = view.findViewById(R.id.txtTempo);

        // The arc's centre text takes the colour of the mode label.
        int primaryColor = modo.getCurrentTextColor();
        progress_bar.setTextColor(primaryColor);

        // Builds "(X, Y, Z, )" from the selected groups. For two groups, "(R, A, )" becomes "(R,
        // A)" and then "(R e A)". With no groups the result is "()".
        String subtitulo = String.format("(%s%s%s)",(mIsReg ? getResources().getString(R.string.regulamentacao)+", " : ""),(mIsAdv ? getResources().getString(R.string.advertencia)+", " : ""),(mIsAux ? getResources().getString(R.string.auxiliares)+", " : ""));
        subtitulo = subtitulo.replace(", )", ")");
        subtitulo = replaceLast(subtitulo, ",", "e");

        grupo.setText(subtitulo);
        modo.setText((mIsDif ? getResources().getString(R.string.resultado_hard) : getResources().getString(R.string.resultado_easy)));
        // Pads to three digits, so 7 becomes "007". Locale.US keeps the digits ASCII.
        acertos.setText(String.format(Locale.US, "%03d", mAcertos));
        erros.setText(String.format(Locale.US, "%03d", mErros));
        // For example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as
        // "01:02:05". Hours are not wrapped.
        tempo.setText(String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(mTempo),
                TimeUnit.MILLISECONDS.toMinutes(mTempo) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(mTempo) % TimeUnit.MINUTES.toSeconds(1)));



        // banner must be assigned before initializeAds, which posts loadBanner to it.
        banner = view.findViewById(R.id.banner);
        initializeAds();




        return view;
    }

    /**
     * Re-reads the ads switch and creates the AdView only when ads are on and the fragment has an
     * activity; otherwise adView stays null. Loading is posted to the banner, so it runs on a
     * later pass of the main thread rather than during view creation.
     */
    private void initializeAds() {
        SharedPreferences thesePrefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mIsAdsOn = thesePrefs.getBoolean("IsAdsOn", true);
        if (mIsAdsOn) {
            if(getActivity() != null) {
                adView = new AdView(getActivity());
                MobileAds.initialize(getActivity(), initializationStatus -> {
                });
                adView.setAdUnitId(getResources().getString(R.string.id_banner_medium));
                banner.post(this::loadBanner);
            }
        }
    }

    private void loadBanner() {
        // The failure callback only delegates to super; a failed load is not retried.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        banner.removeAllViews();
        banner.addView(adView);
        // Only the width from getAdSize is used. The inline adaptive size caps the ad height at
        // 350 dp.
        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(getAdSize().getWidth(), 350);
        adView.setAdSize(adSize);

          AdRequest adRequest = new AdRequest.Builder()
         .build();
           adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp: for example, 1080 px at density 2.625 gives 411
     * dp.
     */
    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    @Override
    public void onResume() {
        // removeAllViews detaches adView from the banner before it is added again, so it never has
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
    public void onDestroyView() {
        // The ad view is made with each fragment view, so it is released with it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }


    /**
     * Sets the flag only when the user has not rated, the score passed, and the pass count is a
     * multiple of 4 × the stored times value. With times 1 that is the 4th, 8th and later passes;
     * with times 2 it is the 8th, 16th and later.
     */
    private void setShowDoYouLikeThisAppDialog(){
        SharedPreferences prefs = null;
        if (getActivity() != null)
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if(prefs != null){
            if(!isUserRateThisApp() && (isQuantityOfApprovedQuizMultipleOf(4*getTimesShowLikeAppDialog())) && resultado >= 70){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, true);
                editor.apply();
            }
        }
    }

    private boolean isQuantityOfApprovedQuizMultipleOf(int value){
        int aprovacoes = getQuantityOfApprovedQuiz();
        // Zero is excluded because 0 % n is 0, which would otherwise match before any pass.
        return aprovacoes != 0 && aprovacoes % value == 0;
    }

    private int getQuantityOfApprovedQuiz(){
        SharedPreferences prefs = null;
        if(getActivity()!=null)
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(QTY_APPROVED_QUIZ,0);
    }

    /**
     * Read, add one, then write; the caller skips this when the view is rebuilt from saved state.
     */
    private void addQuantityOfApprovedQuiz(){
        SharedPreferences prefs = null;
        if(getActivity()!=null)
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int quantityOfApprovedQuiz = prefs.getInt(QTY_APPROVED_QUIZ,0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(QTY_APPROVED_QUIZ, quantityOfApprovedQuiz+1);
        editor.apply();
    }

    private int getTimesShowLikeAppDialog(){
        SharedPreferences prefs = null;
        if(getActivity()!=null)
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if(prefs != null){
            // Defaults to 1, which also keeps the modulo divisor above zero.
            return prefs.getInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, 1);
        }
        return 1;
    }

    /**
     * Returns false when there is no activity or the key was never stored.
     */
    private boolean isUserRateThisApp(){
        SharedPreferences prefs = null;
        if(getActivity()!=null)
            prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if(prefs != null){
           return prefs.getBoolean(IS_USER_RATE_THIS_APP, false);
        }else{
            return false;
        }
    }

    /**
     * The target is matched literally by contains and lastIndexOf. The replacement is
     * wrapped in spaces, and the tail is trimmed so "A, B" becomes "A e B" with a single space.
     * Skipping one character after the match assumes a one-character separator.
     */
    private String replaceLast(String text, String target, CharSequence replacement) {
        // Text without the target, such as "(R)", is returned unchanged.
        if (!text.contains(target)) {
            return text;
        }
        return String.format("%s %s %s", text.substring(0, text.lastIndexOf(target)), replacement, text.substring(text.lastIndexOf(target) + 1, text.length()).trim());
    }
}
