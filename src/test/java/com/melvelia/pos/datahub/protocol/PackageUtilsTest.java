package com.melvelia.pos.datahub.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackageUtilsTest {

    @Test
    public void responseFrameCarriesTheXorChecksumOfItsBody() {
        PackageUtils utils = new PackageUtils();
        byte[] frame = utils.buildResponse(PackageUtils.RESET_COMMAND, (byte) 5, true);

        // 00 06 'o' 1D 08 05 '0' '0' 03 XORed together
        assertEquals((byte) 0x7A, frame[11]);
        assertTrue(utils.isValidTailFrame(frame));

        frame[9] ^= 1;
        assertFalse(utils.isValidTailFrame(frame));
    }
}
