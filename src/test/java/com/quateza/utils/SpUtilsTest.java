/*
 * Runs against Robolectric's application context and checks two things: a value written once
 * through SpUtils reads back the same through SpUtils and PreferenceUtils, and keys that were
 * never written read back as defaults.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aValueSavedUnderOneNameIsReadUnderTheOthers() {
        // The test expects this one write to be seen by all three readers below, each reading
        // under the same key.
        SpUtils.putValue(context, "session", "abc");

        assertEquals("abc", SpUtils.getString(context, "session"));
        assertEquals("abc", SpUtils.getSessionString(context, "session"));
        assertEquals("abc", PreferenceUtils.getString(context, "session"));
    }

    @Test
    public void numbersPutAsObjectsReadAsIntsAndNothingStoredReadsEmpty() {
        SpUtils.put(context, "13800138000errorlogin_count", 5);

        assertEquals(5, SpUtils.getInt(context, "13800138000errorlogin_count"));
        // "againlogin" and "vipStr" are never written in this test. Reading them checks the
        // defaults: an empty string, and an empty array rather than null, since a null array would
        // throw on length.
        assertEquals("", SpUtils.getPref(context, "againlogin"));
        assertEquals(0, SpUtils.getStringArray(context, "vipStr").length);
    }
}
