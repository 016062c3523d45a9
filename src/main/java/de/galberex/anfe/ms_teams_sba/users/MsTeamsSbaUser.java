/*
 * Holds one user record (an id, a SIP URI and two optional timestamps) as an immutable value that
 * is made only through its nested Builder. The Builder gathers fields one at a time, or reads them
 * back from a PbStore or a JsonObject, and build copies them into a new instance. The instance
 * writes itself out again through store and toJson, using the keys of the Values and Json enums,
 * and newBuilder starts a Builder from its current fields for edits.
 */
package de.galberex.anfe.ms_teams_sba.users;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaDateTimeUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("checkstyle:membername")
public final class MsTeamsSbaUser {

    /**
     * Built from a fresh Builder, so both strings are empty and both timestamps absent; every
     * caller of getDefaultInstance gets this one shared object.
     */
    private static final MsTeamsSbaUser DEFAULT_INSTANCE = new MsTeamsSbaUser(Builder.newInstance());

    public static MsTeamsSbaUser getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Addresses missing from the store leave the Builder defaults in place, so a partial store
     * still yields an instance.
     */
    public static MsTeamsSbaUser restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static MsTeamsSbaUser fromJson(JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    private final String userId;
    private final String sipUri;
    private final PbOptional<DateTime> lastActiveTime;
    private final PbOptional<DateTime> lastSyncTime;
    /**
     * Cache for hashCode, where 0 means not yet computed; a hash that really works out to 0 is
     * therefore recomputed on every call.
     */
    private int hash;

    private MsTeamsSbaUser(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.userId = builder.userId;
        this.sipUri = builder.sipUri;
        this.lastActiveTime = builder.lastActiveTime;
        this.lastSyncTime = builder.lastSyncTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getSipUri() {
        return sipUri;
    }

    public PbOptional<DateTime> getLastActiveTime() {
        return lastActiveTime;
    }

    public PbOptional<DateTime> getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Absent timestamps are left out of the store entirely rather than written as empty, and
     * Builder.restore only sets a timestamp it reads back, so a store and restore round trip keeps
     * them absent.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USER_ID.getAddress(), userId);
        storeBuilder.setValue(Values.SIP_URI.getAddress(), sipUri);
        if (lastActiveTime.isPresent()) {
            storeBuilder.setValue(Values.LAST_ACTIVE_TIME.getAddress(), lastActiveTime.get());
        }
        if (lastSyncTime.isPresent()) {
            storeBuilder.setValue(Values.LAST_SYNC_TIME.getAddress(), lastSyncTime.get());
        }
        return storeBuilder.build();
    }

    /**
     * Times are written as strings by MsTeamsSbaDateTimeUtils, which Builder.fromJson also uses to
     * parse them; an absent time gets no key at all.
     */
    public JsonObject toJson() {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        builder.putString(Json.USER_ID.getKey(), userId);
        builder.putString(Json.SIP_URI.getKey(), sipUri);
        if (lastActiveTime.isPresent()) {
            builder.putString(Json.LAST_ACTIVE_TIME.getKey(), MsTeamsSbaDateTimeUtils.toString(lastActiveTime.get()));
        }
        if (lastSyncTime.isPresent()) {
            builder.putString(Json.LAST_SYNC_TIME.getKey(), MsTeamsSbaDateTimeUtils.toString(lastSyncTime.get()));
        }
        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The fields are folded in a fixed order as
        // 31*(31*(31*(31+h(userId))+h(sipUri))+h(lastActiveTime))+h(lastSyncTime), and int
        // overflow wraps silently.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + userId.hashCode();
            result = prime * result + sipUri.hashCode();
            result = prime * result + lastActiveTime.hashCode();
            result = prime * result + lastSyncTime.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaUser)) {
            return false;
        }
        final MsTeamsSbaUser other = (MsTeamsSbaUser) obj;

        // The cached hashes are compared only when both are nonzero, that is, already computed;
        // unequal hashes prove inequality, but equal ones still fall through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!userId.equals(other.userId)) {
            return false;
        }

        if (!sipUri.equals(other.sipUri)) {
            return false;
        }

        if (!lastActiveTime.equals(other.lastActiveTime)) {
            return false;
        }

        if (!lastSyncTime.equals(other.lastSyncTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Delegates to the store form, so the text uses the same addresses that store writes and
        // leaves out absent timestamps.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsTeamsSbaUser source) {
            return new Builder(source);
        }

        /**
         * Reads each of the four addresses on its own; a missing string keeps the default empty
         * string and a missing timestamp keeps the optional empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            PbOptional<String> userId = store.getValue(Values.USER_ID.getAddress());
            if (userId.isPresent()) {
                builder.setUserId(userId.get());
            }

            PbOptional<String> sipUri = store.getValue(Values.SIP_URI.getAddress());
            if (sipUri.isPresent()) {
                builder.setSipUri(sipUri.get());
            }

            // The stored value comes back as an optional and is passed whole to
            // DateTime.fromString, which yields the optional DateTime checked below.
            PbOptional<DateTime> lastActiveTime = DateTime.fromString(store.getValue(Values.LAST_ACTIVE_TIME.getAddress()));
            if (lastActiveTime.isPresent()) {
                builder.setLastActiveTime(lastActiveTime);
            }

            PbOptional<DateTime> lastSyncTime = DateTime.fromString(store.getValue(Values.LAST_SYNC_TIME.getAddress()));
            if (lastSyncTime.isPresent()) {
                builder.setLastSyncTime(lastSyncTime);
            }

            return builder;
        }

        /**
         * Mirrors restore but reads JSON keys; each block has its own scope, so the local names
         * can match the field names without clashing.
         */
        public static Builder fromJson(JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            final Builder builder = Builder.newInstance();
            {
                PbOptional<String> userId = jsonObject.getString(Json.USER_ID.getKey());
                if (userId.isPresent()) {
                    builder.setUserId(userId.get());
                }
            }
            {
                PbOptional<String> sipUri = jsonObject.getString(Json.SIP_URI.getKey());
                if (sipUri.isPresent()) {
                    builder.setSipUri(sipUri.get());
                }
            }
            {
                PbOptional<DateTime> lastActiveTime = MsTeamsSbaDateTimeUtils.fromString(jsonObject.getString(Json.LAST_ACTIVE_TIME.getKey()));
                if (lastActiveTime.isPresent()) {
                    builder.setLastActiveTime(lastActiveTime);
                }
            }
            {
                PbOptional<DateTime> lastSyncTime = MsTeamsSbaDateTimeUtils.fromString(jsonObject.getString(Json.LAST_SYNC_TIME.getKey()));
                if (lastSyncTime.isPresent()) {
                    builder.setLastSyncTime(lastSyncTime);
                }
            }

            return builder;
        }

        private String userId;
        private String sipUri;
        private PbOptional<DateTime> lastActiveTime;
        private PbOptional<DateTime> lastSyncTime;

        /**
         * Starting values that build uses for any field that is never set.
         */
        private Builder() {
            userId = "";
            sipUri = "";
            lastActiveTime = PbOptional.empty();
            lastSyncTime = PbOptional.empty();
        }

        /**
         * Takes the source's field values as they are, so a Builder from newBuilder builds an
         * instance equal to the source until a setter is called.
         */
        private Builder(MsTeamsSbaUser source) {
            PbArguments.checkNotNull(source, "source");
            this.userId = source.userId;
            this.sipUri = source.sipUri;
            this.lastActiveTime = source.lastActiveTime;
            this.lastSyncTime = source.lastSyncTime;
        }

        public String getUserId() {
            return userId;
        }

        public Builder setUserId(String userId) {
            PbArguments.checkNotNull(userId, "userId");
            this.userId = userId;
            return this;
        }

        public String getSipUri() {
            return sipUri;
        }

        public Builder setSipUri(String sipUri) {
            PbArguments.checkNotNull(sipUri, "sipUri");
            this.sipUri = sipUri;
            return this;
        }

        public PbOptional<DateTime> getLastActiveTime() {
            return lastActiveTime;
        }

        public Builder setLastActiveTime(PbOptional<DateTime> lastActiveTime) {
            PbArguments.checkNotNull(lastActiveTime, "lastActiveTime");
            this.lastActiveTime = lastActiveTime;
            return this;
        }

        /**
         * Wraps the value so that the optional overload does the assignment and its check.
         */
        public Builder setLastActiveTime(DateTime lastActiveTime) {
            return setLastActiveTime(PbOptional.of(lastActiveTime));
        }

        public PbOptional<DateTime> getLastSyncTime() {
            return lastSyncTime;
        }

        public Builder setLastSyncTime(PbOptional<DateTime> lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
            return this;
        }

        public Builder setLastSyncTime(DateTime lastSyncTime) {
            return setLastSyncTime(PbOptional.of(lastSyncTime));
        }

        /**
         * Each call makes a new instance from the current fields; because setters replace fields
         * rather than change them, later setter calls do not affect instances already built.
         */
        public MsTeamsSbaUser build() {
            return new MsTeamsSbaUser(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway instance on each call, so the result follows the current fields and
         * changes after any setter; a Builder used as a hash key must not be changed while it is
         * stored.
         */
        @Override
        public int hashCode() {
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

            Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build right now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses used by store and restore; both must use the same constants for a round trip to
     * work.
     */
    private static enum Values implements PbStoreField {

        USER_ID("userId"),
        SIP_URI("sipUri"),
        LAST_ACTIVE_TIME("lastActiveTime"),
        LAST_SYNC_TIME("lastSyncTime");

        private final PbStoreAddress address;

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
     * JSON keys for toJson and fromJson, kept as a separate enum from Values, so changing a key
     * here leaves the store addresses unchanged.
     */
    private static enum Json {

        USER_ID("userId"),
        SIP_URI("sipUri"),
        LAST_ACTIVE_TIME("lastActiveTime"),
        LAST_SYNC_TIME("lastSyncTime");

        private final String key;

        private Json(String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
