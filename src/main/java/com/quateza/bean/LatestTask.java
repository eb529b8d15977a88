/*
 * Holds the latest plan for a card as a task id string and a prompt message; IntelligentCard
 * refers to it through latestTask.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * 最新计划
 */

public class LatestTask  implements Serializable{
    //计划id（taskId为0时代表当前没有计划）
    private String taskId;
    //提示语
    private String msg;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
