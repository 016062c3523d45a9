package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

import java.util.HashSet;

/**
 * A SIP response status code in the range 100..999, optionally carrying a reason phrase.
 * <p>
 * {@link #fromInt(PbOptional)}, {@link #fromInt(int)} and
 * {@link #newInstance(int)} return cached instances; the known status codes carry
 * their recommended reason phrase, all other codes carry none.
 */
public final class SipsnStatusCode implements Comparable<SipsnStatusCode> {

	public static final int MIN_STATUS_CODE_INT = 100;
	public static final int MAX_STATUS_CODE_INT = 999;

	public static final SipsnStatusCode TRYING = new SipsnStatusCode(100, "Trying");
	public static final SipsnStatusCode RINGING = new SipsnStatusCode(180, "Ringing");
	public static final SipsnStatusCode CALL_IS_BEING_FORWARDED = new SipsnStatusCode(181, "Call is being forwarded");
	public static final SipsnStatusCode QUEUED = new SipsnStatusCode(182, "Queued");
	public static final SipsnStatusCode SESSION_PROGRESS = new SipsnStatusCode(183, "Session progress");

	public static final SipsnStatusCode SUCCESS = new SipsnStatusCode(200, "OK");
	public static final SipsnStatusCode ACCEPTED = new SipsnStatusCode(202, "Accepted");

	public static final SipsnStatusCode MULTIPLE_CHOICES = new SipsnStatusCode(300, "Multiple choices");
	public static final SipsnStatusCode MOVED_PERMANENTLY = new SipsnStatusCode(301, "Moved permanently");
	public static final SipsnStatusCode MOVED_TEMPORARILY = new SipsnStatusCode(302, "Moved temporarily");
	public static final SipsnStatusCode USE_PROXY = new SipsnStatusCode(305, "Use proxy");
	public static final SipsnStatusCode ALTERNATIVE_SERVICE = new SipsnStatusCode(380, "Alternative service");

	public static final SipsnStatusCode BAD_REQUEST = new SipsnStatusCode(400, "Bad request");
	public static final SipsnStatusCode UNAUTHORIZED = new SipsnStatusCode(401, "Unauthorized");
	public static final SipsnStatusCode PAYMENT_REQUIRED = new SipsnStatusCode(402, "Payment required");
	public static final SipsnStatusCode FORBIDDEN = new SipsnStatusCode(403, "Forbidden");
	public static final SipsnStatusCode NOT_FOUND = new SipsnStatusCode(404, "Not found");
	public static final SipsnStatusCode METHOD_NOT_ALLOWED = new SipsnStatusCode(405, "Method not allowed");
	public static final SipsnStatusCode NOT_ACCEPTABLE = new SipsnStatusCode(406, "Not acceptable");
	public static final SipsnStatusCode PROXY_AUTHENTICATION_REQUIRED = new SipsnStatusCode(407, "Proxy authentication required");
	public static final SipsnStatusCode REQUEST_TIMEOUT = new SipsnStatusCode(408, "Request timeout");
	public static final SipsnStatusCode CONFLICT = new SipsnStatusCode(409, "Conflict");
	public static final SipsnStatusCode GONE = new SipsnStatusCode(410, "Gone");
	public static final SipsnStatusCode LENGTH_REQUIRED = new SipsnStatusCode(412, "Length required");
	public static final SipsnStatusCode REQUEST_ENTITY_TOO_LONG = new SipsnStatusCode(413, "Request entity too long");
	public static final SipsnStatusCode REQUEST_IRI_TOO_LONG = new SipsnStatusCode(414, "Request-URI too large");
	public static final SipsnStatusCode UNSUPPORTED_MEDIA_TYPE = new SipsnStatusCode(415, "Unsupported media type");
	public static final SipsnStatusCode UNSUPPORTED_IRI_SCHEME = new SipsnStatusCode(416, "Unsupported URI scheme");
	public static final SipsnStatusCode BAD_EXTENSION = new SipsnStatusCode(420, "Bad extension");
	public static final SipsnStatusCode EXTENSION_REQUIRED = new SipsnStatusCode(421, "Extension required");
	public static final SipsnStatusCode SESSION_INTERVAL_TOO_SMALL = new SipsnStatusCode(422, "Session interval too small");
	public static final SipsnStatusCode INTERVAL_TOO_BRIEF = new SipsnStatusCode(423, "Interval too brief");
	public static final SipsnStatusCode BAD_LOCATION_INFORMATION = new SipsnStatusCode(424, "Bad Location Information");
	public static final SipsnStatusCode PROVIDE_REFERRER_IDENTITY = new SipsnStatusCode(429, "Provide referrer identity");
	public static final SipsnStatusCode TEMPORARILY_NOT_AVAILABLE = new SipsnStatusCode(480, "Temporarily not available");
	public static final SipsnStatusCode CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST = new SipsnStatusCode(481, "Call leg/transaction does not exist");
	public static final SipsnStatusCode LOOP_DETECTED = new SipsnStatusCode(482, "Loop detected");
	public static final SipsnStatusCode TOO_MANY_HOPS = new SipsnStatusCode(483, "Too many hops");
	public static final SipsnStatusCode ADDRESS_INCOMPLETE = new SipsnStatusCode(484, "Address incomplete");
	public static final SipsnStatusCode AMBIGUOUS = new SipsnStatusCode(485, "Ambiguous");
	public static final SipsnStatusCode BUSY_HERE = new SipsnStatusCode(486, "Busy here");
	public static final SipsnStatusCode REQUEST_TERMINATED = new SipsnStatusCode(487, "Request terminated");
	public static final SipsnStatusCode NOT_ACCEPTABLE_HERE = new SipsnStatusCode(488, "Not acceptable here");
	public static final SipsnStatusCode BAD_EVENT = new SipsnStatusCode(489, "Bad event");
	public static final SipsnStatusCode REQUEST_PENDING = new SipsnStatusCode(491, "Request pending");
	public static final SipsnStatusCode UNDECIPHERABLE = new SipsnStatusCode(493, "Undecipherable");

	public static final SipsnStatusCode INTERNAL_SERVER_ERROR = new SipsnStatusCode(500, "Internal server error");
	public static final SipsnStatusCode NOT_IMPLEMENTED = new SipsnStatusCode(501, "Not implemented");
	public static final SipsnStatusCode BAD_GATEWAY = new SipsnStatusCode(502, "Bad gateway");
	public static final SipsnStatusCode SERVICE_UNAVAILABLE = new SipsnStatusCode(503, "Service unavailable");
	public static final SipsnStatusCode SERVER_TIMEOUT = new SipsnStatusCode(504, "Server timeout");
	public static final SipsnStatusCode SIP_VERSION_NOT_SUPPORTED = new SipsnStatusCode(505, "SIP version not supported");
	public static final SipsnStatusCode MESSAGE_TOO_LARGE = new SipsnStatusCode(513, "Message too large");
	public static final SipsnStatusCode PRECONDITION_FAILED = new SipsnStatusCode(580, "Precondition failed");

	public static final SipsnStatusCode BUSY_EVERYWHERE = new SipsnStatusCode(600, "Busy everywhere");
	public static final SipsnStatusCode DECLINE = new SipsnStatusCode(603, "Decline");
	public static final SipsnStatusCode DOES_NOT_EXIST_ANYWHERE = new SipsnStatusCode(604, "Does not exist anywhere");
	public static final SipsnStatusCode GLOBALLY_NOT_ACCEPTABLE = new SipsnStatusCode(606, "Not acceptable");

	/**
	 * These sets are built with ImmutableSortedSet.of, which orders by compareTo, so every
	 * constant they list must already be constructed. Static fields run in textual order, so a new
	 * constant has to be declared above these sets, not below them.
	 */
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_INFORMATIONAL_STATUS_CODES = ImmutableSortedSet.of(
																														TRYING, RINGING, CALL_IS_BEING_FORWARDED,
																														QUEUED, SESSION_PROGRESS);
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_SUCCESS_STATUS_CODES = ImmutableSortedSet.of(SUCCESS, ACCEPTED);
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_REDIRECTION_STATUS_CODES = ImmutableSortedSet.of(MULTIPLE_CHOICES, MOVED_PERMANENTLY,
																															MOVED_TEMPORARILY, USE_PROXY,
																														ALTERNATIVE_SERVICE);
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_CLIENT_ERROR_STATUS_CODES = ImmutableSortedSet.of(BAD_REQUEST, UNAUTHORIZED,
																														PAYMENT_REQUIRED, FORBIDDEN, NOT_FOUND,
																														METHOD_NOT_ALLOWED, NOT_ACCEPTABLE,
																														PROXY_AUTHENTICATION_REQUIRED, REQUEST_TIMEOUT,
																														CONFLICT, GONE, LENGTH_REQUIRED,
																														REQUEST_ENTITY_TOO_LONG, REQUEST_IRI_TOO_LONG,
																														UNSUPPORTED_MEDIA_TYPE, UNSUPPORTED_IRI_SCHEME,
																														BAD_EXTENSION, EXTENSION_REQUIRED,
																														SESSION_INTERVAL_TOO_SMALL, INTERVAL_TOO_BRIEF,
																														BAD_LOCATION_INFORMATION, PROVIDE_REFERRER_IDENTITY,
																														TEMPORARILY_NOT_AVAILABLE,
																														CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST,
																														LOOP_DETECTED, TOO_MANY_HOPS, ADDRESS_INCOMPLETE, AMBIGUOUS,
																														BUSY_HERE, REQUEST_TERMINATED, NOT_ACCEPTABLE_HERE,
																														BAD_EVENT, REQUEST_PENDING, UNDECIPHERABLE);
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_SERVER_ERROR_STATUS_CODES = ImmutableSortedSet.of(INTERNAL_SERVER_ERROR,
																														NOT_IMPLEMENTED, BAD_GATEWAY,
																														SERVICE_UNAVAILABLE, SERVER_TIMEOUT,
																														SIP_VERSION_NOT_SUPPORTED,
																														MESSAGE_TOO_LARGE,
																														PRECONDITION_FAILED);
	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_GLOBAL_FAILURE_STATUS_CODES = ImmutableSortedSet.of(BUSY_EVERYWHERE, DECLINE,
																														DOES_NOT_EXIST_ANYWHERE,
																														GLOBALLY_NOT_ACCEPTABLE);

	public static final ImmutableSortedSet<SipsnStatusCode> KNOWN_STATUS_CODES;

	public static final ImmutableSortedSet<SipsnStatusCode> ALL_STATUS_CODES;

	static {
		final HashSet<SipsnStatusCode> knownStatusCodesBuilder = new HashSet<>();
		knownStatusCodesBuilder.addAll(KNOWN_INFORMATIONAL_STATUS_CODES);
		knownStatusCodesBuilder.addAll(KNOWN_SUCCESS_STATUS_CODES);
		knownStatusCodesBuilder.addAll(KNOWN_REDIRECTION_STATUS_CODES);
		knownStatusCodesBuilder.addAll(KNOWN_CLIENT_ERROR_STATUS_CODES);
		knownStatusCodesBuilder.addAll(KNOWN_SERVER_ERROR_STATUS_CODES);
		knownStatusCodesBuilder.addAll(KNOWN_GLOBAL_FAILURE_STATUS_CODES);
		// The sets are merged through a HashSet and then copied, so the final set is ordered by
		// compareTo (ascending code). A code listed in two category sets would appear only once,
		// because equality is by code alone.
		KNOWN_STATUS_CODES = ImmutableSortedSet.copyOf(knownStatusCodesBuilder);
	}

	/**
	 * There is one slot per code in 100..999, which gives a length of 900. A code maps to index
	 * code - MIN_STATUS_CODE_INT, so 100 goes to 0, 486 to 386 and 999 to 899. This field is
	 * declared after the constants, so their intValue() is available when the block below runs.
	 */
	private static final SipsnStatusCode[] CACHE = new SipsnStatusCode[(MAX_STATUS_CODE_INT - MIN_STATUS_CODE_INT) + 1];

	static {
		// Every named constant must be placed here as well as in its category set. A constant left
		// out here would still be replaced by a phrase-less instance in the loop below, and
		// newInstance would then not return the constant.
		CACHE[TRYING.intValue() - MIN_STATUS_CODE_INT] = TRYING;
		CACHE[RINGING.intValue() - MIN_STATUS_CODE_INT] = RINGING;
		CACHE[CALL_IS_BEING_FORWARDED.intValue() - MIN_STATUS_CODE_INT] = CALL_IS_BEING_FORWARDED;
		CACHE[QUEUED.intValue() - MIN_STATUS_CODE_INT] = QUEUED;
		CACHE[SESSION_PROGRESS.intValue() - MIN_STATUS_CODE_INT] = SESSION_PROGRESS;

		CACHE[SUCCESS.intValue() - MIN_STATUS_CODE_INT] = SUCCESS;
		CACHE[ACCEPTED.intValue() - MIN_STATUS_CODE_INT] = ACCEPTED;

		CACHE[MULTIPLE_CHOICES.intValue() - MIN_STATUS_CODE_INT] = MULTIPLE_CHOICES;
		CACHE[MOVED_PERMANENTLY.intValue() - MIN_STATUS_CODE_INT] = MOVED_PERMANENTLY;
		CACHE[MOVED_TEMPORARILY.intValue() - MIN_STATUS_CODE_INT] = MOVED_TEMPORARILY;
		CACHE[USE_PROXY.intValue() - MIN_STATUS_CODE_INT] = USE_PROXY;
		CACHE[ALTERNATIVE_SERVICE.intValue() - MIN_STATUS_CODE_INT] = ALTERNATIVE_SERVICE;

		CACHE[BAD_REQUEST.intValue() - MIN_STATUS_CODE_INT] = BAD_REQUEST;
		CACHE[UNAUTHORIZED.intValue() - MIN_STATUS_CODE_INT] = UNAUTHORIZED;
		CACHE[PAYMENT_REQUIRED.intValue() - MIN_STATUS_CODE_INT] = PAYMENT_REQUIRED;
		CACHE[FORBIDDEN.intValue() - MIN_STATUS_CODE_INT] = FORBIDDEN;
		CACHE[NOT_FOUND.intValue() - MIN_STATUS_CODE_INT] = NOT_FOUND;
		CACHE[METHOD_NOT_ALLOWED.intValue() - MIN_STATUS_CODE_INT] = METHOD_NOT_ALLOWED;
		CACHE[NOT_ACCEPTABLE.intValue() - MIN_STATUS_CODE_INT] = NOT_ACCEPTABLE;
		CACHE[PROXY_AUTHENTICATION_REQUIRED.intValue() - MIN_STATUS_CODE_INT] = PROXY_AUTHENTICATION_REQUIRED;
		CACHE[REQUEST_TIMEOUT.intValue() - MIN_STATUS_CODE_INT] = REQUEST_TIMEOUT;
		CACHE[CONFLICT.intValue() - MIN_STATUS_CODE_INT] = CONFLICT;
		CACHE[GONE.intValue() - MIN_STATUS_CODE_INT] = GONE;
		CACHE[LENGTH_REQUIRED.intValue() - MIN_STATUS_CODE_INT] = LENGTH_REQUIRED;
		CACHE[REQUEST_ENTITY_TOO_LONG.intValue() - MIN_STATUS_CODE_INT] = REQUEST_ENTITY_TOO_LONG;
		CACHE[REQUEST_IRI_TOO_LONG.intValue() - MIN_STATUS_CODE_INT] = REQUEST_IRI_TOO_LONG;
		CACHE[UNSUPPORTED_MEDIA_TYPE.intValue() - MIN_STATUS_CODE_INT] = UNSUPPORTED_MEDIA_TYPE;
		CACHE[UNSUPPORTED_IRI_SCHEME.intValue() - MIN_STATUS_CODE_INT] = UNSUPPORTED_IRI_SCHEME;
		CACHE[BAD_EXTENSION.intValue() - MIN_STATUS_CODE_INT] = BAD_EXTENSION;
		CACHE[EXTENSION_REQUIRED.intValue() - MIN_STATUS_CODE_INT] = EXTENSION_REQUIRED;
		CACHE[SESSION_INTERVAL_TOO_SMALL.intValue() - MIN_STATUS_CODE_INT] = SESSION_INTERVAL_TOO_SMALL;
		CACHE[INTERVAL_TOO_BRIEF.intValue() - MIN_STATUS_CODE_INT] = INTERVAL_TOO_BRIEF;
		CACHE[BAD_LOCATION_INFORMATION.intValue() - MIN_STATUS_CODE_INT] = BAD_LOCATION_INFORMATION;
		CACHE[PROVIDE_REFERRER_IDENTITY.intValue() - MIN_STATUS_CODE_INT] = PROVIDE_REFERRER_IDENTITY;
		CACHE[TEMPORARILY_NOT_AVAILABLE.intValue() - MIN_STATUS_CODE_INT] = TEMPORARILY_NOT_AVAILABLE;
		CACHE[CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST.intValue() - MIN_STATUS_CODE_INT] = CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST;
		CACHE[LOOP_DETECTED.intValue() - MIN_STATUS_CODE_INT] = LOOP_DETECTED;
		CACHE[TOO_MANY_HOPS.intValue() - MIN_STATUS_CODE_INT] = TOO_MANY_HOPS;
		CACHE[ADDRESS_INCOMPLETE.intValue() - MIN_STATUS_CODE_INT] = ADDRESS_INCOMPLETE;
		CACHE[AMBIGUOUS.intValue() - MIN_STATUS_CODE_INT] = AMBIGUOUS;
		CACHE[BUSY_HERE.intValue() - MIN_STATUS_CODE_INT] = BUSY_HERE;
		CACHE[REQUEST_TERMINATED.intValue() - MIN_STATUS_CODE_INT] = REQUEST_TERMINATED;
		CACHE[NOT_ACCEPTABLE_HERE.intValue() - MIN_STATUS_CODE_INT] = NOT_ACCEPTABLE_HERE;
		CACHE[BAD_EVENT.intValue() - MIN_STATUS_CODE_INT] = BAD_EVENT;
		CACHE[REQUEST_PENDING.intValue() - MIN_STATUS_CODE_INT] = REQUEST_PENDING;
		CACHE[UNDECIPHERABLE.intValue() - MIN_STATUS_CODE_INT] = UNDECIPHERABLE;

		CACHE[INTERNAL_SERVER_ERROR.intValue() - MIN_STATUS_CODE_INT] = INTERNAL_SERVER_ERROR;
		CACHE[NOT_IMPLEMENTED.intValue() - MIN_STATUS_CODE_INT] = NOT_IMPLEMENTED;
		CACHE[BAD_GATEWAY.intValue() - MIN_STATUS_CODE_INT] = BAD_GATEWAY;
		CACHE[SERVICE_UNAVAILABLE.intValue() - MIN_STATUS_CODE_INT] = SERVICE_UNAVAILABLE;
		CACHE[SERVER_TIMEOUT.intValue() - MIN_STATUS_CODE_INT] = SERVER_TIMEOUT;
		CACHE[SIP_VERSION_NOT_SUPPORTED.intValue() - MIN_STATUS_CODE_INT] = SIP_VERSION_NOT_SUPPORTED;
		CACHE[MESSAGE_TOO_LARGE.intValue() - MIN_STATUS_CODE_INT] = MESSAGE_TOO_LARGE;
		CACHE[PRECONDITION_FAILED.intValue() - MIN_STATUS_CODE_INT] = PRECONDITION_FAILED;

		CACHE[BUSY_EVERYWHERE.intValue() - MIN_STATUS_CODE_INT] = BUSY_EVERYWHERE;
		CACHE[DECLINE.intValue() - MIN_STATUS_CODE_INT] = DECLINE;
		CACHE[DOES_NOT_EXIST_ANYWHERE.intValue() - MIN_STATUS_CODE_INT] = DOES_NOT_EXIST_ANYWHERE;
		CACHE[GLOBALLY_NOT_ACCEPTABLE.intValue() - MIN_STATUS_CODE_INT] = GLOBALLY_NOT_ACCEPTABLE;

		// fill the remaining slots with codes that have no reason phrase
		for (int index = 0; index < CACHE.length; index++) {
			// Only empty slots are filled, so the named constants placed above, with their reason
			// phrases, are kept. After this loop no slot is null, which lets newInstance index the
			// array without a null check.
			if (CACHE[index] == null) {
				CACHE[index] = new SipsnStatusCode(index + MIN_STATUS_CODE_INT);
			}
		}
		// This holds every code from 100 through 999, 900 elements in ascending order. Codes
		// without a name have an empty reason phrase.
		ALL_STATUS_CODES = ImmutableSortedSet.copyOf(CACHE);
	}

	private static final String STATUS_CODE_ARGUMENT_NAME = "statusCode";

	/**
	 * Retrieves the cached instance of a status code for a given integer.
	 * 
	 * @param statusCode an integer representing the status code.
	 * @return the object representing the status code.
	 */
	public static final SipsnStatusCode newInstance(int statusCode) {
		// An out-of-range value throws here. The fromInt overloads check the range first and
		// return empty instead.
		if (!SipsnStatusCode.isOk(statusCode)) {
			throw new IllegalArgumentException(
												"Invalid status code: " + statusCode);
		}
		// Codes with a name return the named constant, for example 404 returns NOT_FOUND. Every
		// other code in range returns the single instance created for it in the static block, so
		// repeated calls give the identical object.
		return CACHE[statusCode - MIN_STATUS_CODE_INT];
	}

	/**
	 * Retrieves the cached instance of a status code for a given optional integer.
	 * 
	 * @param statusCode an optional integer representing the status code.
	 * @return the object representing the status code, or empty if absent or out of range.
	 */
	public static PbOptional<SipsnStatusCode> fromInt(PbOptional<Integer> statusCode) {
		// A null optional is rejected. Only an empty optional maps to an empty result.
		PbArguments.checkNotNull(statusCode, STATUS_CODE_ARGUMENT_NAME);
		if (statusCode.isPresent()) {
			// This applies the same range rule as the int overload. For example, 42 gives empty
			// and 183 gives SESSION_PROGRESS.
			return fromInt(statusCode.get().intValue());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Retrieves the cached instance of a status code for a given integer.
	 * 
	 * @param statusCode an integer representing the status code.
	 * @return the object representing the status code, or empty if out of range.
	 */
	public static final PbOptional<SipsnStatusCode> fromInt(int statusCode) {
		// The range is checked before calling newInstance, so newInstance can never throw from
		// this path.
		if (SipsnStatusCode.isOk(statusCode)) {
			return PbOptional.of(newInstance(statusCode));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Possible status codes range from 1xx to 6xx, but currently not all of them are "defined" anyway. Thus the method will accept everything that falls into that range.
	 * 
	 * @param statusCode an integer representing accepted status code.
	 * @return <code>true</code> if the integer falls within the accepted range (100..999).
	 */
	public static final boolean isOk(int statusCode) {
		// Both bounds are inclusive. Codes 700..999 pass this check, but none of the category
		// predicates below returns true for them.
		return (MIN_STATUS_CODE_INT <= statusCode) && (statusCode <= MAX_STATUS_CODE_INT);
	}

	/**
	 * Builds a generic reason phrase for a status code.
	 * 
	 * @param statusCode a SIP status code.
	 * @return a default reason phrase containing the status code.
	 */
	public static String getReasonPhraseDefault(final SipsnStatusCode statusCode) {
		// This pads the number to three digits. For any instance of this class the code is at
		// least 100, so the result is the plain number, for example "Unknown reason 486".
		if (statusCode.intValue() < 10) {
			return "Unknown reason 00" + statusCode.intValue();
		}
		if (statusCode.intValue() < 100) {
			return "Unknown reason 0" + statusCode.intValue();
		}
		return "Unknown reason " + statusCode.intValue();
	}

	private final int statusCode;

	private final PbOptional<String> reasonPhrase;

	private SipsnStatusCode(int statusCode) {
		this(statusCode, PbOptional.empty());
	}

	private SipsnStatusCode(int statusCode, String reasonPhrase) {
		this(statusCode, PbOptional.of(reasonPhrase));
	}

	/**
	 * @param statusCode a SIP status code integer.
	 * @param reasonPhrase an optional reason for its return.
	 */
	private SipsnStatusCode(int statusCode, PbOptional<String> reasonPhrase) {
		// The constructors enforce the same range as isOk, so every instance, cached or named, has
		// a code in 100..999.
		if (!SipsnStatusCode.isOk(statusCode)) {
			throw new IllegalArgumentException(
												"Invalid status code: " + statusCode);
		}
		// The reason phrase may be empty but never null; getReasonPhrase relies on this.
		PbArguments.checkNotNull(reasonPhrase, "reasonPhrase");
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	/**
	 * @return the integer representation of the status code.
	 */
	public int intValue() {
		return statusCode;
	}

	/**
	 * @return <code>true</code> if the status code is an informative one.
	 */
	public boolean isInformational() {
		// Each category covers a full hundred block, so unnamed codes such as 199 count as well.
		// The category comes from the number, not from membership in the KNOWN_* sets.
		return (statusCode >= 100) && (statusCode <= 199);
	}

	/**
	 * @return <code>true</code> if the status code is an positive one.
	 */
	public boolean isSuccess() {
		return (statusCode >= 200) && (statusCode <= 299);
	}

	/**
	 * @return <code>true</code> if the status code is an redirection directive.
	 */
	public boolean isRedirection() {
		return (statusCode >= 300) && (statusCode <= 399);
	}

	/**
	 * @return <code>true</code> if the status code is an client error.
	 */
	public boolean isClientError() {
		return (statusCode >= 400) && (statusCode <= 499);
	}

	/**
	 * @return <code>true</code> if the status code is an server error.
	 */
	public boolean isServerError() {
		return (statusCode >= 500) && (statusCode <= 599);
	}

	/**
	 * @return <code>true</code> if the status code is an global failure.
	 */
	public boolean isGlobalFailure() {
		return (statusCode >= 600) && (statusCode <= 699);
	}

	/**
	 * @return the recommended reason phrase, or empty if none is known.
	 */
	public PbOptional<String> getReasonPhrase() {
		return reasonPhrase;
	}

	/**
	 * Returns a hash code based on the status code. Two separate instances of SipsnStatusCode with the same status code will have the same hash
	 * code.
	 * 
	 * @return A hash code based on the status code.
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// This returns the code itself, which stays consistent with equals because both ignore the
		// reason phrase.
		return statusCode;
	}

	/**
	 * Compares two SipsnStatusCode objects for equality. The result is true if and only if the argument is not null and is a SipsnStatusCode object with the same status code as
	 * this object; the reason phrase is ignored.
	 * 
	 * @param obj the object to compare this SipsnStatusCode against.
	 * @return true if the SipsnStatusCode are equal; false otherwise.
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnStatusCode)) {
			return false;
		}
		final SipsnStatusCode other = (SipsnStatusCode) obj;
		// Only the numeric code is compared. GLOBALLY_NOT_ACCEPTABLE (606) and NOT_ACCEPTABLE
		// (406) share a phrase but are not equal, and an instance with a phrase equals one without
		// a phrase if the codes match.
		if (statusCode != other.statusCode) {
			return false;
		}
		return true;
	}

	/**
	 * @return the text representation of the status code.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// This gives only the number, for example "486", never the reason phrase. Use
		// getReasonPhrase to get the text.
		return Integer.toString(statusCode);
	}

	@Override
	public int compareTo(SipsnStatusCode other) {
		// The ordering is by code only, which matches equals. The sorted sets above depend on this
		// for their ordering and for treating the same code as a duplicate.
		return PbIntegers.compare(statusCode, other.statusCode);
	}
}
