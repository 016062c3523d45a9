/*
 * A RestError subtype that, unlike the other error classes here, is not final. Its static
 * newInstance factories forward to protected constructors that hand message and cause to
 * RestError, and extract picks it out of a Throwable through Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public class InsufficientAccessError extends RestError {

    public static InsufficientAccessError newInstance() {
        return new InsufficientAccessError();
    }

    public static InsufficientAccessError newInstance(String message, Throwable cause) {
        return new InsufficientAccessError(message, cause);
    }

    public static InsufficientAccessError newInstance(String message) {
        return new InsufficientAccessError(message);
    }

    public static InsufficientAccessError newInstance(Throwable cause) {
        return new InsufficientAccessError(cause);
    }

    /**
     * Because the class can be subclassed, the instanceof test also accepts subclass instances,
     * which transform returns typed as InsufficientAccessError. Locating the match inside
     * throwable is left to Exceptions.extract.
     */
    public static PbOptional<? extends InsufficientAccessError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<InsufficientAccessError>() {
            public boolean test(Throwable instance) {
                return instance instanceof InsufficientAccessError;
            }

            @Override
            public InsufficientAccessError transform(Throwable instance) {
                return (InsufficientAccessError) instance;
            }
        });
    }

    protected InsufficientAccessError() { }

    protected InsufficientAccessError(String message, Throwable cause) {
        super(message, cause);
    }

    protected InsufficientAccessError(String message) {
        super(message);
    }

    protected InsufficientAccessError(Throwable cause) {
        super(cause);
    }

}
