/*
 * Turns EventBus request and reply events into blocking calls that return a string. icTrack posts
 * an IcTrackRequest and sendApdu posts an ApduSend, then each waits up to ten seconds on the
 * static pending subject. The @Subscribe handlers copy the reply's data into lastResponse and
 * complete pending with OK or FAIL. register3 must run before any reply can reach the handlers,
 * and every failure path returns "-1".
 */
package com.melvelia.ky.libpboc.fetchdata;

import android.text.TextUtils;

import app.emv.net.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import rx.subjects.AsyncSubject;

public class FetchDataDeal {
    private static FetchDataDeal instance = new FetchDataDeal();
    /**
     * Non-null only while a call is waiting; both handlers drop replies when it is null. There is
     * a single static slot, so it holds one wait at a time.
     */
    private static AsyncSubject<LocalEvent> pending = null;
    /**
     * Data of the latest accepted reply; the calls read it only after pending has completed with
     * OK.
     */
    private static String lastResponse = "";

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return instance;
    }

    /**
     * Subscribes the singleton so onApduRecv and onIcTrackResponse receive replies; unregister3
     * undoes this.
     */
    public void register3() {
        EventBus.getDefault().register(instance);
    }

    public String icTrack() {
        Logger.d("------------call jniIcTrack start---------------");

        // With no listener the request would reach nobody, so the call fails at once instead of
        // waiting out the timeout.
        if (!EventBus.getDefault().hasSubscriberForEvent(IcTrackRequest.class)) {
            Logger.e("no subscriber for IcTrackRequest.class");
            return "-1";
        }

        // Created before posting: an AsyncSubject keeps its last value after completing, so a
        // reply delivered inside post(), before the blocking wait subscribes, is still seen.
        pending = AsyncSubject.create();

        EventBus.getDefault().post(new IcTrackRequest());

        // wait up to 10 seconds for the response event, FAIL if none arrives
        LocalEvent localEvent = pending
                .asObservable()
                .take(10, TimeUnit.SECONDS)
                .toBlocking()
                .lastOrDefault(LocalEvent.FAIL);

        // Cleared so that replies arriving from here on, including late ones after a timeout, are
        // dropped by the handlers.
        pending = null;


        Logger.d("------------return jniIcTrack end---------------{}", localEvent);
        switch (localEvent) {
            case OK:
                // OK returns the text stored by the handler; FAIL and a timeout both give "-1".
                return "" + lastResponse;
            case FAIL:
            default:
                return "-1";
        }
    }

    public void unregister3() {
        EventBus.getDefault().unregister(instance);
    }

    public String sendApdu(String icStringData) {
        Logger.d("------------call jniApduIC start---------------\n{}", icStringData, new Object[0]);

        // Null or empty commands fail before anything is posted.
        if (TextUtils.isEmpty(icStringData)) {
            return "-1";
        }

        if (!EventBus.getDefault().hasSubscriberForEvent(ApduSend.class)) {
            Logger.e("no subscriber for ApduSend.class");
            return "-1";
        }

        pending = AsyncSubject.create();

        EventBus.getDefault().post(new ApduSend(icStringData));

        // wait up to 10 seconds for the response event, FAIL if none arrives
        LocalEvent localEvent = pending
                .asObservable()
                .take(10, TimeUnit.SECONDS)
                .toBlocking()
                .lastOrDefault(LocalEvent.FAIL);

        pending = null;

        Logger.d("------------return jniApduIC end---------------{}", localEvent);
        switch (localEvent) {
            case OK:
                return "" + lastResponse;
            case FAIL:
            default:
                return "-1";
        }
    }

    @Subscribe
    public void onApduRecv(ApduRecv apduRecv) {
        if (pending == null) {
            return;
        }

        Logger.d("ApduRecv status {}", apduRecv.isDefault());

        lastResponse = apduRecv.getData();
        Logger.d("ApduRecv {}", lastResponse, new Object[0]);

        // Success follows the reply's inherited isDefault(); onCompleted releases the blocked
        // caller with this value.
        pending.onNext(apduRecv.isDefault() ? LocalEvent.OK : LocalEvent.FAIL);
        pending.onCompleted();
    }

    @Subscribe
    public void onIcTrackResponse(IcTrackResponse response) {
        if (pending == null) {
            return;
        }

        Logger.d("IcTrackResponse status {}", response.isDefault());

        // Handled like onApduRecv; since both share pending, either reply type completes whichever
        // call is waiting.
        lastResponse = response.getData();
        Logger.d("IcTrackResponse {}", lastResponse, new Object[0]);

        pending.onNext(response.isDefault() ? LocalEvent.OK : LocalEvent.FAIL);
        pending.onCompleted();
    }

    private enum LocalEvent {
        OK,
        FAIL,
        END,
        ;
    }
}
