/*
 * canHandle reports whether a converter accepts a type; convertSource and toList produce the
 * JSON-ready value.
 */
package app.emv.net;

/**
 * 把对象转成可写入 JSON 的值（Map、List 或基本值）。
 * 实现类实现 convertSource 或 toList 之一，两者互为默认。
 */
public interface ObjectConverter {

    boolean canHandle(Class<?> type);

    default Object convertSource(Object source) {
        return toList(source);
    }

    default Object toList(Object source) {
        return convertSource(source);
    }
}
