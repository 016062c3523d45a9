/*
 * Holds one telephony router route as an immutable value and converts it between three forms: a
 * PbStore tree (store and restore), the xzwo TelrtRoute (fromXzwo and toXzwo), and a mutable
 * Builder. Restoring reads each known field from the addresses listed in Values and Stores.
 * restoreUnknownOptions keeps every other entry, including the unknown entries inside the
 * establish and replace sub-stores, so store() can merge them back and a round trip keeps data
 * this class does not understand. A route may carry an establish part, a replace part, both or
 * neither, and the extract methods split a combined route into single-part routes. The hash code
 * is computed lazily and cached, and equals also uses it as a fast rejection.
 */
package de.galberex.anfe.config.telephony_router.route;

import com.google.common.primitives.Booleans;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablish;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;

/**
 * All fields are final and are set once from a Builder; changes go through newBuilder() and
 * build().
 */
public final class TelephonyRouterRoute {
    
    /**
     * Built from the builder defaults: enabled, no identifier, comment, supervision name,
     * establish or replace, an empty filter list, trMark false and no unknown options.
     */
    private static final TelephonyRouterRoute DEFAULT_INSTANCE = new TelephonyRouterRoute(Builder.newInstance());
    
    public static TelephonyRouterRoute getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static TelephonyRouterRoute restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Starts from a builder over the whole store and deletes every known value and sub-store
     * address, so only unrecognised entries remain. For example, a store with identifier, enabled,
     * filters and an extra entry x yields a store holding just x.
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        
        // The establish sub-store was removed above; here only its own unknown entries are put
        // back, and only when there are some, so a fully understood establish part leaves no empty
        // sub-store behind.
        PbOptional<PbStore> establishStore = store.getStore(Stores.ESTABLISH.getAddress());
        if (establishStore.isPresent()) {
            PbStore establishUnknownOptionsStore = TelephonyRouterRouteEstablish.restoreUnknownOptions(establishStore.get());
            if (!establishUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.ESTABLISH.getAddress(), establishUnknownOptionsStore);
            }
        }
        
        PbOptional<PbStore> replaceStore = store.getStore(Stores.REPLACE.getAddress());
        if (replaceStore.isPresent()) {
            PbStore replaceUnknownOptionsStore = TelrtRouteReplace.restoreUnknownOptions(replaceStore.get());
            if (!replaceUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.REPLACE.getAddress(), replaceUnknownOptionsStore);
            }
        }
        
        return unknownOptionsBuilder.build();
    }
    
    /**
     * Copies the xzwo route field by field; establish is converted to this package's type, while
     * replace keeps the xzwo type because the field is declared as TelrtRouteReplace.
     */
    public static TelephonyRouterRoute fromXzwo(TelrtRoute xzwoRoute) {
        PbArguments.checkNotNull(xzwoRoute, "xzwoRoute");
        
        return Builder.newInstance()
            .setIdentifier(xzwoRoute.getIdentifier())
            .setEnabled(xzwoRoute.isEnabled())
            .setComment(xzwoRoute.getComment())
            .setFilters(RoutingDomainRouteFilterList.fromXzwo(xzwoRoute.getFilters()))
            .setSupervisionName(xzwoRoute.getSvName())
            .setEstablish(xzwoRoute.getEstablish().isPresent() ? PbOptional.of(TelephonyRouterRouteEstablish.fromXzwo(xzwoRoute.getEstablish().get())) : PbOptional.<TelephonyRouterRouteEstablish>empty())
            .setReplace(xzwoRoute.getReplace())
            .setTrMark(xzwoRoute.isTrMark())
            .setUnknownOptions(xzwoRoute.getUnknownOptions())
            .build();
    }
    
    private final PbOptional<PbIdentifier> identifier;
    private final boolean enabled;
    private final PbOptional<String> comment;
    private final RoutingDomainRouteFilterList filters;
    private final PbOptional<CsObjectRecordName> supervisionName;
    private final PbOptional<TelephonyRouterRouteEstablish> establish;
    private final PbOptional<TelrtRouteReplace> replace;
    private final boolean trMark;
    private final PbStore unknownOptions;
    
    /**
     * Cached result of hashCode(); 0 means not yet computed, so a route whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;
    
    private TelephonyRouterRoute(TelephonyRouterRoute.Builder builder) {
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
        return identifier;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public PbOptional<String> getComment() {
        return comment;
    }
    
    public RoutingDomainRouteFilterList getFilters() {
        return filters;
    }
    
    public PbOptional<CsObjectRecordName> getSupervisionName() {
        return supervisionName;
    }
    
    public PbOptional<TelephonyRouterRouteEstablish> getEstablish() {
        return establish;
    }
    
    public PbOptional<TelrtRouteReplace> getReplace() {
        return replace;
    }
    
    public boolean isTrMark() {
        return trMark;
    }
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    /**
     * True whenever an establish part exists, whether or not a replace part exists as well.
     */
    public boolean containsIsolatedEstablishRoute() {
        return establish.isPresent();
    }
    
    /**
     * Returns a route holding only the establish part. A route with both parts yields a copy with
     * replace cleared; a route with only establish returns itself; a route without establish
     * yields empty.
     */
    public PbOptional<TelephonyRouterRoute> extractIsolatedEstablishRoute() {
        if (!establish.isPresent()) {
            return PbOptional.empty();
        }
        if (!replace.isPresent()) {
            return PbOptional.of(this);
        }
        
        return PbOptional.of(newBuilder().setReplace(PbOptional.<TelrtRouteReplace>empty()).build());
    }
    
    public boolean containsIsolatedReplaceRoute() {
        return replace.isPresent();
    }
    
    /**
     * The mirror of extractIsolatedEstablishRoute: with both parts it clears establish on a copy,
     * with only replace it returns this route, and without replace it returns empty.
     */
    public PbOptional<TelephonyRouterRoute> extractIsolatedReplaceRoute() {
        if (!replace.isPresent()) {
            return PbOptional.empty();
        }
        if (!establish.isPresent()) {
            return PbOptional.of(this);
        }
        
        return PbOptional.of(newBuilder().setEstablish(PbOptional.<TelephonyRouterRouteEstablish>empty()).build());
    }
    
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // A route holds no private data and writes no defaults of its own, so every option set
        // gives the same store.
        return store();
    }

    /**
     * Optional fields are written only when present, and filters always, even when the list is
     * empty. Unknown options are merged in last, after all known entries.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
        }
        // Written even when true; restore falls back to the builder default true when the entry is
        // absent, so the stored value must be present to carry a false.
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }
        storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.store());
        if (supervisionName.isPresent()) {
            storeBuilder.setValue(Values.SUPERVISION_NAME.getAddress(), supervisionName.get());
        }
        if (establish.isPresent()) {
            storeBuilder.setStore(Stores.ESTABLISH.getAddress(), establish.get().store());
        }
        if (replace.isPresent()) {
            storeBuilder.setStore(Stores.REPLACE.getAddress(), replace.get().store());
        }
        // Written only when true; an absent entry restores as the builder default false, so both
        // cases round-trip the same way.
        if (trMark) {
            storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark);
        }
        
        storeBuilder.merge(unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Folds all nine fields, in declaration order, with the factor 31, starting from 1. Equal
     * routes give equal hashes because equals compares exactly these fields.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            
            result = prime * result + identifier.hashCode();
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + comment.hashCode();
            result = prime * result + filters.hashCode();
            result = prime * result + supervisionName.hashCode();
            result = prime * result + establish.hashCode();
            result = prime * result + replace.hashCode();
            result = prime * result + Booleans.hashCode(trMark);
            result = prime * result + unknownOptions.hashCode();
            
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyRouterRoute)) {
            return false;
        }
        
        TelephonyRouterRoute other = (TelephonyRouterRoute) obj;
        // Fast rejection: when both hashes are already cached and differ, the routes cannot be
        // equal. A zero hash is uncomputed, so the shortcut is skipped and the fields are
        // compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!filters.equals(other.filters)) {
            return false;
        }
        if (!supervisionName.equals(other.supervisionName)) {
            return false;
        }
        if (!establish.equals(other.establish)) {
            return false;
        }
        if (!replace.equals(other.replace)) {
            return false;
        }
        if (trMark != other.trMark) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Renders the store form, so the text matches what store() writes, unknown options included.
     */
    @Override
    public String toString() {
        return store().toString();
    }
    
    /**
     * Marked GwtIncompatible, so it is left out of GWT-translated code. A route without an
     * identifier gets a new random one on each call, so two calls can give different identifiers,
     * and fromXzwo(toXzwo(route)) then differs from the route.
     */
    @GwtIncompatible
    public TelrtRoute toXzwo() {
        return TelrtRoute.Builder.newInstance()
            .setIdentifier(identifier.isPresent() ? identifier : PbOptional.of(PbIdentifier.newRandomInstance()))
            .setEnabled(enabled)
            .setComment(comment)
            .setFilters(filters.toXzwo())
            .setSvName(supervisionName)
            .setEstablish(establish.isPresent() ? PbOptional.of(establish.get().toXzwo()) : PbOptional.<TelrtRouteEstablish>empty())
            .setReplace(replace)
            .setTrMark(trMark)
            .setUnknownOptions(unknownOptions)
            .build();
    }
    
    /**
     * Mutable counterpart of the route; setters return this for chaining. build() copies the
     * current field values into a new route, so later setter calls do not change routes already
     * built.
     */
    public static final class Builder {

        public static TelephonyRouterRoute.Builder newInstance() {
            return new TelephonyRouterRoute.Builder();
        }
        
        public static TelephonyRouterRoute.Builder copyOf(TelephonyRouterRoute source) {
            return new TelephonyRouterRoute.Builder(source);
        }
        
        /**
         * Each field missing from the store, or not parseable, keeps its builder default. The
         * comment is set unconditionally because getValue already yields an optional, and an
         * absent comment is simply empty. Unknown options are taken last, from everything the
         * known fields did not use.
         */
        public static TelephonyRouterRoute.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            TelephonyRouterRoute.Builder builder = TelephonyRouterRoute.Builder.newInstance();
            
            // An absent or unparseable identifier string gives an empty optional, which leaves the
            // default empty identifier in place.
            PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }
            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            builder.setComment(store.getValue(Values.COMMENT.getAddress()));
            PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());
            if (filtersStore.isPresent()) {
                builder.setFilters(RoutingDomainRouteFilterList.restore(filtersStore.get()));
            }
            // Parsed like the identifier: an empty result leaves the supervision name unset.
            PbOptional<CsObjectRecordName> supervisionName = CsObjectRecordName.fromString(store.getValue(Values.SUPERVISION_NAME.getAddress()));
            if (supervisionName.isPresent()) {
                builder.setSupervisionName(supervisionName);
            }
            PbOptional<PbStore> establishStore = store.getStore(Stores.ESTABLISH.getAddress());
            if (establishStore.isPresent()) {
                builder.setEstablish(TelephonyRouterRouteEstablish.restore(establishStore.get()));
            }
            PbOptional<PbStore> replaceStore = store.getStore(Stores.REPLACE.getAddress());
            if (replaceStore.isPresent()) {
                builder.setReplace(TelrtRouteReplace.restore(replaceStore.get()));
            }
            PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
            if (trMark.isPresent()) {
                builder.setTrMark(trMark.get());
            }
            builder.setUnknownOptions(TelephonyRouterRoute.restoreUnknownOptions(store));
            
            return builder;
        }
        
        private PbOptional<PbIdentifier> identifier;
        private boolean enabled;
        private PbOptional<String> comment;
        private RoutingDomainRouteFilterList filters;
        private PbOptional<CsObjectRecordName> supervisionName;
        private PbOptional<TelephonyRouterRouteEstablish> establish;
        private PbOptional<TelrtRouteReplace> replace;
        private boolean trMark;
        private PbStore unknownOptions;
        
        /**
         * These defaults also define the default instance and every value that restore fills in
         * when an entry is absent.
         */
        private Builder() {
            identifier = PbOptional.empty();
            enabled = true;
            comment = PbOptional.empty();
            filters = RoutingDomainRouteFilterList.getEmptyInstance();
            supervisionName = PbOptional.empty();
            establish = PbOptional.empty();
            replace = PbOptional.empty();
            trMark = false;
            unknownOptions = PbStore.getEmptyInstance();
        }
        
        /**
         * Takes over the source's field references as they are; this relies on the field types not
         * being changed after construction.
         */
        private Builder(TelephonyRouterRoute source) {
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
            return identifier;
        }
        
        public TelephonyRouterRoute.Builder setIdentifier(PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            
            this.identifier = identifier;
            return this;
        }
        
        /**
         * The plain-value overloads wrap their argument with PbOptional.of, so setting a value
         * always makes the field present; to clear it, pass an empty optional to the optional
         * overload.
         */
        public TelephonyRouterRoute.Builder setIdentifier(PbIdentifier identifier) {
            return setIdentifier(PbOptional.of(identifier));
        }
        
        /**
         * Parses the string through PbIdentifier.newInstance before storing it.
         */
        public TelephonyRouterRoute.Builder setIdentifier(String identifier) {
            return setIdentifier(PbIdentifier.newInstance(identifier));
        }
        
        public boolean isEnabled() {
            return enabled;
        }
        
        public TelephonyRouterRoute.Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        
        public PbOptional<String> getComment() {
            return comment;
        }
        
        public TelephonyRouterRoute.Builder setComment(PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            
            this.comment = comment;
            return this;
        }
        
        public TelephonyRouterRoute.Builder setComment(String comment) {
            return setComment(PbOptional.of(comment));
        }
        
        public RoutingDomainRouteFilterList getFilters() {
            return filters;
        }
        
        public TelephonyRouterRoute.Builder setFilters(RoutingDomainRouteFilterList filters) {
            PbArguments.checkNotNull(filters, "filters");
            
            this.filters = filters;
            return this;
        }
        
        public PbOptional<CsObjectRecordName> getSupervisionName() {
            return supervisionName;
        }
        
        public TelephonyRouterRoute.Builder setSupervisionName(PbOptional<CsObjectRecordName> supervisionName) {
            PbArguments.checkNotNull(supervisionName, "supervisionName");
            
            this.supervisionName = supervisionName;
            return this;
        }
        
        public TelephonyRouterRoute.Builder setSupervisionName(CsObjectRecordName supervisionName) {
            return setSupervisionName(PbOptional.of(supervisionName));
        }
        
        /**
         * Builds the record name from the string with CsObjectRecordName.newInstance before
         * storing it.
         */
        public TelephonyRouterRoute.Builder setSupervisionName(String supervisionName) {
            return setSupervisionName(CsObjectRecordName.newInstance(supervisionName));
        }
        
        public PbOptional<TelephonyRouterRouteEstablish> getEstablish() {
            return establish;
        }
        
        public TelephonyRouterRoute.Builder setEstablish(PbOptional<TelephonyRouterRouteEstablish> establish) {
            PbArguments.checkNotNull(establish, "establish");
            
            this.establish = establish;
            return this;
        }
        
        public TelephonyRouterRoute.Builder setEstablish(TelephonyRouterRouteEstablish establish) {
            return setEstablish(PbOptional.of(establish));
        }
        
        public PbOptional<TelrtRouteReplace> getReplace() {
            return replace;
        }
        
        public TelephonyRouterRoute.Builder setReplace(PbOptional<TelrtRouteReplace> replace) {
            PbArguments.checkNotNull(replace, "replace");
            
            this.replace = replace;
            return this;
        }
        
        public TelephonyRouterRoute.Builder setReplace(TelrtRouteReplace replace) {
            return setReplace(PbOptional.of(replace));
        }
        
        public boolean isTrMark() {
            return trMark;
        }
        
        public TelephonyRouterRoute.Builder setTrMark(boolean trMark) {
            this.trMark = trMark;
            return this;
        }
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public TelephonyRouterRoute.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        public TelephonyRouterRoute build() {
            return new TelephonyRouterRoute(this);
        }
        
        /**
         * store, hashCode, equals and toString each build a fresh route first, so their cost
         * includes construction and no hash is cached across calls. Two builders are equal exactly
         * when the routes they would build are equal.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TelephonyRouterRoute.Builder)) {
                return false;
            }
            
            TelephonyRouterRoute.Builder other = (TelephonyRouterRoute.Builder) obj;
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    /**
     * Addresses of the scalar entries. restoreUnknownOptions deletes every constant listed here,
     * so a new constant is treated as known and must also be written by store() and read by
     * restore, or its value is lost.
     */
    public static enum Values implements PbStoreField {

        IDENTIFIER("identifier"),
        ENABLED("enabled"),
        COMMENT("comment"),
        SUPERVISION_NAME("supervisionName"),
        TR_MARK("trMark");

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
    
    /**
     * Addresses of the nested sub-stores. Filters is removed whole by restoreUnknownOptions, while
     * establish and replace keep their own unknown entries.
     */
    public static enum Stores implements PbStoreField {

        FILTERS("filters"),
        ESTABLISH("establish"),
        REPLACE("replace");

        private final PbStoreAddress address;
        
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
