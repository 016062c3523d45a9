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

/** All options for the "asserted address" page. */
public final class AssertedAddressPageOptions {

    /**
     * Built once from a fresh builder, so every call to getDefaultInstance returns this same
     * object with activated false, empty user info and no host.
     */
    private static final AssertedAddressPageOptions DEFAULT_INSTANCE = new AssertedAddressPageOptions(Builder.newInstance());

    /** Returns an instance with default values. */
    public static AssertedAddressPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from the specified store. This is the same as calling {@link Builder#restore(Store)} followed by
     * {@link Builder#build()} in one go.
     */
    public static AssertedAddressPageOptions restore(final Store store) {
        // A missing or unusable entry in the store leaves that field at its builder default;
        // nothing here rejects the result.
        return Builder.restore(store).build();
    }

    private final boolean activated;
    private final String userInfo;
    private final Optional<SipsnHost> host;

    private AssertedAddressPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.activated = builder.activated;
        this.userInfo = builder.userInfo;
        this.host = builder.host;
    }

    /** Returns the "asserted address". */
    public Optional<SipbnAddress> getAssertedAddress() {
        // Both conditions are needed: an activated page without a host yields no address, and so
        // does a host while not activated. The user info is used as it stands, even when empty.
        if (activated && host.isPresent()) {
            return Optional.of(SipbnAddress.newInstance(
                SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).setUser(SipbnSipIriUser.fromString(userInfo)).encodeToIri()));
        }
        return Optional.empty();
    }

    /** Returns whether the "asserted address" is activated. */
    public boolean isActivated() {
        return activated;
    }

    /** Returns the user info of the "asserted address". */
    public String getUserInfo() {
        return userInfo;
    }

    /** Returns the host of the "asserted address". */
    public Optional<SipsnHost> getHost() {
        return host;
    }

    /** Returns a store containing all values of this record. */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // The activated flag is always written, even when false, so a restored instance never
        // depends on the default for it.
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        // An empty user info is left out because restore falls back to the same empty default, so
        // a store and restore round trip still gives an equal instance.
        if (!userInfo.isEmpty()) {
            storeBuilder.setValue(Values.USER_INFO.getAddress(), userInfo);
        }
        // An absent host is left out rather than written as empty, and restore then keeps
        // Optional.empty().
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
     * Lazily computed hash cache. The value 0 means "not computed yet", so a hash that is really 0
     * is recomputed on each call. Since all fields are final and the result is deterministic,
     * racing threads can only write the same value.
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
        if (!(obj instanceof AssertedAddressPageOptions)) {
            return false;
        }
        final AssertedAddressPageOptions other = (AssertedAddressPageOptions) obj;
        // This shortcut applies only when both hashes are already cached. Different cached hashes
        // prove inequality, while equal ones still need the field comparison below.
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
        // The text form is the store form, so it lists exactly the entries that store() writes and
        // omits an empty user info and an absent host.
        return store().toString();
    }

    /**
     * A builder for mutating {@link AssertedAddressPageOptions AssertedAddressPageOptions} objects. This builder is not thread-safe!
     */
    public static final class Builder {

        /** Creates a new builder with default values. */
        public static Builder newInstance() {
            return new Builder();
        }

        /** Creates a new builder, using the values of the specified {@code source}. */
        public static Builder copyOf(AssertedAddressPageOptions source) {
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
            // The host is kept only when parsing the stored text yields a value. Otherwise it
            // stays Optional.empty(), and no error is raised.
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

        private Builder(AssertedAddressPageOptions source) {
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
            // Wraps the host with Optional.of, so this overload is for an actual host. Use
            // setHost(Optional) to clear it.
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

        /** Creates a new {@link AssertedAddressPageOptions AssertedAddressPageOptions} object from this builder. */
        public AssertedAddressPageOptions build() {
            return new AssertedAddressPageOptions(this);
        }

        /** This does the same as {@link #build()}.{@link AssertedAddressPageOptions#store()}. */
        public Store store() {
            return build().store();
        }

        /** This does the same as {@link #build()}.{@link AssertedAddressPageOptions#hashCode()}. */
        @Override
        public int hashCode() {
            // A new instance is built on every call, and the result follows the builder's current
            // state. A mutated builder used as a hash key will therefore no longer be found.
            return build().hashCode();
        }

        /**
         * This is semantically the same as calling {@link AssertedAddressPageOptions#equals(Object)} on the built objects.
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
            // Two builders are equal when the instances they build right now are equal. This
            // changes as either builder is mutated.
            return build().equals(other.build());
        }

        /** This does the same as calling {@link #build()}{@link AssertedAddressPageOptions#toString()}. */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    private static enum Values implements StoreField {

        /**
         * These names are the keys persisted in stores. Renaming one means restore no longer finds
         * values written under the old key.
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
