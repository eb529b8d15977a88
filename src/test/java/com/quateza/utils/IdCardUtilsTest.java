/*
 * Checks IdCardUtils.validate on 18-character numbers: it returns an empty message when a number
 * passes and a message when it is refused.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IdCardUtilsTest {

    @Test
    public void acceptsValidNumberAndRejectsWrongCheckDigit() {
        assertEquals("", IdCardUtils.validate("11010519491231002X"));
        // A lowercase x check character is accepted like X.
        assertEquals("", IdCardUtils.validate("11010519491231002x"));
        // The same number with check character 1 instead of X is refused.
        assertFalse(IdCardUtils.validate("110105194912310021").isEmpty());
    }

    @Test
    public void rejectsImpossibleBirthdayAndWrongLength() {
        // The birth date part 19490230 is 30 February, which does not exist.
        assertFalse(IdCardUtils.validate("110105194902301234").isEmpty());
        // 16 characters instead of 18.
        assertFalse(IdCardUtils.validate("1101051949123100").isEmpty());
    }
}
