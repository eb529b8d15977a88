/*
 * Reads a payment card through the EmvProvider as a fixed chain of APDU exchanges: select the
 * payment directory, take the AID it lists, select that application, send GPO with data built from
 * the card's PDOL, then read every record the AFL names. Each successful response, minus its two
 * status bytes, is flattened by parse into one tag-to-hex map, which also holds the terminal
 * values from putTerminalData. The card number, track 2, 5F34 and the 55 field are all taken from
 * that map at the end. Later writes replace earlier ones, so a tag returned in a record wins over
 * the same tag from selection.
 */
package app.emv.net;

import com.github.devnied.emvnfccard.enums.CommandEnum;
import com.github.devnied.emvnfccard.model.EmvCard;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 描述:qPBOC 读卡流程：选择 PPSE（接触式为 PSE）→ 选择应用 → GPO（按 PDOL 上送终端数据与金额）→ 按 AFL 读记录，
 * 得卡号、二磁道、卡序号、AID 和 55 域数据
 */
public class QpbocParser {

    /**
     * Contactless cards are asked for the PPSE name and contact cards for the PSE name; both are
     * sent as their ASCII bytes.
     */
    private static final String PPSE = "2PAY.SYS.DDF01";
    private static final String PSE = "1PAY.SYS.DDF01";

    /**
     * 55 域的组装方式，见 {@link EmvTlvBuilder#buildTlv}
     */
    private static final int MODE_ONLINE = 4;

    /**
     * This field is static, so every parser in the process shares the count. It goes up once for
     * each readCard that gets past application selection and is stored as a decimal string, so the
     * third such call puts "3".
     */
    private static int sequence = 0; // 9F41 交易序列计数器

    private final EmvProvider provider;
    private final boolean contactless;
    /**
     * This stays twelve zeros until setAmount is called. putTerminalData copies it into 9F02, so
     * it has to be set before readCard.
     */
    private String amount = "000000000000";

    public QpbocParser(EmvProvider provider, boolean contactless) {
        this.provider = provider;
        this.contactless = contactless;
    }

    /**
     * 授权金额（9F02），12 位数字，单位分
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * 卡上没有支付应用时返回 null；卡拒绝选择应用或 GPO 时返回标记了 nfcLocked、没有卡号的卡
     */
    public EmvCard readCard() throws IOException {
        // Directory entries are kept apart from tags so the PPSE or PSE response never reaches the
        // 55 field. If the directory lists several 4F entries, each one overwrites the last and
        // the final one becomes the AID.
        Map<String, String> directory = new HashMap<String, String>();
        byte[] response = send(new ApduCommand(CommandEnum.SELECT,
                (contactless ? PPSE : PSE).getBytes(Charset.forName("US-ASCII")), 0));
        if (!SwChecker.isSuccess(response)) {
            return null;
        }
        // length - 2 drops SW1 SW2. The 4F entry sits inside nested templates such as 61, which
        // parse reaches by recursion.
        parse(response, 0, response.length - 2, directory);
        String aid = directory.get("4F");
        if (aid == null) {
            return null;
        }

        EmvCard card = new EmvCard();
        card.setAid(aid);
        Map<String, String> tags = new HashMap<String, String>();
        response = send(new ApduCommand(CommandEnum.SELECT, BytesUtil.hexToBytes(aid), 0));
        if (!SwChecker.isSuccess(response)) {
            card.setNfcLocked(true);
            return card;
        }
        parse(response, 0, response.length - 2, tags);
        // This must run after the select response is parsed and before pdolData, because the PDOL
        // values are looked up in this same map.
        putTerminalData(tags);

        // The PDOL values are wrapped in template tag 83 before being sent as the GPO data.
        response = send(new ApduCommand(CommandEnum.GPO, TlvUtils.build("83", pdolData(tags.get("9F38"), tags)), 0));
        if (!SwChecker.isSuccess(response)) {
            card.setNfcLocked(true);
            return card;
        }
        parse(response, 0, response.length - 2, tags);
        String format1 = tags.get("80"); // 格式 1 的应答：AIP 两字节后接 AFL
        // A format 2 response is a constructed 77 template, so parse has already stored 82 and 94.
        // A format 1 response is one primitive 80 value that has to be split here: "1C0008010100"
        // gives AIP "1C00" and AFL "08010100".
        if (format1 != null && format1.length() >= 4) {
            tags.put("82", format1.substring(0, 4));
            tags.put("94", format1.substring(4));
        }
        // Records are parsed last, so their tags, such as 57 and 5A, overwrite anything stored
        // earlier.
        readRecords(tags.get("94"), tags);

        String track2 = tags.get("57");
        card.setTrack2Data(track2);
        String pan = tags.get("5A");
        // Without 5A the PAN is the part of track 2 before the D separator, so
        // "6212345678901234D..." gives 6212345678901234. The > 0 test also rejects a D at the very
        // start, which would give an empty number.
        if (pan == null && track2 != null && track2.indexOf('D') > 0) {
            pan = track2.substring(0, track2.indexOf('D'));
        }
        if (pan != null) {
            // Odd-length numbers are padded with an F nibble to fill whole bytes, and removing
            // every F leaves the digits: "621234567890123F" becomes 621234567890123.
            card.setCardNumber(pan.replace("F", ""));
        }
        card.setData5f34(tags.get("5F34"));
        card.setData55(EmvTlvBuilder.buildTlv(tags, MODE_ONLINE));
        return card;
    }

    private byte[] send(ApduCommand command) throws IOException {
        return provider.transceive(command.toBytes());
    }

    /**
     * AFL 每 4 字节一项：SFI（高 5 位）、首记录号、末记录号、参与脱机认证的记录数
     */
    private void readRecords(String afl, Map<String, String> tags) throws IOException {
        byte[] entries = BytesUtil.hexToBytes(afl);
        if (entries == null) {
            return;
        }
        // For the entry 08 01 03 00: SFI = 0x08 >> 3 = 1, records 1 to 3 are read, and P2 = (1 <<
        // 3) | 4 = 0x0C. The low value 4 marks P1 as a record number. The condition i + 4 <=
        // length ignores a trailing partial entry.
        for (int i = 0; i + 4 <= entries.length; i += 4) {
            int sfi = (entries[i] & 0xFF) >> 3;
            for (int record = entries[i + 1] & 0xFF; record <= (entries[i + 2] & 0xFF); record++) {
                byte[] response = send(new ApduCommand(CommandEnum.READ_RECORD, record, (sfi << 3) | 4, 0));
                /**
                 * A failed record read is skipped and the remaining records are still read.
                 */
                if (SwChecker.isSuccess(response)) {
                    parse(response, 0, response.length - 2, tags);
                }
            }
        }
    }

    /**
     * 终端数据：PDOL 与 55 域要用到的标签
     */
    private void putTerminalData(Map<String, String> tags) {
        Date now = new Date();
        byte[] unpredictable = new byte[4];
        // Four fresh random bytes become 9F37, which is 8 hex characters.
        new SecureRandom().nextBytes(unpredictable);
        tags.put("9F66", "26800000"); // 终端交易属性：支持 qPBOC、联机 PIN、签名，要求联机密文
        tags.put("9F02", amount);
        tags.put("9F03", "000000000000");
        tags.put("9F1A", "0156");
        tags.put("5F2A", "0156");
        tags.put("95", "0000000000");
        // 9A and 9F21 are formatted from the same Date, so the date and the time describe one
        // moment.
        tags.put("9A", new SimpleDateFormat("yyMMdd", Locale.CHINA).format(now));
        tags.put("9F21", new SimpleDateFormat("HHmmss", Locale.CHINA).format(now));
        tags.put("9C", "00");
        tags.put("9F37", BytesUtil.bytesToHex(unpredictable));
        tags.put("9F33", "E0E1C8");
        tags.put("9F34", "420300");
        tags.put("9F35", "22");
        // This is a pre-increment, so the first call ever stores "1".
        tags.put("9F41", String.valueOf(++sequence));
    }

    /**
     * 按 PDOL 依次给出每个标签的终端数据，按要求的长度左补零或截取；终端没有的标签填零
     */
    private static byte[] pdolData(String pdol, Map<String, String> tags) {
        StringBuilder data = new StringBuilder();
        byte[] list = BytesUtil.hexToBytes(pdol);
        int i = 0;
        while (list != null && i < list.length) {
            int start = i;
            // A first byte whose low five bits are all 1 starts a multi-byte tag, and later bytes
            // continue it while bit 8 is set. For 9F 66 04 the tag is 9F66, and the length byte 04
            // asks for 8 hex characters.
            if ((list[i++] & 0x1F) == 0x1F) {
                while (i < list.length && (list[i++] & 0x80) != 0) {
                }
            }
            // If the list ends right after a tag with no length byte, the loop stops and the data
            // built so far is sent.
            if (i >= list.length) {
                break;
            }
            String tag = BytesUtil.bytesToHex(Arrays.copyOfRange(list, start, i));
            int length = (list[i++] & 0xFF) * 2;
            // A tag the terminal does not hold is filled with zeros of the requested length.
            String value = tags.containsKey(tag) ? tags.get(tag) : "";
            // Short values are padded on the left with 0, and long ones keep their rightmost
            // characters. "1" asked for in 2 bytes becomes "0001", while 9F02 with length 06 takes
            // all 12 digits of the amount.
            while (value.length() < length) {
                value = "0" + value;
            }
            data.append(value.substring(value.length() - length));
        }
        return BytesUtil.hexToBytes(data.toString());
    }

    /**
     * 把 data[from, to) 中的 BER-TLV 展开：构造型标签递归进入，基本型标签按十六进制存入 tags
     */
    static void parse(byte[] data, int from, int to, Map<String, String> tags) {
        int i = from;
        while (i < to) {
            int start = i;
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) { // 标签间的填充
                i++;
                continue;
            }
            // Bit 6 of the first tag byte marks a constructed tag such as 6F, 70, 77 or A5, whose
            // value is walked as more TLVs.
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < to && (data[i++] & 0x80) != 0) {
                }
            }
            // A tag with no room left for its length ends this call; tags stored so far stay in
            // the map.
            if (i >= to) {
                return;
            }
            String tag = BytesUtil.bytesToHex(Arrays.copyOfRange(data, start, i));
            int length = data[i++] & 0xFF;
            // Above 0x80, the low seven bits count the length bytes that follow: 81 C8 gives 200,
            // and 82 01 00 gives 256.
            if (length > 0x80) {
                int bytes = length & 0x7F;
                length = 0;
                while (bytes-- > 0 && i < to) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            // A length that is negative or runs past to ends only this call. If this is a nested
            // call, the enclosing call continues after the whole constructed item.
            if (length < 0 || i + length > to) {
                return;
            }
            if (constructed) {
                // Children are stored under their own tags in the same map; the constructed tag
                // itself is not stored.
                parse(data, i, i + length, tags);
            } else {
                // A repeated tag replaces the value stored earlier.
                tags.put(tag, BytesUtil.bytesToHex(Arrays.copyOfRange(data, i, i + length)));
            }
            i += length;
        }
    }
}
