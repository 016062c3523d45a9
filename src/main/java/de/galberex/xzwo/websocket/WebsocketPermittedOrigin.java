package de.galberex.xzwo.websocket;

import de.galberex.xzwo.iri.IriSkip;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

/**
 * Holds an origin of exactly the form scheme "://" host [":" port], with no path, query, fragment
 * or user info. Ordering and equality are case-sensitive string comparisons.
 */
public final class WebsocketPermittedOrigin implements Comparable<WebsocketPermittedOrigin> {
    /**
     * Returns a new immutable {@link WebsocketPermittedOrigin} with an enclosed
     * origin String value.
     *
     * @param origin
     *            the enclosed origin String value
     *
     * @return new immutable object enclosing the origin String
     * @throws NullPointerException
     *             if the specified parameter is {@code null}
     * @throws IllegalArgumentException
     *             if the origin is not valid
     */
    public static WebsocketPermittedOrigin newInstance(String origin) {
        PbArguments.checkNotNull(origin, "origin");
        return new WebsocketPermittedOrigin(origin);
    }

    /**
     * Returns a new immutable {@link WebsocketPermittedOrigin} with an enclosed
     * origin String value, or empty if the origin is not valid.
     *
     * @param origin
     *            the enclosed origin String value
     *
     * @return the new immutable object, or empty
     * @throws NullPointerException
     *             if the specified parameter is {@code null}
     */
    public static PbOptional<WebsocketPermittedOrigin> fromString(String origin) {
        PbArguments.checkNotNull(origin, "origin");
        if (isOk(origin)) {
            return PbOptional.of(newInstance(origin));
        }
        return PbOptional.empty();
    }

    /**
     * Returns a new immutable {@link WebsocketPermittedOrigin} with an enclosed
     * origin String value, or empty if the origin is absent or not valid.
     *
     * @param origin
     *            the enclosed origin String value
     *
     * @return the new immutable object, or empty
     * @throws NullPointerException
     *             if the specified parameter is {@code null}
     */
    public static PbOptional<WebsocketPermittedOrigin> fromString(PbOptional<String> origin) {
        PbArguments.checkNotNull(origin, "origin");
        if (origin.isPresent()) {
            return fromString(origin.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Same check as newInstance, but reports an invalid value as a checked PbParsingException
     * instead of IllegalArgumentException.
     */
    public static WebsocketPermittedOrigin fromUri(String uri) throws PbParsingException {
        if (!isOk(uri)) {
            throw PbParsingException.newInstance("Invalid uri: " + uri);
        }
        return newInstance(uri);
    }

    /**
     * Returns true, if this String represents a
     * {@link WebsocketPermittedOrigin}.
     *
     * @param s
     *            the String to check
     * @return true, if the String represents a
     *         {@link WebsocketPermittedOrigin}, otherwise false
     */
    public static boolean isOk(String s) {
        String portStr = "";
        // accepted form: scheme "://" ihost [ ":" port ], nothing else

        // scheme
        int[] codePoints = PbStrings.getCodePoints(s);
        int pos = 0;
        pos = IriSkip.skipScheme(codePoints, pos);
        String schemeStr = s.substring(0, pos);

        if (s.length() < pos + 3 || s.charAt(pos++) != ':' || s.charAt(pos++) != '/' || s.charAt(pos++) != '/') {
            return false;
        }
        // ihost
        int posHostNameStart = pos;
        // Code-point positions from IriSkip are used as char indices into s. These agree only
        // while the text before them has no supplementary characters.
        pos = IriSkip.skipIhost(codePoints, pos);
        String hostNameStr = s.substring(posHostNameStart, pos);

        // port
        if (pos < s.length() && s.charAt(pos) == ':') {
            pos++;
            int posPortStart = pos;
            pos = IriSkip.skipPort(codePoints, pos);
            portStr = s.substring(posPortStart, pos);
            if (portStr.isEmpty() || s.length() != schemeStr.length() + 3 + hostNameStr.length() + 1 + portStr.length()) {
                return false;
            }
        } else if (s.length() != schemeStr.length() + 3 + hostNameStr.length()) {
            return false;
        }

        return !schemeStr.isEmpty() && !hostNameStr.isEmpty();
    }

    private String origin;

    /**
     * Create a new immutable {@link WebsocketPermittedOrigin} that enclose an
     * origin as a String.
     *
     * @param origin
     *            enclosed String value
     */
    private WebsocketPermittedOrigin(String origin) {
        if (!isOk(origin)) {
            throw new IllegalArgumentException("Illegal origin: " + origin);
        }
        this.origin = origin;
    }

    @Override
    public int hashCode() {
        return origin.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebsocketPermittedOrigin)) {
            return false;
        }
        WebsocketPermittedOrigin other = (WebsocketPermittedOrigin) obj;
        if (!this.origin.equals(other.origin)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return origin;
    }

    @Override
    public int compareTo(WebsocketPermittedOrigin o) {
        return origin.compareTo(o.origin);
    }

    public int compareToIgnoreCase(WebsocketPermittedOrigin o) {
        return origin.compareToIgnoreCase(o.origin);
    }
}
