/*
 * Reply to IcTrackRequest: FetchDataDeal.onIcTrackResponse stores getData() as the result and maps
 * the inherited isDefault() to OK or FAIL.
 */
package com.melvelia.ky.libpboc.fetchdata;

import com.melvelia.ky.libpboc.Counter;

public class IcTrackResponse extends Counter {
    private String data;

    public IcTrackResponse(int i) {
        super(i);
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public IcTrackResponse(String data) {
        this.data = data;
    }
}
