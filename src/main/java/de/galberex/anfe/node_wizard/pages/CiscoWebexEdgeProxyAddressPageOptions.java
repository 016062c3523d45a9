/*
 * Holds the edge proxy page settings: an optional domain name and two flags, visible and apply,
 * both false by default. The nested Builder makes every instance, whether fresh, copied through
 * newBuilder or restored from a PbStore. store and restore use the keys "visible", "apply" and
 * "domain", and the domain key is written only when a domain is present. equals and hashCode cover
 * all three fields, and the Builder passes its own equals, hashCode and toString to a freshly
 * built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

/**
 * Immutable options for the edge proxy address page; the domain is optional and empty by default,
 * but the Optional itself is never null.
 */
public final class CiscoWebexEdgeProxyAddressPageOptions {

    /**
     * Built from an untouched builder, so its domain is empty and visible and apply are both
     * false.
     */
    private static final CiscoWebexEdgeProxyAddressPageOptions DEFAULT_INSTANCE = new CiscoWebexEdgeProxyAddressPageOptions(Builder.newInstance());

    public static CiscoWebexEdgeProxyAddressPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Relies on Builder.restore, so a store with none of the three keys restores with the same
     * field values as the default instance.
     */
    public static CiscoWebexEdgeProxyAddressPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<IdnaDomainName> domain;
    private final boolean visible;
    private final boolean apply;

    /**
     * Lazy cache for hashCode; 0 marks it as not yet computed, and equals reads it for an early
     * reject.
     */
    private int hash;

    /**
     * Takes the builder's values by reference at the moment of build; later setter calls on that
     * builder do not change this instance.
     */
    private CiscoWebexEdgeProxyAddressPageOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.domain = builder.domain;
        this.visible = builder.visible;
        this.apply = builder.apply;
    }

    public PbOptional<IdnaDomainName> getDomain() {
        return domain;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isApply() {
        return this.apply;
    }

    /**
     * An empty domain writes no "domain" key at all, so restore sees the same absence and yields
     * an empty Optional again.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The two flags are written every time, even when false, while the domain key appears only
        // when a domain is present.
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        storeBuilder.setValueBool(Values.APPLY.getAddress(), this.apply);
        if (domain.isPresent()) {
            storeBuilder.setValue(CiscoWebexEdgeProxyAddressPageOptions.Values.DOMAIN.getAddress(), domain.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Cached hash code with 0 meaning not computed yet; an empty domain still gives a fixed
        // value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. With both
            // flags false the result runs 31 * 1 + 1237 = 1268, then 31 * 1268 + 1237 = 40545, and
            // the domain hash is then added to 31 * 40545.
            result = prime * result + (this.visible ? 1231 : 1237);
            result = prime * result + (this.apply ? 1231 : 1237);
            result = prime * result + domain.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // same reference?
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CiscoWebexEdgeProxyAddressPageOptions)) {
            return false;
        }
        CiscoWebexEdgeProxyAddressPageOptions other = (CiscoWebexEdgeProxyAddressPageOptions) obj;
        // Flag checks come before the cached-hash shortcut; the order changes only how soon a
        // mismatch is found, not the result.
        if (this.visible != other.visible) {
            return false;
        }
        if (this.apply != other.apply) {
            return false;
        }
        // Hash mismatch is only trusted when both hashes are already cached.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!domain.equals(other.domain)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * One address per field; all three are plain values, so this class has no nested-store enum.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        APPLY("apply"),
        DOMAIN("domain");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CiscoWebexEdgeProxyAddressPageOptions source) {
            return new Builder(source);
        }

        /**
         * A null store throws; otherwise each key that is found overrides its default, and a
         * missing key is skipped.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Read with getValueBool, which matches the setValueBool calls in store.
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            final PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
            if (apply.isPresent()) {
                builder.setApply(apply.get());
            }
            {
                // A missing or unparsable value yields an empty Optional from fromString, so the
                // builder stays at its empty default instead of throwing.
                final PbOptional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
                if (domain.isPresent()) {
                    builder.setDomain(domain);
                }
            }

            return builder;
        }

        /**
         * Empty rather than null, so getDomain callers and store can call isPresent without a null
         * check.
         */
        private PbOptional<IdnaDomainName> domain = PbOptional.empty();
        private boolean visible = false;
        private boolean apply = false;

        private Builder() {
            super();
        }

        /**
         * Shares the source's PbOptional reference instead of creating a new one.
         */
        private Builder(final CiscoWebexEdgeProxyAddressPageOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.domain = source.domain;
            this.visible = source.visible;
            this.apply = source.apply;
        }

        public PbOptional<IdnaDomainName> getDomain() {
            return domain;
        }

        /**
         * Replaces the whole Optional, so passing PbOptional.empty() clears a domain that was set
         * earlier.
         */
        public Builder setDomain(final PbOptional<IdnaDomainName> domain) {
            PbArguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        /**
         * Wrapping with Optional.of means a null domain is not turned into an empty Optional here.
         */
        public Builder setDomain(final IdnaDomainName domain) {
            return setDomain(PbOptional.of(domain));
        }

        /**
         * Parses with IdnaDomainName.newInstance, unlike restore, which uses fromString and skips
         * values it cannot parse.
         */
        public Builder setDomain(final String domain) {
            return setDomain(IdnaDomainName.newInstance(domain));
        }

        public boolean isVisible() {
            return this.visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public boolean isApply() {
            return this.apply;
        }

        public Builder setApply(final boolean apply) {
            this.apply = apply;
            return this;
        }

        /**
         * Each call gives a new instance built from the current builder values and leaves the
         * builder usable.
         */
        public CiscoWebexEdgeProxyAddressPageOptions build() {
            return new CiscoWebexEdgeProxyAddressPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Recomputes through a new build every time, so the result follows any change made by
            // the setters.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // same reference?
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Equal when the built snapshots are equal, which compares both flags and the domain.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
