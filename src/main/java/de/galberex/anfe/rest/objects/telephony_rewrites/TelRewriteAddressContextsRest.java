/*
 * Names the address contexts a TelRewriteEntryRest can apply to, pairing each constant with its
 * JSON text, its TelRewriteAddressContexts value and a numeric id. toString gives the text that
 * the fromString overloads resolve through PbIdEnums, getAddressContext maps a constant to its
 * model value, and normalize turns any collection of constants into an immutable enum set.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;

/**
 * Address properties, a {@link TelRewriteEntryRest} can be applied to.
 * 
 */
public enum TelRewriteAddressContextsRest implements PbIdEnum {

	/**
	 * Ids run from 0 to 11 in declaration order; apart from "unspecified", each text is the
	 * context name in camel case with a session, reason or mwi prefix, e.g. SOURCE is
	 * "sessionSource".
	 */
	UNSPECIFIED("unspecified", TelRewriteAddressContexts.UNSPECIFIED, 0),
	SOURCE("sessionSource", TelRewriteAddressContexts.SOURCE, 1),
	ASSERTED("sessionAsserted", TelRewriteAddressContexts.ASSERTED, 2),
	DESTINATION("sessionDestination", TelRewriteAddressContexts.DESTINATION, 3),
	CONNECTED("sessionConnected", TelRewriteAddressContexts.CONNECTED, 4),
	ELIN("sessionElin", TelRewriteAddressContexts.ELIN, 5),
	REDIRECT_HISTORY("sessionRedirectHistory", TelRewriteAddressContexts.REDIRECT_HISTORY, 6),
	TRANSFERRER("sessionTransferrer", TelRewriteAddressContexts.TRANSFERRER, 7),
	REASON_REDIRECTION("reasonRedirection", TelRewriteAddressContexts.REASON_REDIRECTION, 8),
	REASON_SELECTED("reasonSelected", TelRewriteAddressContexts.REASON_SELECTED, 9),
	MWI_SOURCE("mwiSource", TelRewriteAddressContexts.MWI_SOURCE, 10),
	MWI_DESTINATION("mwiDestination", TelRewriteAddressContexts.MWI_DESTINATION, 11);

	private final String name;
	private final TelRewriteAddressContexts addressContext;
	private final long id;

	private TelRewriteAddressContextsRest(final String name, final TelRewriteAddressContexts addressContext, final long id) {
		this.name = name;
		this.addressContext = addressContext;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public TelRewriteAddressContexts getAddressContext() {
		return addressContext;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TelRewriteAddressContextsRest> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelRewriteAddressContextsRest> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so the same
	 * contexts give equal sets whatever order or repetition the input had.
	 */
	public static ImmutableSet<TelRewriteAddressContextsRest> normalize(final Iterable<TelRewriteAddressContextsRest> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

}
