/*
 * Checks Sha1Utils.sha1Hex on the standard abc vector and on Chinese text, both giving lowercase
 * hex. Empty text gives null rather than a digest.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Sha1UtilsTest {

    @Test
    public void digestsUtf8TextAsLowercaseHexAndGivesNullForEmptyText() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Utils.sha1Hex("abc"));
        assertEquals("6caa43723982e15fe87e72e5a92b673c16a61e4d", Sha1Utils.sha1Hex("收款"));
        assertNull(Sha1Utils.sha1Hex(""));
    }
}
