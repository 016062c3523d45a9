package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;

/** All options for the "asserted address (fallback)" page. */
public final class AssertedFallbackAddressPageOptions {

    /**
     * Built once from a fresh builder. Every call to getDefaultInstance returns this same object,
     * with activated false, empty user info and no host.
     */
    private static final AssertedFallbackAddressPageOptions DEFAULT_INSTANCE = new AssertedFallbackAddressPageOptions(Builder.newInstance());

    /** Returns an instance with default values. */
    public static AssertedFallbackAddressPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from the specified store. This is the same as calling {@link Builder#restore(Store)} followed by
     * {@link Builder#build()} in one go.
     */
    public static AssertedFallbackAddressPageOptions restore(final Store store) {
        // A missing or unusable entry leaves that field at its builder default. Nothing checks
        // whether the restored values are complete.
        return Builder.restore(store).build();
    }

    private final boolean activated;
    private final String userInfo;
    private final Optional<SipsnHost> host;

    private AssertedFallbackAddressPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.activated = builder.activated;
        this.userInfo = builder.userInfo;
        this.host = builder.host;
    }

    /** Returns the "asserted address". */
    public Optional<SipbnAddress> getAssertedAddress() {
        // An address is produced only when the page is activated and a host is set. The user info
        // is passed on unchanged, even when it is empty.
        if (activated && host.isPresent()) {
            return Optional.of(SipbnAddress.newInstance(
                SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).setUser(SipbnSipIriUser.fromString(userInfo)).encodeToIri()));
        }
        return Optional.empty();
    }

    /** Returns whether the "asserted address (fallback)" is activated. */
    public boolean isActivated() {
        return activated;
    }

    /** Returns the user info of the "asserted address (fallback)". */
    public String getUserInfo() {
        return userInfo;
    }

    /** Returns the host of the "asserted address (fallback)". */
    public Optional<SipsnHost> getHost() {
        return host;
    }

    /** Returns a store containing all values of this record. */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // The activated flag is always written, even when false.
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        // An empty user info is skipped because restore supplies the same empty default, so a
        // round trip through store and restore gives an equal instance.
        if (!userInfo.isEmpty()) {
            storeBuilder.setValue(Values.USER_INFO.getAddress(), userInfo);
        }
        // An absent host writes no entry, and restore then keeps Optional.empty().
        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }
        return storeBuilder.build();
    }

    /** Returns a new builder, copying all values of this record. Mutating the new builder is allowed. */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled hash cache where 0 means "not yet computed". A true hash of 0 is simply
     * recomputed each time. The fields are final, so concurrent computation always stores the same
     * value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + userInfo.hashCode();
            result = prime * result + host.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssertedFallbackAddressPageOptions)) {
            return false;
        }
        final AssertedFallbackAddressPageOptions other = (AssertedFallbackAddressPageOptions) obj;
        // Cached hashes are compared only when both sides have already computed one. A mismatch
        // proves inequality, but a match still needs the full field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (activated != other.activated) {
            return false;
        }
        if (!userInfo.equals(other.userInfo)) {
            return false;
        }
        if (!host.equals(other.host)) {
            return false;
        }
        return true;
    }

    /** This does the same as calling {@link #store()}{@link Store#toString()}. */
    @Override
    public String toString() {
        // The text form mirrors store(), so an empty user info and an absent host do not appear in
        // it.
        return store().toString();
    }

    /**
     * A builder for mutating {@link AssertedFallbackAddressPageOptions AssertedFallbackAddressPageOptions} objects. This builder is not
     * thread-safe!
     */
    public static final class Builder {

        /** Creates a new builder with default values. */
        public static Builder newInstance() {
            return new Builder();
        }

        /** Creates a new builder, using the values of the specified {@code source}. */
        public static Builder copyOf(AssertedFallbackAddressPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a new builder from a store, using default values for any omitted values.<br>
         * Note: This doesn't check if you've specified any unknown values, such as those from newer versions. If you want to detect that, you
         * have to do it yourself.<br>
         * This does not check whether the restored values fullfil your needs (like expected non-null values). This is for you to check.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            Optional<String> userInfo = store.getValue(Values.USER_INFO.getAddress());
            if (userInfo.isPresent()) {
                builder.setUserInfo(userInfo.get());
            }
            // The host is set only when parsing the stored text gives a value. An entry that does
            // not parse leaves the host empty without any error.
            Optional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent()) {
                builder.setHost(host);
            }
            return builder;
        }

        private boolean activated;
        private String userInfo = "";
        private Optional<SipsnHost> host = Optional.empty();

        private Builder() {
        }

        private Builder(AssertedFallbackAddressPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.activated = source.activated;
            this.userInfo = source.userInfo;
            this.host = source.host;
        }

        /**
         * Returns the value of activated.<br>
         * Defaults to {@code false}.
         */
        public boolean isActivated() {
            return activated;
        }

        /**
         * Sets the value of activated.
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Returns the value of userInfo.<br>
         * Defaults to empty string.
         */
        public String getUserInfo() {
            return userInfo;
        }

        /**
         * Sets the value of userInfo.
         */
        public Builder setUserInfo(String userInfo) {
            Arguments.checkNotNull(userInfo, "userInfo");
            this.userInfo = userInfo;
            return this;
        }

        /**
         * Returns the value of host.<br>
         * Defaults to {@code Optional.empty()}.
         */
        public Optional<SipsnHost> getHost() {
            return host;
        }

        /**
         * Sets the value of host.
         */
        public Builder setHost(Optional<SipsnHost> host) {
            Arguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        /**
         * Sets the value of host.
         *
         * @see #setHost(Optional)
         */
        public Builder setHost(SipsnHost host) {
            // Always stores a present Optional. Clearing the host requires
            // setHost(Optional.empty()).
            return setHost(Optional.of(host));
        }

        /**
         * Sets the value of host.
         *
         * @see #setHost(Optional)
         */
        public Builder setHost(String host) {
            return setHost(SipsnHost.newInstance(host));
        }

        /** Creates a new {@link AssertedFallbackAddressPageOptions AssertedFallbackAddressPageOptions} object from this builder. */
        public AssertedFallbackAddressPageOptions build() {
            return new AssertedFallbackAddressPageOptions(this);
        }

        /** This does the same as {@link #build()}.{@link AssertedFallbackAddressPageOptions#store()}. */
        public Store store() {
            return build().store();
        }

        /** This does the same as {@link #build()}.{@link AssertedFallbackAddressPageOptions#hashCode()}. */
        @Override
        public int hashCode() {
            // Builds a new instance on each call, so the hash tracks the builder's mutable state.
            // It is not stable across setter calls.
            return build().hashCode();
        }

        /**
         * This is semantically the same as calling {@link AssertedFallbackAddressPageOptions#equals(Object)} on the built objects.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Equality is based on what each builder would build at this moment, so it can change
            // after either builder is mutated.
            return build().equals(other.build());
        }

        /** This does the same as calling {@link #build()}{@link AssertedFallbackAddressPageOptions#toString()}. */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    private static enum Values implements StoreField {

        /**
         * These names are the persisted store keys. Changing one stops restore from reading values
         * stored under the old name.
         */
        ACTIVATED("activated"),
        USER_INFO("userInfo"),
        HOST("host");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

}
