/*
 * Lists the rewrite filter kinds, each with a string label that toString returns and an explicit
 * numeric id. The fromString overloads hand every constant to PbIdEnums to look up a value.
 * normalize turns any iterable of constants into an immutable enum set.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RewriteFilterType implements PbIdEnum {
    /**
     * Ids run 0 to 6 in declaration order but are stored explicitly, so reordering the constants
     * leaves each id unchanged.
     */
    ALWAYS("TEL_MATCH_TYPE_ALWAYS", 0L),
    NEVER("TEL_MATCH_TYPE_NEVER", 1L),
    PLAIN("TEL_MATCH_TYPE_PLAIN", 2L),
    DIRECTORY("TEL_MATCH_TYPE_DIRECTORY", 3L),
    PATTERN("TEL_MATCH_TYPE_PATTERN", 4L),
    CUCM_PATTERN("TEL_MATCH_TYPE_CUCM_PATTERN", 5L),
    EXTENSION_RANGE("TEL_MATCH_TYPE_EXTENSION_RANGE", 6L);

    private final String name;
    private final long id;

    private RewriteFilterType(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<RewriteFilterType> fromString(String value) {
        return PbIdEnums.fromString(value, RewriteFilterType.values());
    }

    public static PbOptional<RewriteFilterType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, RewriteFilterType.values());
    }

    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so inputs that
     * differ only in order or repetition give equal sets.
     */
    public static ImmutableSet<RewriteFilterType> normalize(Iterable<RewriteFilterType> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
