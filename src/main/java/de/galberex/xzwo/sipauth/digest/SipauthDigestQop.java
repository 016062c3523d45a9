/*
 * Lists the digest quality-of-protection modes with a stored name and an id from 0 to 2. It uses
 * the same pattern as the algorithm enum: toString gives the stored name, lookup goes through
 * PbIdEnums, and normalize builds an immutable enum set.
 */
package de.galberex.xzwo.sipauth.digest;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipauthDigestQop implements PbIdEnum {

    NONE("SIPAUTH_DIGEST_QOP_NONE", 0),
    AUTH("SIPAUTH_DIGEST_QOP_AUTH", 1),
    AUTH_INT("SIPAUTH_DIGEST_QOP_AUTH_INT", 2);

    private final String name;
    private final long id;

    SipauthDigestQop(String name, long id) {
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

    public static PbOptional<SipauthDigestQop> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipauthDigestQop> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Null input is rejected; duplicates collapse and order follows declaration, so [AUTH_INT,
     * AUTH] yields {AUTH, AUTH_INT}.
     */
    public static ImmutableSet<SipauthDigestQop> normalize(Iterable<SipauthDigestQop> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
