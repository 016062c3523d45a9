/*
 * Holds immutable options for an SBC FQDN page: visible and apply flags, the FQDN text and a flag
 * for ignoring an FQDN match. Instances are made through the nested Builder, whose defaults are
 * false, false, an empty string and false. restore reads a PbStore into a builder and overrides
 * only the keys that are present, and store writes all four fields as flat values under the keys
 * in Values. Equality and hashing cover every field, and the hash is cached after first use.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SbcFqdnPageOptions {

    /**
     * Returns the shared instance built from builder defaults; the static field below is set
     * during class initialization, before any outside call can reach this method.
     */
    public static SbcFqdnPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final SbcFqdnPageOptions DEFAULT_INSTANCE = new SbcFqdnPageOptions(Builder.newInstance());

    /**
     * Missing keys leave the builder defaults in place, so an empty store yields options equal to
     * the default instance.
     */
    public static SbcFqdnPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final boolean apply;
    private final String sbcFqdn;
    private final boolean ignoreSbcFqdnMatch;

    /**
     * The builder's setter refuses a null sbcFqdn and its constructors set a non-null one, so
     * hashCode and equals can call methods on it directly.
     */
    private SbcFqdnPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        apply = builder.apply;
        sbcFqdn = builder.sbcFqdn;
        ignoreSbcFqdnMatch = builder.ignoreSbcFqdnMatch;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isApply() {
        return apply;
    }

    public String getSbcFqdn() {
        return sbcFqdn;
    }

    public boolean isIgnoreSbcFqdnMatch() {
        return ignoreSbcFqdnMatch;
    }

    /**
     * Writes every field, defaults included; sbcFqdn is stored as text and the other three as
     * booleans.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
        storeBuilder.setValue(Values.SBC_FQDN.getAddress(), sbcFqdn);
        storeBuilder.setValueBool(Values.IGNORE_SBC_FQDN_MATCH.getAddress(), ignoreSbcFqdnMatch);
        return storeBuilder.build();
    }

    /**
     * Starts from builder defaults and copies only the FQDN and the ignore flag, so visible and
     * apply come out false whatever this instance holds.
     */
    public de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions.Builder.newInstance()
                .setSbcFqdn(sbcFqdn)
                .setIgnoreSbcFqdnMatch(ignoreSbcFqdnMatch)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazy hash cache, where 0 marks it as not yet computed, so a real hash of 0 is recomputed on
     * every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Same 31-based fold: 31*(31*(31*(31 + h(visible)) + h(apply)) + sbcFqdn.hashCode()) +
            // h(ignoreSbcFqdnMatch), with the field order fixed so equal options hash alike.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(apply);
            result = prime * result + sbcFqdn.hashCode();
            result = prime * result + Booleans.hashCode(ignoreSbcFqdnMatch);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SbcFqdnPageOptions)) {
            return false;
        }

        final SbcFqdnPageOptions other = (SbcFqdnPageOptions) obj;

        // Only a mismatch between two already cached hashes ends the check early; if either hash
        // is 0, the fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (visible != other.visible) return false;
        if (apply != other.apply) return false;
        // Exact, case-sensitive String comparison, so FQDNs that differ only in letter case count
        // as different options.
        if (!sbcFqdn.equals(other.sbcFqdn)) return false;
        if (ignoreSbcFqdnMatch != other.ignoreSbcFqdnMatch) return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SbcFqdnPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key separately and applies it only when present; a stored FQDN goes through
         * setSbcFqdn, which rejects null.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) builder.setVisible(visible.get());

            final PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
            if (apply.isPresent()) builder.setApply(apply.get());

            final PbOptional<String> sbcFqdn = store.getValue(Values.SBC_FQDN.getAddress());
            if (sbcFqdn.isPresent()) builder.setSbcFqdn(sbcFqdn.get());

            final PbOptional<Boolean> ignoreSbcFqdnMatch = store.getValueBool(Values.IGNORE_SBC_FQDN_MATCH.getAddress());
            if (ignoreSbcFqdnMatch.isPresent()) builder.setIgnoreSbcFqdnMatch(ignoreSbcFqdnMatch.get());

            return builder;
        }

        private boolean visible;
        private boolean apply;
        private String sbcFqdn;
        private boolean ignoreSbcFqdnMatch;

        private Builder() {
            visible = false;
            apply = false;
            sbcFqdn = "";
            ignoreSbcFqdnMatch = false;
        }

        /**
         * Copies all four fields from an existing instance; newBuilder uses this so a copy can be
         * edited while the source stays unchanged.
         */
        private Builder(final SbcFqdnPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            apply = source.apply;
            sbcFqdn = source.sbcFqdn;
            ignoreSbcFqdnMatch = source.ignoreSbcFqdnMatch;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public boolean isApply() {
            return apply;
        }

        public Builder setApply(final boolean apply) {
            this.apply = apply;
            return this;
        }

        public String getSbcFqdn() {
            return sbcFqdn;
        }

        public Builder setSbcFqdn(final String sbcFqdn) {
            PbArguments.checkNotNull(sbcFqdn, "sbcFqdn");
            this.sbcFqdn = sbcFqdn;
            return this;
        }

        public boolean isIgnoreSbcFqdnMatch() {
            return ignoreSbcFqdnMatch;
        }

        public Builder setIgnoreSbcFqdnMatch(final boolean ignoreSbcFqdnMatch) {
            this.ignoreSbcFqdnMatch = ignoreSbcFqdnMatch;
            return this;
        }

        /**
         * Each call returns a new instance from the current settings, and the builder stays
         * reusable afterwards.
         */
        public SbcFqdnPageOptions build() {
            return new SbcFqdnPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Hashing, equality and toString all build a fresh snapshot first, so they reflect the
         * builder's current settings and change as its setters run.
         */
        @Override
        public int hashCode() {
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

    }

    /**
     * Store keys for the four values; store writes and restore reads these exact strings, so a
     * rename makes existing stores restore that field with its default.
     */
    private enum Values implements PbStoreField {

        VISIBLE("visible"),
        APPLY("apply"),
        SBC_FQDN("sbcFqdn"),
        IGNORE_SBC_FQDN_MATCH("ignoreSbcFqdnMatch");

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
