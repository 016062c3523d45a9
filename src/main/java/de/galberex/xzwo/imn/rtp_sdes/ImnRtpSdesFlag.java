/*
 * Holds combinable options for SDES key exchange, each with an external name and an id derived
 * from its bit index. normalize copies the input into a mutable EnumSet, applies one dependency
 * rule and returns an immutable enum set.
 */
package de.galberex.xzwo.imn.rtp_sdes;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum ImnRtpSdesFlag implements PbIdEnum {
    UNENCRYPTED("IMN_RTP_SDES_FLAG_UNENCRYPTED", 0),
    UNENCRYPTED_SRTCP("IMN_RTP_SDES_FLAG_UNENCRYPTED_SRTCP", 1),
    UNENCRYPTED_ONLY("IMN_RTP_SDES_FLAG_UNENCRYPTED_ONLY", 2),
    INCLUDE_LIFETIME("IMN_RTP_SDES_FLAG_INCLUDE_LIFETIME", 3),
    INCLUDE_MKI_LYNC("IMN_RTP_SDES_FLAG_INCLUDE_MKI_LYNC", 4);

    private final String name;
    private final long id;

    ImnRtpSdesFlag(String name, int bit) {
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

    public static PbOptional<ImnRtpSdesFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ImnRtpSdesFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<ImnRtpSdesFlag> normalize(Iterable<ImnRtpSdesFlag> values) {
        PbArguments.checkNotNull(values, "values");

        EnumSet<ImnRtpSdesFlag> newValues = PbEnumSets.copyOf(values, ImnRtpSdesFlag.class);

        // UNENCRYPTED_ONLY is only kept if UNENCRYPTED or UNENCRYPTED_SRTCP is enabled
        if (!newValues.contains(UNENCRYPTED) && !newValues.contains(UNENCRYPTED_SRTCP)) {
            // For example, {UNENCRYPTED_ONLY, INCLUDE_LIFETIME} becomes {INCLUDE_LIFETIME}, while
            // {UNENCRYPTED_SRTCP, UNENCRYPTED_ONLY} is kept whole because either prerequisite
            // suffices.
            newValues.remove(UNENCRYPTED_ONLY);
        }

        // The original input is passed on only when it is a Set equal to the normalized one, so
        // Guava can return an already normalized immutable enum set without rebuilding it. Lists
        // and other non-Set inputs always take the newly built set.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
