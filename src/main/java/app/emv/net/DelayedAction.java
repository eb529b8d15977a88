/*
 * Wraps an Rx action so its run is put off by sleeping the current thread, not by rescheduling.
 */
package app.emv.net;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * 在调用线程上等到 execTime（worker 的时钟，毫秒）再执行 action；worker 已取消订阅时不执行。
 */
final class DelayedAction implements Action0 {
    private final Action0 action;
    private final Scheduler.Worker worker;
    private final long execTime;

    DelayedAction(Action0 action, Scheduler.Worker worker, long execTime) {
        this.action = action;
        this.worker = worker;
        this.execTime = execTime;
    }

    @Override
    public void call() {
        if (worker.isUnsubscribed()) {
            return;
        }
        // execTime 1500 with now 1000 sleeps 500 ms; a time already past runs at once.
        long wait = execTime - worker.now();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, and the action does not run.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        // Rechecked because the worker may be unsubscribed during the sleep.
        if (!worker.isUnsubscribed()) {
            action.call();
        }
    }
}
