/*
 * Wraps an LDAP attribute description string that must not be empty, with equality, hashing and
 * ordering all based on that string. fromString turns invalid or absent input into an empty
 * optional, while newInstance throws IllegalArgumentException for an empty string.
 */
package de.galberex.xzwo.usrldap;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

public final class UsrldapValueAttributeDescription implements Comparable<UsrldapValueAttributeDescription> {
    public static UsrldapValueAttributeDescription newInstance(String description) {
        return new UsrldapValueAttributeDescription(description);
    }

    public static PbOptional<UsrldapValueAttributeDescription> fromString(String description) {
        checkNotNull(description, "description");

        if (isOk(description))
            return PbOptional.of(newInstance(description));
        else
            return PbOptional.empty();
    }

    public static PbOptional<UsrldapValueAttributeDescription> fromString(PbOptional<String> description) {
        checkNotNull(description, "description");

        if (description.isPresent())
            return fromString(description.get());
        else
            return PbOptional.empty();
    }

    /**
     * Accepts any non-empty string, so a single space is valid; a null string is rejected by
     * checkNotNull.
     */
    public static boolean isOk(String description) {
        checkNotNull(description, "description");

        return (!description.isEmpty());
    }

    private final String description;

    /**
     * Validates again, so newInstance("") throws instead of creating an invalid description.
     */
    private UsrldapValueAttributeDescription(String description) {
        if (!isOk(description))
            throw new IllegalArgumentException("Invalid description: " + description);

        this.description = description;
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof UsrldapValueAttributeDescription))
            return false;

        final var other = (UsrldapValueAttributeDescription) obj;

        if (!description.equals(other.description))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public int compareTo(UsrldapValueAttributeDescription o) {
        return description.compareTo(o.description);
    }
}
