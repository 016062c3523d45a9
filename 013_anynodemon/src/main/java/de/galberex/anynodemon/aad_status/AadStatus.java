package de.galberex.anynodemon.aad_status;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Count;
import de.galberex.base.Count64;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class AadStatus {

    /**
     * Shared instance built from an empty builder: every Optional is empty and filterActive is
     * false.
     */
    private static final AadStatus DEFAULT_INSTANCE = new AadStatus(Builder.newInstance());

    public static AadStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Rebuilds a status from a store written by store(); entries that are missing or cannot be
     * parsed stay empty.
     */
    public static AadStatus restore(final Store store) {
        return Builder.restore(store).build();
    }

    private final Optional<String> comment;
    private final Optional<CsObjectRecordName> objectRecordName;
    private final Optional<CsObjectRecordName> networkObjectRecordName;
    private final Optional<Boolean> networkUp;
    private final Optional<String> hostname;
    private final Optional<String> resourceUrl;
    private final Optional<String> applicationName;
    private final Optional<MsgraphApiVersion> msgraphApiVersion;
    private final Optional<Boolean> oauthAutoRefresh;
    private final Optional<Count> pageSize;
    private final Optional<Count> cacheDuration;
    private final Optional<AadState> status;
    private final Optional<AadCacheState> cacheState;
    private final Optional<Count64> searchCount;
    private final Optional<Count> searchFails;
    private final Optional<DateTime> lastSearchTime;
    private final boolean filterActive;
    private final Optional<String> filterErrorDescription;
    private final Optional<Integer> filterErrorPosition;

    /**
     * lazy calculated
     */
    private int hash;

    /**
     * Copies the builder's fields by reference; the builder can be changed and built again
     * afterwards without affecting this instance.
     */
    private AadStatus(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.objectRecordName = builder.objectRecordName;
        this.networkObjectRecordName = builder.networkObjectRecordName;
        this.networkUp = builder.networkUp;
        this.hostname = builder.hostname;
        this.resourceUrl = builder.resourceUrl;
        this.applicationName = builder.applicationName;
        this.msgraphApiVersion = builder.msgraphApiVersion;
        this.oauthAutoRefresh = builder.oauthAutoRefresh;
        this.pageSize = builder.pageSize;
        this.cacheDuration = builder.cacheDuration;
        this.status = builder.status;
        this.cacheState = builder.cacheState;
        this.searchCount = builder.searchCount;
        this.searchFails = builder.searchFails;
        this.lastSearchTime = builder.lastSearchTime;
        this.filterActive = builder.filterActive;
        this.filterErrorDescription = builder.filterErrorDescription;
        this.filterErrorPosition = builder.filterErrorPosition;
    }

    public Optional<String> getComment() {
        return this.comment;
    }

    public Optional<CsObjectRecordName> getObjectRecordName() {
        return this.objectRecordName;
    }

    public Optional<CsObjectRecordName> getNetworkObjectRecordName() {
        return this.networkObjectRecordName;
    }

    public Optional<Boolean> getNetworkUp() {
        return this.networkUp;
    }

    public Optional<String> getHostname() {
        return this.hostname;
    }

    public Optional<String> getResourceUrl() {
        return this.resourceUrl;
    }

    public Optional<String> getApplicationName() {
        return this.applicationName;
    }

    public Optional<MsgraphApiVersion> getMsgraphApiVersion() {
        return this.msgraphApiVersion;
    }

    public Optional<Boolean> getOauthAutoRefresh() {
        return this.oauthAutoRefresh;
    }

    public Optional<Count> getPageSize() {
        return this.pageSize;
    }

    public Optional<Count> getCacheDuration() {
        return this.cacheDuration;
    }

    public Optional<AadState> getStatus() {
        return this.status;
    }

    public Optional<AadCacheState> getCacheState() {
        return this.cacheState;
    }

    public Optional<Count64> getSearchCount() {
        return this.searchCount;
    }

    public Optional<Count> getSearchFails() {
        return this.searchFails;
    }

    public boolean isFilterActive() {
        return this.filterActive;
    }

    public Optional<String> getFilterErrorDescription() {
        return this.filterErrorDescription;
    }

    public Optional<Integer> getFilterErrorPosition() {
        return this.filterErrorPosition;
    }

    public Optional<DateTime> getLastSearchTime() {
        return this.lastSearchTime;
    }

    /**
     * Produces a flat key/value form of this status, with keys taken from Values; restore reverses
     * it. Only present fields appear, so a default instance stores just the filterActive flag.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        if (this.comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
        }
        if (this.objectRecordName.isPresent()) {
            storeBuilder.setValue(Values.OBJECT_RECORD_NAME.getAddress(),
                this.objectRecordName.get());
        }
        if (this.networkObjectRecordName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress(),
                this.networkObjectRecordName.get());
        }
        if (this.networkUp.isPresent()) {
            storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), this.networkUp.get());
        }
        if (this.hostname.isPresent()) {
            storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname.get());
        }
        if (this.resourceUrl.isPresent()) {
            storeBuilder.setValue(Values.RESOURCE_URL.getAddress(), this.resourceUrl.get());
        }
        if (this.applicationName.isPresent()) {
            storeBuilder.setValue(Values.APPLICATION_NAME.getAddress(), this.applicationName.get());
        }
        if (this.msgraphApiVersion.isPresent()) {
            storeBuilder.setValue(Values.MSGRAPH_API_VERSION.getAddress(),
                this.msgraphApiVersion.get());
        }
        if (this.oauthAutoRefresh.isPresent()) {
            storeBuilder.setValueBool(Values.OAUTH_AUTO_REFRESH.getAddress(),
                this.oauthAutoRefresh.get());
        }
        if (this.pageSize.isPresent()) {
            // Count values are stored as plain ints and restored through Count.fromInt, which
            // yields empty when the store has no entry.
            storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), this.pageSize.get().intValue());
        }
        if (this.cacheDuration.isPresent()) {
            storeBuilder.setValueInt(Values.CACHE_DURATION.getAddress(),
                this.cacheDuration.get().intValue());
        }
        if (this.status.isPresent()) {
            storeBuilder.setValue(Values.STATUS.getAddress(), this.status.get());
        }
        if (this.cacheState.isPresent()) {
            storeBuilder.setValue(Values.CACHE_STATE.getAddress(), this.cacheState.get());
        }
        if (this.searchCount.isPresent()) {
            // searchCount is a 64-bit counter and is stored as a long; the other counts fit in an
            // int.
            storeBuilder.setValueLong(Values.SEARCH_COUNT.getAddress(),
                this.searchCount.get().longValue());
        }
        if (this.searchFails.isPresent()) {
            storeBuilder.setValueInt(Values.SEARCH_FAILS.getAddress(),
                this.searchFails.get().intValue());
        }
        if (this.lastSearchTime.isPresent()) {
            // The timestamp is stored as text through AnmMonitorDateTimeUtils; restore reads it
            // back with the matching fromString, so both sides must keep using the same format.
            storeBuilder.setValue(Values.LAST_SEARCH_TIME.getAddress(),
                AnmMonitorDateTimeUtils.toString(this.lastSearchTime.get()));
        }
        // filterActive is always written, even when false, so a restored store always carries it;
        // every other field is written only when present, so an absent value leaves no entry at
        // all.
        storeBuilder.setValueBool(Values.FILTER_ACTIVE.getAddress(), this.filterActive);
        if (this.filterErrorDescription.isPresent()) {
            storeBuilder.setValue(Values.FILTER_ERROR_DESCRIPTION.getAddress(),
                this.filterErrorDescription.get());
        }
        if (this.filterErrorPosition.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_ERROR_POSITION.getAddress(),
                this.filterErrorPosition.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preset with every field of this instance, for deriving a changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // The hash is computed on first use and kept in a non-volatile field; a race between
        // threads only repeats the same pure computation, since every field it reads is final. A
        // result that happens to be 0 is recomputed on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.objectRecordName.hashCode();
            result = prime * result + this.networkObjectRecordName.hashCode();
            result = prime * result + this.networkUp.hashCode();
            result = prime * result + this.hostname.hashCode();
            result = prime * result + this.resourceUrl.hashCode();
            result = prime * result + this.applicationName.hashCode();
            result = prime * result + this.msgraphApiVersion.hashCode();
            result = prime * result + this.oauthAutoRefresh.hashCode();
            result = prime * result + this.pageSize.hashCode();
            result = prime * result + this.cacheDuration.hashCode();
            result = prime * result + this.status.hashCode();
            result = prime * result + this.cacheState.hashCode();
            result = prime * result + this.searchCount.hashCode();
            result = prime * result + this.searchFails.hashCode();
            result = prime * result + this.lastSearchTime.hashCode();
            // filterActive is a plain boolean rather than an Optional, so it goes through
            // Booleans.hashCode; it must stay in this sequence because equals compares it too.
            result = prime * result + Booleans.hashCode(this.filterActive);
            result = prime * result + this.filterErrorDescription.hashCode();
            result = prime * result + this.filterErrorPosition.hashCode();
            // Any field added to the class must be folded in here as well as in equals, or the
            // hash shortcut in equals would report unequal for equal objects.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AadStatus)) {
            return false;
        }

        final AadStatus other = (AadStatus) obj;
        // A cached hash of 0 means not yet computed, so the shortcut applies only when both sides
        // have one; differing cached hashes prove inequality because hashCode covers exactly the
        // fields compared below.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.objectRecordName.equals(other.objectRecordName)) {
            return false;
        }
        if (!this.networkObjectRecordName.equals(other.networkObjectRecordName)) {
            return false;
        }
        if (!this.networkUp.equals(other.networkUp)) {
            return false;
        }
        if (!this.hostname.equals(other.hostname)) {
            return false;
        }
        if (!this.resourceUrl.equals(other.resourceUrl)) {
            return false;
        }
        if (!this.applicationName.equals(other.applicationName)) {
            return false;
        }
        if (!this.msgraphApiVersion.equals(other.msgraphApiVersion)) {
            return false;
        }
        if (!this.oauthAutoRefresh.equals(other.oauthAutoRefresh)) {
            return false;
        }
        if (!this.pageSize.equals(other.pageSize)) {
            return false;
        }
        if (!this.cacheDuration.equals(other.cacheDuration)) {
            return false;
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.cacheState.equals(other.cacheState)) {
            return false;
        }
        if (!this.searchCount.equals(other.searchCount)) {
            return false;
        }
        if (!this.searchFails.equals(other.searchFails)) {
            return false;
        }
        if (!this.lastSearchTime.equals(other.lastSearchTime)) {
            return false;
        }
        if (this.filterActive != other.filterActive) {
            return false;
        }
        if (!this.filterErrorDescription.equals(other.filterErrorDescription)) {
            return false;
        }
        if (!this.filterErrorPosition.equals(other.filterErrorPosition)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it lists only present fields plus filterActive.
        return store().toString();
    }

    /**
     * Builder class for {@link AadStatus} objects
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AadStatus source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when the store yields a value, so a missing or unparsable entry
         * keeps the builder's default: empty, or false for filterActive. The store must not be
         * null.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final Optional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment);
            }
            // The record name goes through CsObjectRecordName.fromString, so a stored string it
            // rejects is dropped like a missing one.
            final Optional<CsObjectRecordName> objectRecordName = CsObjectRecordName
                .fromString(store.getValue(Values.OBJECT_RECORD_NAME.getAddress()));
            if (objectRecordName.isPresent()) {
                builder.setObjectRecordName(objectRecordName);
            }
            final Optional<CsObjectRecordName> networkObjectRecordName = CsObjectRecordName
                .fromString(store.getValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress()));
            if (networkObjectRecordName.isPresent()) {
                builder.setNetworkObjectRecordName(networkObjectRecordName);
            }
            final Optional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
            if (hostname.isPresent()) {
                builder.setHostname(hostname);
            }
            final Optional<Boolean> networkUp = store
                .getValueBool(Values.NETWORK_UP.getAddress());
            if (networkUp.isPresent()) {
                builder.setNetworkUp(networkUp);
            }
            final Optional<String> resourceUrl = store.getValue(Values.RESOURCE_URL.getAddress());
            if (resourceUrl.isPresent()) {
                builder.setResourceUrl(resourceUrl);
            }
            final Optional<String> applicationName = store
                .getValue(Values.APPLICATION_NAME.getAddress());
            if (applicationName.isPresent()) {
                builder.setApplicationName(applicationName);
            }
            final Optional<MsgraphApiVersion> msgraphApiVersion = MsgraphApiVersion
                .fromString(store.getValue(Values.MSGRAPH_API_VERSION.getAddress()));
            if (msgraphApiVersion.isPresent()) {
                builder.setMsgraphApiVersion(msgraphApiVersion);
            }
            final Optional<Boolean> oauthAutoRefresh = store
                .getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
            if (oauthAutoRefresh.isPresent()) {
                builder.setOauthAutoRefresh(oauthAutoRefresh);
            }
            final Optional<Count> pageSize = Count
                .fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize);
            }
            final Optional<Count> cacheDuration = Count
                .fromInt(store.getValueInt(Values.CACHE_DURATION.getAddress()));
            if (cacheDuration.isPresent()) {
                builder.setCacheDuration(cacheDuration);
            }
            final Optional<AadState> status = AadState
                .fromString(store.getValue(Values.STATUS.getAddress()));
            if (status.isPresent()) {
                builder.setStatus(status);
            }
            final Optional<AadCacheState> cacheState = AadCacheState
                .fromString(store.getValue(Values.CACHE_STATE.getAddress()));
            if (cacheState.isPresent()) {
                builder.setCacheState(cacheState);
            }
            final Optional<Count64> searchCount = Count64
                .fromLong(store.getValueLong(Values.SEARCH_COUNT.getAddress()));
            if (searchCount.isPresent()) {
                builder.setSearchCount(searchCount);
            }
            final Optional<Count> searchFails = Count
                .fromInt(store.getValueInt(Values.SEARCH_FAILS.getAddress()));
            if (searchFails.isPresent()) {
                builder.setSearchFails(searchFails);
            }
            final Optional<DateTime> lastSearchTime = AnmMonitorDateTimeUtils
                .fromString(store.getValue(Values.LAST_SEARCH_TIME.getAddress()));
            if (lastSearchTime.isPresent()) {
                builder.setLastSearchTime(lastSearchTime);
            }
            // Only overrides the default false when the store actually holds the flag.
            final Optional<Boolean> filterActive = store
                .getValueBool(Values.FILTER_ACTIVE.getAddress());
            if (filterActive.isPresent()) {
                builder.setFilterActive(filterActive.get());
            }
            final Optional<String> filterErrorDescription = store
                .getValue(Values.FILTER_ERROR_DESCRIPTION.getAddress());
            if (filterErrorDescription.isPresent()) {
                builder.setFilterErrorDescription(filterErrorDescription.get());
            }
            final Optional<Integer> filterErrorPosition = store
                .getValueInt(Values.FILTER_ERROR_POSITION.getAddress());
            if (filterErrorPosition.isPresent()) {
                builder.setFilterErrorPosition(filterErrorPosition.get());
            }

            return builder;
        }

        private Optional<String> comment = Optional.empty();
        private Optional<CsObjectRecordName> objectRecordName = Optional.empty();
        private Optional<CsObjectRecordName> networkObjectRecordName = Optional.empty();
        private Optional<Boolean> networkUp = Optional.empty();
        private Optional<String> hostname = Optional.empty();
        private Optional<String> resourceUrl = Optional.empty();
        private Optional<String> applicationName = Optional.empty();
        private Optional<MsgraphApiVersion> msgraphApiVersion = Optional.empty();
        private Optional<Boolean> oauthAutoRefresh = Optional.empty();
        private Optional<Count> pageSize = Optional.empty();
        private Optional<Count> cacheDuration = Optional.empty();
        private Optional<AadState> status = Optional.empty();
        private Optional<AadCacheState> cacheState = Optional.empty();
        private Optional<Count64> searchCount = Optional.empty();
        private Optional<Count> searchFails = Optional.empty();
        private Optional<DateTime> lastSearchTime = Optional.empty();
        /**
         * Unlike the other fields this has no absent state; it starts as false.
         */
        private boolean filterActive = false;
        private Optional<String> filterErrorDescription = Optional.empty();
        private Optional<Integer> filterErrorPosition = Optional.empty();

        private Builder() {
            // nothing to do
        }

        /**
         * Takes over the source's fields by reference; since they are immutable Optionals and a
         * boolean, the builder and the source stay independent.
         */
        private Builder(final AadStatus source) {
            Arguments.checkNotNull(source, "source");
            this.comment = source.comment;
            this.objectRecordName = source.objectRecordName;
            this.networkObjectRecordName = source.networkObjectRecordName;
            this.networkUp = source.networkUp;
            this.hostname = source.hostname;
            this.resourceUrl = source.resourceUrl;
            this.applicationName = source.applicationName;
            this.msgraphApiVersion = source.msgraphApiVersion;
            this.oauthAutoRefresh = source.oauthAutoRefresh;
            this.pageSize = source.pageSize;
            this.cacheDuration = source.cacheDuration;
            this.status = source.status;
            this.cacheState = source.cacheState;
            this.searchCount = source.searchCount;
            this.searchFails = source.searchFails;
            this.lastSearchTime = source.lastSearchTime;
            this.filterActive = source.filterActive;
            this.filterErrorDescription = source.filterErrorDescription;
            this.filterErrorPosition = source.filterErrorPosition;
        }

        public Optional<String> getComment() {
            return this.comment;
        }

        /**
         * Passing an empty Optional clears the field; null is rejected. The other Optional setters
         * follow the same rule.
         */
        public Builder setComment(final Optional<String> comment) {
            Arguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        /**
         * Shortcut for a present value; Optional.of is expected to reject a null argument, so an
         * empty value needs the Optional overload.
         */
        public Builder setComment(final String comment) {
            return setComment(Optional.of(comment));
        }

        public Optional<CsObjectRecordName> getObjectRecordName() {
            return this.objectRecordName;
        }

        public Builder setObjectRecordName(final Optional<CsObjectRecordName> objectRecordName) {
            Arguments.checkNotNull(objectRecordName, "objectRecordName");
            this.objectRecordName = objectRecordName;
            return this;
        }

        public Builder setObjectRecordName(final CsObjectRecordName objectRecordName) {
            return setObjectRecordName(Optional.of(objectRecordName));
        }

        /**
         * Builds the record name from its text form through CsObjectRecordName.newInstance.
         */
        public Builder setObjectRecordName(final String objectRecordName) {
            return setObjectRecordName(CsObjectRecordName.newInstance(objectRecordName));
        }

        public Optional<CsObjectRecordName> getNetworkObjectRecordName() {
            return this.networkObjectRecordName;
        }

        public Builder setNetworkObjectRecordName(
            final Optional<CsObjectRecordName> networkObjectRecordName) {
            Arguments.checkNotNull(networkObjectRecordName, "networkObjectRecordName");
            this.networkObjectRecordName = networkObjectRecordName;
            return this;
        }

        public Builder setNetworkObjectRecordName(
            final CsObjectRecordName networkObjectRecordName) {
            return setNetworkObjectRecordName(Optional.of(networkObjectRecordName));
        }

        public Builder setNetworkObjectRecordName(final String networkObjectRecordName) {
            return setNetworkObjectRecordName(
                CsObjectRecordName.newInstance(networkObjectRecordName));
        }

        public Optional<Boolean> getNetworkUp() {
            return this.networkUp;
        }

        public Builder setNetworkUp(final Optional<Boolean> networkUp) {
            Arguments.checkNotNull(networkUp, "networkUp");
            this.networkUp = networkUp;
            return this;
        }

        public Builder setNetworkUp(final Boolean networkUp) {
            return setNetworkUp(Optional.of(networkUp));
        }

        /**
         * The primitive overloads box the value and always set it as present.
         */
        public Builder setNetworkUp(final boolean networkUp) {
            return setNetworkUp(Boolean.valueOf(networkUp));
        }

        public Optional<Boolean> getOauthAutoRefresh() {
            return this.oauthAutoRefresh;
        }

        public Builder setOauthAutoRefresh(final Optional<Boolean> oauthAutoRefresh) {
            Arguments.checkNotNull(oauthAutoRefresh, "oauthAutoRefresh");
            this.oauthAutoRefresh = oauthAutoRefresh;
            return this;
        }

        public Builder setOauthAutoRefresh(final Boolean oauthAutoRefresh) {
            return setOauthAutoRefresh(Optional.of(oauthAutoRefresh));
        }

        public Builder setOauthAutoRefresh(final boolean oauthAutoRefresh) {
            return setOauthAutoRefresh(Boolean.valueOf(oauthAutoRefresh));
        }

        public Optional<String> getHostname() {
            return this.hostname;
        }

        public Builder setHostname(final Optional<String> hostname) {
            Arguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(final String hostname) {
            return setHostname(Optional.of(hostname));
        }

        public Optional<String> getResourceUrl() {
            return this.resourceUrl;
        }

        public Builder setResourceUrl(final Optional<String> resourceUrl) {
            Arguments.checkNotNull(resourceUrl, "resourceUrl");
            this.resourceUrl = resourceUrl;
            return this;
        }

        public Builder setResourceUrl(final String resourceUrl) {
            return setResourceUrl(Optional.of(resourceUrl));
        }

        public Optional<String> getApplicationName() {
            return this.applicationName;
        }

        public Builder setApplicationName(final Optional<String> applicationName) {
            Arguments.checkNotNull(applicationName, "applicationName");
            this.applicationName = applicationName;
            return this;
        }

        public Builder setApplicationName(final String applicationName) {
            return setApplicationName(Optional.of(applicationName));
        }

        public Optional<MsgraphApiVersion> getMsgraphApiVersion() {
            return this.msgraphApiVersion;
        }

        public Builder setMsgraphApiVersion(
            final Optional<MsgraphApiVersion> msgraphApiVersion) {
            Arguments.checkNotNull(msgraphApiVersion, "msgraphApiVersion");
            this.msgraphApiVersion = msgraphApiVersion;
            return this;
        }

        public Builder setMsgraphApiVersion(final MsgraphApiVersion msgraphApiVersion) {
            return setMsgraphApiVersion(Optional.of(msgraphApiVersion));
        }

        public Optional<Count> getPageSize() {
            return this.pageSize;
        }

        public Builder setPageSize(final Optional<Count> pageSize) {
            Arguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(final Count pageSize) {
            return setPageSize(Optional.of(pageSize));
        }

        /**
         * Wraps the int through Count.valueOf; the same applies to cacheDuration and searchFails.
         */
        public Builder setPageSize(final int pageSize) {
            return setPageSize(Count.valueOf(pageSize));
        }

        public Optional<Count> getCacheDuration() {
            return this.cacheDuration;
        }

        public Builder setCacheDuration(final Optional<Count> cacheDuration) {
            Arguments.checkNotNull(cacheDuration, "cacheDuration");
            this.cacheDuration = cacheDuration;
            return this;
        }

        public Builder setCacheDuration(final Count cacheDuration) {
            return setCacheDuration(Optional.of(cacheDuration));
        }

        public Builder setCacheDuration(final int cacheDuration) {
            return setCacheDuration(Count.valueOf(cacheDuration));
        }

        public Optional<AadState> getStatus() {
            return this.status;
        }

        public Builder setStatus(final Optional<AadState> status) {
            Arguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public Builder setStatus(final AadState status) {
            return setStatus(Optional.of(status));
        }

        public Optional<AadCacheState> getCacheState() {
            return this.cacheState;
        }

        public Builder setCacheState(final Optional<AadCacheState> cacheState) {
            Arguments.checkNotNull(cacheState, "cacheState");
            this.cacheState = cacheState;
            return this;
        }

        public Builder setCacheState(final AadCacheState cacheState) {
            return setCacheState(Optional.of(cacheState));
        }

        public Optional<Count64> getSearchCount() {
            return this.searchCount;
        }

        public Builder setSearchCount(final Optional<Count64> searchCount) {
            Arguments.checkNotNull(searchCount, "searchCount");
            this.searchCount = searchCount;
            return this;
        }

        public Builder setSearchCount(final Count64 searchCount) {
            return setSearchCount(Optional.of(searchCount));
        }

        /**
         * Wraps the long through Count64.valueOf.
         */
        public Builder setSearchCount(final long searchCount) {
            return setSearchCount(Count64.valueOf(searchCount));
        }

        public Optional<Count> getSearchFails() {
            return this.searchFails;
        }

        public Builder setSearchFails(final Optional<Count> searchFails) {
            Arguments.checkNotNull(searchFails, "searchFails");
            this.searchFails = searchFails;
            return this;
        }

        public Builder setSearchFails(final Count searchFails) {
            return setSearchFails(Optional.of(searchFails));
        }

        public Builder setSearchFails(final int searchFails) {
            return setSearchFails(Count.valueOf(searchFails));
        }

        public Optional<DateTime> getLastSearchTime() {
            return this.lastSearchTime;
        }

        public Builder setLastSearchTime(final Optional<DateTime> lastSearchTime) {
            Arguments.checkNotNull(lastSearchTime, "lastSearchTime");
            this.lastSearchTime = lastSearchTime;
            return this;
        }

        public Builder setLastSearchTime(final DateTime lastSearchTime) {
            return setLastSearchTime(Optional.of(lastSearchTime));
        }

        public boolean isFilterActive() {
            return this.filterActive;
        }

        /**
         * Plain flag with no empty state, so there is no null check.
         */
        public Builder setFilterActive(final boolean filterActive) {
            this.filterActive = filterActive;
            return this;
        }

        public Optional<String> getFilterErrorDescription() {
            return this.filterErrorDescription;
        }

        public Builder setFilterErrorDescription(
            final Optional<String> filterErrorDescription) {
            Arguments.checkNotNull(filterErrorDescription, "filterErrorDescription");
            this.filterErrorDescription = filterErrorDescription;
            return this;
        }

        public Builder setFilterErrorDescription(final String filterErrorDescription) {
            return setFilterErrorDescription(Optional.of(filterErrorDescription));
        }

        public Optional<Integer> getFilterErrorPosition() {
            return this.filterErrorPosition;
        }

        public Builder setFilterErrorPosition(final Optional<Integer> filterErrorPosition) {
            Arguments.checkNotNull(filterErrorPosition, "filterErrorPosition");
            this.filterErrorPosition = filterErrorPosition;
            return this;
        }

        public Builder setFilterErrorPosition(final Integer filterErrorPosition) {
            return setFilterErrorPosition(Optional.of(filterErrorPosition));
        }

        public AadStatus build() {
            return new AadStatus(this);
        }

        /**
         * Builds a temporary instance only to produce its store.
         */
        public Store store() {
            return build().store();
        }

        /**
         * Hash and equality of a builder follow the status it would build at this moment, so they
         * change whenever a setter is called; a builder used as a hash key must not be modified
         * afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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

    /**
     * Store keys for each field. The strings are the persisted names that restore looks up, so
     * renaming one makes earlier stores lose that field on restore.
     */
    private enum Values implements StoreField {
        COMMENT("aadComment"),
        OBJECT_RECORD_NAME("aadObjectRecordName"),
        NETWORK_OBJECT_RECORD_NAME("aadNetworkObjectRecordName"),
        NETWORK_UP("aadNetworkUp"),
        HOSTNAME("aadHostname"),
        RESOURCE_URL("aadResourceUrl"),
        APPLICATION_NAME("aadApplicationName"),
        MSGRAPH_API_VERSION("aadMsgraphApiVersion"),
        OAUTH_AUTO_REFRESH("aadOauthAutoRefresh"),
        PAGE_SIZE("aadPageSize"),
        CACHE_DURATION("aadCacheDuration"),
        STATUS("aadStatus"),
        CACHE_STATE("aadCacheState"),
        SEARCH_COUNT("aadSearchCount"),
        SEARCH_FAILS("aadSearchFails"),
        FILTER_ACTIVE("aadFilterActive"),
        FILTER_ERROR_DESCRIPTION("aadFilterErrorDescription"),
        FILTER_ERROR_POSITION("aadFilterErrorPosition"),
        LAST_SEARCH_TIME("aadLastSearchTime");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }
}
