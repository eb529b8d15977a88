package app.emv.net;

import java.util.concurrent.TimeUnit;

public final class ImmediateScheduler extends rx.d {
   /**
    * Single shared instance; the constructor is package-private.
    */
   private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

   ImmediateScheduler() {
   }

   static ImmediateScheduler getInstance() {
      return INSTANCE;
   }

   @Override
   public rx.d.a_2 a() {
      // Each call returns a fresh Worker with its own subscription.
      return new Worker();
   }

   private class Worker extends rx.d.a_2 implements rx.h {
      final rx.subscriptions.a_2 subscription = new rx.subscriptions.a_2();

      @Override
      public rx.h a(final Action action, long delayTime, TimeUnit unit) {
         // Due time is the scheduler's b() value plus the delay in milliseconds, handed to
         // DelayedAction.
         long delay = ImmediateScheduler.this.b() + unit.toMillis(delayTime);
         return this.a(new DelayedAction(action, this, delay));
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
      public rx.h a(Action action) {
         action.call();
         return rx.subscriptions.e.b();
      }
   }
}
