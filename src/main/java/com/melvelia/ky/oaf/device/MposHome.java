/*
 * Maps a go-home reply to a Status; the length check keeps an empty reply from being indexed.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 回到首页的结果：状态取第一个字节，0 为 OK；没有数据为 ERROR。
 */
public class MposHome extends Status implements Serializable {

    public MposHome(byte[] datas) {
        super(datas.length > 0 && datas[0] == 0 ? OK : ERROR);
    }
}
