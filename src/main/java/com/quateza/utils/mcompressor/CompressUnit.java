package com.quateza.utils.mcompressor;

/**
 * Unit in which the maximum size given to the compressor is counted.
 */
public enum CompressUnit {
    MB,//兆单位
    KB,//千字节单位
    B  //字节单位
}
