package de.galberex.web_server.auth;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The result of authentication.
 *
 * Enumeration:
 * <ul>
 * <li>{@code AUTHENTICATED}: User authenticated.</li>
 * <li>{@code UNAUTHENTICATED}: User not authenticated.</li>
 * <li>{@code UNAUTHENTICATED_AND_HANDLED}: User not authenticated and authentication handling should stop.</li>
 * <li>{@code SERVICE_UNAVAILABLE}: Authentication request cannot be handled at the moment.</li>
 * </ul>
 */
public enum WebServerAuthForwarderResult {
	AUTHENTICATED("AUTHENTICATED"),
	UNAUTHENTICATED("UNAUTHENTICATED"),
	UNAUTHENTICATED_AND_HANDLED("UNAUTHENTICATED_AND_HANDLED"),
	/**
	 * The string form of SERVICE_UNAVAILABLE is "QUEUE_FULL", not the constant name, so fromString
	 * expects "QUEUE_FULL".
	 */
	SERVICE_UNAVAILABLE("QUEUE_FULL");

	/**
	 * The string form is used by toString and read back by fromString; the constant names are not.
	 */
	private final String name;

	private WebServerAuthForwarderResult(String name) {
		this.name = name;
	}

    @Override
    public String toString() {
        return name;
    }

    /**
     * The inverse function of {@link #toString()}.
     *
     * @param value the string returned by {@link #toString()}
     * @return the corresponding value or {@link PbOptional#empty()}
     */
    public static PbOptional<WebServerAuthForwarderResult> fromString(String value) {
        // Matches against each value's toString, so changing a name string changes what this
        // accepts.
        return Enums.fromString(value, values());
    }

    /**
     * The inverse function of {@link #toString()}.
     *
     * @param value the optional string returned by {@link #toString()}
     * @return the corresponding value or {@link PbOptional#empty()}
     */
    public static PbOptional<WebServerAuthForwarderResult> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
