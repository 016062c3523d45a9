/*
 * Turns a SipsnIri into filter types by decoding it as a SIP IRI with SipbnSipIri.decode and
 * passing the decoded host to SipsnHostUtils. A decode failure and a host the filter rejects both
 * end as an empty optional, so callers cannot tell the two apart.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * static utilities for {@link SipsnIri}
 */
@SuppressWarnings({ "javadoc" })
public final class SipsnIriUtils {

	public static PbOptional<InFilterEntryHost> toInFilterEntryHost(final PbOptional<SipsnIri> iri) {
		PbArguments.checkNotNull(iri, "iri");
		if (!iri.isPresent()) {
			return PbOptional.empty();
		}
		return toInFilterEntryHost(iri.get());
	}

	public static PbOptional<InFilterEntryHost> toInFilterEntryHost(final SipsnIri iri) {
		final SipbnSipIri decodedIri;
		try {
			// Decoding fails for an IRI that is not a valid SIP IRI; that case returns empty
			// without throwing.
			decodedIri = SipbnSipIri.decode(iri);
		} catch (final PbParsingException e) {
			return PbOptional.empty();
		}
		return SipsnHostUtils.toInFilterEntryHost(decodedIri.getHost());
	}

	public static PbOptional<InFilterEntry> toInFilterEntry(final SipsnIri iri) {
		try {
			final SipbnSipIri bnIri = SipbnSipIri.decode(iri);
			// The try covers both the decode and the conversion, so any PbParsingException in
			// either one ends as an empty result.
			return SipsnHostUtils.toInFilterEntry(bnIri.getHost());
		} catch (final PbParsingException e) {
			return PbOptional.empty();
		}
	}

	private SipsnIriUtils() {}

}
