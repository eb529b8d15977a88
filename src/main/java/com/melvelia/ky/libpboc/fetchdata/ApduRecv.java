/*
 * Event carrying a card reply string back to FetchDataDeal.onApduRecv, which reads getData() and
 * the inherited isDefault() result.
 */
package com.melvelia.ky.libpboc.fetchdata;

import com.melvelia.ky.libpboc.Counter;

public class ApduRecv extends Counter {
    private String data;

    public ApduRecv(String data) {
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Leaves data null, so a reply built this way hands null to FetchDataDeal as its response
     * text.
     */
    public ApduRecv(int i) {
        super(i);
    }
}
