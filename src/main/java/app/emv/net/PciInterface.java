/*
 * Each method sends a packet with an explicit length and data array and returns nothing; the
 * outcomes come back through PciCallback instead.
 */
package app.emv.net;

/**
 * 密钥管理：下载主密钥、传输密钥、工作密钥，请求加密。结果经 PciCallback 返回。
 */
public interface PciInterface {
    /**
     * @param keyType PCIKEYTYPE：TMK 17，TEK 20，AUTHENKEY 22
     */
    void sendKeyPacket(int keyType, int keyIndex, int length, byte[] data);

    /**
     * @param keyType PCIKEYTYPE：TPK 5，TAK 6，TDK 7
     */
    void sendWorkingKeyPacket(int mode, int tmkIndex, int keyType, int keyIndex, int length, byte[] data);

    void sendEncryptRequest(int mode, int keyIndex, int length, byte[] data);
}
