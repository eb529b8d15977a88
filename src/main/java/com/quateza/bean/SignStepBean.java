/*
 * Holds one step's icon, title, prompt and step text with two int codes, status and clickStatus;
 * the class stores them and leaves their meaning to callers.
 */
package com.quateza.bean;

public class SignStepBean {
    private String icon;
    private String title;
    private String prompt;
    private String step;
    private int status;  //0:置灰 1:红色 2:和之前相同

    public int getClickStatus() {
        return clickStatus;
    }

    public void setClickStatus(int clickStatus) {
        this.clickStatus = clickStatus;
    }

    /**
     * Declaring clickStatus below its accessors is legal Java; like status, it reads 0 when never
     * set, and 0 is itself one of its listed codes, so an unset value cannot be told apart.
     */
    private int clickStatus; // 0不可点  1可点

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
