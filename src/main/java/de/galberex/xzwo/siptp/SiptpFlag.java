/*
 * Defines eighteen transport flags, each with a text name and an id that PbIdEnumSets.id produces
 * from a bit index between 0 and 17. normalize turns any collection of flags into an immutable
 * enum set with conflicting flags removed, and fromString parses a single flag name.
 */
package de.galberex.xzwo.siptp;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SiptpFlag implements PbIdEnum {

    DISABLE_UDP("SIPTP_FLAG_DISABLE_UDP", 0),
    DISABLE_TCP("SIPTP_FLAG_DISABLE_TCP", 1),
    DISABLE_TLS("SIPTP_FLAG_DISABLE_TLS", 2),
    DISABLE_SRV("SIPTP_FLAG_DISABLE_SRV", 3),
    FORCE_SRV("SIPTP_FLAG_FORCE_SRV", 4),
    IRI_SIPS("SIPTP_FLAG_IRI_SIPS", 5),
    IRI_ADDRESS("SIPTP_FLAG_IRI_ADDRESS", 6),
    IRI_PORT("SIPTP_FLAG_IRI_PORT", 7),
    IRI_OMIT_MADDR("SIPTP_FLAG_IRI_OMIT_MADDR", 8),
    VIA_ADDRESS("SIPTP_FLAG_VIA_ADDRESS", 9),
    DISABLE_UDP_TO_TCP_REQUEST(
            "SIPTP_FLAG_DISABLE_UDP_TO_TCP_REQUEST", 10),
    DISABLE_UDP_TO_TCP_RESPONSE(
            "SIPTP_FLAG_DISABLE_UDP_TO_TCP_RESPONSE", 11),
    NO_FLOWS("SIPTP_FLAG_NO_FLOWS", 12),
    NO_FLOWS_TERMINATE("SIPTP_FLAG_NO_FLOWS_TERMINATE", 13),
    EXPLICIT_FLOWS_ONLY("SIPTP_FLAG_EXPLICIT_FLOWS_ONLY", 14),
    INCOMING_FLOW_ACQUIRABLE("SIPTP_FLAG_INCOMING_FLOW_ACQUIRABLE", 15),
    DISABLE_WS("SIPTP_FLAG_DISABLE_WS", 16),
    DISABLE_WSS("SIPTP_FLAG_DISABLE_WSS", 17);

    final private String name;
    final private long id;

    /**
     * Takes a bit index rather than a ready id, unlike the other id enums here; the stored id is
     * whatever PbIdEnumSets.id returns for that index.
     */
    private SiptpFlag(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SiptpFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SiptpFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * For example, {DISABLE_SRV, FORCE_SRV, NO_FLOWS_TERMINATE} becomes {DISABLE_SRV}, because
     * FORCE_SRV is dropped and NO_FLOWS_TERMINATE is dropped without NO_FLOWS. {NO_FLOWS,
     * EXPLICIT_FLOWS_ONLY} becomes {NO_FLOWS}. Duplicates in the input collapse because the result
     * is a set.
     */
    public static ImmutableSet<SiptpFlag> normalize(
            final Iterable<SiptpFlag> values) {
        PbArguments.checkNotNull(values, "values");
        EnumSet<SiptpFlag> newValues =
                PbEnumSets.copyOf(values, SiptpFlag.class);
        /*
         * DISABLE_SRV takes precedence over FORCE_SRV.
         */
        if (newValues.contains(DISABLE_SRV)) {
            newValues.remove(FORCE_SRV);
        }
        /*
         * NO_FLOWS excludes EXPLICIT_FLOWS_ONLY and
         * INCOMING_FLOW_ACQUIRABLE; NO_FLOWS_TERMINATE requires NO_FLOWS.
         */
        if (newValues.contains(NO_FLOWS)) {
            newValues.remove(EXPLICIT_FLOWS_ONLY);
            newValues.remove(INCOMING_FLOW_ACQUIRABLE);
        } else {
            newValues.remove(NO_FLOWS_TERMINATE);
        }
        // EnumSet equality holds only when values is itself a Set with the same members, so a List
        // never matches. Both branches hold the same members, so the test only decides which
        // iterable is handed to immutableEnumSet.
        return Sets.immutableEnumSet(newValues.equals(values) ? values
                : newValues);
    }

} /* SiptpFlag */
