/*
 * Writes a different string under each of the eight profile keys through one editor, commits, and
 * reads each key back. If any two keys were equal, the later put would overwrite the earlier one,
 * and the earlier key's check would fail.
 */
package com.jalverix.jalverix.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's profile values, each stored in preferences under its own key. */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void profileValuesAreStoredUnderKeysOfTheirOwn() {
        String[] keys = {Constant.PREFS_IMAGE, Constant.PREFS_GENDER, Constant.PREFS_IS_ACTIVE,
                Constant.PREFS_HEIGHT, Constant.PREFS_WEIGHT, Constant.PREFS_TOWN, Constant.PREFS_LAT,
                Constant.PREFS_LON};
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], "value " + i);
        }
        // commit returns after the values are stored, so the reads that follow see all eight.
        editor.commit();

        for (int i = 0; i < keys.length; i++) {
            assertEquals("value " + i, preferences.getString(keys[i], null));
        }
    }
}
