package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents a filter for source and/or destination parameters for the routing of a call.
 */
public class AnfeIpcxRoutingDomainRouteFilter
        implements PbToStoreConvertible {

    // - Enums -----------------------------------------------------------------------------------------------------------

    private enum Values
            implements PbStoreField {
        /**
         * The conditionId key is the only one written as a plain value; the keys in Stores hold
         * nested stores. The address strings are the persisted format, so renaming one breaks
         * reading data that was already stored.
         */
        CONDITION_ID("conditionId");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Each constant names the store key for one nested attribute. These strings must stay
     * identical to previously written data.
     */
    private enum Stores
            implements PbStoreField {
        SOURCE_NODE_IDS("sourceNodeIds"),
        SOURCE_DIAL_STRING("sourceDialString"),
        DESTINATION_DIAL_STRING("destinationDialString"),
        ASSERTED_DIAL_STRING("assertedDialString"),
        FIRST_DIVERSION_DIAL_STRING("firstDiversionDialString"),
        LAST_DIVERSION_DIAL_STRING("lastDiversionDialString"),
        TRANSFERRER_DIAL_STRING("transferrerDialString"),
        LOOKUP_DIRECTORIES("lookupDirectories");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // - Class variables -------------------------------------------------------------------------------------------------

    /**
     * Instance containing default values.
     */
    private static final AnfeIpcxRoutingDomainRouteFilter DEFAULT_INSTANCE =
            new AnfeIpcxRoutingDomainRouteFilter(Builder.newInstance());

    // - Factory methods: static -----------------------------------------------------------------------------------------

    /**
     * Returns an instance containing default values.
     *
     * @return
     *         default instance
     */
    public static AnfeIpcxRoutingDomainRouteFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a new route calculation source filter from the given store.
     *
     * @param storeToRestore
     *         store to restore the filter from
     *
     * @return
     *         new instance
     */
    public static AnfeIpcxRoutingDomainRouteFilter restore(PbStore storeToRestore) {
        // Delegates to the builder, so attributes missing from the store stay empty instead of
        // failing.
        return Builder.restore(storeToRestore).build();
    }

    // - Properties ------------------------------------------------------------------------------------------------------

    /**
     * Object ID of the filter used to identify the filter in this class.
     */
    private final PbOptional<CsObjectRecordName> conditionId;

    /**
     * If specified, the search is limited to these source nodes.
     */
    private final PbOptional<CsObjectRecordNameSet> sourceNodeIds;

    /**
     * If specified, the search is limited to these source dial strings.
     */
    private final PbOptional<AnfeIpcxTelMatch> sourceDialString;

    /**
     * If specified, the search is limited to this destination dial string.
     */
    private final PbOptional<AnfeIpcxTelMatch> destinationDialString;

    /**
     * If specified, the search is limited to this asserted caller dial string.
     */
    private final PbOptional<AnfeIpcxTelMatch> assertedDialString;

    /**
     * If specified, the search is limited to the first diverting dial string.
     */
    private final PbOptional<AnfeIpcxTelMatch> firstDiversionDialString;

    /**
     * If specified, the search is limited to the last diverting dial string.
     */
    private final PbOptional<AnfeIpcxTelMatch> lastDiversionDialString;

    /**
     * If specified, the search is limited to the transferring dial string.
     */
    private final PbOptional<AnfeIpcxTelMatch> transferrerDialString;

    /**
     * If a reverse lookup should be performed, the list of directories to be used is specified here.
     */
    private final PbOptional<AnfeIpcxRoutingDomainRouteFilterLookupDirectories> lookupDirectories;

    /**
     * Cached hash value, 0 if not yet calculated.
     */
    private int hash;

    // - Construction ----------------------------------------------------------------------------------------------------

    /**
     * Initializes a new instance with values from a builder.
     *
     * @param builder
     *         builder object providing the values for the new instance
     */
    public AnfeIpcxRoutingDomainRouteFilter(Builder builder) {
        // The fields are copied directly from the builder. Later builder changes do not affect
        // this instance, because the builder replaces its optionals instead of mutating them.
        PbArguments.checkNotNull(builder, "builder");

        conditionId = builder.conditionId;
        sourceNodeIds = builder.sourceNodeIds;
        sourceDialString = builder.sourceDialString;
        destinationDialString = builder.destinationDialString;
        assertedDialString = builder.assertedDialString;
        firstDiversionDialString = builder.firstDiversionDialString;
        lastDiversionDialString = builder.lastDiversionDialString;
        transferrerDialString = builder.transferrerDialString;
        lookupDirectories = builder.lookupDirectories;
    }

    // - Access ----------------------------------------------------------------------------------------------------------

    /**
     * Returns the condition ID of the filter, if specified.
     *
     * @return
     *         condition ID or an empty optional
     */
    public PbOptional<CsObjectRecordName> getConditionId() {
        return conditionId;
    }

    /**
     * Returns the list of allowed node IDs, if specified.
     *
     * @return
     *         source node IDs or an empty optional
     */
    public PbOptional<CsObjectRecordNameSet> getSourceNodeIds() {
        return sourceNodeIds;
    }

    /**
     * Returns the source dial string matching configuration, if specified.
     *
     * @return
     *         source dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getSourceDialString() {
        return sourceDialString;
    }

    /**
     * Returns the destination dial string matching configuration, if specified.
     *
     * @return
     *         destination dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getDestinationDialString() {
        return destinationDialString;
    }

    /**
     * Returns the asserted dial string matching configuration, if specified.
     *
     * @return
     *         asserted dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getAssertedDialString() {
        return assertedDialString;
    }

    /**
     * Returns the first diversion dial string matching configuration, if specified.
     *
     * @return
     *         first diversion dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getFirstDiversionDialString() {
        return firstDiversionDialString;
    }

    /**
     * Returns the last diversion dial string matching configuration, if specified.
     *
     * @return
     *         last diversion dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getLastDiversionDialString() {
        return lastDiversionDialString;
    }

    /**
     * Returns the transferrer dial string matching configuration, if specified.
     *
     * @return
     *         transferrer dial string or an empty optional
     */
    public PbOptional<AnfeIpcxTelMatch> getTransferrerDialString() {
        return transferrerDialString;
    }

    /**
     * Returns the list of lookup directories, if specified.
     *
     * @return
     *         lookup directories or an empty optional
     */
    public PbOptional<AnfeIpcxRoutingDomainRouteFilterLookupDirectories> getLookupDirectories() {
        return lookupDirectories;
    }

    // - State changes ---------------------------------------------------------------------------------------------------

    /**
     * Returns the store containing the present attributes of the object.
     *
     * @param storeOptions
     *         options used for storing
     *
     * @return
     *         store
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions) {

        // Only present attributes are written. An empty optional leaves its address absent, which
        // restore reads back as empty, so store and restore round-trip.
        PbStore.Builder store = PbStore.Builder.newInstance();

        if (conditionId.isPresent()) {
            // The condition ID is kept as a plain value through its string form; restore parses it
            // back with CsObjectRecordName.fromString.
            store.setValue(Values.CONDITION_ID.getAddress(), conditionId.get().toString());
        }

        if (sourceNodeIds.isPresent()) {
            // The other attributes are nested stores, each restored by the matching type's own
            // restore method.
            store.setStore(Stores.SOURCE_NODE_IDS.getAddress(), sourceNodeIds.get().store());
        }

        if (sourceDialString.isPresent()) {
            store.setStore(Stores.SOURCE_DIAL_STRING.getAddress(), sourceDialString.get().store());
        }

        if (destinationDialString.isPresent()) {
            store.setStore(Stores.DESTINATION_DIAL_STRING.getAddress(), destinationDialString.get().store());
        }

        if (assertedDialString.isPresent()) {
            store.setStore(Stores.ASSERTED_DIAL_STRING.getAddress(), assertedDialString.get().store());
        }

        if (firstDiversionDialString.isPresent()) {
            store.setStore(Stores.FIRST_DIVERSION_DIAL_STRING.getAddress(), firstDiversionDialString.get().store());
        }

        if (lastDiversionDialString.isPresent()) {
            store.setStore(Stores.LAST_DIVERSION_DIAL_STRING.getAddress(), lastDiversionDialString.get().store());
        }

        if (transferrerDialString.isPresent()) {
            store.setStore(Stores.TRANSFERRER_DIAL_STRING.getAddress(), transferrerDialString.get().store());
        }

        if (lookupDirectories.isPresent()) {
            store.setStore(Stores.LOOKUP_DIRECTORIES.getAddress(), lookupDirectories.get().store());
        }

        return store.build();
    }

    /**
     * Returns a builder containing the attributes of the instance.
     *
     * @return
     *         new builder instance
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    // - Auxiliary methods -----------------------------------------------------------------------------------------------

    /**
     * Returns the hash value of the object.
     * <p>
     * To see the definition of the hash code calculation, have a look at the definition of the
     * {@link #equals} method.
     *
     * @return
     *         hash value
     */
    @Override
    public int hashCode() {

        // Lazy hash cache. The field is not volatile and is written without locking, which is
        // acceptable only because every thread computes the same value from the same final fields;
        // a racing thread at worst recomputes it.
        int result = hash;

        // A real hash that happens to be 0 is indistinguishable from "not yet calculated", so such
        // an instance recomputes on every call. The result is still correct, just not cached.
        if (result == 0) {

            // Standard 31-multiplier fold over all nine optionals in declaration order. Any field
            // added to equals must be added here too, or equal objects could hash differently.
            final int prime = 31;
            result = 1;
            // Folding starts from 1. For example, with only the condition ID present, result =
            // 31^9 + 31^8 * h(conditionId) + the empty-optional hashes of the remaining fields,
            // all with int overflow wrapping silently.
            result = prime * result + conditionId.hashCode();
            result = prime * result + sourceNodeIds.hashCode();
            result = prime * result + sourceDialString.hashCode();
            result = prime * result + destinationDialString.hashCode();
            result = prime * result + assertedDialString.hashCode();
            result = prime * result + firstDiversionDialString.hashCode();
            result = prime * result + lastDiversionDialString.hashCode();
            result = prime * result + transferrerDialString.hashCode();
            result = prime * result + lookupDirectories.hashCode();

            // Written only after the full value is known, so another thread never sees a partial
            // sum.
            hash = result;
        }

        return result;
    }

    /**
     * Returns if the values of this filter are equal to those of the other filter.
     *
     * @param other
     *         other filter
     *
     * @return
     *         {@code true} if the values of this filter are equal to those of the other filter
     */
    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        } else if (!(other instanceof AnfeIpcxRoutingDomainRouteFilter)) {
            return false;
        }

        AnfeIpcxRoutingDomainRouteFilter that = (AnfeIpcxRoutingDomainRouteFilter) other;

        // Cached hashes are only trusted when both are non-zero, because zero means "not yet
        // calculated". Two different cached hashes prove inequality without comparing fields;
        // equal hashes prove nothing, so the field checks below still run.
        if (hash != 0 && that.hash != 0 && hash != that.hash) return false;
        // Fields are compared in the same order as they are hashed; the optionals' own equals
        // decides, so two empty optionals compare equal.
        if (!this.conditionId.equals(that.conditionId)) return false;
        if (!this.sourceNodeIds.equals(that.sourceNodeIds)) return false;
        if (!this.sourceDialString.equals(that.sourceDialString)) return false;
        if (!this.destinationDialString.equals(that.destinationDialString)) return false;
        if (!this.assertedDialString.equals(that.assertedDialString)) return false;
        if (!this.firstDiversionDialString.equals(that.firstDiversionDialString)) return false;
        if (!this.lastDiversionDialString.equals(that.lastDiversionDialString)) return false;
        if (!this.transferrerDialString.equals(that.transferrerDialString)) return false;
        if (!this.lookupDirectories.equals(that.lookupDirectories)) return false;

        return true;
    }

    /**
     * Returns a textual representation of the object.
     *
     * @return
     *         textual representation
     */
    @Override
    public String toString() {

        // The text form is the store rendered with the to-string options, so it lists only present
        // attributes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // - Inner classes ---------------------------------------------------------------------------------------------------

    /**
     * Represents a builder used for constructing immutable objects.
     * All methods of the class are not thread-safe.
     */
    public static final class Builder {

        // - Class methods - Construction --------------------------------------------------------------------------------

        /**
         * Returns a new builder instance containing default values.
         *
         * @return
         *         new builder instance
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Returns a builder using all attribute values of the given object.
         *
         * @param object
         *         object to take the attributes from
         *
         * @return
         *         new builder instance
         */
        public static Builder copyOf(AnfeIpcxRoutingDomainRouteFilter object) {

            return new Builder(object);
        }

        /**
         * Returns a builder instance containing attribute values from a store
         * (respectively default values if the attribute is not part of the store).
         *
         * @param storeToRestore
         *         store the object should be restored from
         *
         * @return
         *         new builder instance
         */
        public static Builder restore(PbStore storeToRestore) {
            PbArguments.checkNotNull(storeToRestore, "storeToRestore");

            // Starts from defaults so that any attribute absent from the store ends up empty.
            Builder builder = newInstance();

            // A missing or unparsable value yields an empty optional here, so the condition ID
            // stays unset instead of restore failing.
            PbOptional<CsObjectRecordName> conditionId =
                    CsObjectRecordName.fromString(storeToRestore.getValue(Values.CONDITION_ID.getAddress()));
            if (conditionId.isPresent()) {
                builder.setConditionId(conditionId.get());
            }

            // Each block below follows the same rule: a missing sub-store leaves the default empty
            // value, and a present one is restored by the owning type.
            PbOptional<PbStore> sourceNodeIds = storeToRestore.getStore(Stores.SOURCE_NODE_IDS.getAddress());
            if (sourceNodeIds.isPresent()) {
                builder.setSourceNodeIds(CsObjectRecordNameSet.restore(sourceNodeIds.get()));
            }

            PbOptional<PbStore> sourceDialString = storeToRestore.getStore(Stores.SOURCE_DIAL_STRING.getAddress());
            if (sourceDialString.isPresent()) {
                builder.setSourceDialString(AnfeIpcxTelMatch.restore(sourceDialString.get()));
            }

            PbOptional<PbStore> destinationDialString = storeToRestore.getStore(Stores.DESTINATION_DIAL_STRING.getAddress());
            if (destinationDialString.isPresent()) {
                builder.setDestinationDialString(AnfeIpcxTelMatch.restore(destinationDialString.get()));
            }

            PbOptional<PbStore> assertedDialString = storeToRestore.getStore(Stores.ASSERTED_DIAL_STRING.getAddress());
            if (assertedDialString.isPresent()) {
                builder.setAssertedDialString(AnfeIpcxTelMatch.restore(assertedDialString.get()));
            }

            PbOptional<PbStore> firstDiversionDialString = storeToRestore.getStore(Stores.FIRST_DIVERSION_DIAL_STRING.getAddress());
            if (firstDiversionDialString.isPresent()) {
                builder.setFirstDiversionDialString(AnfeIpcxTelMatch.restore(firstDiversionDialString.get()));
            }

            PbOptional<PbStore> lastDiversionDialString = storeToRestore.getStore(Stores.LAST_DIVERSION_DIAL_STRING.getAddress());
            if (lastDiversionDialString.isPresent()) {
                builder.setLastDiversionDialString(AnfeIpcxTelMatch.restore(lastDiversionDialString.get()));
            }

            PbOptional<PbStore> transferrerDialString = storeToRestore.getStore(Stores.TRANSFERRER_DIAL_STRING.getAddress());
            if (transferrerDialString.isPresent()) {
                builder.setTransferrerDialString(AnfeIpcxTelMatch.restore(transferrerDialString.get()));
            }

            PbOptional<PbStore> lookupDirectories = storeToRestore.getStore(Stores.LOOKUP_DIRECTORIES.getAddress());
            if (lookupDirectories.isPresent()) {
                builder.setLookupDirectories(AnfeIpcxRoutingDomainRouteFilterLookupDirectories.restore(lookupDirectories.get()));
            }

            return builder;
        }

        // - Properties --------------------------------------------------------------------------------------------------

        /**
         * Object ID of the filter used to identify the filter in this class.
         */
        private PbOptional<CsObjectRecordName> conditionId = PbOptional.empty();

        /**
         * If specified, the search is limited to these source nodes.
         */
        private PbOptional<CsObjectRecordNameSet> sourceNodeIds = PbOptional.empty();

        /**
         * If specified, the search is limited to these source dial strings.
         */
        private PbOptional<AnfeIpcxTelMatch> sourceDialString = PbOptional.empty();

        /**
         * If specified, the search is limited to this destination dial string.
         */
        private PbOptional<AnfeIpcxTelMatch> destinationDialString = PbOptional.empty();

        /**
         * If specified, the search is limited to this asserted caller dial string.
         */
        private PbOptional<AnfeIpcxTelMatch> assertedDialString = PbOptional.empty();

        /**
         * If specified, the search is limited to the first diverting dial string.
         */
        private PbOptional<AnfeIpcxTelMatch> firstDiversionDialString = PbOptional.empty();

        /**
         * If specified, the search is limited to the last diverting dial string.
         */
        private PbOptional<AnfeIpcxTelMatch> lastDiversionDialString = PbOptional.empty();

        /**
         * If specified, the search is limited to the transferring dial string.
         */
        private PbOptional<AnfeIpcxTelMatch> transferrerDialString = PbOptional.empty();

        /**
         * If a reverse lookup should be performed, the list of directories to be used is specified here.
         */
        private PbOptional<AnfeIpcxRoutingDomainRouteFilterLookupDirectories> lookupDirectories = PbOptional.empty();

        // - Construction ------------------------------------------------------------------------------------------------

        /**
         * Initializes a new instance.
         */
        private Builder() {
        }

        /**
         * Initializes a new instance by using the values from a source instance.
         *
         * @param source
         *         source instance
         */
        private Builder(AnfeIpcxRoutingDomainRouteFilter source) {
            // Only the references are copied. This is sufficient because the optionals in the
            // source are final and are never changed in place.
            PbArguments.checkNotNull(source, "source");

            conditionId = source.conditionId;
            sourceNodeIds = source.sourceNodeIds;
            sourceDialString = source.sourceDialString;
            destinationDialString = source.destinationDialString;
            assertedDialString = source.assertedDialString;
            firstDiversionDialString = source.firstDiversionDialString;
            lastDiversionDialString = source.lastDiversionDialString;
            transferrerDialString = source.transferrerDialString;
            lookupDirectories = source.lookupDirectories;
        }

        // - Access ------------------------------------------------------------------------------------------------------

        /**
         * Returns the condition ID of the filter, if specified.
         *
         * @return
         *         condition ID or an empty optional
         */
        public PbOptional<CsObjectRecordName> getConditionId() {
            return conditionId;
        }

        /**
         * Sets the optional condition ID.
         *
         * @param conditionId
         *         condition ID
         *
         * @return
         *         this object for command chaining
         */
        public Builder setConditionId(PbOptional<CsObjectRecordName> conditionId) {
            // Null is rejected; to clear an attribute, pass an empty optional instead.
            PbArguments.checkNotNull(conditionId, "conditionId");

            this.conditionId = conditionId;
            return this;
        }

        /**
         * Sets the condition ID.
         *
         * @param conditionId
         *         condition ID
         *
         * @return
         *         this object for command chaining
         */
        public Builder setConditionId(CsObjectRecordName conditionId) {
            // Wraps the plain value as present. Whether a null argument is accepted depends on
            // PbOptional.of.
            return setConditionId(PbOptional.of(conditionId));
        }

        /**
         * Returns the list of allowed source node IDs, if specified.
         *
         * @return
         *         source node IDs or an empty optional
         */
        public PbOptional<CsObjectRecordNameSet> getSourceNodeIds() {
            return sourceNodeIds;
        }

        /**
         * Sets the optional list of allowed source node IDs.
         *
         * @param sourceNodeIds
         *         source node IDs
         *
         * @return
         *         this object for command chaining
         */
        public Builder setSourceNodeIds(PbOptional<CsObjectRecordNameSet> sourceNodeIds) {
            PbArguments.checkNotNull(sourceNodeIds, "sourceNodeIds");

            this.sourceNodeIds = sourceNodeIds;
            return this;
        }

        /**
         * Sets the list of allowed source node IDs.
         *
         * @param sourceNodeIds
         *         source node IDs
         *
         * @return
         *         this object for command chaining
         */
        public Builder setSourceNodeIds(CsObjectRecordNameSet sourceNodeIds) {
            return setSourceNodeIds(PbOptional.of(sourceNodeIds));
        }

        /**
         * Returns the source dial string matching configuration, if specified.
         *
         * @return
         *         source dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getSourceDialString() {
            return sourceDialString;
        }

        /**
         * Sets the source dial string matching configuration, if specified.
         *
         * @param sourceDialString
         *         source dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setSourceDialString(PbOptional<AnfeIpcxTelMatch> sourceDialString) {
            PbArguments.checkNotNull(sourceDialString, "sourceDialString");

            this.sourceDialString = sourceDialString;
            return this;
        }

        /**
         * Sets the source dial string matching configuration.
         *
         * @param sourceDialString
         *         source dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setSourceDialString(AnfeIpcxTelMatch sourceDialString) {
            return setSourceDialString(PbOptional.of(sourceDialString));
        }

        /**
         * Returns the destination dial string matching configuration, if specified.
         *
         * @return
         *         destination dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getDestinationDialString() {
            return destinationDialString;
        }

        /**
         * Sets the destination dial string matching configuration, if specified.
         *
         * @param destinationDialString
         *         destination dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setDestinationDialString(PbOptional<AnfeIpcxTelMatch> destinationDialString) {
            PbArguments.checkNotNull(destinationDialString, "destinationDialString");
            
            this.destinationDialString = destinationDialString;
            return this;
        }

        /**
         * Sets the destination dial string matching configuration.
         *
         * @param destinationDialString
         *         destination dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setDestinationDialString(AnfeIpcxTelMatch destinationDialString) {
            return setDestinationDialString(PbOptional.of(destinationDialString));
        }

        /**
         * Returns the asserted dial string matching configuration, if specified.
         *
         * @return
         *         asserted dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getAssertedDialString() {
            return assertedDialString;
        }

        /**
         * Sets the asserted dial string matching configuration, if specified.
         *
         * @param assertedDialString
         *         asserted dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setAssertedDialString(PbOptional<AnfeIpcxTelMatch> assertedDialString) {
            PbArguments.checkNotNull(assertedDialString, "assertedDialString");

            this.assertedDialString = assertedDialString;
            return this;
        }

        /**
         * Sets the asserted dial string matching configuration, if specified.
         *
         * @param assertedDialString
         *         asserted dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setAssertedDialString(AnfeIpcxTelMatch assertedDialString) {
            return setAssertedDialString(PbOptional.of(assertedDialString));
        }

        /**
         * Returns the first diverting dial string matching configuration, if specified.
         *
         * @return
         *         first diverting dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getFirstDiversionDialString() {
            return firstDiversionDialString;
        }

        /**
         * Sets the first diverting dial string matching configuration, if specified.
         *
         * @param firstDiversionDialString
         *         first diverting dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setFirstDiversionDialString(PbOptional<AnfeIpcxTelMatch> firstDiversionDialString) {
            PbArguments.checkNotNull(firstDiversionDialString, "firstDiversionDialString");

            this.firstDiversionDialString = firstDiversionDialString;
            return this;
        }

        /**
         * Sets the first diverting dial string matching configuration.
         *
         * @param firstDiversionDialString
         *         first diverting dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setFirstDiversionDialString(AnfeIpcxTelMatch firstDiversionDialString) {
            return setFirstDiversionDialString(PbOptional.of(firstDiversionDialString));
        }

        /**
         * Returns the last diverting dial string matching configuration, if specified.
         *
         * @return
         *         last diverting dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getLastDiversionDialString() {
            return lastDiversionDialString;
        }

        /**
         * Sets the last diverting dial string matching configuration, if specified.
         *
         * @param lastDiversionDialString
         *         last diverting dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setLastDiversionDialString(PbOptional<AnfeIpcxTelMatch> lastDiversionDialString) {
            PbArguments.checkNotNull(lastDiversionDialString, "lastDiversionDialString");

            this.lastDiversionDialString = lastDiversionDialString;
            return this;
        }

        /**
         * Sets the last diverting dial string matching configuration.
         *
         * @param lastDiversionDialString
         *         last diverting dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setLastDiversionDialString(AnfeIpcxTelMatch lastDiversionDialString) {
            return setLastDiversionDialString(PbOptional.of(lastDiversionDialString));
        }

        /**
         * Returns the transferrer dial string matching configuration, if specified.
         *
         * @return
         *         transferrer dial string or an empty optional
         */
        public PbOptional<AnfeIpcxTelMatch> getTransferrerDialString() {
            return transferrerDialString;
        }

        /**
         * Sets the transferrer dial string matching configuration, if specified.
         *
         * @param transferrerDialString
         *         transferrer dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setTransferrerDialString(PbOptional<AnfeIpcxTelMatch> transferrerDialString) {
            PbArguments.checkNotNull(transferrerDialString, "transferrerDialString");

            this.transferrerDialString = transferrerDialString;
            return this;
        }

        /**
         * Sets the transferrer dial string matching configuration.
         *
         * @param transferrerDialString
         *         transferrer dial string
         *
         * @return
         *         this object for command chaining
         */
        public Builder setTransferrerDialString(AnfeIpcxTelMatch transferrerDialString) {
            return setTransferrerDialString(PbOptional.of(transferrerDialString));
        }

        /**
         * Returns the list of lookup directories, if specified.
         *
         * @return
         *         lookup directories or an empty optional
         */
        public PbOptional<AnfeIpcxRoutingDomainRouteFilterLookupDirectories> getLookupDirectories() {
            return lookupDirectories;
        }

        /**
         * Sets the list of lookup directories, if specified.
         *
         * @param lookupDirectories
         *         lookup directories or an empty optional
         *
         * @return
         *         this object for command chaining
         */
        public Builder setLookupDirectories(PbOptional<AnfeIpcxRoutingDomainRouteFilterLookupDirectories> lookupDirectories) {
            PbArguments.checkNotNull(lookupDirectories, "lookupDirectories");

            this.lookupDirectories = lookupDirectories;
            return this;
        }

        /**
         * Sets the list of lookup directories.
         *
         * @param lookupDirectories
         *         lookup directories
         *
         * @return
         *         this object for command chaining
         */
        public Builder setLookupDirectories(AnfeIpcxRoutingDomainRouteFilterLookupDirectories lookupDirectories) {
            return setLookupDirectories(PbOptional.of(lookupDirectories));
        }

        // - State changes -----------------------------------------------------------------------------------------------

        /**
         * Returns a new instance of {@link AnfeIpcxRoutingDomainRouteFilter} from the values in the builder.
         *
         * @return
         *         new instance
         */
        public AnfeIpcxRoutingDomainRouteFilter build() {

            return new AnfeIpcxRoutingDomainRouteFilter(this);
        }

        /**
         * Builds a temporary instance so that the stored form matches exactly what build() would
         * produce.
         */
        public PbStore store(PbStoreOptions storeOptions) {

            return build().store(storeOptions);
        }

        // - Auxiliary methods -------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {

            // Hash, equality and text all go through build(), so two builders are equal exactly
            // when they would build equal filters. Each call allocates a new instance and never
            // uses a cached hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object other) {

            if (this == other) {

                return true;
            } else if (!(other instanceof Builder)) {

                return false;
            }

            Builder that = (Builder) other;

            // Each side builds a fresh instance, so the cached-hash shortcut in the filter's
            // equals never applies here.
            return (this.build().equals(that.build()));
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }
}
