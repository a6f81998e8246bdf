package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.OwnedPurchases;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests of the remove-ads screen. It enables its ads switch only for an acknowledged
 * purchase and otherwise forces IsAdsOn back on. The switch's choice, stored in the shared
 * preferences, decides whether a details screen built afterwards shows a banner. The assertions
 * rely on the billing stub: it fixes prices by list position and always ends a purchase flow
 * unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoverAdsNewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MySinalizacoesPrefs", 0);

    /**
     * Runs after each test, so a purchase added by one test does not make the next test start as
     * paid.
     */
    @After
    public void ownNothing() {
        OwnedPurchases.clear();
    }

    /**
     * Builds a fresh details screen for sign "R_01" of group "2" and returns its banner container.
     * Its layout then reflects the IsAdsOn value in place at that moment.
     */
    private LinearLayout detailsBanner() {
        Intent details = new Intent(context, DetalhesActivity.class).putExtra("ARG_GRUPO", "2").putExtra("ARG_POS", "R_01");
        return Robolectric.buildActivity(DetalhesActivity.class, details).setup().get().findViewById(R.id.banner);
    }

    @Test
    public void unpaidKeepsTheAdsOn() {
        // Seeds ads off so the assertion below can show the screen switching them back on when
        // nothing is owned.
        prefs.edit().putBoolean("IsAdsOn", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remover_ads, 0);
        // The activity is built from the intent the nav drawer item started, so the menu route is
        // checked as well.
        Intent intent = shadowOf(main).getNextStartedActivity();
        RemoverAdsNewActivity activity = Robolectric.buildActivity(RemoverAdsNewActivity.class, intent).setup().get();
        SwitchCompat ads = activity.findViewById(R.id.switchRemoverAds);
        assertFalse(ads.isEnabled());
        assertTrue(ads.isChecked());
        assertTrue(prefs.getBoolean("IsAdsOn", false));
        // The stub prices by list position: the first sku asked for gets "R$ 1,00", since
        // details.size() is still 0 when it is added.
        assertEquals("Doar R$ 1,00", ((TextView) activity.findViewById(R.id.btnNormal)).getText().toString());
        assertEquals(View.VISIBLE, detailsBanner().getVisibility());

        // the purchase flow ends unpaid
        activity.findViewById(R.id.btnPremium).performClick();
        // The stub's purchase flow hands BILLING_UNAVAILABLE to the listener, and the screen shows
        // that code as the dialog message.
        assertEquals("BILLING_UNAVAILABLE", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(ads.isEnabled());

        // a purchase not yet acknowledged is not a valid one
        OwnedPurchases.add(RemoverAdsNewActivity.SKU_DELUXE, false);
        // Built again with no intent, so it must read ownership from the billing query alone.
        activity = Robolectric.buildActivity(RemoverAdsNewActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.switchRemoverAds).isEnabled());
    }

    @Test
    public void purchaseEnablesTheSwitchAndAdsOffHideTheBanners() {
        OwnedPurchases.add(RemoverAdsNewActivity.SKU_NORMAL, true);
        RemoverAdsNewActivity activity = Robolectric.buildActivity(RemoverAdsNewActivity.class).setup().get();
        SwitchCompat ads = activity.findViewById(R.id.switchRemoverAds);
        assertTrue(ads.isEnabled());
        // Owning the normal item hides its button but still offers the premium one.
        assertEquals(View.GONE, activity.findViewById(R.id.btnNormal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPremium).getVisibility());

        // Turning the now-enabled switch off writes IsAdsOn false. The banner check below reads
        // that value.
        ads.performClick();
        assertFalse(prefs.getBoolean("IsAdsOn", true));
        LinearLayout banner = detailsBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // Zero children shows that no ad view is added at all, not just hidden.
        assertEquals(0, banner.getChildCount());
    }
}
