/*
 * Lists the digest algorithms, each with a stored name and a numeric id from 0 to 11 in
 * declaration order, every plain hash followed by its session variant. toString returns the stored
 * name, both fromString overloads hand the lookup over all constants to PbIdEnums, and normalize
 * turns any iterable of constants into an immutable enum set.
 */
package de.galberex.xzwo.sipauth.digest;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipauthDigestAlgorithm implements PbIdEnum {

    MD5("SIPAUTH_DIGEST_ALGORITHM_MD5", 0),
    MD5_SESS("SIPAUTH_DIGEST_ALGORITHM_MD5_SESS", 1),
    SHA1("SIPAUTH_DIGEST_ALGORITHM_SHA1", 2),
    SHA1_SESS("SIPAUTH_DIGEST_ALGORITHM_SHA1_SESS", 3),
    SHA224("SIPAUTH_DIGEST_ALGORITHM_SHA224", 4),
    SHA224_SESS("SIPAUTH_DIGEST_ALGORITHM_SHA224_SESS", 5),
    SHA256("SIPAUTH_DIGEST_ALGORITHM_SHA256", 6),
    SHA256_SESS("SIPAUTH_DIGEST_ALGORITHM_SHA256_SESS", 7),
    SHA384("SIPAUTH_DIGEST_ALGORITHM_SHA384", 8),
    SHA384_SESS("SIPAUTH_DIGEST_ALGORITHM_SHA384_SESS", 9),
    SHA512("SIPAUTH_DIGEST_ALGORITHM_SHA512", 10),
    SHA512_SESS("SIPAUTH_DIGEST_ALGORITHM_SHA512_SESS", 11);

    /**
     * Returned by toString, so it differs from name(): MD5_SESS.toString() gives
     * "SIPAUTH_DIGEST_ALGORITHM_MD5_SESS", while name() gives "MD5_SESS".
     */
    private final String name;
    private final long id;

    private SipauthDigestAlgorithm(String name, long id) {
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

    public static PbOptional<SipauthDigestAlgorithm> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipauthDigestAlgorithm> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Rejects a null iterable through PbArguments, then Guava drops duplicates and orders by
     * declaration, so [SHA256, MD5, SHA256] becomes {MD5, SHA256}; a null element makes Guava
     * throw.
     */
    public static ImmutableSet<SipauthDigestAlgorithm> normalize(Iterable<SipauthDigestAlgorithm> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
