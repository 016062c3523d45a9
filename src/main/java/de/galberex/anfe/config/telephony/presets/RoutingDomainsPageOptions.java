/*
 * Holds an immutable set of options for a routing-domains page: two flags, an auto-adjustment mode
 * and a set of stack names. Instances come only from the nested Builder, whose fresh defaults are
 * visible, apply, SET_ALL and an empty name set. restore reads a PbStore into such a builder and
 * overrides only the keys that are present. store writes all four fields back under the keys held
 * in the private Values and Stores enums, with the stack names kept as a nested store rather than
 * a plain value. Equality and hashing cover all four fields, and the hash is cached lazily.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class RoutingDomainsPageOptions {

    /**
     * Built from an untouched builder, so it carries the builder defaults, and the same instance
     * is returned by every getDefaultInstance call.
     */
    private static final RoutingDomainsPageOptions DEFAULT_INSTANCE = new RoutingDomainsPageOptions(Builder.newInstance());

    public static RoutingDomainsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store missing some or all keys still yields an instance, with defaults filling the gaps,
     * so an empty store gives options equal to the default instance.
     */
    public static RoutingDomainsPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final boolean apply;
    private final RoutingDomainsStackNamesAutoAdjustment stackNamesAutoAdjustment;
    private final CsObjectRecordNameSet stackNames;

    /**
     * Both reference fields are non-null here, because the builder's constructors fill them and
     * its setters reject null; hashCode and equals call methods on them directly and rely on this.
     */
    private RoutingDomainsPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        apply = builder.apply;
        stackNamesAutoAdjustment = builder.stackNamesAutoAdjustment;
        stackNames = builder.stackNames;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isApply() {
        return apply;
    }

    public RoutingDomainsStackNamesAutoAdjustment getStackNamesAutoAdjustment() {
        return stackNamesAutoAdjustment;
    }

    public CsObjectRecordNameSet getStackNames() {
        return stackNames;
    }

    /**
     * Always writes all four keys, defaults included, so restoring this store gives back an equal
     * object; the name set goes in as its own sub-store under stackNames.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
        storeBuilder.setValue(Values.STACK_NAMES_AUTO_ADJUSTMENT.getAddress(), stackNamesAutoAdjustment);
        storeBuilder.setStore(Stores.STACK_NAMES.getAddress(), stackNames.store());
        return storeBuilder.build();
    }

    /**
     * Starts from fresh builder defaults and carries over only the stack names, so visible, apply
     * and the adjustment mode come out as true, true and SET_ALL whatever this instance holds.
     */
    public de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions.Builder.newInstance()
                .setStackNames(stackNames)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazy cache for hashCode, where 0 means not yet computed, so a hash that truly comes out as 0
     * is recomputed on each call; threads racing here all compute and store the same value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-based fold: the result is 31*(31*(31*(31 + h(visible)) + h(apply)) +
            // h(adjustment)) + h(stackNames), with the field order fixed so equal options hash
            // alike.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(apply);
            result = prime * result + stackNamesAutoAdjustment.hashCode();
            result = prime * result + stackNames.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RoutingDomainsPageOptions)) {
            return false;
        }

        final RoutingDomainsPageOptions other = (RoutingDomainsPageOptions) obj;

        // When both hashes are already cached and differ, the objects cannot be equal; if either
        // side is still 0, this step is skipped and the field checks decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (visible != other.visible) return false;
        if (apply != other.apply) return false;
        if (!stackNamesAutoAdjustment.equals(other.stackNamesAutoAdjustment)) return false;
        if (!stackNames.equals(other.stackNames)) return false;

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

        public static Builder copyOf(final RoutingDomainsPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each key is read on its own and overrides the default only when present, so a partial
         * store still restores.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) builder.setVisible(visible.get());

            final PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
            if (apply.isPresent()) builder.setApply(apply.get());

            // The stored text is looked up among the enum's names; if the key is absent or the
            // lookup yields no value, SET_ALL stays.
            final PbOptional<RoutingDomainsStackNamesAutoAdjustment> stackNamesAutoAdjustment =
                    RoutingDomainsStackNamesAutoAdjustment.fromString(store.getValue(Values.STACK_NAMES_AUTO_ADJUSTMENT.getAddress()));
            if (stackNamesAutoAdjustment.isPresent()) builder.setStackNamesAutoAdjustment(stackNamesAutoAdjustment.get());

            final PbOptional<PbStore> stackNamesStore = store.getStore(Stores.STACK_NAMES.getAddress());
            // The sub-store is parsed by CsObjectRecordNameSet itself; without it the empty set
            // stays.
            if (stackNamesStore.isPresent()) builder.setStackNames(CsObjectRecordNameSet.restore(stackNamesStore.get()));

            return builder;
        }

        private boolean visible;
        private boolean apply;
        private RoutingDomainsStackNamesAutoAdjustment stackNamesAutoAdjustment;
        private CsObjectRecordNameSet stackNames;

        private Builder() {
            visible = true;
            apply = true;
            stackNamesAutoAdjustment = RoutingDomainsStackNamesAutoAdjustment.SET_ALL;
            stackNames = CsObjectRecordNameSet.getEmptyInstance();
        }

        /**
         * Takes the source's name set by reference and copies the other three fields; newBuilder
         * uses this so a copy can be edited without touching the source instance.
         */
        private Builder(final RoutingDomainsPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            apply = source.apply;
            stackNamesAutoAdjustment = source.stackNamesAutoAdjustment;
            stackNames = source.stackNames;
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

        public RoutingDomainsStackNamesAutoAdjustment getStackNamesAutoAdjustment() {
            return stackNamesAutoAdjustment;
        }

        public Builder setStackNamesAutoAdjustment(final RoutingDomainsStackNamesAutoAdjustment stackNamesAutoAdjustment) {
            PbArguments.checkNotNull(stackNamesAutoAdjustment, "stackNamesAutoAdjustment");
            this.stackNamesAutoAdjustment = stackNamesAutoAdjustment;
            return this;
        }

        public CsObjectRecordNameSet getStackNames() {
            return stackNames;
        }

        public Builder setStackNames(final CsObjectRecordNameSet stackNames) {
            PbArguments.checkNotNull(stackNames, "stackNames");
            this.stackNames = stackNames;
            return this;
        }

        /**
         * Each call makes a new instance, and the builder stays usable: later setter calls do not
         * change options that were already built.
         */
        public RoutingDomainsPageOptions build() {
            return new RoutingDomainsPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a snapshot on every call, so a builder's hash, equality and text follow its
         * current settings and change as setters run.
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
     * Keys for the scalar values; store writes and restore reads these exact strings, so renaming
     * one makes existing stores restore that field with its default.
     */
    private enum Values implements PbStoreField {

        VISIBLE("visible"),
        APPLY("apply"),
        STACK_NAMES_AUTO_ADJUSTMENT("stackNamesAutoAdjustment");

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

    /**
     * Keys for nested sub-stores, kept apart from Values because they are written with setStore
     * and read with getStore.
     */
    private enum Stores implements PbStoreField {

        STACK_NAMES("stackNames");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
