/*
 * Receives PciInterface results: key and working-key download outcomes, plus raw PCI responses and
 * data, each with a state.
 */
package app.emv.net;

import com.melvelia.ky.oaf.key.PCIKEYResult;

/**
 * 密钥管理结果回调
 */
public interface PciCallback {
    void onKeyResult(PCIKEYResult result);

    void onWorkKeyResult(PCIKEYResult result);

    void onPciResponse(int state, int length, byte[] data);

    void onPciData(int state, byte[] data);
}
