package com.quateza.bean;

import java.io.Serializable;

/**
 * The version that a VersionListener receives. The code reads none of its keys.
 */
public class IntelligentVersionBean implements Serializable {
}
