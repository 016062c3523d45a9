package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

/* ********************************
 * A target IRI together with a name
 ******************************** */
public class SiplbTargetAndName {

    /* ********************************
     * Fields
     ******************************** */
    private final String name;
    /**
     * Absent IRI is modelled as an empty Optional, never null; name is never null either and
     * defaults to "".
     */
    private final PbOptional<SipsnIri> iri;

    /**
     * Cached hash, zero meaning not yet computed; safe to recompute because the fields are final.
     */
    private int hash;

    /* ********************************
     * Constructors/Finalizers
     ******************************** */
    public static SiplbTargetAndName newInstance(final SipsnIri iri,
            final String name) {
        return Builder.newInstance(iri, name).build();
    }

    /**
     * Accepts an empty Optional for a target that has only a name.
     */
    public static SiplbTargetAndName newInstance(final PbOptional<SipsnIri> iri,
            final String name) {
        return Builder.newInstance(iri, name).build();
    }

    /**
     * Propagates a PbRestorationException from IRI parsing; a missing IRI or name falls back to
     * empty.
     */
    public static SiplbTargetAndName restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private SiplbTargetAndName(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.name = builder.name;
        this.iri = builder.iri;
    }

    /* ********************************
     * Methods
     ******************************** */
    public String getName() {
        return this.name;
    }

    public PbOptional<SipsnIri> getIri() {
        return this.iri;
    }

    /**
     * Returns a persistable value store that holds the content of this instance.
     *
     * @return The persisting store holding this instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        // An absent IRI writes no key at all, so restore() sees it as missing and leaves the
        // Optional empty.
        if (this.iri.isPresent()) {
            storeBuilder.setValue(Values.IRI.getAddress(), this.iri.get());
        }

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
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + this.iri.hashCode();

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
        if (!(obj instanceof SiplbTargetAndName)) {
            return false;
        }
        final SiplbTargetAndName other = (SiplbTargetAndName) obj;
        // Early exit only when both hashes are cached and differ.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!this.iri.equals(other.iri)) {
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
     * Class {@link Builder} is used to construct {@link SiplbTargetAndName} instances.
     *
     * - Produced objects are immutable
     */
    public static final class Builder {
        /* ********************************
         * Methods
         ******************************** */
        /**
         * Creates a new builder for building {@link SiplbTargetAndName}.
         *
         * @return A new builder for building {@link SiplbTargetAndName}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder for building {@link SiplbTargetAndName}.
         *
         * @param iri The target IRI.
         *
         * @return The builder for chaining.
         */
        public static Builder newInstance(final SipsnIri iri) {
            return new Builder(iri);
        }

        /**
         * Creates a new builder for building {@link SiplbTargetAndName}.
         *
         * @param iri The target IRI.
         * @param name The name of the target.
         *
         * @return The builder for chaining.
         */
        public static Builder newInstance(final SipsnIri iri,
                final String name) {
            // Rejects a null IRI; use the Optional overload for a target without one.
            return new Builder(iri).setName(name);
        }

        /**
         * Creates a new builder for building {@link SiplbTargetAndName}.
         *
         * @param iri The optional target IRI.
         * @param name The name of the target.
         *
         * @return The builder for chaining.
         */
        public static Builder newInstance(final PbOptional<SipsnIri> iri,
                final String name) {
            return new Builder().setIri(iri).setName(name);
        }

        /**
         * Creates a new builder initialized with a copy of a base object.
         *
         * @param source The base object to use.
         *
         * @return A new builder initialized with the given base object.
         */
        public static Builder copyOf(final SiplbTargetAndName source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder initialized with the given value store.
         *
         * @param store The value store to use.
         *
         * @return A new builder initialized with the given value store.
         *
         * @throws PbRestorationException Thrown if the builder cannot be initialized from
         *                                the provided store.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // An IRI value present but unparseable is left to SipsnIri.fromString, which may throw
            // and abort the restore.
            final PbOptional<SipsnIri> iri = SipsnIri.fromString(
                    store.getValue(Values.IRI.getAddress()));
            if (iri.isPresent()) {
                builder.setIri(iri);
            }

            final PbOptional<String> name = store.getValue(
                    Values.NAME.getAddress());
            // A missing name keeps the "" default rather than failing.
            if (name.isPresent()) {
                builder.setName(name.get());
            }

            return builder;
        }

        /* ********************************
         * Fields
         ******************************** */
        private String name;
        private PbOptional<SipsnIri> iri;

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Builder() {
            // Empty name and empty IRI are the defaults used by restore() for absent keys.
            this.name = "";
            this.iri = PbOptional.empty();
        }

        private Builder(final SipsnIri iri) {
            PbArguments.checkNotNull(iri, "iri");

            this.name = "";
            this.iri = PbOptional.of(iri);
        }

        private Builder(final SiplbTargetAndName source) {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
            this.iri = source.iri;
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * Returns the name of the target. Defaults to an empty string.
         *
         * @return The name of the target.
         */
        public String getName() {
            return this.name;
        }

        /**
         * Sets the name of the target.
         *
         * @param name The name of the target.
         *
         * @return The builder itself.
         */
        public Builder setName(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
            return this;
        }

        /**
         * Returns the optional target IRI.
         *
         * @return The target IRI.
         */
        public PbOptional<SipsnIri> getIri() {
            return this.iri;
        }

        /**
         * Sets the optional target IRI.
         *
         * @param iri The target IRI.
         *
         * @return The builder itself.
         */
        public Builder setIri(final PbOptional<SipsnIri> iri) {
            PbArguments.checkNotNull(iri, "iri");

            this.iri = iri;
            return this;
        }

        /**
         * Sets the target IRI.
         *
         * @param iri The target IRI.
         *
         * @return The builder itself.
         */
        public Builder setIri(final SipsnIri iri) {
            // Wraps a plain IRI; Optional.of is expected to reject null here.
            return setIri(PbOptional.of(iri));
        }

        /**
         * Builds instances of class {@link SiplbTargetAndName} from the builder data.
         * <br/> There are no runtime restrictions this operation is bound to.
         *
         * @return The newly created object.
         */
        public SiplbTargetAndName build() {
            return new SiplbTargetAndName(this);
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
            // Hashing and equality build a fresh instance each time, so they follow the builder's
            // current state.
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
         * Persisted keys read by restore(); changing them orphans stored entries.
         */
        IRI("iri"),
        NAME("name");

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

} // end of class 'SiplbTargetAndName'
