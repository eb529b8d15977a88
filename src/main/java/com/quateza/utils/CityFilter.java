/*
 * Filters a city list by the text typed into a field, matching the text anywhere within the city
 * name.
 */
package com.quateza.utils;

import android.text.Editable;

import com.quateza.bean.CityBean;

import java.util.ArrayList;

/**
 * 按输入筛选城市
 */
public class CityFilter {

    /**
     * The cities whose name holds the typed text, in their order; none when cities is null.
     */
    public static ArrayList<CityBean> filterCities(Editable input, ArrayList<CityBean> cities) {
        // The input is trimmed first, so surrounding spaces do not prevent a match. Empty text is
        // contained in every string, so an empty field returns every city that has a name.
        String text = input.toString().trim();
        ArrayList<CityBean> matched = new ArrayList<>();
        if (cities != null) {
            for (CityBean city : cities) {
                // Cities without a name never match, and the match is case-sensitive.
                if (city.getName() != null && city.getName().contains(text)) {
                    matched.add(city);
                }
            }
        }
        return matched;
    }
}
