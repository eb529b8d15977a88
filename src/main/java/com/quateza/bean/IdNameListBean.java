package com.quateza.bean;

import java.io.Serializable;

/**
 * A special industry of a rate (FeilvBean.industry). The code reads none of its keys.
 */
public class IdNameListBean implements Serializable {
}
