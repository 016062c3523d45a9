/*
 * A final RestError subtype that callers create only through its static newInstance factories.
 * These map one to one onto protected constructors that pass message and cause to RestError, and
 * extract recovers the error from a Throwable via Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public final class InvalidFileError extends RestError {

    public static InvalidFileError newInstance() {
        return new InvalidFileError();
    }

    public static InvalidFileError newInstance(String message, Throwable cause) {
        return new InvalidFileError(message, cause);
    }

    public static InvalidFileError newInstance(String message) {
        return new InvalidFileError(message);
    }

    public static InvalidFileError newInstance(Throwable cause) {
        return new InvalidFileError(cause);
    }

    /**
     * Gives Exceptions.extract a test that matches instances of this class and a transform that
     * casts the matched Throwable, so callers receive a PbOptional of this type.
     */
    public static PbOptional<? extends InvalidFileError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<InvalidFileError>() {
            public boolean test(Throwable instance) {
                return instance instanceof InvalidFileError;
            }

            @Override
            public InvalidFileError transform(Throwable instance) {
                return (InvalidFileError) instance;
            }
        });
    }

    protected InvalidFileError() { }

    protected InvalidFileError(String message, Throwable cause) {
        super(message, cause);
    }

    protected InvalidFileError(String message) {
        super(message);
    }

    protected InvalidFileError(Throwable cause) {
        super(cause);
    }

}
