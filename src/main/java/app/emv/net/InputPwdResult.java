/*
 * Immutable pair of flags fixed at construction: status reports whether a PIN was entered, and
 * bypass whether PIN entry was skipped.
 */
package app.emv.net;

/**
 * 输入密码的结果：status 为 true 表示已输入，bypass 为 true 表示跳过密码。
 */
public class InputPwdResult {
    private final boolean status;
    private final boolean bypass;

    public InputPwdResult(boolean status, boolean bypass) {
        this.status = status;
        this.bypass = bypass;
    }

    public boolean getStatus() {
        return status;
    }

    public boolean isBypass() {
        return bypass;
    }
}
