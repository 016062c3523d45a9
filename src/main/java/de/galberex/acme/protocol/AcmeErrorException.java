/*
 * Defines an exception that carries ACME problem details. A new exception builds its message from
 * the detail text and the problem type. A restored one takes its message, cause, stack trace and
 * problem details from a PbStore. storeImpl writes the problem details as a nested store, and
 * restore fails when that store is absent. Friend.startup() registers the restore factory so
 * PbException can rebuild instances of this class, and Friend.shutdown() removes it again.
 */
package de.galberex.acme.protocol;

import java.util.Objects;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;
import de.galberex.http.rfc7807.HttpApiProblemDetails;
import de.galberex.xzwo.iri.Iri;

public class AcmeErrorException extends PbException {

    /**
     * Problem type meaning that no specific error type is given; generateMessage compares against
     * it with equals.
     */
    private static final Iri IRI_ABOUT_BLANK = Iri.newInstance("about:blank");

    public static AcmeErrorException newInstance(final AcmeMainProblemDetails problemDetails) {
        return new AcmeErrorException(problemDetails);
    }

    public static AcmeErrorException restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Arguments are evaluated left to right, so message, cause and stack trace are restored
        // before the problem details. Missing problem details then raise PbRestorationException.
        return new AcmeErrorException(restoreMessageImpl(store, options), restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options), restoreProblemDetailsImpl(store, options));
    }

    /**
     * Adapts the factory interface to restore; Friend.startup() registers it under this class.
     */
    public static final PbRestoreThrowableFactory<AcmeErrorException> RESTORE_FACTORY =
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    public interface Friend {

        public static void startup() {
            PbException.registerRestoreFactory(AcmeErrorException.class, RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(AcmeErrorException.class);
        }

    }

    private final AcmeMainProblemDetails problemDetails;

    private static AcmeMainProblemDetails restoreProblemDetailsImpl(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        final PbOptional<PbStore> problemDetailsStore = store.getStore(Stores.PROBLEM_DETAILS.getAddress());
        // The problem details are mandatory: a store without them fails with a missing-address
        // error naming that address.
        if (!problemDetailsStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.PROBLEM_DETAILS.getAddress());
        }
        return AcmeMainProblemDetails.restore(problemDetailsStore.get());
    }

    private static String generateMessage(final AcmeMainProblemDetails problemDetails) {
        PbArguments.checkNotNull(problemDetails, "problemDetails");
        // A missing type falls back to the default type of HttpApiProblemDetails. If the resolved
        // type is about:blank, the fixed text is used; otherwise the IRI's opaque part is used,
        // with "-" passed to toString.
        final Iri type = problemDetails.getType().orDefault(HttpApiProblemDetails.getTypeDefault());
        final String errorType;
        if (type.equals(IRI_ABOUT_BLANK)) {
            errorType = "No error type specified";
        } else {
            errorType = type.extractOpaque().toString("-");
        }
        // The message has the form "detail (type)". For example, a detail of Bad nonce with type
        // about:blank gives "Bad nonce (No error type specified)".
        return PbStrings.format("%s (%s)", problemDetails.getDetail().toString("-"), errorType);
    }

    protected AcmeErrorException(final AcmeMainProblemDetails problemDetails) {
        // generateMessage runs inside the super call and rejects a null argument, so this
        // constructor never stores null problem details.
        super(generateMessage(problemDetails));
        this.problemDetails = problemDetails;
    }

    protected AcmeErrorException(final String message, final PbOptional<PbException> cause,
            final StackTraceElement[] stackTrace, final AcmeMainProblemDetails problemDetails) {
        super(message, cause, stackTrace);
        this.problemDetails = problemDetails;
    }

    public AcmeMainProblemDetails getProblemDetails() {
        return this.problemDetails;
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        // Writes the problem details after the base fields, using the includeDefaults setting from
        // the options.
        storeBuilder.setStore(Stores.PROBLEM_DETAILS.getAddress(),
                this.problemDetails.store(options.isIncludeDefaults()));
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Folds the problem-details hash into the base result with the same prime.
        result = prime * result + this.problemDetails.hashCode();
        return result;
    }

    protected boolean equalsImpl(final AcmeErrorException other) {
        if (!super.equalsImpl(other)) {
            return false;
        } else if (!Objects.equals(this.problemDetails, other.problemDetails)) {
            return false;
        }
        return true;
    }

    private static enum Stores implements PbStoreField {
        PROBLEM_DETAILS("problemDetails");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
