package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Description of a {@link BuildPart BuildPart}.<br>
 * <br>
 * See also: {@link BuildBlockConfigPart BuildBlockConfigPart} and {@link BuildBlockConfigPartGroup BuildBlockConfigPartGroup}.
 *
 */
public final class BuildPartDescription implements Comparable<BuildPartDescription> {

    ///////////
    // fields
    ///////////

    private final String partDescription;

    ///////////////////////////////////////
    // public static factories
    ///////////////////////////////////////

    /**
     * Constructs a new part description string.<br>
     * <br>
     * See {@link BuildPartDescription#isOk(String) BuildPartDescription.isOk(String)}.
     *
     * @param partDescription The part description.
     * @return A part description for a {@link BuildPart BuildPart}.
     * @throws IllegalArgumentException If the {@code partDescription} was invalid.
     * @throws NullPointerException If the {@code partDescription} was <code>null</code>.
     */
    public static BuildPartDescription newInstance(final String partDescription)
    {
        // The checked exception is wrapped so callers using newInstance only need to handle an
        // unchecked IllegalArgumentException.
        try {
            return fromStringOrFail(partDescription);
        } catch (final BuildPartDescriptionInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Converts a string into a part description for a {@link BuildPart BuildPart}.<br>
     * <br>
     * See {@link BuildPartDescription#isOk(String) BuildPartDescription.isOk(String)}.
     *
     * @param partDescription The part description.
     * @return A {@link PbOptional PbOptional} containing the parsed part description if it is valid.
     * @throws NullPointerException If the {@code partDescription} was <code>null</code>.
     */
    public static PbOptional<BuildPartDescription> fromString(final String partDescription)
    {
        PbArguments.checkNotNull(partDescription, "partDescription");
        // Invalid input gives an empty optional instead of an exception.
        if (isOk(partDescription)) {
            return PbOptional.of(new BuildPartDescription(partDescription));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a part description for a {@link BuildPart BuildPart}.<br>
     * <br>
     * See {@link BuildPartDescription#isOk(String) BuildPartDescription.isOk(String)}.
     *
     * @param partDescription The part description.
     * @return A {@link PbOptional PbOptional} containing the parsed part description if it is valid.
     * @throws NullPointerException If the {@code partDescription} was <code>null</code>.
     */
    public static PbOptional<BuildPartDescription> fromString(final PbOptional<String> partDescription)
    {
        PbArguments.checkNotNull(partDescription, "partDescription");
        // An empty input optional maps to an empty result, not to a failure.
        if (partDescription.isPresent()) {
            return fromString(partDescription.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a part description for a {@link BuildPart BuildPart}.<br>
     * <br>
     * See {@link BuildPartDescription#isOk(String) BuildPartDescription.isOk(String)}.
     *
     * @param partDescription The part description.
     * @return The part description for a {@link BuildPart BuildPart}.
     * @throws BuildPartDescriptionInvalidException If the {@code partDescription} was invalid.
     * @throws NullPointerException If the {@code partDescription} was <code>null</code>.
     */
    public static BuildPartDescription fromStringOrFail(final String partDescription) throws BuildPartDescriptionInvalidException
    {
        PbArguments.checkNotNull(partDescription, "partDescription");
        // Validation happens before construction, so every instance holds a description that
        // passed isOk.
        if (!isOk(partDescription)) {
            throw BuildPartDescriptionInvalidException.newInstance(partDescription);
        } else {
            return new BuildPartDescription(partDescription);
        }
    }

    /**
     * Checks if a string is a valid build part description string.<br>
     * <br>
     * A build part description string must meet the following criteria:
     * <ul>
     * <li>length of the string in the range of 1 to 100 chars (inclusive)</li>
     * <li>only case-insensitive <i>english</i> letters, digits, or signs: <code>()+,-./=@[]_{}~ </code>.</li>
     * <li>Matches the following {@link String String} {@link Pattern Pattern}:<br>
     * <br>
     * <code>[a-zA-Z0-9()+,\-./=@\[\]_{}~ ]{1,100}</code></li>
     * </ul>
     *
     * @param partDescription The part description.
     * @return <code>true</code> if the {@code partDescription} is a valid string.
     * @throws NullPointerException If the {@code partDescription} was <code>null</code>.
     */
    public static boolean isOk(final String partDescription)
    {
        PbArguments.checkNotNull(partDescription, "partDescription");
        int len;
        char ch;
        boolean special;
        // Length limit is 1 to 100 chars inclusive, counted in UTF-16 chars. Example: 100 chars
        // passes, 101 fails.
        if ((len = partDescription.length()) == 0 || len > 100) {
            return false;
        } else {
            // Starting with special set rejects a leading space. Unlike file names, a leading dash
            // is allowed here.
            special = true;
            for (int i = 0; i < len; ++i) {
                ch = partDescription.charAt(i);
                // Compared with file names, ',' and '/' are also allowed here.
                if (!(ch >= 'a' && ch <= 'z') && !(ch >= 'A' && ch <= 'Z') && !(ch >= '0' && ch <= '9') && ch != '(' && ch != ')' && ch != '+' && ch != ','
                        && ch != '-' && ch != '.' && ch != '/' && ch != '=' && ch != '@' && ch != '[' && ch != ']' && ch != '_' && ch != '{' && ch != '}'
                        && ch != '~') {
                    // A space is allowed only after a non-space, so runs of spaces are rejected.
                    // Example: "a  b" fails.
                    if (ch != ' ') {
                        return false;
                    } else if (special) {
                        return false;
                    } else {
                        special = true;
                    }
                } else {
                    special = false;
                }
            }
            // A trailing space leaves special set, so "ab " is rejected. The pattern in the doc
            // comment alone does not show these space rules.
            if (special) {
                return false;
            }
        }
        return true;
    }

    ///////////////////////////////////////
    // constructors
    ///////////////////////////////////////

    private BuildPartDescription(final String partDescription)
    {
        this.partDescription = partDescription;
    }

    ///////////////////////////////////////
    // methods
    ///////////////////////////////////////

    /**
     * See {@link Object#hashCode() Object.hashCode()}.
     *
     * @return The hash code.
     */
    @Override
    public final int hashCode()
    {
        // Hash code, equality and ordering all use the description string alone, so they stay
        // consistent with each other.
        return partDescription.hashCode();
    }

    /**
     * See {@link Object#equals(Object) Object.equals(Object)}.
     *
     * @param obj The other object.
     * @return <code>true</code> If the {@code obj} represents the same part description.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildPartDescription)) {
            return false;
        }
        final BuildPartDescription other = (BuildPartDescription) obj;
        if (!partDescription.equals(other.partDescription)) {
            return false;
        }
        return true;
    }

    /**
     * See {@link Object#toString() Object.toString()}.
     *
     * @return The string value.
     */
    @Override
    public final String toString()
    {
        return partDescription;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * See also: {@link Comparable Comparable}.
     *
     * @param other The {@link BuildPartDescription BuildPartDescription} to compare this instance with.
     * @return A negative integer, zero, or a positive integer, iff this object is less than, equal to, or greater than the specified {@code other}.
     * @throws NullPointerException If the provided {@code other} was <code>null</code>.
     */
    @Override
    public final int compareTo(final BuildPartDescription other)
    {
        // Ordering is by plain String comparison, so it is case-sensitive and ordered by char
        // value.
        return partDescription.compareTo(other.partDescription);
    }

}
