/*
 * Lists the two SIP authentication schemes, basic and digest, each with a string name returned by
 * toString and a numeric id. Lookup from a string is delegated to PbIdEnums, and normalize turns
 * any collection of schemes into a canonical set.
 */
package de.galberex.xzwo.sipauth;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipauthScheme implements PbIdEnum {
    BASIC("SIPAUTH_SCHEME_BASIC", 0),
    DIGEST("SIPAUTH_SCHEME_DIGEST", 1);

    private final String name;
    private final long id;

    private SipauthScheme(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<SipauthScheme> fromString(final String value) {
        return PbIdEnums.fromString(value, SipauthScheme.values());
    }

    public static PbOptional<SipauthScheme> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, SipauthScheme.values());
    }

    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so [DIGEST, BASIC,
     * DIGEST] becomes {BASIC, DIGEST}.
     */
    public static ImmutableSet<SipauthScheme> normalize(final Iterable<SipauthScheme> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }
}
