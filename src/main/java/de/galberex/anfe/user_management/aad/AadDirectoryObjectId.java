package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Directory Object Id.
 * <p>
 * An instance of this class represents a directory object id instance which uniquely identifies a Azure Active Directory
 * object.
 * </p>
 */
public final class AadDirectoryObjectId implements Comparable<AadDirectoryObjectId> {
    // 36 characters in total: 32 hex + 4 '-' characters.
    private static final int BYTES = 16;

    /**
     * Evaluated left to right in integer arithmetic: 16 / 4 = 4, then 4 * 9 = 36. Each group of 4
     * bytes is 8 hex digits plus one '-', and the final '-' slot is the last group's extra
     * characters.
     */
    private static final int CHARS = BYTES / 4 * 9;

    /**
     * Creates a directory object id with the given value.
     *
     * @param identifier the given directory object id as string
     * @return a directory object id with the given value
     * @throws IllegalArgumentException if identifier is invalid
     */
    public static AadDirectoryObjectId newInstance(final String identifier) {
        // A null identifier is passed to checkNotNull inside isOk rather than producing an
        // IllegalArgumentException here.
        if (!isOk(identifier)) {
            throw new IllegalArgumentException("Illegal identifier: " + identifier);
        }
        return new AadDirectoryObjectId(identifier);
    }

    /**
     * Translates a string to the corresponding directory object id
     *
     * @param identifier the given string
     * @return an optional directory object id
     */
    public static PbOptional<AadDirectoryObjectId> fromString(final String identifier) {
        // Unlike newInstance, a malformed identifier gives an empty result instead of an
        // exception. A null identifier still goes through checkNotNull in isOk.
        if (isOk(identifier)) {
            return PbOptional.of(new AadDirectoryObjectId(identifier));
        }
        return PbOptional.empty();
    }

    /**
     * Translates a string to the corresponding directory object id
     *
     * @param identifier the given optional string
     * @return an optional directory object id
     */
    public static PbOptional<AadDirectoryObjectId> fromString(final PbOptional<String> identifier) {
        PbArguments.checkNotNull(identifier, "identifier");

        if (identifier.isPresent()) {
            return fromString(identifier.get());
        }

        return PbOptional.empty();
    }

    // Checks the 8-4-4-4-12 layout of hex digits separated by '-'.
    public static final boolean isOk(final String identifier) {
        PbArguments.checkNotNull(identifier, "identifier");

        if (identifier.length() != CHARS) {
            return false;
        }
        for (int i = 0; i < identifier.length(); i++) {
            char c = identifier.charAt(i);
            // Index 8, 13, 18 and 23 are the separators of the 8-4-4-4-12 layout. Every other
            // index must be a hex digit, and the length check above rules out trailing characters.
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                if (c != '-') {
                    return false;
                }
            } else {
                // Both upper and lower case hex digits are accepted. Equality, hashing and
                // compareTo still use the raw string, so ids that differ only in case are not
                // equal.
                if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
                    return false;
                }
            }
        }
        return true;
    }

    private final String identifier;

    private AadDirectoryObjectId(final String identifier) {
        this.identifier = identifier;
    }

    @Override
    public int hashCode() {
        return this.identifier.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AadDirectoryObjectId)) {
            return false;
        }
        AadDirectoryObjectId other = (AadDirectoryObjectId) obj;
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.identifier;
    }

    @Override
    public int compareTo(AadDirectoryObjectId other) {
        return this.identifier.compareTo(other.identifier);
    }

    /**
     * This is the only case-insensitive comparison. It is not consistent with equals, so use it
     * only where case must be ignored.
     */
    public int compareToIgnoreCase(AadDirectoryObjectId other) {
        return this.identifier.compareToIgnoreCase(other.identifier);
    }
}
