/*
 * Runs one request/response exchange at a time with a device over the default EventBus. enqueue
 * queues requests, sendNext takes the next one, and sendPacket drives each attempt through a fresh
 * BehaviorSubject whose events handleEvent turns into packet writes and timing. Write
 * confirmations, write failures and incoming ACK (type 111) or data (type 79) frames arrive as
 * @Subscribe callbacks. Each one pushes the next event, errors the subject to force a retry, or
 * completes it. Every finished exchange posts an ExchangeResult, with empty arrays on failure, and
 * then calls sendNext. A one-byte sequence number ties replies to the current request and is
 * advanced after an ACK is sent back or an exchange is abandoned.
 */
package com.melvelia.ky.oaf.datahub.session;

import com.melvelia.datahub.io.Dispatchable;
import com.melvelia.pos.datahub.protocol.Exchange;
import com.melvelia.pos.datahub.protocol.ExchangeResult;
import com.melvelia.pos.datahub.protocol.PackageUtils;
import com.melvelia.ky.org.connect.ConnectStatus;
import com.melvelia.ky.org.connect.EventRead;
import com.melvelia.ky.org.connect.EventWrite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.emv.net.ByteUtil;
import app.emv.net.LogUtil;
import rx.functions.Action0;
import rx.functions.Action1;

import rx.Observable;
import rx.Subscription;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

public class Session {
    private final int defaultTimeout = 30;
    /**
     * Milliseconds allowed between consecutive events on eventSubject, taken from the request's
     * timeout in sendNext.
     */
    private int ackTimeout;
    /**
     * How long onWriteResult waits for an ACK after a data write before retrying; sendNext
     * recomputes it for every request.
     */
    private int ackWaitTime = 2000;
    /**
     * sendPacket pre-increments retryCount, so calls one to three send the packet and the fourth
     * call abandons the exchange.
     */
    private final int maxRetry = 3;
    /**
     * Set to 3 by onReceive after a good ACK, so any later sendPacket call for that exchange gives
     * up instead of resending.
     */
    private int retryCount;
    private int sendIndex;
    /**
     * Raised for each confirmed data write and lowered for each matching ACK.
     */
    private int writeCount;
    /**
     * Its first two bytes are compared with bytes 5 and 6 of every incoming frame.
     */
    private byte[] sendKey;
    private byte[] sendExtra;
    private byte[] respondData;
    private byte[] respondExtra;
    /**
     * Replaced on each data write; completing it without a value cancels its ackWaitTime timer.
     */
    private AsyncSubject<LocalEvent> ackSubject = AsyncSubject.create(); // ack wait

    /**
     * Null until the first send, which enqueue uses to tell that nothing has started; sendPacket
     * replaces it on every attempt.
     */
    private BehaviorSubject<LocalEvent> eventSubject;
    /**
     * Kept in 0..255 by incrementSequence, so it compares directly with the unsigned frame byte
     * read in onReceive.
     */
    private int sequence = 0;

    private Dispatchable listener;

    private void setRespondData(byte[] respondData) {
        this.respondData = respondData;
    }

    /**
     * Clears per-exchange counters and buffers; sendNext calls it before loading the next request.
     */
    private void resetState() {
        retryCount = 0;
        sendIndex = 0;
        writeCount = 0;
        sendKey = new byte[]{};
        sendExtra = new byte[]{};
        respondData = new byte[]{};
        respondExtra = new byte[]{};
    }

    private void sendPacket() {
        // Example: the first three calls for a request give retryCount 1, 2 and 3 and send; the
        // fourth gives 4 > 3 and gives up.
        if (++retryCount > maxRetry) {
            // Advancing the sequence makes late replies to the abandoned request fail the sequence
            // check in onReceive; the empty arrays mark the result as failed.
            incrementSequence();
            EventBus.getDefault().post(new ExchangeResult(sendKey, new byte[0], new byte[0]));
            if (eventSubject != null)
                eventSubject.onCompleted();
            retryCount = 0;
            // sendNext is called directly only when there is no subject or it already ended in
            // error; otherwise the onCompleted above goes to the subscriber's completion callback,
            // which calls sendNext itself.
            if (eventSubject == null || eventSubject.hasThrowable())
                sendNext();
        } else {
            // Seeding with START makes the subscription below call handleEvent(START) at once,
            // which writes the packet.
            eventSubject = BehaviorSubject.create(LocalEvent.START);
            // The timeout restarts with every event, so the exchange is abandoned if any step,
            // such as the data frame after an ACK, takes longer than ackTimeout ms.
            eventSubject.asObservable().timeout(ackTimeout, TimeUnit.MILLISECONDS).subscribe
                    (new Action1<LocalEvent>() {
                         @Override
                         public void call(LocalEvent o) {
                             handleEvent(o);
                         }
                     },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Only timeouts are handled here; retry paths push
                                    // RuntimeExceptions through onError and call sendPacket
                                    // themselves, so those errors just end this subscription.
                                    if (throwable instanceof TimeoutException) {
                                        retryCount = 0;
                                        incrementSequence();
                                        EventBus.getDefault().post(new ExchangeResult(sendKey,
                                                new byte[0], new byte[0]));
                                        // Completing ackSubject stops a pending ACK timer, so it
                                        // cannot start another sendPacket for the abandoned
                                        // exchange.
                                        ackSubject.onCompleted();
                                        sendNext();
                                    }
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                    // Completion is the success path and hands on the payload and
                                    // header collected from the data frame.
                                    EventBus.getDefault().post(new ExchangeResult(sendKey,
                                            respondData, respondExtra));
                                    sendNext();
                                }
                            });
        }
    }

    /**
     * Must be set before the first exchange; handleEvent, onReceive and sendAck all call it.
     */
    private PackageUtils packageUtils;

    public void setPackageUtils(PackageUtils packageUtils) {
        this.packageUtils = packageUtils;
    }


    /**
     * The cast keeps the low eight bits, e.g. 200 becomes byte -56, the same bits on the wire.
     */
    private synchronized byte getSequence() {
        return (byte) sequence;
    }

    /**
     * 发送下一条数据
     */
    private void sendNext() {
        // 初始化发送状态
        Exchange request = queue.poll();
        // With an empty queue the session goes idle, so the next enqueue starts sending at once.
        if (request == null) {
            busy = false;
        } else {
            // While busy, enqueue only queues, and the request waits until the current exchange
            // finishes and calls sendNext.
            busy = true;
            resetState();
            // The request's getReceiveData becomes the packet body and getRespondCode the extra
            // bytes passed to buildPacket.
            sendKey = request.getReceiveData();
            sendExtra = request.getRespondCode();
            ackTimeout = request.getTimeout();
            // Example: a timeout of 9000 gives an ACK wait of 3000; 10000 keeps 10000; 2000 or
            // 3000 keep the full value.
            if (ackTimeout > 3000 && ackTimeout != 10 * 1000) {
                ackWaitTime = ackTimeout / 3;
            } else {
                ackWaitTime = ackTimeout;
            }
            sendPacket();
        }
    }

    /**
     * Steps of one attempt, pushed onto eventSubject and dispatched by handleEvent.
     */
    private enum LocalEvent {
        START,
        WAIT_ACK,
        WAIT_DATA,
        WAIT_ACK_ERROR,
        SEND_ACK_ERROR,
        SEND_ACK
    }

    /**
     * Wraps from 255 to 0 so the value always fits one unsigned byte.
     */
    private synchronized void incrementSequence() {
        if (sequence >= 0xFF) {
            sequence = 0x00;
        } else {
            sequence++;
        }
    }

    private long startTime;
    private long unusedTime;

    /**
     * Runs for each event on the current eventSubject.
     */
    private void handleEvent(LocalEvent event) {
        LogUtil.debug("doNext:{}", event);
        switch (event) {
            case START:
                // The sequence is not advanced here, so a retry resends the same sequence number.
                byte[] buffer = packageUtils.buildPacket(getSequence(), sendKey, sendExtra);
                LogUtil.debug("[{}]. send data: \n{}", sendIndex++, ByteUtil.toHexDump(buffer));
                EventBus.getDefault().post(new EventWrite.WriteData(buffer, EventWrite.TYPE.Data));
                break;
            case WAIT_ACK:
                // Marks when the data write was confirmed; the WAIT_DATA branch turns it into a
                // duration.
                startTime = System.currentTimeMillis();
                break;
            case WAIT_DATA:
                if (listener != null) {
                    // Example: startTime 1000 at the write confirmation and 1250 at the good ACK
                    // leave startTime as 250 ms before the listener runs.
                    startTime = System.currentTimeMillis() - startTime;
                    listener.execute();
                }
                break;
            case SEND_ACK:
                sendAck(true);
                break;
            case SEND_ACK_ERROR:
                sendAck(false);
                break;
            default:
                break;
        }
    }

    public void setListener(Dispatchable listener) {
        this.listener = listener;
    }

    public void handleStatus(ConnectStatus status) {
        status.apply();
    }

    @Subscribe
    public void onWriteResult(EventWrite.Sent result) {
        switch (result.type) {
            case Data:
                writeCount++;
                // Once a good ACK has moved the subject to WAIT_DATA, further data-write
                // confirmations do not re-arm the ACK timer.
                if (eventSubject.hasValue() && eventSubject.getValue() == LocalEvent.WAIT_DATA) {
                    return;
                }
                eventSubject.onNext(LocalEvent.WAIT_ACK);
                if (retryCount > 3) {
                    return;
                }
                // A fresh AsyncSubject per write; unless onReceive completes it within
                // ackWaitTime, its timeout error starts a retry.
                ackSubject = AsyncSubject.create();
                ackSubject.asObservable().timeout(ackWaitTime,
                        TimeUnit.MILLISECONDS).subscribe(new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent localEvent) {
                        // nothing need to handle
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Erroring the subject ends the current attempt's subscription; sendPacket
                        // then resends or, after the third try, abandons.
                        eventSubject.onError(new RuntimeException("Receive ACK timeout, try send again:" + retryCount));
                        sendPacket();
                    }
                });
                break;
            case Ack:
                // Completing after our ACK is written runs the completion callback, which posts
                // the result and moves on.
                eventSubject.onCompleted();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onWriteFail(EventWrite.WriteFail failure) {
        // Ends the current attempt and resends after 200 ms; the stored subscription lets a good
        // ACK in onReceive cancel the resend.
        eventSubject.onError(new RuntimeException("L2WriteFail, try send again:" + retryCount));
        timerSubscription = Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        sendPacket();
                    }
                });
    }

    @Subscribe
    public void onComplete(EventRead.Finish event) {
        // Ends the exchange as a success, posting whatever respondData and respondExtra hold at
        // that point.
        eventSubject.onCompleted();
    }

    @Subscribe
    public void onReceive(EventRead.Received received) {
        final byte[] data = received.getData();
        // Frames carry the type in byte 4, the key in bytes 5 and 6, the sequence in byte 7 and,
        // for ACKs, a status in bytes 8 and 9; shorter frames are dropped.
        if (data.length < 10) {
            return;
        }
        // Masking gives 0..255, e.g. byte -56 becomes 200, to match the int sequence.
        final int packageSequence = data[7] & 0xFF;

        // response sequence does not match request
        if (sequence != packageSequence) {
            return;
        }
        boolean isValid;
        switch (data[4]) {
            case 111:
                if (data[5] != sendKey[0] || data[6] != sendKey[1]) {
                    return;
                }
                // Stops the ACK timer before anything else so it cannot trigger a retry for an ACK
                // that has arrived.
                ackSubject.onCompleted();
                EventBus.getDefault().post(new EventWrite.AckReceived());
                writeCount--;
                isValid = data[8] == PackageUtils.STATUS_CODE_SUCCESS[0]
                        && data[9] == PackageUtils.STATUS_CODE_SUCCESS[1];
                if (isValid) {
                    retryCount = 3;
                    if (timerSubscription != null
                            && !timerSubscription.isUnsubscribed()) {
                        timerSubscription.unsubscribe();
                    }
                    // For the reset command, no data frame is awaited, so the exchange completes
                    // on the ACK itself.
                    if (sendKey[0] == PackageUtils.RESET_COMMAND[0]
                            && sendKey[1] == PackageUtils.RESET_COMMAND[1]) {
                        // reset success
                        eventSubject.onCompleted();
                    } else {
                        // Moves the attempt to waiting for the data frame, which also runs the
                        // listener through handleEvent.
                        eventSubject.onNext(LocalEvent.WAIT_DATA);
                    }
                } else {
                    // A non-success status ends this attempt and resends, counted against the same
                    // retry limit.
                    eventSubject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + retryCount));
                    sendPacket();
                }
                break;
            case 79:
                if (data[5] == sendKey[0] && data[6] == sendKey[1]) {
                    isValid = packageUtils.isValidTailFrame(data);
                    if (isValid) {
                        // An errored subject accepts no more events, so a new one seeded with
                        // SEND_ACK is built with a 30-second timeout that retries through
                        // sendPacket.
                        if (eventSubject.hasThrowable()) {
                            eventSubject = BehaviorSubject.create(LocalEvent.SEND_ACK);
                            eventSubject.asObservable().
                                    timeout(30L,
                                            TimeUnit.SECONDS)
                                    .subscribe
                                            (new Action1<LocalEvent>() {
                                                         @Override
                                                         public void call(LocalEvent o) {
                                                             handleEvent(o);
                                                         }
                                                     },
                                                    new Action1<Throwable>() {
                                                        @Override
                                                        public void call(Throwable throwable) {
                                                            if (throwable instanceof TimeoutException) {
                                                                sendPacket();
                                                            }
                                                        }
                                                    },
                                                    new Action0() {
                                                        @Override
                                                        public void call() {
                                                            EventBus.getDefault().post(new ExchangeResult(sendKey,
                                                                    respondData, respondExtra));
                                                            sendNext();
                                                        }
                                                    });
                        } else {
                            eventSubject.onNext(LocalEvent.SEND_ACK);
                        }
                        // receive data成功
                        setRespondData(packageUtils.extractPayload(data));
                        setRespondExtra(packageUtils.extractHeaderBytes(data));
                    } else {
                        // A frame failing the tail check is answered with a negative ACK, and
                        // sendAck still advances the sequence.
                        eventSubject.onNext(LocalEvent.SEND_ACK_ERROR);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * FIFO of pending exchanges; enqueue adds to the tail and sendNext polls the head.
     */
    private LinkedList<Exchange> queue = new LinkedList<>();

    private void setRespondExtra(byte[] respondExtra) {
        this.respondExtra = respondExtra;
    }

    private void sendAck(boolean isValid) {
        // The reply carries the current sequence, which is then advanced so the next exchange uses
        // a new one.
        byte[] ack = packageUtils.buildResponse(sendKey, getSequence(), isValid);
        incrementSequence();
        EventBus.getDefault().post(new EventWrite.WriteData(ack, EventWrite.TYPE.Ack));
    }

    /**
     * True from the moment sendNext takes a request until it finds the queue empty.
     */
    private volatile boolean busy = false;
    private Subscription timerSubscription;

    /**
     * Queues an exchange and starts sending when no exchange is in progress.
     *
     * @param data 发送给的数据 + 返回的数据 + 超时时间
     */
    @Subscribe
    public void enqueue(Exchange data) {
        queue.add(data);
        // A null subject means nothing has ever been sent; otherwise a send starts only when idle.
        if (eventSubject == null) {
            sendNext();
        } else if (!busy) {
            sendNext();
        }
    }

    /**
     * Returns the sequence to 0 and drops queued requests; the current subjects and timers are
     * left as they are.
     */
    public void reset() {
        sequence = 0;
        busy = false;
        queue = new LinkedList<>();
        LogUtil.debug("reset Mpos restart!");
    }

}
