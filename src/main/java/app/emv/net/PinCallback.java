/*
 * Delivers the two PinInterface results: a PIN block or MAC data.
 */
package app.emv.net;

import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;

/**
 * 密码键盘结果回调
 */
public interface PinCallback {
    void onPinBlock(PinBlock pinBlock);

    void onMacData(PinpadMacData macData);
}
