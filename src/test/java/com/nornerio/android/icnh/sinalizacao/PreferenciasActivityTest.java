package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasActivityTest {

    @Test
    public void wheelOffersTheQuestionCounts() {
        PreferenciasActivity activity = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        NumberPicker np = activity.findViewById(R.id.numberPicker);
        assertArrayEquals(new String[]{"10", "15", "25", "50", "Todas"}, np.getDisplayedValues());
    }
}
