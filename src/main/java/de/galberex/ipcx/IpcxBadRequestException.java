/*
 * Marks an IPC request as malformed. Static factories build the message text, and extract searches
 * a throwable and its chain of causes for an instance of this type. The constructors are
 * protected, so new instances come through the factories or through subclasses.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStrings;

public class IpcxBadRequestException
    extends
    IpcxException {

    public static IpcxBadRequestException newInstance(String message, Throwable cause) {
        return new IpcxBadRequestException(message, cause);
    }

    public static IpcxBadRequestException newInstance(String message) {
        return new IpcxBadRequestException(message);
    }

    public static IpcxBadRequestException newInstance(Throwable cause) {
        return new IpcxBadRequestException(cause);
    }

    public static IpcxBadRequestException newInstanceFmt(String messageFmt, Object... args) {
        return new IpcxBadRequestException(PbStrings.format(messageFmt, args));
    }

    /**
     * Delegates with the address's string form, so both overloads produce the same message.
     */
    public static IpcxBadRequestException newMissingParameterInstance(final PbStoreAddress paramName) {
        PbArguments.checkNotNull(paramName, "paramName");
        return newMissingParameterInstance(paramName.toString());
    }

    public static IpcxBadRequestException newMissingParameterInstance(final String paramName) {
        PbArguments.checkNotNull(paramName, "paramName");
        // For example, paramName "count" gives the message: The parameter "count" is missing or
        // malformed.
        return newInstance(PbStrings.format("The parameter \"%s\" is missing or malformed.", paramName));
    }

    public static IpcxBadRequestException newInvalidPayloadInstance(final PbRestorationException e) {
        return newInstance("The payload could not be restored.", e);
    }

    public static PbOptional<IpcxBadRequestException> extract(Throwable throwable) {
        PbArguments.checkNotNull(throwable, "throwable");
        Throwable exception = throwable;
        // Checks the given throwable first and then each cause in turn, returning the outermost
        // match; a chain without one yields an empty optional.
        do {
            if(exception instanceof IpcxBadRequestException) {
                return PbOptional.of(((IpcxBadRequestException) exception));
            }
            exception = exception.getCause();
        } while(exception != null);
        return PbOptional.empty();
    }

    protected IpcxBadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    protected IpcxBadRequestException(String message) {
        super(message);
    }

    protected IpcxBadRequestException(Throwable cause) {
        super(cause);
    }
}
