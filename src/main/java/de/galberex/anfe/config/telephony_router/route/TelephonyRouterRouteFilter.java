package de.galberex.anfe.config.telephony_router.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.sipfilt.SipfiltFilter;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telrt.route.TelrtRouteFilterFlag;

/**
 * Encapsulates a TELRT route filter configuration object.
 */
public final class TelephonyRouterRouteFilter {
    /**
     * This instance is built from a fresh builder and therefore holds every builder default: no
     * flags, no names, empty stack-name sets and match-always matches.
     */
    private static final TelephonyRouterRouteFilter
            DEFAULT_INSTANCE =
            new TelephonyRouterRouteFilter(Builder.newInstance());

    /**
     * Get the default instance of {@code TelephonyRouterRouteFilter}.
     *
     * @return the instance
     */
    public static TelephonyRouterRouteFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore a {@code TelephonyRouterRouteFilter} from a {@code Store}.
     *
     * @param store the {@code Store}
     * @return the {@code TelephonyRouterRouteFilter}
     */
    public static TelephonyRouterRouteFilter restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Restore the unknown options of a {@code TelephonyRouterRouteFilter}
     * from a {@code Store}.
     *
     * @param store the {@code Store}
     * @return the unknown options
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        // The result keeps every entry of the given store except those at the addresses listed in
        // Values and Stores. A field that is handled by store and restore but is missing from
        // those enums would therefore be reported as unknown.
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        // Scalar settings are stored as values and nested settings as sub-stores, so each enum is
        // removed with its matching delete call.
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Convert a xzwo telrt route filter.
     *
     * @param xzwoFilter the {@code TelrtRouteFilter}
     * @return the {@code TelephonyRouterRouteFilter}
     */
    public static TelephonyRouterRouteFilter
    fromXzwo(final TelrtRouteFilter xzwoFilter) {
        PbArguments.checkNotNull(xzwoFilter, "xzwoFilter");
        // Every field of the xzwo filter is copied across. Each setter rejects null, so any getter
        // that returns null fails here.
        return Builder.newInstance()
                .setFlags(xzwoFilter.getFlags())
                .setConditionName(xzwoFilter.getCsConditionName())
                .setSourceTelephonyStackNames(
                        xzwoFilter.getSourceTelStackNames())
                .setDestinationTelephonyStackNames(
                        xzwoFilter.getDestinationTelStackNames())
                .setSourceMatch(xzwoFilter.getSourceMatch())
                .setDestinationMatch(xzwoFilter.getDestinationMatch())
                .setAssertedMatch(xzwoFilter.getAssertedMatch())
                .setFirstRedirectMatch(xzwoFilter.getFirstRedirectMatch())
                .setLastRedirectMatch(xzwoFilter.getLastRedirectMatch())
                .setTransferrerMatch(xzwoFilter.getTransferrerMatch())
                .setElinMatch(xzwoFilter.getElinMatch())
                .setSourceDirectoryName(xzwoFilter.getSourceUsrDirectoryName())
                .setDestinationDirectoryName(
                        xzwoFilter.getDestinationUsrDirectoryName())
                .setAssertedDirectoryName(
                        xzwoFilter.getAssertedUsrDirectoryName())
                .setFirstRedirectDirectoryName(
                        xzwoFilter.getFirstRedirectUsrDirectoryName())
                .setLastRedirectDirectoryName(
                        xzwoFilter.getLastRedirectUsrDirectoryName())
                .setTransferrerDirectoryName(
                        xzwoFilter.getTransferrerUsrDirectoryName())
                .setElinDirectoryName(xzwoFilter.getElinUsrDirectoryName())
                .setTeamsTenantFqdn(xzwoFilter.getTeamsTenantFqdn())
                .setSipfiltFilter(xzwoFilter.getSipfiltFilter())
                .build();
    }

    private final PbFlagSet<TelrtRouteFilterFlag> flags;
    private final PbOptional<CsObjectRecordName> conditionName;
    private final CsObjectRecordNameSet sourceTelephonyStackNames;
    private final CsObjectRecordNameSet destinationTelephonyStackNames;
    private final TelMatch sourceMatch;
    private final TelMatch destinationMatch;
    private final TelMatch assertedMatch;
    private final TelMatch firstRedirectMatch;
    private final TelMatch lastRedirectMatch;
    private final TelMatch transferrerMatch;
    private final TelMatch elinMatch;
    private final PbOptional<CsObjectRecordName> sourceDirectoryName;
    private final PbOptional<CsObjectRecordName> destinationDirectoryName;
    private final PbOptional<CsObjectRecordName> assertedDirectoryName;
    private final PbOptional<CsObjectRecordName> firstRedirectDirectoryName;
    private final PbOptional<CsObjectRecordName> lastRedirectDirectoryName;
    private final PbOptional<CsObjectRecordName> transferrerDirectoryName;
    private final PbOptional<CsObjectRecordName> elinDirectoryName;
    private final PbOptional<TeamssnFqdn> teamsTenantFqdn;
    private final PbOptional<SipfiltFilter> sipfiltFilter;

    private int hash;

    /**
     * Only the builder's references are taken over. The builder's setters reject null for every
     * field, so no field here is ever null, and hashCode and equals call methods on them without
     * checks.
     */
    private TelephonyRouterRouteFilter(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.conditionName = builder.conditionName;
        this.sourceTelephonyStackNames = builder.sourceTelephonyStackNames;
        this.destinationTelephonyStackNames =
                builder.destinationTelephonyStackNames;
        this.sourceMatch = builder.sourceMatch;
        this.destinationMatch = builder.destinationMatch;
        this.assertedMatch = builder.assertedMatch;
        this.firstRedirectMatch = builder.firstRedirectMatch;
        this.lastRedirectMatch = builder.lastRedirectMatch;
        this.transferrerMatch = builder.transferrerMatch;
        this.elinMatch = builder.elinMatch;
        this.sourceDirectoryName = builder.sourceDirectoryName;
        this.destinationDirectoryName = builder.destinationDirectoryName;
        this.assertedDirectoryName = builder.assertedDirectoryName;
        this.firstRedirectDirectoryName = builder.firstRedirectDirectoryName;
        this.lastRedirectDirectoryName = builder.lastRedirectDirectoryName;
        this.transferrerDirectoryName = builder.transferrerDirectoryName;
        this.elinDirectoryName = builder.elinDirectoryName;
        this.teamsTenantFqdn = builder.teamsTenantFqdn;
        this.sipfiltFilter = builder.sipfiltFilter;
    }

    /**
     * Get the route filter flags.
     *
     * @return the flags
     */
    public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
        return this.flags;
    }

    /**
     * Get the condition name.
     *
     * @return the condition name
     */
    public PbOptional<CsObjectRecordName> getConditionName() {
        return this.conditionName;
    }

    /**
     * Get the source telephony stacks.
     *
     * @return the source telephony stacks
     */
    public CsObjectRecordNameSet getSourceTelephonyStackNames() {
        return this.sourceTelephonyStackNames;
    }

    /**
     * Get the destination telephony stacks.
     *
     * @return the destination telephony stacks
     */
    public CsObjectRecordNameSet getDestinationTelephonyStackNames() {
        return this.destinationTelephonyStackNames;
    }

    /**
     * Get the source filter.
     *
     * @return the source filter
     */
    public TelMatch getSourceMatch() {
        return this.sourceMatch;
    }

    /**
     * Get the destination filter.
     *
     * @return the destination filter
     */
    public TelMatch getDestinationMatch() {
        return this.destinationMatch;
    }

    /**
     * Get the asserted filter.
     *
     * @return the asserted filter
     */
    public TelMatch getAssertedMatch() {
        return this.assertedMatch;
    }

    /**
     * Get the first redirect filter.
     *
     * @return the first redirect filter
     */
    public TelMatch getFirstRedirectMatch() {
        return this.firstRedirectMatch;
    }

    /**
     * Get the last redirect filter.
     *
     * @return the last redirect filter
     */
    public TelMatch getLastRedirectMatch() {
        return this.lastRedirectMatch;
    }

    /**
     * Get the transferrer filter.
     *
     * @return the transferrer filter
     */
    public TelMatch getTransferrerMatch() {
        return this.transferrerMatch;
    }

    /**
     * Get the ELIN filter.
     *
     * @return the ELIN filter
     */
    public TelMatch getElinMatch() {
        return this.elinMatch;
    }

    /**
     * Get the source directory name.
     *
     * @return the source directory name
     */
    public PbOptional<CsObjectRecordName> getSourceDirectoryName() {
        return this.sourceDirectoryName;
    }

    /**
     * Get the destination directory name.
     *
     * @return the destination directory name
     */
    public PbOptional<CsObjectRecordName> getDestinationDirectoryName() {
        return this.destinationDirectoryName;
    }

    /**
     * Get the asserted directory name.
     *
     * @return the asserted directory name
     */
    public PbOptional<CsObjectRecordName> getAssertedDirectoryName() {
        return this.assertedDirectoryName;
    }

    /**
     * Get the first redirect directory name.
     *
     * @return the first redirect directory name
     */
    public PbOptional<CsObjectRecordName> getFirstRedirectDirectoryName() {
        return this.firstRedirectDirectoryName;
    }

    /**
     * Get the last redirect directory name.
     *
     * @return the last redirect directory name
     */
    public PbOptional<CsObjectRecordName> getLastRedirectDirectoryName() {
        return this.lastRedirectDirectoryName;
    }

    /**
     * Get the transferrer directory name.
     *
     * @return the transferrer directory name
     */
    public PbOptional<CsObjectRecordName> getTransferrerDirectoryName() {
        return this.transferrerDirectoryName;
    }

    /**
     * Get the ELIN directory name.
     *
     * @return the ELIN directory name
     */
    public PbOptional<CsObjectRecordName> getElinDirectoryName() {
        return this.elinDirectoryName;
    }

    public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
        return this.teamsTenantFqdn;
    }

    public PbOptional<SipfiltFilter> getSipfiltFilter() {
        return this.sipfiltFilter;
    }

    /**
     * Create a {@code Store} representation of the
     * {@code TelephonyRouterRouteFilter}.
     *
     * @return the {@code Store}
     */
    public PbStore store() {
        // Flags and all seven matches are always written, even when they hold the builder
        // defaults. Absent names and empty stack-name sets are left out. When restore reads a
        // store written here, it falls back to the same defaults for those omitted entries, so the
        // round trip yields an equal filter.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags);
        // A condition name is written only when present. On restore, an absent entry leaves
        // Optional.empty().
        if (this.conditionName.isPresent()) {
            storeBuilder.setValue(
                    Values.CONDITION_NAME.getAddress(),
                    this.conditionName.get());
        }
        // An empty set is not written at all, so restore leaves the builder's empty default in
        // place.
        if (!this.sourceTelephonyStackNames.isEmpty()) {
            storeBuilder.setStore(Stores.SOURCE_TELEPHONY_STACK_NAMES
                            .getAddress(),
                    this.sourceTelephonyStackNames.store());
        }
        if (!this.destinationTelephonyStackNames.isEmpty()) {
            storeBuilder.setStore(
                    Stores.DESTINATION_TELEPHONY_STACK_NAMES.getAddress(),
                    this.destinationTelephonyStackNames.store());
        }
        // Matches are always written, including the match-always default, so restore never has to
        // fall back to the default for a store produced here.
        storeBuilder.setStore(Stores.SOURCE_MATCH.getAddress(),
                this.sourceMatch.store());
        storeBuilder.setStore(Stores.DESTINATION_MATCH.getAddress(),
                this.destinationMatch.store());
        storeBuilder.setStore(Stores.ASSERTED_MATCH.getAddress(),
                this.assertedMatch.store());
        storeBuilder.setStore(Stores.FIRST_REDIRECT_MATCH.getAddress(),
                this.firstRedirectMatch.store());
        storeBuilder.setStore(Stores.LAST_REDIRECT_MATCH.getAddress(),
                this.lastRedirectMatch.store());
        storeBuilder.setStore(Stores.TRANSFERRER_MATCH.getAddress(),
                this.transferrerMatch.store());
        storeBuilder.setStore(Stores.ELIN_MATCH.getAddress(),
                this.elinMatch.store());
        // The directory names are written only when present, in the same way as the condition
        // name.
        if (this.sourceDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.SOURCE_DIRECTORY_NAME.getAddress(),
                    this.sourceDirectoryName.get());
        }
        if (this.destinationDirectoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.DESTINATION_DIRECTORY_NAME.getAddress(),
                    this.destinationDirectoryName.get());
        }
        if (this.assertedDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.ASSERTED_DIRECTORY_NAME.getAddress(),
                    this.assertedDirectoryName.get());
        }
        if (this.firstRedirectDirectoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress(),
                    this.firstRedirectDirectoryName.get());
        }
        if (this.lastRedirectDirectoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress(),
                    this.lastRedirectDirectoryName.get());
        }
        if (this.transferrerDirectoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.TRANSFERRER_DIRECTORY_NAME.getAddress(),
                    this.transferrerDirectoryName.get());
        }
        if (this.elinDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.ELIN_DIRECTORY_NAME.getAddress(),
                    this.elinDirectoryName.get());
        }
        if (this.teamsTenantFqdn.isPresent()) {
            storeBuilder.setValue(Values.TEAMS_TENANT_FQDN.getAddress(), this.teamsTenantFqdn.get().toString());
        }
        if (this.sipfiltFilter.isPresent()) {
            storeBuilder.setStore(Stores.SIPFILT_FILTER.getAddress(), this.sipfiltFilter.get().store());
        }
        return storeBuilder.build();
    }

    /**
     * Create a {@code Builder} based on the {@code TelephonyRouterRouteFilter}.
     *
     * @return the {@code Builder}
     */
    public Builder newBuilder() {
        // The new builder starts from this filter's field references. Changes made to the builder
        // never affect this instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means "not yet computed". If the real hash is 0, it is simply
        // computed again on every call. Several threads may compute it at once; each writes the
        // same int from final fields, so the race gives the same result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The field order here follows the field declarations. Each step is result = 31 *
            // result + h, so with two fields hashing to 2 and 3 the result would be (31 * 1 + 2) *
            // 31 + 3 = 1026. Any field added to the class must be added here and in equals.
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.conditionName.hashCode();
            result = prime * result + this.sourceTelephonyStackNames.hashCode();
            result = prime * result +
                    this.destinationTelephonyStackNames.hashCode();
            result = prime * result + this.sourceMatch.hashCode();
            result = prime * result + this.destinationMatch.hashCode();
            result = prime * result + this.assertedMatch.hashCode();
            result = prime * result + this.firstRedirectMatch.hashCode();
            result = prime * result + this.lastRedirectMatch.hashCode();
            result = prime * result + this.transferrerMatch.hashCode();
            result = prime * result + this.elinMatch.hashCode();
            result = prime * result + this.sourceDirectoryName.hashCode();
            result = prime * result + this.destinationDirectoryName.hashCode();
            result = prime * result + this.assertedDirectoryName.hashCode();
            result = prime * result + this.firstRedirectDirectoryName.hashCode();
            result = prime * result + this.lastRedirectDirectoryName.hashCode();
            result = prime * result + this.transferrerDirectoryName.hashCode();
            result = prime * result + this.elinDirectoryName.hashCode();
            result = prime * result + this.teamsTenantFqdn.hashCode();
            result = prime * result + this.sipfiltFilter.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelephonyRouterRouteFilter)) {
            return false;
        }
        final TelephonyRouterRouteFilter other =
                (TelephonyRouterRouteFilter) obj;
        // This is a shortcut that applies only when both hashes are already cached. A hash of 0
        // means "not computed", so this never rejects an instance whose hash has not been computed
        // yet. Equal objects always produce equal hashes, so differing cached hashes prove
        // inequality.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.conditionName.equals(other.conditionName)) {
            return false;
        }
        if (!this.sourceTelephonyStackNames.equals(
                other.sourceTelephonyStackNames)) {
            return false;
        }
        if (!this.destinationTelephonyStackNames.equals(
                other.destinationTelephonyStackNames)) {
            return false;
        }
        if (!this.sourceMatch.equals(other.sourceMatch)) {
            return false;
        }
        if (!this.destinationMatch.equals(other.destinationMatch)) {
            return false;
        }
        if (!this.assertedMatch.equals(other.assertedMatch)) {
            return false;
        }
        if (!this.firstRedirectMatch.equals(other.firstRedirectMatch)) {
            return false;
        }
        if (!this.lastRedirectMatch.equals(other.lastRedirectMatch)) {
            return false;
        }
        if (!this.transferrerMatch.equals(other.transferrerMatch)) {
            return false;
        }
        if (!this.elinMatch.equals(other.elinMatch)) {
            return false;
        }
        if (!this.sourceDirectoryName.equals(other.sourceDirectoryName)) {
            return false;
        }
        if (!this.destinationDirectoryName.equals(
                other.destinationDirectoryName)) {
            return false;
        }
        if (!this.assertedDirectoryName.equals(other.assertedDirectoryName)) {
            return false;
        }
        if (!this.firstRedirectDirectoryName.equals(
                other.firstRedirectDirectoryName)) {
            return false;
        }
        if (!this.lastRedirectDirectoryName.equals(
                other.lastRedirectDirectoryName)) {
            return false;
        }
        if (!this.transferrerDirectoryName.equals(
                other.transferrerDirectoryName)) {
            return false;
        }
        if (!this.elinDirectoryName.equals(other.elinDirectoryName)) {
            return false;
        }
        if (!this.teamsTenantFqdn.equals(other.teamsTenantFqdn)) {
            return false;
        }
        if (!this.sipfiltFilter.equals(other.sipfiltFilter)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text comes from the Store form, so absent names and empty stack sets do not appear
        // in it.
        return this.store().toString();
    }

    /**
     * Convert the {@code TelephonyRouterRouteFilter} to the corresponding
     * xzwo telrt route configuration object.
     *
     * @return the {@code TelrtRouteFilter}
     */
    public TelrtRouteFilter toXzwo() {
        // This is the inverse of fromXzwo. Each field maps onto the xzwo setter with the
        // corresponding name, which reads "Usr" and "Tel" where this class has none.
        return TelrtRouteFilter.Builder.newInstance()
                .setFlags(this.flags)
                .setCsConditionName(this.conditionName)
                .setSourceTelStackNames(this.sourceTelephonyStackNames)
                .setDestinationTelStackNames(this.destinationTelephonyStackNames)
                .setSourceMatch(this.sourceMatch)
                .setDestinationMatch(this.destinationMatch)
                .setAssertedMatch(this.assertedMatch)
                .setFirstRedirectMatch(this.firstRedirectMatch)
                .setLastRedirectMatch(this.lastRedirectMatch)
                .setTransferrerMatch(this.transferrerMatch)
                .setElinMatch(this.elinMatch)
                .setSourceUsrDirectoryName(this.sourceDirectoryName)
                .setDestinationUsrDirectoryName(this.destinationDirectoryName)
                .setAssertedUsrDirectoryName(this.assertedDirectoryName)
                .setFirstRedirectUsrDirectoryName(
                        this.firstRedirectDirectoryName)
                .setLastRedirectUsrDirectoryName(this.lastRedirectDirectoryName)
                .setTransferrerUsrDirectoryName(this.transferrerDirectoryName)
                .setElinUsrDirectoryName(this.elinDirectoryName)
                .setTeamsTenantFqdn(this.teamsTenantFqdn)
                .setSipfiltFilter(this.sipfiltFilter)
                .build();
    }

    /**
     * A {@code TelephonyRouterRouteFilter} builder.
     */
    public static final class Builder {
        /**
         * Create a new {@code Builder} instance.
         *
         * @return the {@code Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a new {@code Builder} based on a
         * {@code TelephonyRouterRouteFilter}.
         *
         * @param source the {@code TelephonyRouterRouteFilter}
         * @return the {@code Builder}
         */
        public static Builder
        copyOf(final TelephonyRouterRouteFilter source) {
            return new Builder(source);
        }

        /**
         * Restore a {@code Builder} from a {@code Store}.
         *
         * @param store the {@code Store}
         * @return the {@code Builder}
         */
        public static Builder restore(final PbStore store) {
            // Each entry is optional. A missing entry leaves the builder default untouched, so an
            // empty store restores the default instance.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            PbOptional<String> optionValue;
            optionValue = store.getValue(Values.FLAGS.getAddress());
            if (optionValue.isPresent()) {
                // The stored text is parsed against all TelrtRouteFilterFlag constants.
                builder.setFlags(PbFlagSet.parse(
                        optionValue.get(),
                        TelrtRouteFilterFlag.values(),
                        TelrtRouteFilterFlag.class));
            }
            optionValue = store.getValue(Values.CONDITION_NAME.getAddress());
            // The conversion takes the Optional as it is, so a missing entry and a value that
            // converts to empty are handled the same way: the default is kept.
            final PbOptional<CsObjectRecordName> conditionName =
                    CsObjectRecordName.fromString(optionValue);
            if (conditionName.isPresent()) {
                builder.setConditionName(conditionName);
            }
            // Sub-stores are restored by the element types' own restore methods, and any failure
            // there propagates out of this method.
            PbOptional<PbStore> optionStore;
            optionStore =
                    store.getStore(Stores.SOURCE_TELEPHONY_STACK_NAMES
                            .getAddress());
            if (optionStore.isPresent()) {
                builder.setSourceTelephonyStackNames(
                        CsObjectRecordNameSet.restore(optionStore.get()));
            }
            optionStore =
                    store.getStore(Stores.DESTINATION_TELEPHONY_STACK_NAMES
                            .getAddress());
            if (optionStore.isPresent()) {
                builder.setDestinationTelephonyStackNames(
                        CsObjectRecordNameSet.restore(optionStore.get()));
            }
            optionStore = store.getStore(Stores.SOURCE_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setSourceMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore = store.getStore(Stores.DESTINATION_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setDestinationMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore = store.getStore(Stores.ASSERTED_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setAssertedMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore =
                    store.getStore(Stores.FIRST_REDIRECT_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setFirstRedirectMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore =
                    store.getStore(Stores.LAST_REDIRECT_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setLastRedirectMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore =
                    store.getStore(Stores.TRANSFERRER_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setTransferrerMatch(
                        TelMatch.restore(optionStore.get()));
            }
            optionStore =
                    store.getStore(Stores.ELIN_MATCH.getAddress());
            if (optionStore.isPresent()) {
                builder.setElinMatch(
                        TelMatch.restore(optionStore.get()));
            }
            // The directory names follow the same pattern as the condition name: an entry that is
            // absent or converts to empty keeps Optional.empty().
            optionValue =
                    store.getValue(
                            Values.SOURCE_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> sourceDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (sourceDirectoryName.isPresent()) {
                builder.setSourceDirectoryName(sourceDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.DESTINATION_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> destinationDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (destinationDirectoryName.isPresent()) {
                builder.setDestinationDirectoryName(destinationDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.ASSERTED_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> assertedDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (assertedDirectoryName.isPresent()) {
                builder.setAssertedDirectoryName(assertedDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> firstRedirectDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (firstRedirectDirectoryName.isPresent()) {
                builder.setFirstRedirectDirectoryName(
                        firstRedirectDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> lastRedirectDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (lastRedirectDirectoryName.isPresent()) {
                builder.setLastRedirectDirectoryName(lastRedirectDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.TRANSFERRER_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> transferrerDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (transferrerDirectoryName.isPresent()) {
                builder.setTransferrerDirectoryName(transferrerDirectoryName);
            }
            optionValue =
                    store.getValue(
                            Values.ELIN_DIRECTORY_NAME.getAddress());
            final PbOptional<CsObjectRecordName> elinDirectoryName =
                    CsObjectRecordName.fromString(optionValue);
            if (elinDirectoryName.isPresent()) {
                builder.setElinDirectoryName(elinDirectoryName);
            }
            final PbOptional<TeamssnFqdn> teamsTenantFqdn =
                    TeamssnFqdn.fromString(store.getValue(Values.TEAMS_TENANT_FQDN.getAddress()));
            if (teamsTenantFqdn.isPresent()) {
                builder.setTeamsTenantFqdn(teamsTenantFqdn);
            }
            final PbOptional<PbStore> sipfiltFilterStore = store.getStore(Stores.SIPFILT_FILTER.getAddress());
            // A SIP filter that cannot be restored leaves the filter undefined, as on the xzwo side.
            if (sipfiltFilterStore.isPresent()) {
                try {
                    builder.setSipfiltFilter(PbOptional.of(SipfiltFilter.restore(sipfiltFilterStore.get())));
                } catch (final PbRestorationException e) {
                    builder.setSipfiltFilter(PbOptional.empty());
                }
            }
            return builder;
        }

        /**
         * These defaults are what store omits and what restore falls back to. Changing one changes
         * the meaning of stores that were written without that entry.
         */
        private PbFlagSet<TelrtRouteFilterFlag> flags =
                PbFlagSet.getEmptyInstance();
        private PbOptional<CsObjectRecordName> conditionName = PbOptional.empty();
        private CsObjectRecordNameSet sourceTelephonyStackNames =
                CsObjectRecordNameSet.getEmptyInstance();
        private CsObjectRecordNameSet destinationTelephonyStackNames =
                CsObjectRecordNameSet.getEmptyInstance();
        private TelMatch sourceMatch = TelMatch.getMatchAlwaysInstance();
        private TelMatch destinationMatch = TelMatch.getMatchAlwaysInstance();
        private TelMatch assertedMatch = TelMatch.getMatchAlwaysInstance();
        private TelMatch firstRedirectMatch =
                TelMatch.getMatchAlwaysInstance();
        private TelMatch lastRedirectMatch = TelMatch.getMatchAlwaysInstance();
        private TelMatch transferrerMatch = TelMatch.getMatchAlwaysInstance();
        private TelMatch elinMatch = TelMatch.getMatchAlwaysInstance();
        private PbOptional<CsObjectRecordName> sourceDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> destinationDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> assertedDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> firstRedirectDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> lastRedirectDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> transferrerDirectoryName =
                PbOptional.empty();
        private PbOptional<CsObjectRecordName> elinDirectoryName =
                PbOptional.empty();
        private PbOptional<TeamssnFqdn> teamsTenantFqdn = PbOptional.empty();
        private PbOptional<SipfiltFilter> sipfiltFilter = PbOptional.empty();

        private Builder() {
        }

        /**
         * Field references are shared with the source, so this copies only the fields themselves.
         * Later setter calls replace fields on the builder and leave the source untouched.
         */
        private Builder(final TelephonyRouterRouteFilter source) {
            PbArguments.checkNotNull(source, "source");
            this.flags = source.flags;
            this.conditionName = source.conditionName;
            this.sourceTelephonyStackNames = source.sourceTelephonyStackNames;
            this.destinationTelephonyStackNames =
                    source.destinationTelephonyStackNames;
            this.sourceMatch = source.sourceMatch;
            this.destinationMatch = source.destinationMatch;
            this.assertedMatch = source.assertedMatch;
            this.firstRedirectMatch = source.firstRedirectMatch;
            this.lastRedirectMatch = source.lastRedirectMatch;
            this.transferrerMatch = source.transferrerMatch;
            this.elinMatch = source.elinMatch;
            this.sourceDirectoryName = source.sourceDirectoryName;
            this.destinationDirectoryName = source.destinationDirectoryName;
            this.assertedDirectoryName = source.assertedDirectoryName;
            this.firstRedirectDirectoryName = source.firstRedirectDirectoryName;
            this.lastRedirectDirectoryName = source.lastRedirectDirectoryName;
            this.transferrerDirectoryName = source.transferrerDirectoryName;
            this.elinDirectoryName = source.elinDirectoryName;
            this.teamsTenantFqdn = source.teamsTenantFqdn;
            this.sipfiltFilter = source.sipfiltFilter;
        }

        /**
         * Get the route filter flags.
         *
         * @return the flags
         */
        public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
            return this.flags;
        }

        /**
         * Set the route filter flags.
         *
         * @param flags the flags
         * @return the {@code Builder}
         */
        public Builder setFlags(final PbFlagSet<TelrtRouteFilterFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Set the route filter flags.
         *
         * @param flags the flags
         * @return the {@code Builder}
         */
        public Builder setFlags(final Iterable<TelrtRouteFilterFlag> flags) {
            // The iterable is converted into a PbFlagSet, and the result still goes through the
            // null check of the main setter.
            return this.setFlags(PbFlagSet.of(flags));
        }

        /**
         * Set the route filter flags.
         *
         * @param flag0      the first flag
         * @param otherFlags the other flags
         * @return the {@code Builder}
         */
        public Builder setFlags(final TelrtRouteFilterFlag flag0,
                                final TelrtRouteFilterFlag... otherFlags) {
            // The signature demands at least one flag. To clear all flags, pass
            // PbFlagSet.getEmptyInstance() or an empty iterable.
            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        /**
         * Get the condition name.
         *
         * @return the condition name
         */
        public PbOptional<CsObjectRecordName> getConditionName() {
            return this.conditionName;
        }

        /**
         * Set the condition name.
         *
         * @param conditionName the condition name
         * @return the {@code Builder}
         */
        public Builder setConditionName(
                final PbOptional<CsObjectRecordName> conditionName) {
            // Null is rejected. Use Optional.empty() to clear the name.
            PbArguments.checkNotNull(conditionName, "conditionName");
            this.conditionName = conditionName;
            return this;
        }

        /**
         * Set the condition name.
         *
         * @param conditionName the condition name
         * @return the {@code Builder}
         */
        public Builder setConditionName(final CsObjectRecordName conditionName) {
            // Optional.of is applied to the argument, so this overload always sets a present name.
            return this.setConditionName(PbOptional.of(conditionName));
        }

        /**
         * Set the condition name.
         *
         * @param conditionName the condition name
         * @return the {@code Builder}
         */
        public Builder setConditionName(final String conditionName) {
            // The string is converted with CsObjectRecordName.newInstance, and whatever that does
            // with invalid text applies here.
            return this.setConditionName(
                    CsObjectRecordName.newInstance(conditionName));
        }

        /**
         * Get the source telephony stacks.
         *
         * @return the source telephony stacks
         */
        public CsObjectRecordNameSet getSourceTelephonyStackNames() {
            return this.sourceTelephonyStackNames;
        }

        /**
         * Set the source telephony stacks.
         *
         * @param sourceTelephonyStackNames the source telephony stacks
         * @return the {@code Builder}
         */
        public Builder setSourceTelephonyStackNames(
                final CsObjectRecordNameSet sourceTelephonyStackNames) {
            PbArguments.checkNotNull(sourceTelephonyStackNames,
                    "sourceTelephonyStackNames");
            this.sourceTelephonyStackNames = sourceTelephonyStackNames;
            return this;
        }

        /**
         * Get the destination telephony stacks.
         *
         * @return the destination telephony stacks
         */
        public CsObjectRecordNameSet getDestinationTelephonyStackNames() {
            return this.destinationTelephonyStackNames;
        }

        /**
         * Set the destination telephony stacks.
         *
         * @param destinationTelephonyStackNames the destination telephony stacks
         * @return the {@code Builder}
         */
        public Builder setDestinationTelephonyStackNames(
                final CsObjectRecordNameSet destinationTelephonyStackNames) {
            PbArguments.checkNotNull(destinationTelephonyStackNames,
                    "destinationTelephonyStackNames");
            this.destinationTelephonyStackNames = destinationTelephonyStackNames;
            return this;
        }

        /**
         * Get the source filter.
         *
         * @return the source filter
         */
        public TelMatch getSourceMatch() {
            return this.sourceMatch;
        }

        /**
         * Set the source filter.
         *
         * @param sourceMatch the source filter
         * @return the {@code Builder}
         */
        public Builder setSourceMatch(final TelMatch sourceMatch) {
            PbArguments.checkNotNull(sourceMatch, "sourceMatch");
            this.sourceMatch = sourceMatch;
            return this;
        }

        /**
         * Get the destination filter.
         *
         * @return the destination filter
         */
        public TelMatch getDestinationMatch() {
            return this.destinationMatch;
        }

        /**
         * Set the destination filter.
         *
         * @param destinationMatch the destination filter
         * @return the {@code Builder}
         */
        public Builder setDestinationMatch(final TelMatch destinationMatch) {
            PbArguments.checkNotNull(destinationMatch, "destinationMatch");
            this.destinationMatch = destinationMatch;
            return this;
        }

        /**
         * Get the asserted filter.
         *
         * @return the asserted filter
         */
        public TelMatch getAssertedMatch() {
            return this.assertedMatch;
        }

        /**
         * Set the asserted filter.
         *
         * @param assertedMatch the asserted filter
         * @return the {@code Builder}
         */
        public Builder setAssertedMatch(final TelMatch assertedMatch) {
            PbArguments.checkNotNull(assertedMatch, "assertedMatch");
            this.assertedMatch = assertedMatch;
            return this;
        }

        /**
         * Get the first redirect filter.
         *
         * @return the first redirect filter
         */
        public TelMatch getFirstRedirectMatch() {
            return this.firstRedirectMatch;
        }

        /**
         * Set the first redirect filter.
         *
         * @param firstRedirectMatch the first redirect filter
         * @return the {@code Builder}
         */
        public Builder setFirstRedirectMatch(final TelMatch firstRedirectMatch) {
            PbArguments.checkNotNull(firstRedirectMatch, "firstRedirectMatch");
            this.firstRedirectMatch = firstRedirectMatch;
            return this;
        }

        /**
         * Get the last redirect filter.
         *
         * @return the last redirect filter
         */
        public TelMatch getLastRedirectMatch() {
            return this.lastRedirectMatch;
        }

        /**
         * Set the last redirect filter.
         *
         * @param lastRedirectMatch the last redirect filter
         * @return the {@code Builder}
         */
        public Builder setLastRedirectMatch(final TelMatch lastRedirectMatch) {
            PbArguments.checkNotNull(lastRedirectMatch, "lastRedirectMatch");
            this.lastRedirectMatch = lastRedirectMatch;
            return this;
        }

        /**
         * Get the transferrer filter.
         *
         * @return the transferrer filter
         */
        public TelMatch getTransferrerMatch() {
            return this.transferrerMatch;
        }

        /**
         * Set the transferrer filter.
         *
         * @param transferrerMatch the transferrer filter
         * @return the {@code Builder}
         */
        public Builder setTransferrerMatch(final TelMatch transferrerMatch) {
            PbArguments.checkNotNull(transferrerMatch, "transferrerMatch");
            this.transferrerMatch = transferrerMatch;
            return this;
        }

        /**
         * Get the ELIN filter.
         *
         * @return the ELIN filter
         */
        public TelMatch getElinMatch() {
            return this.elinMatch;
        }

        /**
         * Set the ELIN filter.
         *
         * @param elinMatch the ELIN filter
         * @return the {@code Builder}
         */
        public Builder setElinMatch(final TelMatch elinMatch) {
            PbArguments.checkNotNull(elinMatch, "elinMatch");
            this.elinMatch = elinMatch;
            return this;
        }

        /**
         * Get the source directory name.
         *
         * @return the source directory name
         */
        public PbOptional<CsObjectRecordName> getSourceDirectoryName() {
            return this.sourceDirectoryName;
        }

        /**
         * Set the source directory name.
         *
         * @param sourceDirectoryName the source directory name
         * @return the {@code Builder}
         */
        public Builder setSourceDirectoryName(
                final PbOptional<CsObjectRecordName> sourceDirectoryName) {
            PbArguments.checkNotNull(sourceDirectoryName, "sourceDirectoryName");
            this.sourceDirectoryName = sourceDirectoryName;
            return this;
        }

        /**
         * Set the source directory name.
         *
         * @param sourceDirectoryName the source directory name
         * @return the {@code Builder}
         */
        public Builder setSourceDirectoryName(
                final CsObjectRecordName sourceDirectoryName) {
            // This wraps the argument in Optional.of; use the Optional overload to clear the name.
            return this.setSourceDirectoryName(PbOptional.of(sourceDirectoryName));
        }

        /**
         * Set the source directory name.
         *
         * @param sourceDirectoryName the source directory name
         * @return the {@code Builder}
         */
        public Builder setSourceDirectoryName(
                final String sourceDirectoryName) {
            // The text is converted with CsObjectRecordName.newInstance before being wrapped.
            return this.setSourceDirectoryName(
                    CsObjectRecordName.newInstance(sourceDirectoryName));
        }

        /**
         * Get the destination directory name.
         *
         * @return the destination directory name
         */
        public PbOptional<CsObjectRecordName> getDestinationDirectoryName() {
            return this.destinationDirectoryName;
        }

        /**
         * Set the destination directory name.
         *
         * @param destinationDirectoryName the destination directory name
         * @return the {@code Builder}
         */
        public Builder setDestinationDirectoryName(
                final PbOptional<CsObjectRecordName> destinationDirectoryName) {
            PbArguments.checkNotNull(destinationDirectoryName,
                    "destinationDirectoryName");
            this.destinationDirectoryName = destinationDirectoryName;
            return this;
        }

        /**
         * Set the destination directory name.
         *
         * @param destinationDirectoryName the destination directory name
         * @return the {@code Builder}
         */
        public Builder setDestinationDirectoryName(
                final CsObjectRecordName destinationDirectoryName) {
            return this.setDestinationDirectoryName(PbOptional.of(destinationDirectoryName));
        }

        /**
         * Set the destination directory name.
         *
         * @param destinationDirectoryName the destination directory name
         * @return the {@code Builder}
         */
        public Builder setDestinationDirectoryName(
                final String destinationDirectoryName) {
            return this.setDestinationDirectoryName(
                    CsObjectRecordName.newInstance(destinationDirectoryName));
        }

        /**
         * Get the asserted directory name.
         *
         * @return the asserted directory name
         */
        public PbOptional<CsObjectRecordName> getAssertedDirectoryName() {
            return this.assertedDirectoryName;
        }

        /**
         * Set the asserted directory name.
         *
         * @param assertedDirectoryName the asserted directory name
         * @return the {@code Builder}
         */
        public Builder setAssertedDirectoryName(
                final PbOptional<CsObjectRecordName> assertedDirectoryName) {
            PbArguments.checkNotNull(assertedDirectoryName,
                    "assertedDirectoryName");
            this.assertedDirectoryName = assertedDirectoryName;
            return this;
        }

        /**
         * Set the asserted directory name.
         *
         * @param assertedDirectoryName the asserted directory name
         * @return the {@code Builder}
         */
        public Builder setAssertedDirectoryName(
                final CsObjectRecordName assertedDirectoryName) {
            return this.setAssertedDirectoryName(PbOptional.of(assertedDirectoryName));
        }

        /**
         * Set the asserted directory name.
         *
         * @param assertedDirectoryName the asserted directory name
         * @return the {@code Builder}
         */
        public Builder setAssertedDirectoryName(
                final String assertedDirectoryName) {
            return this.setAssertedDirectoryName(
                    CsObjectRecordName.newInstance(assertedDirectoryName));
        }

        /**
         * Get the first redirect directory name.
         *
         * @return the first redirect directory name
         */
        public PbOptional<CsObjectRecordName> getFirstRedirectDirectoryName() {
            return this.firstRedirectDirectoryName;
        }

        /**
         * Set the first redirect directory name.
         *
         * @param firstRedirectDirectoryName the first redirect directory
         *                                   name
         * @return the {@code Builder}
         */
        public Builder setFirstRedirectDirectoryName(
                final PbOptional<CsObjectRecordName> firstRedirectDirectoryName) {
            PbArguments.checkNotNull(firstRedirectDirectoryName,
                    "firstRedirectDirectoryName");
            this.firstRedirectDirectoryName = firstRedirectDirectoryName;
            return this;
        }

        /**
         * Set the first redirect directory name.
         *
         * @param firstRedirectDirectoryName the first redirect directory
         *                                   name
         * @return the {@code Builder}
         */
        public Builder setFirstRedirectDirectoryName(
                final CsObjectRecordName firstRedirectDirectoryName) {
            return this.setFirstRedirectDirectoryName(PbOptional.of(firstRedirectDirectoryName));
        }

        /**
         * Set the first redirect directory name.
         *
         * @param firstRedirectDirectoryName the first redirect
         *                                   directory name
         * @return the {@code Builder}
         */
        public Builder setFirstRedirectDirectoryName(
                final String firstRedirectDirectoryName) {
            return this.setFirstRedirectDirectoryName(
                    CsObjectRecordName.newInstance(firstRedirectDirectoryName));
        }

        /**
         * Get the last redirect directory name.
         *
         * @return the last redirect directory name
         */
        public PbOptional<CsObjectRecordName> getLastRedirectDirectoryName() {
            return this.lastRedirectDirectoryName;
        }

        /**
         * Set the last redirect directory name.
         *
         * @param lastRedirectDirectoryName the last redirect directory
         *                                  name
         * @return the {@code Builder}
         */
        public Builder setLastRedirectDirectoryName(
                final PbOptional<CsObjectRecordName> lastRedirectDirectoryName) {
            PbArguments.checkNotNull(lastRedirectDirectoryName,
                    "lastRedirectDirectoryName");
            this.lastRedirectDirectoryName = lastRedirectDirectoryName;
            return this;
        }

        /**
         * Set the last redirect directory name.
         *
         * @param lastRedirectDirectoryName the last redirect directory
         *                                  name
         * @return the {@code Builder}
         */
        public Builder setLastRedirectDirectoryName(
                final CsObjectRecordName lastRedirectDirectoryName) {
            return this.setLastRedirectDirectoryName(PbOptional.of(lastRedirectDirectoryName));
        }

        /**
         * Set the last redirect directory name.
         *
         * @param lastRedirectDirectoryName the last redirect directory
         *                                  name
         * @return the {@code Builder}
         */
        public Builder setLastRedirectDirectoryName(
                final String lastRedirectDirectoryName) {
            return this.setLastRedirectDirectoryName(
                    CsObjectRecordName.newInstance(lastRedirectDirectoryName));
        }

        /**
         * Get the transferrer directory name.
         *
         * @return the transferrer directory name
         */
        public PbOptional<CsObjectRecordName> getTransferrerDirectoryName() {
            return this.transferrerDirectoryName;
        }

        /**
         * Set the transferrer directory name.
         *
         * @param transferrerDirectoryName the transferrer directory name
         * @return the {@code Builder}
         */
        public Builder setTransferrerDirectoryName(
                final PbOptional<CsObjectRecordName> transferrerDirectoryName) {
            PbArguments.checkNotNull(transferrerDirectoryName,
                    "transferrerDirectoryName");
            this.transferrerDirectoryName = transferrerDirectoryName;
            return this;
        }

        /**
         * Set the transferrer directory name.
         *
         * @param transferrerDirectoryName the transferrer directory name
         * @return the {@code Builder}
         */
        public Builder setTransferrerDirectoryName(
                final CsObjectRecordName transferrerDirectoryName) {
            return this.setTransferrerDirectoryName(PbOptional.of(transferrerDirectoryName));
        }

        /**
         * Set the transferrer directory name.
         *
         * @param transferrerDirectoryName the transferrer directory name
         * @return the {@code Builder}
         */
        public Builder setTransferrerDirectoryName(
                final String transferrerDirectoryName) {
            return this.setTransferrerDirectoryName(
                    CsObjectRecordName.newInstance(transferrerDirectoryName));
        }

        /**
         * Get the ELIN directory name.
         *
         * @return the ELIN directory name
         */
        public PbOptional<CsObjectRecordName> getElinDirectoryName() {
            return this.elinDirectoryName;
        }

        /**
         * Set the ELIN directory name.
         *
         * @param elinDirectoryName the ELIN directory name
         * @return the {@code Builder}
         */
        public Builder setElinDirectoryName(
                final PbOptional<CsObjectRecordName> elinDirectoryName) {
            PbArguments.checkNotNull(elinDirectoryName,
                    "elinDirectoryName");
            this.elinDirectoryName = elinDirectoryName;
            return this;
        }

        /**
         * Set the ELIN directory name.
         *
         * @param elinDirectoryName the ELIN directory name
         * @return the {@code Builder}
         */
        public Builder setElinDirectoryName(
                final CsObjectRecordName elinDirectoryName) {
            return this.setElinDirectoryName(PbOptional.of(elinDirectoryName));
        }

        /**
         * Set the ELIN directory name.
         *
         * @param elinDirectoryName the ELIN directory name
         * @return the {@code Builder}
         */
        public Builder setElinDirectoryName(
                final String elinDirectoryName) {
            return this.setElinDirectoryName(
                    CsObjectRecordName.newInstance(elinDirectoryName));
        }

        public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
            return this.teamsTenantFqdn;
        }

        public Builder setTeamsTenantFqdn(final PbOptional<TeamssnFqdn> teamsTenantFqdn) {
            PbArguments.checkNotNull(teamsTenantFqdn, "teamsTenantFqdn");
            this.teamsTenantFqdn = teamsTenantFqdn;
            return this;
        }

        public PbOptional<SipfiltFilter> getSipfiltFilter() {
            return this.sipfiltFilter;
        }

        public Builder setSipfiltFilter(final PbOptional<SipfiltFilter> sipfiltFilter) {
            PbArguments.checkNotNull(sipfiltFilter, "sipfiltFilter");
            this.sipfiltFilter = sipfiltFilter;
            return this;
        }

        /**
         * Build a new {@code TelephonyRouterRouteFilter} based on the
         * {@code Builder}'s current content.
         *
         * @return the {@code TelephonyRouterRouteFilter}
         */
        public TelephonyRouterRouteFilter build() {
            // Each call creates a new instance, and the builder stays usable afterwards.
            return new TelephonyRouterRouteFilter(this);
        }

        /**
         * Create a {@code Store} representation of the
         * {@code TelephonyRouterRouteFilter}'s current content.
         *
         * @return the {@code Store}
         */
        public PbStore store() {
            // The result is the same as building the filter and storing it, so the same omission
            // rules apply.
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // This builds a filter on every call, so the result changes whenever a setter changes
            // the builder. A builder held in a hash-based collection must not be modified.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the filters they would build are equal. Each
            // call builds both filters.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // The text is produced via build and the Store form, so empty names and sets are left
            // out of it.
            return this.build().toString();
        }
    }

    /**
     * Setting values accesible via a {@code Store}.
     */
    public enum Values implements PbStoreField {
        /**
         * These are scalar settings, read with getValue and written with setValue. The address
         * strings are the persisted keys, so renaming one makes stores written earlier lose that
         * setting on restore.
         */
        FLAGS("flags"),
        CONDITION_NAME("conditionName"),
        SOURCE_DIRECTORY_NAME("sourceDirectoryName"),
        DESTINATION_DIRECTORY_NAME("destinationDirectoryName"),
        ASSERTED_DIRECTORY_NAME("assertedDirectoryName"),
        FIRST_REDIRECT_DIRECTORY_NAME("firstRedirectDirectoryName"),
        LAST_REDIRECT_DIRECTORY_NAME("lastRedirectDirectoryName"),
        TRANSFERRER_DIRECTORY_NAME("transferrerDirectoryName"),
        ELIN_DIRECTORY_NAME("elinDirectoryName"),
        TEAMS_TENANT_FQDN("teamsTenantFqdn");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // This runs while the enum class is being initialised, so any failure here makes the
            // whole enum unusable.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Setting stores accesible via a {@code Store}.
     */
    public enum Stores implements PbStoreField {
        /**
         * These are nested settings, read with getStore and written with setStore. Their address
         * strings are persisted keys in the same way as those in Values.
         */
        SOURCE_TELEPHONY_STACK_NAMES("sourceTelephonyStackNames"),
        DESTINATION_TELEPHONY_STACK_NAMES("destinationTelephonyStackNames"),
        SOURCE_MATCH("sourceMatch"),
        DESTINATION_MATCH("destinationMatch"),
        ASSERTED_MATCH("assertedMatch"),
        FIRST_REDIRECT_MATCH("firstRedirectMatch"),
        LAST_REDIRECT_MATCH("lastRedirectMatch"),
        TRANSFERRER_MATCH("transferrerMatch"),
        ELIN_MATCH("elinMatch"),
        SIPFILT_FILTER("sipfiltFilter");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
