/*
 * An RxJava Scheduler whose workers run plain scheduled actions at once on the calling thread. One
 * shared instance is exposed through getInstance. A delayed request is wrapped with its due time
 * in a DelayedAction and passed to the immediate overload, so any waiting happens inside
 * DelayedAction. Each worker tracks its own unsubscribed state with a BooleanSubscription.
 */
package app.emv.net;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.BooleanSubscription;
import rx.subscriptions.Subscriptions;

public final class ImmediateScheduler extends Scheduler {
   private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

   ImmediateScheduler() {
   }

   static ImmediateScheduler getInstance() {
      return INSTANCE;
   }

   @Override
   public Scheduler.Worker createWorker() {
      return new Worker();
   }

   private class Worker extends Scheduler.Worker implements Subscription {
      final BooleanSubscription subscription = new BooleanSubscription();

      @Override
      public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
         // Due time is the scheduler's now() value plus the delay in milliseconds, handed to
         // DelayedAction.
         long delay = ImmediateScheduler.this.now() + unit.toMillis(delayTime);
         // This calls the single-argument overload, so the wrapper itself runs synchronously here.
         return this.schedule(new DelayedAction(action, this, delay));
      }

      @Override
      public boolean isUnsubscribed() {
         return this.subscription.isUnsubscribed();
      }

      @Override
      public void unsubscribe() {
         this.subscription.unsubscribe();
      }

      // Runs the action right away on the calling thread
      @Override
      public Subscription schedule(Action0 action) {
         action.call();
         // The action has already finished, so there is nothing left to cancel.
         return Subscriptions.empty();
      }
   }
}
