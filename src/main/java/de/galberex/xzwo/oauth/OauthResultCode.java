package de.galberex.xzwo.oauth;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Outcome of the last OAuth authorization attempt; NULL means none was made yet. Every code other than NULL and AUTHORIZED is an error (RFC 6749 error codes and a transport failure).
 */
public enum OauthResultCode implements PbIdEnum {
	/**
	 * Ids follow declaration order from 0 to 9. NULL alone stands for no attempt yet, so it counts
	 * neither as success nor as error.
	 */
	NULL("OAUTH_RESULT_CODE_NULL", 0),
	AUTHORIZED("OAUTH_RESULT_CODE_AUTHORIZED", 1),
	INVALID_REQUEST("OAUTH_RESULT_CODE_INVALID_REQUEST", 2),
	INVALID_CLIENT("OAUTH_RESULT_CODE_INVALID_CLIENT", 3),
	INVALID_GRANT("OAUTH_RESULT_CODE_INVALID_GRANT", 4),
	UNAUTHORIZED_CLIENT("OAUTH_RESULT_CODE_UNAUTHORIZED_CLIENT", 5),
	UNSUPPORTED_GRANT_TYPE("OAUTH_RESULT_CODE_UNSUPPORTED_GRANT_TYPE", 6),
	INVALID_SCOPE("OAUTH_RESULT_CODE_INVALID_SCOPE", 7),
	SERVER_ERROR("OAUTH_RESULT_CODE_SERVER_ERROR", 8),
	TRANSPORT_ERROR("OAUTH_RESULT_CODE_TRANSPORT_ERROR", 9);

	private final String name;
	private final long id;

	/**
	 * The id is the numeric code and name the text form; toString returns name, not the constant's
	 * Java name.
	 */
	private OauthResultCode(String name, long id) {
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

	/**
	 * Both overloads search values(), so NULL is among the candidates like any other code.
	 */
	public static PbOptional<OauthResultCode> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<OauthResultCode> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<OauthResultCode> normalize(final Iterable<OauthResultCode> values) {
		PbArguments.checkNotNull(values, "values");

		// An empty input gives an empty set. The result is a new immutable set, so later changes
		// to the input do not reach it.
		return Sets.immutableEnumSet(values);
	}
}
