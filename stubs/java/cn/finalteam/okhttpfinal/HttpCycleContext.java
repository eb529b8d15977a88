/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: a screen whose requests end with it. Requests made for it are kept
 * under its key, and HttpTaskHandler.removeTask(key) cancels those still running.
 */
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
    String getHttpTaskKey();
}
