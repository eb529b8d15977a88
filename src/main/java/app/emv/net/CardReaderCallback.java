/*
 * Callbacks a card reader reports to: status, raw card data, card type, card info and exchanged
 * command bytes.
 */
package app.emv.net;

import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.magcardinfonew;

public interface CardReaderCallback {

	void onStatus(int i);
	void onCardData(int len, byte[] data);
	/**
	 * By default forwards to onCardData with the same arguments.
	 */
	default void onDataReceived(int len, byte[] data) {
		onCardData(len, data);
	}
	void onCardTypeDetected(CardTypeInfo argCardTypeInfo);
	void onCardInfoReceived(magcardinfonew argCardInfo);
	void onResponse(byte[] adudata);
	void onSendData(byte[] adudata);
}
