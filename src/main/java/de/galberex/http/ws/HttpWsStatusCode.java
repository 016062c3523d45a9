/*
 * Wraps an int close status code as a value object, with named constants for the codes 1000 to
 * 1015 and 4000 to 4009. Public creation goes through range checks. newInstance accepts 1000 to
 * 4999 and newPrivateUseInstance only 4000 to 4999, and both throw IllegalArgumentException
 * otherwise. fromInt returns an empty optional for out-of-range codes instead of throwing.
 * Equality, hashing, ordering and toString all use only the numeric value.
 */
package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class HttpWsStatusCode implements Comparable<HttpWsStatusCode> {
    /**
     * The constants call the private constructor directly and are not returned by the factories,
     * which allocate new objects, so codes must be compared with equals rather than ==.
     */
    public static final HttpWsStatusCode NORMAL_CLOSURE = new HttpWsStatusCode(1000);
    public static final HttpWsStatusCode GOING_AWAY = new HttpWsStatusCode(1001);
    public static final HttpWsStatusCode PROTOCOL_ERROR = new HttpWsStatusCode(1002);
    public static final HttpWsStatusCode UNSUPPORTED_DATA = new HttpWsStatusCode(1003);
    public static final HttpWsStatusCode RESERVED = new HttpWsStatusCode(1004);

    public static final HttpWsStatusCode NO_STATUS_RECEIVED = new HttpWsStatusCode(1005);
    public static final HttpWsStatusCode ABNORMAL_CLOSURE = new HttpWsStatusCode(1006);
    public static final HttpWsStatusCode INVALID_FRAME = new HttpWsStatusCode(1007);
    public static final HttpWsStatusCode POLICY_VIOLATION = new HttpWsStatusCode(1008);
    public static final HttpWsStatusCode MESSAGE_TOO_BIG = new HttpWsStatusCode(1009);
    public static final HttpWsStatusCode MANDATORY_EXTENSION = new HttpWsStatusCode(1010);
    public static final HttpWsStatusCode INTERNAL_ERROR = new HttpWsStatusCode(1011);
    public static final HttpWsStatusCode SERVICE_RESTART = new HttpWsStatusCode(1012);
    public static final HttpWsStatusCode TRY_AGAIN_LATER = new HttpWsStatusCode(1013);
    public static final HttpWsStatusCode BAD_GATEWAY = new HttpWsStatusCode(1014);

    public static final HttpWsStatusCode TLS_HANDSHAKE = new HttpWsStatusCode(1015);

    /**
     * Private-use codes from the top range; the other codes from 4010 to 4999 are available
     * through newPrivateUseInstance.
     */
    public static final HttpWsStatusCode PRIVATE_USE_000 = new HttpWsStatusCode(4000);
    public static final HttpWsStatusCode PRIVATE_USE_001 = new HttpWsStatusCode(4001);
    public static final HttpWsStatusCode PRIVATE_USE_002 = new HttpWsStatusCode(4002);
    public static final HttpWsStatusCode PRIVATE_USE_003 = new HttpWsStatusCode(4003);
    public static final HttpWsStatusCode PRIVATE_USE_004 = new HttpWsStatusCode(4004);
    public static final HttpWsStatusCode PRIVATE_USE_005 = new HttpWsStatusCode(4005);
    public static final HttpWsStatusCode PRIVATE_USE_006 = new HttpWsStatusCode(4006);
    public static final HttpWsStatusCode PRIVATE_USE_007 = new HttpWsStatusCode(4007);
    public static final HttpWsStatusCode PRIVATE_USE_008 = new HttpWsStatusCode(4008);
    public static final HttpWsStatusCode PRIVATE_USE_009 = new HttpWsStatusCode(4009);

    public static HttpWsStatusCode newInstance(int code) {
        if (!isOk(code)) {
            throw new IllegalArgumentException("The status code is invalid. Status code: " + code);
        }
        return new HttpWsStatusCode(code);
    }

    /**
     * Example: 4500 passes and 1000 throws, although newInstance would accept 1000.
     */
    public static HttpWsStatusCode newPrivateUseInstance(int code) {
        if (!isPrivateUseOk(code)) {
            throw new IllegalArgumentException("The private use status code is invalid. Status code: " + code);
        }
        return new HttpWsStatusCode(code);
    }

    public static boolean isOk(int code) {
        return ((1000 <= code) && (code <= 4999));
    }

    public static boolean isPrivateUseOk(int code) {
        return ((4000 <= code) && (code <= 4999));
    }

    /**
     * An empty input passes through as empty; a present value is range-checked by the int
     * overload, so an optional holding 999 also yields empty.
     */
    public static PbOptional<HttpWsStatusCode> fromInt(PbOptional<Integer> code) {
        PbArguments.checkNotNull(code, "statusCode");
        if (!code.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(code.get().intValue());
    }

    /**
     * Example: 999 and 5000 give empty, while 1000 gives a present code equal to NORMAL_CLOSURE.
     */
    public static PbOptional<HttpWsStatusCode> fromInt(int code) {
        if (!isOk(code)) {
            return PbOptional.empty();
        }
        return PbOptional.of(new HttpWsStatusCode(code));
    }

    private final int value;

    /**
     * Performs no range check; the public factories do that before calling it.
     */
    private HttpWsStatusCode(int code) {
        value = code;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpWsStatusCode)) {
            return false;
        }
        HttpWsStatusCode other = (HttpWsStatusCode)obj;
        return (value == other.value);
    }

    @Override
    public String toString() {
        // Yields the bare decimal code, such as 1000.
        return Integer.toString(value);
    }

    /**
     * Orders by numeric code, so NORMAL_CLOSURE sorts before PRIVATE_USE_000.
     */
    @Override
    public int compareTo(HttpWsStatusCode other) {
        return PbIntegers.compare(value, other.value);
    }
}
