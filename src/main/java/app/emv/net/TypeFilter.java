/*
 * Each default method calls the other, so an implementation that overrides neither recurses until
 * StackOverflowError. canHandle decides which filter is chosen for a class.
 */
package app.emv.net;

import java.lang.reflect.Type;

/**
 * 把 JSON 值（org.json.alipay 的对象、数组或基本值）转成指定类型。
 * 实现类实现 convertResponse 或 deserialize 之一，两者互为默认。
 */
public interface TypeFilter {

    boolean canHandle(Class<?> type);

    default Object convertResponse(Object json, Type type) {
        return deserialize(json, type);
    }

    default Object deserialize(Object json, Type type) {
        return convertResponse(json, type);
    }
}
