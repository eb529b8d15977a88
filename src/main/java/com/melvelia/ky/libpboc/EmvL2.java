/*
 * Singleton that links password-entry requests to the EventBus and declares a set of native entry
 * points. inputPassword() posts an InputPwdInfo and then blocks its thread on a one-shot
 * AsyncSubject. It wakes when onInputPwdResult(), delivered by EventBus, pushes OK or FAIL. The
 * static lastResult string carries the answer between the two: the handler stores "0" for a bypass
 * and "1" otherwise, and inputPassword returns it on OK. register2() must be called for the result
 * handler to be reached.
 */
package com.melvelia.ky.libpboc;

import com.melvelia.ky.libpboc.fetchdata.FetchDataDeal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.emv.net.EmvLog;
import app.emv.net.InputPwdInfo;
import app.emv.net.InputPwdResult;
import rx.subjects.AsyncSubject;

public class EmvL2 {

    private static EmvL2 instance = new EmvL2();
    /**
     * Volatile because the waiting thread writes it and the EventBus delivery thread reads it;
     * null means nothing is waiting, so stray results are ignored.
     */
    private static volatile AsyncSubject<LocalEvent> pendingInput;

    private EmvL2() {

    }

    public static EmvL2 getInstance() {
        return instance;
    }

    /**
     * Registers this singleton and FetchDataDeal's subscriptions together; unregister2() undoes
     * both.
     */
    public void register2() {
        EventBus.getDefault().register(EmvL2.instance);
        FetchDataDeal.getInstance().register3();
    }

    public void unregister2() {
        EventBus.getDefault().unregister(EmvL2.instance);
        FetchDataDeal.getInstance().unregister3();
    }

    public String checkSupport(String aid) {
        return "1";
    }

    public String checkSupportWith(String aid, String version) {
        return "1";
    }

    private static String lastResult = "";

    public String selectApp(byte[] bytes) {
        EmvLog.debug("call jniSelApp");

        // Records "1" as lastResult and returns it; bytes is not read.
        lastResult = String.valueOf(1);
        return lastResult;
    }

    public String riskManage(String input, String extra) {
        EmvLog.debug("call jniTRiskManage");

        lastResult = String.valueOf(0);
        return lastResult;
    }

    public String inputPassword(String text, int minLength, int maxLength) {
        EmvLog.debug("call jniInputPwd");

        // Gives "-1" without posting when nobody handles InputPwdInfo, because otherwise nothing
        // could complete the wait below.
        if (!EventBus.getDefault().hasSubscriberForEvent(InputPwdInfo.class)) {
            EmvLog.warn("no subscriber for InputPwdInfo.class");
            return "-1";
        }

        InputPwdInfo info = new InputPwdInfo();
        info.setText(text);
        info.setMinLength(minLength);
        info.setMaxLength(maxLength);

        // blocks until the password input result arrives
        pendingInput = AsyncSubject.create();
        // The subject exists before the post, so a result delivered during post() still finds it;
        // AsyncSubject replays its last value to a later subscriber, so the blocking read below
        // still gets it.
        EventBus.getDefault().post(info);
        // A subject that completes without a value yields FAIL.
        LocalEvent ret = pendingInput.asObservable().toBlocking().lastOrDefault(LocalEvent.FAIL);
        pendingInput = null;
        EmvLog.debug("jniInputPwd ret {}", ret);

        switch (ret) {
            // Only OK returns lastResult, giving "0" for a bypass or "1" for an entered password;
            // FAIL returns "-1".
            case OK:
                return "" + lastResult;
        }

        return "-1";
    }

    @Subscribe
    public void onInputPwdResult(InputPwdResult status) {
        if (pendingInput == null) {
            return;
        }

        EmvLog.debug("InputPwdResult status {},isBypass {}", status.getStatus(), status.isBypass());
        // Stored before onNext, so the waiting thread sees the new value when it wakes.
        lastResult = status.isBypass() ? "0" : "1";
        pendingInput.onNext(status.getStatus() ? LocalEvent.OK : LocalEvent.FAIL);
        pendingInput.onCompleted();
    }

    private enum LocalEvent {
        OK, FAIL, END
    }

    /**
     * 进行发卡行认证
     *
     * @param aucResult 外部认证数据
     * @param uiLen     外部认证数据长度
     */
    public static native byte[] secondAuthorize(byte[] aucResult, int uiLen);

    /**
     * 设置终端配置
     *
     * @param aucXmlData : 带着特定格式的参数列表
     * @param uiLen      : 参数列表的长度
     */
    public static native int setTerminalAttribute(byte[] aucXmlData, int uiLen);

    /**
     * 设置AID
     */
    public static native int setAid(byte[] aucXmlData, int uiLen);

    /**
     * 设置CAPK
     */
    public static native int setCapk(byte[] aucXmlData, int uiLen);

    /**
     * 清空CAPK
     */
    public static native void delAllCapk();

    /**
     * 删除所有的AID
     */

    public static native void delAllAid();

    public static native int transFlow1(byte[] aucXmlData, int uiLen, boolean contactOrWireless);

    /**
     * 清空日志
     */
    public static native void clearLog();


    /**
     * 读取卡片标签数据
     *
     * @param aucTag : 带着特定格式的标签列表
     */
    public static native byte[] getIccReadTLV(byte[] aucTag, boolean bFlagResp);

    public static native int setIccConfigTLV(byte[] aucXmlData, byte[] aucDefault, int uiLen);

    /**
     * 赋值AppID给交易模块，在交易前需要对该值进行赋值
     *
     * @param AppId : 从JAVA转过来的AppID的字符串
     */
    public static native void setAppId(String AppId);

    /**
     * @param aucXmlData : 交易需要的参数
     * @param uiLen      : uiLen为参数列表的长度
     * @param bCard      : bCard为是插卡交易还是非接交易
     */
    public static native byte[] startPBOC(byte[] aucXmlData, int uiLen, boolean bCard, byte[] aucInputData);

    /**
     * 解析磁道信息
     *
     * @param bIsOra 是否是明文
     */
    public static native int DealPlainTrack(byte[] aucTrack2, int uiLen, byte aucTrack3, byte[] aucOutTrack2, byte[] aucOutTrack3, boolean bIsOra);

    /**
     * 读取电子现金日志
     */
    public static native byte[][] readEcLog(boolean bReadLog);
}
