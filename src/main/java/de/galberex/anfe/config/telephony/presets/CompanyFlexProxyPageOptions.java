/*
 * Holds a visibility flag and two optional proxy IRIs as an immutable value and converts it to and
 * from a PbStore. All changes go through Builder: newBuilder copies the fields, the setters
 * replace them, and build makes a fresh instance, so an instance never changes after construction.
 * store writes the flag on every call and writes each IRI only when present, under the keys in
 * Values. restore reads those same keys back onto a Builder that starts from its defaults. equals,
 * hashCode and toString derive from the three fields, and the Builder versions first build an
 * instance and then delegate to it.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Immutable options for the proxy page of the Deutsche Telekom CompanyFlex SIP trunk: the primary
 * proxy and an optional secondary proxy. Absent IRIs are left out of the store.
 */
public final class CompanyFlexProxyPageOptions {

    /**
     * Built from a fresh Builder, so it is visible with both IRIs empty; every getDefaultInstance
     * call returns this one shared object.
     */
    private static final CompanyFlexProxyPageOptions DEFAULT_INSTANCE = new CompanyFlexProxyPageOptions(Builder.newInstance());

    public static CompanyFlexProxyPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store holding none of the keys yields an instance equal to the default one.
     */
    public static CompanyFlexProxyPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    /**
     * Never null: the Builder starts with empty optionals and its setters reject null, so hashCode
     * and equals call methods on these fields directly.
     */
    private final PbOptional<SipsnIri> primaryIri;
    private final PbOptional<SipsnIri> secondaryIri;

    /**
     * Lazily cached hash, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the Builder's references, so later setter calls on that Builder only replace its own
     * fields and leave this instance unchanged.
     */
    private CompanyFlexProxyPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        primaryIri = builder.primaryIri;
        secondaryIri = builder.secondaryIri;
    }

    public boolean isVisible() {
        return visible;
    }

    public PbOptional<SipsnIri> getPrimaryIri() {
        return primaryIri;
    }

    public PbOptional<SipsnIri> getSecondaryIri() {
        return secondaryIri;
    }

    /**
     * Returns a new store on each call. For a visible instance with only a primary IRI, the store
     * holds the visible and primaryIri keys and no secondaryIri key, and restore reads the missing
     * key back as empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        if (primaryIri.isPresent()) {
            storeBuilder.setValue(Values.PRIMARY_IRI.getAddress(), primaryIri.get());
        }
        if (secondaryIri.isPresent()) {
            storeBuilder.setValue(Values.SECONDARY_IRI.getAddress(), secondaryIri.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local. A hash that really computes to 0 is never cached and
        // is recomputed on each call, which costs time but keeps the result correct.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Mixes the fields in a fixed order as 31 * (31 * (31 + flag hash) + primary hash) +
            // secondary hash, so the two IRIs do not enter symmetrically.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + primaryIri.hashCode();
            result = prime * result + secondaryIri.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompanyFlexProxyPageOptions)) {
            return false;
        }
        final CompanyFlexProxyPageOptions other = (CompanyFlexProxyPageOptions) obj;
        // Only when both hashes are already cached can differing values prove inequality; a 0 on
        // either side means not yet computed, and the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        return visible == other.visible
                && primaryIri.equals(other.primaryIri)
                && secondaryIri.equals(other.secondaryIri);
    }

    @Override
    public String toString() {
        // The text is the store's text, so it shows exactly the keys store writes and omits absent
        // IRIs.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CompanyFlexProxyPageOptions source) {
            return new Builder(source);
        }

        /**
         * Keys missing from the store, or IRIs that do not parse, keep the builder defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starting from newInstance means a missing visible key leaves the flag at true.
            final Builder builder = newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) builder.setVisible(visible.get());

            // The stored value is parsed back into an IRI; when the result is empty, the builder
            // keeps its empty default.
            final PbOptional<SipsnIri> primaryIri = SipsnIri.fromString(store.getValue(Values.PRIMARY_IRI.getAddress()));
            if (primaryIri.isPresent()) builder.setPrimaryIri(primaryIri);

            final PbOptional<SipsnIri> secondaryIri = SipsnIri.fromString(store.getValue(Values.SECONDARY_IRI.getAddress()));
            if (secondaryIri.isPresent()) builder.setSecondaryIri(secondaryIri);

            return builder;
        }

        /**
         * These defaults are what restore falls back on for any key it does not find.
         */
        private boolean visible = true;
        private PbOptional<SipsnIri> primaryIri = PbOptional.empty();
        private PbOptional<SipsnIri> secondaryIri = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes the source's references, so copyOf followed by build with no setter calls gives an
         * instance equal to source.
         */
        private Builder(final CompanyFlexProxyPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            primaryIri = source.primaryIri;
            secondaryIri = source.secondaryIri;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public PbOptional<SipsnIri> getPrimaryIri() {
            return primaryIri;
        }

        /**
         * An empty optional clears the proxy; null is rejected before the field changes, so a
         * failed call leaves the builder as it was.
         */
        public Builder setPrimaryIri(final PbOptional<SipsnIri> primaryIri) {
            PbArguments.checkNotNull(primaryIri, "primaryIri");
            this.primaryIri = primaryIri;
            return this;
        }

        /**
         * Wraps the IRI and delegates, so the optional overload is the only place that assigns the
         * field.
         */
        public Builder setPrimaryIri(final SipsnIri primaryIri) {
            return setPrimaryIri(PbOptional.of(primaryIri));
        }

        public PbOptional<SipsnIri> getSecondaryIri() {
            return secondaryIri;
        }

        public Builder setSecondaryIri(final PbOptional<SipsnIri> secondaryIri) {
            PbArguments.checkNotNull(secondaryIri, "secondaryIri");
            this.secondaryIri = secondaryIri;
            return this;
        }

        public Builder setSecondaryIri(final SipsnIri secondaryIri) {
            return setSecondaryIri(PbOptional.of(secondaryIri));
        }

        public CompanyFlexProxyPageOptions build() {
            return new CompanyFlexProxyPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so nothing is cached here and the value follows
            // each setter call; a Builder held in a hash set must not be changed afterwards.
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
            // Two distinct builders are equal when the instances they would build are equal.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Both store and restore use these keys, so changing a string makes restore miss values
     * written under the old key and fall back to the defaults.
     */
    private enum Values implements PbStoreField {

        VISIBLE("visible"),
        PRIMARY_IRI("primaryIri"),
        SECONDARY_IRI("secondaryIri");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
