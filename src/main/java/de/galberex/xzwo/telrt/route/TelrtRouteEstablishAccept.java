/*
 * Holds one accept target of a route establish part as a value object with a mutable Builder, and
 * converts it to and from a PbStore. Builder.restore looks up each address listed in the Values
 * and Stores enums, parses what it finds into an optional field, and keeps every other entry as
 * unknownOptions. store(boolean) writes the present fields back under the same addresses and then
 * merges unknownOptions, so a restore followed by a store carries unrecognised entries through.
 * The object and its builder hold the same twelve fields, copied across by the private
 * constructors. hashCode and equals are derived from all twelve fields, and toString from the
 * store.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;

/**
 * Immutable accept target of a route establish part: the telephony stack or forwarder domain
 * the session goes to, the rewrites applied to its addresses, the status matches that trigger busy
 * handling and failover, and the Microsoft Teams tenant it is forwarded for.
 */
public final class TelrtRouteEstablishAccept {

    /**
     * Built from an empty builder, so every optional field is empty, forwardTeamsTenantFqdn is
     * false and unknownOptions is the empty store; one instance is shared by every caller.
     */
    private static final TelrtRouteEstablishAccept DEFAULT_INSTANCE = new TelrtRouteEstablishAccept(Builder.newInstance());

    public static TelrtRouteEstablishAccept getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore and builds the result at once; a null store is rejected by the
     * argument check there.
     */
    public static TelrtRouteEstablishAccept restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the plain values at this level. Each constant turns its string into a
     * PbStoreAddress once, in its constructor. The same constant is used by restore to read the
     * value and to delete it from the unknown options, and by store to write it. Changing a string
     * therefore changes the stored format: an older store would then put its entry into the
     * unknown options instead of the field.
     */
    public enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName"),
        FORWARDER_DOMAIN_NAME("forwarderDomainName"),
        FORWARD_TEAMS_TENANT_FQDN("forwardTeamsTenantFqdn"),
        TEAMS_TENANT_FQDN("teamsTenantFqdn");

        private final PbStoreAddress address;

        /**
         * The null check runs once per constant, when the enum class is initialised.
         */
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
        SOURCE_REWRITE("sourceRewrite"),
        ASSERTED_REWRITE("assertedRewrite"),
        DESTINATION_REWRITE("destinationRewrite"),
        TRANSFERRER_REWRITE("transferrerRewrite"),
        ELIN_REWRITE("elinRewrite"),
        BUSY_ON_BUSY_STATUS_MATCH("busyOnBusyStatusMatch"),
        FAILOVER_STATUS_MATCH("failoverStatusMatch");

        private final PbStoreAddress address;

        /**
         * Same conversion as in Values: the address object is made once per constant and reused on
         * every restore and store.
         */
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
     * Mutable counterpart of the outer class. Every setter returns this, so calls can be chained.
     * A builder is only read when build() is called, so later changes to it never reach an object
     * that was already built.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelrtRouteEstablishAccept source) {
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

            // Starts as a builder over the whole input store; the two loops below strip the known
            // addresses, so whatever remains is exactly the set of entries this class does not
            // model.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // The deletes run before and regardless of parsing. A known value that is present but
            // fails to parse is therefore neither set on the builder nor kept in the unknown
            // options, and a later store() does not write it.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A nested store is handed to TelrtRewrite.restore only when it is present; when it is
            // absent the builder's field stays empty. The four rewrites that follow use the same
            // pattern.
            final PbOptional<PbStore> sourceRewriteStore = store.getStore(Stores.SOURCE_REWRITE.getAddress());
            if ( sourceRewriteStore.isPresent() ) {
                builder.setSourceRewrite(TelrtRewrite.restore(sourceRewriteStore.get()));
            }

            final PbOptional<PbStore> assertedRewriteStore = store.getStore(Stores.ASSERTED_REWRITE.getAddress());
            if ( assertedRewriteStore.isPresent() ) {
                builder.setAssertedRewrite(TelrtRewrite.restore(assertedRewriteStore.get()));
            }

            final PbOptional<PbStore> destinationRewriteStore = store.getStore(Stores.DESTINATION_REWRITE.getAddress());
            if ( destinationRewriteStore.isPresent() ) {
                builder.setDestinationRewrite(TelrtRewrite.restore(destinationRewriteStore.get()));
            }

            final PbOptional<PbStore> transferrerRewriteStore = store.getStore(Stores.TRANSFERRER_REWRITE.getAddress());
            if ( transferrerRewriteStore.isPresent() ) {
                builder.setTransferrerRewrite(TelrtRewrite.restore(transferrerRewriteStore.get()));
            }

            final PbOptional<PbStore> elinRewriteStore = store.getStore(Stores.ELIN_REWRITE.getAddress());
            if ( elinRewriteStore.isPresent() ) {
                builder.setElinRewrite(TelrtRewrite.restore(elinRewriteStore.get()));
            }

            // The raw stored value goes through CsObjectRecordName.fromString, and the field is
            // set only when that yields a present name. Otherwise the empty default set by
            // newInstance remains.
            final PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if ( telStackName.isPresent() ) {
                builder.setTelStackName(telStackName.get());
            }

            final PbOptional<CsObjectRecordName> forwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.FORWARDER_DOMAIN_NAME.getAddress()));
            if ( forwarderDomainName.isPresent() ) {
                builder.setForwarderDomainName(forwarderDomainName.get());
            }

            // The two status matches are restored through TelrtRouteStatusMatch.restore, using the
            // same present-or-leave-empty rule as the rewrites.
            final PbOptional<PbStore> busyOnBusyStatusMatchStore = store.getStore(Stores.BUSY_ON_BUSY_STATUS_MATCH.getAddress());
            if ( busyOnBusyStatusMatchStore.isPresent() ) {
                builder.setBusyOnBusyStatusMatch(TelrtRouteStatusMatch.restore(busyOnBusyStatusMatchStore.get()));
            }

            final PbOptional<PbStore> failoverStatusMatchStore = store.getStore(Stores.FAILOVER_STATUS_MATCH.getAddress());
            if ( failoverStatusMatchStore.isPresent() ) {
                builder.setFailoverStatusMatch(TelrtRouteStatusMatch.restore(failoverStatusMatchStore.get()));
            }

            // Read as a boolean. If it is absent or not readable as one, the primitive default
            // false stays.
            final PbOptional<Boolean> forwardTeamsTenantFqdn = store.getValueBool(Values.FORWARD_TEAMS_TENANT_FQDN.getAddress());
            if ( forwardTeamsTenantFqdn.isPresent() ) {
                builder.setForwardTeamsTenantFqdn(forwardTeamsTenantFqdn.get());
            }

            final PbOptional<TeamssnFqdn> teamsTenantFqdn = TeamssnFqdn.fromString(store.getValue(Values.TEAMS_TENANT_FQDN.getAddress()));
            if ( teamsTenantFqdn.isPresent() ) {
                builder.setTeamsTenantFqdn(teamsTenantFqdn.get());
            }

            // Set last, after both delete loops have run, so the stored options never include a
            // known address.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Every optional starts empty. That is the state that restore leaves for absent fields and
         * that store() skips when writing.
         */
        private PbOptional<TelrtRewrite> sourceRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> assertedRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> destinationRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> transferrerRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> elinRewrite = PbOptional.empty();
        private PbOptional<CsObjectRecordName> telStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> forwarderDomainName = PbOptional.empty();
        private PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch = PbOptional.empty();
        private PbOptional<TelrtRouteStatusMatch> failoverStatusMatch = PbOptional.empty();
        /**
         * The Boolean.FALSE constant is unboxed into a primitive. Unlike the other settings, this
         * one has no absent state, so false serves as both the default and a real value.
         */
        private boolean forwardTeamsTenantFqdn = Boolean.FALSE;
        private PbOptional<TeamssnFqdn> teamsTenantFqdn = PbOptional.empty();
        /**
         * Defaults to the shared empty store, so a builder that never went through restore adds
         * nothing when store() merges the unknown options.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Starts from exactly the source's field values, so calling build() with no changes gives
         * an object equal to the source.
         */
        private Builder(final TelrtRouteEstablishAccept source) {
            PbArguments.checkNotNull(source, "source");
            this.sourceRewrite = source.sourceRewrite;
            this.assertedRewrite = source.assertedRewrite;
            this.destinationRewrite = source.destinationRewrite;
            this.transferrerRewrite = source.transferrerRewrite;
            this.elinRewrite = source.elinRewrite;
            this.telStackName = source.telStackName;
            this.forwarderDomainName = source.forwarderDomainName;
            this.busyOnBusyStatusMatch = source.busyOnBusyStatusMatch;
            this.failoverStatusMatch = source.failoverStatusMatch;
            this.forwardTeamsTenantFqdn = source.forwardTeamsTenantFqdn;
            this.teamsTenantFqdn = source.teamsTenantFqdn;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<TelrtRewrite> getSourceRewrite() {
            return this.sourceRewrite;
        }

        /**
         * Takes the optional itself, so passing PbOptional.empty() clears the rewrite. A null
         * optional is rejected, which keeps every field non-null for store, hashCode and equals.
         * The other optional setters below follow the same rule.
         */
        public Builder setSourceRewrite(final PbOptional<TelrtRewrite> sourceRewrite) {
            PbArguments.checkNotNull(sourceRewrite, "sourceRewrite");
            this.sourceRewrite = sourceRewrite;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and then goes through the
         * checked setter above.
         */
        public Builder setSourceRewrite(final TelrtRewrite sourceRewrite) {
            return setSourceRewrite(PbOptional.of(sourceRewrite));
        }

        public PbOptional<TelrtRewrite> getAssertedRewrite() {
            return this.assertedRewrite;
        }

        public Builder setAssertedRewrite(final PbOptional<TelrtRewrite> assertedRewrite) {
            PbArguments.checkNotNull(assertedRewrite, "assertedRewrite");
            this.assertedRewrite = assertedRewrite;
            return this;
        }

        public Builder setAssertedRewrite(final TelrtRewrite assertedRewrite) {
            return setAssertedRewrite(PbOptional.of(assertedRewrite));
        }

        public PbOptional<TelrtRewrite> getDestinationRewrite() {
            return this.destinationRewrite;
        }

        public Builder setDestinationRewrite(final PbOptional<TelrtRewrite> destinationRewrite) {
            PbArguments.checkNotNull(destinationRewrite, "destinationRewrite");
            this.destinationRewrite = destinationRewrite;
            return this;
        }

        public Builder setDestinationRewrite(final TelrtRewrite destinationRewrite) {
            return setDestinationRewrite(PbOptional.of(destinationRewrite));
        }

        public PbOptional<TelrtRewrite> getTransferrerRewrite() {
            return this.transferrerRewrite;
        }

        public Builder setTransferrerRewrite(final PbOptional<TelrtRewrite> transferrerRewrite) {
            PbArguments.checkNotNull(transferrerRewrite, "transferrerRewrite");
            this.transferrerRewrite = transferrerRewrite;
            return this;
        }

        public Builder setTransferrerRewrite(final TelrtRewrite transferrerRewrite) {
            return setTransferrerRewrite(PbOptional.of(transferrerRewrite));
        }

        public PbOptional<TelrtRewrite> getElinRewrite() {
            return this.elinRewrite;
        }

        public Builder setElinRewrite(final PbOptional<TelrtRewrite> elinRewrite) {
            PbArguments.checkNotNull(elinRewrite, "elinRewrite");
            this.elinRewrite = elinRewrite;
            return this;
        }

        public Builder setElinRewrite(final TelrtRewrite elinRewrite) {
            return setElinRewrite(PbOptional.of(elinRewrite));
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return this.telStackName;
        }

        public Builder setTelStackName(final PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telStackName = telStackName;
            return this;
        }

        public Builder setTelStackName(final CsObjectRecordName telStackName) {
            return setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<CsObjectRecordName> getForwarderDomainName() {
            return this.forwarderDomainName;
        }

        public Builder setForwarderDomainName(final PbOptional<CsObjectRecordName> forwarderDomainName) {
            PbArguments.checkNotNull(forwarderDomainName, "forwarderDomainName");
            this.forwarderDomainName = forwarderDomainName;
            return this;
        }

        public Builder setForwarderDomainName(final CsObjectRecordName forwarderDomainName) {
            return setForwarderDomainName(PbOptional.of(forwarderDomainName));
        }

        public PbOptional<TelrtRouteStatusMatch> getBusyOnBusyStatusMatch() {
            return this.busyOnBusyStatusMatch;
        }

        public Builder setBusyOnBusyStatusMatch(final PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch) {
            PbArguments.checkNotNull(busyOnBusyStatusMatch, "busyOnBusyStatusMatch");
            this.busyOnBusyStatusMatch = busyOnBusyStatusMatch;
            return this;
        }

        public Builder setBusyOnBusyStatusMatch(final TelrtRouteStatusMatch busyOnBusyStatusMatch) {
            return setBusyOnBusyStatusMatch(PbOptional.of(busyOnBusyStatusMatch));
        }

        public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
            return this.failoverStatusMatch;
        }

        public Builder setFailoverStatusMatch(final PbOptional<TelrtRouteStatusMatch> failoverStatusMatch) {
            PbArguments.checkNotNull(failoverStatusMatch, "failoverStatusMatch");
            this.failoverStatusMatch = failoverStatusMatch;
            return this;
        }

        public Builder setFailoverStatusMatch(final TelrtRouteStatusMatch failoverStatusMatch) {
            return setFailoverStatusMatch(PbOptional.of(failoverStatusMatch));
        }

        public boolean getForwardTeamsTenantFqdn() {
            return this.forwardTeamsTenantFqdn;
        }

        /**
         * No null check is needed because the parameter is a primitive boolean.
         */
        public Builder setForwardTeamsTenantFqdn(final boolean forwardTeamsTenantFqdn) {
            this.forwardTeamsTenantFqdn = forwardTeamsTenantFqdn;
            return this;
        }

        public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
            return this.teamsTenantFqdn;
        }

        public Builder setTeamsTenantFqdn(final PbOptional<TeamssnFqdn> teamsTenantFqdn) {
            PbArguments.checkNotNull(teamsTenantFqdn, "teamsTenantFqdn");
            this.teamsTenantFqdn = teamsTenantFqdn;
            return this;
        }

        public Builder setTeamsTenantFqdn(final TeamssnFqdn teamsTenantFqdn) {
            return setTeamsTenantFqdn(PbOptional.of(teamsTenantFqdn));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store rather than adding to it. When the builder has
         * come from restore, this discards the entries that restore preserved.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current fields, so one builder can
         * produce several objects as it changes.
         */
        public TelrtRouteEstablishAccept build() {
            return new TelrtRouteEstablishAccept(this);
        }

        public PbStore store() {
            // Builds first and delegates, so the output is the same as storing the built object.
            // store() on the built object calls store(false).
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
            // A new object is built on every call, so its cached hash is never reused here. Each
            // call pays for a full build and a full hash computation.
            return build().hashCode();
        }

        /**
         * A builder equals only another Builder whose built object is equal. A builder is never
         * equal to a built TelrtRouteEstablishAccept, even one with the same fields.
         */
        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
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
     * Assigned once in the constructor. Every one of these fields is also listed in restore,
     * store, hashCode and equals, and a new field has to be added to all four and to both private
     * constructors.
     */
    private final PbOptional<TelrtRewrite> sourceRewrite;
    private final PbOptional<TelrtRewrite> assertedRewrite;
    private final PbOptional<TelrtRewrite> destinationRewrite;
    private final PbOptional<TelrtRewrite> transferrerRewrite;
    private final PbOptional<TelrtRewrite> elinRewrite;
    private final PbOptional<CsObjectRecordName> telStackName;
    private final PbOptional<CsObjectRecordName> forwarderDomainName;
    private final PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch;
    private final PbOptional<TelrtRouteStatusMatch> failoverStatusMatch;
    private final boolean forwardTeamsTenantFqdn;
    private final PbOptional<TeamssnFqdn> teamsTenantFqdn;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's current field values, which the builder's getters and setters guarantee
     * are non-null.
     */
    private TelrtRouteEstablishAccept(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sourceRewrite = builder.sourceRewrite;
        this.assertedRewrite = builder.assertedRewrite;
        this.destinationRewrite = builder.destinationRewrite;
        this.transferrerRewrite = builder.transferrerRewrite;
        this.elinRewrite = builder.elinRewrite;
        this.telStackName = builder.telStackName;
        this.forwarderDomainName = builder.forwarderDomainName;
        this.busyOnBusyStatusMatch = builder.busyOnBusyStatusMatch;
        this.failoverStatusMatch = builder.failoverStatusMatch;
        this.forwardTeamsTenantFqdn = builder.forwardTeamsTenantFqdn;
        this.teamsTenantFqdn = builder.teamsTenantFqdn;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<TelrtRewrite> getSourceRewrite() {
        return this.sourceRewrite;
    }

    public PbOptional<TelrtRewrite> getAssertedRewrite() {
        return this.assertedRewrite;
    }

    public PbOptional<TelrtRewrite> getDestinationRewrite() {
        return this.destinationRewrite;
    }

    public PbOptional<TelrtRewrite> getTransferrerRewrite() {
        return this.transferrerRewrite;
    }

    public PbOptional<TelrtRewrite> getElinRewrite() {
        return this.elinRewrite;
    }

    public PbOptional<CsObjectRecordName> getTelStackName() {
        return this.telStackName;
    }

    public PbOptional<CsObjectRecordName> getForwarderDomainName() {
        return this.forwarderDomainName;
    }

    public PbOptional<TelrtRouteStatusMatch> getBusyOnBusyStatusMatch() {
        return this.busyOnBusyStatusMatch;
    }

    public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
        return this.failoverStatusMatch;
    }

    public boolean getForwardTeamsTenantFqdn() {
        return this.forwardTeamsTenantFqdn;
    }

    public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
        return this.teamsTenantFqdn;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store and writes only what this object holds. Known fields are
        // written first and the unknown options after them.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.sourceRewrite.isPresent() ) {
            // A nested store is written only when the rewrite is present. An empty rewrite leaves
            // its address out entirely, which restore then reads back as empty.
            storeBuilder.setStore(Stores.SOURCE_REWRITE.getAddress(), this.sourceRewrite.get().store());
        }

        if ( this.assertedRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.ASSERTED_REWRITE.getAddress(), this.assertedRewrite.get().store());
        }

        if ( this.destinationRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.DESTINATION_REWRITE.getAddress(), this.destinationRewrite.get().store());
        }

        if ( this.transferrerRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.TRANSFERRER_REWRITE.getAddress(), this.transferrerRewrite.get().store());
        }

        if ( this.elinRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.ELIN_REWRITE.getAddress(), this.elinRewrite.get().store());
        }

        if ( this.telStackName.isPresent() ) {
            // The name is written in its toString form, which is the text that restore later feeds
            // to CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), this.telStackName.get().toString());
        }

        if ( this.forwarderDomainName.isPresent() ) {
            storeBuilder.setValue(Values.FORWARDER_DOMAIN_NAME.getAddress(), this.forwarderDomainName.get().toString());
        }

        if ( this.busyOnBusyStatusMatch.isPresent() ) {
            storeBuilder.setStore(Stores.BUSY_ON_BUSY_STATUS_MATCH.getAddress(), this.busyOnBusyStatusMatch.get().store());
        }

        if ( this.failoverStatusMatch.isPresent() ) {
            storeBuilder.setStore(Stores.FAILOVER_STATUS_MATCH.getAddress(), this.failoverStatusMatch.get().store());
        }

        // Written on every call, including when it is false. A stored accept therefore always
        // carries this address, even when it was restored from a store that did not.
        storeBuilder.setValueBool(Values.FORWARD_TEAMS_TENANT_FQDN.getAddress(), this.forwardTeamsTenantFqdn);

        if ( this.teamsTenantFqdn.isPresent() ) {
            // The tenant name is written in its toString form, which restore parses back through
            // TeamssnFqdn.fromString.
            storeBuilder.setValue(Values.TEAMS_TENANT_FQDN.getAddress(), this.teamsTenantFqdn.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        // For an object that came from restore, the unknown options contain none of the known
        // addresses because restore deleted them. Merging them therefore cannot collide with the
        // fields written above.
        return storeBuilder.build();
    }

    /**
     * Same as store(false). This is the form that toString and the builder's store() produce.
     */
    public PbStore store() {
        return store(false);
    }

    /**
     * Returns a builder holding this object's values, for making changed copies without touching
     * this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 is treated as not yet computed. If the formula itself happens to
        // produce 0, the computation repeats on every call, with the same result because the
        // fields are final.
        int result = this.hash;
        if ( result == 0 ) {
            // Starts at 1 and, for each field in order, computes result = 31 * result + fieldHash,
            // with int overflow wrapping. For example, with two fields whose hashes are h1 and h2,
            // the result is 31 * (31 + h1) + h2, which is 961 + 31*h1 + h2. The list of fields
            // used must stay the same as the list compared in equals.
            final int prime = 31;
            result = 1;
            result = prime * result + this.sourceRewrite.hashCode();
            result = prime * result + this.assertedRewrite.hashCode();
            result = prime * result + this.destinationRewrite.hashCode();
            result = prime * result + this.transferrerRewrite.hashCode();
            result = prime * result + this.elinRewrite.hashCode();
            result = prime * result + this.telStackName.hashCode();
            result = prime * result + this.forwarderDomainName.hashCode();
            result = prime * result + this.busyOnBusyStatusMatch.hashCode();
            result = prime * result + this.failoverStatusMatch.hashCode();
            // Boolean.hashCode gives 1231 for true and 1237 for false.
            result = prime * result + Boolean.hashCode(this.forwardTeamsTenantFqdn);
            result = prime * result + this.teamsTenantFqdn.hashCode();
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
        if ( !(obj instanceof TelrtRouteEstablishAccept) ) {
            return false;
        }
        final TelrtRouteEstablishAccept other = (TelrtRouteEstablishAccept) obj;
        // Takes a shortcut only when both hashes are already cached and differ. Since equal
        // objects always hash equally, differing hashes prove the objects unequal without any
        // field comparison.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.sourceRewrite.equals(other.sourceRewrite) ) {
            return false;
        }
        if ( !this.assertedRewrite.equals(other.assertedRewrite) ) {
            return false;
        }
        if ( !this.destinationRewrite.equals(other.destinationRewrite) ) {
            return false;
        }
        if ( !this.transferrerRewrite.equals(other.transferrerRewrite) ) {
            return false;
        }
        if ( !this.elinRewrite.equals(other.elinRewrite) ) {
            return false;
        }
        if ( !this.telStackName.equals(other.telStackName) ) {
            return false;
        }
        if ( !this.forwarderDomainName.equals(other.forwarderDomainName) ) {
            return false;
        }
        if ( !this.busyOnBusyStatusMatch.equals(other.busyOnBusyStatusMatch) ) {
            return false;
        }
        if ( !this.failoverStatusMatch.equals(other.failoverStatusMatch) ) {
            return false;
        }
        // The flag is a primitive, so it is compared with != instead of equals.
        if ( this.forwardTeamsTenantFqdn != other.forwardTeamsTenantFqdn ) {
            return false;
        }
        if ( !this.teamsTenantFqdn.equals(other.teamsTenantFqdn) ) {
            return false;
        }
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
