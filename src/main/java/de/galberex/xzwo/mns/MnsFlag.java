/*
 * Declares five option flags and a normalize step that cleans a flag collection into an immutable
 * enum set. Each id is derived from a bit position 0 to 4 through PbIdEnumSets.id. Text is
 * resolved against all constants by PbIdEnums.fromString, and normalize keeps
 * MINIMIZE_OFFERS_ANSWER only when MINIMIZE_OFFERS is also present.
 */
package de.galberex.xzwo.mns;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MnsFlag implements PbIdEnum {
    MINIMIZE_OFFERS("MNS_FLAG_MINIMIZE_OFFERS", 0),
    MINIMIZE_OFFERS_ANSWER("MNS_FLAG_MINIMIZE_OFFERS_ANSWER", 1),
    ALWAYS_INCREMENT_VERSION("MNS_FLAG_ALWAYS_INCREMENT_VERSION", 2),
    NO_WANTS_INCOMING("MNS_FLAG_NO_WANTS_INCOMING", 3),
    TENTATIVE_NEGOTIATION("MNS_FLAG_TENTATIVE_NEGOTIATION", 4);

    private final String name;
    private final long id;

    /**
     * Takes a bit position, not an id; unlike the other enums here, the id is computed from it
     * rather than stored as given.
     */
    private MnsFlag(String name, int bit) {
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

    public static PbOptional<MnsFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MnsFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Example: {MINIMIZE_OFFERS_ANSWER, NO_WANTS_INCOMING} becomes {NO_WANTS_INCOMING}, while
     * {MINIMIZE_OFFERS, MINIMIZE_OFFERS_ANSWER} is kept. Duplicates in the iterable collapse
     * because the values are copied into an EnumSet.
     */
    public static ImmutableSet<MnsFlag> normalize(Iterable<MnsFlag> values) {
        PbArguments.checkNotNull(values, "values");

        final EnumSet<MnsFlag> newValues = PbEnumSets.copyOf(values, MnsFlag.class);
        if (!newValues.contains(MINIMIZE_OFFERS)) {
            newValues.remove(MINIMIZE_OFFERS_ANSWER);
        }

        // When nothing was removed, the original iterable is passed on instead of the copy;
        // EnumSet.equals is only true for a Set, so a List input always goes through the copy.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
