package de.galberex.base;

/**
 * Carries the rejected text, so callers can report it without parsing the message.
 */
public final class ClassNameInvalidException extends ConversionException {

    public static ClassNameInvalidException newInstance(String value) {
        return new ClassNameInvalidException(value);
    }

    private final String value;

    private ClassNameInvalidException(String value) {
        // The null check runs inside the super call, so a null value fails before the message is
        // built.
        super(Strings.format("The class name is invalid. Value: %s",
                             Arguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
