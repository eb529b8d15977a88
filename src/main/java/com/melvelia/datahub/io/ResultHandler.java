/*
 * onResult receives a connection Result event and takes no action on it.
 */
package com.melvelia.datahub.io;

import com.melvelia.ky.org.connect.ConnectionEvent;

public class ResultHandler {
    public void onResult(ConnectionEvent.Result event) {

    }

}
