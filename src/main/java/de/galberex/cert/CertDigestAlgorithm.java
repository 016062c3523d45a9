/*
 * Enumerates digest algorithms with prefixed display strings and consecutive ids from 0 to 8, and
 * resolves them by id or by string through PbIdEnums.
 */
package de.galberex.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertDigestAlgorithm implements PbIdEnum {
	/**
	 * Ids follow declaration order with no gaps, e.g. SHA256 is 5; SHA and SHA1 are distinct
	 * constants with ids 2 and 3.
	 */
	MD4("CERT_DIGEST_ALGORITHM_MD4", 0),
	MD5("CERT_DIGEST_ALGORITHM_MD5", 1),
	SHA("CERT_DIGEST_ALGORITHM_SHA", 2),
	SHA1("CERT_DIGEST_ALGORITHM_SHA1", 3),
	SHA224("CERT_DIGEST_ALGORITHM_SHA224", 4),
	SHA256("CERT_DIGEST_ALGORITHM_SHA256", 5),
	SHA384("CERT_DIGEST_ALGORITHM_SHA384", 6),
	SHA512("CERT_DIGEST_ALGORITHM_SHA512", 7),
	RIPEMD160("CERT_DIGEST_ALGORITHM_RIPEMD160", 8),
	;
	
	private final String name;
	private final long id;
	
	private CertDigestAlgorithm(String name, long id) {
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public long id() {
		return id;
	}
	
	public static PbOptional<CertDigestAlgorithm> fromId(long id) {
		return PbIdEnums.fromId(id, values());
	}
	
	/**
	 * Returns the constant itself rather than an optional, unlike fromId.
	 */
	public static CertDigestAlgorithm fromIdOrThrow(long id) {
		return PbIdEnums.fromIdOrThrow(id, values());
	}
	
	public static PbOptional<CertDigestAlgorithm> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<CertDigestAlgorithm> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
