// Stand-in for the anetwork library's request statistics (anetwork.channel, not served): the code
// only passes it along, so it has no members.
package anetwork.channel.statist;

public class StatisticData {
}
