/*
 * Tests FetchDataDeal.sendApdu against a reader simulated on the default EventBus: a subscriber
 * answers every ApduSend with a fixed ApduRecv, and sendApdu returns that answer as text. Each
 * test registers the reader and calls register3 before sending, and tearDown undoes both, so the
 * next test starts with an empty bus.
 */
package com.melvelia.ky.libpboc.fetchdata;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvelia.ky.libpboc.Counter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchDataDealTest {

    /** Answers each APDU on the bus the way the reader's event handler does. */
    public static class Reader {
        /**
         * One fixed answer per reader, so each test builds a new Reader for the reply it needs.
         */
        final ApduRecv answer;

        Reader(ApduRecv answer) {
            this.answer = answer;
        }

        @Subscribe
        public void onApduSend(ApduSend send) {
            // With EventBus's default thread mode, this post is delivered on the thread that
            // posted the ApduSend.
            EventBus.getDefault().post(answer);
        }
    }

    private Reader reader;

    @After
    public void tearDown() {
        // The bus and FetchDataDeal are singletons that outlive a test, so a reader left
        // registered would also answer the next test's sends.
        FetchDataDeal.getInstance().unregister3();
        EventBus.getDefault().unregister(reader);
    }

    private String exchange(ApduRecv answer) {
        reader = new Reader(answer);
        EventBus.getDefault().register(reader);
        // The reader is on the bus before register3 and the send, so the first ApduSend already
        // has a subscriber.
        FetchDataDeal.getInstance().register3();
        return FetchDataDeal.getInstance().sendApdu("00A404000E");
    }

    @Test
    public void sendApduReturnsTheReadersAnswer() {
        assertEquals("6F1A8407A00000033301019000", exchange(new ApduRecv("6F1A8407A00000033301019000")));
    }

    @Test
    public void sendApduReportsAFailedAnswerAsMinusOne() {
        // An answer built from Counter.initialValue comes back from sendApdu as "-1" instead of as
        // its own text.
        assertEquals("-1", exchange(new ApduRecv(Counter.initialValue)));
    }
}
