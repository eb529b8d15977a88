/*
 * Maps a JSON object onto plain field classes with ReflectiveJsonMapper and back again. It covers
 * strings, ints, arrays of each, and a nested object.
 */
package app.emv.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectiveJsonMapperTest {

    /**
     * Static nested, so an instance can be created without an outer object. The fields are
     * package-private, so the mapper must reach non-public fields.
     */
    public static class Address {
        String city;
    }

    public static class Merchant {
        String name;
        int level;
        String[] tags;
        int[] codes;
        Address address;
    }

    @Test
    public void mapsJsonToAnObjectAndBack() throws Exception {
        ReflectiveJsonMapper mapper = new ReflectiveJsonMapper();
        // The extra key has no matching field and must be ignored.
        org.json.alipay.b json = new org.json.alipay.b(
                "{\"name\":\"Shop\",\"level\":3,\"tags\":[\"a\",\"b\"],\"codes\":[1,2],\"address\":{\"city\":\"Xian\"},\"extra\":1}");

        Merchant merchant = (Merchant) mapper.convertResponse(json, Merchant.class);
        assertEquals("Shop", merchant.name);
        assertEquals(3, merchant.level);
        assertArrayEquals(new String[]{"a", "b"}, merchant.tags);
        assertArrayEquals(new int[]{1, 2}, merchant.codes);
        assertEquals("Xian", merchant.address.city);

        // convertSource gives a nested map whose text lists keys in alphabetical order, with
        // arrays shown as lists.
        assertEquals("{address={city=Xian}, codes=[1, 2], level=3, name=Shop, tags=[a, b]}",
                mapper.convertSource(merchant).toString());
    }
}
