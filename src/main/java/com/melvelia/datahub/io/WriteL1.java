/*
 * Sends one payload through a PacketSink with retries and a timeout, driven by EventWrite events.
 * send stores the payload and arms a BehaviorSubject whose START value triggers the first
 * sender.send. Each WriteFailed emits NEXT to resend, up to three attempts. WriteDone completes
 * the subject and posts ChunkDone for WriteL2.
 */
package com.melvelia.datahub.io;

import com.melvelia.ky.org.connect.EventWrite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class WriteL1 {

    private static final int MAX_TRIES = 3;
    private static final long TIMEOUT_MS = 2000L;

    public static int sendMode = 1;

    private PacketSink sender;
    private int sequence;

    private enum  LocalEvent {
        START,NEXT
    }
    private int attempts;
    private BehaviorSubject<LocalEvent> events;


    public WriteL1() {
        events = BehaviorSubject.create(LocalEvent.START);
    }

    private void armTimeout() {

        events = BehaviorSubject.create(LocalEvent.START);
        // Subscribing replays START at once, so setPayload must come before this. If no new value
        // or completion arrives within 2000 ms, the timeout errors and LayerFailed is posted.
        events.asObservable().timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).subscribe(new Action1<LocalEvent>() {
            @Override
            public void call(LocalEvent localEvent) {

                sender.send();


            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {


                EventBus.getDefault().post(new EventWrite.LayerFailed());
            }
        });
    }


    public void setSender(PacketSink sender){

        this.sender = sender;
    }

    public void send(byte[] payload){

        reset();
        sender.setPayload(payload);
        armTimeout();



    }


    @Subscribe
    public void onWriteDone(EventWrite.WriteDone event){
        events.onCompleted();
        EventBus.getDefault().post(new EventWrite.ChunkDone());

    }

    @Subscribe
    public void onWriteFailed(EventWrite.WriteFailed event){

        attempts +=1;

        // The third failure ends the subject with an error, which also posts LayerFailed.
        if(attempts >= MAX_TRIES){
            events.onError(new RuntimeException("had tried 3 times"));
            return;
        }

        events.onNext(LocalEvent.NEXT);
    }

    private void reset() {
        sequence = 0;
        attempts = 0;
    }
}
