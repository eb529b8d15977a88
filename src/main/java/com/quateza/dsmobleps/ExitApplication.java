/*
 * Keeps a list of live activities in the order they were added, so callers can reach the newest
 * one or finish them all at once. Activities join through addActivity and leave through
 * removeActivity, and the list is reached through one lazily created shared instance.
 */
package com.quateza.dsmobleps;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理Activity，操作堆栈中的所有Activity
 *
 */
public class ExitApplication extends Application {
    //单例模式
    private static ExitApplication instance;

    private ExitApplication() {
    }

    public static ExitApplication getInstance() {
        if (null == instance) {
            instance = new ExitApplication();
        }
        return instance;
    }

//用LinkedList的存储方式存储activity节点

    private List<Activity> activities = new LinkedList<>();

    /**
     * 向Activity堆栈中添加元素
     *
     * @param activity 需要添加的Activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 从Activity堆栈中移除Activity
     *
     * @param activity 需要移除的Activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 获取最上层Activity
     *
     * @return 最上层的Activity
     */
    public Activity getTopActivity() {
        try {
            // On an empty list the index is -1, so get throws and the catch returns null.
            return activities.get(activities.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 遍历所有Activity并finish
     */
    public void finishAll() {
        List<Activity> copy;
        copy = new LinkedList<>();
        for (Activity activity : activities) {
            copy.add(activity);
        }
        // Finishing runs over a private copy, so removeActivity calls made while activities finish
        // cannot alter the list being walked.
        activities.clear();
        for (Activity activity : copy) {
            try {
                // Each finish is caught on its own, so one failure does not stop the rest.
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        copy.clear();
    }

    /**
     * 获取栈中的activity数
     *
     * @return 栈中的activity数
     */
    public int getActivityCount() {
        return activities.size();
    }
}
