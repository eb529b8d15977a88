/*
 * Robolectric tests for the region pickers, each against a fresh local server that is stopped in a
 * finally block. Both tests go through AddressActivity's three lists with the pick helper, which
 * waits for a list to reach an exact row count and then clicks a row. Waiting for the count is how
 * each test knows that the list for the row just picked has loaded. The result intent then holds
 * one AddressBean per level. The third test works ChooseCityActivity's search box instead.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.bean.CityBean;
import com.quateza.bean.ProvinceBean;
import com.quateza.dsmobleps.R;
import com.quateza.views.SearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** The region pickers the card, channel and order forms open. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    /** Province, city, county, each list loaded for the one picked above it, all three handed back. */
    @Test
    public void handsBackTheProvinceCityAndCountyPicked() throws Exception {
        // The row counts passed to pick below (3 provinces, 2 cities, 2 counties) are the sizes of
        // this server's region data.
        AppServer server = AppRun.server();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
            AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
            // Rows are zero-based: row 1 of the three provinces is the one asserted below to be
            // Guangdong.
            pick(activity, R.id.lv_province, 3, 1);
            pick(activity, R.id.lv_city, 2, 1);
            pick(activity, R.id.lv_country, 2, 0);

            // The county click finishes the picker, so its result is read straight from the shadow
            // with no further wait.
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("广东省", ((AddressBean) result.getSerializableExtra("provinceBean")).getSa_name());
            assertEquals("深圳市", ((AddressBean) result.getSerializableExtra("cityBean")).getSa_name());
            // Names are checked for province and city; the county is checked by its code.
            assertEquals("440304", ((AddressBean) result.getSerializableExtra("countryBean")).getSa_code());
        } finally {
            server.stop();
        }
    }

    /** From the label card's shop step (fromType bindCard) the pick stops at the city. */
    @Test
    public void stopsAtTheCityForTheLabelCard() throws Exception {
        AppServer server = AppRun.server();
        try {
            // With fromType "bindCard" the city list has a single row for the first province, and
            // clicking it ends the pick.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("fromType", "bindCard");
            AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
            pick(activity, R.id.lv_province, 3, 0);
            pick(activity, R.id.lv_city, 1, 0);

            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("110100", ((AddressBean) result.getSerializableExtra("cityBean")).getSa_code());
            // The result holds province and city only.
            assertFalse(result.hasExtra("countryBean"));
        } finally {
            server.stop();
        }
    }

    /** Searching by a city's name keeps the provinces holding it, with only the cities that match. */
    @Test
    public void searchingACityKeepsItsProvinceOnly() throws Exception {
        AppServer server = AppRun.server();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class);
            ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lv_listview);
            // The search is typed only once all three provinces have loaded, so the filter works
            // on the full list.
            AppRun.await("the provinces", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            ((SearchEditText) activity.findViewById(R.id.auto_tv)).getEtSearch().setText("深圳");

            // Filtering runs on the text change with no request, so the adapter is checked at once
            // without waiting.
            assertEquals(1, list.getAdapter().getCount());
            ProvinceBean province = (ProvinceBean) list.getAdapter().getItem(0);
            assertEquals("广东省", province.getProvince());
            assertEquals(1, province.getCity().size());
            CityBean city = province.getCity().get(0);
            assertEquals("深圳市", city.getName());
        } finally {
            server.stop();
        }
    }

    /**
     * Waits until the list shows exactly rows entries, then clicks the zero-based row. For
     * example, pick(activity, R.id.lv_city, 2, 1) waits for two cities and clicks the second.
     */
    private static void pick(Activity activity, int listId, int rows, int row) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // The resource entry name of the list makes the wait's label name the list that failed to
        // fill.
        AppRun.await("the rows of " + activity.getResources().getResourceEntryName(listId), () -> list.getCount() == rows);
        shadowOf(list).performItemClick(row);
    }
}
