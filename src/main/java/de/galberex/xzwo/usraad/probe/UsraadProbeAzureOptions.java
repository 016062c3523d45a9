/*
 * Holds the immutable settings for an Azure probe: seven optional nested option groups for the
 * clients and stacks it uses, a probe mode, an optional telephone address, username and device id,
 * and a connection time limit. Instances are made only through the nested Builder, which can start
 * fresh, copy an existing instance through newBuilder, or read settings back from a PbStore
 * through restore. store writes the settings to a PbStore and restore reads the same addresses
 * back, so the two must stay in step. Equality, hashing and the text form all follow from the
 * twelve fields.
 */
package de.galberex.xzwo.usraad.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usraad.UsraadOptions;

@SuppressWarnings("javadoc")
public final class UsraadProbeAzureOptions {

    /**
     * Initial connection limit of 15 seconds. It is declared before DEFAULT_INSTANCE because
     * building that instance runs the Builder field initializer that reads this constant. In the
     * reverse order that initializer would run before the constant is assigned and would read
     * null.
     */
    private static final PbIntUnsigned MAX_CONNECT_SECONDS_INIT_VALUE = PbIntUnsigned.valueOf(15);
    /**
     * Mode that store writes when the mode is left at its default and defaults are requested. It
     * is not applied to the mode field when an instance is built.
     */
    private static final UsraadProbeMode MODE_DEFAULT = UsraadProbeMode.TEL_ADDRESS;
    /**
     * Instance with every optional empty, the mode at its unset default and the 15-second limit.
     * Every caller of getDefaultInstance receives this same instance.
     */
    private static final UsraadProbeAzureOptions DEFAULT_INSTANCE = new UsraadProbeAzureOptions(Builder.newInstance());

    public static UsraadProbeAzureOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsraadProbeMode getModeDefault() {
        return MODE_DEFAULT;
    }

    /**
     * Reads back a store written by store. Entries that are absent keep the Builder's initial
     * values.
     */
    public static UsraadProbeAzureOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current field objects by reference. The builder's setters replace fields
     * rather than change them, so later edits to the builder do not reach this instance.
     */
    private UsraadProbeAzureOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.usraadOptions = builder.usraadOptions;
        this.msgraphClientOptions = builder.msgraphClientOptions;
        this.oauthClientOptions = builder.oauthClientOptions;
        this.httpClientOptions = builder.httpClientOptions;
        this.insStackOptions = builder.insStackOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;
        this.inStackOptions = builder.inStackOptions;
        this.mode = builder.mode;
        this.telAddress = builder.telAddress;
        this.username = builder.username;
        this.deviceId = builder.deviceId;
        this.maxConnectSeconds = builder.maxConnectSeconds;
    }

    private final PbOptional<UsraadOptions> usraadOptions;

    public PbOptional<UsraadOptions> getUsraadOptions() {
        return usraadOptions;
    }

    private final PbOptional<MsgraphClientOptions> msgraphClientOptions;

    public PbOptional<MsgraphClientOptions> getMsgraphClientOptions() {
        return msgraphClientOptions;
    }

    private final PbOptional<OauthClientOptions> oauthClientOptions;

    public PbOptional<OauthClientOptions> getOauthClientOptions() {
        return oauthClientOptions;
    }

    private final PbOptional<HttpClientOptions> httpClientOptions;

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
        return httpClientOptions;
    }

    private final PbOptional<InsStackOptions> insStackOptions;

    public PbOptional<InsStackOptions> getInsStackOptions() {
        return insStackOptions;
    }

    private final PbOptional<CryX509StackOptions> cryX509StackOptions;

    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return cryX509StackOptions;
    }

    private final PbOptional<InOptions> inStackOptions;

    public PbOptional<InOptions> getInStackOptions() {
        return inStackOptions;
    }

    /**
     * Unlike the optional fields, the mode can be an unset default rather than a value, and store
     * uses that distinction to decide whether to write it.
     */
    private final PbDefaultable<UsraadProbeMode> mode;

    public PbDefaultable<UsraadProbeMode> getMode() {
        return mode;
    }

    private final PbOptional<TelAddress> telAddress;

    public PbOptional<TelAddress> getTelAddress() {
        return telAddress;
    }

    private final PbOptional<String> username;

    public PbOptional<String> getUsername() {
        return username;
    }

    private final PbOptional<String> deviceId;

    public PbOptional<String> getDeviceId() {
        return deviceId;
    }

    /**
     * Always holds a value, starting at 15 seconds in the Builder.
     */
    private final PbIntUnsigned maxConnectSeconds;

    public PbIntUnsigned getMaxConnectSeconds() {
        return maxConnectSeconds;
    }

    /**
     * Addresses of the nested sub-stores, one for each composite field. These strings are the keys
     * in stored data, so renaming one means earlier stores no longer restore into that field.
     */
    private enum Stores implements PbStoreField {

        USRAAD_OPTIONS("usraadOptions"),
        MSGRAPH_CLIENT_OPTIONS("msgraphClientOptions"),
        OAUTH_CLIENT_OPTIONS("oauthClientOptions"),
        HTTP_CLIENT_OPTIONS("httpClientOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        CRY_X509_STACK_OPTIONS("cryX509StackOptions"),
        IN_STACK_OPTIONS("inStackOptions"),
        TEL_ADDRESS("telAddress");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Addresses of the plain values held directly in the store. The same key rule as in Stores
     * applies.
     */
    private enum Values implements PbStoreField {

        MODE("mode"),
        USERNAME("username"),
        DEVICE_ID("deviceId"),
        MAX_CONNECT_SECONDS("maxConnectSeconds");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Each present optional becomes an entry and each absent one leaves none, so restore sees it
     * as absent again. includeDefaults is passed to every nested option group. includePrivateData
     * reaches only the OAuth client and X.509 stack options, and username and device id are
     * written whenever they are present.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (usraadOptions.isPresent()) {
            storeBuilder.setStore(Stores.USRAAD_OPTIONS.getAddress(), usraadOptions.get().store(includeDefaults));
        }
        if (msgraphClientOptions.isPresent()) {
            storeBuilder.setStore(Stores.MSGRAPH_CLIENT_OPTIONS.getAddress(), msgraphClientOptions.get().store(includeDefaults));
        }
        if (oauthClientOptions.isPresent()) {
            storeBuilder.setStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress(), oauthClientOptions.get().store(includeDefaults, includePrivateData));
        }
        if (httpClientOptions.isPresent()) {
            storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), httpClientOptions.get().store(includeDefaults));
        }
        if (insStackOptions.isPresent()) {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), insStackOptions.get().store(includeDefaults));
        }
        if (cryX509StackOptions.isPresent()) {
            storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), cryX509StackOptions.get().store(includeDefaults,
                    includePrivateData));
        }
        if (inStackOptions.isPresent()) {
            storeBuilder.setStore(Stores.IN_STACK_OPTIONS.getAddress(), inStackOptions.get().store(includeDefaults));
        }
        // Example: with the mode at its default and includeDefaults false, nothing is written.
        // With includeDefaults true, orDefault supplies TEL_ADDRESS.
        if (!mode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
        }
        // The tel address store takes no flags, so the address is written in full whenever it is
        // present.
        if (telAddress.isPresent()) {
            storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
        }
        if (username.isPresent()) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
        }
        if (deviceId.isPresent()) {
            storeBuilder.setValue(Values.DEVICE_ID.getAddress(), deviceId.get());
        }
        // The limit is compared with the initial 15 and written only when it differs, whatever
        // includeDefaults says. restore falls back to 15 when the entry is missing. Example: 30 is
        // written as 30, while 15 writes nothing.
        if (!maxConnectSeconds.equals(MAX_CONNECT_SECONDS_INIT_VALUE)) {
            storeBuilder.setValueInt(Values.MAX_CONNECT_SECONDS.getAddress(), maxConnectSeconds.intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Starts a builder that holds this instance's values, so a changed copy can be made.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Mutable collector of the same twelve fields. Each setter replaces one field and returns the
     * builder for chaining. build may be called any number of times, and each call makes a new
     * instance from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsraadProbeAzureOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a fresh builder and sets only the fields whose entry exists, so a missing
         * entry leaves that field at its initial value. Nested option groups are read by their own
         * restore methods. The caller receives the builder and can still change it before calling
         * build.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<PbStore> usraadOptionsStore = store.getStore(Stores.USRAAD_OPTIONS.getAddress());
            if (usraadOptionsStore.isPresent()) {
                builder.setUsraadOptions(UsraadOptions.restore(usraadOptionsStore.get()));
            }
            PbOptional<PbStore> msgraphClientOptionsStore = store.getStore(Stores.MSGRAPH_CLIENT_OPTIONS.getAddress());
            if (msgraphClientOptionsStore.isPresent()) {
                builder.setMsgraphClientOptions(MsgraphClientOptions.restore(msgraphClientOptionsStore.get()));
            }
            PbOptional<PbStore> oauthClientOptionsStore = store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
            if (oauthClientOptionsStore.isPresent()) {
                builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptionsStore.get()));
            }
            PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
            if (httpClientOptionsStore.isPresent()) {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
            }
            PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if (insStackOptionsStore.isPresent()) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }
            PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptionsStore.isPresent()) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
            }
            PbOptional<PbStore> inStackOptionsStore = store.getStore(Stores.IN_STACK_OPTIONS.getAddress());
            if (inStackOptionsStore.isPresent()) {
                builder.setInStackOptions(InOptions.restore(inStackOptionsStore.get()));
            }
            // When fromString yields no mode, for example because the entry is absent, the mode
            // stays at its unset default.
            PbOptional<UsraadProbeMode> mode = UsraadProbeMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }
            PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
            if (telAddressStore.isPresent()) {
                // If TelAddress.restore throws PbRestorationException, the address is dropped and
                // the field stays empty, so the rest of the settings still load.
                try {
                    builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
                } catch (PbRestorationException e) {
                    // ignore
                }
            }
            PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if (username.isPresent()) {
                // Uses the PbOptional overload and passes the optional on unchanged.
                builder.setUsername(username);
            }
            PbOptional<String> deviceId = store.getValue(Values.DEVICE_ID.getAddress());
            if (deviceId.isPresent()) {
                builder.setDeviceId(deviceId);
            }
            // The limit is set only when fromInt yields a value. Otherwise the 15-second initial
            // value remains.
            PbOptional<PbIntUnsigned> maxConnectSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CONNECT_SECONDS.getAddress()));
            if (maxConnectSeconds.isPresent()) {
                builder.setMaxConnectSeconds(maxConnectSeconds.get());
            }
            return builder;
        }

        private Builder() {
            // left blank intentionally
        }

        /**
         * Used by copyOf. It takes over the source's field objects unchanged, so a builder from
         * newBuilder starts out equal to its source.
         */
        private Builder(UsraadProbeAzureOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.usraadOptions = source.usraadOptions;
            this.msgraphClientOptions = source.msgraphClientOptions;
            this.oauthClientOptions = source.oauthClientOptions;
            this.httpClientOptions = source.httpClientOptions;
            this.insStackOptions = source.insStackOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;
            this.inStackOptions = source.inStackOptions;
            this.mode = source.mode;
            this.telAddress = source.telAddress;
            this.username = source.username;
            this.deviceId = source.deviceId;
            this.maxConnectSeconds = source.maxConnectSeconds;
        }

        /**
         * Each optional field starts empty, matching the default instance. The PbOptional setters
         * check only that the wrapper itself is not null, and the plain-value setters wrap their
         * argument with PbOptional.of.
         */
        private PbOptional<UsraadOptions> usraadOptions = PbOptional.<UsraadOptions> empty();

        public PbOptional<UsraadOptions> getUsraadOptions() {
            return usraadOptions;
        }

        public Builder setUsraadOptions(PbOptional<UsraadOptions> usraadOptions) {
            PbArguments.checkNotNull(usraadOptions, "usraadOptions");
            this.usraadOptions = usraadOptions;
            return this;
        }

        /**
         * To clear the field, pass PbOptional.empty() to the other overload.
         */
        public Builder setUsraadOptions(UsraadOptions usraadOptions) {
            return setUsraadOptions(PbOptional.<UsraadOptions> of(usraadOptions));
        }

        private PbOptional<MsgraphClientOptions> msgraphClientOptions = PbOptional.<MsgraphClientOptions> empty();

        public PbOptional<MsgraphClientOptions> getMsgraphClientOptions() {
            return msgraphClientOptions;
        }

        public Builder setMsgraphClientOptions(PbOptional<MsgraphClientOptions> msgraphClientOptions) {
            PbArguments.checkNotNull(msgraphClientOptions, "msgraphClientOptions");
            this.msgraphClientOptions = msgraphClientOptions;
            return this;
        }

        public Builder setMsgraphClientOptions(MsgraphClientOptions msgraphClientOptions) {
            return setMsgraphClientOptions(PbOptional.<MsgraphClientOptions> of(msgraphClientOptions));
        }

        private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.<OauthClientOptions> empty();

        public PbOptional<OauthClientOptions> getOauthClientOptions() {
            return oauthClientOptions;
        }

        public Builder setOauthClientOptions(PbOptional<OauthClientOptions> oauthClientOptions) {
            PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");
            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public Builder setOauthClientOptions(OauthClientOptions oauthClientOptions) {
            return setOauthClientOptions(PbOptional.<OauthClientOptions> of(oauthClientOptions));
        }

        private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.<HttpClientOptions> empty();

        public PbOptional<HttpClientOptions> getHttpClientOptions() {
            return httpClientOptions;
        }

        public Builder setHttpClientOptions(PbOptional<HttpClientOptions> httpClientOptions) {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public Builder setHttpClientOptions(HttpClientOptions httpClientOptions) {
            return setHttpClientOptions(PbOptional.<HttpClientOptions> of(httpClientOptions));
        }

        private PbOptional<InsStackOptions> insStackOptions = PbOptional.<InsStackOptions> empty();

        public PbOptional<InsStackOptions> getInsStackOptions() {
            return insStackOptions;
        }

        public Builder setInsStackOptions(PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(InsStackOptions insStackOptions) {
            return setInsStackOptions(PbOptional.<InsStackOptions> of(insStackOptions));
        }

        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.<CryX509StackOptions> empty();

        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return cryX509StackOptions;
        }

        public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
            return setCryX509StackOptions(PbOptional.<CryX509StackOptions> of(cryX509StackOptions));
        }

        private PbOptional<InOptions> inStackOptions = PbOptional.<InOptions> empty();

        public PbOptional<InOptions> getInStackOptions() {
            return inStackOptions;
        }

        public Builder setInStackOptions(PbOptional<InOptions> inStackOptions) {
            PbArguments.checkNotNull(inStackOptions, "inStackOptions");
            this.inStackOptions = inStackOptions;
            return this;
        }

        public Builder setInStackOptions(InOptions inStackOptions) {
            return setInStackOptions(PbOptional.<InOptions> of(inStackOptions));
        }

        /**
         * Starts as the unset default rather than as TEL_ADDRESS, so store can leave the mode out.
         */
        private PbDefaultable<UsraadProbeMode> mode = PbDefaultable.<UsraadProbeMode> getDefault();

        public PbDefaultable<UsraadProbeMode> getMode() {
            return mode;
        }

        public Builder setMode(PbDefaultable<UsraadProbeMode> mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /**
         * To return to the unset default, pass PbDefaultable.getDefault() to the other overload.
         */
        public Builder setMode(UsraadProbeMode mode) {
            return setMode(PbDefaultable.<UsraadProbeMode> of(mode));
        }

        private PbOptional<TelAddress> telAddress = PbOptional.<TelAddress> empty();

        public PbOptional<TelAddress> getTelAddress() {
            return telAddress;
        }

        public Builder setTelAddress(PbOptional<TelAddress> telAddress) {
            PbArguments.checkNotNull(telAddress, "telAddress");
            this.telAddress = telAddress;
            return this;
        }

        public Builder setTelAddress(TelAddress telAddress) {
            return setTelAddress(PbOptional.<TelAddress> of(telAddress));
        }

        private PbOptional<String> username = PbOptional.<String> empty();

        public PbOptional<String> getUsername() {
            return username;
        }

        public Builder setUsername(PbOptional<String> username) {
            PbArguments.checkNotNull(username, "username");
            this.username = username;
            return this;
        }

        public Builder setUsername(String username) {
            return setUsername(PbOptional.<String> of(username));
        }

        private PbOptional<String> deviceId = PbOptional.<String> empty();

        public PbOptional<String> getDeviceId() {
            return deviceId;
        }

        public Builder setDeviceId(PbOptional<String> deviceId) {
            PbArguments.checkNotNull(deviceId, "deviceId");
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            return setDeviceId(PbOptional.<String> of(deviceId));
        }

        /**
         * Starts at the same 15 seconds that store leaves out of the stored data.
         */
        private PbIntUnsigned maxConnectSeconds = MAX_CONNECT_SECONDS_INIT_VALUE;

        public PbIntUnsigned getMaxConnectSeconds() {
            return maxConnectSeconds;
        }

        public Builder setMaxConnectSeconds(PbIntUnsigned maxConnectSeconds) {
            PbArguments.checkNotNull(maxConnectSeconds, "maxConnectSeconds");
            this.maxConnectSeconds = maxConnectSeconds;
            return this;
        }

        public Builder setMaxConnectSeconds(int maxConnectSeconds) {
            return setMaxConnectSeconds(PbIntUnsigned.valueOf(maxConnectSeconds));
        }

        public UsraadProbeAzureOptions build() {
            return new UsraadProbeAzureOptions(this);
        }

        /**
         * Builds a temporary instance just to produce its store.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Hashing, equality and text all go through a freshly built instance, so two builders
         * holding the same current values are equal. Each call builds anew, so a builder's hash
         * changes as it is edited.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Cached hash, where zero means not yet computed. A hash that really comes out as zero is
     * therefore recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            // Combines all twelve fields with the multiplier 31 in declaration order. equals
            // compares the same fields, which keeps the two consistent.
            result = prime * result + usraadOptions.hashCode();
            result = prime * result + msgraphClientOptions.hashCode();
            result = prime * result + oauthClientOptions.hashCode();
            result = prime * result + httpClientOptions.hashCode();
            result = prime * result + insStackOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            result = prime * result + inStackOptions.hashCode();
            result = prime * result + mode.hashCode();
            result = prime * result + telAddress.hashCode();
            result = prime * result + username.hashCode();
            result = prime * result + deviceId.hashCode();
            result = prime * result + maxConnectSeconds.hashCode();
            hash = result;
        }
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsraadProbeAzureOptions)) {
            return false;
        }
        UsraadProbeAzureOptions other = (UsraadProbeAzureOptions) obj;
        // When both hashes are already cached and they differ, the objects cannot be equal. A zero
        // hash means not computed, so in that case this shortcut is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Otherwise each field is compared in turn, and the first mismatch ends the check.
        if (!usraadOptions.equals(other.usraadOptions)) {
            return false;
        }
        if (!msgraphClientOptions.equals(other.msgraphClientOptions)) {
            return false;
        }
        if (!oauthClientOptions.equals(other.oauthClientOptions)) {
            return false;
        }
        if (!httpClientOptions.equals(other.httpClientOptions)) {
            return false;
        }
        if (!insStackOptions.equals(other.insStackOptions)) {
            return false;
        }
        if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
            return false;
        }
        if (!inStackOptions.equals(other.inStackOptions)) {
            return false;
        }
        if (!mode.equals(other.mode)) {
            return false;
        }
        if (!telAddress.equals(other.telAddress)) {
            return false;
        }
        if (!username.equals(other.username)) {
            return false;
        }
        if (!deviceId.equals(other.deviceId)) {
            return false;
        }
        if (!maxConnectSeconds.equals(other.maxConnectSeconds)) {
            return false;
        }
        return true;
    }

    /**
     * Renders the store built with includeDefaults and includePrivateData both false. A default
     * mode and the 15-second limit are therefore omitted, and the nested OAuth client and X.509
     * stack stores are asked to leave out private data. Username and device id still appear when
     * present.
     */
    @Override
    public String toString() {
        return store(false, false).toString();
    }
}
