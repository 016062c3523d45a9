package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/* ********************************
 * Registration options for SIP user agent mapping
 ******************************** */
public final class SipUserAgentRegistrationMappingOptions {

    /* ********************************
     * Enumerations
     ******************************** */
    /**
     * The sources of the domain IRI.
     */
    public enum DomainIriSource implements PbIdEnum {
        /**
         * The string names are the persisted form read back by fromString, so renaming a constant
         * breaks stored configurations.
         */
        NONE("NONE", 0L),
        OPTIONS("OPTIONS", 1L),
        SIP_REGISTRATION_REGISTRAR("SIP_REGISTRATION_REGISTRAR", 2L),
        REMOTE_STATION("REMOTE_STATION", 3L);

        /* ********************************
         * Fields
         ******************************** */
        private final String name;
        /**
         * Ids are fixed per constant, so reordering constants does not change them.
         */
        private final long id;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private DomainIriSource(final String name, final long id) {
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
         * Unknown or absent input gives an empty Optional, which restore() treats as keep the
         * default.
         */
        public static PbOptional<DomainIriSource> fromString(final String value) {
            return PbIdEnums.fromString(value, values());
        }

        public static PbOptional<DomainIriSource> fromString(
                final PbOptional<String> value) {
            return PbIdEnums.fromString(value, values());
        }
    }

    /* ********************************
     * Fields
     ******************************** */
    private final DomainIriSource domainIriSource;

    /**
     * Cached hash; zero means not yet computed. A racy recompute yields the same value.
     */
    private int hash;

    /* ********************************
     * Constructors/Finalizers
     ******************************** */
    private static final SipUserAgentRegistrationMappingOptions DEFAULT_INSTANCE = new SipUserAgentRegistrationMappingOptions(
            Builder.newInstance());

    public static SipUserAgentRegistrationMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A missing or unrecognized stored value falls back to SIP_REGISTRATION_REGISTRAR.
     */
    public static SipUserAgentRegistrationMappingOptions restore(
            final PbStore store) {
        return Builder.restore(store).build();
    }

    private SipUserAgentRegistrationMappingOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.domainIriSource = builder.domainIriSource;
    }

    /* ********************************
     * Methods
     ******************************** */
    /**
     * Returns the source of the domain IRI. Default is
     * SIP_REGISTRATION_REGISTRAR.
     *
     * @return The source of the domain IRI.
     */
    public DomainIriSource getDomainIriSource() {
        return this.domainIriSource;
    }

    /**
     * Returns a persistable value store that holds the content of this
     * instance.
     *
     * @return The persisting store holding this instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Stored under the same address that restore() reads; keep the two in step.
        storeBuilder.setValue(Values.DOMAIN_IRI_SOURCE.getAddress(),
                this.domainIriSource);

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
        // A genuine hash of zero is just recomputed each time.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.domainIriSource.hashCode();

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
        if (!(obj instanceof SipUserAgentRegistrationMappingOptions)) {
            return false;
        }
        final SipUserAgentRegistrationMappingOptions other = (SipUserAgentRegistrationMappingOptions) obj;
        // Compares cached hashes only when both are set; a mismatch proves inequality without
        // comparing fields.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.domainIriSource.equals(other.domainIriSource)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /* ********************************
     * Builder-Class
     ******************************** */
    /**
     * Class {@link Builder} is used to construct {@link SipUserAgentRegistrationMappingOptions} instances.
     *
     * - Produced objects are immutable
     */
    public static final class Builder {
        /* ********************************
         * Methods
         ******************************** */
        /**
         * Creates a new builder for building {@link SipUserAgentRegistrationMappingOptions}.
         *
         * @return A new builder for building {@link SipUserAgentRegistrationMappingOptions}.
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
        public static Builder copyOf(
                final SipUserAgentRegistrationMappingOptions source) {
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

            final PbOptional<DomainIriSource> domainIriSource = DomainIriSource.fromString(
                    store.getValue(Values.DOMAIN_IRI_SOURCE.getAddress()));
            if (domainIriSource.isPresent()) {
                builder.setDomainIriSource(domainIriSource.get());
            }

            return builder;
        }

        /* ********************************
         * Fields
         ******************************** */
        private DomainIriSource domainIriSource;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Builder() {
            // The default promised by getDomainIriSource(); restore() and getDefaultInstance()
            // depend on it.
            this.domainIriSource = DomainIriSource.SIP_REGISTRATION_REGISTRAR;
        }

        private Builder(final SipUserAgentRegistrationMappingOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.domainIriSource = source.domainIriSource;
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * Returns the source of the domain IRI.
         *
         * @return The source of the domain IRI.
         */
        public DomainIriSource getDomainIriSource() {
            return this.domainIriSource;
        }

        /**
         * Sets the source of the domain IRI.
         *
         * @param domainIriSource The source of the domain IRI.
         *
         * @return The builder itself.
         */
        public Builder setDomainIriSource(
                final DomainIriSource domainIriSource) {
            PbArguments.checkNotNull(domainIriSource, "domainIriSource");

            this.domainIriSource = domainIriSource;
            return this;
        }

        /**
         * Builds instances of class {@link SipUserAgentRegistrationMappingOptions} from the
         * builder data.
         * <br/> There are no runtime restrictions this operation is bound to.
         *
         * @return The newly created object.
         */
        public SipUserAgentRegistrationMappingOptions build() {
            return new SipUserAgentRegistrationMappingOptions(this);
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
            // Equality and hashing go through build(), so they reflect the current settings of a
            // mutable builder.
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
         * The persisted key; renaming it orphans previously stored values.
         */
        DOMAIN_IRI_SOURCE("domainIriSource");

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

} // end of class 'SipUserAgentRegistrationMappingOptions'
