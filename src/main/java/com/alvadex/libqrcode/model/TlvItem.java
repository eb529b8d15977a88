/*
 * A plain holder for one item with a one-byte type, a length and a hex value. The type is read
 * back through getTag, so callers look items up by tag.
 */
package com.alvadex.libqrcode.model;

/**
 * 一字节长度、一字节类型的数据项，由 BytesUtil.parseTlv 解析得到。
 */
public class TlvItem {
    private String type;
    /** 长度，含类型字节 */
    private int length;
    /** 值的十六进制串 */
    private String value;

    /**
     * 类型字节即这一项的标签，如广播数据中的 FF（厂商数据）
     */
    public String getTag() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
