package de.galberex.xzwo.usrdb;

import de.galberex.pb.PbArguments;

/**
 * A reference in a database directory template to a value of the query result: the column name
 * marker followed by the name of a column, or the JSON name marker followed by the name of a JSON
 * member. Which characters the markers are is set by the {@link UsrdbMarker} of the directory.
 * The token keeps its text as written, marker included.
 */
public final class UsrdbValueToken implements Comparable<UsrdbValueToken> {

    /**
     * @throws IllegalArgumentException if the text is no value token under the given markers.
     */
    public static UsrdbValueToken newInstance(final String token, final UsrdbMarker usrdbMarker) {
        if (!isOk(token, usrdbMarker)) {
            throw new IllegalArgumentException("Invalid value token: " + token);
        }

        // Only the JSON marker is compared here, so if both markers were the same character every
        // token would count as a JSON name.
        return new UsrdbValueToken(token, token.charAt(0) == usrdbMarker.getMarkerJsonNameDefaultable());
    }

    /**
     * A token starts with one of the two markers and names something after it: at least one
     * character and no white space.
     */
    public static boolean isOk(final String token, final UsrdbMarker usrdbMarker) {
        PbArguments.checkNotNull(token, "token");
        PbArguments.checkNotNull(usrdbMarker, "usrdbMarker");

        // With a column marker of '$', "$" and "" fail here and "$a b" fails below, while "$id"
        // passes.
        if (token.length() < 2) {
            return false;
        }

        final char marker = token.charAt(0);
        if (marker != usrdbMarker.getMarkerColumnNameDefaultable()
                && marker != usrdbMarker.getMarkerJsonNameDefaultable()) {
            return false;
        }

        // Index 0 is the marker, already checked, so only the name is scanned.
        for (int i = 1; i < token.length(); ++i) {
            if (Character.isWhitespace(token.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    private final String token;
    private final boolean jsonName;

    private UsrdbValueToken(final String token, final boolean jsonName) {
        this.token = token;
        this.jsonName = jsonName;
    }

    /**
     * @return the name after the marker.
     */
    public String getName() {
        return token.substring(1);
    }

    /**
     * @return true if the token names a JSON member, false if it names a column.
     */
    public boolean isJsonName() {
        return jsonName;
    }

    @Override
    public int hashCode() {
        // Equality and hashing use the text alone; the JSON flag follows from that text under the
        // markers the token was made with.
        return token.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrdbValueToken)) {
            return false;
        }
        return token.equals(((UsrdbValueToken) obj).token);
    }

    @Override
    public String toString() {
        return token;
    }

    /**
     * Ordering is by the token text, consistent with equals.
     */
    @Override
    public int compareTo(final UsrdbValueToken other) {
        return token.compareTo(other.token);
    }
}
