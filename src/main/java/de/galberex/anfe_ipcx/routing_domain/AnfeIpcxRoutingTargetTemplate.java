/*
 * Holds the optional settings of a routing target: six scalar values and six nested sub-records,
 * each wrapped in a PbOptional where empty means unset. Instances are made through the nested
 * Builder, by copying its field references, or restored from a PbStore through Builder.restore.
 * store() writes only the present fields under addresses from the Values and Stores enums, and
 * restore reads them back from the same addresses. equals and hashCode compare the twelve fields,
 * and the hash is cached after its first computation. The Builder's store, equals, hashCode and
 * toString each build a snapshot instance and delegate to it.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.AnfeIpcxProfileCreationType;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRoutingTargetTemplate {

    /**
     * Built from an empty builder, so every field is empty and store() on it produces a store with
     * no entries set.
     */
    private static final AnfeIpcxRoutingTargetTemplate DEFAULT_INSTANCE = new AnfeIpcxRoutingTargetTemplate(Builder.newInstance());

    public static AnfeIpcxRoutingTargetTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store, and entries whose parse result is empty, leave the matching
     * field empty rather than failing.
     */
    public static AnfeIpcxRoutingTargetTemplate restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the scalar entries, written with setValue or setValueBool. The strings are the
     * persisted keys, so renaming one means data written under the old key is no longer read back
     * by restore.
     */
    private enum Values implements PbStoreField {
        DESTINATION_NODE_ID("destinationNodeId"),
        ROUTING_FORWARD_PROFILE_ID("routingForwardProfileId"),
        ROUTING_FORWARD_PROFILE_SELECTION("routingForwardProfileSelection"),
        ADJUST_ROUTING_FORWARD_PROFILE_SETTINGS("adjustRoutingForwardProfileSettings"),
        ROUTING_FORWARD_PROFILE_DISPLAY_NAME("routingForwardProfileDisplayName"),
        ROUTING_FORWARD_PROFILE_MODE("routingForwardProfileMode"),
        ;

        private final PbStoreAddress address;
        /**
         * Runs once per constant when the enum class loads; the null check guards the address
         * string handed to PbStoreAddress.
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
     * Addresses of the nested entries, each written with setStore and holding the child record's
     * own store. The same rule on renaming keys applies as for Values.
     */
    private enum Stores implements PbStoreField {
        SOURCE_DIAL_STRING_REWRITING("sourceDialStringRewriting"),
        ASSERTED_DIAL_STRING_REWRITING("assertedDialStringRewriting"),
        DESTINATION_DIAL_STRING_REWRITING("destinationDialStringRewriting"),
        TRANSFERRER_DIAL_STRING_REWRITING("transferrerDialStringRewriting"),
        ELIN_DIAL_STRING_REWRITING("elinDialStringRewriting"),
        FAILOVER_STATUS_MATCH("failoverStatusMatch"),
        ;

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
     * When built through Builder, every field is a non-null PbOptional, because the defaults are
     * empty and every setter rejects null. hashCode, equals and store call methods on the fields
     * without null checks and rely on this.
     */
    private final PbOptional<CsObjectRecordName> destinationNodeId;

    private final PbOptional<CsObjectRecordName> routingForwardProfileId;

    private final PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection;

    private final PbOptional<Boolean> adjustRoutingForwardProfileSettings;

    private final PbOptional<String> routingForwardProfileDisplayName;

    private final PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode;

    /**
     * The five dial-string rewriting fields share one type and are each persisted as a separate
     * nested store under its own address in Stores.
     */
    private final PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting;

    private final PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting;

    private final PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting;

    private final PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting;

    private final PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting;

    /**
     * The only nested field of a different type; it is restored with
     * AnfeIpcxTelrtRouteStatusMatch.restore instead of the rewrite type's restore.
     */
    private final PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch;

    /**
     * Lazily computed hash cache where 0 means not yet computed. If the real hash happens to be 0,
     * it is recomputed on every call, but always to the same value because the fields are final.
     */
    private int hash;

    /**
     * Copies the builder's field references. Builder setters replace their field rather than
     * changing it in place, so later calls on the builder do not affect an instance already built.
     * A null builder is rejected.
     */
    public AnfeIpcxRoutingTargetTemplate(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.destinationNodeId = builder.destinationNodeId;
        this.routingForwardProfileId = builder.routingForwardProfileId;
        this.routingForwardProfileSelection = builder.routingForwardProfileSelection;
        this.adjustRoutingForwardProfileSettings = builder.adjustRoutingForwardProfileSettings;
        this.routingForwardProfileDisplayName = builder.routingForwardProfileDisplayName;
        this.routingForwardProfileMode = builder.routingForwardProfileMode;
        this.sourceDialStringRewriting = builder.sourceDialStringRewriting;
        this.assertedDialStringRewriting = builder.assertedDialStringRewriting;
        this.destinationDialStringRewriting = builder.destinationDialStringRewriting;
        this.transferrerDialStringRewriting = builder.transferrerDialStringRewriting;
        this.elinDialStringRewriting = builder.elinDialStringRewriting;
        this.failoverStatusMatch = builder.failoverStatusMatch;
    }

    public PbOptional<CsObjectRecordName> getDestinationNodeId() {
        return destinationNodeId;
    }

    public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() {
        return routingForwardProfileId;
    }

    public PbOptional<AnfeIpcxProfileCreationType> getRoutingForwardProfileSelection() {
        return routingForwardProfileSelection;
    }

    public PbOptional<Boolean> getAdjustRoutingForwardProfileSettings() {
        return adjustRoutingForwardProfileSettings;
    }

    public PbOptional<String> getRoutingForwardProfileDisplayName() {
        return routingForwardProfileDisplayName;
    }

    public PbOptional<AnfeIpcxMnsForwarderMode> getRoutingForwardProfileMode() {
        return routingForwardProfileMode;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getSourceDialStringRewriting() {
        return sourceDialStringRewriting;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getAssertedDialStringRewriting() {
        return assertedDialStringRewriting;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting() {
        return destinationDialStringRewriting;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getTransferrerDialStringRewriting() {
        return transferrerDialStringRewriting;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getElinDialStringRewriting() {
        return elinDialStringRewriting;
    }

    public PbOptional<AnfeIpcxTelrtRouteStatusMatch> getFailoverStatusMatch() {
        return failoverStatusMatch;
    }

    /**
     * Writes each present field under its address and skips empty ones, so a restored copy gets
     * the same presence pattern. Enum-like values are written through toString and read back
     * through their fromString. A round trip therefore holds only while the two agree on the text
     * form.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (destinationNodeId.isPresent()) {
            storeBuilder.setValue(Values.DESTINATION_NODE_ID.getAddress(), destinationNodeId.get().toString());
        }
        if (routingForwardProfileId.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress(), routingForwardProfileId.get().toString());
        }
        if (routingForwardProfileSelection.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress(), routingForwardProfileSelection.get().toString());
        }
        // Uses the boolean-typed setter, matching the getValueBool read in Builder.restore, so the
        // flag is not stored as free text.
        if (adjustRoutingForwardProfileSettings.isPresent()) {
            storeBuilder.setValueBool(Values.ADJUST_ROUTING_FORWARD_PROFILE_SETTINGS.getAddress(), adjustRoutingForwardProfileSettings.get());
        }
        // The display name is a plain String and is stored as is, without conversion.
        if (routingForwardProfileDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress(), routingForwardProfileDisplayName.get());
        }
        if (routingForwardProfileMode.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_MODE.getAddress(), routingForwardProfileMode.get().toString());
        }
        // Each nested record serializes itself recursively and is attached as a child store, not
        // flattened into this store's values.
        if (sourceDialStringRewriting.isPresent()) {
            storeBuilder.setStore(Stores.SOURCE_DIAL_STRING_REWRITING.getAddress(), sourceDialStringRewriting.get().store());
        }
        if (assertedDialStringRewriting.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_DIAL_STRING_REWRITING.getAddress(), assertedDialStringRewriting.get().store());
        }
        if (destinationDialStringRewriting.isPresent()) {
            storeBuilder.setStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress(), destinationDialStringRewriting.get().store());
        }
        if (transferrerDialStringRewriting.isPresent()) {
            storeBuilder.setStore(Stores.TRANSFERRER_DIAL_STRING_REWRITING.getAddress(), transferrerDialStringRewriting.get().store());
        }
        if (elinDialStringRewriting.isPresent()) {
            storeBuilder.setStore(Stores.ELIN_DIAL_STRING_REWRITING.getAddress(), elinDialStringRewriting.get().store());
        }
        if (failoverStatusMatch.isPresent()) {
            storeBuilder.setStore(Stores.FAILOVER_STATUS_MATCH.getAddress(), failoverStatusMatch.get().store());
        }
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's field references. Changing it and calling
     * build() gives a new instance and leaves this one untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Standard 31-multiplier polynomial over the twelve fields in declaration order, starting from
     * 1. Trace: after the first field the result is 31 * 1 + h1, and after the second it is 31 *
     * (31 + h1) + h2. int overflow wraps silently. The order of terms only needs to stay fixed,
     * not match equals.
     */
    @Override
    public int hashCode() {
        int result = hash;
        // Computes only while the cache is still 0. The cache is written once at the end, so a
        // partial result is never stored.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.destinationNodeId.hashCode();
            result = prime * result + this.routingForwardProfileId.hashCode();
            result = prime * result + this.routingForwardProfileSelection.hashCode();
            result = prime * result + this.adjustRoutingForwardProfileSettings.hashCode();
            result = prime * result + this.routingForwardProfileDisplayName.hashCode();
            result = prime * result + this.routingForwardProfileMode.hashCode();
            result = prime * result + this.sourceDialStringRewriting.hashCode();
            result = prime * result + this.assertedDialStringRewriting.hashCode();
            result = prime * result + this.destinationDialStringRewriting.hashCode();
            result = prime * result + this.transferrerDialStringRewriting.hashCode();
            result = prime * result + this.elinDialStringRewriting.hashCode();
            result = prime * result + this.failoverStatusMatch.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
          return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(obj instanceof AnfeIpcxRoutingTargetTemplate)) {
            return false;
        }
        final AnfeIpcxRoutingTargetTemplate other = (AnfeIpcxRoutingTargetTemplate)obj;
        // Shortcut that runs only when both hashes are already cached. Equal objects always have
        // equal hashes, so differing cached values prove inequality. If either hash is still 0,
        // the method falls through to the field comparison without computing it.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares fields in declaration order and stops at the first difference. An empty
        // PbOptional is compared like any other value, so unset and set fields never match.
        if (!this.destinationNodeId.equals(other.destinationNodeId)) {
            return false;
        }
        if (!this.routingForwardProfileId.equals(other.routingForwardProfileId)) {
            return false;
        }
        if (!this.routingForwardProfileSelection.equals(other.routingForwardProfileSelection)) {
            return false;
        }
        if (!this.adjustRoutingForwardProfileSettings.equals(other.adjustRoutingForwardProfileSettings)) {
            return false;
        }
        if (!this.routingForwardProfileDisplayName.equals(other.routingForwardProfileDisplayName)) {
            return false;
        }
        if (!this.routingForwardProfileMode.equals(other.routingForwardProfileMode)) {
            return false;
        }
        if (!this.sourceDialStringRewriting.equals(other.sourceDialStringRewriting)) {
            return false;
        }
        if (!this.assertedDialStringRewriting.equals(other.assertedDialStringRewriting)) {
            return false;
        }
        if (!this.destinationDialStringRewriting.equals(other.destinationDialStringRewriting)) {
            return false;
        }
        if (!this.transferrerDialStringRewriting.equals(other.transferrerDialStringRewriting)) {
            return false;
        }
        if (!this.elinDialStringRewriting.equals(other.elinDialStringRewriting)) {
            return false;
        }
        if (!this.failoverStatusMatch.equals(other.failoverStatusMatch)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh store on every call, so the text shows only present fields and costs a full
     * serialization each time.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable and chainable. Every field starts empty, setters return this, and build() can be
     * called repeatedly to get separate instances.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Same as calling newBuilder() on the source. The source must not be null, which the
         * private constructor checks.
         */
        public static Builder copyOf(final AnfeIpcxRoutingTargetTemplate source) {
            return new Builder(source);
        }

        /**
         * Each block reads one address, parses it, and sets the field only when the result is
         * present, so missing keys keep the empty default. The blocks exist only to scope a fresh
         * local named value for each field.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            {
                // getValue returns a PbOptional that is passed directly to the parser, so a
                // missing key and an unparsable value both come back empty and are skipped alike.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.DESTINATION_NODE_ID.getAddress()));
                if (value.isPresent()) {
                    builder.setDestinationNodeId(value.get());
                }
            }
            {
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress()));
                if (value.isPresent()) {
                    builder.setRoutingForwardProfileId(value.get());
                }
            }
            {
                final PbOptional<AnfeIpcxProfileCreationType> value = AnfeIpcxProfileCreationType.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress()));
                if (value.isPresent()) {
                    builder.setRoutingForwardProfileSelection(value.get());
                }
            }
            {
                // Read through the boolean-typed getter to mirror setValueBool in store().
                final PbOptional<Boolean> value = store.getValueBool(Values.ADJUST_ROUTING_FORWARD_PROFILE_SETTINGS.getAddress());
                if (value.isPresent()) {
                    builder.setAdjustRoutingForwardProfileSettings(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress());
                if (value.isPresent()) {
                    // Passes the optional itself rather than its content. Since presence was just
                    // checked, this ends in the same field value as the plain overload would.
                    builder.setRoutingForwardProfileDisplayName(value);
                }
            }
            {
                final PbOptional<AnfeIpcxMnsForwarderMode> value = AnfeIpcxMnsForwarderMode.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_MODE.getAddress()));
                if (value.isPresent()) {
                    // Same pattern as the display name: the present optional is handed to the
                    // optional-typed setter.
                    builder.setRoutingForwardProfileMode(value);
                }
            }
            {
                // A child store found here is turned back into a record by the rewrite type's own
                // restore, the reverse of the setStore call in store().
                final PbOptional<PbStore> value = store.getStore(Stores.SOURCE_DIAL_STRING_REWRITING.getAddress());
                if (value.isPresent()) {
                    builder.setSourceDialStringRewriting(AnfeIpcxTelrtRewrite.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.ASSERTED_DIAL_STRING_REWRITING.getAddress());
                if (value.isPresent()) {
                    builder.setAssertedDialStringRewriting(AnfeIpcxTelrtRewrite.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress());
                if (value.isPresent()) {
                    builder.setDestinationDialStringRewriting(AnfeIpcxTelrtRewrite.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.TRANSFERRER_DIAL_STRING_REWRITING.getAddress());
                if (value.isPresent()) {
                    builder.setTransferrerDialStringRewriting(AnfeIpcxTelrtRewrite.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.ELIN_DIAL_STRING_REWRITING.getAddress());
                if (value.isPresent()) {
                    builder.setElinDialStringRewriting(AnfeIpcxTelrtRewrite.restore(value.get()));
                }
            }
            {
                // Uses the route status match type's restore, matching the different field type.
                final PbOptional<PbStore> value = store.getStore(Stores.FAILOVER_STATUS_MATCH.getAddress());
                if (value.isPresent()) {
                    builder.setFailoverStatusMatch(AnfeIpcxTelrtRouteStatusMatch.restore(value.get()));
                }
            }
            // Returns the builder rather than a built instance, so callers can adjust fields
            // before build(); the static restore on the outer class builds it right away.
            return builder;
        }

        private PbOptional<CsObjectRecordName> destinationNodeId = PbOptional.empty();

        private PbOptional<CsObjectRecordName> routingForwardProfileId = PbOptional.empty();

        private PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection = PbOptional.empty();

        private PbOptional<Boolean> adjustRoutingForwardProfileSettings = PbOptional.empty();

        private PbOptional<String> routingForwardProfileDisplayName = PbOptional.empty();

        private PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch = PbOptional.empty();

        /**
         * Private so that creation goes through newInstance, copyOf or restore.
         */
        private Builder() {
        }

        /**
         * Copies field references only; the two objects then share the same PbOptional values.
         * That is enough here because setters replace fields rather than change them in place.
         */
        private Builder(final AnfeIpcxRoutingTargetTemplate source) {
            PbArguments.checkNotNull(source, "source");
            this.destinationNodeId = source.destinationNodeId;
            this.routingForwardProfileId = source.routingForwardProfileId;
            this.routingForwardProfileSelection = source.routingForwardProfileSelection;
            this.adjustRoutingForwardProfileSettings = source.adjustRoutingForwardProfileSettings;
            this.routingForwardProfileDisplayName = source.routingForwardProfileDisplayName;
            this.routingForwardProfileMode = source.routingForwardProfileMode;
            this.sourceDialStringRewriting = source.sourceDialStringRewriting;
            this.assertedDialStringRewriting = source.assertedDialStringRewriting;
            this.destinationDialStringRewriting = source.destinationDialStringRewriting;
            this.transferrerDialStringRewriting = source.transferrerDialStringRewriting;
            this.elinDialStringRewriting = source.elinDialStringRewriting;
            this.failoverStatusMatch = source.failoverStatusMatch;
        }

        public PbOptional<CsObjectRecordName> getDestinationNodeId() {
            return destinationNodeId;
        }

        /**
         * The optional-typed setter is the way to clear a field, by passing an empty PbOptional.
         * Passing null is rejected by checkNotNull.
         */
        public Builder setDestinationNodeId(final PbOptional<CsObjectRecordName> destinationNodeId) {
            PbArguments.checkNotNull(destinationNodeId, "destinationNodeId");
            this.destinationNodeId = destinationNodeId;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and then goes through the
         * checked setter above. The same pair of overloads repeats for every field below.
         */
        public Builder setDestinationNodeId(final CsObjectRecordName destinationNodeId) {
            return setDestinationNodeId(PbOptional.of(destinationNodeId));
        }

        public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() {
            return routingForwardProfileId;
        }

        /**
         * Same rules as the destination node setter: an empty optional clears the field and null
         * is rejected.
         */
        public Builder setRoutingForwardProfileId(final PbOptional<CsObjectRecordName> routingForwardProfileId) {
            PbArguments.checkNotNull(routingForwardProfileId, "routingForwardProfileId");
            this.routingForwardProfileId = routingForwardProfileId;
            return this;
        }

        public Builder setRoutingForwardProfileId(final CsObjectRecordName routingForwardProfileId) {
            return setRoutingForwardProfileId(PbOptional.of(routingForwardProfileId));
        }

        public PbOptional<AnfeIpcxProfileCreationType> getRoutingForwardProfileSelection() {
            return routingForwardProfileSelection;
        }

        /**
         * The selection is written by store() as its toString text and read back by restore
         * through AnfeIpcxProfileCreationType.fromString.
         */
        public Builder setRoutingForwardProfileSelection(final PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection) {
            PbArguments.checkNotNull(routingForwardProfileSelection, "routingForwardProfileSelection");
            this.routingForwardProfileSelection = routingForwardProfileSelection;
            return this;
        }

        public Builder setRoutingForwardProfileSelection(final AnfeIpcxProfileCreationType routingForwardProfileSelection) {
            return setRoutingForwardProfileSelection(PbOptional.of(routingForwardProfileSelection));
        }

        public PbOptional<Boolean> getAdjustRoutingForwardProfileSettings() {
            return adjustRoutingForwardProfileSettings;
        }

        /**
         * The flag is wrapped as a Boolean object, so a builder can tell "not set" apart from an
         * explicit false.
         */
        public Builder setAdjustRoutingForwardProfileSettings(final PbOptional<Boolean> adjustRoutingForwardProfileSettings) {
            PbArguments.checkNotNull(adjustRoutingForwardProfileSettings, "adjustRoutingForwardProfileSettings");
            this.adjustRoutingForwardProfileSettings = adjustRoutingForwardProfileSettings;
            return this;
        }

        public Builder setAdjustRoutingForwardProfileSettings(final Boolean adjustRoutingForwardProfileSettings) {
            return setAdjustRoutingForwardProfileSettings(PbOptional.of(adjustRoutingForwardProfileSettings));
        }

        public PbOptional<String> getRoutingForwardProfileDisplayName() {
            return routingForwardProfileDisplayName;
        }

        public Builder setRoutingForwardProfileDisplayName(final PbOptional<String> routingForwardProfileDisplayName) {
            PbArguments.checkNotNull(routingForwardProfileDisplayName, "routingForwardProfileDisplayName");
            this.routingForwardProfileDisplayName = routingForwardProfileDisplayName;
            return this;
        }

        public Builder setRoutingForwardProfileDisplayName(final String routingForwardProfileDisplayName) {
            return setRoutingForwardProfileDisplayName(PbOptional.of(routingForwardProfileDisplayName));
        }

        public PbOptional<AnfeIpcxMnsForwarderMode> getRoutingForwardProfileMode() {
            return routingForwardProfileMode;
        }

        /**
         * store() writes the mode's toString text, and restore parses it with
         * AnfeIpcxMnsForwarderMode.fromString.
         */
        public Builder setRoutingForwardProfileMode(final PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode) {
            PbArguments.checkNotNull(routingForwardProfileMode, "routingForwardProfileMode");
            this.routingForwardProfileMode = routingForwardProfileMode;
            return this;
        }

        public Builder setRoutingForwardProfileMode(final AnfeIpcxMnsForwarderMode routingForwardProfileMode) {
            return setRoutingForwardProfileMode(PbOptional.of(routingForwardProfileMode));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getSourceDialStringRewriting() {
            return sourceDialStringRewriting;
        }

        /**
         * The nested rewrite record is stored by reference, and its own store() is called only
         * when the outer record is serialized.
         */
        public Builder setSourceDialStringRewriting(final PbOptional<AnfeIpcxTelrtRewrite> sourceDialStringRewriting) {
            PbArguments.checkNotNull(sourceDialStringRewriting, "sourceDialStringRewriting");
            this.sourceDialStringRewriting = sourceDialStringRewriting;
            return this;
        }

        public Builder setSourceDialStringRewriting(final AnfeIpcxTelrtRewrite sourceDialStringRewriting) {
            return setSourceDialStringRewriting(PbOptional.of(sourceDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getAssertedDialStringRewriting() {
            return assertedDialStringRewriting;
        }

        public Builder setAssertedDialStringRewriting(final PbOptional<AnfeIpcxTelrtRewrite> assertedDialStringRewriting) {
            PbArguments.checkNotNull(assertedDialStringRewriting, "assertedDialStringRewriting");
            this.assertedDialStringRewriting = assertedDialStringRewriting;
            return this;
        }

        public Builder setAssertedDialStringRewriting(final AnfeIpcxTelrtRewrite assertedDialStringRewriting) {
            return setAssertedDialStringRewriting(PbOptional.of(assertedDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting() {
            return destinationDialStringRewriting;
        }

        public Builder setDestinationDialStringRewriting(final PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting) {
            PbArguments.checkNotNull(destinationDialStringRewriting, "destinationDialStringRewriting");
            this.destinationDialStringRewriting = destinationDialStringRewriting;
            return this;
        }

        public Builder setDestinationDialStringRewriting(final AnfeIpcxTelrtRewrite destinationDialStringRewriting) {
            return setDestinationDialStringRewriting(PbOptional.of(destinationDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getTransferrerDialStringRewriting() {
            return transferrerDialStringRewriting;
        }

        public Builder setTransferrerDialStringRewriting(final PbOptional<AnfeIpcxTelrtRewrite> transferrerDialStringRewriting) {
            PbArguments.checkNotNull(transferrerDialStringRewriting, "transferrerDialStringRewriting");
            this.transferrerDialStringRewriting = transferrerDialStringRewriting;
            return this;
        }

        public Builder setTransferrerDialStringRewriting(final AnfeIpcxTelrtRewrite transferrerDialStringRewriting) {
            return setTransferrerDialStringRewriting(PbOptional.of(transferrerDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRewrite> getElinDialStringRewriting() {
            return elinDialStringRewriting;
        }

        /**
         * Like the other rewrite setters, this replaces the whole nested record rather than
         * merging into the current one.
         */
        public Builder setElinDialStringRewriting(final PbOptional<AnfeIpcxTelrtRewrite> elinDialStringRewriting) {
            PbArguments.checkNotNull(elinDialStringRewriting, "elinDialStringRewriting");
            this.elinDialStringRewriting = elinDialStringRewriting;
            return this;
        }

        public Builder setElinDialStringRewriting(final AnfeIpcxTelrtRewrite elinDialStringRewriting) {
            return setElinDialStringRewriting(PbOptional.of(elinDialStringRewriting));
        }

        public PbOptional<AnfeIpcxTelrtRouteStatusMatch> getFailoverStatusMatch() {
            return failoverStatusMatch;
        }

        /**
         * Like the rewrite setters, this replaces the nested record, which store() serializes
         * through its own store() method.
         */
        public Builder setFailoverStatusMatch(final PbOptional<AnfeIpcxTelrtRouteStatusMatch> failoverStatusMatch) {
            PbArguments.checkNotNull(failoverStatusMatch, "failoverStatusMatch");
            this.failoverStatusMatch = failoverStatusMatch;
            return this;
        }

        public Builder setFailoverStatusMatch(final AnfeIpcxTelrtRouteStatusMatch failoverStatusMatch) {
            return setFailoverStatusMatch(PbOptional.of(failoverStatusMatch));
        }

        /**
         * Each call creates a new instance with an empty hash cache, capturing the builder's
         * current field references.
         */
        public AnfeIpcxRoutingTargetTemplate build() {
            return new AnfeIpcxRoutingTargetTemplate(this);
        }

        /**
         * Serializes a snapshot, so the result reflects the fields as they are when this call is
         * made.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance on every call, so nothing is cached. The value changes whenever a
         * setter changes a field, so a builder used as a hash key and then modified is no longer
         * found under its old hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the instances they would build are equal, which
         * compares their current field values, not their identity.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
              return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }

        /**
         * Builds and serializes a snapshot on every call, giving the same text as the built
         * instance's toString.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
