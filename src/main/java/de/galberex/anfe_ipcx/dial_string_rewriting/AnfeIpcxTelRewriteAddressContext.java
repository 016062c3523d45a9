package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Each constant pairs a store name with a fixed numeric id; the names are what context sets write
 * and read back.
 */
public enum AnfeIpcxTelRewriteAddressContext implements PbIdEnum
{
	/** Signals an empty set of address context values. */
	UNSPECIFIED("unspecified", 0L),

	/** Signals a rewriting for the session source. */
	SOURCE("sessionSource", 1L),

	/** Signals a rewriting for the session asserted source. */
	ASSERTED("sessionAsserted", 2L),

	/** Signals a rewriting for the session destination. */
	DESTINATION("sessionDestination", 3L),

	/** Signals a rewriting for the session connected party. */
	CONNECTED("sessionConnected", 4L),

	/** Signals a rewriting for the session elin. */
	ELIN("sessionElin", 5L),

	/** Signals a rewriting for the session redirect history */
	REDIRECT_HISTORY("sessionRedirectHistory", 6L),

	/** Signals a rewriting for the session transferrer. */
	TRANSFERRER("sessionTransferrer", 7L),

	/** Signals a rewriting for the session redirection reason. */
	REASON_REDIRECTION("reasonRedirection", 8L),

	/** Signals a rewriting for the session selected reason. */
	REASON_SELECTED("reasonSelected", 9L),

	/** Signals a rewriting for the message waiting indication source. */
	MWI_SOURCE("mwiSource", 10L),

	/** Signals a rewriting for the message waiting indication destination. */
	MWI_DESTINATION("mwiDestination", 11L);


	AnfeIpcxTelRewriteAddressContext(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	@Override
	public long id()
	{
		return this.id;
	}

	public static PbOptional<AnfeIpcxTelRewriteAddressContext> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxTelRewriteAddressContext> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Produces an enum set, so duplicates are dropped and iteration follows declaration order
	 * regardless of input order. For example, DESTINATION, SOURCE, DESTINATION becomes SOURCE,
	 * DESTINATION.
	 */
	public static ImmutableSet<AnfeIpcxTelRewriteAddressContext> normalize(final Iterable<AnfeIpcxTelRewriteAddressContext> values)
	{
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}


	private final String name;
	private final long id;
}
