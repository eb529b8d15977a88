/*
 * Builds a TLV string from four tag values with EmvTlvBuilder.buildTlv and parses it back with
 * BytesUtil.parseTagList. It checks both the fixed tag order and each value.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvadex.libqrcode.model.TagItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmvTlvBuilderTest {

    @Test
    public void builtTlvParsesBackToTheSameTagsAndValues() {
        Map<String, String> data = new HashMap<>();
        data.put("9F02", "000000001250");
        data.put("5F2A", "0156");
        data.put("95", "0000008000");
        data.put("9F41", "1A");

        // buildTlv returns hex, which hexToBytes and parseTagList turn back into TagItems.
        List<TagItem> items = BytesUtil.parseTagList(BytesUtil.hexToBytes(EmvTlvBuilder.buildTlv(data, 4)));

        List<String> tags = new ArrayList<>();
        Map<String, String> values = new HashMap<>();
        for (TagItem item : items) {
            // Rebuilds the hex tag name from one byte, or two when getTagSize is 2. For example,
            // 0x9F and 0x02 give 9F02.
            String tag = String.format("%02X", (int) item.getTag())
                    + (item.getTagSize() == 2 ? String.format("%02X", (int) item.getSecondTagByte()) : "");
            tags.add(tag);
            values.put(tag, item.getValue());
        }
        // The output follows this fixed order of twenty tags, not the HashMap's iteration order.
        // It also includes tags the map never held.
        assertEquals(Arrays.asList("9F33", "95", "9F1A", "9A", "9F37", "82", "9F36", "9F26", "9F10", "9C",
                "9F02", "5F2A", "9F03", "9F34", "9F27", "84", "9F35", "9F41", "9F09", "9F1E"), tags);
        assertEquals("000000001250", values.get("9F02"));
        assertEquals("0156", values.get("5F2A"));
        assertEquals("0000008000", values.get("95"));
        // A short value is left-padded with zeros: the one byte 1A becomes four bytes.
        assertEquals("0000001A", values.get("9F41"));
        // A tag missing from the map is still emitted, with an empty value. 9F1E carries a value
        // the map never supplied.
        assertEquals("", values.get("9F33"));
        assertEquals("3132333435363738", values.get("9F1E"));
    }
}
