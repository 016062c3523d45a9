/*
 * Lists the SRTP crypto suites that can be offered. Each suite has an external name for toString
 * and fromString, and an id computed by PbIdEnumSets from its bit index, so several suites can be
 * held together as one set. normalize returns the chosen suites as an immutable enum set.
 */
package de.galberex.xzwo.imn.rtp;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImnRtpSrtpSuite implements PbIdEnum {
    AES_256_CM_HMAC_SHA1_80("IMN_RTP_SRTP_SUITE_AES_256_CM_HMAC_SHA1_80", 0),
    AES_256_CM_HMAC_SHA1_32("IMN_RTP_SRTP_SUITE_AES_256_CM_HMAC_SHA1_32", 1),
    AES_192_CM_HMAC_SHA1_80("IMN_RTP_SRTP_SUITE_AES_192_CM_HMAC_SHA1_80", 2),
    AES_192_CM_HMAC_SHA1_32("IMN_RTP_SRTP_SUITE_AES_192_CM_HMAC_SHA1_32", 3),
    F8_128_HMAC_SHA1_80("IMN_RTP_SRTP_SUITE_F8_128_HMAC_SHA1_80", 4),
    F8_128_HMAC_SHA1_32("IMN_RTP_SRTP_SUITE_F8_128_HMAC_SHA1_32", 5),
    AES_CM_128_HMAC_SHA1_80("IMN_RTP_SRTP_SUITE_AES_CM_128_HMAC_SHA1_80", 6),
    AES_CM_128_HMAC_SHA1_32("IMN_RTP_SRTP_SUITE_AES_CM_128_HMAC_SHA1_32", 7);

    private final String name;
    private final long id;

    ImnRtpSrtpSuite(String name, int bit) {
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

    public static PbOptional<ImnRtpSrtpSuite> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ImnRtpSrtpSuite> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Any subset of suites is accepted unchanged. Guava's immutableEnumSet removes duplicates and
     * iterates in declaration order, so the caller's preference order is not kept, and a null
     * element fails with an exception.
     */
    public static ImmutableSet<ImnRtpSrtpSuite> normalize(Iterable<ImnRtpSrtpSuite> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }
}
