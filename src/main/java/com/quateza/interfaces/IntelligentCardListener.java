/*
 * Callback that receives an IntelligentCard result.
 */
package com.quateza.interfaces;

import com.quateza.bean.IntelligentCard;

public interface IntelligentCardListener {
    void onIntelligentCard(IntelligentCard card);
}
