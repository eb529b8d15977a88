/*
 * Mutable holder written only through setters. Fields left unset stay as null text and zero
 * minimum and maximum lengths.
 */
package app.emv.net;

/**
 * EMV 内核请求输入密码：提示文字和密码长度范围，应答为 InputPwdResult。
 */
public class InputPwdInfo {
    private String text;
    private int minLength;
    private int maxLength;

    public void setText(String text) {
        this.text = text;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
