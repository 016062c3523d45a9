/*
 * Holds one immutable snapshot of a directory connection's status, with every attribute optional
 * except a plain filter flag. New values are made through the nested Builder, either empty, copied
 * from an existing instance, or filled from a flat PbStore. store() writes each present attribute
 * under the key its Values constant gives, and restore reads the same keys back through each
 * type's parser, so the two must stay in step. Equality covers every field and uses a lazily
 * cached hash. The Builder's equals, hashCode and toString build a fresh instance and delegate to
 * it.
 */
package de.galberex.anynodemon.aad_status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Instances come only from the private constructor, which takes a Builder, so all values pass
 * through the builder's null-checked setters. Every field except the cached hash is final.
 */
public final class AadStatus {

    /**
     * Shared instance built from an empty builder: every Optional is empty and filterActive is
     * false.
     */
    private static final AadStatus DEFAULT_INSTANCE = new AadStatus(Builder.newInstance());

    /**
     * Returns the same object on every call. Other statuses built from an empty builder are equal
     * to it but are not the same reference, so compare with equals rather than ==.
     */
    public static AadStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Rebuilds a status from a store written by store(); entries that are missing or cannot be
     * parsed stay empty.
     */
    public static AadStatus restore(final PbStore store) {
        // The null check on store happens inside Builder.restore, before any entry is read.
        return Builder.restore(store).build();
    }

    /**
     * Each PbOptional field is empty when the value is unknown. The constructor copies them
     * without its own null check, relying on the builder setters having rejected null.
     */
    private final PbOptional<String> comment;
    private final PbOptional<CsObjectRecordName> objectRecordName;
    private final PbOptional<CsObjectRecordName> networkObjectRecordName;
    private final PbOptional<Boolean> networkUp;
    private final PbOptional<String> hostname;
    private final PbOptional<String> resourceUrl;
    private final PbOptional<String> applicationName;
    private final PbOptional<MsgraphApiVersion> msgraphApiVersion;
    private final PbOptional<Boolean> oauthAutoRefresh;
    /**
     * The three PbIntUnsigned counters (pageSize, cacheDuration, searchFails) go into the store as
     * ints through intValue and come back through PbIntUnsigned.fromInt.
     */
    private final PbOptional<PbIntUnsigned> pageSize;
    private final PbOptional<PbIntUnsigned> cacheDuration;
    private final PbOptional<AadState> status;
    private final PbOptional<AadCacheState> cacheState;
    /**
     * The only field held as PbLongUnsigned, so it takes the long path in both store and restore.
     */
    private final PbOptional<PbLongUnsigned> searchCount;
    private final PbOptional<PbIntUnsigned> searchFails;
    private final PbOptional<DateTime> lastSearchTime;
    /**
     * A plain boolean, so there is no empty state to distinguish from false.
     */
    private final boolean filterActive;
    private final PbOptional<String> filterErrorDescription;
    /**
     * Kept as a signed Integer rather than an unsigned wrapper, so store writes it unchanged.
     */
    private final PbOptional<Integer> filterErrorPosition;

    /**
     * lazy calculated
     */
    private int hash;

    /**
     * Copies the builder's fields by reference; the builder can be changed and built again
     * afterwards without affecting this instance.
     */
    private AadStatus(final Builder builder) {
        // Rejects a null builder before any field is read, so a bad call fails here and not with a
        // NullPointerException partway through copying.
        PbArguments.checkNotNull(builder, "builder");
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

    public PbOptional<String> getComment() {
        return this.comment;
    }

    public PbOptional<CsObjectRecordName> getObjectRecordName() {
        return this.objectRecordName;
    }

    public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
        return this.networkObjectRecordName;
    }

    public PbOptional<Boolean> getNetworkUp() {
        return this.networkUp;
    }

    public PbOptional<String> getHostname() {
        return this.hostname;
    }

    public PbOptional<String> getResourceUrl() {
        return this.resourceUrl;
    }

    public PbOptional<String> getApplicationName() {
        return this.applicationName;
    }

    public PbOptional<MsgraphApiVersion> getMsgraphApiVersion() {
        return this.msgraphApiVersion;
    }

    public PbOptional<Boolean> getOauthAutoRefresh() {
        return this.oauthAutoRefresh;
    }

    public PbOptional<PbIntUnsigned> getPageSize() {
        return this.pageSize;
    }

    public PbOptional<PbIntUnsigned> getCacheDuration() {
        return this.cacheDuration;
    }

    public PbOptional<AadState> getStatus() {
        return this.status;
    }

    public PbOptional<AadCacheState> getCacheState() {
        return this.cacheState;
    }

    public PbOptional<PbLongUnsigned> getSearchCount() {
        return this.searchCount;
    }

    public PbOptional<PbIntUnsigned> getSearchFails() {
        return this.searchFails;
    }

    /**
     * Returns false both for a status whose builder never set the flag and for one that set it to
     * false; the two cases cannot be told apart.
     */
    public boolean isFilterActive() {
        return this.filterActive;
    }

    public PbOptional<String> getFilterErrorDescription() {
        return this.filterErrorDescription;
    }

    public PbOptional<Integer> getFilterErrorPosition() {
        return this.filterErrorPosition;
    }

    public PbOptional<DateTime> getLastSearchTime() {
        return this.lastSearchTime;
    }

    /**
     * Produces a flat key/value form of this status, with keys taken from Values; restore reverses
     * it. Only present fields appear, so a default instance stores just the filterActive flag.
     */
    public PbStore store() {
        // A new store builder is made on each call, so every call returns a separate PbStore and
        // nothing is cached between calls.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each present optional is written under its own key and each empty one is skipped.
        // Absence in the store therefore means "empty", which restore relies on.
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
            // Booleans go through setValueBool so that restore can read them back with
            // getValueBool under the same key.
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
            // The version is handed to setValue as an object and read back through
            // MsgraphApiVersion.fromString. The text the store produces for it must be something
            // that parser accepts.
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
            // Same pairing as the version: written as an object here and parsed by
            // AadState.fromString on restore; cacheState below pairs with AadCacheState.fromString
            // the same way.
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
            // The Integer is unboxed for setValueInt, so negative positions are written as they
            // are. They come back through getValueInt without an unsigned conversion.
            storeBuilder.setValueInt(Values.FILTER_ERROR_POSITION.getAddress(),
                this.filterErrorPosition.get());
        }
        // The finished store holds one entry per present field plus the filter flag. For example,
        // a status with only a hostname set yields two entries: aadHostname and aadFilterActive.
        return storeBuilder.build();
    }

    /**
     * Returns a builder preset with every field of this instance, for deriving a changed copy.
     */
    public Builder newBuilder() {
        // The returned builder is independent of this instance. Building it unchanged gives a
        // status equal to this one.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local first, so the method works on one consistent value even if
        // another thread writes the field meanwhile.
        int result = this.hash;
        // The hash is computed on first use and kept in a non-volatile field; a race between
        // threads only repeats the same pure computation, since every field it reads is final. A
        // result that happens to be 0 is recomputed on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running value by 31 and adds the next field's hash. If
            // comment hashed to 5, the first step gives 31 * 1 + 5 = 36. Reordering these lines
            // changes the numbers produced but not which objects hash alike.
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
        // Returns the local, so a freshly computed value is returned even before any other thread
        // sees the cached one.
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut, which also covers comparing an instance with itself before any hash
        // is cached.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so null needs no separate check. The class is final, so no
        // subclass can make this comparison one-sided.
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

        // Fields are compared in the same order hashCode folds them, and the first mismatch ends
        // the comparison.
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
        // The only primitive comparison, since filterActive is not wrapped in an Optional.
        if (this.filterActive != other.filterActive) {
            return false;
        }
        if (!this.filterErrorDescription.equals(other.filterErrorDescription)) {
            return false;
        }
        if (!this.filterErrorPosition.equals(other.filterErrorPosition)) {
            return false;
        }
        // Reached only when every field matched, which is the same set of fields hashCode covers.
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

        /**
         * All optionals start empty and filterActive starts false, so building this directly gives
         * a status equal to the default instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The source's null check is done in the private copy constructor.
         */
        public static Builder copyOf(final AadStatus source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when the store yields a value, so a missing or unparsable entry
         * keeps the builder's default: empty, or false for filterActive. The store must not be
         * null.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Starts from an empty builder, so any key that is not applied below keeps the empty
            // or false default.
            final Builder builder = newInstance();

            // Plain string values are taken as they are, with no parsing step that could drop
            // them.
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment);
            }
            // The record name goes through CsObjectRecordName.fromString, so a stored string it
            // rejects is dropped like a missing one.
            final PbOptional<CsObjectRecordName> objectRecordName = CsObjectRecordName
                .fromString(store.getValue(Values.OBJECT_RECORD_NAME.getAddress()));
            if (objectRecordName.isPresent()) {
                builder.setObjectRecordName(objectRecordName);
            }
            final PbOptional<CsObjectRecordName> networkObjectRecordName = CsObjectRecordName
                .fromString(store.getValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress()));
            if (networkObjectRecordName.isPresent()) {
                builder.setNetworkObjectRecordName(networkObjectRecordName);
            }
            // The read order here differs from the write order in store(). This is harmless
            // because every key is looked up independently.
            final PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
            if (hostname.isPresent()) {
                builder.setHostname(hostname);
            }
            final PbOptional<Boolean> networkUp = store
                .getValueBool(Values.NETWORK_UP.getAddress());
            if (networkUp.isPresent()) {
                builder.setNetworkUp(networkUp);
            }
            final PbOptional<String> resourceUrl = store.getValue(Values.RESOURCE_URL.getAddress());
            if (resourceUrl.isPresent()) {
                builder.setResourceUrl(resourceUrl);
            }
            final PbOptional<String> applicationName = store
                .getValue(Values.APPLICATION_NAME.getAddress());
            if (applicationName.isPresent()) {
                builder.setApplicationName(applicationName);
            }
            final PbOptional<MsgraphApiVersion> msgraphApiVersion = MsgraphApiVersion
                .fromString(store.getValue(Values.MSGRAPH_API_VERSION.getAddress()));
            if (msgraphApiVersion.isPresent()) {
                builder.setMsgraphApiVersion(msgraphApiVersion);
            }
            final PbOptional<Boolean> oauthAutoRefresh = store
                .getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
            if (oauthAutoRefresh.isPresent()) {
                builder.setOauthAutoRefresh(oauthAutoRefresh);
            }
            // getValueInt yields an optional int, and PbIntUnsigned.fromInt turns it into an
            // optional PbIntUnsigned. An empty lookup stays empty through both steps.
            final PbOptional<PbIntUnsigned> pageSize = PbIntUnsigned
                .fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize);
            }
            final PbOptional<PbIntUnsigned> cacheDuration = PbIntUnsigned
                .fromInt(store.getValueInt(Values.CACHE_DURATION.getAddress()));
            if (cacheDuration.isPresent()) {
                builder.setCacheDuration(cacheDuration);
            }
            final PbOptional<AadState> status = AadState
                .fromString(store.getValue(Values.STATUS.getAddress()));
            if (status.isPresent()) {
                builder.setStatus(status);
            }
            final PbOptional<AadCacheState> cacheState = AadCacheState
                .fromString(store.getValue(Values.CACHE_STATE.getAddress()));
            if (cacheState.isPresent()) {
                builder.setCacheState(cacheState);
            }
            // Reads with getValueLong to match the setValueLong write in store(). Reading this key
            // as an int would not pair with how it was stored.
            final PbOptional<PbLongUnsigned> searchCount = PbLongUnsigned
                .fromLong(store.getValueLong(Values.SEARCH_COUNT.getAddress()));
            if (searchCount.isPresent()) {
                builder.setSearchCount(searchCount);
            }
            final PbOptional<PbIntUnsigned> searchFails = PbIntUnsigned
                .fromInt(store.getValueInt(Values.SEARCH_FAILS.getAddress()));
            if (searchFails.isPresent()) {
                builder.setSearchFails(searchFails);
            }
            // Parses with the same utility that formatted the value in store(). An entry it cannot
            // parse leaves lastSearchTime empty.
            final PbOptional<DateTime> lastSearchTime = AnmMonitorDateTimeUtils
                .fromString(store.getValue(Values.LAST_SEARCH_TIME.getAddress()));
            if (lastSearchTime.isPresent()) {
                builder.setLastSearchTime(lastSearchTime);
            }
            // Only overrides the default false when the store actually holds the flag.
            final PbOptional<Boolean> filterActive = store
                .getValueBool(Values.FILTER_ACTIVE.getAddress());
            if (filterActive.isPresent()) {
                builder.setFilterActive(filterActive.get());
            }
            final PbOptional<String> filterErrorDescription = store
                .getValue(Values.FILTER_ERROR_DESCRIPTION.getAddress());
            if (filterErrorDescription.isPresent()) {
                // Passes the unwrapped string to the String overload, which wraps it again. The
                // result is the same as passing the optional directly.
                builder.setFilterErrorDescription(filterErrorDescription.get());
            }
            final PbOptional<Integer> filterErrorPosition = store
                .getValueInt(Values.FILTER_ERROR_POSITION.getAddress());
            if (filterErrorPosition.isPresent()) {
                // get() yields an Integer, which selects the Integer overload rather than the
                // optional one.
                builder.setFilterErrorPosition(filterErrorPosition.get());
            }

            // The caller may change the builder further before calling build.
            return builder;
        }

        /**
         * Every optional starts empty, so a field that is never set builds as empty and is left
         * out of the store.
         */
        private PbOptional<String> comment = PbOptional.empty();
        private PbOptional<CsObjectRecordName> objectRecordName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkObjectRecordName = PbOptional.empty();
        private PbOptional<Boolean> networkUp = PbOptional.empty();
        private PbOptional<String> hostname = PbOptional.empty();
        private PbOptional<String> resourceUrl = PbOptional.empty();
        private PbOptional<String> applicationName = PbOptional.empty();
        private PbOptional<MsgraphApiVersion> msgraphApiVersion = PbOptional.empty();
        private PbOptional<Boolean> oauthAutoRefresh = PbOptional.empty();
        private PbOptional<PbIntUnsigned> pageSize = PbOptional.empty();
        private PbOptional<PbIntUnsigned> cacheDuration = PbOptional.empty();
        private PbOptional<AadState> status = PbOptional.empty();
        private PbOptional<AadCacheState> cacheState = PbOptional.empty();
        private PbOptional<PbLongUnsigned> searchCount = PbOptional.empty();
        private PbOptional<PbIntUnsigned> searchFails = PbOptional.empty();
        private PbOptional<DateTime> lastSearchTime = PbOptional.empty();
        /**
         * Unlike the other fields this has no absent state; it starts as false.
         */
        private boolean filterActive = false;
        private PbOptional<String> filterErrorDescription = PbOptional.empty();
        private PbOptional<Integer> filterErrorPosition = PbOptional.empty();

        /**
         * Private, so outside code gets builders only through newInstance, copyOf or restore.
         */
        private Builder() {
            // nothing to do
        }

        /**
         * Takes over the source's fields by reference; since they are immutable Optionals and a
         * boolean, the builder and the source stay independent.
         */
        private Builder(final AadStatus source) {
            PbArguments.checkNotNull(source, "source");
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

        /**
         * Builder getters return the current value, including any empty optional, so callers can
         * inspect a builder before building it.
         */
        public PbOptional<String> getComment() {
            return this.comment;
        }

        /**
         * Passing an empty Optional clears the field; null is rejected. The other Optional setters
         * follow the same rule.
         */
        public Builder setComment(final PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        /**
         * Shortcut for a present value; Optional.of is expected to reject a null argument, so an
         * empty value needs the Optional overload.
         */
        public Builder setComment(final String comment) {
            return setComment(PbOptional.of(comment));
        }

        public PbOptional<CsObjectRecordName> getObjectRecordName() {
            return this.objectRecordName;
        }

        /**
         * Stores the given optional as it is. An empty one clears a previously set record name.
         */
        public Builder setObjectRecordName(final PbOptional<CsObjectRecordName> objectRecordName) {
            PbArguments.checkNotNull(objectRecordName, "objectRecordName");
            this.objectRecordName = objectRecordName;
            return this;
        }

        public Builder setObjectRecordName(final CsObjectRecordName objectRecordName) {
            return setObjectRecordName(PbOptional.of(objectRecordName));
        }

        /**
         * Builds the record name from its text form through CsObjectRecordName.newInstance.
         */
        public Builder setObjectRecordName(final String objectRecordName) {
            // The text is converted by CsObjectRecordName.newInstance and then passed through the
            // record-name overload, which wraps it and reaches the null-checked optional setter.
            return setObjectRecordName(CsObjectRecordName.newInstance(objectRecordName));
        }

        public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
            return this.networkObjectRecordName;
        }

        public Builder setNetworkObjectRecordName(
            final PbOptional<CsObjectRecordName> networkObjectRecordName) {
            PbArguments.checkNotNull(networkObjectRecordName, "networkObjectRecordName");
            this.networkObjectRecordName = networkObjectRecordName;
            return this;
        }

        public Builder setNetworkObjectRecordName(
            final CsObjectRecordName networkObjectRecordName) {
            return setNetworkObjectRecordName(PbOptional.of(networkObjectRecordName));
        }

        /**
         * Goes through the same chain as the object record name: text to record name, then to an
         * optional, then to the checked setter.
         */
        public Builder setNetworkObjectRecordName(final String networkObjectRecordName) {
            return setNetworkObjectRecordName(
                CsObjectRecordName.newInstance(networkObjectRecordName));
        }

        public PbOptional<Boolean> getNetworkUp() {
            return this.networkUp;
        }

        public Builder setNetworkUp(final PbOptional<Boolean> networkUp) {
            PbArguments.checkNotNull(networkUp, "networkUp");
            this.networkUp = networkUp;
            return this;
        }

        /**
         * Wraps the boxed value. The primitive overload below reaches this one through
         * Boolean.valueOf.
         */
        public Builder setNetworkUp(final Boolean networkUp) {
            return setNetworkUp(PbOptional.of(networkUp));
        }

        /**
         * The primitive overloads box the value and always set it as present.
         */
        public Builder setNetworkUp(final boolean networkUp) {
            return setNetworkUp(Boolean.valueOf(networkUp));
        }

        public PbOptional<Boolean> getOauthAutoRefresh() {
            return this.oauthAutoRefresh;
        }

        public Builder setOauthAutoRefresh(final PbOptional<Boolean> oauthAutoRefresh) {
            PbArguments.checkNotNull(oauthAutoRefresh, "oauthAutoRefresh");
            this.oauthAutoRefresh = oauthAutoRefresh;
            return this;
        }

        public Builder setOauthAutoRefresh(final Boolean oauthAutoRefresh) {
            return setOauthAutoRefresh(PbOptional.of(oauthAutoRefresh));
        }

        /**
         * Boxes through Boolean.valueOf and then wraps, so the flag is always set as present.
         */
        public Builder setOauthAutoRefresh(final boolean oauthAutoRefresh) {
            return setOauthAutoRefresh(Boolean.valueOf(oauthAutoRefresh));
        }

        public PbOptional<String> getHostname() {
            return this.hostname;
        }

        public Builder setHostname(final PbOptional<String> hostname) {
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(final String hostname) {
            return setHostname(PbOptional.of(hostname));
        }

        public PbOptional<String> getResourceUrl() {
            return this.resourceUrl;
        }

        public Builder setResourceUrl(final PbOptional<String> resourceUrl) {
            PbArguments.checkNotNull(resourceUrl, "resourceUrl");
            this.resourceUrl = resourceUrl;
            return this;
        }

        public Builder setResourceUrl(final String resourceUrl) {
            return setResourceUrl(PbOptional.of(resourceUrl));
        }

        public PbOptional<String> getApplicationName() {
            return this.applicationName;
        }

        public Builder setApplicationName(final PbOptional<String> applicationName) {
            PbArguments.checkNotNull(applicationName, "applicationName");
            this.applicationName = applicationName;
            return this;
        }

        public Builder setApplicationName(final String applicationName) {
            return setApplicationName(PbOptional.of(applicationName));
        }

        public PbOptional<MsgraphApiVersion> getMsgraphApiVersion() {
            return this.msgraphApiVersion;
        }

        public Builder setMsgraphApiVersion(
            final PbOptional<MsgraphApiVersion> msgraphApiVersion) {
            PbArguments.checkNotNull(msgraphApiVersion, "msgraphApiVersion");
            this.msgraphApiVersion = msgraphApiVersion;
            return this;
        }

        public Builder setMsgraphApiVersion(final MsgraphApiVersion msgraphApiVersion) {
            return setMsgraphApiVersion(PbOptional.of(msgraphApiVersion));
        }

        public PbOptional<PbIntUnsigned> getPageSize() {
            return this.pageSize;
        }

        /**
         * Null is rejected, but an empty optional is accepted and removes pageSize from later
         * stores.
         */
        public Builder setPageSize(final PbOptional<PbIntUnsigned> pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(final PbIntUnsigned pageSize) {
            return setPageSize(PbOptional.of(pageSize));
        }

        /**
         * Wraps the int through Count.valueOf; the same applies to cacheDuration and searchFails.
         */
        public Builder setPageSize(final int pageSize) {
            return setPageSize(PbIntUnsigned.valueOf(pageSize));
        }

        public PbOptional<PbIntUnsigned> getCacheDuration() {
            return this.cacheDuration;
        }

        public Builder setCacheDuration(final PbOptional<PbIntUnsigned> cacheDuration) {
            PbArguments.checkNotNull(cacheDuration, "cacheDuration");
            this.cacheDuration = cacheDuration;
            return this;
        }

        public Builder setCacheDuration(final PbIntUnsigned cacheDuration) {
            return setCacheDuration(PbOptional.of(cacheDuration));
        }

        public Builder setCacheDuration(final int cacheDuration) {
            // The int travels int to PbIntUnsigned.valueOf, then to PbOptional.of, then to the
            // checked optional setter, exactly like the page size overload.
            return setCacheDuration(PbIntUnsigned.valueOf(cacheDuration));
        }

        public PbOptional<AadState> getStatus() {
            return this.status;
        }

        public Builder setStatus(final PbOptional<AadState> status) {
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public Builder setStatus(final AadState status) {
            return setStatus(PbOptional.of(status));
        }

        public PbOptional<AadCacheState> getCacheState() {
            return this.cacheState;
        }

        /**
         * An empty optional here leaves no aadCacheState entry when stored.
         */
        public Builder setCacheState(final PbOptional<AadCacheState> cacheState) {
            PbArguments.checkNotNull(cacheState, "cacheState");
            this.cacheState = cacheState;
            return this;
        }

        public Builder setCacheState(final AadCacheState cacheState) {
            return setCacheState(PbOptional.of(cacheState));
        }

        public PbOptional<PbLongUnsigned> getSearchCount() {
            return this.searchCount;
        }

        public Builder setSearchCount(final PbOptional<PbLongUnsigned> searchCount) {
            PbArguments.checkNotNull(searchCount, "searchCount");
            this.searchCount = searchCount;
            return this;
        }

        public Builder setSearchCount(final PbLongUnsigned searchCount) {
            return setSearchCount(PbOptional.of(searchCount));
        }

        /**
         * Wraps the long through Count64.valueOf.
         */
        public Builder setSearchCount(final long searchCount) {
            return setSearchCount(PbLongUnsigned.valueOf(searchCount));
        }

        public PbOptional<PbIntUnsigned> getSearchFails() {
            return this.searchFails;
        }

        public Builder setSearchFails(final PbOptional<PbIntUnsigned> searchFails) {
            PbArguments.checkNotNull(searchFails, "searchFails");
            this.searchFails = searchFails;
            return this;
        }

        public Builder setSearchFails(final PbIntUnsigned searchFails) {
            return setSearchFails(PbOptional.of(searchFails));
        }

        /**
         * Same int path as the page size and cache duration overloads; the value ends up stored as
         * an int through intValue.
         */
        public Builder setSearchFails(final int searchFails) {
            return setSearchFails(PbIntUnsigned.valueOf(searchFails));
        }

        public PbOptional<DateTime> getLastSearchTime() {
            return this.lastSearchTime;
        }

        public Builder setLastSearchTime(final PbOptional<DateTime> lastSearchTime) {
            PbArguments.checkNotNull(lastSearchTime, "lastSearchTime");
            this.lastSearchTime = lastSearchTime;
            return this;
        }

        public Builder setLastSearchTime(final DateTime lastSearchTime) {
            return setLastSearchTime(PbOptional.of(lastSearchTime));
        }

        public boolean isFilterActive() {
            return this.filterActive;
        }

        /**
         * Plain flag with no empty state, so there is no null check.
         */
        public Builder setFilterActive(final boolean filterActive) {
            // Overwrites unconditionally; clearing the flag means passing false.
            this.filterActive = filterActive;
            return this;
        }

        public PbOptional<String> getFilterErrorDescription() {
            return this.filterErrorDescription;
        }

        public Builder setFilterErrorDescription(
            final PbOptional<String> filterErrorDescription) {
            PbArguments.checkNotNull(filterErrorDescription, "filterErrorDescription");
            this.filterErrorDescription = filterErrorDescription;
            return this;
        }

        public Builder setFilterErrorDescription(final String filterErrorDescription) {
            return setFilterErrorDescription(PbOptional.of(filterErrorDescription));
        }

        public PbOptional<Integer> getFilterErrorPosition() {
            return this.filterErrorPosition;
        }

        public Builder setFilterErrorPosition(final PbOptional<Integer> filterErrorPosition) {
            PbArguments.checkNotNull(filterErrorPosition, "filterErrorPosition");
            this.filterErrorPosition = filterErrorPosition;
            return this;
        }

        /**
         * There is no primitive int overload, but int arguments reach this one through autoboxing.
         */
        public Builder setFilterErrorPosition(final Integer filterErrorPosition) {
            return setFilterErrorPosition(PbOptional.of(filterErrorPosition));
        }

        public AadStatus build() {
            // Each call makes a new instance from the builder's current fields. Repeated builds
            // are equal but distinct, and the builder stays usable afterwards.
            return new AadStatus(this);
        }

        /**
         * Builds a temporary instance only to produce its store.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Hash and equality of a builder follow the status it would build at this moment, so they
         * change whenever a setter is called; a builder used as a hash key must not be modified
         * afterwards.
         */
        @Override
        public int hashCode() {
            // Because a new instance is built on every call, its cached hash is thrown away, and
            // the hash is recomputed each time the builder is asked.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // Identity shortcut that avoids building two instances when comparing a builder with
            // itself.
            if (this == obj) {
                return true;
            }
            // A Builder never equals a built AadStatus, even when their fields match.
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Builds both sides and compares the results, so two builders are equal whenever they
            // would build equal statuses.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // The text shows the flat stored form of the status the builder would currently build.
            return build().toString();
        }
    }

    /**
     * Store keys for each field. The strings are the persisted names that restore looks up, so
     * renaming one makes earlier stores lose that field on restore.
     */
    private enum Values implements PbStoreField {
        /**
         * The declaration order of these constants plays no role: store and restore address each
         * key by name, not by position.
         */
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

        /**
         * Created once per constant when the enum is initialised, so every getAddress call returns
         * the same address object.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Rejects a null name before converting it into a store address.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Store and restore both obtain their keys here, so a field's read and write always
            // use the same address.
            return this.address;
        }
    }
}
