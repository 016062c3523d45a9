/*
 * Lists the OAuth 2.0 grant types, each with a stored text name and a numeric id, and converts
 * text to constants through PbIdEnums.
 */
package de.galberex.xzwo.oauth;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * OAuth 2.0 grant types an OAuth client can use.
 */
public enum OauthGrantType implements PbIdEnum {
	/**
	 * The text name, not the Java constant name, is what toString returns and what fromString
	 * matches against.
	 */
	CLIENT_CREDENTIALS("OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS", 0),
	MS_GRAPH_CLIENT_CREDENTIALS("OAUTH_GRANT_TYPE_MS_GRAPH_CLIENT_CREDENTIALS", 1);

	private final String name;
	private final long id;

	private OauthGrantType(String name, long id) {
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

	public static PbOptional<OauthGrantType> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<OauthGrantType> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<OauthGrantType> normalize(final Iterable<OauthGrantType> values) {
		PbArguments.checkNotNull(values, "values");

		// An empty iterable yields the empty set.
		return Sets.immutableEnumSet(values);
	}
}
