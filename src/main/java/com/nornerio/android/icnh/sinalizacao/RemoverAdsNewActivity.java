/*
 * Lets the user buy one of three in-app donation products and, once a purchase is confirmed, turn
 * ads off. Each onResume connects the billing client, loads prices for the three SKUs into the
 * buttons and skuListDetails, then reads cached purchases and passes them to
 * verifyAndGrantAccessToPurchases, which sets the ownership flags and calls updateUi. A button
 * click looks up the stored SkuDetails and launches the purchase flow. Results come back through
 * the client's listener: pending purchases show a waiting notice, and purchased ones are
 * acknowledged, after which purchases are re-read and a success message is shown. The ads on/off
 * choice is kept in shared preferences under IsAdsOn, and changing it offers to restart the app.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnCancelListener so that cancelling a restart prompt built from alertDialogBuilder
 * reaches onCancel, which brings the launch activity forward.
 */
public class RemoverAdsNewActivity extends ActivityBase implements
        DialogInterface.OnCancelListener {
    /**
     * Preferences file used by every IsAdsOn read and write: in onCreate, in the switch listener
     * and in verifyAndGrantAccessToPurchases.
     */
    private final String PREFS = "MySinalizacoesPrefs";
    private Group mContribuicaoInfo;
    private AppCompatButton mNormalButton;
    private AppCompatButton mPremiumButton;
    private AppCompatButton mDeluxeButton;
    private SwitchCompat mSwitchAdsOnOff;
    private TextView mTextLigDesl;

    static final String SKU_NORMAL = "com.nornerio.android.icnh.sinalizacao.normal";
    static final String SKU_PREMIUM = "com.nornerio.android.icnh.sinalizacao.premium";
    static final String SKU_DELUXE = "com.nornerio.android.icnh.sinalizacao.deluxe";

    /**
     * The three product flags are only ever set to true, by verifyAndGrantAccessToPurchases.
     * mIsPurchased is recomputed on each non-null verification and decides whether the switch can
     * be used.
     */
    private boolean mIsNormal, mIsPremium, mIsDeluxe, mIsPurchased;
    /**
     * Built once in onCreate and reused by the switch listener, so every restart prompt shares the
     * cancel listener set here.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private BillingClient billingClient;
    /**
     * Filled by SKU id only after the details query succeeds; until then a purchase button click
     * finds nothing and does nothing.
     */
    private Map<String, SkuDetails> skuListDetails = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remover_ads);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        changeTabColor(getSetActivityGrupo());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mNormalButton = findViewById(R.id.btnNormal);
        mPremiumButton = findViewById(R.id.btnPremium);
        mDeluxeButton = findViewById(R.id.btnDeluxe);

        mContribuicaoInfo = findViewById(R.id.contribuicao_info);

        mSwitchAdsOnOff = findViewById(R.id.switchRemoverAds);
        mTextLigDesl = findViewById(R.id.txtRemoverAds);

        View v = findViewById(R.id.activity_remover_ads);

        // Buttons and the info group stay hidden until updateUi runs after billing data arrives.
        mNormalButton.setVisibility(View.GONE);
        mPremiumButton.setVisibility(View.GONE);
        mDeluxeButton.setVisibility(View.GONE);
        mNormalButton.setOnClickListener(this::onBuyAppButtonClicked);
        mPremiumButton.setOnClickListener(this::onBuyAppButtonClicked);
        mDeluxeButton.setOnClickListener(this::onBuyAppButtonClicked);

        mContribuicaoInfo.setVisibility(View.GONE);

        alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        alertDialogBuilder.setOnCancelListener(this);

        mIsPurchased = false;

        // obtém IsAdsOn para saber se está ligada ou desligada
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Ads count as on when the preference has never been written.
        boolean isAdsOn = settings.getBoolean("IsAdsOn", true);

        // The switch starts disabled and is checked before its listener is attached, so loading
        // the saved value neither saves it again nor raises the restart prompt.
        mSwitchAdsOnOff.setEnabled(false);
        mSwitchAdsOnOff.setChecked(isAdsOn);
        mSwitchAdsOnOff
                .setOnCheckedChangeListener(getIsAdsOnCheckedChangeListener());

        // Results of launchBillingFlow arrive here. A non-OK code goes to isShowedError, so a user
        // cancel shows no dialog, and an OK code with a null list also shows nothing.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handlePurchase(purchases);
                    } else {
                        isShowedError(billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Each pending purchase shows the waiting notice, so two pending purchases show two dialogs;
     * purchased ones go on to acknowledgement, and other states are ignored.
     */
    private void handlePurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PENDING) {
                showMessageDialog(R.string.remover_ads_waiting_confirmation);
            } else if (state == Purchase.PurchaseState.PURCHASED) {
                acknowledgePurchase(purchase);
            }
            // Compra desconhecida não leva a condições especiais para o usuário.
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Apenas reconhece compras uma vez.
        boolean acknowledged = purchase.isAcknowledged();

        // A purchase that is already acknowledged is skipped, so no success message appears for it
        // here; the purchase check in onResume counts it instead.
        if (!acknowledged) {
            // Reconheça a compra e conceda o item ao usuário.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // Purchases are re-read from the client only after the acknowledgement succeeds,
            // because hasAtLeastOneValidPurchase counts only acknowledged purchases. A failed
            // acknowledgement leaves the UI unchanged and shows no message.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    result -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<Purchase> purchases = null;
                            if (billingClient != null) {
                                purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                            }

                            verifyAndGrantAccessToPurchases(purchases, true);
                        }
                    });
        }
    }

    private CompoundButton.OnCheckedChangeListener getIsAdsOnCheckedChangeListener() {
        // Runs on every change to the switch, whether the user toggles it or updateUi forces it
        // on. It saves IsAdsOn, updates the label and shows the restart prompt.
        return (btn, isChecked) -> {
            // precisa salvar em preferências se ads está ou não ligada
            SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE)
                    .edit();
            editor.putBoolean("IsAdsOn", isChecked);
            editor.apply();

            mTextLigDesl.setText(isChecked ? getResources().getString(
                    R.string.remover_ads_ligadas) : getResources()
                    .getString(R.string.remover_ads_desligadas));

            alertDialogBuilder
                    .setMessage(
                            getResources().getString(
                                    R.string.remover_ads_restart_msg))
                    .setPositiveButton(
                            getResources().getString(
                                    R.string.remover_ads_restart),
                            (dialog, which) -> {
                                // Restart relaunches the app's launch activity in a new task on
                                // top of a cleared stack, then System.exit(0) ends the current
                                // process, so the app comes back in a fresh process.
                                Intent mStartActivity = getBaseContext()
                                            .getPackageManager()
                                            .getLaunchIntentForPackage(
                                                getBaseContext().getPackageName());
                                if (mStartActivity != null) {
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                                    startActivity(mStartActivity);
                                    System.exit(0);
                            }).show();
        };
    }

    // Mostra a mensagem do código de resposta; retorna true se o código não for OK.
    private boolean isShowedError(int responseCode) {
        // Only OK returns false. USER_CANCELED returns true without a dialog, and any code not
        // listed shows ERROR_UNMANAGED. The SKU details callback uses the result to stop before
        // touching the UI.
        boolean showError = false;

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showError = true;
                showMessageDialog("FEATURE_NOT_SUPPORTED");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showError = true;
                showMessageDialog("BILLING_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                showError = true;
                showMessageDialog("ITEM_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                showError = true;
                showMessageDialog("DEVELOPER_ERROR");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                showError = true;
                showMessageDialog("Requer conexão com a Internet");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                showError = true;
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                showError = true;
                showMessageDialog(R.string.remover_ads_fail_query_inventory);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                showError = true;
                showMessageDialog("ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                showError = true;
                showMessageDialog("ITEM_NOT_OWNED");
                break;
            default:
                showError = true;
                showMessageDialog("ERROR_UNMANAGED");
        }

        return showError;
    }

    private void showMessageDialog(String message) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.remover_ads_ok,
                        (dialog, whichButton) -> dialog.cancel()).create();
        // Nothing is shown while the activity is finishing, since billing callbacks can arrive
        // after the user has left. This builder has no cancel listener, so pressing OK, which
        // cancels the dialog, does not reach onCancel.
        if (!isFinishing()) {
            alert.show();
        }
    }

    private void showMessageDialog(int idMessage) {
        showMessageDialog(getResources().getString(idMessage));
    }

    /**
     * Derives all visible state from the flags. For example, with mIsNormal true and the other two
     * false, only the normal button is hidden and the info group stays visible; the group hides
     * only once all three products are owned.
     */
    void updateUi() {
        mSwitchAdsOnOff.setEnabled(mIsPurchased);
        // Without a valid purchase the switch is forced on; with one, the user's setting is kept.
        // If this flips the switch, its listener fires, saving IsAdsOn and showing the restart
        // prompt.
        mSwitchAdsOnOff.setChecked(!mIsPurchased || mSwitchAdsOnOff.isChecked());
        mContribuicaoInfo.setVisibility(mIsNormal && mIsPremium && mIsDeluxe ? View.GONE : View.VISIBLE);
        mNormalButton.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mPremiumButton.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
        mDeluxeButton.setVisibility(mIsDeluxe ? View.GONE : View.VISIBLE);

        mTextLigDesl.setText((mSwitchAdsOnOff.isChecked() ? getResources().getString(R.string.remover_ads_ligadas) :
                getResources().getString(R.string.remover_ads_desligadas)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (billingClient != null) {
            // A new connection is started on every resume, so prices and purchases are refreshed
            // each time the screen returns. A setup failure leaves the buttons hidden and shows
            // nothing.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        List<String> skuList = new ArrayList<>();
                        skuList.add(SKU_NORMAL);
                        skuList.add(SKU_PREMIUM);
                        skuList.add(SKU_DELUXE);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), (billingResult1,
                                                                            skuDetailsList) -> {
                            // Process the result.
                            if (!isShowedError(billingResult1.getResponseCode())) {
                                // A null list skips the purchase check entirely, leaving the UI as
                                // onCreate set it.
                                if (skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();

                                        // A product other than the three gets no button text but
                                        // is still stored in the map below.
                                        switch (sku) {
                                            case SKU_NORMAL:
                                                mNormalButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), price));
                                                break;
                                            case SKU_PREMIUM:
                                                mPremiumButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), price));
                                                break;
                                            case SKU_DELUXE:
                                                mDeluxeButton.setText(String.format(getResources().getString(R.string.remover_ads_donate), price));

                                                break;
                                        }
                                        skuListDetails.put(skuDetails.getSku(), skuDetails);
                                    }

                                    // queryPurchases reads the client's local purchase cache
                                    // synchronously. The success message is off because these are
                                    // existing purchases, not new ones.
                                    List<Purchase> purchases = null;
                                    if (billingClient != null) {
                                        purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                                    }

                                    verifyAndGrantAccessToPurchases(purchases, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private void verifyAndGrantAccessToPurchases(List<Purchase> purchases, boolean showSuccessMessage) {
        // A null list still refreshes the UI from the current flags, keeping mIsPurchased as it
        // was.
        if (purchases == null) {
            updateUi();
            return;
        }

        // Any purchase for a SKU marks it owned, whatever its state, which hides its button; being
        // owned here is separate from the validity check below.
        for (Purchase purchase : purchases) {
            switch (purchase.getSku()) {
                case SKU_PREMIUM:
                    mIsPremium = true;
                    break;
                case SKU_DELUXE:
                    mIsDeluxe = true;
                    break;
                case SKU_NORMAL:
                    mIsNormal = true;
                    break;
            }
        }

        if (hasAtLeastOneValidPurchase(purchases)) {
            mIsPurchased = true;

            if (showSuccessMessage) {
                showMessageDialog(R.string.remover_ads_purchase_success);
            }
        } else {
            // With no purchased and acknowledged item, a saved ads-off choice is reset to on, so
            // ads cannot stay disabled without a valid purchase.
            mIsPurchased = false;

            SharedPreferences settings = getSharedPreferences(PREFS,
                    MODE_PRIVATE);
            boolean isAdsOn = settings.getBoolean(
                    "IsAdsOn", true);
            if (!isAdsOn) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("IsAdsOn", true);
                editor.apply();
            }
        }
        updateUi();
    }

    private boolean hasAtLeastOneValidPurchase(List<Purchase> purchases) {
        // Returns true at the first purchase that is both PURCHASED and acknowledged. Pending or
        // unacknowledged purchases do not count, and an empty list gives false.
        for (Purchase purchase : purchases) {
            // Verifique o status da compra do usuário (comprado ou não reclamado).
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.isAcknowledged()) {
                continue;
            }

            return true;
        }
        return false;
    }


    public void onBuyAppButtonClicked(View view) {

        try {
            // launch the purchase flow
            SkuDetails sku = null;

            // The view's ID is compared with each button's ID. A SKU whose details have not loaded
            // yields null, and the click is ignored.
            if (view.getId() == mNormalButton.getId()) {
                sku = skuListDetails.get(SKU_NORMAL);
            }

            if (view.getId() == mPremiumButton.getId()) {
                sku = skuListDetails.get(SKU_PREMIUM);
            }

            if (view.getId() == mDeluxeButton.getId()) {
                sku = skuListDetails.get(SKU_DELUXE);
            }

            if (sku != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(sku)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            }
        } catch (Exception e) {
            // Any exception from the lookup or from launching the flow is only logged; the user
            // sees no message.
            Log.w("RemoverAds", "Unsuccessful query for type: inapp. Error code: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar's up arrow closes this screen rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when a restart prompt from alertDialogBuilder is cancelled. It brings the launch
        // activity forward with FLAG_ACTIVITY_CLEAR_TOP but, unlike the Restart button, does not
        // end the process.
        Intent mStartActivity = getBaseContext()
                .getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(mStartActivity);
    }

    private void unlockAchievement(String key) {
        // Posts to the UI thread, then unlocks the achievement for the last signed-in Google
        // account; with no signed-in account nothing happens.
        runOnUiThread(() -> {
            GoogleSignInAccount mSignedInAccount = GoogleSignIn.getLastSignedInAccount(getBaseContext());
            if (mSignedInAccount != null) {
                GamesClient gamesClient = Games.getGamesClient(getBaseContext(), mSignedInAccount);
                // Achievement popups are attached to this activity's root view.
                gamesClient.setViewForPopups(findViewById(R.id.activity_remover_ads));

                Games.getAchievementsClient(getBaseContext(), mSignedInAccount)
                        .unlockImmediate(key);
            }
        });
    }
}
