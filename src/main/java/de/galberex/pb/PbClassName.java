package de.galberex.pb;

import de.galberex.base.ClassNameInvalidException;

/**
 * Class name value class.
 */
public final class PbClassName implements Comparable<PbClassName>
{
    /**
     * Creates a new instance.
     *
     * @param clazz the class. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     * @throws NullPointerException Thrown if {@code clazz} is {@code null}.
     */
    public static PbClassName newInstance(final Class<?> clazz)
    {
        // Checked here because clazz.getName() would otherwise throw without the argument name.
        PbArguments.checkNotNull(clazz, "clazz");

        return newInstance(clazz.getName());
    }

    /**
     * Creates a new instance.
     *
     * @param fullQualifiedClassName the class name. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     */
    public static PbClassName newInstance(final String fullQualifiedClassName)
    {
        // No validation happens here; use fromStringOrFail or fromString when the input may be
        // invalid.
        return new PbClassName(fullQualifiedClassName);
    }

    /**
     * Creates a new class name value object from a Java class name value. A new object is always returned.
     *
     * @param fullQualifiedClassName the Java class name to convert (i.e. <i>de.galberex.pb.</i><b>PbObject</b>). Must not be {@code null}.
     * @return the new created value object. Never {@code null}.
     * @throws PbClassNameInvalidException Thrown if {@code fullQualifiedClassName} is not valid.
     * @throws NullPointerException        Thrown if {@code fullQualifiedClassName} is {@code null}.
     * @see #isOk(String)
     */
    public static PbClassName fromStringOrFail(final String fullQualifiedClassName) throws ClassNameInvalidException
    {
        // The null check comes before isOk so that null is reported as NullPointerException, not
        // as an invalid class name.
        PbArguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");

        if (isOk(fullQualifiedClassName))
        {
            return newInstance(fullQualifiedClassName);
        }
        else
        {
            // Unreachable while isOk returns true for every value; kept so the contract holds if
            // isOk becomes stricter.
            throw ClassNameInvalidException.newInstance(fullQualifiedClassName);
        }
    }

    /**
     * Creates a new class name value object from a Java class name value.
     *
     * @param fullQualifiedClassName the Java class name to convert (i.e. <i>de.galberex.pb.</i><b>PbObject</b>). Must not be {@code null}.
     * @return the new created value object, or empty if {@code fullQualifiedClassName} is not valid. Never {@code null}.
     * @throws NullPointerException Thrown if {@code fullQualifiedClassName} is {@code null}.
     * @see #isOk(String)
     */
    public static PbOptional<PbClassName> fromString(final String fullQualifiedClassName)
    {
        // Null is rejected explicitly because isOk does not inspect its argument.
        PbArguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");

        if (isOk(fullQualifiedClassName))
        {
            return PbOptional.of(newInstance(fullQualifiedClassName));
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * Creates a new class name value object from a Java class name value.
     *
     * @param fullQualifiedClassName the Java class name to convert (i.e. <i>de.galberex.pb.</i><b>PbObject</b>). Must not be {@code null}.
     * @return the new created value object, or empty if {@code fullQualifiedClassName} is empty or not valid. Never {@code null}.
     * @throws NullPointerException Thrown if {@code fullQualifiedClassName} is {@code null}.
     * @see #isOk(String)
     */
    public static PbOptional<PbClassName> fromString(final PbOptional<String> fullQualifiedClassName)
    {
        PbArguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");

        if (fullQualifiedClassName.isPresent())
        {
            // A present value is delegated so the same validation applies to both overloads.
            return fromString(fullQualifiedClassName.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * Tests if {@code fullQualifiedClassName} is a valid class name. Currently every value is accepted.
     *
     * @param fullQualifiedClassName the string to test. Must not be {@code null}.
     * @return {@code true} if {@code fullQualifiedClassName} is a valid class name, {@code false} otherwise.
     */
    public static boolean isOk(final String fullQualifiedClassName)
    {
        // Accepts every string, including the empty one; the fromString methods rely on this, so
        // tightening it changes which inputs they reject.
        return true;
    }

    private final String fullQualifiedClassName;

    /**
     * Every instance holds a non-null name, which lets hashCode, equals and compareTo dereference
     * the field without checks.
     */
    private PbClassName(final String fullQualifiedClassName)
    {
        PbArguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");

        this.fullQualifiedClassName = fullQualifiedClassName;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares the same case-sensitive string.
        return this.fullQualifiedClassName.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof PbClassName))
        {
            return false;
        }

        final PbClassName other = (PbClassName) obj;

        // Comparison is case-sensitive; equalsIgnoreCase is separate and does not agree with
        // hashCode.
        if (!this.fullQualifiedClassName.equals(other.fullQualifiedClassName))
        {
            return false;
        }

        return true;
    }

    /**
     * Tests if {@code this} and {@code name} have the same value, ignoring case.
     *
     * @param name the name to compare. Must not be {@code null}.
     * @return {@code true} if {@code this} and {@code name} have the same value, ignoring case. Otherwise {@code false}.
     * @throws NullPointerException Thrown if {@code name} is {@code null}.
     */
    public boolean equalsIgnoreCase(final PbClassName name)
    {
        PbArguments.checkNotNull(name, "name");

        return this.fullQualifiedClassName.equalsIgnoreCase(name.fullQualifiedClassName);
    }

    @Override
    public String toString()
    {
        return this.fullQualifiedClassName;
    }

    @Override
    public int compareTo(final PbClassName other)
    {
        // Case-sensitive ordering, consistent with equals; PbClassNameSet relies on this natural
        // order for sorting and deduplication.
        return this.fullQualifiedClassName.compareTo(other.fullQualifiedClassName);
    }

    /**
     * Compares both objects ignoring case.
     *
     * @param other the object to compare. Must not be {@code null}.
     * @return the result of the comparison.
     * @throws NullPointerException Thrown if {@code other} is {@code null}.
     */
    public int compareToIgnoreCase(final PbClassName other)
    {
        // No explicit null check, so a null other fails with a NullPointerException from the field
        // access.
        return this.fullQualifiedClassName.compareToIgnoreCase(other.fullQualifiedClassName);
    }
}
