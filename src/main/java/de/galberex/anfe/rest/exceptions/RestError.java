/*
 * Abstract base for the REST error types. Its constructors route any message through formatMessage
 * before it reaches Exception, and extract matches this type or any subclass out of a Throwable
 * via Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public abstract class RestError extends Exception {

    public static PbOptional<? extends RestError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<RestError>() {
            public boolean test(Throwable instance) {
                return instance instanceof RestError;
            }

            @Override
            public RestError transform(Throwable instance) {
                return (RestError) instance;
            }
        });
    }

    /**
     * Replaces every percent sign, so "50% done" is stored as "50[PERCENT] done". A null message
     * throws NullPointerException here.
     */
    private static String formatMessage(String message) {
        return message.replace("%", "[PERCENT]");
    }

    protected RestError() {
    }

    protected RestError(String message, Throwable cause) {
        super(formatMessage(message), cause);
    }

    protected RestError(String message) {
        super(formatMessage(message));
    }

    protected RestError(Throwable cause) {
        super(cause);
    }

}
