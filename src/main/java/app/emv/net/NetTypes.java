/*
 * Groups two getter-only interfaces: an indexed data chunk with offset, size, bytes and label, and
 * request results with statistics, code and tag.
 */
package app.emv.net;

import anetwork.channel.statist.StatisticData;

public class NetTypes {
    public interface DataChunk {
        int getIndex();

        int getOffset();

        int getSize();

        byte[] getData();

        String getLabel();
    }

    public interface RequestInfo {
        StatisticData getStatistic();

        int getCode();

        String getTag();
    }
}
