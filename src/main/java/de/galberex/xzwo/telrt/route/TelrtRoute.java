/*
 * Holds one telephony route as an immutable value and converts it to and from a PbStore.
 * Builder.restore strips every known scalar and nested-store address from a builder of the
 * incoming store and reads each known field into a fresh builder. Whatever is left becomes the
 * unknown options, and build() freezes the builder's fields into a route. store() writes the same
 * fields in the same order, nests the filter, establish and replace parts through their own
 * store() methods, and merges the unknown options at the end.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable route of a telephony router stack: the filters a session must pass, the route
 * supervision that is asked, how the session is established or replaced, and whether the route
 * takes part in routing at all.
 */
public final class TelrtRoute {

    /**
     * Built from an untouched builder, so it has enabled true, trMark false, an empty filter list
     * and every optional field absent.
     */
    private static final TelrtRoute DEFAULT_INSTANCE = new TelrtRoute(Builder.newInstance());

    public static TelrtRoute getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); the null check on the store happens inside
     * Builder.restore.
     */
    public static TelrtRoute restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the plain values. restore() deletes every one of them from the unknown options,
     * so a new constant drops out of the unknown options automatically but still needs its own
     * read in restore() and its own write in store().
     */
    public enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        ENABLED("enabled"),
        COMMENT("comment"),
        SV_NAME("svName"),
        TR_MARK("trMark");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * filters is written on every store() call, while establish and replace are written only
         * when present.
         */
        FILTERS("filters"),
        ESTABLISH("establish"),
        REPLACE("replace");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable counterpart used to assemble a route. Each setter returns the builder for chaining,
     * and each single-value overload wraps its argument with PbOptional.of before forwarding to
     * the optional overload.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelrtRoute source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The unknown options start from the incoming store's builder. The deletions below
            // take out every known address, so for a store with identifier, enabled and an extra
            // key foo, only foo is left.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Stores holds filters, establish and replace, so those whole nested stores leave the
            // unknown options here and are rebuilt from the typed fields by store().
            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Every read below uses the original store, not the stripped builder, so the deletions
            // above do not affect what is read.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if ( identifier.isPresent() ) {
                builder.setIdentifier(identifier.get());
            }

            // When getValueBool yields nothing, enabled keeps the builder default of true, so a
            // store without this key restores a route that takes part in routing.
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if ( enabled.isPresent() ) {
                builder.setEnabled(enabled.get());
            }

            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if ( comment.isPresent() ) {
                builder.setComment(comment.get());
            }

            // The filter list is the only nested part without an optional wrapper; without a
            // filters store the builder keeps the empty list.
            final PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());
            if ( filtersStore.isPresent() ) {
                builder.setFilters(TelrtRouteFilterList.restore(filtersStore.get()));
            }

            final PbOptional<CsObjectRecordName> svName = CsObjectRecordName.fromString(store.getValue(Values.SV_NAME.getAddress()));
            if ( svName.isPresent() ) {
                builder.setSvName(svName.get());
            }

            final PbOptional<PbStore> establishStore = store.getStore(Stores.ESTABLISH.getAddress());
            if ( establishStore.isPresent() ) {
                builder.setEstablish(TelrtRouteEstablish.restore(establishStore.get()));
            }

            final PbOptional<PbStore> replaceStore = store.getStore(Stores.REPLACE.getAddress());
            if ( replaceStore.isPresent() ) {
                builder.setReplace(TelrtRouteReplace.restore(replaceStore.get()));
            }

            // A missing trMark key leaves the default of false.
            final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
            if ( trMark.isPresent() ) {
                builder.setTrMark(trMark.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Builder defaults: these are the values a route keeps for any key restore() does not
         * find, and the values DEFAULT_INSTANCE carries.
         */
        private PbOptional<PbIdentifier> identifier = PbOptional.empty();
        private boolean enabled = true;
        private PbOptional<String> comment = PbOptional.empty();
        private TelrtRouteFilterList filters = TelrtRouteFilterList.getEmptyInstance();
        private PbOptional<CsObjectRecordName> svName = PbOptional.empty();
        private PbOptional<TelrtRouteEstablish> establish = PbOptional.empty();
        private PbOptional<TelrtRouteReplace> replace = PbOptional.empty();
        private boolean trMark = false;
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies every field reference from the route, so copyOf followed by build() gives a route
         * equal to the source.
         */
        private Builder(final TelrtRoute source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.enabled = source.enabled;
            this.comment = source.comment;
            this.filters = source.filters;
            this.svName = source.svName;
            this.establish = source.establish;
            this.replace = source.replace;
            this.trMark = source.trMark;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<PbIdentifier> getIdentifier() {
            return this.identifier;
        }

        /**
         * Passing PbOptional.empty() clears the identifier; only a null optional is refused.
         */
        public Builder setIdentifier(final PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public Builder setIdentifier(final PbIdentifier identifier) {
            return setIdentifier(PbOptional.of(identifier));
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PbOptional<String> getComment() {
            return this.comment;
        }

        public Builder setComment(final PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public Builder setComment(final String comment) {
            return setComment(PbOptional.of(comment));
        }

        public TelrtRouteFilterList getFilters() {
            return this.filters;
        }

        /**
         * filters has no optional form; to remove all filters, set
         * TelrtRouteFilterList.getEmptyInstance().
         */
        public Builder setFilters(final TelrtRouteFilterList filters) {
            PbArguments.checkNotNull(filters, "filters");
            this.filters = filters;
            return this;
        }

        public PbOptional<CsObjectRecordName> getSvName() {
            return this.svName;
        }

        public Builder setSvName(final PbOptional<CsObjectRecordName> svName) {
            PbArguments.checkNotNull(svName, "svName");
            this.svName = svName;
            return this;
        }

        public Builder setSvName(final CsObjectRecordName svName) {
            return setSvName(PbOptional.of(svName));
        }

        public PbOptional<TelrtRouteEstablish> getEstablish() {
            return this.establish;
        }

        public Builder setEstablish(final PbOptional<TelrtRouteEstablish> establish) {
            PbArguments.checkNotNull(establish, "establish");
            this.establish = establish;
            return this;
        }

        public Builder setEstablish(final TelrtRouteEstablish establish) {
            return setEstablish(PbOptional.of(establish));
        }

        public PbOptional<TelrtRouteReplace> getReplace() {
            return this.replace;
        }

        public Builder setReplace(final PbOptional<TelrtRouteReplace> replace) {
            PbArguments.checkNotNull(replace, "replace");
            this.replace = replace;
            return this;
        }

        public Builder setReplace(final TelrtRouteReplace replace) {
            return setReplace(PbOptional.of(replace));
        }

        public boolean isTrMark() {
            return this.trMark;
        }

        public Builder setTrMark(final boolean trMark) {
            this.trMark = trMark;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new route from the current fields, so the builder can keep being
         * changed and built again.
         */
        public TelrtRoute build() {
            return new TelrtRoute(this);
        }

        public PbStore store() {
            return build().store();
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            // Builders are equal when the routes they would build are equal, whatever their
            // identity.
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Fields mirror the builder one to one. The copy constructor, store(), hashCode and equals all
     * walk them in this same order, so a new field must be added to each of them.
     */
    private final PbOptional<PbIdentifier> identifier;
    private final boolean enabled;
    private final PbOptional<String> comment;
    private final TelrtRouteFilterList filters;
    private final PbOptional<CsObjectRecordName> svName;
    private final PbOptional<TelrtRouteEstablish> establish;
    private final PbOptional<TelrtRouteReplace> replace;
    private final boolean trMark;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's current references. Later builder setters replace the builder's fields
     * rather than altering these objects, so a built route does not change afterwards.
     */
    private TelrtRoute(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.enabled = builder.enabled;
        this.comment = builder.comment;
        this.filters = builder.filters;
        this.svName = builder.svName;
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

    public TelrtRouteFilterList getFilters() {
        return this.filters;
    }

    public PbOptional<CsObjectRecordName> getSvName() {
        return this.svName;
    }

    public PbOptional<TelrtRouteEstablish> getEstablish() {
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
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.identifier.isPresent() ) {
            // Written as text through toString, the form restore() later hands to
            // PbIdentifier.fromString.
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get().toString());
        }

        // enabled is written on every call, even at its default of true; so even
        // DEFAULT_INSTANCE.store() contains enabled, trMark and an empty filters store.
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);

        if ( this.comment.isPresent() ) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
        }

        // The filter list is always nested through its own store(), even when it holds no filters.
        storeBuilder.setStore(Stores.FILTERS.getAddress(), this.filters.store());

        if ( this.svName.isPresent() ) {
            storeBuilder.setValue(Values.SV_NAME.getAddress(), this.svName.get().toString());
        }

        // establish and replace are nested only when present, so an absent part leaves no key
        // behind.
        if ( this.establish.isPresent() ) {
            storeBuilder.setStore(Stores.ESTABLISH.getAddress(), this.establish.get().store());
        }

        if ( this.replace.isPresent() ) {
            storeBuilder.setStore(Stores.REPLACE.getAddress(), this.replace.get().store());
        }

        storeBuilder.setValueBool(Values.TR_MARK.getAddress(), this.trMark);

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store() {
        return store(false);
    }

    /**
     * To change a route, copy it with newBuilder, set the changed field and build a new route; the
     * original stays as it was.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in the non-final field. A route whose combined
        // hash is exactly 0 recomputes it on every call and gets the same value each time.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.identifier.hashCode();
            // Boolean.hashCode gives 1231 for true and 1237 for false, so enabled and trMark both
            // change the hash.
            result = prime * result + Boolean.hashCode(this.enabled);
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.filters.hashCode();
            result = prime * result + this.svName.hashCode();
            result = prime * result + this.establish.hashCode();
            result = prime * result + this.replace.hashCode();
            result = prime * result + Boolean.hashCode(this.trMark);
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof TelrtRoute) ) {
            return false;
        }
        final TelrtRoute other = (TelrtRoute) obj;
        // Equal routes always have equal hashes, so two computed but different cached hashes prove
        // inequality without comparing fields. If either hash is still 0, the field checks decide.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.identifier.equals(other.identifier) ) {
            return false;
        }
        // Primitive booleans are compared directly; the object fields use equals.
        if ( this.enabled != other.enabled ) {
            return false;
        }
        if ( !this.comment.equals(other.comment) ) {
            return false;
        }
        if ( !this.filters.equals(other.filters) ) {
            return false;
        }
        if ( !this.svName.equals(other.svName) ) {
            return false;
        }
        if ( !this.establish.equals(other.establish) ) {
            return false;
        }
        if ( !this.replace.equals(other.replace) ) {
            return false;
        }
        if ( this.trMark != other.trMark ) {
            return false;
        }
        // Unknown options take part in equality, so two routes with the same known settings but
        // different extra keys are not equal.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
