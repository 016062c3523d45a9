package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;

/**
 * Options of the asserted address page.
 */
public final class AssertedAddressPageOptions {

    /**
     * Gets the default instance with all properties set to their default values.
     *
     * @return the default instance
     */
    public static AssertedAddressPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code AssertedAddressPageOptions} object from the specified store.
     *
     * @param store store to restore the object from
     * @return the restored object
     */
    public static AssertedAddressPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AssertedAddressPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.activated = builder.activated;
        this.userInfoAutoAdjustment = builder.userInfoAutoAdjustment;
        this.userInfoEditable = builder.userInfoEditable;
        this.userInfo = builder.userInfo;
        this.userInfoDescription = builder.userInfoDescription;
        this.hostAutoAdjustment = builder.hostAutoAdjustment;
        this.hostEditable = builder.hostEditable;
        this.host = builder.host;
    }

    /**
     * Built from an untouched builder, so it carries exactly the builder field defaults; changing
     * a builder default changes this instance too.
     */
    private static final AssertedAddressPageOptions DEFAULT_INSTANCE = new AssertedAddressPageOptions(Builder.newInstance());

    private final boolean visible;
    private final boolean activated;
    private final AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment;
    private final boolean userInfoEditable;
    private final String userInfo;
    private final PbOptional<String> userInfoDescription;
    private final AssertedAddressHostAutoAdjustment hostAutoAdjustment;
    private final boolean hostEditable;
    private final PbOptional<SipsnHost> host;

    /**
     * Gets the {@code visible} option.
     *
     * <p>
     * The values {@code true} shows the input of asserted addresses in the resulting wizard. The default value is {@code false}.
     * </p>
     *
     * @return {@code visible} option
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Gets the calculated asserted address.
     * 
     * <p>
     * The address is built from {@link #getUserInfo()} as the user part and {@link #getHost()} as the host part. It is only present if
     * {@link #isActivated()} is {@code true} and a host is set.
     * </p>
     * 
     * @return asserted address
     */
    public PbOptional<SipbnAddress> getAssertedAddress() {
        // Both conditions are needed: without a host no IRI can be built, and an inactive address
        // must not be used even if fully set.
        if (activated && host.isPresent()) {
            // Example: userInfo "1000" and host "pbx.example" give the SIP address with user
            // "1000" at that host; an empty userInfo is passed through to the user part as it
            // stands.
            return PbOptional.of(SipbnAddress.newInstance(
                    SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).
                            setUser(SipbnSipIriUser.fromString(userInfo)).
                            encodeToIri()));
        }
        return PbOptional.empty();
    }

    /**
     * Gets the {@code activated} option.
     * 
     * <p>
     * The values {@code true} is activated. The default value is {@code false}.
     * </p>
     * 
     * <p>
     * Only if activated is {@code true}, the asserted address is used within the requests.
     * </p>
     *
     * @return {@code activated} option
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Gets the {@code userInfoAutoAdjustment} option. The default value is {@code NONE}.
     * 
     * @return {@code userInfoAutoAdjustment} option
     */
    public AssertedAddressUserInfoAutoAdjustment getUserInfoAutoAdjustment() {
        return userInfoAutoAdjustment;
    }

    /**
     * Gets the {@code userInfoEditable} option.
     * 
     * <p>
     * The value {@code true} allows the manual entry of the user info. The default value is {@code true}.
     * </p>
     * 
     * @return {@code userInfoEditable} option
     */
    public boolean isUserInfoEditable() {
        return userInfoEditable;
    }

    /**
     * Gets the {@code userInfo} option.
     * 
     * <p>
     * The value sets the user info of the asserted address. The default value is an empty string.
     * </p>
     * 
     * @return {@code userInfo} option
     */
    public String getUserInfo() {
        return userInfo;
    }
    
    /**
     * Gets the {@code userInfoDescription} option. The default value is empty.
     * 
     * @return {@code userInfoDescription} option
     */    
    public PbOptional<String> getUserInfoDescription() {
        return userInfoDescription;
    }
    
    /**
     * Gets the {@code hostAutoAdjustment} option. The default value is {@code BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}.
     * 
     * @return {@code hostAutoAdjustment} option
     */
    public AssertedAddressHostAutoAdjustment getHostAutoAdjustment() {
        return hostAutoAdjustment;
    }
    
    /**
     * Gets the {@code hostEditable} option.
     * 
     * <p>
     * The value {@code true} allows the manual entry of the host. The default value is {@code false}.
     * </p>
     * 
     * @return {@code hostEditable} option
     */
    public boolean isHostEditable() {
        return hostEditable;
    }

    /**
     * Gets the {@code host} option.
     * 
     * <p>
     * The value sets the host of the asserted address. The default value is empty.
     * </p>
     * 
     * @return {@code host} option
     */
    public PbOptional<SipsnHost> getHost() {
        return host;
    }

    /**
     * Serializes all values of this object.
     *
     * @return store of all values
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        storeBuilder.setValue(Values.USER_INFO_AUTO_ADJUSTMENT.getAddress(), userInfoAutoAdjustment);
        storeBuilder.setValueBool(Values.USER_INFO_EDITABLE.getAddress(), userInfoEditable);
        // The empty string is the default, so it is left out of the store; restoring then gives
        // back the same empty value.
        if (!userInfo.isEmpty()) {
            storeBuilder.setValue(Values.USER_INFO.getAddress(), userInfo);
        }
        // Absent optional values are not written, so restore keeps the builder default of empty.
        if (userInfoDescription.isPresent()) {
            storeBuilder.setValue(Values.USER_INFO_DESCRIPTION.getAddress(), userInfoDescription.get());
        }
        // Enum options are always written, using their toString name, which is what fromString
        // reads back.
        storeBuilder.setValue(Values.HOST_AUTO_ADJUSTMENT.getAddress(), hostAutoAdjustment);
        storeBuilder.setValueBool(Values.HOST_EDITABLE.getAddress(), hostEditable);
        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }

        return storeBuilder.build();
    }

    /**
     * Converts this object into an options object on the node wizard.
     *
     * @return options object that represents this object as an option on the node wizard
     */
    public de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions toNodeWizardOptions() {
        // Only activated, userInfo and host reach the node wizard; visibility, editability,
        // adjustments and the description are dropped.
        return de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions.Builder.newInstance().
                setActivated(activated).
                setUserInfo(userInfo).
                setHost(host).
                build();
    }

    /**
     * Creates a builder based on this object.
     *
     * @return builder with the same values as this instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        // The hash is cached lazily in a non-final field; this works because every field is final,
        // and a computed value of 0 is simply recomputed each time.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Every field compared in equals must be mixed in here as well, or equal objects could
            // get different hashes.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + userInfoAutoAdjustment.hashCode();
            result = prime * result + Booleans.hashCode(userInfoEditable);
            result = prime * result + userInfo.hashCode();
            result = prime * result + userInfoDescription.hashCode();
            result = prime * result + hostAutoAdjustment.hashCode();
            result = prime * result + Booleans.hashCode(hostEditable);
            result = prime * result + host.hashCode();

            this.hash = result;
        }

        return result;
    }

    private int hash;

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AssertedAddressPageOptions)) {
            return false;
        }

        AssertedAddressPageOptions other = (AssertedAddressPageOptions) obj;

        // Two cached hashes that differ prove inequality early; the check is skipped while either
        // hash is still 0, meaning not yet computed.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (visible != other.visible) {
            return false;
        }
        if (activated != other.activated) {
            return false;
        }
        if (!userInfoAutoAdjustment.equals(other.userInfoAutoAdjustment)) {
            return false;
        }
        if (userInfoEditable != other.userInfoEditable) {
            return false;
        }
        if (!userInfo.equals(other.userInfo)) {
            return false;
        }
        if (!userInfoDescription.equals(other.userInfoDescription)) {
            return false;
        }
        if (!hostAutoAdjustment.equals(other.hostAutoAdjustment)) {
            return false;
        }
        if (hostEditable != other.hostEditable) {
            return false;
        }
        if (!host.equals(other.host)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // The string form is the serialized store, so it omits the values that store skips: an
        // empty userInfo and absent optionals.
        return store().toString();
    }

    /**
     * The builder for {@link AssertedAddressPageOptions}.
     */
    public static final class Builder {

        /**
         * Creates an instance.
         *
         * @return instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates an instance based on a source instance.
         *
         * @param source source instance to create values from
         * @return instance
         */
        public static Builder copyOf(AssertedAddressPageOptions source) {
            return new Builder(source);
        }

        /**
         * Creates an instance based on values from a store.
         *
         * @param store store that contains the values
         * @return instance
         */
        public static Builder restore(PbStore store) {
            // Each value is applied only if present and parsable; missing or unreadable entries
            // leave the builder default, so older or partial stores still restore.
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();

            PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            PbOptional<AssertedAddressUserInfoAutoAdjustment> userInfoAutoAdjustment = AssertedAddressUserInfoAutoAdjustment.fromString(store.getValue(Values.USER_INFO_AUTO_ADJUSTMENT.getAddress()));
            if (userInfoAutoAdjustment.isPresent()) {
                builder.setUserInfoAutoAdjustment(userInfoAutoAdjustment.get());
            }
            PbOptional<Boolean> userInfoEditable = store.getValueBool(Values.USER_INFO_EDITABLE.getAddress());
            if (userInfoEditable.isPresent()) {
                builder.setUserInfoEditable(userInfoEditable.get());
            }
            PbOptional<String> userInfo = store.getValue(Values.USER_INFO.getAddress());
            if (userInfo.isPresent()) {
                builder.setUserInfo(userInfo.get());
            }
            PbOptional<String> userInfoDescription = store.getValue(Values.USER_INFO_DESCRIPTION.getAddress());
            if (userInfoDescription.isPresent()) {
                // The Optional itself is passed because it is already known to be present.
                builder.setUserInfoDescription(userInfoDescription);
            }
            PbOptional<AssertedAddressHostAutoAdjustment> hostAutoAdjustment = AssertedAddressHostAutoAdjustment.fromString(store.getValue(Values.HOST_AUTO_ADJUSTMENT.getAddress()));
            if (hostAutoAdjustment.isPresent()) {
                builder.setHostAutoAdjustment(hostAutoAdjustment.get());
            }
            PbOptional<Boolean> hostEditable = store.getValueBool(Values.HOST_EDITABLE.getAddress());
            if (hostEditable.isPresent()) {
                builder.setHostEditable(hostEditable.get());
            }
            // An unparsable host string yields empty and is treated like a missing host.
            PbOptional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent()) {
                builder.setHost(host);
            }

            return builder;
        }

        /**
         * All defaults come from the field initializers below.
         */
        private Builder() {
        }

        /**
         * Copies field by field; the fields are immutable values or Optionals, so the builder and
         * the source can share them.
         */
        private Builder(AssertedAddressPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.visible = source.visible;
            this.activated = source.activated;
            this.userInfoAutoAdjustment = source.userInfoAutoAdjustment;
            this.userInfoEditable = source.userInfoEditable;
            this.userInfo = source.userInfo;
            this.userInfoDescription = source.userInfoDescription;
            this.hostAutoAdjustment = source.hostAutoAdjustment;
            this.hostEditable = source.hostEditable;
            this.host = source.host;
        }

        private boolean visible;
        private boolean activated;
        /**
         * These initializers define the defaults documented on the getters and used by the default
         * instance.
         */
        private AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment = AssertedAddressUserInfoAutoAdjustment.NONE;
        private boolean userInfoEditable = true;
        private String userInfo = "";
        private PbOptional<String> userInfoDescription = PbOptional.empty();
        private AssertedAddressHostAutoAdjustment hostAutoAdjustment = AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI;
        private boolean hostEditable;
        private PbOptional<SipsnHost> host = PbOptional.empty();

        /**
         * Gets the {@code visible} option.
         *
         * <p>
         * The values {@code true} shows the input of asserted addresses in the resulting wizard. The default value is {@code false}.
         * </p>
         *
         * @return {@code visible} option
         */
        public boolean isVisible() {
            return visible;
        }

        /**
         * Sets the {@code visible} option.
         *
         * <p>
         * The values {@code true} shows the input of asserted addresses in the resulting wizard. The default value is {@code false}.
         * </p>
         *
         * @param visible {@code visible} option
         * @return this
         */
        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Gets the {@code activated} option.
         * 
         * <p>
         * The values {@code true} is activated. The default value is {@code false}.
         * </p>
         * 
         * <p>
         * Only if activated is {@code true}, the asserted address is used within the requests.
         * </p>
         *
         * @return {@code activated} option
         */
        public boolean isActivated() {
            return activated;
        }

        /**
         * Sets the {@code activated} option. The default value is {@code false}.
         *
         * @param activated {@code activated} option
         * @return this
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Gets the {@code userInfoAutoAdjustment} option. The default value is {@code NONE}.
         * 
         * @return {@code userInfoAutoAdjustment} option
         */
        public AssertedAddressUserInfoAutoAdjustment getUserInfoAutoAdjustment() {
            return userInfoAutoAdjustment;
        }

        /**
         * Sets the {@code userInfoAutoAdjustment} option. The default value is {@code NONE}.
         * 
         * @param userInfoAutoAdjustment {@code userInfoAutoAdjustment} option
         * @return this
         */
        public Builder setUserInfoAutoAdjustment(AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment) {
            PbArguments.checkNotNull(userInfoAutoAdjustment, "userInfoAutoAdjustment");
            this.userInfoAutoAdjustment = userInfoAutoAdjustment;
            return this;
        }

        /**
         * Gets the {@code userInfoEditable} option.
         * 
         * <p>
         * The value {@code true} allows the manual entry of the user info. The default value is {@code true}.
         * </p>
         * 
         * @return {@code userInfoEditable} option
         */
        public boolean isUserInfoEditable() {
            return userInfoEditable;
        }

        /**
         * Sets the {@code userInfoEditable} option.
         * 
         * <p>
         * The value {@code true} allows the manual entry of the user info. The default value is {@code true}.
         * </p>
         * 
         * @param userInfoEditable {@code userInfoEditable} option
         * @return this
         */
        public Builder setUserInfoEditable(boolean userInfoEditable) {
            this.userInfoEditable = userInfoEditable;
            return this;
        }

        /**
         * Gets the {@code userInfo} option.
         * 
         * <p>
         * The value sets the user info of the asserted address. The default value is an empty string.
         * </p>
         * 
         * @return {@code userInfo} option
         */
        public String getUserInfo() {
            return userInfo;
        }

        /**
         * Sets the {@code userInfo} option.
         *
         * <p>
         * The value sets the user info of the asserted address. The default value is an empty string.
         * </p>
         *
         * @param userInfo {@code userInfo} option
         * @return this
         */
        public Builder setUserInfo(String userInfo) {
            // Null is rejected; an empty string is the way to say "no user info".
            PbArguments.checkNotNull(userInfo, "userInfo");
            this.userInfo = userInfo;
            return this;
        }

        /**
         * Gets the {@code userInfoDescription} option. The default value is empty.
         *
         * @return {@code userInfoDescription} option
         */
        public PbOptional<String> getUserInfoDescription() {
            return userInfoDescription;
        }

        /**
         * Sets the {@code userInfoDescription} option.
         *
         * @param userInfoDescription {@code userInfoDescription} option
         * @return this
         */
        public Builder setUserInfoDescription(PbOptional<String> userInfoDescription) {
            PbArguments.checkNotNull(userInfoDescription, "userInfoDescription");
            this.userInfoDescription = userInfoDescription;
            return this;
        }

        /**
         * Sets the {@code userInfoDescription} option.
         *
         * @param userInfoDescription {@code userInfoDescription} option
         * @return this
         */
        public Builder setUserInfoDescription(String userInfoDescription) {
            // A null argument reaches Optional.of, so a null description cannot be set through
            // this overload.
            return setUserInfoDescription(PbOptional.of(userInfoDescription));
        }

        /**
         * Gets the {@code hostAutoAdjustment} option. The default value is {@code BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}.
         * 
         * @return {@code hostAutoAdjustment} option
         */
        public AssertedAddressHostAutoAdjustment getHostAutoAdjustment() {
            return hostAutoAdjustment;
        }

        /**
         * Sets the {@code hostAutoAdjustment} option. The default value is {@code BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}.
         * 
         * @param hostAutoAdjustment {@code hostAutoAdjustment} option
         * @return this
         */
        public Builder setHostAutoAdjustment(AssertedAddressHostAutoAdjustment hostAutoAdjustment) {
            PbArguments.checkNotNull(hostAutoAdjustment, "hostAutoAdjustment");
            this.hostAutoAdjustment = hostAutoAdjustment;
            return this;
        }

        /**
         * Gets the {@code hostEditable} option.
         * 
         * <p>
         * The value {@code true} allows the manual entry of the host. The default value is {@code false}.
         * </p>
         * 
         * @return {@code hostEditable} option
         */
        public boolean isHostEditable() {
            return hostEditable;
        }

        /**
         * Sets the {@code hostEditable} option.
         * 
         * <p>
         * The value {@code true} allows the manual entry of the host. The default value is {@code false}.
         * </p>
         * 
         * @param hostEditable {@code hostEditable} option
         * @return this
         */
        public Builder setHostEditable(boolean hostEditable) {
            this.hostEditable = hostEditable;
            return this;
        }

        /**
         * Gets the {@code host} option.
         * 
         * <p>
         * The value sets the host of the asserted address. The default value is empty.
         * </p>
         * 
         * @return {@code host} option
         */
        public PbOptional<SipsnHost> getHost() {
            return host;
        }

        /**
         * Sets the {@code host} option.
         *
         * <p>
         * The value sets the host of the asserted address. The default value is empty.
         * </p>
         *
         * @param host {@code host} option
         * @return this
         */
        public Builder setHost(PbOptional<SipsnHost> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        /**
         * Sets the {@code host} option.
         *
         * <p>
         * The value sets the host of the asserted address.
         * </p>
         *
         * @param host {@code host} option
         * @return this
         */
        public Builder setHost(SipsnHost host) {
            // To clear the host, the Optional overload with an empty value has to be used.
            return setHost(PbOptional.of(host));
        }

        /**
         * Sets the {@code host} option from a host name.
         *
         * <p>
         * The value sets the host of the asserted address.
         * </p>
         *
         * @param host {@code host} option
         * @return this
         */
        public Builder setHost(String host) {
            // Parses the host name through SipsnHost.newInstance, which decides what input is
            // accepted.
            return setHost(SipsnHost.newInstance(host));
        }

        /**
         * Creates a {@link AssertedAddressPageOptions} instance from values of this builder.
         *
         * @return {@link AssertedAddressPageOptions} instance
         */
        public AssertedAddressPageOptions build() {
            return new AssertedAddressPageOptions(this);
        }

        /**
         * Serializes all values of this builder.
         *
         * @return store of all values
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Returns a hash code value for this builder.
         *
         * @return a hash code value for this builder.
         */
        @Override
        public int hashCode() {
            // Builds a full instance on each call, so hash and equality of a builder follow its
            // current values and change as setters are called.
            return build().hashCode();
        }

        /**
         * Indicates whether some other builder is "equal to" this one.
         *
         * @param obj the reference object with which to compare.
         * @return {@code true} if this builder is the same as the obj argument; {@code false} otherwise.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Compares the built instances, so two builders with equal values are equal even if
            // they are different objects.
            return build().equals(other.build());
        }

        /**
         * Returns a string representation of the builder.
         *
         * @return a string representation of the builder.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The address strings are the keys in the stored form; renaming one makes older stores lose
     * that value on restore.
     */
    private static enum Values implements PbStoreField {
        VISIBLE("visible"),
        ACTIVATED("activated"),
        USER_INFO_AUTO_ADJUSTMENT("userInfoAutoAdjustment"),
        USER_INFO_EDITABLE("userInfoEditable"),
        USER_INFO("userInfo"),
        USER_INFO_DESCRIPTION("userInfoDescription"),
        HOST_AUTO_ADJUSTMENT("hostAutoAdjustment"),
        HOST_EDITABLE("hostEditable"),
        HOST("host"),
        /**
         * These two keys are defined but not read or written by this class.
         */
        DISPLAY_NAME_EDITABLE("displayNameEditable"),
        DISPLAY_NAME("displayName");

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
}
