/*
 * Feeds QpbocParser a queue of four scripted card answers through a Robolectric IsoDep. It checks
 * the EmvCard the parser builds and the GPO command it sends. Each answer is consumed by one
 * transceive, in order: PPSE select, application select, GET PROCESSING OPTIONS, then one READ
 * RECORD, each ending in status 9000.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.model.EmvCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QpbocParserTest {

    private static String tlv(String tag, String value) {
        return EmvTlvBuilder.appendTlv(tag, value);
    }

    /** A card tapped on QpbocActivity: PPSE, AID, GPO (format 2) and one record, as the card answers them. */
    @Test
    public void readsCardNumberTrack2AndAidFromTheCardsAnswers() throws Exception {
        String aid = "A000000333010102";
        String track2 = "6217001234567894D25122011234567899999F";
        LinkedList<byte[]> answers = new LinkedList<byte[]>();
        // PPSE answer: the directory name and one application entry holding the AID and its
        // priority.
        answers.add(BytesUtil.hexToBytes(tlv("6F", tlv("84", BytesUtil.bytesToHex("2PAY.SYS.DDF01".getBytes()))
                + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", aid) + tlv("87", "01"))))) + "9000"));
        // The PDOL asks for 9F66 (4 bytes), 9F02 (6), 9F37 (4) and 9A (3), 17 bytes in all.
        answers.add(BytesUtil.hexToBytes(tlv("6F", tlv("84", aid)
                + tlv("A5", tlv("9F38", "9F66049F02069F37049A03"))) + "9000"));
        // Format 2 answer in template 77. The AFL 08010100 points to SFI 1, record 1 only, so
        // exactly one record is read.
        answers.add(BytesUtil.hexToBytes(tlv("77", tlv("82", "7C00") + tlv("94", "08010100") + tlv("57", track2)
                + tlv("5F34", "01") + tlv("9F26", "1122334455667788") + tlv("9F27", "80") + tlv("9F36", "0001")
                + tlv("9F10", "07010103A00000")) + "9000"));
        // The record supplies the card number and the expiry date.
        answers.add(BytesUtil.hexToBytes(tlv("70", tlv("5A", "6217001234567894") + tlv("5F24", "251231")) + "9000"));
        IsoDep isoDep = ShadowIsoDep.newInstance();
        ((ShadowIsoDep) Shadow.extract(isoDep)).setTransceiveResponseQueue(answers);

        EmvProvider provider = new EmvProvider();
        provider.setIsoDep(isoDep);
        QpbocParser parser = new QpbocParser(provider, true);
        parser.setAmount("000000001250");
        EmvCard card = parser.readCard();

        assertEquals("6217001234567894", card.getCardNumber());
        assertEquals(track2, card.getTrack2Data());
        assertEquals(aid, card.getAid());
        assertEquals("01", card.getData5f34());
        // Tag 9F02, length 06 and the amount set above must appear in the field 55 data.
        assertTrue(card.getData55().contains("9F0206000000001250"));
        // GPO carried the amount where the card's PDOL asked for it
        assertTrue(provider.getLog().toString().contains("80A80000" + "13" + "8311" + "26800000" + "000000001250"));
    }
}
