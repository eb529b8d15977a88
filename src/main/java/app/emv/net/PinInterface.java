/*
 * Both requests return nothing; their PIN block and MAC results arrive through PinCallback.
 */
package app.emv.net;

/**
 * 密码键盘：输入密码取 PIN block，计算 MAC。结果经 PinCallback 返回。
 */
public interface PinInterface {
    /**
     * @param timeout 等待输入的秒数
     */
    void requestPinBlock(int mode, int timeout, int keyIndex);

    void calculateMac(int mode, int keyIndex, byte[] data);
}
