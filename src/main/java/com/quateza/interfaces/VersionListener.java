/*
 * Callback that receives an IntelligentVersionBean version result.
 */
package com.quateza.interfaces;

import com.quateza.bean.IntelligentVersionBean;

public interface VersionListener {
    void onVersionResult(IntelligentVersionBean version);
}
