package de.galberex.pb;

/**
 * This exception is thrown if a {@link PbClassName} is invalid.
 */
public final class PbClassNameInvalidException extends PbConversionException
{
    /**
     * Creates a new instance.
     *
     * @param value the value that could not be converted. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     * @throws NullPointerException Thrown if {@code value} is {@code null}.
     */
    public static PbClassNameInvalidException newInstance(final String value)
    {
        // The null check happens in the constructor while building the message.
        return new PbClassNameInvalidException(value);
    }

    private final String value;

    private PbClassNameInvalidException(final String value)
    {
        // The value is checked inside the super call because nothing may run before super; a null
        // value therefore fails before the exception is built.
        super(PbStrings.format("The class name is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));

        this.value = value;
    }

    /**
     * Returns the value that could not be converted.
     *
     * @return the value that could not be converted. Never {@code null}.
     */
    public String getValue()
    {
        return this.value;
    }
}
