package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.base.UnimplementedEnumError;

/**
 * A wrapper class for the community response. 
 */
public final class CommunityRequestServiceLodResponse {

	private static final String STATUS_PREFIX = "status:";
	private static final String LICENCE_PREFIX = "license:";

	/**
	 * Returns the specified string as an {@link CommunityRequestServiceLodResponse}.
	 * @param source the string
	 * @return the {@link CommunityRequestServiceLodResponse} represented by the specified string
	 * @throws ParsingException if the string does not contain a valid {@link CommunityRequestServiceLodResponse}
	 */
	public static final CommunityRequestServiceLodResponse valueOf(
			String source)
					throws PbParsingException {

		PbArguments.checkNotNull(source, "source");

		// Trimming first means leading blank lines or spaces cannot push the status line away from
		// index 0.
		source = source.trim();
		
		// get status line 
		
		final String[] sourceLines = source.split("[\r\n]+");
		
		// Splitting on runs of CR and LF handles both line-ending styles and skips blank lines
		// between entries.
		if (sourceLines.length == 0) {
			throw PbParsingException.newInstance("Status not found.");
		}

		// The status line must be the first line; a status line placed later is rejected below as
		// an invalid prefix.
		final String statusLine = sourceLines[0].trim();
		
		// The prefix match ignores case, so "Status:" and "STATUS:" are accepted as well.
		if (!PbStrings.startsWithIgnoreCase(statusLine, STATUS_PREFIX)) {
			throw PbParsingException.newInstance("Invalid status prefix: " + statusLine);
		}
		
		// get status
		
		final String statusStr = statusLine.substring(STATUS_PREFIX.length()).trim();
		
		// The text after the prefix must name a known status code; anything else is a parse error
		// rather than a default status.
		final PbOptional<CommunityRequestServiceStatusCode> status = CommunityRequestServiceStatusCode.fromString(statusStr);

		if (!status.isPresent()) {
			throw PbParsingException.newInstance("Invalid status: " + statusStr);
		}

		// try to return instance without license URL
		
		if (status.get() != CommunityRequestServiceStatusCode.OKAY) {
			
			// Every non-OKAY status returns a shared, pre-built instance without a licence URL,
			// and any following lines are ignored.
			switch (status.get()) {

			case KEY_REQUIRED:					return KEY_REQUIRED_RESPONSE;
			case MAC_REQUIRED:					return MAC_REQUIRED_RESPONSE;
			case EMAIL_REQUIRED:				return EMAIL_REQUIRED_RESPONSE;
			case COMPANY_REQUIRED:				return COMPANY_REQUIRED_RESPONSE;
			case INVALID_KEY:					return INVALID_KEY_RESPONSE;
			case INVALID_MAC_ADDRESS:			return INVALID_MAC_ADDRESS_RESPONSE;
			case INVALID_EMAIL_ADDRESS:			return INVALID_EMAIL_ADDRESS_RESPONSE;
			case TESTLICENCE:					return TESTLICENCE_RESPONSE;
			case MAX_ACTIVATIONS_REACHED:		return MAX_ACTIVATIONS_REACHED_RESPONSE;
			case UNKNOWN_ERROR:					return UNKNOWN_ERROR_RESPONSE;

			default:
				// Reached only if a status code is added to the enum without a case here.
				throw new UnimplementedEnumError(status.get());
			}
		}

		// else -> 'status.get() == CommunityRequestServiceStatusCode.OKAY' -> look for license URL line
		
		String licenceStr = null;
		
		// Scanning starts after the status line. If several licence lines are present, the last
		// one wins because each match overwrites the previous one.
		for (int i = 1; i < sourceLines.length; i++) {

			final String sourceLine = sourceLines[i].trim();

			if (PbStrings.startsWithIgnoreCase(sourceLine, LICENCE_PREFIX)) {
				licenceStr = sourceLine.substring(LICENCE_PREFIX.length()).trim();
			}
		}

		// OKAY without a licence line is a parse error, so an OKAY response built by valueOf
		// always has a URL present.
		if (licenceStr == null) {
			throw PbParsingException.newInstance("Licence URL not found.");
		}

		// A licence line with nothing after the prefix is rejected separately from a missing line.
		if (licenceStr.isEmpty()) {
			throw PbParsingException.newInstance("Licence URL is empty.");
		}
		
		return new CommunityRequestServiceLodResponse(status.get(), licenceStr);
	}
	
	/**
	 * Constructs a new {@link CommunityRequestServiceLodResponse} with the specified parameters.
	 * This constructor may be used for {@link CommunityRequestServiceLodResponse}s which do not contain a licence URL.
	 * @param status the status code.
	 */
	private CommunityRequestServiceLodResponse(
			CommunityRequestServiceStatusCode status) {
		
		PbArguments.checkNotNull(status, "status");
		
		this.status = status;
		// Responses built with this constructor report no licence URL.
		this.licenceUrl = PbOptional.empty();
	}

	/**
	 * Constructs a new {@link CommunityRequestServiceLodResponse} with the specified parameters.
	 * This constructor may be used for {@link CommunityRequestServiceLodResponse}s having a licence URL.
	 * @param status the status code.
	 * @param licenceUrl the licence URL.
	 */
	private CommunityRequestServiceLodResponse(
			final CommunityRequestServiceStatusCode status,
			final String licenceUrl) {

		PbArguments.checkNotNull(status, "status");

		this.status = status;
		this.licenceUrl = PbOptional.of(licenceUrl);
	}

	/**
	 * Returns the status code.
	 * @return the status code.
	 */
	public CommunityRequestServiceStatusCode getStatus() {
		
		return status;
	}
	private final CommunityRequestServiceStatusCode status;

	/**
	 * Returns the licence URL.
	 * @return the licence URL, if any.
	 */
	public PbOptional<String> getLicenceUrl() {
		
		return licenceUrl;
	}
	private final PbOptional<String> licenceUrl;
	
	// Pre-initialized responses for the status codes without a licence URL.
	
	private static final CommunityRequestServiceLodResponse KEY_REQUIRED_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.KEY_REQUIRED);
	/**
	 * These shared instances are created in static initialisation, which runs before any call to
	 * valueOf can use them.
	 */
	private static final CommunityRequestServiceLodResponse MAC_REQUIRED_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.MAC_REQUIRED);
	private static final CommunityRequestServiceLodResponse EMAIL_REQUIRED_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.EMAIL_REQUIRED);
	private static final CommunityRequestServiceLodResponse COMPANY_REQUIRED_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.COMPANY_REQUIRED);
	private static final CommunityRequestServiceLodResponse INVALID_KEY_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.INVALID_KEY);
	private static final CommunityRequestServiceLodResponse INVALID_MAC_ADDRESS_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.INVALID_MAC_ADDRESS);
	private static final CommunityRequestServiceLodResponse INVALID_EMAIL_ADDRESS_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.INVALID_EMAIL_ADDRESS);
	private static final CommunityRequestServiceLodResponse TESTLICENCE_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.TESTLICENCE);
	private static final CommunityRequestServiceLodResponse MAX_ACTIVATIONS_REACHED_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.MAX_ACTIVATIONS_REACHED);
	private static final CommunityRequestServiceLodResponse UNKNOWN_ERROR_RESPONSE = new CommunityRequestServiceLodResponse(CommunityRequestServiceStatusCode.UNKNOWN_ERROR);

	// hash code

	/**
	 * Returns the hash code for this {@link CommunityRequestServiceLodResponse}.
	 * @return the hash code.
	 */
	@Override
	public int hashCode() {

		// The hash is computed lazily and cached; a computed result of 0 is simply recomputed on
		// each call, which stays correct because the fields are final.
		int result = hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;
			result = (prime * result) + this.status.hashCode();
			result = (prime * result) + this.licenceUrl.hashCode();

			hash = result;
		}

		return result;
	}
	private int hash;

	/**
	 * Returns whether this {@link CommunityRequestServiceLodResponse} equals the specified
	 * <code>object</code>.
	 * @param object the <code>unknwon</code> object
	 * @return whether the {@link CommunityRequestServiceLodResponse}s are equivalent
	 */
	@Override
	public boolean equals(
			final Object object) {

		if (this == object) {
			return true;
		}

		if (!(object instanceof CommunityRequestServiceLodResponse)) {
			return false;
		}

		final CommunityRequestServiceLodResponse other = (CommunityRequestServiceLodResponse) object;

		// Cached hashes are compared only when both are already computed, since 0 means "not yet
		// computed"; different values mean the objects cannot be equal.
		if (this.hash != 0 && other.hash != 0) {

			if (this.hash != other.hash) {
				return false;
			}
		}

		if (!this.status.equals(other.status)) {
			return false;
		}

		if (!this.licenceUrl.equals(other.licenceUrl)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a string which represents the {@link CommunityRequestServiceLodResponse}.
	 * @return returns the string
	 */
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();

		// The output looks like "status: OKAY" with an optional "license: <url>" line, which
		// valueOf reads back.
		sb.append(STATUS_PREFIX);
		sb.append(' ');
		sb.append(this.status);

		if (this.licenceUrl.isPresent()) {

			sb.append('\n');
			sb.append(LICENCE_PREFIX);
			sb.append(' ');
			sb.append(this.licenceUrl.get());
		}
		
		return sb.toString();
	}
}
