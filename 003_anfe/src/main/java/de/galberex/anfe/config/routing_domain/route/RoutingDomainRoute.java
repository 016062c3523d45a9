/*
 * Immutable route record with a mutable Builder, converted in three directions: to and from
 * PbStore (store, restore), and to and from TelrtRoute (toXzwo, fromXzwo). Restoring reads each
 * known entry at the address named by Values or Stores. restoreUnknownOptions keeps every entry
 * not named there, and store() merges those entries back after writing the known fields, so an
 * unrecognised entry survives a restore-then-store round trip. equals and hashCode cover all nine
 * fields, and the hash is cached in the instance after its first computation.
 * extractIsolatedEstablishRoute and extractIsolatedReplaceRoute split a route that carries both an
 * establish part and a replace part.
 */
package de.galberex.anfe.config.routing_domain.route;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.primitives.Booleans;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablish;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

public final class RoutingDomainRoute implements PbToStoreConvertible {

    /**
     * Built from a fresh builder, so it uses the builder defaults: enabled true, trMark false, an
     * empty filter list, empty unknown options, and every optional empty.
     */
    private static final RoutingDomainRoute DEFAULT_INSTANCE = new RoutingDomainRoute(Builder.newInstance());

    public static RoutingDomainRoute getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RoutingDomainRoute restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Starts from a copy of the whole store and deletes each address listed in Values and Stores.
     * For example, a store holding only "identifier" and an extra value "foo" yields a store
     * holding just "foo". The filters sub-store is removed entirely and is not scanned for nested
     * unknown entries.
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (Values field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (Stores field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        // The deletion loop removed the whole establish sub-store, so only the part that
        // RoutingDomainRouteEstablish does not recognise is put back, and only when it is
        // non-empty. This lets store() restore it when the route is written out again.
        final PbOptional<PbStore> establishStore = store.getStore(Stores.ESTABLISH.getAddress());
        if (establishStore.isPresent()) {
            final PbStore establishUnknownOptionsStore = RoutingDomainRouteEstablish.restoreUnknownOptions(establishStore.get());
            if (!establishUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.ESTABLISH.getAddress(), establishUnknownOptionsStore);
            }
        }
        final PbOptional<PbStore> replaceStore = store.getStore(Stores.REPLACE.getAddress());
        if (replaceStore.isPresent()) {
            final PbStore replaceUnknownOptionsStore = TelrtRouteReplace.restoreUnknownOptions(replaceStore.get());
            if (!replaceUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.REPLACE.getAddress(), replaceUnknownOptionsStore);
            }
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Establish is converted through RoutingDomainRouteEstablish, while replace is passed through
     * as the same TelrtRouteReplace type, because this record stores replace without its own
     * wrapper.
     */
    public static RoutingDomainRoute fromXzwo(TelrtRoute xzwoRoute) {
        PbArguments.checkNotNull(xzwoRoute, "xzwoRoute");
        return Builder.newInstance()
            .setIdentifier(xzwoRoute.getIdentifier())
            .setEnabled(xzwoRoute.isEnabled())
            .setComment(xzwoRoute.getComment())
            .setFilters(RoutingDomainRouteFilterList.fromXzwo(xzwoRoute.getFilters()))
            .setSupervisionName(xzwoRoute.getSvName())
            .setEstablish(xzwoRoute.getEstablish().isPresent() ? PbOptional.of(RoutingDomainRouteEstablish.fromXzwo(xzwoRoute
                .getEstablish()
                .get())) : PbOptional.<RoutingDomainRouteEstablish>empty())
            .setReplace(xzwoRoute.getReplace())
            .setTrMark(xzwoRoute.isTrMark())
            .setUnknownOptions(xzwoRoute.getUnknownOptions())
            .build();
    }

    /**
     * Mutable counterpart of the record: each setter returns this so calls can chain, and build()
     * copies the current fields into a new record.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(RoutingDomainRoute source) {
            return new Builder(source);
        }

        /**
         * Entries that are absent, or that fail to parse, leave the builder defaults in place. For
         * example, a store without "enabled" restores an enabled route. The comment lookup is
         * passed to setComment without a presence check.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Parses the stored text as an identifier; when the text is missing or cannot be
            // parsed, the result is empty and the identifier stays unset.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            builder.setComment(store.getValue(Values.COMMENT.getAddress()));
            final PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());
            if (filtersStore.isPresent()) {
                builder.setFilters(RoutingDomainRouteFilterList.restore(filtersStore.get()));
            }
            final PbOptional<CsObjectRecordName> supervisionName = CsObjectRecordName
                .fromString(store.getValue(Values.SUPERVISION_NAME.getAddress()));
            if (supervisionName.isPresent()) {
                builder.setSupervisionName(supervisionName);
            }
            final PbOptional<PbStore> establishStore = store.getStore(Stores.ESTABLISH.getAddress());
            if (establishStore.isPresent()) {
                builder.setEstablish(RoutingDomainRouteEstablish.restore(establishStore.get()));
            }
            final PbOptional<PbStore> replaceStore = store.getStore(Stores.REPLACE.getAddress());
            if (replaceStore.isPresent()) {
                builder.setReplace(TelrtRouteReplace.restore(replaceStore.get()));
            }
            final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
            if (trMark.isPresent()) {
                builder.setTrMark(trMark.get());
            }

            // Computed from the same store so that store() can later merge the unrecognised
            // entries back in.
            builder.setUnknownOptions(RoutingDomainRoute.restoreUnknownOptions(store));

            return builder;
        }

        /**
         * Defaults used by newInstance(), by restore() for any missing entry, and by the default
         * instance.
         */
        private PbOptional<PbIdentifier> identifier = PbOptional.empty();
        private boolean enabled = true;
        private PbOptional<String> comment = PbOptional.empty();
        private RoutingDomainRouteFilterList filters = RoutingDomainRouteFilterList.getEmptyInstance();
        private PbOptional<CsObjectRecordName> supervisionName = PbOptional.empty();
        private PbOptional<RoutingDomainRouteEstablish> establish = PbOptional.empty();
        private PbOptional<TelrtRouteReplace> replace = PbOptional.empty();
        private boolean trMark = false;
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // Cannot be instantiated directly, use newInstance().
        }

        /**
         * Copies each field reference from the source, so the new builder starts equal to the
         * source and changes to it leave the source unchanged.
         */
        private Builder(RoutingDomainRoute source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.enabled = source.enabled;
            this.comment = source.comment;
            this.filters = source.filters;
            this.supervisionName = source.supervisionName;
            this.establish = source.establish;
            this.replace = source.replace;
            this.trMark = source.trMark;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<PbIdentifier> getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        /**
         * Wraps the identifier in a present optional; to clear it, call the PbOptional overload
         * with an empty value.
         */
        public Builder setIdentifier(PbIdentifier identifier) {
            return this.setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Creates the identifier from text through PbIdentifier.newInstance and stores it as
         * present.
         */
        public Builder setIdentifier(String identifier) {
            return this.setIdentifier(PbIdentifier.newInstance(identifier));
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PbOptional<String> getComment() {
            return this.comment;
        }

        public Builder setComment(PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public Builder setComment(String comment) {
            return this.setComment(PbOptional.of(comment));
        }

        public RoutingDomainRouteFilterList getFilters() {
            return this.filters;
        }

        public Builder setFilters(RoutingDomainRouteFilterList filters) {
            PbArguments.checkNotNull(filters, "filters");
            this.filters = filters;
            return this;
        }

        public PbOptional<CsObjectRecordName> getSupervisionName() {
            return this.supervisionName;
        }

        public Builder setSupervisionName(PbOptional<CsObjectRecordName> supervisionName) {
            PbArguments.checkNotNull(supervisionName, "supervisionName");
            this.supervisionName = supervisionName;
            return this;
        }

        /**
         * Wraps the name in a present optional; to clear it, call the PbOptional overload with an
         * empty value.
         */
        public Builder setSupervisionName(CsObjectRecordName supervisionName) {
            return this.setSupervisionName(PbOptional.of(supervisionName));
        }

        /**
         * Creates the name from text through CsObjectRecordName.newInstance.
         */
        public Builder setSupervisionName(String supervisionName) {
            return this.setSupervisionName(CsObjectRecordName.newInstance(supervisionName));
        }

        public PbOptional<RoutingDomainRouteEstablish> getEstablish() {
            return this.establish;
        }

        public Builder setEstablish(PbOptional<RoutingDomainRouteEstablish> establish) {
            PbArguments.checkNotNull(establish, "establish");
            this.establish = establish;
            return this;
        }

        public Builder setEstablish(RoutingDomainRouteEstablish establish) {
            return this.setEstablish(PbOptional.of(establish));
        }

        public PbOptional<TelrtRouteReplace> getReplace() {
            return this.replace;
        }

        /**
         * Both extract methods rely on this overload to clear the replace or establish part on a
         * copied builder.
         */
        public Builder setReplace(PbOptional<TelrtRouteReplace> replace) {
            PbArguments.checkNotNull(replace, "replace");
            this.replace = replace;
            return this;
        }

        public Builder setReplace(TelrtRouteReplace replace) {
            return this.setReplace(PbOptional.of(replace));
        }

        public boolean isTrMark() {
            return this.trMark;
        }

        public Builder setTrMark(boolean trMark) {
            this.trMark = trMark;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public RoutingDomainRoute build() {
            return new RoutingDomainRoute(this);
        }

        /**
         * Builds a temporary record and serialises that, so the output matches what
         * build().store() would produce.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * hashCode, equals and toString each build a new record on every call, so two builders are
         * equal exactly when they would build equal routes. Changing a builder after putting it in
         * a hash-based collection changes its hash.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the scalar entries. restore, store and restoreUnknownOptions all read this
     * list, so a new scalar field must be added here, otherwise restoreUnknownOptions keeps it as
     * an unknown option.
     */
    public static enum Values implements PbStoreField {

        IDENTIFIER("identifier"), ENABLED("enabled"), COMMENT("comment"), SUPERVISION_NAME("supervisionName"), TR_MARK("trMark");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested sub-stores, used in the same three places as Values.
     */
    public static enum Stores implements PbStoreField {

        FILTERS("filters"), ESTABLISH("establish"), REPLACE("replace");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private final PbOptional<PbIdentifier> identifier;
    private final boolean enabled;
    private final PbOptional<String> comment;
    private final RoutingDomainRouteFilterList filters;
    private final PbOptional<CsObjectRecordName> supervisionName;
    private final PbOptional<RoutingDomainRouteEstablish> establish;
    private final PbOptional<TelrtRouteReplace> replace;
    private final boolean trMark;
    private final PbStore unknownOptions;
    /**
     * Cached hash code, where 0 means not yet computed. It is the only non-final field. If a
     * route's real hash is 0, it is recomputed on every call.
     */
    private int hash;

    private RoutingDomainRoute(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.enabled = builder.enabled;
        this.comment = builder.comment;
        this.filters = builder.filters;
        this.supervisionName = builder.supervisionName;
        this.establish = builder.establish;
        this.replace = builder.replace;
        this.trMark = builder.trMark;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<PbIdentifier> getIdentifier() {
        return this.identifier;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public PbOptional<String> getComment() {
        return this.comment;
    }

    public RoutingDomainRouteFilterList getFilters() {
        return this.filters;
    }

    public PbOptional<CsObjectRecordName> getSupervisionName() {
        return this.supervisionName;
    }

    public PbOptional<RoutingDomainRouteEstablish> getEstablish() {
        return this.establish;
    }

    public PbOptional<TelrtRouteReplace> getReplace() {
        return this.replace;
    }

    public boolean isTrMark() {
        return this.trMark;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * True whenever an establish part exists, whether or not a replace part exists as well.
     */
    public boolean containsIsolatedEstablishRoute() {
        return this.establish.isPresent();
    }

    /**
     * With no establish part, returns empty. With an establish part and no replace part, returns
     * this same instance. With both, returns a copy whose replace is cleared and whose other
     * fields are unchanged.
     */
    public PbOptional<RoutingDomainRoute> extractIsolatedEstablishRoute() {
        if (!this.establish.isPresent()) {
            return PbOptional.empty();
        }
        if (!this.replace.isPresent()) {
            return PbOptional.of(this);
        }
        return PbOptional.of(this.newBuilder().setReplace(PbOptional.<TelrtRouteReplace>empty()).build());
    }

    public boolean containsIsolatedReplaceRoute() {
        return this.replace.isPresent();
    }

    /**
     * Mirror of extractIsolatedEstablishRoute: returns empty without a replace part, this instance
     * when replace is the only part, and otherwise a copy with establish cleared.
     */
    public PbOptional<RoutingDomainRoute> extractIsolatedReplaceRoute() {
        if (!this.replace.isPresent()) {
            return PbOptional.empty();
        }
        if (!this.establish.isPresent()) {
            return PbOptional.of(this);
        }
        return PbOptional.of(this.newBuilder().setEstablish(PbOptional.<RoutingDomainRouteEstablish>empty()).build());
    }

    /**
     * Enabled and filters are always written, even when enabled is true or the filter list is
     * empty. Optionals are written only when present, and trMark only when true. Unknown options
     * are merged after all known fields have been written.
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());
        }
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
        if (this.comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
        }
        storeBuilder.setStore(Stores.FILTERS.getAddress(), this.filters.store());
        if (this.supervisionName.isPresent()) {
            storeBuilder.setValue(Values.SUPERVISION_NAME.getAddress(), this.supervisionName.get());
        }
        if (this.establish.isPresent()) {
            storeBuilder.setStore(Stores.ESTABLISH.getAddress(), this.establish.get().store(storeOptions));
        }
        if (this.replace.isPresent()) {
            storeBuilder.setStore(Stores.REPLACE.getAddress(), this.replace.get().store());
        }
        if (this.trMark) {
            storeBuilder.setValueBool(Values.TR_MARK.getAddress(), this.trMark);
        }

        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Standard 31-multiplier combination over all nine fields in declaration order. The result is
     * stored in hash, so later calls skip the computation.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + Booleans.hashCode(this.enabled);
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.filters.hashCode();
            result = prime * result + this.supervisionName.hashCode();
            result = prime * result + this.establish.hashCode();
            result = prime * result + this.replace.hashCode();
            result = prime * result + Booleans.hashCode(this.trMark);
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainRoute)) {
            return false;
        }
        final RoutingDomainRoute other = (RoutingDomainRoute) obj;
        // Uses cached hashes as a shortcut only when both sides have already computed theirs; two
        // different cached values prove the routes are unequal.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (this.enabled != other.enabled) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.filters.equals(other.filters)) {
            return false;
        }
        if (!this.supervisionName.equals(other.supervisionName)) {
            return false;
        }
        if (!this.establish.equals(other.establish)) {
            return false;
        }
        if (!this.replace.equals(other.replace)) {
            return false;
        }
        if (this.trMark != other.trMark) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Renders the route through store() using the to-string store options, so the text shows the
     * same entries that serialisation would write.
     */
    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @GwtIncompatible
    public TelrtRoute toXzwo() {
        return TelrtRoute.Builder.newInstance()
            .setIdentifier(this.identifier.isPresent() ? this.identifier : PbOptional.of(PbIdentifier.newRandomInstance()))
            .setEnabled(this.enabled)
            .setComment(this.comment)
            .setFilters(this.filters.toXzwo())
            .setSvName(this.supervisionName)
            .setEstablish(this.establish.isPresent() ? PbOptional.of(this.establish.get().toXzwo()) : PbOptional
                .<TelrtRouteEstablish>empty())
            .setReplace(this.replace)
            .setTrMark(this.trMark)
            .setUnknownOptions(this.unknownOptions)
            .build();
    }
}
