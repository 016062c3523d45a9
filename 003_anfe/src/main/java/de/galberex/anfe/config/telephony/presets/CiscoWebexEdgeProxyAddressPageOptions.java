/*
 * Holds immutable settings for an edge proxy address page: a visibility flag, an apply flag and an
 * optional IDNA domain name. Instances come from the nested Builder, whose defaults (both flags
 * false, no domain) also form the shared default instance. store() and Builder.restore convert to
 * and from a Store using the keys in Values; the domain is written in its string form and read
 * back through IdnaDomainName.fromString. newBuilder copies an instance for changes, and
 * toNodeWizardOptions passes on the domain alone. Equality and hashing cover all three fields, and
 * the hash is cached lazily.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

public final class CiscoWebexEdgeProxyAddressPageOptions {
    private static final CiscoWebexEdgeProxyAddressPageOptions DEFAULT_INSTANCE = new CiscoWebexEdgeProxyAddressPageOptions(
            Builder.newInstance());

    private final boolean visible;
    private final boolean apply;
    private final Optional<IdnaDomainName> domain;
    /**
     * Cached hash code, where 0 means not yet computed, so a computed hash of 0 is recalculated on
     * each call.
     */
    private int hash;

    public static CiscoWebexEdgeProxyAddressPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CiscoWebexEdgeProxyAddressPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's values at this moment, so the instance does not follow later builder
     * changes; domain is non-null because setDomain rejects null and the default is empty.
     */
    private CiscoWebexEdgeProxyAddressPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        apply = builder.apply;
        domain = builder.domain;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isApply() {
        return apply;
    }

    public Optional<IdnaDomainName> getDomain() {
        return domain;
    }

    /**
     * Both flags are written on every call, but the domain key is set only when a domain is
     * present, so an empty domain leaves no entry in the Store.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
        if (domain.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get().toString());
        }
        return storeBuilder.build();
    }

    /**
     * Only the domain reaches the node-wizard builder; visible and apply are not carried into the
     * result.
     */
    public de.galberex.anfe.node_wizard.pages.CiscoWebexEdgeProxyAddressPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.CiscoWebexEdgeProxyAddressPageOptions.Builder
                .newInstance()
                .setDomain(domain)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Uses the same 31-based combination as equals checks, folding in visible, apply and
            // domain in that order; the result is stored unless it is 0.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(apply);
            result = prime * result + domain.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CiscoWebexEdgeProxyAddressPageOptions)) {
            return false;
        }

        CiscoWebexEdgeProxyAddressPageOptions other = (CiscoWebexEdgeProxyAddressPageOptions) obj;

        // Two cached hashes that differ cannot belong to equal objects, so this returns early; if
        // either hash is still 0, the field comparison decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (visible != other.visible) {
            return false;
        }

        if (apply != other.apply) {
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


    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CiscoWebexEdgeProxyAddressPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each value is applied only when the lookup or parse yields one, so missing entries keep
         * the Builder defaults; for example, a Store without a domain key restores as an empty
         * domain.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            Optional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
            if (apply.isPresent()) {
                builder.setApply(apply.get());
            }
            Optional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
            if (domain.isPresent()) {
                builder.setDomain(domain);
            }

            return builder;
        }


        /**
         * Defaults used by newInstance, and therefore by the default instance and by restore when
         * a key is missing.
         */
        private boolean visible = false;
        private boolean apply = false;
        private Optional<IdnaDomainName> domain = Optional.empty();

        private Builder() {
        }

        /**
         * Takes over all three fields, so building without changes gives an object equal to
         * source.
         */
        private Builder(CiscoWebexEdgeProxyAddressPageOptions source) {
            Arguments.checkNotNull(source, "source");
            visible = source.visible;
            apply = source.apply;
            domain = source.domain;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public boolean isApply() {
            return apply;
        }

        public Builder setApply(boolean apply) {
            this.apply = apply;
            return this;
        }

        public Optional<IdnaDomainName> getDomain() {
            return domain;
        }

        /**
         * An empty Optional clears the domain; null is rejected.
         */
        public Builder setDomain(Optional<IdnaDomainName> domain) {
            Arguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        /**
         * Wraps the name with Optional.of and delegates to the Optional overload above.
         */
        public Builder setDomain(IdnaDomainName domain) {
            return setDomain(Optional.of(domain));
        }


        public CiscoWebexEdgeProxyAddressPageOptions build() {
            return new CiscoWebexEdgeProxyAddressPageOptions(this);
        }


        public Store store() {
            return build().store();
        }

        /**
         * Hashes through a temporary build, so builders with equal values hash alike, matching
         * equals below.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders compare by the options they would build, not by identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys shared by store() and Builder.restore; a key changed here no longer matches
     * Stores written under the old name.
     */
    private static enum Values implements StoreField {
        VISIBLE("visible"),
        APPLY("apply"),
        DOMAIN("domain")
        ;

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

}
