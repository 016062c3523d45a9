/*
 * Lists the rewrite types offered to callers, each with a lower-case label, the TelRewriteType it
 * corresponds to and a numeric id. toString returns the label, and the fromString overloads pass
 * every constant to PbIdEnums to resolve a value. getTelRewriteType converts a chosen type to its
 * TelRewriteType counterpart. normalize collapses any iterable of types into an immutable enum
 * set.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Rewrite types: legacy types and segment/branch types.
 */
public enum RewriteType implements PbIdEnum {
    /**
     * These three constants map to the legacy TelRewriteType values: prefix/suffix, wildcard
     * pattern and extension removal.
     */
    PREFIX_AND_SUFFIX("prefixAndSuffix", TelRewriteType.LEGACY_PREFIX_SUFFIX, 0L),
    WILDCARD_PATTERN("wildcardPattern", TelRewriteType.LEGACY_WILDCARD_PATTERN, 1L),
    CUT_EXTENSION_NUMBER("cutExtensionNumber", TelRewriteType.LEGACY_REMOVE_EXT, 2L),

    /**
     * These two map to the segment and branch TelRewriteType values and continue the id sequence
     * at 3 and 4.
     */
    MATCH_AND_MODIFY("matchAndModify", TelRewriteType.SEGMENTS, 3L),
    MATCH_AND_BRANCH("matchAndBranch", TelRewriteType.BRANCH, 4L);

    private final String name;
    private final TelRewriteType telRewriteType;
    private final long id;

    private RewriteType(String name, TelRewriteType telRewriteType, long id) {
        this.name = name;
        this.telRewriteType = telRewriteType;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Gives the TelRewriteType that this type corresponds to.
     */
    public TelRewriteType getTelRewriteType() {
        return telRewriteType;
    }

    public long id() {
        return id;
    }

    public static PbOptional<RewriteType> fromString(String value) {
        return PbIdEnums.fromString(value, RewriteType.values());
    }

    public static PbOptional<RewriteType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, RewriteType.values());
    }

    /**
     * Duplicates collapse and the result iterates in declaration order, regardless of the order in
     * the input.
     */
    public static ImmutableSet<RewriteType> normalize(Iterable<RewriteType> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
