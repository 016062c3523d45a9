/*
 * A final RestError subtype whose static newInstance factories call protected constructors that
 * pass message and cause up to RestError. Its extract method finds the type in a Throwable through
 * Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public final class NotFoundError extends RestError {

    public static NotFoundError newInstance() {
        return new NotFoundError();
    }

    public static NotFoundError newInstance(String message, Throwable cause) {
        return new NotFoundError(message, cause);
    }

    public static NotFoundError newInstance(String message) {
        return new NotFoundError(message);
    }

    public static NotFoundError newInstance(Throwable cause) {
        return new NotFoundError(cause);
    }

    /**
     * Matches with instanceof and casts in transform. How throwable is searched is up to
     * Exceptions.extract.
     */
    public static PbOptional<? extends NotFoundError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<NotFoundError>() {
            public boolean test(Throwable instance) {
                return instance instanceof NotFoundError;
            }

            @Override
            public NotFoundError transform(Throwable instance) {
                return (NotFoundError) instance;
            }
        });
    }

    protected NotFoundError() { }

    protected NotFoundError(String message, Throwable cause) {
        super(message, cause);
    }

    protected NotFoundError(String message) {
        super(message);
    }

    protected NotFoundError(Throwable cause) {
        super(cause);
    }

}
