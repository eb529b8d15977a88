/*
 * A plain holder for one decoded tag, its length and its hex value. Fields are only set and read
 * back, with no checks on their ranges.
 */
package com.alvadex.libqrcode.model;

/**
 * BER-TLV 的一项，由 BytesUtil.parseTagList 解析得到。
 */
public class TagItem {
    /** 标签字节数，1 或 2 */
    private int tagSize;
    /** 标签第一个字节 */
    private char tag;
    /** 两字节标签的第二个字节 */
    private char secondTagByte;
    private int length;
    /** 值的大写十六进制串 */
    private String value;

    public int getTagSize() {
        return tagSize;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
        this.tag = tag;
    }

    public char getSecondTagByte() {
        return secondTagByte;
    }

    public void setSecondTagByte(char secondTagByte) {
        this.secondTagByte = secondTagByte;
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
