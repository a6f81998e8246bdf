/*
 * Robolectric tests of the album screen. They first change the saved album through mark, then
 * build AlbumActivity so it reads those changes. They check the rows, the completion subtitle, the
 * one-time tip, the restart dialog, the parcel round trip and the album achievements. row finds
 * each page fragment by the tag FragmentPagerAdapter gives it and reads a row that has been laid
 * out.
 */
package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Marks the items whose code starts with the prefix as answered right in the given modes. */
    private void mark(String prefix, boolean facil, boolean dificil) {
        // Each call loads, edits and saves the whole album, so calls stack and a later call
        // overrides the flags set earlier for the same codes; an empty prefix matches every code.
        Album album = new Album(context, Album.SAVE_STRING);
        for (AlbumItem item : album.getAlbum()) {
            if (item.getCodigo().startsWith(prefix)) {
                item.setFacil(facil);
                item.setDificil(dificil);
            }
        }
        album.Save(context);
    }

    private static View row(AlbumActivity activity, int tab, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position.
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tab).requireView().findViewById(R.id.album_recycler_view);
        // The row is found only if it is laid out; otherwise the holder is null and the test fails
        // with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void albumShowsTheSignsAnsweredRightAndItsCompletion() {
        // One easy-only item, one hard-only item and one in both modes make three answered items
        // of 52; 3 × 100 / 52 is 5.77 and the subtitle shows 5%, so the percentage is cut, not
        // rounded.
        mark("R_02", true, false);
        mark("A_01a", false, true);
        mark("AUX_01", true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_album, 0);
        // The album is opened through the drawer, using the intent that MainActivity started.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // These titles are upper case and tab 0 is regulation, unlike the main screen's tabs.
        assertEquals("REGULAMENTAÇÃO", tabs.getTabAt(0).getText().toString());
        assertEquals("AUXILIARES", tabs.getTabAt(2).getText().toString());
        // 3 items answered right, in either mode, of 52
        assertEquals("5% completo", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());

        // Row 1 of the regulation tab is R_02, answered in easy mode, so it shows its description
        // and the r_02 image.
        View answered = row(activity, 0, 1);
        assertEquals("Dê a preferência", ((TextView) answered.findViewById(R.id.txtDescricao)).getText().toString());
        assertEquals(R.drawable.r_02, shadowOf(((ImageView) answered.findViewById(R.id.imgPlaca)).getDrawable()).getCreatedFromResId());
        // Row 0 is not answered, so it shows empty text and the grey colour, which the ImageView
        // holds as a ColorDrawable.
        View notYet = row(activity, 0, 0);
        assertEquals("", ((TextView) notYet.findViewById(R.id.txtDescricao)).getText().toString());
        assertTrue(((ImageView) notYet.findViewById(R.id.imgPlaca)).getDrawable() instanceof ColorDrawable);
        // A_01a, answered only in hard mode, is shown too.
        assertEquals("Curva acentuada à esquerda", ((TextView) row(activity, 1, 0).findViewById(R.id.txtDescricao)).getText().toString());

        // the tip shows the first time only
        androidx.appcompat.app.AlertDialog tip = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the tip's positive button and idling lets that choice be stored before a second
        // album opens.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AlbumActivity.class).setup();
        // Still one dialog in total, so the second album showed no tip.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void restartAsksThenClearsTheAlbum() {
        mark("R_02", true, true);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Restart asks first; nothing is cleared until the framework dialog's positive button is
        // pressed.
        shadowOf(activity).clickMenuItem(R.id.restart);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (AlbumItem item : new Album(context, Album.SAVE_STRING).getAlbum()) {
            // Clearing resets every item, including the new flag; the message names the failing
            // code.
            assertFalse(item.getCodigo(), item.isFacil() || item.isDificil() || item.isNovo());
        }
        assertTrue(activity.isFinishing());

        // an album read back from a parcel clears under its own key too (item 1 is R_02)
        mark("R_02", true, true);
        // Writes the album into a parcel and rewinds it, so createFromParcel reads from the start.
        Parcel parcel = Parcel.obtain();
        new Album(context, Album.SAVE_STRING).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Album.CREATOR.createFromParcel(parcel).Clear(context);
        assertFalse(new Album(context, Album.SAVE_STRING).getAlbum().get(1).isFacil());
    }

    @Test
    public void albumAchievementsNeedEveryItemOfTheGroupInBothModes() {
        // The set is cleared here because it is static and this class has no @Before.
        AchievementsClient.UNLOCKED.clear();
        // Every regulation item is marked in both modes but A_01a only in easy, so only the
        // regulation award is due.
        mark("R_", true, true);
        mark("A_01a", true, false);
        Robolectric.buildActivity(AlbumActivity.class).setup();
        assertTrue(AchievementsClient.UNLOCKED.contains("achievement_album_reg"));
        assertFalse(AchievementsClient.UNLOCKED.contains("achievement_album_adv"));
        assertFalse(AchievementsClient.UNLOCKED.contains("achievement_album_completo"));

        // The empty prefix marks every item in both modes; the new activity checks the rewards
        // again when it is created.
        mark("", true, true);
        Robolectric.buildActivity(AlbumActivity.class).setup();
        assertTrue(AchievementsClient.UNLOCKED.contains("achievement_album_completo"));
    }
}
