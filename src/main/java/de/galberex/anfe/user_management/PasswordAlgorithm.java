/*
 * Names the supported password hashing schemes, each with a recommended salt length in bytes. Both
 * constants use their own identifier as the string returned by toString, which the fromString
 * overloads match against via Enums.fromString over values().
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

public enum PasswordAlgorithm {

    /**
     * Recommends a 16-byte salt.
     */
    MD_5_ACCOUNT_DATABASE_REALM("MD_5_ACCOUNT_DATABASE_REALM", 16),

    /**
     * Hash with SHA-512. Iterate it ten thousand times.
     */
    SHA_512_ROUNDS_10000("SHA_512_ROUNDS_10000", 64);

    private final String name;
    /**
     * Held as PbIntPositive, so the count is converted in the delegating constructor below before
     * it is stored.
     */
    private final PbIntPositive recommendedSaltByteCount;

    private PasswordAlgorithm(final String name, final int recommendedSaltByteCount) {
        this(name, PbIntPositive.valueOf(recommendedSaltByteCount));
    }

    private PasswordAlgorithm(final String name, final PbIntPositive recommendedSaltByteCount) {
        PbArguments.checkNotNull(recommendedSaltByteCount, "recommendedSaltByteCount");

        this.name = name;
        this.recommendedSaltByteCount = recommendedSaltByteCount;
    }

    public PbIntPositive getRecommendedSaltByteCount() {
        return this.recommendedSaltByteCount;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<PasswordAlgorithm> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");

        return Enums.fromString(value, PasswordAlgorithm.values());
    }

    /**
     * Accepts the optional produced by a store lookup, letting callers such as Password.restore
     * pass it on without unwrapping.
     */
    public static PbOptional<PasswordAlgorithm> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        return Enums.fromString(value, PasswordAlgorithm.values());
    }
}
