package app.emv.net;

import anetwork.channel.statist.StatisticData;

import java.util.List;
import java.util.Map;

/**
 * Read-only result of a network call: status, message, body, headers, error and statistics.
 */
public interface NetworkResponse {
   int getStatusCode();

   String getMessage();

   byte[] getData();

   Map<String, List<String>> getHeaders();

   Throwable getError();

   StatisticData getStatistics();
}
