/*
 * Checks run in a fixed order: an identity check against one library value, then null values and
 * non-Class types, then String, boolean and numeric targets, then values already of the target
 * type, and last the filters. The first check that applies decides the result.
 */
package app.emv.net;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * 把 JSON 值转成字段的类型：字符串、数字和布尔直接转换，数组交 {@link ArrayConverter}，
 * 其余类交 {@link ReflectiveJsonMapper}。JSON 的 null 得 null，泛型类型原样返回。
 */
public final class ValueConverter {

    private static final TypeFilter[] FILTERS = {new ArrayConverter(), new ReflectiveJsonMapper()};

    private ValueConverter() {
    }

    public static Object convert(Object value, Type type) {
        if (value == org.json.alipay.b.a) {
            return null;
        }
        // A ParameterizedType such as List<String> is not a Class, so the value comes back
        // unchanged.
        if (value == null || !(type instanceof Class)) {
            return value;
        }
        Class<?> cls = (Class<?>) type;
        if (cls == String.class) {
            // Any value becomes its text form, so 5 becomes "5".
            return value.toString();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            // Boolean.valueOf on text gives true only for "true" in any letter case; "1" or "yes"
            // give false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            // Going through BigDecimal text turns "12.7" into int 12, because intValue drops the
            // fraction. Values out of range keep their low bits, so 4294967297 as an int is 1.
            // Text that is not a number throws NumberFormatException. char is primitive but
            // matches none of the branches, so it falls through to the checks below.
            BigDecimal number = new BigDecimal(value.toString());
            if (cls == int.class || cls == Integer.class) {
                return number.intValue();
            } else if (cls == long.class || cls == Long.class) {
                return number.longValue();
            } else if (cls == double.class || cls == Double.class) {
                return number.doubleValue();
            } else if (cls == float.class || cls == Float.class) {
                return number.floatValue();
            } else if (cls == short.class || cls == Short.class) {
                return number.shortValue();
            } else if (cls == byte.class || cls == Byte.class) {
                return number.byteValue();
            }
        }
        if (cls.isInstance(value)) {
            return value;
        }
        for (TypeFilter filter : FILTERS) {
            // The first filter whose canHandle accepts the class is used, so ArrayConverter is
            // asked before ReflectiveJsonMapper.
            if (filter.canHandle(cls)) {
                return filter.convertResponse(value, cls);
            }
        }
        // If no filter accepts the class, the value is returned as it is, even though its type
        // differs from the target.
        return value;
    }
}
