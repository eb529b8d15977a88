/*
 * An executor runs a RequestHandle, which supplies the Request and its RequestOptions2 and submits
 * them for a Future.
 */
package app.emv.net;

import anet.channel.request.Request;

import java.util.concurrent.Future;

public interface RequestExecutor {
    Future execute(RequestHandle requestHandle);

    public interface RequestHandle {
        Future submit(Request request, RequestOptions2 options);

        RequestOptions2 getListener();

        Request request();
    }
}
