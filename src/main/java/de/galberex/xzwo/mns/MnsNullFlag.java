/*
 * Declares two flags, RTP with id 1 and RTP_PAYLOAD with id 2, resolved from text by
 * PbIdEnums.fromString against all constants. normalize copies a collection into an enum set,
 * drops RTP_PAYLOAD unless RTP is also present, and returns an immutable enum set.
 */
package de.galberex.xzwo.mns;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MnsNullFlag implements PbIdEnum {
    RTP("MNS_NULL_FLAG_RTP", 1),
    RTP_PAYLOAD("MNS_NULL_FLAG_RTP_PAYLOAD", 2);

    private final String name;
    private final long id;

    private MnsNullFlag(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<MnsNullFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MnsNullFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Example: {RTP_PAYLOAD} becomes the empty set, while {RTP, RTP_PAYLOAD} and {RTP} pass
     * unchanged; when nothing is removed and the input is a Set, the input rather than the copy
     * goes to Sets.immutableEnumSet.
     */
    public static ImmutableSet<MnsNullFlag> normalize(Iterable<MnsNullFlag> values) {
        PbArguments.checkNotNull(values, "values");

        final EnumSet<MnsNullFlag> newValues = PbEnumSets.copyOf(values, MnsNullFlag.class);
        if (!newValues.contains(RTP)) {
            newValues.remove(RTP_PAYLOAD);
        }

        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
