/*
 * Wraps a string that passes a full-length call-id scan as an immutable value, with equality,
 * hashing and ordering taken from that string. fromString returns an empty optional for rejected
 * text, while newInstance and the constructor throw IllegalArgumentException. Both routes run
 * isOk, so every instance holds text that SipsnSkip.skipCallId consumes to its end.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class SipsnCallId implements Comparable<SipsnCallId> {

    public static SipsnCallId newInstance(String callId) {
        return new SipsnCallId(callId);
    }

    public static PbOptional<SipsnCallId> fromString(String callId) {
        PbArguments.checkNotNull(callId, "callId");

        if (isOk(callId)) {
            return PbOptional.of(newInstance(callId));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipsnCallId> fromString(PbOptional<String> callId) {
        PbArguments.checkNotNull(callId, "callId");

        if (callId.isPresent()) {
            return fromString(callId.get());
        } else {
            return PbOptional.empty();
        }
    }

    public final static boolean isOk(String callId) {
        PbArguments.checkNotNull(callId, "callId");

        // An empty string is rejected before any scanning.
        if (callId.length() == 0) {
            return false;
        }
        int[] src = PbStrings.getCodePoints(callId);
        // Valid only if the scan from position 0 reaches the end; stopping early at any character
        // leaves the returned position below src.length, so the text is rejected.
        return SipsnSkip.skipCallId(src, 0) == src.length;
    }

    private final String callId;

    private SipsnCallId(String callId) {
        if (!isOk(callId)) {
            throw new IllegalArgumentException("Invalid callId: " + callId);
        }
        this.callId = callId;
    }

    @Override
    public int hashCode() {
        return callId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnCallId)) {
            return false;
        }
        SipsnCallId other = (SipsnCallId) obj;
        if (!callId.equals(other.callId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return callId;
    }

    @Override
    public int compareTo(SipsnCallId other) {
        // Plain case-sensitive String order, consistent with equals. compareToIgnoreCase gives a
        // case-insensitive order that can return 0 for instances that are not equal.
        return callId.compareTo(other.callId);
    }

    public int compareToIgnoreCase(SipsnCallId other) {
        return callId.compareToIgnoreCase(other.callId);
    }

}
