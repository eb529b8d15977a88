/*
 * Bridges the EventBus with the card reader. APDU and IC-track requests arriving as events are
 * forwarded to the card interface, and its results come back as ApduResult or IcTrackInfo events
 * that are turned into ApduRecv or IcTrackResponse events. The handlers run only after
 * registerEventBus() on the single shared instance. A failure, or an IC track of "0000", is
 * reported by posting a response built from Counter.initialValue instead of real data.
 */
package com.melvelia.ky.oaf.mpos.jni;

import com.melvelia.ky.libpboc.Counter;
import com.melvelia.ky.libpboc.fetchdata.ApduRecv;
import com.melvelia.ky.libpboc.fetchdata.ApduSend;
import com.melvelia.ky.libpboc.fetchdata.IcTrackRequest;
import com.melvelia.ky.libpboc.fetchdata.IcTrackResponse;
import com.melvelia.ky.oaf.card.ApduResult;
import com.melvelia.ky.oaf.card.IcTrackInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

import app.emv.net.ByteUtil;
import app.emv.net.CardInterfaceImpl;
import app.emv.net.CardReaderDevice;
import app.emv.net.InterfaceFactory;
import app.emv.net.LogUtil;

import rx.subjects.BehaviorSubject;

public class MPOSJni {

    static {
        // Loading happens once, when the class initializes; a missing library makes that
        // initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");
        System.loadLibrary("btreader");
    }

    public static BehaviorSubject<LocalEvent> localEventSubject;
    public static String lastResponse = "";
    public static String lastRequest = "";

    private CardReaderDevice cardChannel;
    
    /**
     * Eager singleton; the card interface is fetched once, when the class loads.
     */
    private static MPOSJni instance = new MPOSJni();
    private MPOSJni(){
        cardChannel = InterfaceFactory.getCardInterface();
    }
    
    public static MPOSJni getInstance(){
        return instance;
    }
    
	public void registerEventBus(){
        // The isRegistered check keeps repeated calls from registering the instance twice.
        if(!EventBus.getDefault().isRegistered(instance)){
            EventBus.getDefault().register(instance);
        }
    }
    
    public void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(instance)){
           EventBus.getDefault().unregister(instance);
        }
    }

    /**
     * Sends the APDU carried by {@link ApduSend}; its first two bytes are passed
     * to the card interface separately from the rest.
     */
    @Subscribe
    public void sendApdu(ApduSend apduSend) {
        LogUtil.log("MPOSJni ApduSend", new Object[0]);

        byte[] apdu = ByteUtil.hexToBytes(apduSend.getApdu());
        // The hex string must decode to at least two bytes, otherwise copyOfRange throws. The
        // first two bytes go as the separate argument and the remainder as the APDU; for example,
        // six bytes give a 2-byte prefix and a 4-byte APDU.
        byte[] atr = Arrays.copyOf(apdu, 2);
        apdu = Arrays.copyOfRange(apdu, 2, apdu.length);

        // The cast requires the factory to have returned a CardInterfaceImpl; otherwise it throws
        // ClassCastException.
        CardInterfaceImpl cardChannelImpl = (CardInterfaceImpl) cardChannel;
        cardChannelImpl.exchangeApdu(0, apdu, apdu.length, atr, atr.length);
    }
    
    @Subscribe
    public void onApduResult(ApduResult apduResult){
        if(apduResult.hasSuccess()){
            LogUtil.log("APDU OK.");
			EventBus.getDefault().post(new ApduRecv(ByteUtil.bytesToHex(apduResult.getRespondData())));
        }else{
        	LogUtil.log("APDU FAIL.");
        	EventBus.getDefault().post(new ApduRecv(Counter.initialValue));
        }
    }

    @Subscribe
    public void onIcTrackRequest(IcTrackRequest icTrackRequest){
        LogUtil.log("MPOSJni IcTrackRequest", new Object[0]);

		CardInterfaceImpl cardChannelImpl = (CardInterfaceImpl) cardChannel;
        cardChannelImpl.requestIcTrack();
    }

    @Subscribe
    public void onIcTrackInfo(IcTrackInfo icTrackInfo){
    	if(icTrackInfo.hasSuccess()){
    		IcTrackResponse icTrackResponse = new IcTrackResponse(icTrackInfo.getTrack());
            LogUtil.log("IcTrackRequest sucess" );
            if(icTrackResponse.getData().equals("0000")){
            	EventBus.getDefault().post(new IcTrackResponse(Counter.initialValue));
            }else{
            	EventBus.getDefault().post(icTrackResponse);
            }
            
        }else{
        	LogUtil.log("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Counter.initialValue));

        }
    }

    private enum LocalEvent {
        OK, FAIL, END
    }
}
