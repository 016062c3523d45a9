/*
 * An immutable options value that adds an optional web server connector identifier to the
 * inherited ACME challenge preparation options. Instances come only from the nested Builder: a
 * fresh one, a copy of an existing instance, or one filled from a PbStore. store() writes the base
 * fields and then the identifier, and restoreImpl reads them back in the same order.
 * Friend.startup registers the restore factory under TYPE and shutdown removes it, so restoring by
 * type depends on startup having run. The hash is cached, and equals and compareTo check the
 * superclass state first and the identifier last.
 */
package de.galberex.anfe.acme;

import de.galberex.acme.challenge.AcmeChallengePreparationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class AcmeChallengePreparationOptionsImpl extends AcmeChallengePreparationOptions {

    /**
     * The factory returns a Builder rather than a built instance, so a caller can still change
     * values before calling build().
     */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> Builder.restore(store, options);
    public static final String TYPE = "ACME_CHALLENGE_PREPARATION_ANYNODEFE";

    private final PbOptional<PbIdentifier> webServerConnectorIdentifier;

    /**
     * Built from an empty builder, so its identifier is empty and its inherited fields hold the
     * base builder's defaults.
     */
    private static final AcmeChallengePreparationOptionsImpl DEFAULT_INSTANCE = new AcmeChallengePreparationOptionsImpl(Builder.newInstance());

    public interface Friend {

        static void startup() {
            registerRestoreFactory(TYPE, RESTORE_FACTORY);
        }

        static void shutdown() {
            deregisterRestoreFactory(TYPE);
        }

    }

    public static AcmeChallengePreparationOptionsImpl getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build(); restoration failures surface as
     * PbRestorationException.
     */
    public static AcmeChallengePreparationOptionsImpl restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private AcmeChallengePreparationOptionsImpl(Builder builder) {
        // Java requires the super call first, so the base constructor receives the builder before
        // the null check below runs.
        super(builder);
        PbArguments.checkNotNull(builder, "builder");

        // Never null: the builder starts with PbOptional.empty(), its setter rejects null, and the
        // copy constructor takes the value from an already built instance.
        this.webServerConnectorIdentifier = builder.webServerConnectorIdentifier;
    }

    public String getType() {
        return TYPE;
    }

    public PbOptional<PbIdentifier> getWebServerConnectorIdentifier() {
        return webServerConnectorIdentifier;
    }

    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public AcmeChallengePreparationOptionsImpl.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Zero means not yet computed. If the real hash is 0 it is recomputed on each call, which
     * gives the same value. A race between threads only repeats the same computation.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            int prime = 31;
            result = 1;
            // Starts at 1, lets the superclass fold in its fields, then adds this class's field as
            // 31 * result + identifier hash.
            result = hashCodeImpl(prime, result);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AcmeChallengePreparationOptionsImpl)) {
            return false;
        }

        AcmeChallengePreparationOptionsImpl other = (AcmeChallengePreparationOptionsImpl) obj;

        // Rejects early only when both hashes are cached and differ. Equal objects always have
        // equal hashes, so this cannot turn away a true match.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(AcmeChallengePreparationOptions o) {
        // Base fields decide first. The cast check below is reached only when they tie, so a
        // different subclass that differs in base fields still compares without error.
        int result = super.compareImpl(o);

        if (result != 0) {
            return result;
        }

        PbAsserts.assertInstanceOf(o instanceof AcmeChallengePreparationOptionsImpl, "o", AcmeChallengePreparationOptionsImpl.class);

        // compareImpl repeats the base comparison and passes that result, together with both
        // identifiers, to PbObjects.compare.
        return compareImpl((AcmeChallengePreparationOptionsImpl) o);
    }

    @Override
    public String toString() {
        // Goes through the store form with to-string options, so the text shows the same fields
        // and keys as stored data.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);

        // An absent identifier writes no key at all. On restore, restoreImpl sets the identifier
        // only when parsing yields a value, so it stays at the builder default of empty.
        if (webServerConnectorIdentifier.isPresent()) {
            storeBuilder.setValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress(), webServerConnectorIdentifier.get());
        }
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);

        result = prime * result + webServerConnectorIdentifier.hashCode();

        return result;
    }

    protected boolean equalsImpl(AcmeChallengePreparationOptionsImpl other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!webServerConnectorIdentifier.equals(other.webServerConnectorIdentifier)) {
            return false;
        }

        return true;
    }

    protected int compareImpl(AcmeChallengePreparationOptionsImpl other) {
        int result = super.compareImpl(other);

        result = PbObjects.compare(result, this.webServerConnectorIdentifier, other.webServerConnectorIdentifier);

        return result;
    }

    /**
     * Holds one store key per field of this class. Both storeImpl and restoreImpl use the same
     * constant, which keeps the written and read addresses identical.
     */
    private enum Values implements PbStoreField {

        WEB_SERVER_CONNECTOR_IDENTIFIER("webServerConnectorIdentifier");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    // Builder =====================================================================================

    public static final class Builder extends AcmeChallengePreparationOptions.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AcmeChallengePreparationOptionsImpl source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Starts from defaults, so any value the store does not supply keeps its builder
            // default.
            Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
            // The inherited fields must be restored through the base builder's own logic before
            // this class's field is added.
            AcmeChallengePreparationOptions.Builder.restoreImpl(builder, store);

            final PbOptional<PbIdentifier> webServerConnectorIdentifier = PbIdentifier.fromString(store.getValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress()));

            if (webServerConnectorIdentifier.isPresent()) {
                builder.setWebServerConnectorIdentifier(webServerConnectorIdentifier);
            }
        }

        private PbOptional<PbIdentifier> webServerConnectorIdentifier = PbOptional.empty();

        private Builder() {
        }

        private Builder(AcmeChallengePreparationOptionsImpl source) {
            super(source);
            PbArguments.checkNotNull(source, "source");

            // The base builder copies the inherited fields; this copies the identifier. The
            // Optional is immutable and can be shared.
            this.webServerConnectorIdentifier = source.webServerConnectorIdentifier;
        }

        public String getType() {
            return TYPE;
        }

        public PbOptional<PbIdentifier> getWebServerConnectorIdentifier() {
            return webServerConnectorIdentifier;
        }

        /**
         * A null Optional is rejected. To clear the identifier, pass PbOptional.empty().
         */
        public Builder setWebServerConnectorIdentifier(PbOptional<PbIdentifier> webServerConnectorIdentifier) {
            PbArguments.checkNotNull(webServerConnectorIdentifier, "webServerConnectorIdentifier");
            this.webServerConnectorIdentifier = webServerConnectorIdentifier;
            return this;
        }

        public Builder setWebServerConnectorIdentifier(PbIdentifier webServerConnectorIdentifier) {
            return setWebServerConnectorIdentifier(PbOptional.of(webServerConnectorIdentifier));
        }

        @Override
        public AcmeChallengePreparationOptionsImpl build() {
            // The instance copies the builder's current field values, so changing the builder
            // afterwards does not affect instances already built.
            return new AcmeChallengePreparationOptionsImpl(this);
        }

    }

}
