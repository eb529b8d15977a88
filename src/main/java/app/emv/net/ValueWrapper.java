/*
 * Leaves null and JSON-ready scalars alone and hands any other object to the first converter that
 * claims its class.
 */
package app.emv.net;

/**
 * 把字段值转成可写入 JSON 的值：字符串、数字、布尔和字符原样返回，数组交 {@link ArrayConverter}，
 * 其余对象交 {@link ReflectiveJsonMapper}。
 */
public final class ValueWrapper {

    private static final ObjectConverter[] CONVERTERS = {new ArrayConverter(), new ReflectiveJsonMapper()};

    private ValueWrapper() {
    }

    public static Object wrap(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        // The array converter is asked first; an object that no converter claims is returned
        // unchanged.
        for (ObjectConverter converter : CONVERTERS) {
            if (converter.canHandle(value.getClass())) {
                return converter.convertSource(value);
            }
        }
        return value;
    }
}
