/*
 * A final RestError subtype whose static newInstance factories mirror its four protected
 * constructors, each forwarding message and cause to RestError. Its extract method looks the type
 * up in a Throwable through Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public final class InvalidVersionError extends RestError {

    public static InvalidVersionError newInstance() {
        return new InvalidVersionError();
    }

    public static InvalidVersionError newInstance(String message, Throwable cause) {
        return new InvalidVersionError(message, cause);
    }

    public static InvalidVersionError newInstance(String message) {
        return new InvalidVersionError(message);
    }

    public static InvalidVersionError newInstance(Throwable cause) {
        return new InvalidVersionError(cause);
    }

    /**
     * The instanceof test and the cast in transform together turn a matching Throwable into a
     * typed optional result.
     */
    public static PbOptional<? extends InvalidVersionError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<InvalidVersionError>() {
            public boolean test(Throwable instance) {
                return instance instanceof InvalidVersionError;
            }

            @Override
            public InvalidVersionError transform(Throwable instance) {
                return (InvalidVersionError) instance;
            }
        });
    }

    protected InvalidVersionError() { }

    protected InvalidVersionError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message passes through RestError, which replaces each percent sign before the text is
     * stored.
     */
    protected InvalidVersionError(String message) {
        super(message);
    }

    protected InvalidVersionError(Throwable cause) {
        super(cause);
    }

}
