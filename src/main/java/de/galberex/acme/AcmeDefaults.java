/*
 * Enumerates preset ACME server profiles, each pairing a string name, an optional directory IRI
 * and the session options to use with that server; the name is what toString returns and what the
 * fromString lookups match against.
 */
package de.galberex.acme;

import de.galberex.acme.protocol.AcmeVersion;
import de.galberex.acme.session.AcmeSessionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.iri.Iri;

public enum AcmeDefaults
{
	/**
	 * STANDARD passes an empty URL, so its getUrl result is an empty optional rather than a parsed
	 * IRI.
	 */
	STANDARD("STANDARD", "", AcmeSessionOptions.getDefaultInstance()),
	LETS_ENCRYPT("LETS_ENCRYPT", "https://acme-v02.api.letsencrypt.org/directory",
			AcmeSessionOptions.getDefaultInstance())
	{

	},
	LETS_ENCRYPT_STAGING("LETS_ENCRYPT_STAGING", "https://acme-staging-v02.api.letsencrypt.org/directory",
			AcmeSessionOptions.getDefaultInstance()) {},
	ZERO_SSL("ZERO_SSL", "https://acme.zerossl.com/v2/DV90", AcmeSessionOptions.getDefaultInstance()),
	/**
	 * The only constant whose session options are built instead of taken from the default
	 * instance; it selects protocol version 1.
	 */
	GO_DADDY("GO_DADDY", "https://acme.godaddy.com/v1/acme/directory", AcmeSessionOptions.Builder.newInstance()
			.setVersion(AcmeVersion.VERSION_1).build()) {};

	private final String name;
	private final PbOptional<Iri> directoryUrl;
	private final AcmeSessionOptions sessionOptions;

	AcmeDefaults(String name, String directoryUrl, AcmeSessionOptions sessionOptions)
	{
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(directoryUrl, "directoryUrl");
		PbArguments.checkNotNull(sessionOptions, "sessionOptions");

		// An empty string yields an absent IRI; any other string is parsed into one.
		this.directoryUrl = !directoryUrl.isEmpty() ? PbOptional.of(Iri.newInstance(directoryUrl)) : PbOptional.empty();
		this.name = name;
		this.sessionOptions = sessionOptions;
	}

	public PbOptional<Iri> getUrl()
	{
		return directoryUrl;
	}

	public AcmeSessionOptions getSessionOptions()
	{
		return sessionOptions;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Looks the value up among all constants through Enums.fromString; the result is an optional,
	 * so callers handle a missing match themselves.
	 */
	public static PbOptional<AcmeDefaults> fromString(final String value)
	{
		return Enums.fromString(value, values());
	}

	public static PbOptional<AcmeDefaults> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}

}
