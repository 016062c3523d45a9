package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/* ********************************
 * Route set options for SIP user agent mapping
 ******************************** */
public final class SipUserAgentMappingOptions {

    /* ********************************
     * Enumerations
     ******************************** */
    /**
     * The sources of the initial route set (RFC 3261).
     */
    public enum Rfc3261InitialRouteSetSource implements PbIdEnum {
        /**
         * The string names double as the persisted form: store() writes the constant and restore()
         * reads it back through fromString, so renaming one breaks stored configurations.
         */
        NONE("NONE", 0L),
        OPTIONS("OPTIONS", 1L),
        PROXY("PROXY", 2L),
        REMOTE_STATION("REMOTE_STATION", 3L);

        /* ********************************
         * Fields
         ******************************** */
        private final String name;
        /**
         * Ids are fixed per constant and independent of declaration order, so reordering constants
         * does not change them.
         */
        private final long id;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Rfc3261InitialRouteSetSource(final String name, final long id) {
            this.name = name;
            this.id = id;
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return this.name;
        }

        public long id() {
            return this.id;
        }

        /**
         * An unknown or absent value yields an empty Optional instead of throwing, which restore()
         * relies on to fall back to the default.
         */
        public static PbOptional<Rfc3261InitialRouteSetSource> fromString(
                final String value) {
            return PbIdEnums.fromString(value, values());
        }

        public static PbOptional<Rfc3261InitialRouteSetSource> fromString(
                final PbOptional<String> value) {
            return PbIdEnums.fromString(value, values());
        }
    }

    /**
     * The sources of the route set used for registrations (RFC 3261).
     */
    public enum Rfc3261RegistrationRouteSetSource implements PbIdEnum {
        NONE("NONE", 0L),
        OPTIONS("OPTIONS", 1L),
        PROXY("PROXY", 2L),
        REMOTE_STATION("REMOTE_STATION", 3L);

        /* ********************************
         * Fields
         ******************************** */
        private final String name;
        private final long id;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Rfc3261RegistrationRouteSetSource(final String name,
                final long id) {
            this.name = name;
            this.id = id;
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return this.name;
        }

        public long id() {
            return this.id;
        }

        public static PbOptional<Rfc3261RegistrationRouteSetSource> fromString(
                final String value) {
            return PbIdEnums.fromString(value, values());
        }

        public static PbOptional<Rfc3261RegistrationRouteSetSource> fromString(
                final PbOptional<String> value) {
            return PbIdEnums.fromString(value, values());
        }
    }

    /* ********************************
     * Fields
     ******************************** */
    private final Rfc3261InitialRouteSetSource rfc3261InitialRouteSetSource;
    /**
     * Both fields are never null: the builder starts at PROXY and its setters reject null.
     */
    private final Rfc3261RegistrationRouteSetSource rfc3261RegistrationRouteSetSource;

    /**
     * Cached hash; zero means not yet computed. Racing threads compute the same value, so an
     * unsynchronized write is harmless.
     */
    private int hash;

    /* ********************************
     * Constructors/Finalizers
     ******************************** */
    private static final SipUserAgentMappingOptions DEFAULT_INSTANCE = new SipUserAgentMappingOptions(
            Builder.newInstance());

    public static SipUserAgentMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unrecognized values in the store fall back to PROXY for both sources.
     */
    public static SipUserAgentMappingOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder fields, so later builder changes do not affect the built instance.
     */
    private SipUserAgentMappingOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.rfc3261InitialRouteSetSource = builder.rfc3261InitialRouteSetSource;
        this.rfc3261RegistrationRouteSetSource = builder.rfc3261RegistrationRouteSetSource;
    }

    /* ********************************
     * Methods
     ******************************** */
    /**
     * Returns the source of the initial route set. Default is PROXY.
     *
     * @return The source of the initial route set.
     */
    public Rfc3261InitialRouteSetSource getRfc3261InitialRouteSetSource() {
        return this.rfc3261InitialRouteSetSource;
    }

    /**
     * Returns the source of the route set used for registrations. Default is
     * PROXY.
     *
     * @return The source of the registration route set.
     */
    public Rfc3261RegistrationRouteSetSource getRfc3261RegistrationRouteSetSource() {
        return this.rfc3261RegistrationRouteSetSource;
    }

    /**
     * Returns a persistable value store that holds the content of this
     * instance.
     *
     * @return The persisting store holding this instance.
     */
    public PbStore store() {
        // Each enum is written under its Values address; restore() reads the same addresses, so
        // the keys must stay in step.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.RFC_3261_INITIAL_ROUTE_SET_SOURCE.getAddress(),
                this.rfc3261InitialRouteSetSource);
        storeBuilder.setValue(Values.RFC_3261_REGISTRATION_ROUTE_SET_SOURCE.getAddress(),
                this.rfc3261RegistrationRouteSetSource);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder that is initialized with a copy of this instance.
     *
     * @return A new builder that is initialized with a copy of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        // A hash that really computes to zero is recomputed on every call but stays correct.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result
                    + this.rfc3261InitialRouteSetSource.hashCode();
            result = prime * result
                    + this.rfc3261RegistrationRouteSetSource.hashCode();

            this.hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipUserAgentMappingOptions)) {
            return false;
        }
        final SipUserAgentMappingOptions other = (SipUserAgentMappingOptions) obj;
        // Differing cached hashes prove inequality early; the check applies only when both sides
        // have already cached a hash.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.rfc3261InitialRouteSetSource
                .equals(other.rfc3261InitialRouteSetSource)) {
            return false;
        }
        if (!this.rfc3261RegistrationRouteSetSource
                .equals(other.rfc3261RegistrationRouteSetSource)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The text form matches the persisted store, so it shows the stored names.
        return store().toString();
    }

    /* ********************************
     * Builder-Class
     ******************************** */
    /**
     * Class {@link Builder} is used to construct {@link SipUserAgentMappingOptions} instances.
     *
     * - Produced objects are immutable
     */
    public static final class Builder {
        /* ********************************
         * Methods
         ******************************** */
        /**
         * Creates a new builder for building {@link SipUserAgentMappingOptions}.
         *
         * @return A new builder for building {@link SipUserAgentMappingOptions}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized with a copy of a base object.
         *
         * @param source The base object to use.
         *
         * @return A new builder initialized with the given base object.
         */
        public static Builder copyOf(final SipUserAgentMappingOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder initialized with the given value store.
         *
         * @param store The value store to use.
         *
         * @return A new builder initialized with the given value store.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Each field is restored on its own, so one bad value does not discard the other.
            final PbOptional<Rfc3261InitialRouteSetSource> rfc3261InitialRouteSetSource = Rfc3261InitialRouteSetSource.fromString(
                    store.getValue(Values.RFC_3261_INITIAL_ROUTE_SET_SOURCE.getAddress()));
            if (rfc3261InitialRouteSetSource.isPresent()) {
                builder.setRfc3261InitialRouteSetSource(
                        rfc3261InitialRouteSetSource.get());
            }

            final PbOptional<Rfc3261RegistrationRouteSetSource> rfc3261RegistrationRouteSetSource = Rfc3261RegistrationRouteSetSource.fromString(
                    store.getValue(
                            Values.RFC_3261_REGISTRATION_ROUTE_SET_SOURCE.getAddress()));
            if (rfc3261RegistrationRouteSetSource.isPresent()) {
                builder.setRfc3261RegistrationRouteSetSource(
                        rfc3261RegistrationRouteSetSource.get());
            }

            return builder;
        }

        /* ********************************
         * Fields
         ******************************** */
        private Rfc3261InitialRouteSetSource rfc3261InitialRouteSetSource;
        private Rfc3261RegistrationRouteSetSource rfc3261RegistrationRouteSetSource;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Builder() {
            // These defaults are what getDefaultInstance() and restore() fall back to; the getter
            // docs promise PROXY.
            this.rfc3261InitialRouteSetSource = SipUserAgentMappingOptions.Rfc3261InitialRouteSetSource.PROXY;
            this.rfc3261RegistrationRouteSetSource = SipUserAgentMappingOptions.Rfc3261RegistrationRouteSetSource.PROXY;
        }

        private Builder(final SipUserAgentMappingOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.rfc3261InitialRouteSetSource = source.rfc3261InitialRouteSetSource;
            this.rfc3261RegistrationRouteSetSource = source.rfc3261RegistrationRouteSetSource;
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * Returns the source of the initial route set.
         *
         * @return The source of the initial route set.
         */
        public Rfc3261InitialRouteSetSource getRfc3261InitialRouteSetSource() {
            return this.rfc3261InitialRouteSetSource;
        }

        /**
         * Sets the source of the initial route set.
         *
         * @param rfc3261InitialRouteSetSource The source of the initial route set.
         *
         * @return The builder itself.
         */
        public Builder setRfc3261InitialRouteSetSource(
                final Rfc3261InitialRouteSetSource rfc3261InitialRouteSetSource) {
            PbArguments.checkNotNull(rfc3261InitialRouteSetSource,
                    "rfc3261InitialRouteSetSource");

            this.rfc3261InitialRouteSetSource = rfc3261InitialRouteSetSource;
            return this;
        }

        /**
         * Returns the source of the route set used for registrations.
         *
         * @return The source of the registration route set.
         */
        public Rfc3261RegistrationRouteSetSource getRfc3261RegistrationRouteSetSource() {
            return this.rfc3261RegistrationRouteSetSource;
        }

        /**
         * Sets the source of the route set used for registrations.
         *
         * @param rfc3261RegistrationRouteSetSource The source of the registration route set.
         *
         * @return The builder itself.
         */
        public Builder setRfc3261RegistrationRouteSetSource(
                final Rfc3261RegistrationRouteSetSource rfc3261RegistrationRouteSetSource) {
            PbArguments.checkNotNull(rfc3261RegistrationRouteSetSource,
                    "rfc3261RegistrationRouteSetSource");

            this.rfc3261RegistrationRouteSetSource = rfc3261RegistrationRouteSetSource;
            return this;
        }

        /**
         * Builds instances of class {@link SipUserAgentMappingOptions} from the
         * builder data.
         * <br/> There are no runtime restrictions this operation is bound to.
         *
         * @return The newly created object.
         */
        public SipUserAgentMappingOptions build() {
            return new SipUserAgentMappingOptions(this);
        }

        /**
         * Returns a persistable value store that holds the built type.
         *
         * @return The persisting store holding the built type.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builders hash and compare through a fresh build, so two builders with equal settings
            // are equal even though they are mutable; do not keep them in hash sets while changing
            // them.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    } // end of class 'Builder'

    /* ********************************
     * Static Member-Class
     ******************************** */
    private enum Values implements PbStoreField {
        /**
         * These strings are the persisted keys; changing one orphans values already stored under
         * the old key.
         */
        RFC_3261_INITIAL_ROUTE_SET_SOURCE(
                "rfc3261InitialRouteSetSource"),
        RFC_3261_REGISTRATION_ROUTE_SET_SOURCE(
                "rfc3261RegistrationRouteSetSource");

        /* ********************************
         * Fields
         ******************************** */
        private final PbStoreAddress address;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    } // end of enum 'Values'

} // end of class 'SipUserAgentMappingOptions'
