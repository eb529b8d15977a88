/*
 * Splits a buffer from EventWrite.StartWrite into chunks and hands them one at a time to WriteL1,
 * advancing only when WriteL1 posts ChunkDone. Each write owns a fresh BehaviorSubject: its values
 * send the chunk at offset, and its completion posts Sent with the request's type. Any error other
 * than a cancellation posts WriteError.
 */
package com.melvelia.datahub.io;

import android.accounts.OperationCanceledException;

import com.melvelia.ky.org.connect.EventWrite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class WriteL2 {

    /**
     * Static, so setFastMode changes the chunk size for every instance; fast mode uses 20 bytes,
     * otherwise 270.
     */
    public static int PACKET_SIZE = 20;
    public static int RETRY_LIMIT = 2;

    private BehaviorSubject<LocalEvent> events;
    private EventWrite.TYPE type;
    private int index;
    private int chunks = 0;
    private int offset = 0;
    private WriteL1 writer;
    private byte[] data;

    private enum LocalEvent {
        START, NEXT
    }

    public WriteL2() {
        events = BehaviorSubject.create(LocalEvent.START);
    }

    private void sendNextChunk() {

        int to = offset + PACKET_SIZE;
        if (to > data.length)
            to = data.length;
        byte[] chunk = Arrays.copyOfRange(data, offset, to);
        writer.send(chunk);

    }

    public void setWriter(WriteL1 writerL1) {
        this.writer = writerL1;
    }

    public void setFastMode(boolean fastMode) {
        if (fastMode)
            PACKET_SIZE = 20;
        else
            PACKET_SIZE = 270;
    }

    private void reset() {

        index = 0;
        chunks = 0;
        offset = 0;
    }

    private void startWrite(byte[] localData) {

        // Ending the previous subject with a cancellation stops its chain without a WriteError, so
        // a new request replaces any write in progress.
        events.onError(new OperationCanceledException("NewWrite"));
        reset();

        data = localData;
        events = BehaviorSubject.create(LocalEvent.START);

        events.asObservable().subscribe(new Action1<LocalEvent>() {
            @Override
            public void call(LocalEvent localEvent) {

                sendNextChunk();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                if (throwable instanceof OperationCanceledException) {
                    return;
                }
                EventBus.getDefault().post(new EventWrite.WriteError());
            }
        }, new Action0() {
            @Override
            public void call() {

                EventBus.getDefault().post(new EventWrite.Sent(type));
            }
        });

    }

    @Subscribe
    public void onWriteRequest(EventWrite.StartWrite event) {

        type = event.type;
        startWrite(event.data);
    }

    @Subscribe
    public void onCancel(EventWrite.CancelWrite event) {
        events.onError(new OperationCanceledException("CancelWrite"));
    }

    @Subscribe
    public void onChunkDone(EventWrite.ChunkDone event) {

        // Ignores ChunkDone after the write has finished, failed or been cancelled.
        if (events.hasCompleted() || events.hasThrowable())
            return;

        // Example with 45 bytes and a size of 20: chunks 0-20 and 20-40 are followed by 40-45.
        // After that last chunk, 40 + 20 >= 45 completes the write.
        if (offset + PACKET_SIZE >= data.length) {

            events.onCompleted();
            return;
        }
        chunks +=1;
        offset += PACKET_SIZE;
        events.onNext(LocalEvent.NEXT);
    }

    @Subscribe
    public void onWriteFail(EventWrite.LayerFailed event) {

        // WriteL1 gave up on a chunk, so the whole write ends and WriteError is posted.
        events.onError(new RuntimeException("L1WriteFail"));
    }

}
