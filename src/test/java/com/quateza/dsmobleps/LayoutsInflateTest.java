/*
 * Inflates every layout resource in a ContextThemeWrapper, finding the ids by reflection over the
 * fields of the generated R.layout class. It collects every failure instead of stopping at the
 * first. isMerge peeks at each layout's root tag to decide whether to attach it. The assertion
 * message lists each failing layout with its innermost cause.
 */
package com.quateza.dsmobleps;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every layout in R.layout inflates in the app theme (AppTheme, the one every activity uses);
 * the failure names each layout that does not, with its cause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    /**
     * Skips prolog events up to the first start tag and compares its name. A layout with no start
     * tag reaches END_DOCUMENT, getName is null there and the answer is false. The parser is
     * closed either way.
     */
    private static boolean isMerge(Context context, int id) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(id);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            return "merge".equals(parser.getName());
        } finally {
            parser.close();
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        Field[] layouts = R.layout.class.getFields();
        for (Field field : layouts) {
            try {
                // Every R.layout field is a static int id, so reading it with a null receiver
                // works.
                int id = field.getInt(null);
                // A <merge> root inflates only into a parent it is attached to.
                inflater.inflate(id, new FrameLayout(context), isMerge(context, id));
            } catch (Throwable e) {
                // Inflation errors can arrive wrapped in several layers; walking to the innermost
                // cause puts the underlying reason in the report.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        // Guards against an empty field list, where the loop would record no failures and the test
        // would pass with nothing checked.
        assertTrue(layouts.length > 0);
        assertTrue(failed.size() + " layouts do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
