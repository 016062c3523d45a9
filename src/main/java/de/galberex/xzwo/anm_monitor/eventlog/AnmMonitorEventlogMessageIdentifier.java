/*
 * Wraps an int eventlog message identifier in an immutable value, with equality, hashing and
 * ordering all based on that int. fromInt turns an optional int into an optional identifier and
 * applies isOk, the same check the constructor uses. isOk accepts every int, so fromInt is empty
 * only when its input is empty.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class AnmMonitorEventlogMessageIdentifier implements Comparable<AnmMonitorEventlogMessageIdentifier> {
    public static AnmMonitorEventlogMessageIdentifier newInstance(int identifier) {
        return new AnmMonitorEventlogMessageIdentifier(identifier);
    }

    public static PbOptional<AnmMonitorEventlogMessageIdentifier> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        // Example: an input holding 42 gives an identifier whose intValue is 42, while an empty
        // input gives an empty result.
        if (intValue.isPresent() && isOk(intValue.get())) {
            return PbOptional.of(newInstance(intValue.get()));
        }
        return PbOptional.empty();
    }

    public static boolean isOk(int identifier) {
        return true;
    }

    private final int identifier;

    private AnmMonitorEventlogMessageIdentifier(int identifier) {
        if (!isOk(identifier)) {
            throw new IllegalArgumentException("Invalid identifier: " + identifier);
        }
        this.identifier = identifier;
    }

    public int intValue() {
        return identifier;
    }

    @Override
    public int hashCode() {
        // The hash is the int itself, so identifiers that are equal always have equal hashes.
        return identifier;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorEventlogMessageIdentifier)) {
            return false;
        }
        final AnmMonitorEventlogMessageIdentifier other = (AnmMonitorEventlogMessageIdentifier) obj;
        if (identifier != other.identifier) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(identifier);
    }

    @Override
    public int compareTo(AnmMonitorEventlogMessageIdentifier o) {
        // Orders identifiers by their numeric int values, with PbIntegers.compare doing the
        // comparison.
        return PbIntegers.compare(identifier, o.identifier);
    }
}
