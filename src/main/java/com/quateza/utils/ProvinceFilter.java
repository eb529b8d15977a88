/*
 * Returns a new list of the provinces whose name contains the typed text after spaces are trimmed
 * from both ends. Empty or all-space input matches every province that has a name.
 */
package com.quateza.utils;

import android.text.Editable;

import com.quateza.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按输入筛选省份
 */
public class ProvinceFilter {

    /**
     * The provinces whose name holds the typed text, in their order.
     */
    public static List<ProvinceBean> filterProvinces(Editable input, ArrayList<ProvinceBean> provinces) {
        String text = input.toString().trim();
        List<ProvinceBean> matched = new ArrayList<>();
        for (ProvinceBean province : provinces) {
            // Provinces with a null name are always left out. The match is case-sensitive and may
            // fall anywhere in the name.
            if (province.getProvince() != null && province.getProvince().contains(text)) {
                matched.add(province);
            }
        }
        return matched;
    }
}
