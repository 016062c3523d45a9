package de.galberex.xzwo.usrldap.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usrldap.UsrldapOptions;

/**
 * Immutable option set for the LDAP probe; every field holds a PbOptional or PbDefaultable, never
 * null, because the builder rejects null wrappers and starts with empty ones.
 */
public final class UsrldapProbeLdapOptions {

    /**
     * Returns the default instance.
     * 
     * @return the default instance
     */
    public static UsrldapProbeLdapOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an untouched builder, so every option is empty and mode is in its default state.
     */
    private static final UsrldapProbeLdapOptions DEFAULT_INSTANCE = new UsrldapProbeLdapOptions(Builder.newInstance());

    /**
     * Returns the {@code mode} default value.
     * 
     * @return the {@code mode} default value
     */
    public static UsrldapProbeLdapMode getModeDefault() {
        return MODE_DEFAULT;
    }

    /**
     * Used when mode is still default and a concrete value is needed, e.g. when storing with
     * defaults included.
     */
    private static final UsrldapProbeLdapMode MODE_DEFAULT = UsrldapProbeLdapMode.TEL_ADDRESS;

    /**
     * Restores an {@code UsrldapProbeLdapOptions} object from the
     * specified store.
     * 
     * @param store the restoration store
     * @return the restored {@code UsrldapProbeLdapOptions} object
     * @throws NullPointerException If {@code store} is {@code null}.
     * @throws PbRestorationException If the information to restore is
     * invalid or incomplete.
     */
    public static UsrldapProbeLdapOptions restore(PbStore store) {
        // Restores through the builder, so the tolerant rules in Builder.restore also apply here.
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's wrappers as they are; a later change to the builder does not reach this
     * object because fields are reassigned, not mutated.
     */
    private UsrldapProbeLdapOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.usrldapOptions = builder.usrldapOptions;
        this.ldapConnectionOptions = builder.ldapConnectionOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;
        this.mode = builder.mode;
        this.telAddress = builder.telAddress;
        this.userName = builder.userName;
        this.deviceId = builder.deviceId;
    }

    /**
     * Returns the {@code usrldapOptions} option.
     * 
     * @return the {@code usrldapOptions} option
     */
    public PbOptional<UsrldapOptions> getUsrldapOptions() {
        return usrldapOptions;
    }

    private final PbOptional<UsrldapOptions> usrldapOptions;

    /**
     * Returns the {@code ldapConnectionOptions} option.
     * 
     * @return the {@code ldapConnectionOptions} option
     */
    public PbOptional<LdapConnectionOptions> getLdapConnectionOptions() {
        return ldapConnectionOptions;
    }

    private final PbOptional<LdapConnectionOptions> ldapConnectionOptions;

    /**
     * Returns the {@code cryX509StackOptions} option.
     * 
     * @return the {@code cryX509StackOptions} option
     */
    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return cryX509StackOptions;
    }

    private final PbOptional<CryX509StackOptions> cryX509StackOptions;

    /**
     * Returns the {@code mode} option.
     *
     * <p>If the option {@code mode} is present, the value is the
     * contained value. Otherwise, the value is determined by the
     * default provider of the option
     * {@code mode} (see
     * {@link UsrldapProbeLdapMode}).</p>
     *
     * @return the {@code mode} option
     */
    public PbDefaultable<UsrldapProbeLdapMode> getMode() {
        return mode;
    }

    private final PbDefaultable<UsrldapProbeLdapMode> mode;

    /**
     * Returns the {@code telAddress} option.
     * 
     * @return the {@code telAddress} option
     */
    public PbOptional<TelAddress> getTelAddress() {
        return telAddress;
    }

    private final PbOptional<TelAddress> telAddress;

    /**
     * Returns the {@code userName} option.
     * 
     * @return the {@code userName} option
     */
    public PbOptional<String> getUserName() {
        return userName;
    }

    private final PbOptional<String> userName;

    /**
     * Returns the {@code deviceId} option.
     * 
     * @return the {@code deviceId} option
     */
    public PbOptional<String> getDeviceId() {
        return deviceId;
    }

    private final PbOptional<String> deviceId;

    /**
     * Converts this {@code UsrldapProbeLdapOptions} object into a
     * store.
     * 
     * @param includeDefaults indicates if default values and default
     * objects should be contained in the returned store
     * @param includePrivateData indicates if private data, e.g. secret
     * keys and passphrases, should be contained in the returned store
     * @return the generated store
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each nested option is written only when present, so an absent one leaves no entry and
        // restores as empty.
        if (usrldapOptions.isPresent()) {
            // The nested UsrldapOptions store takes only includeDefaults, so includePrivateData
            // does not reach that part.
            storeBuilder.setStore(Stores.USRLDAP_OPTIONS.getAddress(), usrldapOptions.get().store(includeDefaults));
        }

        if (ldapConnectionOptions.isPresent()) {
            storeBuilder.setStore(
                Stores.LDAP_CONNECTION_OPTIONS.getAddress(),
                ldapConnectionOptions.get().store(includeDefaults, includePrivateData));
        }

        if (cryX509StackOptions.isPresent()) {
            storeBuilder.setStore(
                Stores.CRY_X509_STACK_OPTIONS.getAddress(),
                cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }

        // Mode is written when set explicitly, or when defaults are wanted; in the latter case the
        // default TEL_ADDRESS is written as a concrete value, and restoring that store yields an
        // explicit mode rather than a default one.
        if (!mode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
        }

        if (telAddress.isPresent()) {
            // The telephone address store takes neither flag, so it is always written in full.
            storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
        }

        if (userName.isPresent()) {
            storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
        }

        if (deviceId.isPresent()) {
            storeBuilder.setValue(Values.DEVICE_ID.getAddress(), deviceId.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a builder that contains the information of this object.
     * 
     * @return the builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash; 0 means not yet computed.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Fields are final, so caching is sound; a racing recomputation writes the same value.
        int result = hash;

        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + usrldapOptions.hashCode();
            result = prime * result + ldapConnectionOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            result = prime * result + mode.hashCode();
            result = prime * result + telAddress.hashCode();
            result = prime * result + userName.hashCode();
            result = prime * result + deviceId.hashCode();

            // A genuine hash of 0 is indistinguishable from "not computed" and is recomputed on
            // each call; the result stays correct.
            hash = result; // Warning! Result can be 0 and thus cause (re)calculation.
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UsrldapProbeLdapOptions)) {
            return false;
        }

        UsrldapProbeLdapOptions other = (UsrldapProbeLdapOptions) obj;
        // Shortcut only when both hashes are cached and differ; an uncached side falls through to
        // the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!usrldapOptions.equals(other.usrldapOptions)) {
            return false;
        }

        if (!ldapConnectionOptions.equals(other.ldapConnectionOptions)) {
            return false;
        }

        if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
            return false;
        }

        // An explicit mode equal to the default value is still unequal to the default state,
        // matching how store treats the two.
        if (!mode.equals(other.mode)) {
            return false;
        }

        if (!telAddress.equals(other.telAddress)) {
            return false;
        }

        if (!userName.equals(other.userName)) {
            return false;
        }

        if (!deviceId.equals(other.deviceId)) {
            return false;
        }

        return true;
    }

    /**
     * Creates a string representation of this object.
     * 
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        // Uses store without defaults and without private data, so passphrases and keys never
        // appear in the string and unset mode is omitted.
        return store(false, false).toString();
    }

    /**
     * {@code UsrldapProbeLdapOptions.Builder} is the builder for
     * {@link UsrldapProbeLdapOptions}.
     */
    public static final class Builder {

        /**
         * Returns a new builder.
         * 
         * @return a new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder that contains the information of the
         * specified {@code UsrldapProbeLdapOptions} object.
         * 
         * @param source the object to copy
         * @return a new builder
         * @throws NullPointerException If the argument is
         * {@code null}.
         */

        public static Builder copyOf(UsrldapProbeLdapOptions source) {
            return new Builder(source);
        }

        /**
         * Restores an {@code UsrldapProbeLdapOptions} object from the
         * specified store.
         * 
         * @param store the restoration store
         * @return the restored {@code UsrldapProbeLdapOptions} object
         * @throws NullPointerException If {@code store} is {@code null}.
         * @throws PbRestorationException If the information to
         * restore is invalid or incomplete.
         */
        public static Builder restore(PbStore store) {
            // Missing entries leave their option empty or default; only a nested restore failure
            // or a null store ends the call with an exception.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            final PbOptional<PbStore> usrldapOptionsStore = store.getStore(Stores.USRLDAP_OPTIONS.getAddress());
            if (usrldapOptionsStore.isPresent()) {
                // A restoration error from the nested options propagates, unlike the telephone
                // address below.
                builder.setUsrldapOptions(UsrldapOptions.restore(usrldapOptionsStore.get()));
            }

            final PbOptional<PbStore> ldapConnectionOptionsStore =
                store.getStore(Stores.LDAP_CONNECTION_OPTIONS.getAddress());
            if (ldapConnectionOptionsStore.isPresent()) {
                builder.setLdapConnectionOptions(LdapConnectionOptions.restore(ldapConnectionOptionsStore.get()));
            }

            final PbOptional<PbStore> cryX509StackOptionsStore =
                store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptionsStore.isPresent()) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
            }

            // An unknown mode name is dropped silently and the mode stays default instead of
            // failing.
            final PbOptional<UsrldapProbeLdapMode> mode =
                UsrldapProbeLdapMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }

            final PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
            if (telAddressStore.isPresent()) {
                // Only this field tolerates bad content; on failure telAddress stays empty and the
                // rest of the store still restores.
                try {
                    builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
                } catch (PbRestorationException cause) {
                    // An invalid telephone address is skipped.
                }
            }

            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                // Passes the optional wrapper itself, which is known present here.
                builder.setUserName(userName);
            }

            final PbOptional<String> deviceId = store.getValue(Values.DEVICE_ID.getAddress());
            if (deviceId.isPresent()) {
                builder.setDeviceId(deviceId);
            }

            return builder;
        }

        private Builder() {
            super();
        }

        /**
         * Shares the source's wrappers; fields are immutable wrappers, so no copying is done here.
         */
        private Builder(UsrldapProbeLdapOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.usrldapOptions = source.usrldapOptions;
            this.ldapConnectionOptions = source.ldapConnectionOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;
            this.mode = source.mode;
            this.telAddress = source.telAddress;
            this.userName = source.userName;
            this.deviceId = source.deviceId;
        }

        /**
         * Returns the {@code usrldapOptions} option of this builder.
         * 
         * @return the {@code usrldapOptions} option
         */
        public PbOptional<UsrldapOptions> getUsrldapOptions() {
            return usrldapOptions;
        }

        /**
         * Sets the {@code usrldapOptions} option of this builder.
         * 
         * @param usrldapOptions the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setUsrldapOptions(PbOptional<UsrldapOptions> usrldapOptions) {
            PbArguments.checkNotNull(usrldapOptions, "usrldapOptions");
            this.usrldapOptions = usrldapOptions;
            return this;
        }

        /**
         * Sets the {@code usrldapOptions} option of this builder.
         * 
         * @param usrldapOptions the value to set
         * @return the builder for method concatenation
         */
        public Builder setUsrldapOptions(UsrldapOptions usrldapOptions) {
            // Wraps the value with PbOptional.of; passing null goes to that call, and the
            // exception documented on the wrapper overload does not apply here.
            return setUsrldapOptions(PbOptional.of(usrldapOptions));
        }

        private PbOptional<UsrldapOptions> usrldapOptions = PbOptional.empty();

        /**
         * Returns the {@code ldapConnectionOptions} option of this
         * builder.
         * 
         * @return the {@code ldapConnectionOptions} option
         */
        public PbOptional<LdapConnectionOptions> getLdapConnectionOptions() {
            return ldapConnectionOptions;
        }

        /**
         * Sets the {@code ldapConnectionOptions} option of this
         * builder.
         * 
         * @param ldapConnectionOptions the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setLdapConnectionOptions(PbOptional<LdapConnectionOptions> ldapConnectionOptions) {
            PbArguments.checkNotNull(ldapConnectionOptions, "ldapConnectionOptions");
            this.ldapConnectionOptions = ldapConnectionOptions;
            return this;
        }

        /**
         * Sets the {@code ldapConnectionOptions} option of this
         * builder.
         * 
         * @param ldapConnectionOptions the value to set
         * @return the builder for method concatenation
         */
        public Builder setLdapConnectionOptions(LdapConnectionOptions ldapConnectionOptions) {
            return setLdapConnectionOptions(PbOptional.of(ldapConnectionOptions));
        }

        private PbOptional<LdapConnectionOptions> ldapConnectionOptions = PbOptional.empty();

        /**
         * Returns the {@code cryX509StackOptions} option of this
         * builder.
         * 
         * @return the {@code cryX509StackOptions} option
         */
        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return cryX509StackOptions;
        }

        /**
         * Sets the {@code cryX509StackOptions} option of this
         * builder.
         * 
         * @param cryX509StackOptions the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        /**
         * Sets the {@code cryX509StackOptions} option of this
         * builder.
         * 
         * @param cryX509StackOptions the value to set
         * @return the builder for method concatenation
         */
        public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
            return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();

        /**
         * Returns the {@code mode} option of this builder.
         *
         * <p>If the option {@code mode} is present, its value is
         * set. Otherwise, the value is determined by the default
         * provider of the option
         * {@code mode} (see
         * {@link UsrldapProbeLdapMode}).</p>
         *
         * @return the {@code mode} option
         */
        public PbDefaultable<UsrldapProbeLdapMode> getMode() {
            return mode;
        }

        /**
         * Sets the {@code mode} option of this builder.
         *
         * @param mode the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setMode(PbDefaultable<UsrldapProbeLdapMode> mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /**
         * Sets the {@code mode} option of this builder.
         * 
         * @param mode the value to set
         * @return the builder for method concatenation
         */
        public Builder setMode(UsrldapProbeLdapMode mode) {
            // Wraps as an explicit value, which store then always writes, even when it equals
            // TEL_ADDRESS.
            return setMode(PbDefaultable.of(mode));
        }

        /**
         * Default state, not TEL_ADDRESS; getMode reports isDefault until a value is set.
         */
        private PbDefaultable<UsrldapProbeLdapMode> mode = PbDefaultable.getDefault();

        /**
         * Returns the {@code telAddress} option of this builder.
         * 
         * @return the {@code telAddress} option
         */
        public PbOptional<TelAddress> getTelAddress() {
            return telAddress;
        }

        /**
         * Sets the {@code telAddress} option of this builder.
         * 
         * @param telAddress the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setTelAddress(PbOptional<TelAddress> telAddress) {
            PbArguments.checkNotNull(telAddress, "telAddress");
            this.telAddress = telAddress;
            return this;
        }

        /**
         * Sets the {@code telAddress} option of this builder.
         * 
         * @param telAddress the value to set
         * @return the builder for method concatenation
         */
        public Builder setTelAddress(TelAddress telAddress) {
            return setTelAddress(PbOptional.of(telAddress));
        }

        private PbOptional<TelAddress> telAddress = PbOptional.empty();

        /**
         * Returns the {@code userName} option of this builder.
         * 
         * @return the {@code userName} option
         */
        public PbOptional<String> getUserName() {
            return userName;
        }

        /**
         * Sets the {@code userName} option of this builder.
         * 
         * @param userName the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setUserName(PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        /**
         * Sets the {@code userName} option of this builder.
         * 
         * @param userName the value to set
         * @return the builder for method concatenation
         */
        public Builder setUserName(String userName) {
            return setUserName(PbOptional.of(userName));
        }

        private PbOptional<String> userName = PbOptional.empty();

        /**
         * Returns the {@code deviceId} option of this builder.
         * 
         * @return the {@code deviceId} option
         */
        public PbOptional<String> getDeviceId() {
            return deviceId;
        }

        /**
         * Sets the {@code deviceId} option of this builder.
         * 
         * @param deviceId the value to set
         * @return the builder for method concatenation
         * @throws NullPointerException If the argument is
         * {@code null}.
         */
        public Builder setDeviceId(PbOptional<String> deviceId) {
            PbArguments.checkNotNull(deviceId, "deviceId");
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Sets the {@code deviceId} option of this builder.
         * 
         * @param deviceId the value to set
         * @return the builder for method concatenation
         */
        public Builder setDeviceId(String deviceId) {
            return setDeviceId(PbOptional.of(deviceId));
        }

        private PbOptional<String> deviceId = PbOptional.empty();

        /**
         * Builds the {@code UsrldapProbeLdapOptions} object based on
         * the current state of this builder.
         * 
         * @return the built {@code UsrldapProbeLdapOptions} object
         */
        public UsrldapProbeLdapOptions build() {
            return new UsrldapProbeLdapOptions(this);
        }

        /**
         * Converts this {@code UsrldapProbeLdapOptions.Builder}
         * object into a store.
         * 
         * @param includeDefaults indicates if default values and default
         * objects should be contained in the returned store
         * @param includePrivateData indicates if private data, e.g. secret
         * keys and passphrases, should be contained in the returned store
         * @return the generated store
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            // Builds a fresh object each call, so the output reflects the builder's state at that
            // moment.
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Hashes the state as of now; a builder changed after being put in a hash-based
            // collection can no longer be found there.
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
            // Two builders are equal when the objects they would build are equal at this moment.
            return build().equals(other.build());
        }

        /**
         * Creates a string representation of this object.
         * 
         * @return a string representation of this object
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for plain values; public so callers can address entries, and renaming a key
     * breaks stores already written.
     */
    public enum Values implements PbStoreField {

        MODE("mode"),

        /**
         * The key is all lower case, unlike the field name.
         */
        USER_NAME("username"),

        DEVICE_ID("deviceId");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.addr = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return addr;
        }

        private final PbStoreAddress addr;
    }

    /**
     * Store keys for nested stores; changing one breaks restoring stores written before.
     */
    private enum Stores implements PbStoreField {

        USRLDAP_OPTIONS("usrldapOptions"),

        LDAP_CONNECTION_OPTIONS("ldapConnectionOptions"),

        CRY_X509_STACK_OPTIONS("cryX509StackOptions"),

        TEL_ADDRESS("telAddress");

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.addr = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return addr;
        }

        private final PbStoreAddress addr;
    }
}
