/*
 * Represents an HTTP status as a bare int in an immutable value type, with named constants for the
 * registered codes and factories that check the range. newInstance and both fromInt overloads pass
 * the number through isOk before calling the private constructor, while the constants call the
 * constructor directly. Equality, hashing, ordering and the text form all use only the stored
 * number. An instance made by fromInt therefore equals the matching constant without being the
 * same object, so callers must compare with equals rather than ==.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * An HTTP response status code (RFC 9110). Instances created through the factories are limited to
 * 100 to 599, and equality depends only on the number.
 */
public final class HttpStatusCode implements Comparable<HttpStatusCode> {
    /**
     * Every constant below is built by the private constructor without the isOk check. Each number
     * listed lies within 100 to 599, so the class predicates still hold for all of them.
     */
    public static final HttpStatusCode CONTINUE = new HttpStatusCode(100);
    public static final HttpStatusCode SWITCHING_PROTOCOLS = new HttpStatusCode(101);
    public static final HttpStatusCode PROCESSING = new HttpStatusCode(102);
    public static final HttpStatusCode EARLY_HINTS = new HttpStatusCode(103);
    public static final HttpStatusCode OK = new HttpStatusCode(200);
    public static final HttpStatusCode CREATED = new HttpStatusCode(201);
    public static final HttpStatusCode ACCEPTED = new HttpStatusCode(202);
    public static final HttpStatusCode NON_AUTHORITATIVE_INFORMATION = new HttpStatusCode(203);
    public static final HttpStatusCode NO_CONTENT = new HttpStatusCode(204);
    public static final HttpStatusCode RESET_CONTENT = new HttpStatusCode(205);
    public static final HttpStatusCode PARTIAL_CONTENT = new HttpStatusCode(206);
    public static final HttpStatusCode MULTI_STATUS = new HttpStatusCode(207);
    public static final HttpStatusCode ALREADY_REPORTED = new HttpStatusCode(208);
    public static final HttpStatusCode IM_USED = new HttpStatusCode(226);
    public static final HttpStatusCode MULTIPLE_CHOICES = new HttpStatusCode(300);
    public static final HttpStatusCode MOVED_PERMANENTLY = new HttpStatusCode(301);
    public static final HttpStatusCode FOUND = new HttpStatusCode(302);
    public static final HttpStatusCode SEE_OTHER = new HttpStatusCode(303);
    public static final HttpStatusCode NOT_MODIFIED = new HttpStatusCode(304);
    public static final HttpStatusCode USE_PROXY = new HttpStatusCode(305);
    public static final HttpStatusCode TEMPORARY_REDIRECT = new HttpStatusCode(307);
    public static final HttpStatusCode PERMANENT_REDIRECT = new HttpStatusCode(308);
    public static final HttpStatusCode BAD_REQUEST = new HttpStatusCode(400);
    public static final HttpStatusCode UNAUTHORIZED = new HttpStatusCode(401);
    public static final HttpStatusCode PAYMENT_REQUIRED = new HttpStatusCode(402);
    public static final HttpStatusCode FORBIDDEN = new HttpStatusCode(403);
    public static final HttpStatusCode NOT_FOUND = new HttpStatusCode(404);
    public static final HttpStatusCode METHOD_NOT_ALLOWED = new HttpStatusCode(405);
    public static final HttpStatusCode NOT_ACCEPTABLE = new HttpStatusCode(406);
    public static final HttpStatusCode PROXY_AUTHENTICATION_REQUIRED = new HttpStatusCode(407);
    public static final HttpStatusCode REQUEST_TIMEOUT = new HttpStatusCode(408);
    public static final HttpStatusCode CONFLICT = new HttpStatusCode(409);
    public static final HttpStatusCode GONE = new HttpStatusCode(410);
    public static final HttpStatusCode LENGTH_REQUIRED = new HttpStatusCode(411);
    public static final HttpStatusCode PRECONDITION_FAILED = new HttpStatusCode(412);
    public static final HttpStatusCode PAYLOAD_TOO_LARGE = new HttpStatusCode(413);
    public static final HttpStatusCode URI_TOO_LONG = new HttpStatusCode(414);
    public static final HttpStatusCode UNSUPPORTED_MEDIA_TYPE = new HttpStatusCode(415);
    public static final HttpStatusCode RANGE_NOT_SATISFIABLE = new HttpStatusCode(416);
    public static final HttpStatusCode EXPECTATION_FAILED = new HttpStatusCode(417);
    public static final HttpStatusCode MISDIRECTED_REQUEST = new HttpStatusCode(421);
    public static final HttpStatusCode UNPROCESSABLE_ENTITY = new HttpStatusCode(422);
    public static final HttpStatusCode LOCKED = new HttpStatusCode(423);
    public static final HttpStatusCode FAILED_DEPENDENCY = new HttpStatusCode(424);
    public static final HttpStatusCode TOO_EARLY = new HttpStatusCode(425);
    public static final HttpStatusCode UPGRADE_REQUIRED = new HttpStatusCode(426);
    public static final HttpStatusCode PRECONDITION_REQUIRED = new HttpStatusCode(428);
    public static final HttpStatusCode TOO_MANY_REQUESTS = new HttpStatusCode(429);
    public static final HttpStatusCode REQUEST_HEADER_FIELDS_TOO_LARGE = new HttpStatusCode(431);
    public static final HttpStatusCode UNAVAILABLE_FOR_LEGAL_REASONS = new HttpStatusCode(451);
    public static final HttpStatusCode INTERNAL_SERVER_ERROR = new HttpStatusCode(500);
    public static final HttpStatusCode NOT_IMPLEMENTED = new HttpStatusCode(501);
    public static final HttpStatusCode BAD_GATEWAY = new HttpStatusCode(502);
    public static final HttpStatusCode SERVICE_UNAVAILABLE = new HttpStatusCode(503);
    public static final HttpStatusCode GATEWAY_TIMEOUT = new HttpStatusCode(504);
    public static final HttpStatusCode HTTP_VERSION_NOT_SUPPORTED = new HttpStatusCode(505);
    public static final HttpStatusCode VARIANT_ALSO_NEGOTIATES = new HttpStatusCode(506);
    public static final HttpStatusCode INSUFFICIENT_STORAGE = new HttpStatusCode(507);
    public static final HttpStatusCode LOOP_DETECTED = new HttpStatusCode(508);
    public static final HttpStatusCode NOT_EXTENDED = new HttpStatusCode(510);
    public static final HttpStatusCode NETWORK_AUTHENTICATION_REQUIRED = new HttpStatusCode(511);

    /**
     * Throws on codes outside 100 to 599; fromInt returns empty instead of throwing.
     */
    public static HttpStatusCode newInstance(int code) {
        // Example: newInstance(404) returns a code equal to NOT_FOUND, while newInstance(600) or
        // newInstance(99) throws IllegalArgumentException naming the rejected number.
        if (!isOk(code)) {
            throw new IllegalArgumentException("The status code is invalid. Status code: " + code);
        }
        // A new object is returned even for numbers that have a constant, so an identity
        // comparison with a constant is false.
        return new HttpStatusCode(code);
    }

    /**
     * The range is inclusive on both ends: 100 and 599 are valid, 99 and 600 are not.
     */
    public static boolean isOk(int code) {
        // Both newInstance and fromInt use this check, so changing the bounds changes which
        // numbers both of them accept.
        return ((100 <= code) && (code <= 599));
    }

    /**
     * Lifts the int overload over an optional. The optional itself goes through
     * PbArguments.checkNotNull, and an empty optional gives an empty result. A present value is
     * unboxed and then checked exactly as fromInt(int) does.
     */
    public static PbOptional<HttpStatusCode> fromInt(PbOptional<Integer> code) {
        PbArguments.checkNotNull(code, "statusCode");
        if (!code.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(code.get().intValue());
    }

    /**
     * Example: fromInt(204) is present and equals NO_CONTENT, while fromInt(0) and fromInt(1000)
     * are empty rather than throwing.
     */
    public static PbOptional<HttpStatusCode> fromInt(int code) {
        if (!isOk(code)) {
            return PbOptional.empty();
        }
        return PbOptional.of(new HttpStatusCode(code));
    }

    /**
     * The status number, fixed at construction; every other instance member derives its result
     * from it alone.
     */
    private final int value;

    private HttpStatusCode(int code) {
        value = code;
    }

    public int intValue() {
        return value;
    }

    /**
     * 1xx.
     */
    public boolean isInformational() {
        // The five class checks split 100 to 599 into adjacent hundreds that do not overlap. For
        // any instance made through the factories or the constants exactly one of them is true;
        // for example, 301 satisfies only isRedirection.
        return ((100 <= value) && (value <= 199));
    }

    /**
     * 2xx.
     */
    public boolean isSuccess() {
        return ((200 <= value) && (value <= 299));
    }

    /**
     * 3xx.
     */
    public boolean isRedirection() {
        return ((300 <= value) && (value <= 399));
    }

    /**
     * 4xx.
     */
    public boolean isClientError() {
        return ((400 <= value) && (value <= 499));
    }

    /**
     * 5xx.
     */
    public boolean isServerError() {
        return ((500 <= value) && (value <= 599));
    }

    @Override
    public int hashCode() {
        // Matches equals, which also looks only at value, so equal codes always hash alike.
        return Integer.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpStatusCode)) {
            return false;
        }
        HttpStatusCode other = (HttpStatusCode)obj;
        // Two separately created 503 instances are equal, because only the numbers are compared.
        return (value == other.value);
    }

    @Override
    public String toString() {
        // Only the decimal number is printed, with no reason phrase; for example, NOT_FOUND gives
        // "404".
        return Integer.toString(value);
    }

    @Override
    public int compareTo(HttpStatusCode other) {
        // Delegates to PbIntegers.compare on the two numbers, so the ordering agrees with equals;
        // a null argument fails when other.value is read.
        return PbIntegers.compare(value, other.value);
    }
}
