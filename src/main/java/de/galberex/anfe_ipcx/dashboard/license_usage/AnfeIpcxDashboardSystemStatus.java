/*
 * Holds an immutable set of ten optional unsigned counters and converts it to and from a PbStore
 * keyed by field name. The counters cover licenses, in-use and installed session counts for
 * several session kinds, and a days-until-expiry figure. Instances come from the nested Builder:
 * build() hands the builder to the constructor, which copies its ten PbOptional fields into final
 * fields, and newBuilder() copies them back for editing. restore reads a store into a builder, and
 * store() writes an int entry for each present field and skips empty ones, so absent and stored
 * values stay distinct across a round trip. equals, hashCode and toString all follow the same ten
 * fields, and toString prints the store form.
 */
package de.galberex.anfe_ipcx.dashboard.license_usage;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Every builder setter passes its argument through PbArguments.checkNotNull, and the builder
 * defaults are PbOptional.empty(). hashCode, equals and store call methods on each field with no
 * null check of their own, so they depend on that.
 */
public class AnfeIpcxDashboardSystemStatus implements PbToStoreConvertible {
    /**
     * Built from a fresh builder, so all ten fields are empty and store() on it writes no values;
     * a builder with no setter calls builds an instance equal to this one.
     */
    private static final AnfeIpcxDashboardSystemStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardSystemStatus(Builder.newInstance());

    private final PbOptional<PbIntUnsigned> licensesInstalled;
    private final PbOptional<PbIntUnsigned> sessionsInUse;
    private final PbOptional<PbIntUnsigned> sessionsInstalled;
    private final PbOptional<PbIntUnsigned> recordingSessionsInUse;
    private final PbOptional<PbIntUnsigned> recordingSessionsInstalled;
    private final PbOptional<PbIntUnsigned> teamsLmoSessionsInUse;
    private final PbOptional<PbIntUnsigned> teamsLmoSessionsInstalled;
    private final PbOptional<PbIntUnsigned> webrtcClientSiteSessionsInUse;
    private final PbOptional<PbIntUnsigned> webrtcClientSessionsInstalled;
    private final PbOptional<PbIntUnsigned> nextExpiresInDays;

    /**
     * Cached hashCode result, where 0 means not yet computed. A field set whose hash really comes
     * out as 0 is recomputed on every call. The cache is neither volatile nor synchronized and is
     * only ever assigned the value derived from the final fields.
     */
    private int hash;

    public static AnfeIpcxDashboardSystemStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); see Builder.restore for how entries missing
     * from the store become empty fields.
     */
    public static AnfeIpcxDashboardSystemStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Reads the builder's field values once, at construction; later setter calls on that builder
     * replace the builder's references and do not reach this instance, whose fields are final. The
     * builder is checked before any field is read.
     */
    public AnfeIpcxDashboardSystemStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.licensesInstalled = builder.licensesInstalled;
        this.sessionsInUse = builder.sessionsInUse;
        this.sessionsInstalled = builder.sessionsInstalled;
        this.recordingSessionsInUse = builder.recordingSessionsInUse;
        this.recordingSessionsInstalled = builder.recordingSessionsInstalled;
        this.teamsLmoSessionsInUse = builder.teamsLmoSessionsInUse;
        this.teamsLmoSessionsInstalled = builder.teamsLmoSessionsInstalled;
        this.webrtcClientSiteSessionsInUse = builder.webrtcClientSiteSessionsInUse;
        this.webrtcClientSessionsInstalled = builder.webrtcClientSessionsInstalled;
        this.nextExpiresInDays = builder.nextExpiresInDays;
    }

    /**
     * Each getter returns the field's PbOptional itself; an empty one means the value was never
     * set, was cleared with an empty optional, or was missing from a restored store.
     */
    public PbOptional<PbIntUnsigned> getLicensesInstalled() {
        return licensesInstalled;
    }

    public PbOptional<PbIntUnsigned> getSessionsInUse() {
        return sessionsInUse;
    }

    public PbOptional<PbIntUnsigned> getSessionsInstalled() {
        return sessionsInstalled;
    }

    public PbOptional<PbIntUnsigned> getRecordingSessionsInUse() {
        return recordingSessionsInUse;
    }

    public PbOptional<PbIntUnsigned> getRecordingSessionsInstalled() {
        return recordingSessionsInstalled;
    }

    public PbOptional<PbIntUnsigned> getTeamsLmoSessionsInUse() {
        return teamsLmoSessionsInUse;
    }

    public PbOptional<PbIntUnsigned> getTeamsLmoSessionsInstalled() {
        return teamsLmoSessionsInstalled;
    }

    public PbOptional<PbIntUnsigned> getWebrtcClientSiteSessionsInUse() {
        return webrtcClientSiteSessionsInUse;
    }

    public PbOptional<PbIntUnsigned> getWebrtcClientSessionsInstalled() {
        return webrtcClientSessionsInstalled;
    }

    public PbOptional<PbIntUnsigned> getNextExpiresInDays() {
        return nextExpiresInDays;
    }

    /**
     * Writes one int entry per present field, at the address its Values constant holds, in
     * declaration order. Empty fields leave no entry, which Builder.restore turns back into empty
     * fields. Example: with only sessionsInUse set to 3, only the sessionsInUse entry is written,
     * with value 3.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (licensesInstalled.isPresent()) {
            storeBuilder.setValueInt(Values.LICENSES_INSTALLED.getAddress(), licensesInstalled.get().intValue());
        }
        if (sessionsInUse.isPresent()) {
            storeBuilder.setValueInt(Values.SESSIONS_IN_USE.getAddress(), sessionsInUse.get().intValue());
        }
        if (sessionsInstalled.isPresent()) {
            storeBuilder.setValueInt(Values.SESSIONS_INSTALLED.getAddress(), sessionsInstalled.get().intValue());
        }
        if (recordingSessionsInUse.isPresent()) {
            storeBuilder.setValueInt(Values.RECORDING_SESSIONS_IN_USE.getAddress(), recordingSessionsInUse.get().intValue());
        }
        if (recordingSessionsInstalled.isPresent()) {
            storeBuilder.setValueInt(Values.RECORDING_SESSIONS_INSTALLED.getAddress(), recordingSessionsInstalled.get().intValue());
        }
        if (teamsLmoSessionsInUse.isPresent()) {
            storeBuilder.setValueInt(Values.TEAMS_LMO_SESSIONS_IN_USE.getAddress(), teamsLmoSessionsInUse.get().intValue());
        }
        if (teamsLmoSessionsInstalled.isPresent()) {
            storeBuilder.setValueInt(Values.TEAMS_LMO_SESSIONS_INSTALLED.getAddress(), teamsLmoSessionsInstalled.get().intValue());
        }
        if (webrtcClientSiteSessionsInUse.isPresent()) {
            storeBuilder.setValueInt(Values.WEBRTC_CLIENT_SITE_SESSIONS_IN_USE.getAddress(), webrtcClientSiteSessionsInUse.get().intValue());
        }
        if (webrtcClientSessionsInstalled.isPresent()) {
            storeBuilder.setValueInt(Values.WEBRTC_CLIENT_SESSIONS_INSTALLED.getAddress(), webrtcClientSessionsInstalled.get().intValue());
        }
        if (nextExpiresInDays.isPresent()) {
            storeBuilder.setValueInt(Values.NEXT_EXPIRES_IN_DAYS.getAddress(), nextExpiresInDays.get().intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's fields; since the fields are final, this is
     * the way to derive a changed copy.
     */
    public AnfeIpcxDashboardSystemStatus.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached non-zero value is returned without touching the fields.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier fold starting from 1, in field declaration order. Example: if
            // licensesInstalled hashes to 5 and sessionsInUse to 2, the result runs 31*1+5=36,
            // then 31*36+2=1118, and so on through all ten fields. Overflow just wraps in int
            // arithmetic.
            result = prime * result + licensesInstalled.hashCode();
            result = prime * result + sessionsInUse.hashCode();
            result = prime * result + sessionsInstalled.hashCode();
            result = prime * result + recordingSessionsInUse.hashCode();
            result = prime * result + recordingSessionsInstalled.hashCode();
            result = prime * result + teamsLmoSessionsInUse.hashCode();
            result = prime * result + teamsLmoSessionsInstalled.hashCode();
            result = prime * result + webrtcClientSiteSessionsInUse.hashCode();
            result = prime * result + webrtcClientSessionsInstalled.hashCode();
            result = prime * result + nextExpiresInDays.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxDashboardSystemStatus)) {
            return false;
        }
        AnfeIpcxDashboardSystemStatus other = (AnfeIpcxDashboardSystemStatus) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, because
        // equal field sets give equal hashes. A zero cache on either side skips this shortcut and
        // falls through to the field checks.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in the same order hashCode folds them, and the first mismatch
        // returns false; two empty optionals in the same field must compare equal for instances to
        // match.
        if (!licensesInstalled.equals(other.licensesInstalled)) {
            return false;
        }
        if (!sessionsInUse.equals(other.sessionsInUse)) {
            return false;
        }
        if (!sessionsInstalled.equals(other.sessionsInstalled)) {
            return false;
        }
        if (!recordingSessionsInUse.equals(other.recordingSessionsInUse)) {
            return false;
        }
        if (!recordingSessionsInstalled.equals(other.recordingSessionsInstalled)) {
            return false;
        }
        if (!teamsLmoSessionsInUse.equals(other.teamsLmoSessionsInUse)) {
            return false;
        }
        if (!teamsLmoSessionsInstalled.equals(other.teamsLmoSessionsInstalled)) {
            return false;
        }
        if (!webrtcClientSiteSessionsInUse.equals(other.webrtcClientSiteSessionsInUse)) {
            return false;
        }
        if (!webrtcClientSessionsInstalled.equals(other.webrtcClientSessionsInstalled)) {
            return false;
        }
        if (!nextExpiresInDays.equals(other.nextExpiresInDays)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the store form built with TO_STRING_INSTANCE options, so only present fields
        // appear in the text.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable and unsynchronized; every setter returns this for chaining, and the builder stays
     * usable after build().
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardSystemStatus source) {
            return new Builder(source);
        }

        /**
         * For each field, reads the int at its address, passes it through PbIntUnsigned.fromInt
         * and sets the field only when that result is present; otherwise the field keeps its empty
         * default. Example: a store holding only a nextExpiresInDays entry gives a builder with
         * that one field present and nine empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            // Uses the same Values address that store() writes to, which is what lets store and
            // restore round-trip.
            PbOptional<PbIntUnsigned> licensesInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSES_INSTALLED.getAddress()));
            if (licensesInstalled.isPresent()) {
                builder.setLicensesInstalled(licensesInstalled.get());
            }
            PbOptional<PbIntUnsigned> sessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_IN_USE.getAddress()));
            if (sessionsInUse.isPresent()) {
                builder.setSessionsInUse(sessionsInUse.get());
            }
            PbOptional<PbIntUnsigned> sessionsInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_INSTALLED.getAddress()));
            if (sessionsInstalled.isPresent()) {
                builder.setSessionsInstalled(sessionsInstalled.get());
            }
            PbOptional<PbIntUnsigned> recordingSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.RECORDING_SESSIONS_IN_USE.getAddress()));
            if (recordingSessionsInUse.isPresent()) {
                builder.setRecordingSessionsInUse(recordingSessionsInUse.get());
            }
            PbOptional<PbIntUnsigned> recordingSessionsInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.RECORDING_SESSIONS_INSTALLED.getAddress()));
            if (recordingSessionsInstalled.isPresent()) {
                builder.setRecordingSessionsInstalled(recordingSessionsInstalled.get());
            }
            PbOptional<PbIntUnsigned> teamsLmoSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.TEAMS_LMO_SESSIONS_IN_USE.getAddress()));
            if (teamsLmoSessionsInUse.isPresent()) {
                builder.setTeamsLmoSessionsInUse(teamsLmoSessionsInUse.get());
            }
            PbOptional<PbIntUnsigned> teamsLmoSessionsInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.TEAMS_LMO_SESSIONS_INSTALLED.getAddress()));
            if (teamsLmoSessionsInstalled.isPresent()) {
                builder.setTeamsLmoSessionsInstalled(teamsLmoSessionsInstalled.get());
            }
            PbOptional<PbIntUnsigned> webrtcClientSiteSessionsInUse = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENT_SITE_SESSIONS_IN_USE.getAddress()));
            if (webrtcClientSiteSessionsInUse.isPresent()) {
                builder.setWebrtcClientSiteSessionsInUse(webrtcClientSiteSessionsInUse.get());
            }
            PbOptional<PbIntUnsigned> webrtcClientSessionsInstalled = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENT_SESSIONS_INSTALLED.getAddress()));
            if (webrtcClientSessionsInstalled.isPresent()) {
                builder.setWebrtcClientSessionsInstalled(webrtcClientSessionsInstalled.get());
            }
            PbOptional<PbIntUnsigned> nextExpiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.NEXT_EXPIRES_IN_DAYS.getAddress()));
            if (nextExpiresInDays.isPresent()) {
                builder.setNextExpiresInDays(nextExpiresInDays.get());
            }
            return builder;
        }

        /**
         * Empty defaults mean a builder with no setter calls builds an instance with no values,
         * equal to DEFAULT_INSTANCE.
         */
        private PbOptional<PbIntUnsigned> licensesInstalled = PbOptional.empty();
        private PbOptional<PbIntUnsigned> sessionsInUse = PbOptional.empty();
        private PbOptional<PbIntUnsigned> sessionsInstalled = PbOptional.empty();
        private PbOptional<PbIntUnsigned> recordingSessionsInUse = PbOptional.empty();
        private PbOptional<PbIntUnsigned> recordingSessionsInstalled = PbOptional.empty();
        private PbOptional<PbIntUnsigned> teamsLmoSessionsInUse = PbOptional.empty();
        private PbOptional<PbIntUnsigned> teamsLmoSessionsInstalled = PbOptional.empty();
        private PbOptional<PbIntUnsigned> webrtcClientSiteSessionsInUse = PbOptional.empty();
        private PbOptional<PbIntUnsigned> webrtcClientSessionsInstalled = PbOptional.empty();
        private PbOptional<PbIntUnsigned> nextExpiresInDays = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes the source's PbOptional references as they are, without copying. Setters later
         * replace references inside the builder and leave the source instance untouched.
         */
        private Builder(AnfeIpcxDashboardSystemStatus source) {
            PbArguments.checkNotNull(source, "source");
            this.licensesInstalled = source.licensesInstalled;
            this.sessionsInUse = source.sessionsInUse;
            this.sessionsInstalled = source.sessionsInstalled;
            this.recordingSessionsInUse = source.recordingSessionsInUse;
            this.recordingSessionsInstalled = source.recordingSessionsInstalled;
            this.teamsLmoSessionsInUse = source.teamsLmoSessionsInUse;
            this.teamsLmoSessionsInstalled = source.teamsLmoSessionsInstalled;
            this.webrtcClientSiteSessionsInUse = source.webrtcClientSiteSessionsInUse;
            this.webrtcClientSessionsInstalled = source.webrtcClientSessionsInstalled;
            this.nextExpiresInDays = source.nextExpiresInDays;
        }

        /**
         * Returns whatever the latest setter stored, or the empty default.
         */
        public PbOptional<PbIntUnsigned> getLicensesInstalled() {
            return licensesInstalled;
        }

        /**
         * Accepts an empty PbOptional, which clears the field, so this overload is how a caller
         * removes a value. The argument goes through checkNotNull before it is stored.
         */
        public Builder setLicensesInstalled(PbOptional<PbIntUnsigned> licensesInstalled) {
            PbArguments.checkNotNull(licensesInstalled, "licensesInstalled");
            this.licensesInstalled = licensesInstalled;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and routes through the optional overload, so both
         * paths share the same check; the other nine field pairs below follow this pattern.
         */
        public Builder setLicensesInstalled(PbIntUnsigned licensesInstalled) {
            return setLicensesInstalled(PbOptional.of(licensesInstalled));
        }

        public PbOptional<PbIntUnsigned> getSessionsInUse() {
            return sessionsInUse;
        }

        public Builder setSessionsInUse(PbOptional<PbIntUnsigned> sessionsInUse) {
            PbArguments.checkNotNull(sessionsInUse, "sessionsInUse");
            this.sessionsInUse = sessionsInUse;
            return this;
        }

        public Builder setSessionsInUse(PbIntUnsigned sessionsInUse) {
            return setSessionsInUse(PbOptional.of(sessionsInUse));
        }

        public PbOptional<PbIntUnsigned> getSessionsInstalled() {
            return sessionsInstalled;
        }

        public Builder setSessionsInstalled(PbOptional<PbIntUnsigned> sessionsInstalled) {
            PbArguments.checkNotNull(sessionsInstalled, "sessionsInstalled");
            this.sessionsInstalled = sessionsInstalled;
            return this;
        }

        public Builder setSessionsInstalled(PbIntUnsigned sessionsInstalled) {
            return setSessionsInstalled(PbOptional.of(sessionsInstalled));
        }

        public PbOptional<PbIntUnsigned> getRecordingSessionsInUse() {
            return recordingSessionsInUse;
        }

        public Builder setRecordingSessionsInUse(PbOptional<PbIntUnsigned> recordingSessionsInUse) {
            PbArguments.checkNotNull(recordingSessionsInUse, "recordingSessionsInUse");
            this.recordingSessionsInUse = recordingSessionsInUse;
            return this;
        }

        public Builder setRecordingSessionsInUse(PbIntUnsigned recordingSessionsInUse) {
            return setRecordingSessionsInUse(PbOptional.of(recordingSessionsInUse));
        }

        public PbOptional<PbIntUnsigned> getRecordingSessionsInstalled() {
            return recordingSessionsInstalled;
        }

        public Builder setRecordingSessionsInstalled(PbOptional<PbIntUnsigned> recordingSessionsInstalled) {
            PbArguments.checkNotNull(recordingSessionsInstalled, "recordingSessionsInstalled");
            this.recordingSessionsInstalled = recordingSessionsInstalled;
            return this;
        }

        public Builder setRecordingSessionsInstalled(PbIntUnsigned recordingSessionsInstalled) {
            return setRecordingSessionsInstalled(PbOptional.of(recordingSessionsInstalled));
        }

        public PbOptional<PbIntUnsigned> getTeamsLmoSessionsInUse() {
            return teamsLmoSessionsInUse;
        }

        public Builder setTeamsLmoSessionsInUse(PbOptional<PbIntUnsigned> teamsLmoSessionsInUse) {
            PbArguments.checkNotNull(teamsLmoSessionsInUse, "teamsLmoSessionsInUse");
            this.teamsLmoSessionsInUse = teamsLmoSessionsInUse;
            return this;
        }

        public Builder setTeamsLmoSessionsInUse(PbIntUnsigned teamsLmoSessionsInUse) {
            return setTeamsLmoSessionsInUse(PbOptional.of(teamsLmoSessionsInUse));
        }

        public PbOptional<PbIntUnsigned> getTeamsLmoSessionsInstalled() {
            return teamsLmoSessionsInstalled;
        }

        public Builder setTeamsLmoSessionsInstalled(PbOptional<PbIntUnsigned> teamsLmoSessionsInstalled) {
            PbArguments.checkNotNull(teamsLmoSessionsInstalled, "teamsLmoSessionsInstalled");
            this.teamsLmoSessionsInstalled = teamsLmoSessionsInstalled;
            return this;
        }

        public Builder setTeamsLmoSessionsInstalled(PbIntUnsigned teamsLmoSessionsInstalled) {
            return setTeamsLmoSessionsInstalled(PbOptional.of(teamsLmoSessionsInstalled));
        }

        public PbOptional<PbIntUnsigned> getWebrtcClientSiteSessionsInUse() {
            return webrtcClientSiteSessionsInUse;
        }

        public Builder setWebrtcClientSiteSessionsInUse(PbOptional<PbIntUnsigned> webrtcClientSiteSessionsInUse) {
            PbArguments.checkNotNull(webrtcClientSiteSessionsInUse, "webrtcClientSiteSessionsInUse");
            this.webrtcClientSiteSessionsInUse = webrtcClientSiteSessionsInUse;
            return this;
        }

        public Builder setWebrtcClientSiteSessionsInUse(PbIntUnsigned webrtcClientSiteSessionsInUse) {
            return setWebrtcClientSiteSessionsInUse(PbOptional.of(webrtcClientSiteSessionsInUse));
        }

        public PbOptional<PbIntUnsigned> getWebrtcClientSessionsInstalled() {
            return webrtcClientSessionsInstalled;
        }

        public Builder setWebrtcClientSessionsInstalled(PbOptional<PbIntUnsigned> webrtcClientSessionsInstalled) {
            PbArguments.checkNotNull(webrtcClientSessionsInstalled, "webrtcClientSessionsInstalled");
            this.webrtcClientSessionsInstalled = webrtcClientSessionsInstalled;
            return this;
        }

        public Builder setWebrtcClientSessionsInstalled(PbIntUnsigned webrtcClientSessionsInstalled) {
            return setWebrtcClientSessionsInstalled(PbOptional.of(webrtcClientSessionsInstalled));
        }

        public PbOptional<PbIntUnsigned> getNextExpiresInDays() {
            return nextExpiresInDays;
        }

        /**
         * As with the other fields, passing an empty optional here makes store() omit the
         * nextExpiresInDays entry entirely rather than write a value.
         */
        public Builder setNextExpiresInDays(PbOptional<PbIntUnsigned> nextExpiresInDays) {
            PbArguments.checkNotNull(nextExpiresInDays, "nextExpiresInDays");
            this.nextExpiresInDays = nextExpiresInDays;
            return this;
        }

        public Builder setNextExpiresInDays(PbIntUnsigned nextExpiresInDays) {
            return setNextExpiresInDays(PbOptional.of(nextExpiresInDays));
        }

        /**
         * Each call creates a new instance from the current fields, so one builder can produce
         * several instances between setter calls.
         */
        public AnfeIpcxDashboardSystemStatus build() {
            return new AnfeIpcxDashboardSystemStatus(this);
        }

        /**
         * Builds a throwaway instance and stores it, so the output always matches
         * build().store(options) at that moment.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the hash follows the builder's current
            // fields. Changing a builder after putting it in a hash-based collection changes its
            // hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AnfeIpcxDashboardSystemStatus.Builder)) {
                return false;
            }
            AnfeIpcxDashboardSystemStatus.Builder other = (Builder) obj;
            // Two builders are equal when they would build equal instances. A builder never equals
            // an AnfeIpcxDashboardSystemStatus instance, because the type check above accepts only
            // builders.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the instance this builder would build now.
            return build().toString();
        }
    }

    /**
     * Maps each field to its store address. The constructor string is the key that store writes
     * and restore reads, so changing one means stores written under the old key restore that field
     * as empty.
     */
    private enum Values implements PbStoreField {
        LICENSES_INSTALLED("licensesInstalled"),
        SESSIONS_IN_USE("sessionsInUse"),
        SESSIONS_INSTALLED("sessionsInstalled"),
        RECORDING_SESSIONS_IN_USE("recordingSessionsInUse"),
        RECORDING_SESSIONS_INSTALLED("recordingSessionsInstalled"),
        TEAMS_LMO_SESSIONS_IN_USE("teamsLmoSessionsInUse"),
        TEAMS_LMO_SESSIONS_INSTALLED("teamsLmoSessionsInstalled"),
        WEBRTC_CLIENT_SITE_SESSIONS_IN_USE("webrtcClientSiteSessionsInUse"),
        WEBRTC_CLIENT_SESSIONS_INSTALLED("webrtcClientSessionsInstalled"),
        NEXT_EXPIRES_IN_DAYS("nextExpiresInDays");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant when the enum initializes and is shared by
            // every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
