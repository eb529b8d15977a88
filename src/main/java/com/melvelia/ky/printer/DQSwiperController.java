/*
 * Drives a Bluetooth card terminal that has a small display. It scans for devices and connects to
 * them, runs card transactions, requests PIN blocks and MACs, loads keys, and draws QR codes and
 * text on the screen. Public methods send requests through five interfaces built in the
 * constructor. The device answers asynchronously through the anonymous callback fields, which turn
 * each answer into a call on the single static PrinterCallback listener. Values from one step are
 * cached in fields for later steps: onDeviceVersion stores the serial and app version, a card read
 * stores randomFactor, and getEncryptionData needs all three.
 */
package com.melvelia.ky.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;
import com.melvelia.ky.oaf.card.magcardinfonew;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.UpdateProgress;
import com.melvelia.ky.oaf.key.PCIKEYResult;
import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;
import com.melvelia.ky.org.connect.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.emv.net.ByteUtils;
import app.emv.net.CardReaderCallback;
import app.emv.net.CardReaderDevice;
import app.emv.net.ConnectionManager;
import app.emv.net.DeviceCallback;
import app.emv.net.InterfaceFactory;
import app.emv.net.PciCallback;
import app.emv.net.PciInterface;
import app.emv.net.PinCallback;
import app.emv.net.PinInterface;
import app.emv.net.QrMatrixEncoder;
import app.emv.net.ResultListener;
import app.emv.net.SdkCallback;
import app.emv.net.SdkInterface;

/**
 * Singleton reached through getInstance. The instance, the SDK interface and the listener are
 * static, so every caller shares them, and a listener must be set before any request because no
 * callback checks it for null.
 */
public class DQSwiperController implements Serializable {
    /**
     * Keys of the map passed to onStatusMapped after a card read and to onParamsUpdated after a
     * version reply. onDeviceVersion writes the same strings as literals, so renaming a constant
     * value means changing those literals too.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_RANDOM = "RANDOM";
    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATAMINGLENGTH = "ICDATAMINGLENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDTYPE = "CARDTYPE";
    public static final String DCSWIPER_RETURN_MAP_KEY_fWVersion = "fWVersion";
    public static final String DCSWIPER_RETURN_MAP_KEY_appVersion = "appVersion";
    public static final String DCSWIPER_RETURN_MAP_KEY_hardwareVersion = "hardwareVersion";
    public static final String DCSWIPER_RETURN_MAP_KEY_bootVersion = "bootVersion";
    /**
     * Error codes sent through onError. The callbacks also send bare numeric codes that have no
     * constant here, such as 101 to 109, 614, 618, 641 and 860, so listeners must handle both.
     */
    public static final int DCSWIPER_ERROR_OK = 0;
    public static final int DCSWIPER_ERROR_PARAMS = 1011;
    public static final int DCSWIPER_ERROR_BATTERY = 1011;
    public static final int DCSWIPER_ERROR_BLT_SERVICE_NOT_USE = 2003;
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 1003;
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 1004;
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 1005;
    public static final int DCSWIPER_ERROR_SWIPER_IC = 1006;
    public static final int DCSWIPER_ERROR_OPERATE_CARD_NEED = 1010;
    public static final int DCSWIPER_ERROR_OPERATE_CARD_WRONG = 1008;
    public static final int DCSWIPER_ERROR_TRANSMITING = 1007;
    public static final int DCSWIPER_ERROR_FAILED = 10001;
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 2000;
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 2001;
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 2002;
    public static final int DCSWIPER_ERROR_PASSWORD_NONE = 2004;
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 4098;
    /**
     * Index and type arguments for the pin and PCI interfaces: calcMac passes macIndexType,
     * getPinBlock passes pinIndexType, and sendWorkingKey passes workKeyIndex.
     */
    private static final int macIndexType = 0;
    private static final int workKeyIndex = 0;
    private static final int workKeyTMKIndex = 1;
    private static final int ic55IndexType = 0;
    private static final int pinIndexType = 3;
    private static final int trackIndexType = 6;
    private static final int workKeyIndexType = 0;
    /**
     * Each value records in teststep which working key is in flight, and sendWorkingKeyPacket also
     * receives it unchanged as its key argument. onWorkKeyResult branches on it to chain to the
     * next key.
     */
    private static final int TESTSTEP_DOWNTPK = 5;
    private static final int TESTSTEP_DOWNTAK = 6;
    private static final int TESTSTEP_DOWNTDK = 7;
    private static DQSwiperController dqSwiperController;
    private static SdkInterface blueToothOperateInterface;
    private static PrinterCallback dqSwiperControllerListener;
    /**
     * Holds the last matrix taken from QrMatrixEncoder.matrix. Its row count sets the QR width and
     * height, and every QR draw overwrites it.
     */
    public static byte[][] qrCode = null;
    /**
     * Name fragments set by startScan. A null value accepts every device.
     */
    String[] filterName;
    private ResultListener deviceInterface;
    private PinInterface requestPinInterface;
    private CardReaderDevice requestCardInterface;
    private PciInterface requestPcikeyInterfaceRequest;
    /**
     * Devices found since the last startScan. On each update the listener receives this same list
     * object, not a copy.
     */
    private List<BluetoothDeviceHolder> listDQBleDevice = new ArrayList<>();
    /**
     * Set by onCardTypeDetected and reported under CARDTYPE: 2 for type 1, 1 for type 4 and 0 for
     * type 2.
     */
    private int cardType;
    private String electricity;
    /**
     * Success flags for the three working keys. updateWorkingKey sets a flag to true when its key
     * is null, so a skipped key never fails the final combined check.
     */
    private volatile boolean boolWorkKeyTak = false;
    private volatile boolean boolWorkKeyTdk = false;
    private volatile boolean boolWorkKeyTpk = false;
    /**
     * Hex strings cached from the latest pin pad replies. calcMac returns pinMacString.
     */
    private String pinBlockString;
    private String pinMacString;
    private String randomString;
    /**
     * Amount with exactly two decimals. startSwiper sets it, and it becomes the auth amount when a
     * chip transaction starts.
     */
    private String money = "0.00";
    /**
     * Hex of the response bytes after the third. onResponse sets it, and buildIcData rebuilds it
     * when the card result is reported.
     */
    private String data55 = "";
    private String data55MingLen = "";
    /**
     * Becomes "00" when a chip response's second byte is 0 and "01" otherwise. It is reset to "01"
     * after each card report.
     */
    private String needPin = "01";
    /**
     * Last card type from onCardTypeDetected. onCardInfoReceived reads it to decide whether chip
     * fields go into the result map.
     */
    int type = 0;
    private int pinOuttime = 60;
    /**
     * Third response byte as two lowercase hex digits, reported under CRDSQN.
     */
    private String transNumID = "";
    /**
     * One-shot suppression flag. cancelSwiper clears it, so the next timeout-style report skips
     * onScanFinished; such reports are pin status 2, a null MAC, card state 1 and an unlisted card
     * type. Every such report sets the flag back to true.
     */
    private boolean isOuttime = true;
    /**
     * Set by the connect callback and cleared by the disconnect callback; isConnected returns it.
     */
    private boolean isConnectBle = false;
    /**
     * Shared by connectDevice and startScan. Whichever method scheduled last owns it, and
     * onDeviceConnected, stopScan or message 2 cancel that timer.
     */
    private Timer timer;
    String beStr = "";
    private rx.subjects.BehaviorSubject<String> subject = rx.subjects.BehaviorSubject.create("");

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * the controller. Timer tasks post here so that listener calls leave the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes from connectDevice's timer. It fires only if onDeviceConnected
                // has not cancelled the timer first, that is, when the connect timed out.
                case 1:
                    dqSwiperControllerListener.onResumed();
                    break;
                // Message 2 comes from startScan's timer. The scan is stopped, the final list is
                // reported, disconnect is signalled and the timer is released. Any exception here
                // is swallowed.
                case 2:
                    try {
                        if (blueToothOperateInterface != null) {
                            blueToothOperateInterface.stopScan();
                        }
                        dqSwiperControllerListener.onDevicesFound(listDQBleDevice);
                        dqSwiperControllerListener.onDisconnected();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
    private boolean cancelPBOC = false;
    /**
     * Fixed prefix for the payload in getEncryptionData and for the device ID reported by
     * onPciResponse, which is vendorNum + terminalType + serial.
     */
    private final String vendorNum = "000025";
    private final String terminalType = "03";
    /**
     * These stay empty until filled: onDeviceVersion sets snNumber and appVersion, and a card read
     * sets randomFactor. getEncryptionData checks all three before sending.
     */
    private String snNumber = "";
    private String randomFactor = "";
    private String appVersion = "";
    /**
     * getShowQRCodeText sets these so that the next print status draws the QR from qrData after
     * the text.
     */
    private boolean isShowTextQrcode = false;
    private String qrData;
    private volatile int teststep = 0;
    /**
     * Key bytes queued by updateWorkingKey. A null array means that key is skipped in the chain.
     */
    byte[] sendtdk;
    byte[] sendtak;
    byte[] sendtpk;

    /**
     * Handles scan and link events. Discovery builds listDQBleDevice, and the connection events
     * keep isConnectBle and the connect timer in step.
     */
    private SdkCallback blueToothOperateListener = new SdkCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            try {
                boolean deviceFound = true;
                // With a filter, a device passes if its name contains any fragment. A null name
                // makes indexOf throw, and the catch below drops the device without a list update.
                if (filterName != null) {
                    deviceFound = false;
                    for (int i = 0; i < filterName.length; i++) {
                        if (device.getName().indexOf(filterName[i]) >= 0) {
                            deviceFound = true;
                        }
                    }
                }
                // A device already in the list is not added again
                for (int i = 0; i < listDQBleDevice.size(); i++) {
                    if (TextUtils.equals(listDQBleDevice.get(i).getDevice().getName(), device.getName())) {
                        deviceFound = false;
                        break;
                    }
                }
                BluetoothDeviceHolder deviceHolder = new BluetoothDeviceHolder(device);

                if (deviceFound) {
                    listDQBleDevice.add(deviceHolder);
                }
                // The list is reported on every discovery, even when nothing was added.
                dqSwiperControllerListener.onDevicesFound(listDQBleDevice);
            } catch (Exception e) {
            }
        }

        @Override
        public void onDeviceConnected() {
            // Cancelling here stops connectDevice's timeout from sending message 1 after a
            // successful connect. Success is reported through onScanStarted.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            isConnectBle = true;
            dqSwiperControllerListener.onScanStarted();
        }

        @Override
        public void onDeviceDisconnected() {
            // A disconnect is reported through onPrintFinished.
            isConnectBle = false;
            dqSwiperControllerListener.onPrintFinished();
        }
    };
    /**
     * Turns device replies into listener calls. onDeviceVersion and onBattery also cache values
     * that other methods read later.
     */
    private DeviceCallback callBackDeviceInterface = new DeviceCallback() {
        @Override
        public void onDeviceVersion(HWVer ver) {
            // Keys here are literal strings equal to the DCSWIPER_RETURN_MAP_KEY constants. The
            // serial and app version are cached because getEncryptionData and onPciResponse need
            // them.
            Map<String, String> params = new HashMap<>();
            params.put("TERMINALSN", ver.getMachineIFN());
            params.put("KSN", ver.getKsn());
            params.put("appVersion", ver.getAppVersion());
            params.put("fWVersion", ver.getFWVersion());
            params.put("hardwareVersion", ver.getHardwareVersion());
            params.put("bootVersion", ver.getBootVersion());
            dqSwiperControllerListener.onParamsUpdated(params);
            snNumber = ver.getMachineIFN();
            appVersion = ver.getAppVersion();
        }

        @Override
        public void onPaperStatus(int status) {
            // For paper, cover, enabled, scan and print status, 0 maps to true and any other value
            // maps to false.
            if (status == 0)
                dqSwiperControllerListener.onPaperChanged(true);
            else
                dqSwiperControllerListener.onPaperChanged(false);

        }

        @Override
        public void onCoverStatus(int status) {
            dqSwiperControllerListener.onCoverChanged(status == 0);
        }

        @Override
        public void onEnabledStatus(int status) {
            if (status == 0)
                dqSwiperControllerListener.onEnabledChanged(true);
            else
                dqSwiperControllerListener.onEnabledChanged(false);
        }

        @Override
        public void onScanStatus(int status) {
            if (status == 0)
                dqSwiperControllerListener.onScanChanged(true);
            else
                dqSwiperControllerListener.onScanChanged(false);
        }

        @Override
        public void onUpdateProgress(UpdateProgress updateProgress) {
            dqSwiperControllerListener.onProgress(updateProgress.getProgress());
        }

        @Override
        public void onBattery(int status, double voltage) {
            // Status 0 converts the voltage to a percentage string and sends it through
            // onAddressSelected. For example, 3.78 V fails every test down to 3.75 and yields
            // "50". Status 1 reports DCSWIPER_ERROR_BATTERY, status 2 calls onScanFinished, and
            // other statuses are ignored.
            switch (status) {
                case 0:
                    batteryData = voltage;
                    // Maps the battery voltage to a charge percentage
                    if (voltage >= 4.2) {
                        electricity = "100";
                    } else if (voltage >= 4.03) {
                        electricity = "90";
                    } else if (voltage >= 3.94) {
                        electricity = "80";
                    } else if (voltage >= 3.87) {
                        electricity = "70";
                    } else if (voltage >= 3.80) {
                        electricity = "60";
                    } else if (voltage >= 3.75) {
                        electricity = "50";
                    } else if (voltage >= 3.72) {
                        electricity = "40";
                    } else if (voltage >= 3.69) {
                        // The next two tests are strict, so exactly 3.67 V gives "10" and exactly
                        // 3.60 V gives "0". Below 3.52 V no branch matches, so electricity keeps
                        // its last value, which is null before any reading.
                        electricity = "30";
                    } else if (voltage > 3.67) {
                        electricity = "20";
                    } else if (voltage > 3.60) {
                        electricity = "10";
                    } else if (voltage >= 3.52 && voltage <= 3.60) {
                        electricity = "0";
                    }
                    dqSwiperControllerListener.onAddressSelected(electricity);
                    break;
                case 1:
                    dqSwiperControllerListener.onError(DCSWIPER_ERROR_BATTERY);
                    break;
                case 2:
                    dqSwiperControllerListener.onScanFinished();
                    break;
            }
        }

        @Override
        public void onPrintStatus(int status) {
            // getShowQRCodeText draws the text first and sets isShowTextQrcode, so the device's
            // print status for that text triggers the QR draw here. isDoubleShow is still true at
            // this point, so the QR goes out with tag 1. The flag is cleared first so that the
            // QR's own status takes the else branch.
            if (isShowTextQrcode) {
                isShowTextQrcode = false;
                getQRCodeData(qrData, qrTime);
            } else {
                if (status == 0)
                    dqSwiperControllerListener.onPrintChanged(true);
                else
                    dqSwiperControllerListener.onPrintChanged(false);
            }
        }

        @Override
        public void onTextResult(int i, String s) {

        }

        @Override
        public void onPairResult(String s, String s1) {

        }

        @Override
        public void onBytesResult(byte[] bytes) {

        }

        @Override
        public void onBackHomeResult(int i) {

        }

        @Override
        public void onOtaCancelResult(int i) {

        }

        @Override
        public void onSetSnResult(int i) {

        }

        @Override
        public void onSetBleNameResult(int i) {

        }
    };
    /**
     * Pin pad replies for getPinBlock and calcMac.
     */
    private PinCallback callBackPinpadInterface = new PinCallback() {
        @Override
        public void onPinBlock(PinBlock pinPadData) {
            // cancelSwiper sets this flag. The next pin block result is dropped once and the flag
            // is cleared, so a later transaction is not affected.
            if (cancelTranstaion) {
                cancelTranstaion = false;
                return;
            }
            // Status 2 is a timeout-style report, status 1 is reported through onConnected, and
            // status 3 is ignored. Any other status carries the block.
            if (pinPadData.getpininputstatus() == 2) {
                if (isOuttime)
                    dqSwiperControllerListener.onScanFinished();
                isOuttime = true;
            } else if (pinPadData.getpininputstatus() == 1) {
                dqSwiperControllerListener.onConnected();
            } else if (pinPadData.getpininputstatus() == 3)
                return;
            else {
                // The block and its random are cached as hex, but only the block reaches the
                // listener, through onNameSelected.
                pinBlockString = ByteUtils.bytesToHex(pinPadData.getpinblockdata());
                randomString = ByteUtils.bytesToHex(pinPadData.getPinRandom());
                dqSwiperControllerListener.onNameSelected(pinBlockString);
            }
        }

        @Override
        public void onMacData(PinpadMacData pinpadMacData) {
            // A null MAC is treated like a timeout. Otherwise the hex MAC is cached for calcMac
            // and sent through onMessage.
            if (pinpadMacData.getMacData() == null) {
                if (isOuttime)
                    dqSwiperControllerListener.onScanFinished();
                isOuttime = true;
            } else {
                pinMacString = ByteUtils.bytesToHex(pinpadMacData.getMacData());
                dqSwiperControllerListener.onMessage(pinMacString);
            }
        }
    };
    /**
     * Results of key loading and of the encryption request sent by getEncryptionData.
     */
    private PciCallback callBackPCIKeyInterface = new PciCallback() {
        @Override
        public void onWorkKeyResult(PCIKEYResult pcikeyResult) {
            // Keys go out one at a time in the order TDK, TPK, TAK, skipping null ones. Each
            // result records its flag and sends the next queued key, and the last one reports
            // onBusyChanged with the combined flags. For example, updateWorkingKey(tak, null, tpk)
            // marks TDK done and sends TPK. That result sends TAK, whose result reports true only
            // if both succeeded.
            if (teststep == TESTSTEP_DOWNTDK) {
                if (pcikeyResult.getresultstate() == 0)
                    boolWorkKeyTdk = true;
                else
                    boolWorkKeyTdk = false;
                if (sendtpk != null)
                    sendWorkingKey(TESTSTEP_DOWNTPK);
                else if (sendtak != null)
                    sendWorkingKey(TESTSTEP_DOWNTAK);
                else {
                    // Only the TDK flag is checked, because reaching here means TPK and TAK were
                    // null, and updateWorkingKey already marked those true.
                    if (boolWorkKeyTdk)
                        dqSwiperControllerListener.onBusyChanged(true);
                    else
                        dqSwiperControllerListener.onBusyChanged(false);
                }
            } else if (teststep == TESTSTEP_DOWNTPK) {
                teststep = 0;
                if (pcikeyResult.getresultstate() == 0)
                    boolWorkKeyTpk = true;
                else
                    boolWorkKeyTpk = false;
                if (sendtak != null)
                    sendWorkingKey(TESTSTEP_DOWNTAK);
                else {
                    if (boolWorkKeyTdk && boolWorkKeyTpk)
                        dqSwiperControllerListener.onBusyChanged(true);
                    else
                        dqSwiperControllerListener.onBusyChanged(false);
                }
            } else if (teststep == TESTSTEP_DOWNTAK) {
                if (pcikeyResult.getresultstate() == 0)
                    boolWorkKeyTak = true;
                else
                    boolWorkKeyTak = false;
                // TAK is always last in the chain, so this branch always reports.
                if (boolWorkKeyTdk && boolWorkKeyTpk && boolWorkKeyTak)
                    dqSwiperControllerListener.onBusyChanged(true);
                else
                    dqSwiperControllerListener.onBusyChanged(false);
            }
        }

        @Override
        public void onKeyResult(PCIKEYResult pcikeyResult) {
            // Key type 0x14 answers getLoadKey and 0x11 answers updateMainKey. Both report through
            // onError: the first code means result state 0 and the second code means any other
            // state. Type 0x16 produces no report.
            if (pcikeyResult.getKeyType() == 0x14) {
                if (pcikeyResult.getresultstate() == 0)
                    dqSwiperControllerListener.onError(101);
                else
                    dqSwiperControllerListener.onError(102);
            } else if (pcikeyResult.getKeyType() == 0x16) {
                pcikeyResult.getresultstate();
            } else if (pcikeyResult.getKeyType() == 0x11) {
                if (pcikeyResult.getresultstate() == 0)
                    dqSwiperControllerListener.onError(103);
                else
                    dqSwiperControllerListener.onError(104);
            }
        }

        @Override
        public void onPciResponse(int i, int i2, byte[] bytes) {
            // Answer to getEncryptionData. On success the first four reply bytes become a hex ID;
            // fewer than four bytes makes arraycopy throw. The device ID is vendorNum +
            // terminalType + snNumber, so serial "AB12" gives "00002503AB12". Only the last eight
            // characters of appVersion are passed, or an empty string when it has eight or fewer.
            if (i == 0) {
                byte[] bs = new byte[4];
                System.arraycopy(bytes, 0, bs, 0, 4);
                String customeID = ByteUtils.bytesToHex(bs);
                int strlen = appVersion.length();
                String strTemp = "";
                if (strlen > 8)
                    strTemp = appVersion.substring(strlen - 8);
                dqSwiperControllerListener.onDeviceInfo(terminalType, vendorNum + terminalType + snNumber, randomFactor, customeID, strTemp);
            } else {
                dqSwiperControllerListener.onError(860);
            }
        }


        @Override
        public void onPciData(int i, byte[] bytes) {

        }
    };

    /**
     * Card reader replies. onCardTypeDetected starts each read, onResponse handles the chip reply,
     * and onCardInfoReceived builds the final result map.
     */
    CardReaderCallback callBackCardInterface = new CardReaderCallback() {
        @Override
        public void onCardInfoReceived(magcardinfonew magcardinfoMagneticCardInfo) {
            // State 1 is the timeout-style report and state 0xFF reports 1008. Any other state is
            // a successful read.
            if (magcardinfoMagneticCardInfo.getState() == 0x01) {
                if (isOuttime)
                    dqSwiperControllerListener.onScanFinished();
                isOuttime = true;
            } else if (magcardinfoMagneticCardInfo.getState() == 0xFF) {
                dqSwiperControllerListener.onError(1008);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, magcardinfoMagneticCardInfo.getCardNumber());
                // The last six characters of the card number become randomFactor for
                // getEncryptionData and onPciResponse. A card number shorter than six characters
                // throws here.
                randomFactor = magcardinfoMagneticCardInfo.getCardNumber().substring(magcardinfoMagneticCardInfo.getCardNumber().length() - 6);
                params.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, magcardinfoMagneticCardInfo.getTrack2());
                params.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, magcardinfoMagneticCardInfo.getTrack2len() + "");
                params.put(DCSWIPER_RETURN_MAP_KEY_TRACK3, magcardinfoMagneticCardInfo.getTrack3());
                params.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH, magcardinfoMagneticCardInfo.getTrack3len() + "");
                params.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, needPin);
                params.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, magcardinfoMagneticCardInfo.getYymm());
                params.put(DCSWIPER_RETURN_MAP_KEY_RANDOM, magcardinfoMagneticCardInfo.getRandom());
                params.put(DCSWIPER_RETURN_MAP_KEY_CARDTYPE, cardType + "");

                // Type 1 is marked "00" with no chip fields. Types 2 and 4 add the rebuilt IC data
                // and the sequence byte from onResponse, then switch the display mode to 0.
                if (type == 0x01) {
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "00");
                } else if (type == 0x02 || type == 0x04) {
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "01");
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, buildIcData(data55));
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICDATAMINGLENGTH, data55MingLen);
                    params.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, transNumID);
                    requestCardInterface.setDisplayMode(0);
                }
                dqSwiperControllerListener.onStatusMapped(params);
                // Reset so that the next card starts from the default.
                needPin = "01";
            }
        }

        @Override
        public void onResponse(byte[] bytes) {
            // The first byte is masked with 0xff so that a byte of -1 compares as 0xff. A null
            // reply gives 109 and an empty one gives 1006. First bytes 0x03, 0xff and 0xfe give
            // 106, 107 and 105. Every error path except the empty reply also sets display mode 1.
            if (bytes == null) {
                requestCardInterface.setDisplayMode(1);
                dqSwiperControllerListener.onError(109);
            } else if (bytes.length < 1) {
                dqSwiperControllerListener.onError(1006);
                return;
            } else if ((bytes[0] & 0x00ff) == 0x03)
            {
                dqSwiperControllerListener.onError(106);
                requestCardInterface.setDisplayMode(1);
                return;
            } else if ((bytes[0] & 0x00ff) == 0xff)
            {
                dqSwiperControllerListener.onError(107);
                requestCardInterface.setDisplayMode(1);
                return;
            } else if ((bytes[0] & 0x00ff) == 0xfe)
            {
                dqSwiperControllerListener.onError(105);
                requestCardInterface.setDisplayMode(1);
                return;
            } else {
                // Only status 0 or 2 continues. A one-byte reply throws at bytes[1], and a
                // two-byte reply with status 0 or 2 throws at bytes[2].
                int result = bytes[1] & 0x00ff;
                if ((bytes[0] & 0x00ff) == 0 || (bytes[0] & 0x00ff) == 2) {
                    if (result == 0) {
                        needPin = "00";
                    } else
                        needPin = "01";

                    // For example, byte 0x05 gives "5", padded to "05", and 0xAB gives "ab" in
                    // lower case.
                    String transNumTemp2 = Integer.toHexString(bytes[2] & 0xff);
                    if (transNumTemp2.length() < 2) {
                        transNumID = "0" + transNumTemp2;
                    } else {
                        transNumID = transNumTemp2;
                    }
                    // Bytes from index 3 onward are kept as hex in data55. A three-byte reply
                    // leaves no tag bytes.
                    byte[] tagTemp = new byte[bytes.length - 3];
                    System.arraycopy(bytes, 3, tagTemp, 0, bytes.length - 3);
                    data55 = ByteUtils.bytesToHex(tagTemp);

                    StartPbocOptionAttribute pbocOptionStructure = new StartPbocOptionAttribute();
                    pbocOptionStructure.setAuthAmount(money);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String date = formatter.format(new Date());
                    pbocOptionStructure.setTransDate(date.substring(2, date.length()));
                    formatter = new SimpleDateFormat("HHmmss");
                    String time = formatter.format(new Date());
                    pbocOptionStructure.setTransTime(time);
                    pbocOptionStructure.setcardType(cardType);
                    // The next step sends 32 zero bytes with command 0x06, the same call the
                    // magnetic path in onCardTypeDetected makes.
                    byte[] b8583 = new byte[32];
                    for (int i = 0; i < 32; i++)
                        b8583[i] = (byte) 0;
                    requestCardInterface.sendCommand(b8583, 0x06);
                } else {
                    dqSwiperControllerListener.onError(105);
                    requestCardInterface.setDisplayMode(1);
                }
            }
        }

        @Override
        public void onStatus(int status) {
            // Any non-zero status reports 108; status 0 produces no call.
            if (status != 0) {
                dqSwiperControllerListener.onError(108);
            }
        }

        @Override
        public void onCardTypeDetected(CardTypeInfo cardTypeInfo) {
            // The type is kept in the field for onCardInfoReceived. Each case either starts the
            // next read step or maps the type to a single listener call.
            type = cardTypeInfo.getCardType();
            switch (type) {
                case 1:
                    // For type 1, 32 zero bytes are sent with command 0x06 and cardType becomes 2.
                    byte[] b8583 = new byte[32];
                    for (int i = 0; i < 32; i++)
                        b8583[i] = (byte) 0;
                    cardType = 2;
                    requestCardInterface.sendCommand(b8583, 0x06);
                    dqSwiperControllerListener.onPrintStarted();
                    break;
                case 2:
                case 4:
                    // Types 2 and 4 start a chip transaction with the amount from startSwiper. The
                    // yyyyMMdd date loses its first two characters, leaving six digits. Type 4
                    // sets cardType to 1 and type 2 sets it to 0.
                    StartPbocOptionAttribute pbocOptionStructure = new StartPbocOptionAttribute();
                    pbocOptionStructure.setAuthAmount(money);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String date = formatter.format(new Date());
                    pbocOptionStructure.setTransDate(date.substring(2, date.length()));
                    formatter = new SimpleDateFormat("HHmmss");
                    String time = formatter.format(new Date());
                    pbocOptionStructure.setTransTime(time);
                    if (cardTypeInfo.getCardType() == 4) {
                        cardType = 1;
                        pbocOptionStructure.setcardType(1);
                    } else {
                        cardType = 0;
                        pbocOptionStructure.setcardType(0);
                    }
                    cancelPBOC = true;
                    requestCardInterface.startPboc(0, pbocOptionStructure);
                    dqSwiperControllerListener.onPrintStarted();
                    break;
                case 8:
                    dqSwiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                    break;
                case 16:
                    dqSwiperControllerListener.onError(DCSWIPER_ERROR_SWIPER_IC);
                    break;
                case 32:
                case 64:
                    dqSwiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                    break;
                case 128:
                    dqSwiperControllerListener.onReset();
                    break;
                case 254:
                    dqSwiperControllerListener.onConnected();
                    break;
                // Any type not listed above is handled like a timeout.
                default:
                    if (isOuttime)
                        dqSwiperControllerListener.onScanFinished();
                    isOuttime = true;
                    break;
            }
        }

        @Override
        public void onCardData(int i, byte[] bytes) {

        }

        @Override
        public void onSendData(byte[] sendData) {

        }
    };
    private double batteryData;
    private boolean cancelTranstaion = false;

    /**
     * The connection managers and the Bluetooth hub are set up first, and then each interface is
     * bound to its callback field. Field initializers run before the constructor body, so those
     * callback fields are already set here. Each new instance replaces the static
     * blueToothOperateInterface.
     */
    private DQSwiperController(Context context) {
        com.melvelia.ky.org.connect.ConnectManager.getInstance();
        ConnectionManager.getInstance();
        com.melvelia.ky.libbluetooth.BluetoothHub.getInstance().init(context);

        blueToothOperateInterface = InterfaceFactory.createSdkInterface(blueToothOperateListener);
        deviceInterface = InterfaceFactory.createDeviceInterface(callBackDeviceInterface);
        requestPinInterface = InterfaceFactory.createPinInterface(callBackPinpadInterface);
        requestCardInterface = InterfaceFactory.createCardInterface(callBackCardInterface);
        requestPcikeyInterfaceRequest = InterfaceFactory.createPciInterface(callBackPCIKeyInterface);
    }

    /**
     * Left-pads a one-character hex length, so "5" becomes "05". Longer strings pass unchanged.
     */
    private String padTwoDigits(String value) {
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

    private void stopCardRead() {
        requestCardInterface.start();
    }

    // Parses the TLV data and rebuilds it with the selected tags in a fixed order
    private String buildIcData(String icData) {
        // Returns null for null or odd-length input, because the parser reads two hex characters
        // at a time.
        if (icData == null || icData.length() % 2 != 0)
            return null;
        // Converted to upper case so that the tags stored in tlvMap match the upper-case keys
        // looked up below.
        icData = icData.toUpperCase();
        Map<String, String> tlvMap = new HashMap<>();
        String tempString = "", tagString = "", lengthString = "", dataString = "";
        int intLen = 0, pos = 0;
        // Each pass consumes one tag, one length byte and the value. A first tag byte whose low
        // five bits are all set pulls in a second byte, and a second byte with bit 0x80 set pulls
        // in a third. For example, in "9F0206000000001250", 0x9F & 0x1F equals 0x1F, so the tag is
        // 9F02. Length 06 then means 12 hex characters of value. Input that ends mid-item makes
        // substring throw.
        while (icData.length() > 0) {
            tempString = icData.substring(0, 2);
            icData = icData.substring(2);
            tagString = tempString;
            intLen = Integer.parseInt(tempString, 16);
            if ((intLen & 0x000001f) == 0x00000001f) {
                tempString = icData.substring(0, 2);
                icData = icData.substring(2);
                tagString += tempString;
                intLen = Integer.parseInt(tempString, 16);
                if ((intLen & 0x00000080) != 0) {
                    tempString = icData.substring(0, 2);
                    icData = icData.substring(2);
                    tagString += tempString;
                }
            }
            tempString = icData.substring(0, 2);
            icData = icData.substring(2);
            lengthString = tempString;
            // The length is a single byte counted in bytes, doubled here to hex characters. A
            // repeated tag overwrites the earlier value.
            intLen = Integer.parseInt(tempString, 16);
            intLen *= 2;
            dataString = icData.substring(0, intLen);
            icData = icData.substring(intLen);
            tlvMap.put(tagString, dataString);
        }
        // The output holds only these 20 tags, in this fixed order, each with its length
        // recomputed from the value. Absent tags are skipped, so with none present the result is
        // empty. Tags in the input that are not listed are dropped.
        String strBuild = "";
        dataString = tlvMap.get("9F33");
        if (dataString != null) {
            tagString = "9F33";
            // A 5-byte value is 10 hex characters, giving "5", which is padded to "05". A 16-byte
            // value gives "10".
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild = tempString;
        }
        dataString = tlvMap.get("95");
        if (dataString != null) {
            tagString = "95";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F1A");
        if (dataString != null) {
            tagString = "9F1A";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9A");
        if (dataString != null) {
            tagString = "9A";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F37");
        if (dataString != null) {
            tagString = "9F37";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("82");
        if (dataString != null) {
            tagString = "82";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F36");
        if (dataString != null) {
            tagString = "9F36";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F26");
        if (dataString != null) {
            tagString = "9F26";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F10");
        if (dataString != null) {
            tagString = "9F10";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9C");
        if (dataString != null) {
            tagString = "9C";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F02");
        if (dataString != null) {
            tagString = "9F02";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("5F2A");
        if (dataString != null) {
            tagString = "5F2A";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F03");
        if (dataString != null) {
            tagString = "9F03";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F34");
        if (dataString != null) {
            tagString = "9F34";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F27");
        if (dataString != null) {
            tagString = "9F27";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F35");
        if (dataString != null) {
            tagString = "9F35";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F41");
        if (dataString != null) {
            tagString = "9F41";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F09");
        if (dataString != null) {
            tagString = "9F09";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("9F1E");
        if (dataString != null) {
            tagString = "9F1E";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        dataString = tlvMap.get("84");
        if (dataString != null) {
            tagString = "84";
            lengthString = Integer.toHexString(dataString.length() / 2);
            lengthString = padTwoDigits(lengthString);
            tempString = tagString + lengthString + dataString;
            strBuild += tempString;
        }
        return strBuild;
    }

    /**
     * Creates the shared instance lazily. The context is used only on the first call, or on the
     * first call after unRegister; later contexts are ignored.
     */
    public static DQSwiperController getInstance(Context context) {
        if (dqSwiperController == null)
            dqSwiperController = new DQSwiperController(context);
        return dqSwiperController;
    }

    /**
     * Returns whatever pinMacString holds when calculateMac returns. The new MAC reaches the
     * listener through onMessage in onMacData, so this return value is fresh only if that callback
     * has already run.
     */
    public String calcMac(String plainText) {
        byte[] data = ByteUtils.hexToBytes(plainText);
        requestPinInterface.calculateMac(0, macIndexType, data);
        return pinMacString;
    }

    /**
     * Sets the drop flag for the next pin block result, powers the card off, suppresses the next
     * timeout report through isOuttime, and reports onConnected.
     */
    public void cancelSwiper() {
        cancelTranstaion = true;

        requestCardInterface.powerOff();
        isOuttime = false;
        dqSwiperControllerListener.onConnected();
    }

    /**
     * Connects over SPP and arms a timeout of timeout seconds, so 5 gives 5000 ms. If
     * onDeviceConnected has not cancelled the timer by then, message 1 reaches onResumed; a
     * timeout of 0 fires at once. Any previous timer, including one from startScan, is cancelled
     * first.
     */
    public void connectDevice(String deviceName, long timeout) {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.connect(Event.ConnectType.SPP, deviceName, Event.ConnectMachine.M2);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, timeout * 1000);
    }

    /**
     * isConnected changes only when onDeviceDisconnected arrives, not when this call returns.
     */
    public void disconnectDevice() {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.disconnect(Event.ConnectType.SPP);
        }
    }

    /**
     * These forward to deviceInterface under different method names; keep that pairing when
     * changing either side.
     */
    public void getBackHome() {
        deviceInterface.onFinish();
    }

    public void getBatteryState() {
        deviceInterface.onStart();
    }

    public void getDeviceInfo() {
        deviceInterface.onPause();
    }

    /**
     * Precondition: appVersion needs at least nine characters, which only onDeviceVersion can
     * supply, or the substring throws. The last nine characters are parsed as a number, and below
     * 170813013 onDeviceInfo receives all nulls. A missing serial reports 614 and a missing
     * randomFactor reports 618. The payload is vendorNum, terminalType, serial and randomFactor in
     * that order, and the reply arrives in onPciResponse.
     */
    public void getEncryptionData() {
        if (Integer.parseInt(appVersion.substring(appVersion.length() - 9)) < 170813013) {
            dqSwiperControllerListener.onDeviceInfo(null, null, null, null, null);
            return;
        }
        if (snNumber.isEmpty()) {
            dqSwiperControllerListener.onError(614);
            return;
        }
        if (randomFactor.isEmpty()) {
            dqSwiperControllerListener.onError(618);
            return;
        }
        byte[] vendorNumBtye = ByteUtils.stringToBytes(vendorNum);
        byte[] terminalTypeByte = ByteUtils.stringToBytes(terminalType);
        byte[] snNumberByte = ByteUtils.stringToBytes(snNumber);
        byte[] randomFactorByte = ByteUtils.stringToBytes(randomFactor);
        byte[] data = ByteUtils.concat(vendorNumBtye, terminalTypeByte);
        data = ByteUtils.concat(data, snNumberByte);
        data = ByteUtils.concat(data, randomFactorByte);
        requestPcikeyInterfaceRequest.sendEncryptRequest(Integer.parseInt("88", 16), Integer.parseInt("0a", 16), data.length, data);
    }

    /**
     * The result comes back in onKeyResult as key type 0x14, reported as code 101 or 102.
     */
    public void getLoadKey(String rsaKey) {
        byte[] data = ByteUtils.keyStringToBytes(rsaKey);
        requestPcikeyInterfaceRequest.sendKeyPacket(0x14, 0x00, data.length, data);
    }

    public void getOTACancel() {
        deviceInterface.onFailure();
    }

    public void getOTAStart(String url) {
        deviceInterface.onNote(url);
    }

    /**
     * The block comes back through onPinBlock.
     */
    public void getPinBlock(int time) {
        pinOuttime = time;
        requestPinInterface.requestPinBlock(0, time, pinIndexType);
    }

    /**
     * Placement state shared by the QR and text draws. qrX starts at 32, every successful QR
     * sizing recomputes it, and drawTextQrCode reads it to centre text to the left of the QR.
     */
    int qrX = 32;
    int qrY = 0;
    int qrWidth = 0;
    int qrHeight = 0;
    boolean isDoubleShow = false;

    public void getQRCodeData(String strQRCode, int timeout) {
        qrTime = timeout;

        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            QrMatrixEncoder qrCodeWriter = new QrMatrixEncoder();
            // The QR is encoded at 120 by 120 with UTF-8 and the lowest error correction. The size
            // used below is the row count of the static QrMatrixEncoder.matrix, not 120. If
            // encoding throws, the stack trace is printed and the sizes and data from the previous
            // draw are used.
            qrCodeWriter.encode(strQRCode, BarcodeFormat.QR_CODE, 120, 120, hints);
            qrCode = QrMatrixEncoder.matrix;
            qrWidth = qrCode.length;
            qrHeight = qrCode.length;
            dataProcess = packPaddedBitMatrix(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Sizing assumes a 128 by 64 display. Up to 29 modules, the code is centred at double
        // size: 25 gives qrX (128-50)/2 = 39 and qrY (64-50)/2 = 7. From 30 to 63 modules it is
        // drawn at actual size, so 33 gives 47 and 15. At 64 or more, 641 is reported and nothing
        // is sent.
        if (qrHeight <= 29) {
            qrX = (128 - (qrWidth * 2)) / 2;
            qrY = (64 - (qrHeight * 2)) / 2;
        } else if (qrHeight < 64 && qrHeight > 29) {
            qrX = (128 - qrWidth) / 2;
            qrY = (64 - qrHeight) / 2;
        } else {
            qrX = 0;
            qrY = 0;
            dqSwiperControllerListener.onError(641);
            return;
        }

        // Only getShowQRCodeText sets isDoubleShow, so a QR drawn after text goes out with tag 1
        // and clears the flag. A plain QR uses tag 0xff, and the type is 1 in both cases.
        if (isDoubleShow) {
            qrType = 1;
            qrTag = 1;
            isDoubleShow = false;
        } else {
            qrType = 1;
            qrTag = 0xff;
        }
        deviceInterface.onRegion(qrType, qrTag, qrTime, qrX, qrY, qrWidth, qrHeight, dataProcess);
    }


    int qrType = 01;
    int qrTag = 0xff;
    int qrTime = 20;

    /**
     * With null or empty text this is a plain QR draw. Otherwise it sizes the QR the same way to
     * compute qrX but draws only the text now. qrData and both flags stay set, so the device's
     * print status for the text makes onPrintStatus draw the QR. The context goes to the font
     * loader.
     */
    public void getShowQRCodeText(Context context, String strShowText, String strQRCode, int timeout) {
        if (strShowText == null || strShowText.equals("")) {
            getQRCodeData(strQRCode, timeout);
        } else {
            qrData = strQRCode;
            qrTime = timeout;
            isDoubleShow = true;
            isShowTextQrcode = true;
            try {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                QrMatrixEncoder qrCodeWriter = new QrMatrixEncoder();
                qrCodeWriter.encode(strQRCode, BarcodeFormat.QR_CODE, 120, 120, hints);
                qrCode = QrMatrixEncoder.matrix;
                qrWidth = qrCode.length;
                qrHeight = qrCode.length;
                dataProcess = packPaddedBitMatrix(qrCode);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            if (qrHeight <= 29) {
                qrX = (128 - (qrWidth * 2)) / 2;
                qrY = (64 - (qrHeight * 2)) / 2;
            } else if (qrHeight < 64 && qrHeight > 29) {
                qrX = (128 - qrWidth) / 2;
                qrY = (64 - qrHeight) / 2;
            } else {
                qrX = 0;
                qrY = 0;
                dqSwiperControllerListener.onError(641);
                return;
            }

            drawTextQrCode(context, strShowText, timeout);

        }
    }

    /**
     * Reflects only the last connect or disconnect callback, not a live link check.
     */
    public boolean isConnected() {
        return isConnectBle;
    }


    public void setBleName(String name) {
        deviceInterface.onError(name);
    }

    /**
     * The listener is static, so it serves every instance.
     */
    public void setDCSwiperControllerListener(PrinterCallback listener) {
        dqSwiperControllerListener = null;
        dqSwiperControllerListener = listener;
    }

    public void setPinpadID(String id) {
        deviceInterface.onPair(id, "");
    }

    public void setSN(String strSN) {
        deviceInterface.onWarning(strSN);
    }

    /**
     * Clears the previous results and replaces the filter. After timeout seconds, message 2 stops
     * the scan and reports the final list.
     */
    public void startScan(String[] filterName, long timeout) {
        this.filterName = filterName;
        listDQBleDevice.clear();
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.startScan();
        }
        dqSwiperControllerListener.onConnecting();
        {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            }, timeout * 1000);
        }
    }

    /**
     * Normalizes the amount to two decimals: "12" becomes "12.00", "12.5" becomes "12.50", and
     * "12.345" is cut to "12.34". A trailing dot, as in "12.", makes the substring throw. The four
     * transaction types map to request codes 0 to 3, and onWaitingForCard is sent even when no
     * request goes out.
     */
    public void startSwiper(DQTransType transType, String strMoney,long timeout) {
        cancelTranstaion = false;

        String moneyTemp = strMoney;
        int indexDot = moneyTemp.indexOf(".");
        int leng = moneyTemp.length();
        int number = leng - indexDot;
        if (indexDot == -1) {
            moneyTemp = strMoney + ".00";
        } else if (number == 2) {
            moneyTemp = strMoney + "0";
        } else {
            moneyTemp = moneyTemp.substring(0, indexDot + 3);
        }
        money = moneyTemp;
        if (transType == DQTransType.TRANS_AMOUNT) {
            sendTransactionRequest(0, money, timeout);
        } else if (transType == DQTransType.QUERY_AMOUNT) {
            sendTransactionRequest(1, money, timeout);
        } else if (transType == DQTransType.Trans_Cancel) {
            sendTransactionRequest(2, money, timeout);
        } else if (transType == DQTransType.QUERY_CARDNUM) {
            sendTransactionRequest(3, money, timeout);
        }
        dqSwiperControllerListener.onWaitingForCard();

    }

    /**
     * Same teardown as message 2, except that no final device list is sent.
     */
    public void stopScan() {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.stopScan();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        dqSwiperControllerListener.onDisconnected();
    }

    /**
     * Clears the static instance and listener. The next getInstance builds a new controller, and a
     * listener must be set again before any callback arrives.
     */
    public void unRegister() {
        dqSwiperController = null;
        dqSwiperControllerListener = null;
    }

    /**
     * The result comes back in onKeyResult as key type 0x11, reported as code 103 or 104.
     */
    public void updateMainKey(String rsaKey) {
        byte[] data = ByteUtils.keyStringToBytes(rsaKey);
        requestPcikeyInterfaceRequest.sendKeyPacket(0x11, 0x01, data.length, data);
    }

    /**
     * A null key is skipped and counted as loaded. The first non-null key in the order TDK, TPK,
     * TAK is sent, and onWorkKeyResult sends the rest. With all three null, onBusyChanged(false)
     * is reported at once.
     */
    public void updateWorkingKey(String tak, String tdk, String tpk) {
        if (tak != null) {
            sendtak = ByteUtils.keyStringToBytes(tak);
        } else {
            sendtak = null;
            boolWorkKeyTak = true;
        }
        if (tdk != null) {
            sendtdk = ByteUtils.keyStringToBytes(tdk);
        } else {
            sendtdk = null;
            boolWorkKeyTdk = true;
        }

        if (tpk != null) {
            sendtpk = ByteUtils.keyStringToBytes(tpk);
        } else {
            sendtpk = null;
            boolWorkKeyTpk = true;
        }
        if (tdk != null) {
            sendWorkingKey(TESTSTEP_DOWNTDK);
        } else if (tpk != null) {
            sendWorkingKey(TESTSTEP_DOWNTPK);
        } else if (tak != null) {
            sendWorkingKey(TESTSTEP_DOWNTAK);
        } else {
            dqSwiperControllerListener.onBusyChanged(false);
        }
    }

    // Packs the matrix column by column, eight rows to a byte; trailing rows are ignored
    private String packBitMatrix(byte[][] outPutQR) {
        // Rows are indexed by the first array index and columns by the second. Cells must be 0 or
        // 1, because each is appended to the bit string as its decimal value. Each value runs from
        // row 8c+7 down to row 8c. A 16 by 16 glyph gives 2 groups of 16 values, 32 in all.
        String data = "";
        int matrixHeight = outPutQR[0].length;
        int matrixWidth = outPutQR.length;
        String strTmp = "";
        int heightRemain = matrixWidth % 8;
        int heightloop = matrixWidth / 8;
        List<String> strInfoAdd = new ArrayList<String>();
        for (int c = 0; c < heightloop; c++) {
            for (int d = 0; d < matrixHeight; d++) {
                strTmp = "";
                for (int e = 7; e >= 0; e--) {
                    strTmp += outPutQR[e + c * 8][d];
                }

                strInfoAdd.add(ByteUtils.binaryToHex(strTmp));
            }
        }
        for (String strNumber : strInfoAdd) {
            data += strNumber;
        }
        return data;
    }

    private void startCardRead() {
        requestCardInterface.stop();
    }

    /**
     * Amounts outside 4 to 13 characters are dropped without any report. The dot is removed and
     * the digits are left-padded with zeros to 12, so "12.50" becomes "000000001250" before
     * hexToBytes. A 12-digit amount passes unchanged.
     */
    private void sendTransactionRequest(int transType, String tMoney, long timeout) {
        int time = (int) timeout;
        if (tMoney.length() > 13 || tMoney.length() < 4)
        {
            return;
        }
        tMoney = tMoney.replace(".", "");
        String str = "";
        if (tMoney.length() == 3) {
            str = "000000000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 4) {
            str = "00000000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 5) {
            str = "0000000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 6) {
            str = "000000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 7) {
            str = "00000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 8) {
            str = "0000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 9) {
            str = "000";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 10) {
            str = "00";
            tMoney = str + tMoney;
        } else if (tMoney.length() == 11) {
            str = "0";
            tMoney = str + tMoney;
        }
        byte[] money = ByteUtils.hexToBytes(tMoney);

        requestCardInterface.exchangeApdu(transType, money, 7, time, null);
    }

    /**
     * teststep is set before the send so that onWorkKeyResult can tell which key a result belongs
     * to. The matching array must be non-null; updateWorkingKey and onWorkKeyResult only pass
     * steps whose array is set.
     */
    private void sendWorkingKey(int nextTeststep) {
        if (nextTeststep == TESTSTEP_DOWNTAK) {
            teststep = TESTSTEP_DOWNTAK;
            requestPcikeyInterfaceRequest.sendWorkingKeyPacket(0x00, 0x01, nextTeststep, workKeyIndex, sendtak.length, sendtak);
        } else if (nextTeststep == TESTSTEP_DOWNTDK) {
            teststep = TESTSTEP_DOWNTDK;
            requestPcikeyInterfaceRequest.sendWorkingKeyPacket(0x00, 0x01, nextTeststep, workKeyIndex, sendtdk.length, sendtdk);
        } else if (nextTeststep == TESTSTEP_DOWNTPK) {
            teststep = TESTSTEP_DOWNTPK;
            requestPcikeyInterfaceRequest.sendWorkingKeyPacket(0x00, 0x01, nextTeststep, workKeyIndex, sendtpk.length, sendtpk);
        }
    }

    private void sendCardData(byte[] senData) {
        requestCardInterface.writeTag(0, senData);
    }

    // Pads the rows up to a multiple of eight, then packs like packBitMatrix
    private String packPaddedBitMatrix(byte[][] outPutQR) {
        // Width and height both come from the row count, so the matrix is treated as square. For
        // example, 25 rows get 7 zero rows to reach 32, giving 4 groups of 25 values, 100 in all.
        String data = "";
        byte[][] newPutQR = null;
        int matrixHeight = outPutQR.length;
        int matrixWidth = outPutQR.length;
        int heightRemain = matrixWidth % 8;
        if (heightRemain != 0) {
            heightRemain = 8 - heightRemain;
            newPutQR = new byte[matrixWidth + heightRemain][matrixHeight];
            for (int i = 0; i < matrixWidth; i++) {
                for (int j = 0; j < matrixHeight; j++) {
                    newPutQR[i][j] = outPutQR[i][j];
                }
            }
            for (int i = 0; i < heightRemain; i++) {
                for (int j = 0; j < matrixHeight; j++) {
                    newPutQR[matrixWidth + i][j] = 0x00;
                }
            }
            matrixWidth = matrixWidth + heightRemain;
            outPutQR = newPutQR;
        }

        data = "";
        int heightloop = matrixWidth / 8;
        List<String> strInfoAdd = new ArrayList<String>();

        for (int c = 0; c < heightloop; c++)
            for (int d = 0; d < matrixHeight; d++) {
                String strTmp = "";
                for (int e = 7; e >= 0; e--)
                    strTmp += outPutQR[e + c * 8][d];
                strInfoAdd.add(ByteUtils.binaryToHex(strTmp));
            }

        for (String strNumber : strInfoAdd)
            data += strNumber;
        return data;
    }

    /**
     * Each character is rendered as a dot-matrix glyph and packed, and the glyphs are stacked at
     * 16 rows per character. The width comes from the last glyph's column count. Text is centred
     * vertically near the middle of the strip left of the QR: qrX 39 and width 16 give textX 19 -
     * 8 = 11, and three characters give height 48 and textY 8.
     */
    private void drawTextQrCode(Context activity, String strShowText, int timeout) {
        DotMatrixFontLoader dotMatrixFontLoader = new DotMatrixFontLoader();
        byte[][] byteFont = null;
        String[] tempQRChar = strShowText.split("");
        String dataTemp = "";
        // Starting at the length difference skips the leading empty string that split("") yields
        // on some Java runtimes, so each character is processed exactly once.
        for (int k = tempQRChar.length - strShowText.length(); k < tempQRChar.length; k++) {
            byteFont = dotMatrixFontLoader.getDotMatrix(activity, tempQRChar[k]);
            dataTemp += packBitMatrix(byteFont);
        }
        qrWidth = byteFont[0].length;
        qrHeight = strShowText.length() * 16;
        int textY = (64 - qrHeight) / 2;
        int textX = qrX / 2 - qrWidth / 2;
        qrType = 0;
        qrTag = 0xff;
        deviceInterface.onRegion(0, 0xff, timeout, textX, textY, qrWidth, qrHeight, dataTemp);
    }

    private boolean isValid(String carContent) {

        return true;
    }

    /**
     * Hex of the last packed QR matrix, sent with each QR draw.
     */
    String dataProcess = "";
}
