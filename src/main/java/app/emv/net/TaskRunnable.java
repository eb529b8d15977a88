/*
 * Runnable that calls deleteOldLogs on its LogCleaner and passes any Exception to ErrorLogger.log
 * instead of letting run throw.
 */
package app.emv.net;

public final class TaskRunnable implements Runnable {

    final LogCleaner task;
    @Override
    public final void run() {
        try {
            task.deleteOldLogs();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }



    public TaskRunnable(LogCleaner task) {
        super();
        this.task = task;
    }
}
