/*
 * Lists four combinable flags. Each is declared with a bit position from 0 to 3 and gets its id
 * from PbIdEnumSets.id. toString returns the prefixed name, fromString maps a name back as a
 * PbOptional, and normalize turns any collection of flags into an immutable enum set.
 */
package de.galberex.xzwo.imn.rtp;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImnRtpDtlsTerminateFlags implements PbIdEnum {
    ACTIVE_PASSIVE_OUTGOING("IMN_RTP_DTLS_TERMINATE_FLAG_ACTIVE_PASSIVE_OUTGOING", 0),
    PASSIVE_ACTIVE_OUTGOING("IMN_RTP_DTLS_TERMINATE_FLAG_PASSIVE_ACTIVE_OUTGOING", 1),
    PASSIVE_ACTIVE_INCOMING("IMN_RTP_DTLS_TERMINATE_FLAG_PASSIVE_ACTIVE_INCOMING", 2),
    FINGERPRINT_OUTGOING("IMN_RTP_DTLS_TERMINATE_FLAG_FINGERPRINT_OUTGOING", 3),
    ;

    private final String name;
    private final long id;

    /**
     * bit is a position rather than the id; PbIdEnumSets.id computes the id stored in the field.
     */
    private ImnRtpDtlsTerminateFlags(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<ImnRtpDtlsTerminateFlags> fromString(final String name) {
        return PbIdEnums.fromString(name, values());
    }

    public static PbOptional<ImnRtpDtlsTerminateFlags> fromString(final PbOptional<String> name) {
        return PbIdEnums.fromString(name, values());
    }

    public static ImmutableSet<ImnRtpDtlsTerminateFlags> normalize(
            final Iterable<ImnRtpDtlsTerminateFlags> values
    ) {
        checkNotNull(values, "values");
        // Duplicates collapse and iteration follows declaration order, so FINGERPRINT_OUTGOING,
        // ACTIVE_PASSIVE_OUTGOING, FINGERPRINT_OUTGOING becomes ACTIVE_PASSIVE_OUTGOING,
        // FINGERPRINT_OUTGOING; an empty input gives an empty set.
        return Sets.immutableEnumSet(values);
    }
}
