/*
 * A final RestError subtype whose static newInstance factories call the matching protected
 * constructors, each passing message and cause on to RestError. Its extract method picks this type
 * out of a Throwable through Exceptions.extract.
 */
package de.galberex.anfe.rest.exceptions;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

public final class AmbiguousCallError extends RestError {

    public static AmbiguousCallError newInstance() {
        return new AmbiguousCallError();
    }

    public static AmbiguousCallError newInstance(String message, Throwable cause) {
        return new AmbiguousCallError(message, cause);
    }

    public static AmbiguousCallError newInstance(String message) {
        return new AmbiguousCallError(message);
    }

    public static AmbiguousCallError newInstance(Throwable cause) {
        return new AmbiguousCallError(cause);
    }

    /**
     * The extractor accepts any Throwable that is an AmbiguousCallError and casts it. Whether and
     * how a match is found inside throwable is decided by Exceptions.extract, and the result comes
     * back as a PbOptional.
     */
    public static PbOptional<? extends AmbiguousCallError> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<AmbiguousCallError>() {
            public boolean test(Throwable instance) {
                return instance instanceof AmbiguousCallError;
            }

            @Override
            public AmbiguousCallError transform(Throwable instance) {
                return (AmbiguousCallError) instance;
            }
        });
    }

    protected AmbiguousCallError() { }

    protected AmbiguousCallError(String message, Throwable cause) {
        super(message, cause);
    }

    protected AmbiguousCallError(String message) {
        super(message);
    }

    protected AmbiguousCallError(Throwable cause) {
        super(cause);
    }

}
