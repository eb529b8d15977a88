/*
 * Turns device reply messages into typed result events on the default EventBus. dispatch is an
 * EventBus subscriber that takes an MposMessage, reads its instruction, received data and response
 * code, and compares the first two instruction bytes with command codes in PackageUtils. For each
 * match it wraps the data, the response code or both in a result object and posts it, so code that
 * sent the command learns the outcome by subscribing to that type. Card type, magnetic card,
 * battery and IC track replies go through private helpers that choose or decode the value first.
 * The class has no fields, so each message is handled on its own.
 */
package com.melvelia.pos.datahub.protocol;

import com.melvelia.ky.oaf.card.ApduResult;
import com.melvelia.ky.oaf.card.CardResponse;
import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.CheckCardError;
import com.melvelia.ky.oaf.card.CloseCard;
import com.melvelia.ky.oaf.card.ICCardState;
import com.melvelia.ky.oaf.card.IcTrackInfo;
import com.melvelia.ky.oaf.card.PowerOnICCardBean;
import com.melvelia.ky.oaf.card.Result0LLVar;
import com.melvelia.ky.oaf.card.ResultVar;
import com.melvelia.ky.oaf.card.magcardinfonew;
import com.melvelia.ky.oaf.device.AuthInfo;
import com.melvelia.ky.oaf.device.BMac;
import com.melvelia.ky.oaf.device.BName;
import com.melvelia.ky.oaf.device.BatteryInfo;
import com.melvelia.ky.oaf.device.BleAddressName;
import com.melvelia.ky.oaf.device.BtOp;
import com.melvelia.ky.oaf.device.CloseDevice;
import com.melvelia.ky.oaf.device.DevQrcode;
import com.melvelia.ky.oaf.device.DevRandom;
import com.melvelia.ky.oaf.device.EchoInfo;
import com.melvelia.ky.oaf.device.GetSNResult;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.MposHome;
import com.melvelia.ky.oaf.device.MposReset;
import com.melvelia.ky.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.ky.oaf.device.SetSNResult;
import com.melvelia.ky.oaf.device.StateResult;
import com.melvelia.ky.oaf.key.PCIKEYResult;
import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.emv.net.ByteUtils;
import app.emv.net.Logger;

public class ProtocolDispatcher {

    /**
     * Posts exactly one CardTypeInfo built from receiveData, setting its type from the reply: 0xfe
     * or 0xff when no data came back, otherwise a value chosen from the first data byte.
     */
    private void postCardType(byte[] respondCode,byte[] receiveData){
        CardTypeInfo cardTypeInfo=new CardTypeInfo(receiveData);
            if (receiveData.length == 0) {
                // With empty data, a response code starting with 0x30 0x3b gives type 0xfe; any
                // other code, including an empty one, falls through to 0xff.
                if (respondCode.length != 0 && respondCode[0] == 0x30 && respondCode[1] == 0x3b) {
                    cardTypeInfo.setCardType(0xfe & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    return;
                }

                // Masking an int constant with 0xff leaves it unchanged, so the type set here is
                // 0xff.
                cardTypeInfo.setCardType(0xff & 0xff);
                EventBus.getDefault().post(cardTypeInfo);
                return;
            }
            // the first byte of the data selects the card type, 0xff for anything else
            byte b=receiveData[0];
            // Logged as hex before the switch, so every non-empty reply is traced whatever type it
            // yields.
            Logger.log("MPos open mag:{}", ByteUtils.toHex(receiveData), new Object[0]);
            switch (b) {
                case 4:
                    cardTypeInfo.setCardType(0x04 & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    break;
                case 1:
                    cardTypeInfo.setCardType(0x01 & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    break;
                case 2:
                    cardTypeInfo.setCardType(0x02 & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    break;
                // Java bytes are signed, so a first byte of 0x80 reads as -128 here and is stored
                // back as the unsigned value 0x80.
                case -128:
                    cardTypeInfo.setCardType(0x80 & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    break;

                default:
                    cardTypeInfo.setCardType(0xff & 0xff);
                    EventBus.getDefault().post(cardTypeInfo);
                    break;
            }
    }

    /**
     * Runs for each MposMessage posted once this object is registered with EventBus. The
     * instruction is read at index 0 for every check and at index 1 whenever index 0 matches, so
     * it must be non-null with at least two bytes. receiveData and respondCode are null-checked
     * for logging, but the branches below pass them on to the result constructors without a check,
     * apart from the hardware version branch.
     */
    @Subscribe
    public void dispatch(MposMessage message){
        byte[] instruction = message.getInstruction();
        byte[] receiveData = message.getReceiveData();
        byte[] respondCode = message.getRespondCode();
        Logger.log("MPos instruction:{}", ByteUtils.toHex(instruction), new Object[0]);
        if (receiveData != null){
            Logger.log("MPos receiveData length:{}", receiveData.length);
        }
        if (respondCode != null){
            Logger.log("MPos respondCode:{}", ByteUtils.toHex(respondCode), new Object[0]);
        }
        // Each command is tested in its own if rather than an else-if chain, so every check runs
        // for each message and one event is posted for each command code whose first two bytes
        // match.
        if (instruction[0] == PackageUtils.RESET_COMMAND[0] &&
                instruction[1] == PackageUtils.RESET_COMMAND[1]) {
            EventBus.getDefault().post(new CloseDevice(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.DEVICE_NAME_COMMAND[0] &&
                instruction[1] == PackageUtils.DEVICE_NAME_COMMAND[1]) {
            EventBus.getDefault().post(new SetSNResult(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.STATE_COMMAND[0] &&
                instruction[1] == PackageUtils.STATE_COMMAND[1]) {
            EventBus.getDefault().post(new StateResult(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.GET_SN_COMMAND[0] &&
                instruction[1] == PackageUtils.GET_SN_COMMAND[1]) {
            EventBus.getDefault().post(new GetSNResult(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.BT_NAME_COMMAND[0] &&
                instruction[1] == PackageUtils.BT_NAME_COMMAND[1]) {
            EventBus.getDefault().post(new BName(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.BT_MAC_COMMAND[0] &&
                instruction[1] == PackageUtils.BT_MAC_COMMAND[1]) {
            EventBus.getDefault().post(new BMac(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.QRCODE_COMMAND[0] &&
                instruction[1] == PackageUtils.QRCODE_COMMAND[1]) {
            EventBus.getDefault().post(new DevQrcode(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.BLE_ADDRESS_NAME_COMMAND[0] &&
                instruction[1] == PackageUtils.BLE_ADDRESS_NAME_COMMAND[1]) {
            EventBus.getDefault().post(new BleAddressName(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.UPDATE_FIRMWARE_COMMAND[0] &&
                instruction[1] == PackageUtils.UPDATE_FIRMWARE_COMMAND[1]) {
            EventBus.getDefault().post(new ResultUpdateAppFirmware(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.MPOS_RESET_COMMAND[0] &&
                instruction[1] == PackageUtils.MPOS_RESET_COMMAND[1]) {
            // Reset and home results are built from the received data alone; the response code is
            // not passed.
            EventBus.getDefault().post(new MposReset(receiveData));
        }
        if (instruction[0] == PackageUtils.MPOS_HOME_COMMAND[0] &&
                instruction[1] == PackageUtils.MPOS_HOME_COMMAND[1]) {
            EventBus.getDefault().post(new MposHome(receiveData));
        }
        // Card type replies go through postCardType, which decides the posted type from both
        // arrays.
        if (instruction[0] == PackageUtils.CARD_TYPE_COMMAND[0] &&
                instruction[1] == PackageUtils.CARD_TYPE_COMMAND[1]) {
            postCardType(respondCode,receiveData);
        }
        if (instruction[0] == PackageUtils.MAG_CARD_COMMAND[0] &&
                instruction[1] == PackageUtils.MAG_CARD_COMMAND[1]) {
            postMagCardInfo(receiveData);
        }
        if (instruction[0] == PackageUtils.CLOSE_CARD_COMMAND[0] &&
                instruction[1] == PackageUtils.CLOSE_CARD_COMMAND[1]) {
            EventBus.getDefault().post(new CloseCard(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.IC_CARD_STATE_COMMAND[0] &&
                instruction[1] == PackageUtils.IC_CARD_STATE_COMMAND[1]) {
            EventBus.getDefault().post(new ICCardState(receiveData));
        }

        // This command and BYTE_COMMAND below both post a PowerOnICCardBean from the received
        // data, so subscribers cannot tell them apart by event type alone.
        if (instruction[0] == PackageUtils.PAIR_COMMAND[0] &&
                instruction[1] == PackageUtils.PAIR_COMMAND[1]) {
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }
        if (instruction[0] == PackageUtils.BYTE_COMMAND[0] &&
                instruction[1] == PackageUtils.BYTE_COMMAND[1]) {
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }
        if (instruction[0] == PackageUtils.DATA_BLOCK_COMMAND[0] &&
                instruction[1] == PackageUtils.DATA_BLOCK_COMMAND[1]) {
            EventBus.getDefault().post(new ApduResult(receiveData));
        }
        if (instruction[0] == PackageUtils.CARD_RESPONSE_COMMAND[0] &&
                instruction[1] == PackageUtils.CARD_RESPONSE_COMMAND[1]) {
            EventBus.getDefault().post(new CardResponse(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.HW_VERSION_COMMAND[0] &&
                instruction[1] == PackageUtils.HW_VERSION_COMMAND[1]) {
            // This return leaves dispatch entirely, so when either array is null no HWVer is
            // posted and no check after this one runs for the message.
            if(receiveData == null || respondCode==null) return;
            EventBus.getDefault().post(new HWVer(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.RANDOM_COMMAND[0] &&
                instruction[1] == PackageUtils.RANDOM_COMMAND[1]) {
            EventBus.getDefault().post(new DevRandom(receiveData));
        }
        if (instruction[0] == PackageUtils.LOAD_TEK_COMMAND[0] &&
                instruction[1] == PackageUtils.LOAD_TEK_COMMAND[1]) {
            // Each key-management reply posts a PCIKEYResult with the data, its length and an enum
            // value naming the operation; reading receiveData.length needs receiveData to be
            // non-null.
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK));
        }
        if (instruction[0] == PackageUtils.KEY_CHECK_VALUE_COMMAND[0] &&
                instruction[1] == PackageUtils.KEY_CHECK_VALUE_COMMAND[1]) {
            Logger.log("", new Object[]{receiveData});
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE));
        }
        if (instruction[0] == PackageUtils.LOAD_AUTH_KEY_COMMAND[0] &&
                instruction[1] == PackageUtils.LOAD_AUTH_KEY_COMMAND[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY));
        }
        if (instruction[0] == PackageUtils.LOAD_TMK_COMMAND[0] &&
                instruction[1] == PackageUtils.LOAD_TMK_COMMAND[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK));
        }
        if (instruction[0] == PackageUtils.LOAD_WK_COMMAND[0] &&
                instruction[1] == PackageUtils.LOAD_WK_COMMAND[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK));
        }
        if (instruction[0] == PackageUtils.ENCRYPT_DATA_COMMAND[0] &&
                instruction[1] == PackageUtils.ENCRYPT_DATA_COMMAND[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA));
        }
        if (instruction[0] == PackageUtils.RESULT_VAR_COMMAND[0] &&
                instruction[1] == PackageUtils.RESULT_VAR_COMMAND[1]) {
            EventBus.getDefault().post(new ResultVar(receiveData));
        }
        if (instruction[0] == PackageUtils.RESULT_0LL_VAR_COMMAND[0] &&
                instruction[1] == PackageUtils.RESULT_0LL_VAR_COMMAND[1]) {
            EventBus.getDefault().post(new Result0LLVar(receiveData));
        }
        if (instruction[0] == PackageUtils.FLAG_COMMAND[0]) {
            if (instruction[1] == PackageUtils.FLAG_COMMAND[1]) {
            }
        }
        // The PIN block result keeps both the data and the response code, while the MAC result
        // below takes only the data.
        if (instruction[0] == PackageUtils.PIN_BLOCK_COMMAND[0] &&
                instruction[1] == PackageUtils.PIN_BLOCK_COMMAND[1]) {
            PinBlock pinpadPinBlockData = new PinBlock(receiveData,respondCode);
            Logger.log("get pinblock resp:%d", Boolean.valueOf(true));
            EventBus.getDefault().post(pinpadPinBlockData);
        }
        if (instruction[0] == PackageUtils.MAC_DATA_COMMAND[0] &&
                instruction[1] == PackageUtils.MAC_DATA_COMMAND[1]) {
            PinpadMacData pinpadPinBlockData = new PinpadMacData(receiveData);
            EventBus.getDefault().post(pinpadPinBlockData);
        }
        if (instruction[0] == PackageUtils.BATTERY_COMMAND[0] &&
                instruction[1] == PackageUtils.BATTERY_COMMAND[1]) {
            // respondCode is passed first, so inside postBatteryInfo it arrives as data1 and
            // receiveData as data.
            postBatteryInfo(respondCode,receiveData);
        }
        if (instruction[0] == PackageUtils.KEY_DATA_COMMAND[0] && instruction[1] == PackageUtils.KEY_DATA_COMMAND[1]) {
            EventBus.getDefault().post(new EchoInfo(receiveData));
        }

        if (instruction[0] == PackageUtils.AUTH_COMMAND[0] && instruction[1] == PackageUtils.AUTH_COMMAND[1]) {
            EventBus.getDefault().post(new AuthInfo(receiveData));
        }
        if (instruction[0] == PackageUtils.MAC_ADDRESS_COMMAND[0] && instruction[1] == PackageUtils.MAC_ADDRESS_COMMAND[1]) {
            // Only the first received byte is passed to BtOp, so this reply must carry at least
            // one data byte.
            EventBus.getDefault().post(new BtOp(receiveData[0]));
        }
        if (instruction[0] == PackageUtils.IC_TRACK_COMMAND[0] &&
                instruction[1] == PackageUtils.IC_TRACK_COMMAND[1]) {
            postIcTrackInfo(receiveData);
        }
    }
    /**
     * Wraps the raw magnetic card reply in a magcardinfonew and posts it without checking or
     * decoding it here.
     */
    private void postMagCardInfo(byte [] data){
        magcardinfonew magcardinfonew = new magcardinfonew(data);
        EventBus.getDefault().post(magcardinfonew);
    }
    /**
     * Posts a BatteryInfo built from the two arrays unchanged.
     */
    private void postBatteryInfo(byte[] data1,byte[] data){
        BatteryInfo batteryInfo = new BatteryInfo(data1, data);
        EventBus.getDefault().post(batteryInfo);
    }
    /**
     * Posts either an IcTrackInfo or a CheckCardError with code 0x11, never both: a failure in
     * decoding or in building the info leaves icTrackInfo null and posts the error instead.
     */
    private void postIcTrackInfo(byte [] data){
        IcTrackInfo icTrackInfo = null;
        try {
            // ByteUtils.decodeTrack turns the raw reply into track bytes before IcTrackInfo reads
            // them; any exception thrown by it or by the constructor is caught below.
            byte[] decodeTrack = ByteUtils.decodeTrack(data);
            icTrackInfo = new IcTrackInfo(decodeTrack);
        } catch (Exception e1) {
            EventBus.getDefault().post(new CheckCardError((byte)0x11)); }
        // icTrackInfo stays null only when the catch ran, so this skips the post after an error
        // was already sent.
        if(icTrackInfo != null) {
            EventBus.getDefault().post(icTrackInfo);
        }
    }
}
