package de.galberex.xzwo.ins.stack;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * INS stack flags.
 */
public enum InsStackFlag implements PbIdEnum {
	/** Disable TLS v1. */
	DISABLE_TLS_V1(
		"INS_STACK_FLAG_DISABLE_TLS_V1",
		0),
	/** Disable TLS v1.1. */
	DISABLE_TLS_V1_1(
		"INS_STACK_FLAG_DISABLE_TLS_V1_1",
		1),
	/** Disable TLS v1.2. */
	DISABLE_TLS_V1_2(
		"INS_STACK_FLAG_DISABLE_TLS_V1_2",
		2),
	/** Disable TLS v1.3. */
	DISABLE_TLS_V1_3(
		"INS_STACK_FLAG_DISABLE_TLS_V1_3",
		3),
	/** Disable DTLS v1. */
	DISABLE_DTLS_V1(
		"INS_STACK_FLAG_DISABLE_DTLS_V1",
		4),
	/** Disable DTLS v1.2. */
	DISABLE_DTLS_V1_2(
		"INS_STACK_FLAG_DISABLE_DTLS_V1_2",
		5),
	/** Disable DH ECDH. */
	DISABLE_DH_ECDH(
		"INS_STACK_FLAG_DISABLE_DH_ECDH",
		6),
	/** Disable session reuse. */
	DISABLE_SESSION_REUSE(
		"INS_STACK_FLAG_DISABLE_SESSION_REUSE",
		7),
	/** Include insecure cipher suites. */
	INCLUDE_INSECURE_CIPHER_SUITES(
		"INS_STACK_FLAG_INCLUDE_INSECURE_CIPHER_SUITES",
		8);




	private final String name;
	private final long id;

	private InsStackFlag(
		String name,
		int bit
	) {
		this.name = name;
		// The id is derived from the bit position, so reordering or renumbering constants changes
		// the ids that stored flag sets rely on.
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * Parse {@link InsStackFlag}s from the provided String.
	 *
	 * @param value String to parse
	 * @return Parsed {@link InsStackFlag}s
	 */
	public static PbOptional<InsStackFlag> fromString(String value) {
		// Delegates to the shared parser over all constants; adding a constant here makes it
		// parseable without further changes.
		return PbIdEnums.fromString(value, InsStackFlag.values());
	}

	/**
	 * Parse {@link InsStackFlag}s from the provided String Optional.
	 *
	 * @param value String Optional to parse
	 * @return Parsed {@link InsStackFlag}s
	 */
	public static PbOptional<InsStackFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, InsStackFlag.values());
	}




	/**
	 * Normalize Iterable to ImmutableSet&lt;InsStackFlag&gt;.
	 * @param values Iterable
	 * @return ImmutableSet&lt;InsStackFlag&gt;
	 */
	public static ImmutableSet<InsStackFlag> normalize(Iterable<InsStackFlag> values) {
		// Rejects a null iterable up front; the result is an immutable enum set, so duplicates
		// collapse and ordering follows declaration order.
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}

}
