/*
 * Models combinable transport options whose ids come from bit indexes, with the same name lookup
 * as the other enums. normalize copies the input into a mutable EnumSet and removes each option
 * whose base transport is absent. It also removes a single-port option when the consecutive-ports
 * option for that transport is present, then returns the result as an immutable enum set.
 */
package de.galberex.xzwo.imn;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum ImnTransportFlag implements PbIdEnum {
    UDP("IMN_TRANSPORT_FLAG_UDP", 0),
    UDP_RTP_CONSECUTIVE_PORTS("IMN_TRANSPORT_FLAG_UDP_RTP_CONSECUTIVE_PORTS", 1),
    UDP_RTP_SINGLE_PORT("IMN_TRANSPORT_FLAG_UDP_RTP_SINGLE_PORT", 2),
    UDP_LATCHING("IMN_TRANSPORT_FLAG_UDP_LATCHING", 3),
    UDP_NEGOTIATED_PEERS_ONLY("IMN_TRANSPORT_FLAG_UDP_NEGOTIATED_PEERS_ONLY", 4),
    TCP("IMN_TRANSPORT_FLAG_TCP", 5),
    TCP_RTP_CONSECUTIVE_PORTS("IMN_TRANSPORT_FLAG_TCP_RTP_CONSECUTIVE_PORTS", 6),
    TCP_RTP_SINGLE_PORT("IMN_TRANSPORT_FLAG_TCP_RTP_SINGLE_PORT", 7),
    RTCP_MUX("IMN_TRANSPORT_FLAG_RTCP_MUX", 8);

    private final String name;
    private final long id;

    ImnTransportFlag(String name, int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<ImnTransportFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ImnTransportFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<ImnTransportFlag> normalize(Iterable<ImnTransportFlag> values) {
        PbArguments.checkNotNull(values, "values");

        EnumSet<ImnTransportFlag> newValues = PbEnumSets.copyOf(values, ImnTransportFlag.class);

        // Each UDP-prefixed option is kept only while UDP itself is present.
        if (!newValues.contains(UDP)) {
            newValues.remove(UDP_RTP_CONSECUTIVE_PORTS);
            newValues.remove(UDP_RTP_SINGLE_PORT);
            newValues.remove(UDP_LATCHING);
            newValues.remove(UDP_NEGOTIATED_PEERS_ONLY);
        }

        // Consecutive ports take precedence over a single port when both are requested; TCP
        // follows the same two rules below.
        if (newValues.contains(UDP_RTP_CONSECUTIVE_PORTS)) {
            newValues.remove(UDP_RTP_SINGLE_PORT);
        }

        if (!newValues.contains(TCP)) {
            newValues.remove(TCP_RTP_CONSECUTIVE_PORTS);
            newValues.remove(TCP_RTP_SINGLE_PORT);
        }

        if (newValues.contains(TCP_RTP_CONSECUTIVE_PORTS)) {
            newValues.remove(TCP_RTP_SINGLE_PORT);
        }

        // For example, {UDP_LATCHING, TCP, TCP_RTP_CONSECUTIVE_PORTS, TCP_RTP_SINGLE_PORT} loses
        // UDP_LATCHING and TCP_RTP_SINGLE_PORT, leaving {TCP, TCP_RTP_CONSECUTIVE_PORTS}. The
        // equality test can only succeed when values is a Set with the same members. Handing the
        // original back then lets Guava return an input that already is an immutable enum set
        // instead of building a new one.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
