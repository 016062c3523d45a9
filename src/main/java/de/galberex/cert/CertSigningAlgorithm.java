package de.galberex.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Each constant pairs a stored name with a numeric ID. Both are persisted, so renaming a constant
 * is harmless, but changing either value breaks anything already stored.
 */
public enum CertSigningAlgorithm implements PbIdEnum {
    /**
     * The {@code RSA-SHA256} algorithm.
     */
    RSA_SHA256("CERT_SIGNING_ALGORITHM_RSA_SHA256", 0L),

    /**
     * The {@code RSA-SHA384} algorithm.
     */
    RSA_SHA384("CERT_SIGNING_ALGORITHM_RSA_SHA384", 1L),

    /**
     * The {@code RSA-SHA512} algorithm.
     */
    RSA_SHA512("CERT_SIGNING_ALGORITHM_RSA_SHA512", 2L),

    /**
     * The {@code RSA-SHA224} algorithm.
     */
    RSA_SHA224("CERT_SIGNING_ALGORITHM_RSA_SHA224", 3L),

    /**
     * The {@code RSA-SHA1} algorithm.
     */
    RSA_SHA1("CERT_SIGNING_ALGORITHM_RSA_SHA1", 4L),

    /**
     * The {@code RSA-SHA} algorithm.
     */
    RSA_SHA("CERT_SIGNING_ALGORITHM_RSA_SHA", 5L),

    /**
     * The {@code RSA-MD4} algorithm.
     */
    RSA_MD4("CERT_SIGNING_ALGORITHM_RSA_MD4", 6L),

    /**
     * The {@code RSA-MD5} algorithm.
     */
    RSA_MD5("CERT_SIGNING_ALGORITHM_RSA_MD5", 7L),

    /**
     * The {@code RSA-MDC2} algorithm.
     */
    RSA_MDC2("CERT_SIGNING_ALGORITHM_RSA_MDC2", 8L),

    /**
     * The {@code RSA-RIPEMD160} algorithm.
     */
    RSA_RIPEMD160("CERT_SIGNING_ALGORITHM_RSA_RIPEMD160", 9L),

    /**
     * The {@code DSA-SHA} algorithm.
     */
    DSA_SHA("CERT_SIGNING_ALGORITHM_DSA_SHA", 10L),

    /**
     * The {@code DSA-SHA1} algorithm.
     */
    DSA_SHA1("CERT_SIGNING_ALGORITHM_DSA_SHA1", 11L),

    /**
     * The {@code ECDSA-SHA1} algorithm.
     */
    ECDSA_SHA1("CERT_SIGNING_ALGORITHM_ECDSA_SHA1", 12L),

    /**
     * The {@code ECDSA-SHA224} algorithm.
     */
    ECDSA_SHA224("CERT_SIGNING_ALGORITHM_ECDSA_SHA224", 13L),

    /**
     * The {@code ECDSA-SHA256} algorithm.
     */
    ECDSA_SHA256("CERT_SIGNING_ALGORITHM_ECDSA_SHA256", 14L),

    /**
     * The {@code ECDSA-SHA384} algorithm.
     */
    ECDSA_SHA384("CERT_SIGNING_ALGORITHM_ECDSA_SHA384", 15L),

    /**
     * The {@code ECDSA-SHA512} algorithm.
     */
    ECDSA_SHA512("CERT_SIGNING_ALGORITHM_ECDSA_SHA512", 16L);

    /**
     * This name, not the Java constant name, is what toString returns and what fromString matches.
     */
    private final String name;
    /**
     * IDs run from 0 to 16 without gaps. A new constant needs an ID that is not yet in use.
     */
    private final long id;

    private CertSigningAlgorithm(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Gets the stored name of this signing algorithm.
     *
     * @return The stored name of this signing algorithm.
     */
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    /**
     * Converts an ID into {@code CertSigningAlgorithm}.
     *
     * @param value The ID of this signing algorithm.
     * @return Optional of this signing algorithm.
     */
    public static PbOptional<CertSigningAlgorithm> fromId(long value) {
        // Looks the ID up among values(). An ID with no matching constant gives an empty optional
        // rather than an error.
        return PbIdEnums.fromId(value, values());
    }
    
    /**
     * Same lookup as fromId, but an unknown ID throws instead of returning empty.
     */
    public static CertSigningAlgorithm fromIdOrThrow(long value) {
        return PbIdEnums.fromIdOrThrow(value, values());
    }
    
    /**
     * Converts a stored name into {@code CertSigningAlgorithm}.
     *
     * @param string The stored name.
     * @return Optional of this signing algorithm.
     */
    public static PbOptional<CertSigningAlgorithm> fromString(String string) {
        return PbIdEnums.fromString(string, values());
    }
    
    /**
     * An empty input passes through as an empty result. That lets restore hand a missing store
     * value straight in.
     */
    public static PbOptional<CertSigningAlgorithm> fromString(PbOptional<String> optString) {
        return PbIdEnums.fromString(optString, values());
    }
}
