/*
 * Holds an immutable snapshot of one directory's status, with every field an optional, and
 * converts it to and from a key-value PbStore. Instances are made only through the nested Builder:
 * set fields on it, or fill it from a store with Builder.restore, then call build. newBuilder goes
 * the other way and yields an editable copy. The private Values enum gives each field its store
 * address, and both store and Builder.restore use it, so writing and reading stay in step.
 * Equality and hashing cover all nineteen fields, and the hash is computed lazily and cached in
 * the instance.
 */
package de.galberex.anfe_ipcx.dashboard.azureActiveDirectories;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anynodemon.aad_status.AadCacheState;
import de.galberex.anynodemon.aad_status.AadState;
import de.galberex.anynodemon.aad_status.MsgraphApiVersion;
import de.galberex.base.DateTime;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Dashboard status of one Azure Active Directory user directory, as reported by the monitor:
 * connection and cache state, search counters and the last search time.
 */
public class AnfeIpcxAzureActiveDirectory implements PbToStoreConvertible {

    /**
     * Maps each field to its key in the store. store writes and Builder.restore reads the same
     * address, so changing a string here changes the key on both sides. A store written under the
     * old key then restores with that field empty.
     */
    private static enum Values implements PbStoreField {
        DISPLAY_NAME("displayName"),
        NAME("name"),
        NETWORK_CONTROLLER("networkController"),
        NETWORK_UP("networkUp"),
        HOSTNAME("hostname"),
        RESOURCE_URL("resourceUrl"),
        APPLICATION_NAME("applicationName"),
        MSGRAPH_API_VERSION("msgraphApiVersion"),
        OAUTH_AUTO_REFRESH("oauthAutoRefresh"),
        PAGE_SIZE("pageSize"),
        CACHE_DURATION("cacheDuration"),
        STATE("state"),
        CACHE_STATE("cacheState"),
        SEARCH_COUNT("searchCount"),
        SEARCH_FAILS("searchFails"),
        FILTER_ACTIVE("filterActive"),
        FILTER_ERROR_DESCRIPTION("filterErrorDescription"),
        FILTER_ERROR_POSITION("filterErrorPosition"),
        LAST_SEARCH_TIME("lastSearchTime");

        private final PbStoreAddress address;

        /**
         * Each address is built once, when the enum initializes, so store and restore reuse the
         * same PbStoreAddress objects instead of parsing the key on every call.
         */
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
     * Built from an untouched builder, so every field is empty.
     */
    private static final AnfeIpcxAzureActiveDirectory DEFAULT_INSTANCE = new AnfeIpcxAzureActiveDirectory(Builder.newInstance());

    /**
     * The same shared instance is returned on every call. That is harmless because the object has
     * only final fields apart from its hash cache, and it offers no setters.
     */
    public static AnfeIpcxAzureActiveDirectory getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store leave the matching field empty.
     */
    public static AnfeIpcxAzureActiveDirectory restore(PbStore store) {
        // Delegates to Builder.restore, which rejects a null store before reading anything.
        return Builder.restore(store).build();
    }

    /**
     * Lazily cached hash code; 0 means "not computed yet".
     */
    private int hash;

    /**
     * None of these fields is ever null. Builder fields start as PbOptional.empty(), and every
     * Builder setter checks its argument for null. That is why hashCode, equals and store call
     * methods on the fields without null checks.
     */
    private final PbOptional<String> displayName;
    private final PbOptional<CsObjectRecordName> name;
    private final PbOptional<CsObjectRecordName> networkController;
    private final PbOptional<Boolean> networkUp;
    private final PbOptional<String> hostname;
    private final PbOptional<String> resourceUrl;
    private final PbOptional<String> applicationName;
    private final PbOptional<MsgraphApiVersion> msgraphApiVersion;
    private final PbOptional<Boolean> oauthAutoRefresh;
    private final PbOptional<PbIntUnsigned> pageSize;
    private final PbOptional<PbIntUnsigned> cacheDuration;
    private final PbOptional<AadState> state;
    private final PbOptional<AadCacheState> cacheState;
    private final PbOptional<PbLongUnsigned> searchCount;
    private final PbOptional<PbIntUnsigned> searchFails;
    private final PbOptional<Boolean> filterActive;
    private final PbOptional<String> filterErrorDescription;
    private final PbOptional<Integer> filterErrorPosition;
    private final PbOptional<DateTime> lastSearchTime;

    /**
     * Takes over the builder's current values. Later changes to the builder only reassign the
     * builder's own fields, so they do not reach an instance that is already built.
     */
    private AnfeIpcxAzureActiveDirectory(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.displayName;
        this.name = builder.name;
        this.networkController = builder.networkController;
        this.networkUp = builder.networkUp;
        this.hostname = builder.hostname;
        this.resourceUrl = builder.resourceUrl;
        this.applicationName = builder.applicationName;
        this.msgraphApiVersion = builder.msgraphApiVersion;
        this.oauthAutoRefresh = builder.oauthAutoRefresh;
        this.pageSize = builder.pageSize;
        this.cacheDuration = builder.cacheDuration;
        this.state = builder.state;
        this.cacheState = builder.cacheState;
        this.searchCount = builder.searchCount;
        this.searchFails = builder.searchFails;
        this.filterActive = builder.filterActive;
        this.filterErrorDescription = builder.filterErrorDescription;
        this.filterErrorPosition = builder.filterErrorPosition;
        this.lastSearchTime = builder.lastSearchTime;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<CsObjectRecordName> getName() {
        return name;
    }

    public PbOptional<CsObjectRecordName> getNetworkController() {
        return networkController;
    }

    public PbOptional<Boolean> getNetworkUp() {
        return networkUp;
    }

    public PbOptional<String> getHostname() {
        return hostname;
    }

    public PbOptional<String> getResourceUrl() {
        return resourceUrl;
    }

    public PbOptional<String> getApplicationName() {
        return applicationName;
    }

    public PbOptional<MsgraphApiVersion> getMsgraphApiVersion() {
        return msgraphApiVersion;
    }

    public PbOptional<Boolean> getOauthAutoRefresh() {
        return oauthAutoRefresh;
    }

    public PbOptional<PbIntUnsigned> getPageSize() {
        return pageSize;
    }

    public PbOptional<PbIntUnsigned> getCacheDuration() {
        return cacheDuration;
    }

    public PbOptional<AadState> getState() {
        return state;
    }

    public PbOptional<AadCacheState> getCacheState() {
        return cacheState;
    }

    public PbOptional<PbLongUnsigned> getSearchCount() {
        return searchCount;
    }

    public PbOptional<PbIntUnsigned> getSearchFails() {
        return searchFails;
    }

    public PbOptional<Boolean> getFilterActive() {
        return filterActive;
    }

    public PbOptional<String> getFilterErrorDescription() {
        return filterErrorDescription;
    }

    public PbOptional<Integer> getFilterErrorPosition() {
        return filterErrorPosition;
    }

    public PbOptional<DateTime> getLastSearchTime() {
        return lastSearchTime;
    }

    /**
     * Uses the default date-time format. Only lastSearchTime depends on a format.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        return store(options, AnfeIpcxDateTimeFormat.getDefault());
    }

    /**
     * Writes an entry only for a field that is present, so an empty field leaves no key at all,
     * not an empty value. For example, an instance with only hostname set to h1 produces a store
     * with the single entry hostname = h1. A field added to this class must be handled here, in
     * Builder.restore, in both constructors, in hashCode and in equals, or it will be lost on
     * round trips or ignored in comparisons.
     */
    public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
        PbArguments.checkNotNull(dateTimeFormat, "dateTimeFormat");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (name.isPresent()) {
            // Record names are written as text through toString, and Builder.restore turns that
            // text back with CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.NAME.getAddress(), name.get().toString());
        }
        if (networkController.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER.getAddress(), networkController.get().toString());
        }
        if (networkUp.isPresent()) {
            storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), networkUp.get());
        }
        if (hostname.isPresent()) {
            storeBuilder.setValue(Values.HOSTNAME.getAddress(), hostname.get());
        }
        if (resourceUrl.isPresent()) {
            storeBuilder.setValue(Values.RESOURCE_URL.getAddress(), resourceUrl.get());
        }
        if (applicationName.isPresent()) {
            storeBuilder.setValue(Values.APPLICATION_NAME.getAddress(), applicationName.get());
        }
        if (msgraphApiVersion.isPresent()) {
            // Enum-like values (API version, state, cache state) are stored in their string form,
            // and Builder.restore reads them back with the matching fromString.
            storeBuilder.setValue(Values.MSGRAPH_API_VERSION.getAddress(), msgraphApiVersion.get().toString());
        }
        if (oauthAutoRefresh.isPresent()) {
            storeBuilder.setValueBool(Values.OAUTH_AUTO_REFRESH.getAddress(), oauthAutoRefresh.get());
        }
        if (pageSize.isPresent()) {
            // The unsigned wrappers are stored as plain numbers through intValue or longValue.
            // searchCount is the only one stored as a long, because it is a PbLongUnsigned.
            storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), pageSize.get().intValue());
        }
        if (cacheDuration.isPresent()) {
            storeBuilder.setValueInt(Values.CACHE_DURATION.getAddress(), cacheDuration.get().intValue());
        }
        if (state.isPresent()) {
            storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
        }
        if (cacheState.isPresent()) {
            storeBuilder.setValue(Values.CACHE_STATE.getAddress(), cacheState.get().toString());
        }
        if (searchCount.isPresent()) {
            storeBuilder.setValueLong(Values.SEARCH_COUNT.getAddress(), searchCount.get().longValue());
        }
        if (searchFails.isPresent()) {
            storeBuilder.setValueInt(Values.SEARCH_FAILS.getAddress(), searchFails.get().intValue());
        }
        if (filterActive.isPresent()) {
            storeBuilder.setValueBool(Values.FILTER_ACTIVE.getAddress(), filterActive.get());
        }
        if (filterErrorDescription.isPresent()) {
            storeBuilder.setValue(Values.FILTER_ERROR_DESCRIPTION.getAddress(), filterErrorDescription.get());
        }
        if (filterErrorPosition.isPresent()) {
            // filterErrorPosition is a plain Integer, not an unsigned wrapper, so it goes into the
            // store without any conversion.
            storeBuilder.setValueInt(Values.FILTER_ERROR_POSITION.getAddress(), filterErrorPosition.get());
        }
        if (lastSearchTime.isPresent()) {
            // Only this field uses the dateTimeFormat argument, which is why the one-argument
            // store overload has to supply a default.
            storeBuilder.setValue(Values.LAST_SEARCH_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(lastSearchTime.get(), dateTimeFormat));
        }
        return storeBuilder.build();
    }

    /**
     * The shortest way to serialize: serialization options plus the default date-time format.
     */
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * Starts a changed copy. The builder begins with this instance's values, and the instance
     * itself stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Uses the 31-based polynomial over the nineteen fields in declaration order, and stores the
     * result in hash on the first call. If the result happens to be exactly 0, it looks like "not
     * computed" and is recomputed on every call, but the value returned is the same.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Each step multiplies the running result by 31 and adds the next field's hash. For
            // example, with field hashes a and b, two steps from result 1 give 31*(31*1+a)+b.
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + name.hashCode();
            result = prime * result + networkController.hashCode();
            result = prime * result + networkUp.hashCode();
            result = prime * result + hostname.hashCode();
            result = prime * result + resourceUrl.hashCode();
            result = prime * result + applicationName.hashCode();
            result = prime * result + msgraphApiVersion.hashCode();
            result = prime * result + oauthAutoRefresh.hashCode();
            result = prime * result + pageSize.hashCode();
            result = prime * result + cacheDuration.hashCode();
            result = prime * result + state.hashCode();
            result = prime * result + cacheState.hashCode();
            result = prime * result + searchCount.hashCode();
            result = prime * result + searchFails.hashCode();
            result = prime * result + filterActive.hashCode();
            result = prime * result + filterErrorDescription.hashCode();
            result = prime * result + filterErrorPosition.hashCode();
            result = prime * result + lastSearchTime.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Two instances are equal when all nineteen optionals are equal, field by field through
     * PbOptional.equals, which is consistent with hashCode over the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null. No subclass can exist outside this class, since
        // the only constructor is private.
        if (!(obj instanceof AnfeIpcxAzureActiveDirectory)) {
            return false;
        }
        final AnfeIpcxAzureActiveDirectory other = (AnfeIpcxAzureActiveDirectory) obj;
        // Different cached hashes prove inequality; equal ones prove nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // The first differing field ends the comparison. The order does not change the result,
        // only how soon it returns.
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (!networkController.equals(other.networkController)) {
            return false;
        }
        if (!networkUp.equals(other.networkUp)) {
            return false;
        }
        if (!hostname.equals(other.hostname)) {
            return false;
        }
        if (!resourceUrl.equals(other.resourceUrl)) {
            return false;
        }
        if (!applicationName.equals(other.applicationName)) {
            return false;
        }
        if (!msgraphApiVersion.equals(other.msgraphApiVersion)) {
            return false;
        }
        if (!oauthAutoRefresh.equals(other.oauthAutoRefresh)) {
            return false;
        }
        if (!pageSize.equals(other.pageSize)) {
            return false;
        }
        if (!cacheDuration.equals(other.cacheDuration)) {
            return false;
        }
        if (!state.equals(other.state)) {
            return false;
        }
        if (!cacheState.equals(other.cacheState)) {
            return false;
        }
        if (!searchCount.equals(other.searchCount)) {
            return false;
        }
        if (!searchFails.equals(other.searchFails)) {
            return false;
        }
        if (!filterActive.equals(other.filterActive)) {
            return false;
        }
        if (!filterErrorDescription.equals(other.filterErrorDescription)) {
            return false;
        }
        if (!filterErrorPosition.equals(other.filterErrorPosition)) {
            return false;
        }
        if (!lastSearchTime.equals(other.lastSearchTime)) {
            return false;
        }
        return true;
    }

    /**
     * Text output comes from the store built with the to-string options, so it shows the same keys
     * as serialization, and only for fields that are present.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A mutable staging object. Each setter returns this, so calls can be chained. build may be
     * called many times, and each call yields a new instance holding the builder's values at that
     * moment.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the source's field references. The builder and the source then hold the same
         * optional values, but later setter calls reassign only the builder's fields.
         */
        public static Builder copyOf(AnfeIpcxAzureActiveDirectory source) {
            return new Builder(source);
        }

        /**
         * Fills a fresh builder key by key. Each block has its own scope, so the local name value
         * can be reused with a different type per field. A missing key, or text that a fromString
         * converter does not accept, leaves that field empty instead of failing. The builder is
         * returned unbuilt, so a caller can adjust fields before calling build.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<String> value = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (value.isPresent()) {
                    builder.setDisplayName(value.get());
                }
            }
            {
                // fromString takes the optional text straight from the store. An absent key and
                // unparsable text both end as an empty result, and the isPresent check then skips
                // the setter.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
                if (value.isPresent()) {
                    builder.setName(value.get());
                }
            }
            {
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER.getAddress()));
                if (value.isPresent()) {
                    builder.setNetworkController(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.NETWORK_UP.getAddress());
                if (value.isPresent()) {
                    builder.setNetworkUp(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.HOSTNAME.getAddress());
                if (value.isPresent()) {
                    builder.setHostname(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.RESOURCE_URL.getAddress());
                if (value.isPresent()) {
                    builder.setResourceUrl(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.APPLICATION_NAME.getAddress());
                if (value.isPresent()) {
                    builder.setApplicationName(value.get());
                }
            }
            {
                final PbOptional<MsgraphApiVersion> value = MsgraphApiVersion.fromString(store.getValue(Values.MSGRAPH_API_VERSION.getAddress()));
                if (value.isPresent()) {
                    builder.setMsgraphApiVersion(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
                if (value.isPresent()) {
                    builder.setOauthAutoRefresh(value.get());
                }
            }
            {
                // The stored int goes through PbIntUnsigned.fromInt. The field is set only when
                // fromInt returns a present value, and otherwise it stays empty.
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
                if (value.isPresent()) {
                    builder.setPageSize(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.CACHE_DURATION.getAddress()));
                if (value.isPresent()) {
                    builder.setCacheDuration(value.get());
                }
            }
            {
                final PbOptional<AadState> value = AadState.fromString(store.getValue(Values.STATE.getAddress()));
                if (value.isPresent()) {
                    builder.setState(value.get());
                }
            }
            {
                final PbOptional<AadCacheState> value = AadCacheState.fromString(store.getValue(Values.CACHE_STATE.getAddress()));
                if (value.isPresent()) {
                    builder.setCacheState(value.get());
                }
            }
            {
                // Read as a long to match how store writes searchCount, then wrapped by
                // PbLongUnsigned.fromLong.
                final PbOptional<PbLongUnsigned> value = PbLongUnsigned.fromLong(store.getValueLong(Values.SEARCH_COUNT.getAddress()));
                if (value.isPresent()) {
                    builder.setSearchCount(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.SEARCH_FAILS.getAddress()));
                if (value.isPresent()) {
                    builder.setSearchFails(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.FILTER_ACTIVE.getAddress());
                if (value.isPresent()) {
                    builder.setFilterActive(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.FILTER_ERROR_DESCRIPTION.getAddress());
                if (value.isPresent()) {
                    builder.setFilterErrorDescription(value.get());
                }
            }
            {
                // No converter here: the optional Integer from the store is used as it is,
                // matching the plain Integer that store writes.
                final PbOptional<Integer> value = store.getValueInt(Values.FILTER_ERROR_POSITION.getAddress());
                if (value.isPresent()) {
                    builder.setFilterErrorPosition(value.get());
                }
            }
            {
                // Parses the text written by store. The call takes no format argument, unlike the
                // writing side.
                final PbOptional<DateTime> value = AnfeIpcxDateTimeFormat.dateFromString(store.getValue(Values.LAST_SEARCH_TIME.getAddress()));
                if (value.isPresent()) {
                    builder.setLastSearchTime(value.get());
                }
            }
            return builder;
        }

        /**
         * Every field starts empty, so an untouched builder gives an instance that writes an empty
         * store.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> name = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkController = PbOptional.empty();
        private PbOptional<Boolean> networkUp = PbOptional.empty();
        private PbOptional<String> hostname = PbOptional.empty();
        private PbOptional<String> resourceUrl = PbOptional.empty();
        private PbOptional<String> applicationName = PbOptional.empty();
        private PbOptional<MsgraphApiVersion> msgraphApiVersion = PbOptional.empty();
        private PbOptional<Boolean> oauthAutoRefresh = PbOptional.empty();
        private PbOptional<PbIntUnsigned> pageSize = PbOptional.empty();
        private PbOptional<PbIntUnsigned> cacheDuration = PbOptional.empty();
        private PbOptional<AadState> state = PbOptional.empty();
        private PbOptional<AadCacheState> cacheState = PbOptional.empty();
        private PbOptional<PbLongUnsigned> searchCount = PbOptional.empty();
        private PbOptional<PbIntUnsigned> searchFails = PbOptional.empty();
        private PbOptional<Boolean> filterActive = PbOptional.empty();
        private PbOptional<String> filterErrorDescription = PbOptional.empty();
        private PbOptional<Integer> filterErrorPosition = PbOptional.empty();
        private PbOptional<DateTime> lastSearchTime = PbOptional.empty();

        private Builder() {
        }

        /**
         * Used by copyOf and newBuilder. A null source fails in checkNotNull before any field is
         * read.
         */
        private Builder(AnfeIpcxAzureActiveDirectory source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.displayName;
            this.name = source.name;
            this.networkController = source.networkController;
            this.networkUp = source.networkUp;
            this.hostname = source.hostname;
            this.resourceUrl = source.resourceUrl;
            this.applicationName = source.applicationName;
            this.msgraphApiVersion = source.msgraphApiVersion;
            this.oauthAutoRefresh = source.oauthAutoRefresh;
            this.pageSize = source.pageSize;
            this.cacheDuration = source.cacheDuration;
            this.state = source.state;
            this.cacheState = source.cacheState;
            this.searchCount = source.searchCount;
            this.searchFails = source.searchFails;
            this.filterActive = source.filterActive;
            this.filterErrorDescription = source.filterErrorDescription;
            this.filterErrorPosition = source.filterErrorPosition;
            this.lastSearchTime = source.lastSearchTime;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * The optional form of each setter can also clear a field by passing PbOptional.empty(). A
         * null optional is rejected, which keeps the rule that no field is ever null.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * The plain form wraps the value with PbOptional.of and defers to the optional form. Every
         * other field pair below follows the same pattern.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<CsObjectRecordName> getName() {
            return name;
        }

        public Builder setName(PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public Builder setName(CsObjectRecordName name) {
            return setName(PbOptional.of(name));
        }

        public PbOptional<CsObjectRecordName> getNetworkController() {
            return networkController;
        }

        public Builder setNetworkController(PbOptional<CsObjectRecordName> networkController) {
            PbArguments.checkNotNull(networkController, "networkController");
            this.networkController = networkController;
            return this;
        }

        public Builder setNetworkController(CsObjectRecordName networkController) {
            return setNetworkController(PbOptional.of(networkController));
        }

        public PbOptional<Boolean> getNetworkUp() {
            return networkUp;
        }

        public Builder setNetworkUp(PbOptional<Boolean> networkUp) {
            PbArguments.checkNotNull(networkUp, "networkUp");
            this.networkUp = networkUp;
            return this;
        }

        public Builder setNetworkUp(Boolean networkUp) {
            return setNetworkUp(PbOptional.of(networkUp));
        }

        public PbOptional<String> getHostname() {
            return hostname;
        }

        public Builder setHostname(PbOptional<String> hostname) {
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(String hostname) {
            return setHostname(PbOptional.of(hostname));
        }

        public PbOptional<String> getResourceUrl() {
            return resourceUrl;
        }

        public Builder setResourceUrl(PbOptional<String> resourceUrl) {
            PbArguments.checkNotNull(resourceUrl, "resourceUrl");
            this.resourceUrl = resourceUrl;
            return this;
        }

        public Builder setResourceUrl(String resourceUrl) {
            return setResourceUrl(PbOptional.of(resourceUrl));
        }

        public PbOptional<String> getApplicationName() {
            return applicationName;
        }

        public Builder setApplicationName(PbOptional<String> applicationName) {
            PbArguments.checkNotNull(applicationName, "applicationName");
            this.applicationName = applicationName;
            return this;
        }

        public Builder setApplicationName(String applicationName) {
            return setApplicationName(PbOptional.of(applicationName));
        }

        public PbOptional<MsgraphApiVersion> getMsgraphApiVersion() {
            return msgraphApiVersion;
        }

        public Builder setMsgraphApiVersion(PbOptional<MsgraphApiVersion> msgraphApiVersion) {
            PbArguments.checkNotNull(msgraphApiVersion, "msgraphApiVersion");
            this.msgraphApiVersion = msgraphApiVersion;
            return this;
        }

        public Builder setMsgraphApiVersion(MsgraphApiVersion msgraphApiVersion) {
            return setMsgraphApiVersion(PbOptional.of(msgraphApiVersion));
        }

        public PbOptional<Boolean> getOauthAutoRefresh() {
            return oauthAutoRefresh;
        }

        public Builder setOauthAutoRefresh(PbOptional<Boolean> oauthAutoRefresh) {
            PbArguments.checkNotNull(oauthAutoRefresh, "oauthAutoRefresh");
            this.oauthAutoRefresh = oauthAutoRefresh;
            return this;
        }

        public Builder setOauthAutoRefresh(Boolean oauthAutoRefresh) {
            return setOauthAutoRefresh(PbOptional.of(oauthAutoRefresh));
        }

        public PbOptional<PbIntUnsigned> getPageSize() {
            return pageSize;
        }

        public Builder setPageSize(PbOptional<PbIntUnsigned> pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(PbIntUnsigned pageSize) {
            return setPageSize(PbOptional.of(pageSize));
        }

        public PbOptional<PbIntUnsigned> getCacheDuration() {
            return cacheDuration;
        }

        public Builder setCacheDuration(PbOptional<PbIntUnsigned> cacheDuration) {
            PbArguments.checkNotNull(cacheDuration, "cacheDuration");
            this.cacheDuration = cacheDuration;
            return this;
        }

        public Builder setCacheDuration(PbIntUnsigned cacheDuration) {
            return setCacheDuration(PbOptional.of(cacheDuration));
        }

        public PbOptional<AadState> getState() {
            return state;
        }

        public Builder setState(PbOptional<AadState> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public Builder setState(AadState state) {
            return setState(PbOptional.of(state));
        }

        public PbOptional<AadCacheState> getCacheState() {
            return cacheState;
        }

        public Builder setCacheState(PbOptional<AadCacheState> cacheState) {
            PbArguments.checkNotNull(cacheState, "cacheState");
            this.cacheState = cacheState;
            return this;
        }

        public Builder setCacheState(AadCacheState cacheState) {
            return setCacheState(PbOptional.of(cacheState));
        }

        public PbOptional<PbLongUnsigned> getSearchCount() {
            return searchCount;
        }

        public Builder setSearchCount(PbOptional<PbLongUnsigned> searchCount) {
            PbArguments.checkNotNull(searchCount, "searchCount");
            this.searchCount = searchCount;
            return this;
        }

        public Builder setSearchCount(PbLongUnsigned searchCount) {
            return setSearchCount(PbOptional.of(searchCount));
        }

        public PbOptional<PbIntUnsigned> getSearchFails() {
            return searchFails;
        }

        public Builder setSearchFails(PbOptional<PbIntUnsigned> searchFails) {
            PbArguments.checkNotNull(searchFails, "searchFails");
            this.searchFails = searchFails;
            return this;
        }

        public Builder setSearchFails(PbIntUnsigned searchFails) {
            return setSearchFails(PbOptional.of(searchFails));
        }

        public PbOptional<Boolean> getFilterActive() {
            return filterActive;
        }

        public Builder setFilterActive(PbOptional<Boolean> filterActive) {
            PbArguments.checkNotNull(filterActive, "filterActive");
            this.filterActive = filterActive;
            return this;
        }

        public Builder setFilterActive(Boolean filterActive) {
            return setFilterActive(PbOptional.of(filterActive));
        }

        public PbOptional<String> getFilterErrorDescription() {
            return filterErrorDescription;
        }

        public Builder setFilterErrorDescription(PbOptional<String> filterErrorDescription) {
            PbArguments.checkNotNull(filterErrorDescription, "filterErrorDescription");
            this.filterErrorDescription = filterErrorDescription;
            return this;
        }

        public Builder setFilterErrorDescription(String filterErrorDescription) {
            return setFilterErrorDescription(PbOptional.of(filterErrorDescription));
        }

        public PbOptional<Integer> getFilterErrorPosition() {
            return filterErrorPosition;
        }

        public Builder setFilterErrorPosition(PbOptional<Integer> filterErrorPosition) {
            PbArguments.checkNotNull(filterErrorPosition, "filterErrorPosition");
            this.filterErrorPosition = filterErrorPosition;
            return this;
        }

        /**
         * Takes an Integer, not an unsigned wrapper, so unlike the counters no unsigned type
         * guards the value here.
         */
        public Builder setFilterErrorPosition(Integer filterErrorPosition) {
            return setFilterErrorPosition(PbOptional.of(filterErrorPosition));
        }

        public PbOptional<DateTime> getLastSearchTime() {
            return lastSearchTime;
        }

        public Builder setLastSearchTime(PbOptional<DateTime> lastSearchTime) {
            PbArguments.checkNotNull(lastSearchTime, "lastSearchTime");
            this.lastSearchTime = lastSearchTime;
            return this;
        }

        public Builder setLastSearchTime(DateTime lastSearchTime) {
            return setLastSearchTime(PbOptional.of(lastSearchTime));
        }

        /**
         * Each call creates a new instance with hash still 0, so the hash is computed again on its
         * first hashCode call.
         */
        public AnfeIpcxAzureActiveDirectory build() {
            return new AnfeIpcxAzureActiveDirectory(this);
        }
    }
}
