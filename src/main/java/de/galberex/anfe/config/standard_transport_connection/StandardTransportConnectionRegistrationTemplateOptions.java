package de.galberex.anfe.config.standard_transport_connection;

import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnDeltaSeconds;
import de.galberex.xzwo.sipsn.SipsnQvalue;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationFlag;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;

/**
 * Contains the registration template options of a standard transport connection. Objects of this class are
 * immutable value objects. Hence, they support all relevant methods like {@link #equals(Object)},
 * {@link #hashCode()}, {@link #newBuilder()} and so on.
 */
public final class StandardTransportConnectionRegistrationTemplateOptions {

    /* ---------------------------------------
       CONSTANTS
       --------------------------------------- */

    private static final StandardTransportConnectionRegistrationTemplateOptions DEFAULT_INSTANCE = new StandardTransportConnectionRegistrationTemplateOptions(Builder.newInstance());

    /**
     * Addresses of the plain values inside the <code>Store</code> representation of those options.
     */
    public static enum Values implements PbStoreField {

        FLAGS("flags"),
        RFC_6140("rfc6140"),
        Q_VALUE("qValue"),
        MIN_EXPIRES("minExpires"),
        MAX_EXPIRES("maxExpires"),
        RETRY_AFTER_ENABLED("retryAfterEnabled"),
        MIN_RETRY_AFTER("minRetryAfter"),
        MAX_RETRY_AFTER("maxRetryAfter"),
        MAX_RETRY_TIMEOUT("maxRetryTimeout");

        /* ---------------------------------------
           GENERATED CONCRETE INSTANCE FIELDS
           --------------------------------------- */

        private final PbStoreAddress address;

        /* ---------------------------------------
           GENERATED CONCRETE INSTANCE METHODS
           --------------------------------------- */

        private Values(String address){
            PbArguments.checkNotNull(address,"address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /* ---------------------------------------
           EXPLICIT INTERFACE IMPLEMENTATIONS
           --------------------------------------- */

        @Override
        public PbStoreAddress getAddress(){
            return address;
        }

    }

    /**
     * Addresses of the nested stores inside the <code>Store</code> representation of those options.
     */
    public static enum Stores implements PbStoreField {

        RESPONSIBLE_ADDRESS("responsibleAddress"),
        BINDING_ADDRESS("bindingAddress");

        /* ---------------------------------------
           GENERATED CONCRETE INSTANCE FIELDS
           --------------------------------------- */

        private final PbStoreAddress address;

        /* ---------------------------------------
           GENERATED CONCRETE INSTANCE METHODS
           --------------------------------------- */

        private Stores(String address){
            PbArguments.checkNotNull(address,"address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /* ---------------------------------------
           EXPLICIT INTERFACE IMPLEMENTATIONS
           --------------------------------------- */

        @Override
        public PbStoreAddress getAddress(){
            return address;
        }

    }

    /* ---------------------------------------
       STATIC METHODS
       --------------------------------------- */

    /**
     * Returns the default instance for this class. This consists only of defaults.
     *
     * @return instance with all default values.
     */
    public static StandardTransportConnectionRegistrationTemplateOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore registration options from the supplied store representation.
     *
     * @param store containing the options.
     * @return restored options.
     */
    public static StandardTransportConnectionRegistrationTemplateOptions restore(PbStore store) {
        // Restoration is lenient: unreadable or missing entries leave the matching field at its
        // default instead of failing.
        return Builder.restore(store).build();
    }

    /**
     * Restore the unknown store fields from the supplied option store set.
     * Unknown means, any field, which is not known to this class.
     *
     * @param store containing the options.
     * @return instance with unknown options.
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        // The copy starts from the full store, and then every known value and nested store is
        // deleted. Whatever remains is exactly what this class does not recognise. A new constant
        // added to Values or Stores is excluded here automatically.
        PbArguments.checkNotNull(store, "store");
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        // remove all known options
        for (Values key : Values.values()) {
            unknownOptionsBuilder.delValue(key.getAddress());
        }
        for (Stores key : Stores.values()) {
            unknownOptionsBuilder.delStore(key.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Returns the defaults of the {@link SipuaRegistrationFlag}'s.
     *
     * @return default values
     */
    public static PbFlagSet<SipuaRegistrationFlag> getFlagsDefault() {
        // Every default getter delegates to SipuaRegistrationOptions, so the template defaults
        // always match the user agent defaults.
        return SipuaRegistrationOptions.getFlagsDefault();
    }

    /**
     * Returns the default for the <i>RFC 6140</i> flag.
     *
     * @return default value of <code>Rfc6140</code>.
     */
    public static boolean getRfc6140Default() {
        return SipuaRegistrationOptions.getRfc6140Default();
    }

    /**
     * Returns the default for the <i>q-value</i> option.
     *
     * @return default value of <code>qValue</code>.
     */
    public static SipsnQvalue getQValueDefault() {
        return SipuaRegistrationOptions.getQValueDefault();
    }

    /**
     * The default <code>minExpires</code> for those options.
     *
     * @return default value of <code>minExpires</code>.
     */
    public static SipsnDeltaSeconds getMinExpiresDefault() {
        return SipuaRegistrationOptions.getMinExpiresDefault();
    }

    /**
     * The default <code>maxExpires</code> for those options.
     *
     * @return default value of <code>maxExpires</code>.
     */
    public static SipsnDeltaSeconds getMaxExpiresDefault() {
        return SipuaRegistrationOptions.getMaxExpiresDefault();
    }

    /**
     * Returns the default for enabling the <code>Retry-After</code> logic.
     *
     * @return default value of <code>retryAfterEnabled</code>.
     */
    public static Boolean getRetryAfterEnabledDefault() {
        return SipuaRegistrationOptions.getRetryAfterEnabledDefault();
    }

    /**
     * The default min. <code>Retry-After</code> interval.
     *
     * @return default value of <code>minRetryAfter</code>.
     */
    public static SipsnDeltaSeconds getMinRetryAfterDefault() {
        return SipuaRegistrationOptions.getMinRetryAfterDefault();
    }

    /**
     * The default max. <code>Retry-After</code> interval.
     *
     * @return default value of <code>maxRetryAfter</code>.
     */
    public static SipsnDeltaSeconds getMaxRetryAfterDefault() {
        return SipuaRegistrationOptions.getMaxRetryAfterDefault();
    }

    /**
     * The default max. retry timeout.
     *
     * @return default value of <code>maxRetryTimeout</code>.
     */
    public static PbLongUnsigned getMaxRetryTimeoutDefault() {
        return SipuaRegistrationOptions.getMaxRetryTimeoutDefault();
    }

    /* ---------------------------------------
       CLASS INSTANCE FIELDS
       --------------------------------------- */

    /**
     * Registration flags.
     */
    private final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags;

    /**
     * Represents the <i>responsible-address</i> parameter.
     */
    private final PbOptional<SipbnAddress> responsibleAddress;

    /**
     * Represents the <i>binding-address</i> parameter.
     */
    private final PbOptional<SipbnAddress> bindingAddress;

    /**
     * Represents, if the <i>RFC 6140</i> is used or not.
     */
    private final PbDefaultable<Boolean> rfc6140;

    /**
     * Client's priority (q-value).
     */
    private final PbDefaultable<SipsnQvalue> qValue;

    /**
     * The <code>minExpires</code> for those options.
     */
    private final PbDefaultable<SipsnDeltaSeconds> minExpires;

    /**
     * The <code>maxExpires</code> for those options.
     */
    private final PbDefaultable<SipsnDeltaSeconds> maxExpires;

    /**
     * Enables the <code>Retry-After</code> logic.
     */
    private final PbDefaultable<Boolean> retryAfterEnabled;

    /**
     * The min. <code>Retry-After</code> interval.
     *
     * @see #retryAfterEnabled
     */
    private final PbDefaultable<SipsnDeltaSeconds> minRetryAfter;

    /**
     * The max. <code>Retry-After</code> interval.
     *
     * @see #retryAfterEnabled
     */
    private final PbDefaultable<SipsnDeltaSeconds> maxRetryAfter;

    /**
     * The max. retry timeout.
     *
     * @see #retryAfterEnabled
     */
    private final PbDefaultable<PbLongUnsigned> maxRetryTimeout;

    /* ---------------------------------------
       CONSTRUCTORS
       --------------------------------------- */

    private StandardTransportConnectionRegistrationTemplateOptions(Builder builder) {
        // The fields are copied by reference from the builder. Later changes to the builder do not
        // affect this instance, because the builder replaces its field values instead of mutating
        // them.
        PbArguments.checkNotNull(builder, "builder");
        this.flags = builder.flags;
        this.responsibleAddress = builder.responsibleAddress;
        this.bindingAddress = builder.bindingAddress;
        this.rfc6140 = builder.rfc6140;
        this.qValue = builder.qValue;
        this.minExpires = builder.minExpires;
        this.maxExpires = builder.maxExpires;
        this.retryAfterEnabled = builder.retryAfterEnabled;
        this.minRetryAfter = builder.minRetryAfter;
        this.maxRetryAfter = builder.maxRetryAfter;
        this.maxRetryTimeout = builder.maxRetryTimeout;
    }

    /* ---------------------------------------
       CLASS INSTANCE GETTER PROPERTIES
       --------------------------------------- */

    /**
     * Get the registration flags.
     * @return registration flags.
     */
    public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags() {
        return flags;
    }

    /**
     * Represents the <i>responsible-address</i> parameter.
     *
     * @return the responsible address.
     */
    public PbOptional<SipbnAddress> getResponsibleAddress() {
        return responsibleAddress;
    }

    /**
     * Represents the <i>binding-address</i> parameter.
     *
     * @return the binding address.
     */
    public PbOptional<SipbnAddress> getBindingAddress() {
        return bindingAddress;
    }

    /**
     * The <code>RFC 6140</code> flag.
     * @return value of <code>Rfc6140</code>.
     */
    public PbDefaultable<Boolean> getRfc6140() {
        return rfc6140;
    }

    /**
     * The <code>q-value</code> option.
     *
     * @return value of <code>q-value</code>.
     */
    public PbDefaultable<SipsnQvalue> getQValue() {
        return qValue;
    }

    /**
     * The <code>minExpires</code> for those options.
     *
     * @return value of <code>minExpires</code>.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMinExpires() {
        return minExpires;
    }

    /**
     * The <code>maxExpires</code> for those options.
     *
     * @return value of <code>maxExpires</code>.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMaxExpires() {
        return maxExpires;
    }

    /**
     * Whether the <code>Retry-After</code> logic is enabled or not.
     *
     * @return value of <code>retryAfterEnabled</code>.
     */
    public PbDefaultable<Boolean> getRetryAfterEnabled() {
        return retryAfterEnabled;
    }

    /**
     * The min. <code>Retry-After</code> interval.
     *
     * @return value of <code>minRetryAfter</code>.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter() {
        return minRetryAfter;
    }

    /**
     * The max. <code>Retry-After</code> interval.
     *
     * @return value of <code>maxRetryAfter</code>.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter() {
        return maxRetryAfter;
    }

    /**
     * The max. retry timeout.
     *
     * @return value of <code>maxRetryTimeout</code>.
     */
    public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout() {
        return maxRetryTimeout;
    }

    /* ---------------------------------------
       CLASS INSTANCE METHODS
       --------------------------------------- */

    /**
     * Stores those registration options. Default values are only included if requested
     * by the store options.
     *
     * @param storeOptions either explicitly include default properties.
     * @return stored options as a <code>Store</code> representation.
     */
    public PbStore store(PbStoreOptions storeOptions) { // NOSONAR (complexity)
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each value is written when it was set explicitly, or when the caller asks for defaults.
        // In the second case, an unset value is replaced by the class default, so the store never
        // holds a marker for "default". Restoring such a store yields explicit values, which
        // compare unequal to the default-only original even though they carry the same settings.
        if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }
        // The addresses are Optional, not Defaultable, and have no default. An absent address is
        // always omitted, even when defaults are requested.
        if (responsibleAddress.isPresent()) {
            storeBuilder.setStore(Stores.RESPONSIBLE_ADDRESS.getAddress(), responsibleAddress.get().store());
        }
        if (bindingAddress.isPresent()) {
            storeBuilder.setStore(Stores.BINDING_ADDRESS.getAddress(), bindingAddress.get().store());
        }
        if (!rfc6140.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.RFC_6140.getAddress(), rfc6140.orDefault(getRfc6140Default()));
        }
        if (!qValue.isDefault() || storeOptions.isIncludeDefaults()) {
            // The q-value is stored as its encoded string. This must stay symmetric with
            // SipsnQvalue.fromString in Builder.restore, or a stored value will not read back.
            storeBuilder.setValue(Values.Q_VALUE.getAddress(), qValue.orDefault(getQValueDefault()).encode());
        }
        if (!minExpires.isDefault() || storeOptions.isIncludeDefaults()) {
            // The delta-seconds values are stored as int, and maxRetryTimeout is stored as long.
            // The restore side reads them back with the matching getValueInt and getValueLong, so
            // the storage types must change together.
            storeBuilder.setValueInt(Values.MIN_EXPIRES.getAddress(), minExpires.orDefault(getMinExpiresDefault()).intValue());
        }
        if (!maxExpires.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MAX_EXPIRES.getAddress(), maxExpires.orDefault(getMaxExpiresDefault()).intValue());
        }
        if (!retryAfterEnabled.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.RETRY_AFTER_ENABLED.getAddress(), retryAfterEnabled.orDefault(getRetryAfterEnabledDefault()));
        }
        if (!minRetryAfter.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MIN_RETRY_AFTER.getAddress(), minRetryAfter.orDefault(getMinRetryAfterDefault()).intValue());
        }
        if (!maxRetryAfter.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MAX_RETRY_AFTER.getAddress(), maxRetryAfter.orDefault(getMaxRetryAfterDefault()).intValue());
        }
        if (!maxRetryTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueLong(Values.MAX_RETRY_TIMEOUT.getAddress(), maxRetryTimeout.orDefault(getMaxRetryTimeoutDefault()).longValue());
        }

        return storeBuilder.build();
    }

    /**
     * Returns the equivalent SIP user agent registration options.
     *
     * @return equivalent SIP user agent registration options.
     */
    public SipUserAgentRegistrationOptions toSipRegistrationOptions(){
        // Every field is handed over unchanged, including default markers. Resolving defaults is
        // therefore left to SipUserAgentRegistrationOptions; this method does not substitute the
        // defaults of this class.
        return SipUserAgentRegistrationOptions.Builder.newInstance()
                .setFlags(flags)
                .setResponsibleAddress(responsibleAddress)
                .setBindingAddress(bindingAddress)
                .setRfc6140(rfc6140)
                .setQvalue(qValue)
                .setMinExpires(minExpires)
                .setMaxExpires(maxExpires)
                .setRetryAfterEnabled(retryAfterEnabled)
                .setMinRetryAfter(minRetryAfter)
                .setMaxRetryAfter(maxRetryAfter)
                .setMaxRetryTimeout(maxRetryTimeout)
                .build();
    }

    /* ---------------------------------------
       INHERITED CLASS INSTANCE METHODS
       --------------------------------------- */

    public Builder newBuilder() {
        // The new builder starts from this instance's current values. Building it without changes
        // yields an object equal to this one.
        return Builder.copyOf(this);
    }

    /* ---------------------------------------
       HASH CODE, EQUALS, TO STRING
       --------------------------------------- */

    private int hash;

    /**
     * The hash is computed lazily and cached in a non-volatile field; this is tolerable because
     * every field is final and the computation is deterministic, so concurrent threads at worst
     * compute the same value twice. Zero is the "not yet computed" marker, so an instance whose
     * real hash is zero recomputes it on every call.
     */
    @Override
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + flags.hashCode();
            h = prime * h + responsibleAddress.hashCode();
            h = prime * h + bindingAddress.hashCode();
            h = prime * h + rfc6140.hashCode();
            h = prime * h + qValue.hashCode();
            h = prime * h + minExpires.hashCode();
            h = prime * h + maxExpires.hashCode();
            h = prime * h + retryAfterEnabled.hashCode();
            h = prime * h + minRetryAfter.hashCode();
            h = prime * h + maxRetryAfter.hashCode();
            h = prime * h + maxRetryTimeout.hashCode();
            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof StandardTransportConnectionRegistrationTemplateOptions)) {
            return false;
        }

        StandardTransportConnectionRegistrationTemplateOptions other = (StandardTransportConnectionRegistrationTemplateOptions) obj;
        // Differing cached hash codes mean the objects differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compare field by field.
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.responsibleAddress.equals(other.responsibleAddress)) {
            return false;
        }
        if (!this.bindingAddress.equals(other.bindingAddress)) {
            return false;
        }
        if (!this.rfc6140.equals(other.rfc6140)) {
            return false;
        }
        if (!this.qValue.equals(other.qValue)) {
            return false;
        }
        if (!this.minExpires.equals(other.minExpires)) {
            return false;
        }
        if (!this.maxExpires.equals(other.maxExpires)) {
            return false;
        }
        if (!this.retryAfterEnabled.equals(other.retryAfterEnabled)) {
            return false;
        }
        if (!this.minRetryAfter.equals(other.minRetryAfter)) {
            return false;
        }
        if (!this.maxRetryAfter.equals(other.maxRetryAfter)) {
            return false;
        }
        if (!this.maxRetryTimeout.equals(other.maxRetryTimeout)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // toString renders the store form using the options in StoreOptions.TO_STRING_INSTANCE.
        // Whether defaults appear therefore depends on that instance and not on this method.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /* ---------------------------------------
       SUBCLASSES
       --------------------------------------- */

    /**
     * Builder for <code>StandardTransportConnectionRegistrationTemplateOptions</code>.
     */
    public static final class Builder {

        /* ---------------------------------------
           STATIC METHODS
           --------------------------------------- */

        /**
         * Returns a new instance of this builder class. The builder is initialized with the default
         * values.
         *
         * @return new <code>Builder</code> object with default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new instance of this builder class. The builder is initialized with the
         * values from the source object.
         *
         * @param source must not be <code>null</code>.
         * @return new <code>Builder</code> object with values coming from the source object.
         */
        public static Builder copyOf(StandardTransportConnectionRegistrationTemplateOptions source) {
            return new Builder(source);
        }

        /**
         * Reproduces an instance of this builder from the specified option store set.
         *
         * @param store containing a serialized form of a set of options.
         * @return restored options wrapped in an instance of this builder.
         */
        public static Builder restore(PbStore store){
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // remove all known options
            for (Values key : Values.values()){
                unknownOptionsBuilder.delValue(key.getAddress());
            }
            // remove all known stores
            for (Stores key : Stores.values()){
                unknownOptionsBuilder.delStore(key.getAddress());
            }

            // A missing or unparseable flags value comes back as default, and only non-default
            // results overwrite the builder. The builder therefore keeps its initial default in
            // that case.
            PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SipuaRegistrationFlag.values(), SipuaRegistrationFlag.class);
            if (!flags.isDefault()){
                builder.setFlags(flags);
            }

            PbOptional<PbStore> responsibleAddressStore = store.getStore(Stores.RESPONSIBLE_ADDRESS.getAddress());
            if (responsibleAddressStore.isPresent()){
                // A nested address store that cannot be restored is ignored, and the address stays
                // empty. One corrupt address therefore does not prevent the rest of the options
                // from loading.
                try {
                    builder.setResponsibleAddress(SipbnAddress.restore(responsibleAddressStore.get()));
                } catch (PbRestorationException e) {
                    // restoration failed, nothing to do
                }
            }

            PbOptional<PbStore> bindingAddressStore = store.getStore(Stores.BINDING_ADDRESS.getAddress());
            if (bindingAddressStore.isPresent()){
                try {
                    builder.setBindingAddress(SipbnAddress.restore(bindingAddressStore.get()));
                } catch (PbRestorationException e) {
                    // restoration failed, nothing to do
                }
            }

            PbOptional<Boolean> Rfc6140 = store.getValueBool(Values.RFC_6140.getAddress());
            if (Rfc6140.isPresent()){
                builder.setRfc6140(Rfc6140.get());
            }

            // Each scalar is applied only when it is present and convertible. For example, a
            // minExpires entry that SipsnDeltaSeconds.fromInt rejects behaves exactly as if the
            // key were absent.
            PbOptional<SipsnQvalue> qValue = SipsnQvalue.fromString(store.getValue(Values.Q_VALUE.getAddress()));
            if (qValue.isPresent()){
                builder.setqValue(qValue.get());
            }

            PbOptional<SipsnDeltaSeconds> minExpires = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_EXPIRES.getAddress()));
            if (minExpires.isPresent()){
                builder.setMinExpires(minExpires.get());
            }

            PbOptional<SipsnDeltaSeconds> maxExpires = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_EXPIRES.getAddress()));
            if (maxExpires.isPresent()){
                builder.setMaxExpires(maxExpires.get());
            }

            PbOptional<Boolean> retryAfterEnabled = store.getValueBool(Values.RETRY_AFTER_ENABLED.getAddress());
            if (retryAfterEnabled.isPresent()){
                builder.setRetryAfterEnabled(retryAfterEnabled.get());
            }

            PbOptional<SipsnDeltaSeconds> minRetryAfter = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_RETRY_AFTER.getAddress()));
            if (minRetryAfter.isPresent()){
                builder.setMinRetryAfter(minRetryAfter.get());
            }

            PbOptional<SipsnDeltaSeconds> maxRetryAfter = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_RETRY_AFTER.getAddress()));
            if (maxRetryAfter.isPresent()){
                builder.setMaxRetryAfter(maxRetryAfter.get());
            }

            // The retry timeout is read as a long to match store(), which writes it with
            // setValueLong.
            PbOptional<PbLongUnsigned> maxRetryTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.MAX_RETRY_TIMEOUT.getAddress()));
            if (maxRetryTimeout.isPresent()){
                builder.setMaxRetryTimeout(maxRetryTimeout.get());
            }

            return builder;
        }

        /* ---------------------------------------
           CLASS INSTANCE FIELDS
           --------------------------------------- */

        private PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags;
        private PbOptional<SipbnAddress> responsibleAddress;
        private PbOptional<SipbnAddress> bindingAddress;
        private PbDefaultable<Boolean> rfc6140;
        private PbDefaultable<SipsnQvalue> qValue;
        private PbDefaultable<SipsnDeltaSeconds> minExpires;
        private PbDefaultable<SipsnDeltaSeconds> maxExpires;
        private PbDefaultable<Boolean> retryAfterEnabled;
        private PbDefaultable<SipsnDeltaSeconds> minRetryAfter;
        private PbDefaultable<SipsnDeltaSeconds> maxRetryAfter;
        private PbDefaultable<PbLongUnsigned> maxRetryTimeout;

        /* ---------------------------------------
           CONSTRUCTORS
           --------------------------------------- */

        private Builder() {
            // A new builder starts with every Defaultable unset and both addresses empty. This is
            // the state that store() omits completely unless defaults are requested.
            this.flags = PbDefaultable.getDefault();
            this.responsibleAddress = PbOptional.empty();
            this.bindingAddress = PbOptional.empty();
            this.rfc6140 = PbDefaultable.getDefault();
            this.qValue = PbDefaultable.getDefault();
            this.minExpires = PbDefaultable.getDefault();
            this.maxExpires = PbDefaultable.getDefault();
            this.retryAfterEnabled = PbDefaultable.getDefault();
            this.minRetryAfter = PbDefaultable.getDefault();
            this.maxRetryAfter = PbDefaultable.getDefault();
            this.maxRetryTimeout = PbDefaultable.getDefault();
        }

        /**
         * The builder shares the source's immutable field values instead of copying them. Setters
         * replace these references, so the source is never affected.
         */
        private Builder(StandardTransportConnectionRegistrationTemplateOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.flags = source.flags;
            this.responsibleAddress = source.responsibleAddress;
            this.bindingAddress = source.bindingAddress;
            this.rfc6140 = source.rfc6140;
            this.qValue = source.qValue;
            this.minExpires = source.minExpires;
            this.maxExpires = source.maxExpires;
            this.retryAfterEnabled = source.retryAfterEnabled;
            this.minRetryAfter = source.minRetryAfter;
            this.maxRetryAfter = source.maxRetryAfter;
            this.maxRetryTimeout = source.maxRetryTimeout;
        }

        /* ---------------------------------------
           CLASS INSTANCE GETTER PROPERTIES
           --------------------------------------- */

        /**
         * Get the registration flags.
         * @return registration flags.
         */
        public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags() {
            return flags;
        }

        /**
         * Set the registration flags.
         *
         * @param flags registration flags.
         * @return current builder.
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags) {
            // Null is rejected here. To reset a value, pass Defaultable.getDefault() rather than
            // null.
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Set a concrete value for the flags.
         *
         * @param flags supplied value.
         * @return current builder.
         */
        public Builder setFlags(PbFlagSet<SipuaRegistrationFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Convenience method to set a concrete value for the flags.
         *
         * @param firstFlag first flag.
         * @param flags variable number of additional flags. Can be none at all.
         * @return current builder.
         */
        public Builder setFlags(SipuaRegistrationFlag firstFlag, SipuaRegistrationFlag ... flags) {
            // At least one flag is required by the signature. To clear the flags, pass an empty
            // PbFlagSet or a default Defaultable through the other overloads.
            return setFlags(PbFlagSet.of(firstFlag, flags));
        }

        /**
         * Represents the <i>responsible-address</i> parameter.
         *
         * @return the responsible address.
         */
        public PbOptional<SipbnAddress> getResponsibleAddress() {
            return responsibleAddress;
        }

        /**
         * Set the value of the responsible-address. This parameter is optional.
         *
         * @param responsibleAddress supplied value.
         * @return current builder.
         */
        public Builder setResponsibleAddress(PbOptional<SipbnAddress> responsibleAddress) {
            PbArguments.checkNotNull(responsibleAddress, "responsibleAddress");
            this.responsibleAddress = responsibleAddress;
            return this;
        }

        /**
         * Set the value of the responsible-address. This parameter is optional.
         * Convenience method to set the responsible-address directly.
         *
         * @param responsibleAddress supplied value.
         * @return current builder.
         */
        public Builder setResponsibleAddress(SipbnAddress responsibleAddress) {
            // Passing null here does not clear the address. Use
            // setResponsibleAddress(Optional.empty()) instead.
            return setResponsibleAddress(PbOptional.of(responsibleAddress));
        }

        /**
         * Represents the <i>binding-address</i> parameter.
         *
         * @return the binding address.
         */
        public PbOptional<SipbnAddress> getBindingAddress() {
            return bindingAddress;
        }

        /**
         * Set the value of the binding-address. This parameter is optional.
         *
         * @param bindingAddress supplied value.
         * @return current builder.
         */
        public Builder setBindingAddress(PbOptional<SipbnAddress> bindingAddress) {
            PbArguments.checkNotNull(bindingAddress, "bindingAddress");
            this.bindingAddress = bindingAddress;
            return this;
        }

        /**
         * Set the value of the binding-address. This parameter is optional.
         * Convenience method to set the binding-address directly.
         *
         * @param bindingAddress supplied value.
         * @return current builder.
         */
        public Builder setBindingAddress(SipbnAddress bindingAddress) {
            // Passing null here does not clear the address. Use
            // setBindingAddress(Optional.empty()) instead.
            return setBindingAddress(PbOptional.of(bindingAddress));
        }

        /**
         * The <code>RFC 6140</code> flag.
         *
         * @return value of <code>RFC 6140</code>.
         */
        public PbDefaultable<Boolean> getRfc6140() {
            return rfc6140;
        }

        /**
         * The <code>RFC 6140</code> flag.
         *
         * @param rfc6140 supplied value.
         * @return current builder.
         */
        public Builder setRfc6140(PbDefaultable<Boolean> rfc6140) {
            PbArguments.checkNotNull(rfc6140, "rfc6140");
            this.rfc6140 = rfc6140;
            return this;
        }

        /**
         * The <code>RFC 6140</code> flag.
         * Convenience method to set the flag directly.
         *
         * @param rfc6140 supplied value.
         * @return current builder.
         */
        public Builder setRfc6140(Boolean rfc6140) {
            return setRfc6140(PbDefaultable.of(rfc6140));
        }

        /**
         * The <code>RFC 6140</code> flag.
         * Convenience method to set the flag directly.
         *
         * @param rfc6140 supplied value.
         * @return current builder.
         */
        public Builder setRfc6140(boolean rfc6140) {
            return setRfc6140(PbDefaultable.of(rfc6140));
        }

        /**
         * The <code>q-value</code> option.
         *
         * @return value of <code>q-value</code>.
         */
        public PbDefaultable<SipsnQvalue> getqValue() {
            return qValue;
        }

        /**
         * The <code>q-value</code> option.
         *
         * @param qValue supplied value.
         * @return current builder.
         */
        public Builder setqValue(PbDefaultable<SipsnQvalue> qValue) {
            PbArguments.checkNotNull(qValue, "qValue");
            this.qValue = qValue;
            return this;
        }

        /**
         * The <code>q-value</code> option.
         * Convenience method to set the value directly.
         *
         * @param qValue supplied value.
         * @return current builder.
         */
        public Builder setqValue(SipsnQvalue qValue) {
            return setqValue(PbDefaultable.of(qValue));
        }

        /**
         * The <code>minExpires</code> for those options.
         *
         * @return value of <code>minExpires</code>.
         */
        public PbDefaultable<SipsnDeltaSeconds> getMinExpires() {
            return minExpires;
        }

        /**
         * The <code>minExpires</code> for those options.
         *
         * @param minExpires supplied value.
         * @return current builder.
         */
        public Builder setMinExpires(PbDefaultable<SipsnDeltaSeconds> minExpires) {
            PbArguments.checkNotNull(minExpires, "minExpires");
            this.minExpires = minExpires;
            return this;
        }

        /**
         * The <code>minExpires</code> for those options.
         * Convenience method to set the min. expires directly.
         *
         * @param minExpires supplied value.
         * @return current builder.
         */
        public Builder setMinExpires(SipsnDeltaSeconds minExpires) {
            return setMinExpires(PbDefaultable.of(minExpires));
        }

        /**
         * The <code>minExpires</code> for those options.
         * Convenience method to set the min. expires directly.
         *
         * @param minExpires supplied value [in seconds].
         * @return current builder.
         */
        public Builder setMinExpires(int minExpires) {
            // The int is converted through SipsnDeltaSeconds.valueOf, so any range rules on
            // seconds are enforced by that type and not here.
            return setMinExpires(SipsnDeltaSeconds.valueOf(minExpires));
        }

        /**
         * The <code>maxExpires</code> for those options.
         *
         * @return value of <code>maxExpires</code>.
         */
        public PbDefaultable<SipsnDeltaSeconds> getMaxExpires() {
            return maxExpires;
        }

        /**
         * The <code>maxExpires</code> for those options.
         *
         * @param maxExpires supplied value.
         * @return current builder.
         */
        public Builder setMaxExpires(PbDefaultable<SipsnDeltaSeconds> maxExpires) {
            PbArguments.checkNotNull(maxExpires, "maxExpires");
            this.maxExpires = maxExpires;
            return this;
        }

        /**
         * The <code>maxExpires</code> for those options.
         * Convenience method to set the max. expires directly.
         *
         * @param maxExpires supplied value.
         * @return current builder.
         */
        public Builder setMaxExpires(SipsnDeltaSeconds maxExpires) {
            return setMaxExpires(PbDefaultable.of(maxExpires));
        }

        /**
         * The <code>maxExpires</code> for those options.
         * Convenience method to set the max. expires directly.
         *
         * @param maxExpires supplied value [in seconds].
         * @return current builder.
         */
        public Builder setMaxExpires(int maxExpires) {
            return setMaxExpires(SipsnDeltaSeconds.valueOf(maxExpires));
        }

        /**
         * Whether the <code>Retry-After</code> logic is enabled.
         *
         * @return value of <code>retryAfterEnabled</code>.
         */
        public PbDefaultable<Boolean> getRetryAfterEnabled() {
            return retryAfterEnabled;
        }

        /**
         * Set the <code>Retry-After</code> flag.
         *
         * @param retryAfterEnabled <code>true</code> if the <code>Retry-After</code> logic is enabled,
         * <code>false</code> otherwise.
         * @return current builder.
         */
        public Builder setRetryAfterEnabled(PbDefaultable<Boolean> retryAfterEnabled) {
            PbArguments.checkNotNull(retryAfterEnabled, "retryAfterEnabled");
            this.retryAfterEnabled = retryAfterEnabled;
            return this;
        }

        /**
         * Set the <code>Retry-After</code> flag.
         *
         * @param retryAfterEnabled <code>true</code> if the <code>Retry-After</code> logic is enabled,
         * <code>false</code> otherwise.
         * @return current builder.
         */
        public Builder setRetryAfterEnabled(Boolean retryAfterEnabled) {
            return setRetryAfterEnabled(PbDefaultable.of(retryAfterEnabled));
        }

        /**
         * The min. interval for the <code>Retry-After</code> logic.
         *
         * @return value of <code>minRetryAfter</code>.
         */
        public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter() {
            return minRetryAfter;
        }

        /**
         * The min. interval for the <code>Retry-After</code> logic.
         *
         * @param minRetryAfter supplied value.
         * @return current builder.
         */
        public Builder setMinRetryAfter(PbDefaultable<SipsnDeltaSeconds> minRetryAfter) {
            PbArguments.checkNotNull(minRetryAfter, "minRetryAfter");
            this.minRetryAfter = minRetryAfter;
            return this;
        }

        /**
         * The min. interval for the <code>Retry-After</code> logic.
         * Convenience method to set the <code>Retry-After</code> interval directly.
         *
         * @param minRetryAfter supplied value.
         * @return current builder.
         */
        public Builder setMinRetryAfter(SipsnDeltaSeconds minRetryAfter) {
            return setMinRetryAfter(PbDefaultable.of(minRetryAfter));
        }

        /**
         * The min. interval for the <code>Retry-After</code> logic.
         * Convenience method to set the <code>Retry-After</code> interval directly.
         *
         * @param minRetryAfter supplied value [in seconds].
         * @return current builder.
         */
        public Builder setMinRetryAfter(int minRetryAfter) {
            return setMinRetryAfter(SipsnDeltaSeconds.valueOf(minRetryAfter));
        }


        /**
         * The max. interval for the <code>Retry-After</code> logic.
         *
         * @return value of <code>maxRetryAfter</code>.
         */
        public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter() {
            return maxRetryAfter;
        }

        /**
         * The max. interval for the <code>Retry-After</code> logic.
         *
         * @param maxRetryAfter supplied value.
         * @return current builder.
         */
        public Builder setMaxRetryAfter(PbDefaultable<SipsnDeltaSeconds> maxRetryAfter) {
            PbArguments.checkNotNull(maxRetryAfter, "maxRetryAfter");
            this.maxRetryAfter = maxRetryAfter;
            return this;
        }

        /**
         * The max. interval for the <code>Retry-After</code> logic.
         * Convenience method to set the <code>Retry-After</code> interval directly.
         *
         * @param maxRetryAfter supplied value.
         * @return current builder.
         */
        public Builder setMaxRetryAfter(SipsnDeltaSeconds maxRetryAfter) {
            return setMaxRetryAfter(PbDefaultable.of(maxRetryAfter));
        }

        /**
         * The max. interval for the <code>Retry-After</code> logic.
         * Convenience method to set the <code>Retry-After</code> interval directly.
         *
         * @param maxRetryAfter supplied value [in seconds].
         * @return current builder.
         */
        public Builder setMaxRetryAfter(int maxRetryAfter) {
            return setMaxRetryAfter(SipsnDeltaSeconds.valueOf(maxRetryAfter));
        }

        /**
         * The max. retry timeout for the <code>Retry-After</code> logic.
         *
         * @return value of <code>maxRetryTimeout</code>.
         */
        public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout() {
            return maxRetryTimeout;
        }

        /**
         * The max. retry timeout for the <code>Retry-After</code> logic.
         *
         * @param maxRetryTimeout supplied value.
         * @return current builder.
         */
        public Builder setMaxRetryTimeout(PbDefaultable<PbLongUnsigned> maxRetryTimeout) {
            PbArguments.checkNotNull(maxRetryTimeout, "maxRetryTimeout");
            this.maxRetryTimeout = maxRetryTimeout;
            return this;
        }

        /**
         * The max. retry timeout for the <code>Retry-After</code> logic.
         * Convenience method to set the retry timeout directly.
         *
         * @param maxRetryTimeout supplied value.
         * @return current builder.
         */
        public Builder setMaxRetryTimeout(PbLongUnsigned maxRetryTimeout) {
            return setMaxRetryTimeout(PbDefaultable.of(maxRetryTimeout));
        }

        /**
         * The max. retry timeout for the <code>Retry-After</code> logic.
         * Convenience method to set the retry timeout directly.
         *
         * @param maxRetryTimeout supplied value.
         * @return current builder.
         */
        public Builder setMaxRetryTimeout(int maxRetryTimeout) {
            // The int is widened into a Count64, while store() writes this value as a long.
            return setMaxRetryTimeout(PbLongUnsigned.valueOf(maxRetryTimeout));
        }

        /* ---------------------------------------
           CLASS INSTANCE METHODS
           --------------------------------------- */

        /**
         * Creates an object of <code>StandardTransportConnectionRegistrationTemplateOptions</code> as specified by this instance.
         *
         * @return an object of <code>StandardTransportConnectionRegistrationTemplateOptions</code>.
         */
        public StandardTransportConnectionRegistrationTemplateOptions build() {
            return new StandardTransportConnectionRegistrationTemplateOptions(this);
        }

        /**
         * Stores those options. Default values are only included if requested by the store options.
         *
         * @param storeOptions either explicitly include default properties.
         * @return stored options as a <code>Store</code> representation.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            // Storing goes through a freshly built instance, so the builder and the built object
            // always produce the same store.
            return build().store(storeOptions);
        }

        /* ---------------------------------------
           HASH CODE, EQUALS, TO STRING
           --------------------------------------- */

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a new instance on every call. A builder's
            // hash therefore changes whenever a setter is called, so a builder must not be kept in
            // a hash-based collection while it is being modified.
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
            // Two builders are equal exactly when the objects they would build are equal. A
            // builder never equals a built instance, because of the instanceof check above.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
