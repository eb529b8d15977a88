/*
 * Lets RxJava 1 run work on an Android Handler's thread. Each worker posts actions to the handler,
 * with an optional delay, and records them in a CompositeSubscription. Unsubscribing one action
 * removes its pending callback from the handler. Unsubscribing the worker does this for every
 * action still tracked and turns later schedule calls into no-ops.
 */
package app.emv.net;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.ScheduledAction;
import rx.plugins.RxJavaPlugins;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public final class HandlerScheduler extends Scheduler {
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * {@code handler} 不能为NULL
     *
     * @param handler 消息处理者
     * @return 基于该handler的调度器
     */
    public static HandlerScheduler of(Handler handler) {
        // of rejects a null handler up front; the package-private constructor does not check.
        if (handler == null) {
            throw new NullPointerException("handler == null");
        }

        return new HandlerScheduler(handler);
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }

    static class HandlerWorker extends Scheduler.Worker {

        private final Handler handler;

        private final CompositeSubscription subscriptions = new CompositeSubscription();

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriptions.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            subscriptions.unsubscribe();
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            // After unsubscribe nothing is posted; Subscriptions.empty() is returned in its place.
            if (subscriptions.isUnsubscribed()) {
                return Subscriptions.empty();
            }
            ScheduledAction scheduledAction =
                    new ScheduledAction(RxJavaPlugins.getInstance().getSchedulersHook().onSchedule(action));
            // Linking the action to its parent lets a finished or cancelled action drop out of
            // subscriptions instead of accumulating there.
            scheduledAction.addParent(subscriptions);
            subscriptions.add(scheduledAction);
            // The delay is truncated to milliseconds, e.g. 1500 microseconds posts after 1 ms.
            handler.postDelayed(scheduledAction, unit.toMillis(delayTime));
            scheduledAction.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    handler.removeCallbacks(scheduledAction);
                }
            }));
            return scheduledAction;
        }

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }
    }
}
