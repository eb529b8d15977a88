// Stand-in for the anetwork library's statistics callback (anetwork.channel, not served): the
// code only passes it along, so it has no members.
package anetwork.channel.aidl;

public interface f {
}
