package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

/**
 * Name of a {@link BuildInfoNamedValue BuildInfoNamedValue}.<br>
 * <br>
 * The name must be a valid <i>lowerCamelCase</i> name.
 *
 */
public final class BuildInfoNamedValueName implements Comparable<BuildInfoNamedValueName> {

    ///////////
    // fields
    ///////////

    protected final String name;

    ///////////////////////////////////////
    // public static factories
    ///////////////////////////////////////

    /**
     * Constructs a new name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.<br>
     * <br>
     * The name must be a valid <i>lowerCamelCase</i> name.
     *
     * @param name The name.
     * @return A new name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.
     * @throws IllegalArgumentException If the {@code name} was invalid.
     * @throws NullPointerException If the {@code name} was <code>null</code>.
     */
    public static BuildInfoNamedValueName newInstance(final String name)
    {
        // The checked exception is wrapped so callers using newInstance only need to handle an
        // unchecked IllegalArgumentException.
        try {
            return fromStringOrFail(name);
        } catch (final BuildInfoNamedValueNameInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Converts a string into a name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.<br>
     * <br>
     * The string must be a valid <i>lowerCamelCase</i> name.
     *
     * @param name The name.
     * @return A {@link PbOptional PbOptional} containing the parsed name if it is valid.
     * @throws NullPointerException If the {@code name} was <code>null</code>.
     */
    public static PbOptional<BuildInfoNamedValueName> fromString(final String name)
    {
        PbArguments.checkNotNull(name, "name");
        // Invalid names give an empty optional; use fromStringOrFail when the reason is needed.
        if (isOk(name)) {
            return PbOptional.of(new BuildInfoNamedValueName(name));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.<br>
     * <br>
     * The string must be a valid <i>lowerCamelCase</i> name.
     *
     * @param name The name.
     * @return A {@link PbOptional PbOptional} containing the parsed name if it is valid.
     * @throws NullPointerException If the {@code name} was <code>null</code>.
     */
    public static PbOptional<BuildInfoNamedValueName> fromString(final PbOptional<String> name)
    {
        PbArguments.checkNotNull(name, "name");
        // An empty input optional maps to an empty result, not to a failure.
        if (name.isPresent()) {
            return fromString(name.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.<br>
     * <br>
     * The string must be a valid <i>lowerCamelCase</i> name.
     *
     * @param name The name.
     * @return The name for a {@link BuildInfoNamedValue BuildInfoNamedValue}.
     * @throws BuildInfoNamedValueNameInvalidException If the {@code name} was invalid.
     * @throws NullPointerException If the {@code name} was <code>null</code>.
     */
    public static BuildInfoNamedValueName fromStringOrFail(final String name) throws BuildInfoNamedValueNameInvalidException
    {
        PbArguments.checkNotNull(name, "name");
        // Validation happens before construction, so every instance holds a name that passed isOk.
        if (!isOk(name)) {
            throw BuildInfoNamedValueNameInvalidException.newInstance(name);
        } else {
            return new BuildInfoNamedValueName(name);
        }
    }

    /**
     * Checks if a string is a valid build info named value name string.<br>
     * <br>
     * See also: {@link PbNames#isCamelCaseNameOk(String, boolean) PbNames.isCamelCaseNameOk(String, boolean)}
     *
     * @param name The name.
     * @return <code>true</code> If the build info named value name is a valid string.
     * @throws NullPointerException If the provided {@code name} was <code>null</code>.
     */
    public static boolean isOk(final String name)
    {
        // The rule is delegated entirely to PbNames with true as its second argument; changing
        // that argument changes which names are accepted.
        return PbNames.isCamelCaseNameOk(name, true);
    }

    ///////////////////////////////////////
    // constructors
    ///////////////////////////////////////

    private BuildInfoNamedValueName(final String name)
    {
        this.name = name;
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
        // Hash code, equality and ordering all use the name string alone, which keeps them
        // consistent for use as sorted map keys.
        return name.hashCode();
    }

    /**
     * See {@link Object#equals(Object) Object.equals(Object)}.
     *
     * @param obj The other object.
     * @return <code>true</code> If the {@code obj} represents the same name.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildInfoNamedValueName)) {
            return false;
        }
        final BuildInfoNamedValueName other = (BuildInfoNamedValueName) obj;
        if (!name.equals(other.name)) {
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
        return name;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * See also: {@link Comparable Comparable}.
     *
     * @param other The {@link BuildInfoNamedValueName BuildInfoNamedValueName} to compare this instance with.
     * @return A negative integer, zero, or a positive integer, iff this object is less than, equal to, or greater than the specified {@code other}.
     * @throws NullPointerException If the provided {@code other} was <code>null</code>.
     */
    @Override
    public final int compareTo(final BuildInfoNamedValueName other)
    {
        // Ordering is by plain String comparison, so it is case-sensitive and ordered by char
        // value.
        return name.compareTo(other.name);
    }

}
