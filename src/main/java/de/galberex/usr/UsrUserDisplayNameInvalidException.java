package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * Exception that is thrown whenever a user display name has an invalid value.
 */
public final class UsrUserDisplayNameInvalidException extends PbConversionException {
    /**
     * Creates a new user display name invalid exception instance.
     * 
     * @param value the value.
     * @return a new user display name invalid exception instance.
     * @throws NullPointerException if value is null.
     */
    public static UsrUserDisplayNameInvalidException newInstance(String value) {
        // The null check happens in the constructor, before the message is formatted.
        return new UsrUserDisplayNameInvalidException(value);
    }

    private final String value;

    /**
     * Creates a new user display name invalid exception instance.
     * 
     * @param value the value.
     * @throws NullPointerException if value is null.
     */
    private UsrUserDisplayNameInvalidException(String value) {
        // checkNotNull runs inside the super call because nothing may execute before the super
        // constructor; it returns the value so it can be formatted directly.
        super(PbStrings.format("The user display name is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));

        // The raw value is kept so callers can read the rejected input without parsing the
        // message.
        this.value = value;
    }

    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public String getValue() {
        return value;
    }

}
