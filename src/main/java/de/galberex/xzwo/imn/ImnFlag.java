/*
 * Lists switches that can be combined, each keeping an external name for toString and fromString
 * plus an id computed by PbIdEnumSets from its bit index. normalize turns any collection of them
 * into an immutable enum set.
 */
package de.galberex.xzwo.imn;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImnFlag implements PbIdEnum {
    DISABLE_DTLS("IMN_FLAG_DISABLE_DTLS", 0),
    DISABLE_ICE("IMN_FLAG_DISABLE_ICE", 1),
    DISABLE_SDES("IMN_FLAG_DISABLE_SDES", 2),
    DISABLE_TURN("IMN_FLAG_DISABLE_TURN", 3);

    private final String name;
    private final long id;

    ImnFlag(String name, int bit) {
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

    public static PbOptional<ImnFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ImnFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * No combination rules apply, so normalizing only drops duplicates and orders members by
     * declaration: DISABLE_TURN, DISABLE_ICE, DISABLE_TURN becomes DISABLE_ICE, DISABLE_TURN.
     */
    public static ImmutableSet<ImnFlag> normalize(Iterable<ImnFlag> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }
}
