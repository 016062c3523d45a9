/*
 * Holds flow options: a TelfwFlowDefaults choice, a DefaultableTelfwAspectSet of aspect settings
 * and a list of notify SIP info filters. ASPECTS_DEFAULTS gives the base aspect set for each
 * defaults value: STANDARD enables a fixed list of session, MWI and notify-refer aspects, and FULL
 * enables every constant. store writes the parts under the addresses "defaults", "aspects" and
 * "notifySipInfoFilters", and can leave out values equal to their defaults. restore reads them
 * back and keeps the Builder's initial values for anything missing or unparsable. The Builder
 * holds the three fields directly and passes itself to the private constructor.
 */
package de.galberex.xzwo.telfw;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;
import static de.galberex.xzwo.telfw.TelfwAspect.MWI_RESPONSE_REASON;
import static de.galberex.xzwo.telfw.TelfwAspect.NOTIFY_SIP_REFER_SIP_DESTINATION_ADDRESS;
import static de.galberex.xzwo.telfw.TelfwAspect.NOTIFY_SIP_REFER_SIP_HEADER_REFERRED_BY;
import static de.galberex.xzwo.telfw.TelfwAspect.NOTIFY_SIP_REFER_SIP_HEADER_REPLACES;
import static de.galberex.xzwo.telfw.TelfwAspect.NOTIFY_SIP_REFER_SIP_HEADER_USER_TO_USER;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_SIDE_ACTIVE_APPARENT_STATE;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_SIDE_ADDRESS;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_SIDE_ASSERTED_ADDRESS;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_SIDE_REDIRECT_HISTORY;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_STATE_END_REASON;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_STATE_HOLD;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_STATE_PROCEEDING;
import static de.galberex.xzwo.telfw.TelfwAspect.SESSION_STATE_RINGING;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration which controls data-provision of flows.
 */
public final class TelfwFlowOptions {

    // ### ASPECTS
    // ###########################################################################

    private static final ImmutableMap<TelfwFlowDefaults, TelfwAspectSet> ASPECTS_DEFAULTS =
            PbEnumMaps
            .<TelfwFlowDefaults, TelfwAspectSet>immutableMapBuilder(TelfwFlowDefaults.class)
            .put(TelfwFlowDefaults.STANDARD,
                    TelfwAspectSet.Builder
                    .newInstance()
                    .setKnownAspect(SESSION_STATE_PROCEEDING, true)
                    .setKnownAspect(SESSION_STATE_RINGING, true)
                    .setKnownAspect(SESSION_STATE_END_REASON, true)
                    .setKnownAspect(SESSION_SIDE_ADDRESS, true)
                    .setKnownAspect(SESSION_SIDE_REDIRECT_HISTORY, true)
                    .setKnownAspect(MWI_RESPONSE_REASON, true)
                    .setKnownAspect(SESSION_STATE_HOLD, true)
                    .setKnownAspect(SESSION_SIDE_ASSERTED_ADDRESS, true)
                    .setKnownAspect(SESSION_SIDE_ACTIVE_APPARENT_STATE, true)
                    .setKnownAspect(NOTIFY_SIP_REFER_SIP_DESTINATION_ADDRESS, true)
                    .setKnownAspect(NOTIFY_SIP_REFER_SIP_HEADER_REPLACES, true)
                    .setKnownAspect(NOTIFY_SIP_REFER_SIP_HEADER_REFERRED_BY, true)
                    .setKnownAspect(NOTIFY_SIP_REFER_SIP_HEADER_USER_TO_USER, true)
                    .build())
            .put(TelfwFlowDefaults.FULL,
                    TelfwAspectSet.Builder
                    .newInstance()
                    .setAllKnownAspects(true)
                    .build())
            .build();

    /**
     * @param defaults aspects by {@link TelfwFlowDefaults}
     * @return aspects for the given defaults
     */
    public static TelfwAspectSet getAspectsDefault(final TelfwFlowDefaults defaults) {
        // The map is filled for both STANDARD and FULL, so the lookup gives a non-null set for
        // each of them. assertNotNull guards that invariant.
        checkNotNull(defaults, "defaults");
        final TelfwAspectSet result = ASPECTS_DEFAULTS.get(defaults);
        assertNotNull(result, "result");
        return result;
    }

    // ###########################################################################
    // ### DEFAULT-INSTANCE AND RESTORE
    // ###########################################################################

    private static final TelfwFlowOptions DEFAULT_INSTANCE = new TelfwFlowOptions(
            TelfwFlowOptions.Builder.newInstance());

    /**
     * @return the instance with default-values for all properties
     */
    public static TelfwFlowOptions getDefaultInstance() {
        // Built from a fresh Builder, so it has STANDARD defaults, the default
        // DefaultableTelfwAspectSet and the empty filter list.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore from a store.
     * Invalid properties in the store are just ignored.
     * Missing properties are set to their default-values.
     * @param store the store to restore from
     * @return the restored instance
     */
    public static TelfwFlowOptions restore(PbStore store) {
        // Delegates to Builder.restore, which only sets the parts it finds and can parse.
        return Builder.restore(store).build();
    }

    // ###########################################################################
    // ### IMPLEMENTATION
    // ###########################################################################

    private final TelfwFlowDefaults defaults;
    /**
     * Kept apart from the defaults choice. When defaults are included, store passes it the base
     * set for the current defaults.
     */
    private final DefaultableTelfwAspectSet aspects;
    private final TelfwNotifySipInfoFilterList notifySipInfoFilters;

    /**
     * Cached hash code, where 0 means not computed yet. It is safe to cache because all three
     * fields are final.
     */
    private int hash;

    /**
     * None of the fields can be null. The Builder's setters reject null, and its initial values
     * are non-null.
     */
    private TelfwFlowOptions(TelfwFlowOptions.Builder builder) {
        checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.aspects = builder.aspects;
        this.notifySipInfoFilters = builder.notifySipInfoFilters;
    }

    public TelfwFlowDefaults getDefaults() {
        return defaults;
    }

    public DefaultableTelfwAspectSet getAspects() {
        return aspects;
    }

    public TelfwNotifySipInfoFilterList getNotifySipInfoFilters() {
        return notifySipInfoFilters;
    }

    /**
     * Create a store representing this instance.
     * @param includeDefaults <code>true</code> if default-values should be
     *            included in the store, <code>false</code> if default-values
     *            should be ignored
     * @return the store representing this instance
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // STANDARD is left out unless includeDefaults is true, and restore reads a missing value
        // as STANDARD. For example, FULL with includeDefaults false is still written.
        if ((defaults != TelfwFlowDefaults.STANDARD) || includeDefaults) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        // With includeDefaults, the aspects are stored together with the base set of the current
        // defaults, which for FULL means every constant. Otherwise only aspects.store() is used.
        final PbStore aspectsStore = (includeDefaults ? aspects
                .storeAndIncludeDefaults(getAspectsDefault(defaults)) : aspects.store());
                // An empty aspects store is left out. On restore, the Builder then keeps the
                // default DefaultableTelfwAspectSet.
                if (!aspectsStore.isEmpty()) {
                    storeBuilder.setStore(Stores.ASPECTS.getAddress(), aspectsStore);
                }
                // The filter list is always written, even when it is empty and whatever
                // includeDefaults says.
                storeBuilder.setStore(Stores.NOTIFY_SIP_INFO_FILTERS.getAddress(),
                        notifySipInfoFilters.store());
                return storeBuilder.build();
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
            result = prime * result + defaults.hashCode();
            result = prime * result + aspects.hashCode();
            result = prime * result + notifySipInfoFilters.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelfwFlowOptions)) {
            return false;
        }
        final TelfwFlowOptions other = (TelfwFlowOptions) obj;
        // When both hashes are cached and differ, the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!defaults.equals(other.defaults)) {
            return false;
        }
        if (!aspects.equals(other.aspects)) {
            return false;
        }
        if (!notifySipInfoFilters.equals(other.notifySipInfoFilters)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so parts at their default values do not appear in the text.
        return store(false).toString();
    }

    // ###########################################################################
    // ### BUILDER
    // ###########################################################################

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelfwFlowOptions source) {
            return new Builder(source);
        }

        /**
         * getValue returns an optional name. If it is missing or matches no TelfwFlowDefaults
         * name, defaults stays STANDARD. The aspects and the filters are each restored only when
         * their nested store is present, and otherwise they keep their initial values.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<TelfwFlowDefaults> defaults = TelfwFlowDefaults.fromString(store
                    .getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            final PbOptional<PbStore> aspectsStore = store.getStore(Stores.ASPECTS.getAddress());
            if (aspectsStore.isPresent()) {
                builder.setAspects(DefaultableTelfwAspectSet.restore(aspectsStore.get()));
            }
            final PbOptional<PbStore> notifySipInfoFiltersStore =
                    store.getStore(Stores.NOTIFY_SIP_INFO_FILTERS.getAddress());
            if (notifySipInfoFiltersStore.isPresent()) {
                builder.setNotifySipInfoFiltersList(TelfwNotifySipInfoFilterList
                        .restore(notifySipInfoFiltersStore.get()));
            }
            return builder;
        }

        /**
         * These initial values are the defaults that restore and store(false) rely on.
         */
        private TelfwFlowDefaults defaults = TelfwFlowDefaults.STANDARD;
        private DefaultableTelfwAspectSet aspects = DefaultableTelfwAspectSet.getDefaultInstance();
        private TelfwNotifySipInfoFilterList notifySipInfoFilters =
                TelfwNotifySipInfoFilterList.getEmptyInstance();

        private Builder() {
            // NOOP
        }

        /**
         * Assigns the same field objects from the source; no copies are made.
         */
        private Builder(TelfwFlowOptions source) {
            checkNotNull(source, "source");
            this.defaults = source.getDefaults();
            this.aspects = source.getAspects();
            this.notifySipInfoFilters = source.getNotifySipInfoFilters();
        }

        public TelfwFlowDefaults getDefaults() {
            return defaults;
        }

        /**
         * Rejects null so that the built instance never holds a null field.
         */
        public Builder setDefaults(TelfwFlowDefaults defaults) {
            checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public DefaultableTelfwAspectSet getAspects() {
            return aspects;
        }

        /**
         * Rejects null so that the built instance never holds a null field.
         */
        public Builder setAspects(DefaultableTelfwAspectSet aspects) {
            checkNotNull(aspects, "aspects");
            this.aspects = aspects;
            return this;
        }

        public TelfwNotifySipInfoFilterList getNotifySipInfoFiltersList() {
            return notifySipInfoFilters;
        }

        public Builder setNotifySipInfoFiltersList(
                TelfwNotifySipInfoFilterList notifySipInfoFiltersList) {
            // Rejects null so that the built instance never holds a null field.
            checkNotNull(notifySipInfoFiltersList, "notifySipInfoFiltersList");
            this.notifySipInfoFilters = notifySipInfoFiltersList;
            return this;
        }

        /**
         * Creates a new instance on every call. Unlike TelfwAspectSet, it never returns the shared
         * default instance.
         */
        public TelfwFlowOptions build() {
            return new TelfwFlowOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Compares by building each time, so the result follows the builder's current content.
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    // ###########################################################################
    // ### STORE-IDS
    // ###########################################################################

    private enum Values implements PbStoreField {

        /**
         * Address of the value that stores the selected TelfwFlowDefaults, which restore reads
         * back through TelfwFlowDefaults.fromString.
         */
        DEFAULTS("defaults");

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            // Each constant converts its address string once, when the enum is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Addresses of the nested stores that hold the aspect settings and the filter list.
     */
    private enum Stores implements PbStoreField {

        ASPECTS("aspects"), NOTIFY_SIP_INFO_FILTERS("notifySipInfoFilters");

        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
