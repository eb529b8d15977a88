// Stand-in for the anet network library's request (anet.channel, not served): the code only
// passes it along, so it has no members.
package anet.channel.request;

public class Request {
}
