/*
 * A UserException subtype for reporting that a previously used password was supplied. Four static
 * factories forward any message and cause to matching protected constructors, which pass them
 * unchanged to UserException.
 */
package de.galberex.anfe.user_management;

public class ObsoletePasswordUsedException extends UserException {

    public static ObsoletePasswordUsedException newInstance() {
        return new ObsoletePasswordUsedException();
    }

    public static ObsoletePasswordUsedException newInstance(final String message, final Throwable cause) {
        return new ObsoletePasswordUsedException(message, cause);
    }

    public static ObsoletePasswordUsedException newInstance(final String message) {
        return new ObsoletePasswordUsedException(message);
    }

    public static ObsoletePasswordUsedException newInstance(final Throwable cause) {
        return new ObsoletePasswordUsedException(cause);
    }

    /**
     * Protected so that code outside this package creates instances through the factories or a
     * subclass.
     */
    protected ObsoletePasswordUsedException() {
    }

    protected ObsoletePasswordUsedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected ObsoletePasswordUsedException(final String message) {
        super(message);
    }

    protected ObsoletePasswordUsedException(final Throwable cause) {
        super(cause);
    }
}
