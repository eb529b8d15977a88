package com.quateza.bean;

import java.io.Serializable;

/**
 * A card plan's status (IntelligentCard.planStatus). The code reads none of its keys.
 */
public class PlanStatus implements Serializable {
}
