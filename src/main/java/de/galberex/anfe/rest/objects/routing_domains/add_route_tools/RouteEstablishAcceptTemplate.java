/*
 * Holds the accept-side settings of a route-establish template and converts them to and from a
 * PbStore. There are five optional rewrites, an optional telephony stack name, a forwarding
 * profile selection with its comment and adjust flag, a defaultable forwarder mode, an optional
 * profile name and an optional failover status match. Values are gathered in the nested Builder,
 * and build() copies them into a template whose fields are final. store writes each field under an
 * address from the Values or Stores enums, and Builder.restore reads the same addresses back.
 * hashCode caches its result in a mutable field, which equals also uses as an early exit.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteStatusMatch;

/**
 * Immutable value holding the accept-side settings of a route-establish template; new instances
 * come only from Builder, and store/restore map each field to a named slot in a PbStore.
 */
public class RouteEstablishAcceptTemplate {

    /**
     * Shared instance built from the builder defaults: selection CREATE_NEW, empty comment, adjust
     * flag true, default forwarder mode, every optional empty.
     */
    private static final RouteEstablishAcceptTemplate DEFAULT_INSTANCE = new RouteEstablishAcceptTemplate(Builder.newInstance());

    /**
     * Returns the same shared object on every call, so callers can compare against it or start
     * from it with newBuilder. Any change goes into a new builder and never alters this instance's
     * final fields.
     */
    public static RouteEstablishAcceptTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store keep the builder defaults, so restoring an empty store yields
     * an instance equal to the default instance.
     */
    public static RouteEstablishAcceptTemplate restore(PbStore store) {
        // Restores and builds in one step; call Builder.restore instead when restored values need
        // changing before the template is built.
        return Builder.restore(store).build();
    }

    /**
     * This and the other optional fields start as PbOptional.empty() in the builder, and every
     * builder setter passes them through PbArguments.checkNotNull, so an unset field is an empty
     * optional rather than null.
     */
    private final PbOptional<TelrtRewrite> sourceRewrite;
    private final PbOptional<TelrtRewrite> assertedRewrite;
    private final PbOptional<TelrtRewrite> destinationRewrite;
    private final PbOptional<TelrtRewrite> transferrerRewrite;
    private final PbOptional<TelrtRewrite> elinRewrite;
    private final PbOptional<CsObjectRecordName> telephonyStackName;
    /**
     * equals compares this field with != rather than equals, so two templates match only when they
     * hold the very same selection object.
     */
    private final RouteCallRoutingForwardProfileSelection routingForwardProfileSelection;
    private final String newRoutingForwardProfileComment;
    private final boolean adjustRoutingForwardProfileSettings;
    /**
     * PbDefaultable separates "no explicit mode" from an explicit one; the value used for an unset
     * mode is not held here but taken from RouteEstablishTemplateV0 when store runs.
     */
    private final PbDefaultable<MnsForwarderMode> telephonyForwarderDomainMode;
    private final PbOptional<CsObjectRecordName> routingForwardProfileName;
    private final PbOptional<TelrtRouteStatusMatch> failoverStatusMatch;

    /**
     * Filled lazily by hashCode and read by equals; it is the only non-final field and takes no
     * part in equality itself.
     */
    private int hash;

    /**
     * Only Builder.build calls this, copying each builder field by reference; builder setters
     * replace references rather than mutate them, so later builder changes do not reach a template
     * already built.
     */
    private RouteEstablishAcceptTemplate(Builder builder) {
        super();
        // Checks the builder first, before any of its fields is read.
        PbArguments.checkNotNull(builder, "builder");
        this.sourceRewrite = builder.sourceRewrite;
        this.assertedRewrite = builder.assertedRewrite;
        this.destinationRewrite = builder.destinationRewrite;
        this.transferrerRewrite = builder.transferrerRewrite;
        this.elinRewrite = builder.elinRewrite;
        this.telephonyStackName = builder.telephonyStackName;
        this.routingForwardProfileSelection = builder.routingForwardProfileSelection;
        // The builder's field names differ from the template's here and on the next line; both
        // pairs carry the same values.
        this.newRoutingForwardProfileComment = builder.newRoutingForwardProfileDomainComment;
        this.adjustRoutingForwardProfileSettings = builder.adjustRoutingForwardDomainSettings;
        this.telephonyForwarderDomainMode = builder.telephonyForwarderDomainMode;
        this.routingForwardProfileName = builder.routingForwardProfileName;
        this.failoverStatusMatch = builder.failoverStatusMatch;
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

    public PbOptional<CsObjectRecordName> getTelephonyStackName() {
        return this.telephonyStackName;
    }

    public RouteCallRoutingForwardProfileSelection getRoutingForwardProfileSelection() {
        return this.routingForwardProfileSelection;
    }

    public String getNewRoutingForwardProfileComment() {
        return this.newRoutingForwardProfileComment;
    }

    public boolean isAdjustRoutingForwardProfileSettings() {
        return this.adjustRoutingForwardProfileSettings;
    }

    /**
     * Returns the raw defaultable; a caller wanting the effective mode must resolve an unset value
     * itself, as store does with RouteEstablishTemplateV0.
     */
    public PbDefaultable<MnsForwarderMode> getTelephonyForwarderDomainMode() {
        return this.telephonyForwarderDomainMode;
    }

    public PbOptional<CsObjectRecordName> getRoutingForwardProfileName() {
        return this.routingForwardProfileName;
    }

    public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
        return this.failoverStatusMatch;
    }

    /**
     * Optional fields are written only when present, so empty optionals leave no slot and restore
     * reads them back as empty.
     */
    public PbStore store(boolean includeDefaults) {
        // Starts from an empty store builder on every call and adds slots in the same order as the
        // fields are declared.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Trace: with only sourceRewrite set and includeDefaults false, the result holds the
        // sourceRewrite sub-store plus the selection, comment and adjust-flag slots, four slots in
        // all; every other optional and the unset mode are left out.
        if (this.sourceRewrite.isPresent()) {
            // Nested values are serialized by their own store method and placed as sub-stores,
            // while names, the selection, the comment, the flag and the mode go in as plain
            // values.
            storeBuilder.setStore(Stores.SOURCE_REWRITE.getAddress(), this.sourceRewrite.get().store());
        }
        if (this.assertedRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_REWRITE.getAddress(), this.assertedRewrite.get().store());
        }
        if (this.destinationRewrite.isPresent()) {
            storeBuilder.setStore(Stores.DESTINATION_REWRITE.getAddress(), this.destinationRewrite.get().store());
        }
        if (this.transferrerRewrite.isPresent()) {
            storeBuilder.setStore(Stores.TRANSFERRER_REWRITE.getAddress(), this.transferrerRewrite.get().store());
        }
        if (this.elinRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ELIN_REWRITE.getAddress(), this.elinRewrite.get().store());
        }
        if (this.telephonyStackName.isPresent()) {
            // The record name is handed to setValue as an object; restore reads the slot back
            // through CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), this.telephonyStackName.get());
        }
        // Selection, comment and adjust flag have non-optional builder defaults, so they are
        // written on every store regardless of includeDefaults.
        storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress(), this.routingForwardProfileSelection);
        storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress(), this.newRoutingForwardProfileComment);
        storeBuilder.setValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress(), this.adjustRoutingForwardProfileSettings);
        // The forwarder mode is written only when it was set explicitly, unless includeDefaults
        // asks for every value; with includeDefaults and no explicit mode, the default from
        // RouteEstablishTemplateV0 is written so the output still carries a concrete value.
        if (!this.telephonyForwarderDomainMode.isDefault() || includeDefaults) {
            // Trace: an explicit mode M is written as M whatever includeDefaults says; an unset
            // mode with includeDefaults false writes nothing, and with includeDefaults true writes
            // the RouteEstablishTemplateV0 default.
            storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress(),
                this.telephonyForwarderDomainMode.orDefault(RouteEstablishTemplateV0.getAcceptNewForwarderDomainModeDefault()));
        }
        if (this.routingForwardProfileName.isPresent()) {
            storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), this.routingForwardProfileName.get());
        }
        if (this.failoverStatusMatch.isPresent()) {
            storeBuilder.setStore(Stores.FAILOVER_STATUS_MATCH.getAddress(), this.failoverStatusMatch.get().store());
        }
        // The returned store reflects this instance only; nothing is cached, so each call rebuilds
        // it.
        return storeBuilder.build();
    }

    /**
     * Preloads a builder with this template's values, the way to derive a changed copy while this
     * instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached; zero doubles as "not computed", so an instance
        // whose real hash is zero recomputes on every call, which is correct but not cached.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running value by 31 before adding the next field, so field
            // order matters; the fields combined here must be the same set equals compares, or
            // equal templates could hash differently.
            result = prime * result + this.sourceRewrite.hashCode();
            result = prime * result + this.assertedRewrite.hashCode();
            result = prime * result + this.destinationRewrite.hashCode();
            result = prime * result + this.transferrerRewrite.hashCode();
            result = prime * result + this.elinRewrite.hashCode();
            result = prime * result + this.telephonyStackName.hashCode();
            result = prime * result + this.routingForwardProfileSelection.hashCode();
            result = prime * result + this.newRoutingForwardProfileComment.hashCode();
            // 1231 and 1237 are the same constants Boolean.hashCode uses, so true and false
            // contribute distinct primes.
            result = prime * result + (this.adjustRoutingForwardProfileSettings ? 1231 : 1237);
            result = prime * result + this.telephonyForwarderDomainMode.hashCode();
            result = prime * result + this.routingForwardProfileName.hashCode();
            result = prime * result + this.failoverStatusMatch.hashCode();
            // Stores the result for later hashCode calls and for the shortcut in equals.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof RouteEstablishAcceptTemplate)) {
            return false;
        }
        RouteEstablishAcceptTemplate other = (RouteEstablishAcceptTemplate) obj;
        // Shortcut only when both hashes were already computed: distinct cached hashes prove
        // inequality, while a zero on either side means "not yet known" and falls through to the
        // full field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are checked in the same order hashCode combines them; whether two empty or two
        // default wrappers match is decided by the wrappers' own equals.
        if (!this.sourceRewrite.equals(other.sourceRewrite)) {
            return false;
        }
        if (!this.assertedRewrite.equals(other.assertedRewrite)) {
            return false;
        }
        if (!this.destinationRewrite.equals(other.destinationRewrite)) {
            return false;
        }
        if (!this.transferrerRewrite.equals(other.transferrerRewrite)) {
            return false;
        }
        if (!this.elinRewrite.equals(other.elinRewrite)) {
            return false;
        }
        if (!this.telephonyStackName.equals(other.telephonyStackName)) {
            return false;
        }
        if (this.routingForwardProfileSelection != other.routingForwardProfileSelection) {
            return false;
        }
        if (!this.newRoutingForwardProfileComment.equals(other.newRoutingForwardProfileComment)) {
            return false;
        }
        // The flag is a primitive, so a plain comparison is enough here.
        if (this.adjustRoutingForwardProfileSettings != other.adjustRoutingForwardProfileSettings) {
            return false;
        }
        if (!this.telephonyForwarderDomainMode.equals(other.telephonyForwarderDomainMode)) {
            return false;
        }
        if (!this.routingForwardProfileName.equals(other.routingForwardProfileName)) {
            return false;
        }
        if (!this.failoverStatusMatch.equals(other.failoverStatusMatch)) {
            return false;
        }
        // Reached only when every field matched, so equal templates also give equal hashCode
        // results.
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only explicitly set optional values plus the
        // always-written fields, and two equal instances print the same way.
        return store(false).toString();
    }

    /**
     * Mutable collector of template values; setters return the builder for chaining, and build may
     * be called any number of times, each time producing a new template from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the copy constructor's check.
         */
        public static Builder copyOf(RouteEstablishAcceptTemplate source) {
            return new Builder(source);
        }

        /**
         * Each slot is read independently and applied only when present and parseable; an absent
         * or unparseable value leaves the builder default in place instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starts from the builder defaults, so any slot missing from the store keeps its
            // default.
            Builder builder = Builder.newInstance();
            PbOptional<PbStore> sourceRewriteStore = store.getStore(Stores.SOURCE_REWRITE.getAddress());
            if (sourceRewriteStore.isPresent()) {
                // Each nested rewrite is rebuilt by TelrtRewrite.restore from its own sub-store;
                // how a malformed sub-store is handled is decided there.
                builder.setSourceRewrite(TelrtRewrite.restore(sourceRewriteStore.get()));
            }
            PbOptional<PbStore> assertedRewriteStore = store.getStore(Stores.ASSERTED_REWRITE.getAddress());
            if (assertedRewriteStore.isPresent()) {
                builder.setAssertedRewrite(TelrtRewrite.restore(assertedRewriteStore.get()));
            }
            PbOptional<PbStore> destinationRewriteStore = store.getStore(Stores.DESTINATION_REWRITE.getAddress());
            if (destinationRewriteStore.isPresent()) {
                builder.setDestinationRewrite(TelrtRewrite.restore(destinationRewriteStore.get()));
            }
            PbOptional<PbStore> transferrerRewriteStore = store.getStore(Stores.TRANSFERRER_REWRITE.getAddress());
            if (transferrerRewriteStore.isPresent()) {
                builder.setTransferrerRewrite(TelrtRewrite.restore(transferrerRewriteStore.get()));
            }
            PbOptional<PbStore> elinRewriteStore = store.getStore(Stores.ELIN_REWRITE.getAddress());
            if (elinRewriteStore.isPresent()) {
                builder.setElinRewrite(TelrtRewrite.restore(elinRewriteStore.get()));
            }
            // fromString already yields an optional, so it is passed through whole; an empty
            // result is skipped and the field stays empty.
            PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if (telStackName.isPresent()) {
                builder.setTelephonyStackName(telStackName);
            }
            // A selection string that does not match any known value is ignored, leaving
            // CREATE_NEW.
            PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection =
                RouteCallRoutingForwardProfileSelection.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress()));
            if (acceptForwarderDomainSelection.isPresent()) {
                // Only a selection that fromString recognizes reaches the setter, so the null
                // check there does not fire for stored data.
                builder.setRoutingForwardProfileSelection(acceptForwarderDomainSelection.get());
            }
            PbOptional<String> acceptNewForwarderDomainComment = store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress());
            if (acceptNewForwarderDomainComment.isPresent()) {
                // A present comment is taken as stored, with no trimming or length check.
                builder.setNewRoutingForwardProfileDomainComment(acceptNewForwarderDomainComment.get());
            }
            PbOptional<Boolean> adjustAcceptForwarderDomainSettings = store.getValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress());
            // When getValueBool returns empty, the flag keeps its default of true.
            if (adjustAcceptForwarderDomainSettings.isPresent()) {
                builder.setAdjustRoutingForwardDomainSettings(adjustAcceptForwarderDomainSettings.get());
            }
            // Only a parseable mode is set, via PbDefaultable.of, which marks it explicit; after a
            // round trip with includeDefaults the mode therefore counts as non-default even if it
            // equals the default value.
            PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = MnsForwarderMode.fromString(store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress()));
            if (acceptNewForwarderDomainMode.isPresent()) {
                builder.setTelephonyForwarderDomainMode(acceptNewForwarderDomainMode.get());
            }
            PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));
            if (acceptForwarderDomainName.isPresent()) {
                // The stored slot is named for a forwarder domain while the field is the routing
                // forward profile name; the Values constant fixes this pairing for both store and
                // restore.
                builder.setRoutingForwardProfileName(acceptForwarderDomainName.get());
            }
            PbOptional<PbStore>  failoverStatusMatchStore = store.getStore(Stores.FAILOVER_STATUS_MATCH.getAddress());
            if( failoverStatusMatchStore.isPresent()){
                // The failover match is rebuilt by TelrtRouteStatusMatch.restore from its
                // sub-store, the same way the rewrites are.
                builder.setFailoverStatusMatch(TelrtRouteStatusMatch.restore(failoverStatusMatchStore.get()));
            }
            // Returned unbuilt so callers can still adjust values before calling build.
            return builder;
        }

        /**
         * Every optional starts empty, so a fresh builder builds a template whose store holds none
         * of the optional slots.
         */
        private PbOptional<TelrtRewrite> sourceRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> assertedRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> destinationRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> transferrerRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> elinRewrite = PbOptional.empty();
        private PbOptional<CsObjectRecordName> telephonyStackName = PbOptional.empty();
        /**
         * These defaults must match what store writes unconditionally, or a store and restore
         * round trip would change non-optional fields.
         */
        private RouteCallRoutingForwardProfileSelection routingForwardProfileSelection = RouteCallRoutingForwardProfileSelection.CREATE_NEW;
        private String newRoutingForwardProfileDomainComment="";
        private boolean adjustRoutingForwardDomainSettings= true;
        /**
         * getDefault marks the mode as unset, which store leaves out unless includeDefaults is
         * true.
         */
        private PbDefaultable<MnsForwarderMode> telephonyForwarderDomainMode = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> routingForwardProfileName = PbOptional.empty();
        private PbOptional<TelrtRouteStatusMatch> failoverStatusMatch = PbOptional.empty();

        /**
         * Private so that builders come only from newInstance, copyOf or restore.
         */
        private Builder() {
            super();
        }

        /**
         * Copies field references directly; this is enough because the template's fields are final
         * and the builder replaces, never mutates, them.
         */
        private Builder(RouteEstablishAcceptTemplate source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.sourceRewrite = source.sourceRewrite;
            this.assertedRewrite = source.assertedRewrite;
            this.destinationRewrite = source.destinationRewrite;
            this.transferrerRewrite = source.transferrerRewrite;
            this.elinRewrite = source.elinRewrite;
            this.telephonyStackName = source.telephonyStackName;
            this.routingForwardProfileSelection = source.routingForwardProfileSelection;
            this.newRoutingForwardProfileDomainComment = source.newRoutingForwardProfileComment;
            this.adjustRoutingForwardDomainSettings = source.adjustRoutingForwardProfileSettings;
            this.telephonyForwarderDomainMode = source.telephonyForwarderDomainMode;
            this.routingForwardProfileName = source.routingForwardProfileName;
            this.failoverStatusMatch = source.failoverStatusMatch;
        }

        public PbOptional<TelrtRewrite> getSourceRewrite() {
            return this.sourceRewrite;
        }

        /**
         * Taking a whole optional lets a caller clear the field by passing PbOptional.empty(); the
         * overload below wraps a plain value instead.
         */
        public Builder setSourceRewrite(PbOptional<TelrtRewrite> sourceRewrite) {
            PbArguments.checkNotNull(sourceRewrite, "sourceRewrite");
            this.sourceRewrite = sourceRewrite;
            return this;
        }

        /**
         * Convenience overload that always produces a present optional from the given value.
         */
        public Builder setSourceRewrite(TelrtRewrite sourceRewrite) {
            return setSourceRewrite(PbOptional.of(sourceRewrite));
        }

        public PbOptional<TelrtRewrite> getAssertedRewrite() {
            return this.assertedRewrite;
        }

        public Builder setAssertedRewrite(PbOptional<TelrtRewrite> assertedRewrite) {
            PbArguments.checkNotNull(assertedRewrite, "assertedRewrite");
            this.assertedRewrite = assertedRewrite;
            return this;
        }

        public Builder setAssertedRewrite(TelrtRewrite assertedRewrite) {
            return setAssertedRewrite(PbOptional.of(assertedRewrite));
        }

        public PbOptional<TelrtRewrite> getDestinationRewrite() {
            return this.destinationRewrite;
        }

        public Builder setDestinationRewrite(PbOptional<TelrtRewrite> destinationRewrite) {
            PbArguments.checkNotNull(destinationRewrite, "destinationRewrite");
            this.destinationRewrite = destinationRewrite;
            return this;
        }

        public Builder setDestinationRewrite(TelrtRewrite destinationRewrite) {
            return setDestinationRewrite(PbOptional.of(destinationRewrite));
        }

        public PbOptional<TelrtRewrite> getTransferrerRewrite() {
            return this.transferrerRewrite;
        }

        public Builder setTransferrerRewrite(PbOptional<TelrtRewrite> transferrerRewrite) {
            PbArguments.checkNotNull(transferrerRewrite, "transferrerRewrite");
            this.transferrerRewrite = transferrerRewrite;
            return this;
        }

        public Builder setTransferrerRewrite(TelrtRewrite transferrerRewrite) {
            return setTransferrerRewrite(PbOptional.of(transferrerRewrite));
        }

        public PbOptional<TelrtRewrite> getElinRewrite() {
            return this.elinRewrite;
        }

        public Builder setElinRewrite(PbOptional<TelrtRewrite> elinRewrite) {
            PbArguments.checkNotNull(elinRewrite, "elinRewrite");
            this.elinRewrite = elinRewrite;
            return this;
        }

        public Builder setElinRewrite(TelrtRewrite elinRewrite) {
            return setElinRewrite(PbOptional.of(elinRewrite));
        }

        public PbOptional<CsObjectRecordName> getTelephonyStackName() {
            return this.telephonyStackName;
        }

        /**
         * Accepts an optional so restore can pass the result of CsObjectRecordName.fromString
         * straight through.
         */
        public Builder setTelephonyStackName(PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telephonyStackName = telStackName;
            return this;
        }

        public Builder setTelephonyStackName(CsObjectRecordName telStackName) {
            return setTelephonyStackName(PbOptional.of(telStackName));
        }

        public RouteCallRoutingForwardProfileSelection getRoutingForwardProfileSelection() {
            return this.routingForwardProfileSelection;
        }

        /**
         * The selection has no empty state; null is rejected, so a value must always be chosen.
         */
        public Builder setRoutingForwardProfileSelection(RouteCallRoutingForwardProfileSelection routingForwardProfileSelection) {
            PbArguments.checkNotNull(routingForwardProfileSelection, "routingForwardProfileSelection");
            this.routingForwardProfileSelection = routingForwardProfileSelection;
            return this;
        }

        public String getNewRoutingForwardProfileDomainComment() {
            return this.newRoutingForwardProfileDomainComment;
        }

        /**
         * Null is rejected, so clearing the comment means setting the empty string, which is also
         * the default.
         */
        public Builder setNewRoutingForwardProfileDomainComment(String newRoutingForwardProfileDomainComment) {
            PbArguments.checkNotNull(newRoutingForwardProfileDomainComment, "newRoutingForwardProfileDomainComment");
            this.newRoutingForwardProfileDomainComment = newRoutingForwardProfileDomainComment;
            return this;
        }

        public boolean isAdjustRoutingForwardDomainSettings() {
            return this.adjustRoutingForwardDomainSettings;
        }

        public Builder setAdjustRoutingForwardDomainSettings(boolean adjustRoutingForwardDomainSettings) {
            // The primitive is boxed for this call, so the check can never fail.
            PbArguments.checkNotNull(adjustRoutingForwardDomainSettings, "adjustRoutingForwardDomainSettings");
            this.adjustRoutingForwardDomainSettings = adjustRoutingForwardDomainSettings;
            return this;
        }


        public PbDefaultable<MnsForwarderMode> getTelephonyForwarderDomainMode() {
            return this.telephonyForwarderDomainMode;
        }

        /**
         * Passing PbDefaultable.getDefault() resets the mode to unset, which is how to undo an
         * explicit mode on a builder made by copyOf.
         */
        public Builder setTelephonyForwarderDomainMode(PbDefaultable<MnsForwarderMode> telephonyForwarderDomainMode) {
            PbArguments.checkNotNull(telephonyForwarderDomainMode, "telephonyForwarderDomainMode");
            this.telephonyForwarderDomainMode = telephonyForwarderDomainMode;
            return this;
        }

        public Builder setTelephonyForwarderDomainMode(MnsForwarderMode telephonyForwarderDomainMode) {
            // Wrapping with PbDefaultable.of marks the mode as explicitly set, so store writes it
            // even when includeDefaults is false.
            return setTelephonyForwarderDomainMode(PbDefaultable.of(telephonyForwarderDomainMode));
        }

        public PbOptional<CsObjectRecordName> getRoutingForwardProfileName() {
            return this.routingForwardProfileName;
        }

        /**
         * Passing PbOptional.empty() clears the profile name so store omits its slot.
         */
        public Builder setRoutingForwardProfileName(PbOptional<CsObjectRecordName> routingForwardProfileDomainName) {
            PbArguments.checkNotNull(routingForwardProfileDomainName, "routingForwardProfileDomainName");
            this.routingForwardProfileName = routingForwardProfileDomainName;
            return this;
        }

        public Builder setRoutingForwardProfileName(CsObjectRecordName routingForwardProfileDomainName) {
            return setRoutingForwardProfileName(PbOptional.of(routingForwardProfileDomainName));
        }

        public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
            return this.failoverStatusMatch;
        }

        /**
         * An empty optional clears the failover match; a present one is written as its own
         * sub-store.
         */
        public Builder setFailoverStatusMatch(PbOptional<TelrtRouteStatusMatch> failoverStatusMatch) {
            PbArguments.checkNotNull(failoverStatusMatch, "failoverStatusMatch");
            this.failoverStatusMatch = failoverStatusMatch;
            return this;
        }

        public Builder setFailoverStatusMatch(TelrtRouteStatusMatch failoverStatusMatch) {
            return setFailoverStatusMatch(PbOptional.of(failoverStatusMatch));
        }


        /**
         * Each call yields a new template, so the builder can keep being changed and built again
         * without affecting earlier results.
         */
        public RouteEstablishAcceptTemplate build() {
            return new RouteEstablishAcceptTemplate(this);
        }

        /**
         * Builds a full template on each call; the builder itself keeps no serialized form.
         */
        public PbStore store(boolean includeDefaults) {
            // The serialized form always matches the current builder values, because it is rebuilt
            // on every call.
            return build().store(includeDefaults);
        }

        /**
         * Hash and equality are delegated to built templates, so two builders are equal exactly
         * when they would build equal templates; each call allocates a new template.
         */
        @Override
        public int hashCode() {
            // Each call builds a fresh template whose cache is still empty, so the whole hash is
            // computed every time and never reused.
            RouteEstablishAcceptTemplate getter = build();
            return getter.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Both sides are built from their current values, so the result can change after
            // either builder is modified.
            RouteEstablishAcceptTemplate getter = build();
            return getter.equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the built template, that is store(false) of the current
            // values.
            return build().toString();
        }
    }


    /**
     * Scalar slot names in the store; changing a name string breaks reading values that were
     * stored under the old name.
     */
    private static enum Values implements PbStoreField {
        /**
         * Each constant wraps its slot name in a PbStoreAddress once, when the enum is
         * initialized, and store and restore share that address.
         */
        TEL_STACK_NAME("telStackName"),
        ACCEPT_FORWARDER_DOMAIN_SELECTION("acceptForwarderDomainSelection"),
        ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("acceptNewForwarderDomainComment"),
        ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS("adjustAcceptForwarderDomainSettings"),
        ACCEPT_NEW_FORWARDER_DOMAIN_MODE("acceptNewForwarderDomainMode"),
        ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName");

        private final PbStoreAddress address;

        /**
         * The null check guards the slot name handed to PbStoreAddress.newInstance.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Nested-store slot names; like Values, the strings form the persisted layout and must stay
     * stable for restore to find earlier data.
     */
    private static enum Stores implements PbStoreField {
        /**
         * These slots hold nested stores produced by TelrtRewrite.store and
         * TelrtRouteStatusMatch.store, written with setStore and read back with getStore.
         */
        SOURCE_REWRITE("sourceRewrite"),
        ASSERTED_REWRITE("assertedRewrite"),
        DESTINATION_REWRITE("destinationRewrite"),
        TRANSFERRER_REWRITE("transferrerRewrite"),
        ELIN_REWRITE("elinRewrite"),
        FAILOVER_STATUS_MATCH("failoverStatusMatch");

        private final PbStoreAddress address;

        /**
         * Builds the address the same way Values does, so both enums expose slots through the
         * shared getAddress method.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
