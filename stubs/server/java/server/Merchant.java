/*
 * Part of the stand-in for the app's server (see AppServer): the merchant side of one user — the
 * collection channels opened, the mobile-POS service registration and the phone bound to it, the
 * label cards (NFC tags), the card readers bound, the deposit and the VIP membership, the level.
 * State.merchant(user) makes it on first use.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Merchant {

    /** Channels opened, by channel code (seed "channels"). */
    public final Map<String, Channel> channels = new HashMap<>();
    public final List<Tag> tags = new ArrayList<>();
    /** Card readers bound (seed "devices": code, name). */
    public final List<JsonObject> devices = new ArrayList<>();
    /** The deposit paid for a POS, null before; refund 0 none, 5 asked for (DepositCommonActivity's codes). */
    public Order deposit;
    public int refund;
    /** End of the VIP membership, null for none. */
    public Date vipUntil;
    public boolean upgraded;

    /** One channel: the form it was opened with; for the mobile-POS service its merchant and phone. */
    public static final class Channel {
        public final String code;
        public JsonObject form = new JsonObject();
        /** Open for collecting: opened here, or registered by the mobile-POS service. */
        public boolean registered;
        /** Merchant number the mobile-POS service registered, "" before. */
        public String merId = "";
        /** Phone (device id) bound to the mobile-POS service, "" before. */
        public String mobileId = "";

        Channel(String code) {
            this.code = code;
        }
    }

    /** A label card: the tag's id, its number, the shop it collects for and what is written on it. */
    public static final class Tag {
        public final String token;
        public final String sn;
        public String shopCode = "";
        public String shopName = "";
        public String nfcTag = "";
        public boolean active;

        Tag(String token, String sn) {
            this.token = token;
            this.sn = sn;
        }
    }

    public boolean vip() {
        return vipUntil != null && vipUntil.after(new Date());
    }

    public Channel channel(String code) {
        return channels.computeIfAbsent(code, Channel::new);
    }

    /** The channel when it is open for collecting, else null. */
    public Channel open(String code) {
        Channel channel = channels.get(code);
        return channel != null && channel.registered ? channel : null;
    }
}
