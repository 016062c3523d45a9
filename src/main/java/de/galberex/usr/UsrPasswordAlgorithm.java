/*
 * Enumerates password algorithm identifiers, each paired with a positive recommended salt length
 * in bytes, and parses them from plain or optional text through the shared Enums helper over all
 * constants.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

public enum UsrPasswordAlgorithm {

    MD_5_ACCOUNT_DATABASE_REALM("MD_5_ACCOUNT_DATABASE_REALM", 16),
    SHA_512_ROUNDS_10000("SHA_512_ROUNDS_10000", 64),
    ;

    /**
     * Wraps the plain int count through PbIntPositive.valueOf and then delegates to the main
     * constructor.
     */
    private UsrPasswordAlgorithm(final String name, final int recommendedSaltByteCount) {
        this(name, PbIntPositive.valueOf(recommendedSaltByteCount));
    }

    private UsrPasswordAlgorithm(final String name, final PbIntPositive recommendedSaltByteCount) {
        PbArguments.checkNotNull(recommendedSaltByteCount, "recommendedSaltByteCount");
        this.name = name;
        this.recommendedSaltByteCount = recommendedSaltByteCount;
    }

    /**
     * Text returned by toString; for each constant it is the same as the constant's own name.
     */
    private final String name;

    private final PbIntPositive recommendedSaltByteCount;

    public PbIntPositive getRecommendedSaltByteCount() {
        return this.recommendedSaltByteCount;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<UsrPasswordAlgorithm> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    /**
     * Hands the optional itself to the helper rather than unwrapping it here.
     */
    public static PbOptional<UsrPasswordAlgorithm> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
