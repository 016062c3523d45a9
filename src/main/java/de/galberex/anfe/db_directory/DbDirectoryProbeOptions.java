/*
 * Immutable set of options for probing a user database directory: optional directory options, a
 * probe mode that may be left at its default, and an optional tel address, username and device ID.
 * Values are gathered in the mutable Builder and frozen by build(). store() and Builder.restore()
 * convert to and from a PbStore under the addresses defined by the Values and Stores enums.
 * toXzwo() produces the equivalent UsrdbProbeOptions. hashCode is computed lazily and cached, and
 * equals uses the cached hashes as a quick mismatch test.
 */
package de.galberex.anfe.db_directory;

import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeMode;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeOptions;

public class DbDirectoryProbeOptions {
    /**
     * Built from a fresh Builder: every optional is empty and the mode is left at its default.
     */
    static final DbDirectoryProbeOptions DEFAULT_INSTANCE = new DbDirectoryProbeOptions(Builder.newInstance());

    /**
     * The value the mode stands for while left at default. It is used when store writes defaults,
     * and is reported by getModeDefault.
     */
    private static final UsrdbProbeMode MODE_DEFAULT = UsrdbProbeMode.TEL_ADDRESS;

    public static DbDirectoryProbeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrdbProbeMode getModeDefault() {
        return MODE_DEFAULT;
    }

    public static DbDirectoryProbeOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<DbDirectoryOptions> dbOptions;
    private final PbDefaultable<UsrdbProbeMode> mode;
    private final PbOptional<TelAddress> telAddress;
    private final PbOptional<String> username;
    private final PbOptional<String> deviceId;
    /**
     * Cached hash; 0 means not yet computed. A race on it is harmless, because every thread
     * computes the same value from the final fields.
     */
    private int hash;

    /**
     * Takes the builder's current references; later builder setters replace fields rather than
     * change them, so built instances stay unaffected.
     */
    private DbDirectoryProbeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.dbOptions = builder.dbOptions;
        this.mode = builder.mode;
        this.telAddress = builder.telAddress;
        this.username = builder.username;
        this.deviceId = builder.deviceId;
    }

    public PbOptional<DbDirectoryOptions> getDbDirectoryOptions() {
        return this.dbOptions;
    }

    public PbDefaultable<UsrdbProbeMode> getMode() {
        return this.mode;
    }

    public PbOptional<TelAddress> getTelAddress() {
        return this.telAddress;
    }

    public PbOptional<String> getUsername() {
        return this.username;
    }

    public PbOptional<String> getDeviceId() {
        return this.deviceId;
    }

    /**
     * Writes only fields that carry a value: optionals when present, and the mode when it was set
     * explicitly or includeDefaults is true. includePrivateData is only forwarded to the nested
     * directory options.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.dbOptions.isPresent()) {
            storeBuilder.setStore(Stores.USRDB_OPTIONS.getAddress(), this.dbOptions.get().store(includeDefaults, includePrivateData));
        }
        // Example: with the mode left at default, includeDefaults false writes no "mode" entry,
        // while true writes TEL_ADDRESS. An explicitly set mode is always written.
        if (!this.mode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODE.getAddress(), this.mode.orDefault(getModeDefault()));
        }
        if (this.telAddress.isPresent()) {
            storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), this.telAddress.get().store());
        }
        if (this.username.isPresent()) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }
        if (this.deviceId.isPresent()) {
            storeBuilder.setValue(Values.DEVICE_ID.getAddress(), this.deviceId.get());
        }

        return storeBuilder.build();
    }

    public UsrdbProbeOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public UsrdbProbeOptions.Builder toXzwoBuilder() {
        final UsrdbProbeOptions.Builder builder = UsrdbProbeOptions.Builder.newInstance();

        if (this.dbOptions.isPresent()) {
            builder.setUsrdbOptions(this.dbOptions.get().toXzwo());
        }
        // Unlike store, passes the mode as a PbDefaultable and the other optionals as they are,
        // leaving default handling to UsrdbProbeOptions.Builder.
        builder.setMode(this.mode)
            .setTelAddress(this.telAddress)
            .setUsername(this.username)
            .setDeviceId(this.deviceId);

        return builder;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // A computed hash that happens to be 0 is not distinguishable from "not computed", so such
        // an instance recomputes on every call, with the same result.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.dbOptions.hashCode();
            result = prime * result + this.mode.hashCode();
            result = prime * result + this.telAddress.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.deviceId.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DbDirectoryProbeOptions)) {
            return false;
        }
        final DbDirectoryProbeOptions other = (DbDirectoryProbeOptions) obj;

        // Only when both hashes are already cached and differ can the instances be ruled unequal
        // early; otherwise all fields are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.dbOptions.equals(other.dbOptions)) {
            return false;
        }
        if (!this.mode.equals(other.mode)) {
            return false;
        }
        if (!this.telAddress.equals(other.telAddress)) {
            return false;
        }
        if (!this.username.equals(other.username)) {
            return false;
        }
        if (!this.deviceId.equals(other.deviceId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form without defaults, so a mode left at default does not appear.
        return store(false, false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final DbDirectoryProbeOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each field only when its entry exists; missing entries leave the Builder's initial
         * empty or default value.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> dbOptionsStore = store.getStore(Stores.USRDB_OPTIONS.getAddress());
            if (dbOptionsStore.isPresent()) {
                builder.setDbDirectoryOptions(DbDirectoryOptions.restore(dbOptionsStore.get()));
            }
            // A missing or unrecognized mode string yields an empty optional, so the mode stays at
            // its default instead of failing.
            final PbOptional<UsrdbProbeMode> mode = UsrdbProbeMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }
            final PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
            if (telAddressStore.isPresent()) {
                // If the tel address store cannot be restored, the field stays empty and
                // restoration continues with the remaining fields.
                try {
                    builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
                } catch (PbRestorationException e) {
                    // ignore
                }
            }
            final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if (username.isPresent()) {
                builder.setUsername(username.get());
            }
            final PbOptional<String> deviceId = store.getValue(Values.DEVICE_ID.getAddress());
            if (deviceId.isPresent()) {
                builder.setDeviceId(deviceId.get());
            }

            return builder;
        }

        private PbOptional<DbDirectoryOptions> dbOptions;
        private PbDefaultable<UsrdbProbeMode> mode;
        private PbOptional<TelAddress> telAddress;
        private PbOptional<String> username;
        private PbOptional<String> deviceId;

        private Builder() {
            this.dbOptions = PbOptional.empty();
            this.mode = PbDefaultable.getDefault();
            this.telAddress = PbOptional.empty();
            this.username = PbOptional.empty();
            this.deviceId = PbOptional.empty();
        }

        /**
         * Starts from the source's field values; since setters replace references, editing the
         * copy does not alter the source.
         */
        private Builder(final DbDirectoryProbeOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.dbOptions = source.dbOptions;
            this.mode = source.mode;
            this.telAddress = source.telAddress;
            this.username = source.username;
            this.deviceId = source.deviceId;
        }

        public PbOptional<DbDirectoryOptions> getDbDirectoryOptions() {
            return this.dbOptions;
        }

        /**
         * Rejects null; to clear the field, pass an empty PbOptional instead.
         */
        public Builder setDbDirectoryOptions(final PbOptional<DbDirectoryOptions> dbOptions) {
            PbArguments.checkNotNull(dbOptions, "dbOptions");

            this.dbOptions = dbOptions;
            return this;
        }

        public Builder setDbDirectoryOptions(final DbDirectoryOptions dbOptions) {
            return setDbDirectoryOptions(PbOptional.of(dbOptions));
        }

        public PbDefaultable<UsrdbProbeMode> getMode() {
            return this.mode;
        }

        public Builder setMode(final PbDefaultable<UsrdbProbeMode> mode) {
            PbArguments.checkNotNull(mode, "mode");

            this.mode = mode;
            return this;
        }

        /**
         * Wrapping in PbDefaultable.of marks the mode as explicitly set, so store writes it even
         * when it equals MODE_DEFAULT.
         */
        public Builder setMode(final UsrdbProbeMode mode) {
            return setMode(PbDefaultable.of(mode));
        }

        public PbOptional<TelAddress> getTelAddress() {
            return this.telAddress;
        }

        public Builder setTelAddress(final PbOptional<TelAddress> telAddress) {
            PbArguments.checkNotNull(telAddress, "telAddress");

            this.telAddress = telAddress;
            return this;
        }

        public Builder setTelAddress(final TelAddress telAddress) {
            return setTelAddress(PbOptional.of(telAddress));
        }

        public PbOptional<String> getUsername() {
            return this.username;
        }

        public Builder setUsername(final PbOptional<String> username) {
            PbArguments.checkNotNull(username, "username");

            this.username = username;
            return this;
        }

        public Builder setUsername(final String username) {
            return setUsername(PbOptional.of(username));
        }

        public PbOptional<String> getDeviceId() {
            return this.deviceId;
        }

        public Builder setDeviceId(final PbOptional<String> deviceId) {
            PbArguments.checkNotNull(deviceId, "deviceId");

            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceId(final String deviceId) {
            return setDeviceId(PbOptional.of(deviceId));
        }

        public DbDirectoryProbeOptions build() {
            return new DbDirectoryProbeOptions(this);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Builds a snapshot on each call, so the hash follows the builder's current values and
         * changes as they change.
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

            // Two builders are equal when the instances they would build right now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Keys of the plain values in the stored form. Renaming one means that stores written before
     * can no longer be restored into that field.
     */
    private enum Values implements PbStoreField {

        MODE("mode"),
        USERNAME("username"),
        DEVICE_ID("deviceId");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys of the nested stores in the stored form; "dbOptions" holds the stored
     * DbDirectoryOptions.
     */
    private enum Stores implements PbStoreField {

        USRDB_OPTIONS("dbOptions"),
        TEL_ADDRESS("telAddress");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
