/*
 * Holds the settings of a SIP registration page as an immutable value and converts it to and from
 * a PbStore of named keys. A Builder collects the fields, starting from the defaults in its field
 * initializers, and build() copies them into a new instance. restore() reads a store key by key
 * over those defaults, and store() writes the fields back under the same keys. getAorIri() derives
 * an address-of-record IRI from the host and user info each time it is called. Equality, hashing
 * and text output of both the options and the Builder are by value over the same eleven fields.
 */
package de.galberex.anfe.config.telephony.presets;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Immutable options for the SIP registration page, persisted to and restored from a Store.
 * Instances are built only through Builder; every field is non-null, and absent values are held as
 * an empty Optional or as an empty string.
 */
public final class SipRegistrationPageOptions {

    /**
     * Built from the Builder defaults, so it equals what restoring an empty Store yields.
     */
    private final static SipRegistrationPageOptions DEFAULT_INSTANCE = new SipRegistrationPageOptions(Builder.newInstance());

    /**
     * Every caller gets the same shared instance, which is immutable. Reference comparison with it
     * therefore only detects this exact object, not other instances that hold default values.
     */
    public final static SipRegistrationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store, or holding values that do not parse, fall back to the Builder
     * defaults instead of failing.
     */
    public final static SipRegistrationPageOptions restore(final PbStore store) {
        // Returns a finished instance. To adjust restored values before building, call
        // Builder.restore directly.
        return Builder.restore(store).build();
    }

    /**
     * The address strings are persisted keys, so renaming one makes earlier stored values
     * unreadable. The registrar key keeps its existing spelling for the same reason.
     * AOR_DISPLAY_NAME_EDITABLE and AOR_DISPLAY_NAME have no field here and are never written.
     */
    private enum Values implements PbStoreField {
        /**
         * Only the address strings reach the store; the enum names and their order are never
         * persisted. Reordering or adding constants therefore leaves existing stores readable.
         */
        VISIBLE("visible"), REGISTRAR_IRI_AUTO_ADJUSTMENT("registrarIriAutoAdjustement"), REGISTRAR_IRI("registrarIri"), AOR_USER_INFO_AUTO_ADJUSTMENT(
                "aorUserInfoAutoAdjustment"), AOR_USER_INFO_EDITABLE("aorUserInfoEditable"), AOR_USER_INFO("aorUserInfo"), AOR_USER_INFO_DESCRIPTION(
                        "aorUserInfoDescription"), AOR_HOST_AUTO_ADJUSTMENT("aorHostAutoAdjustment"), AOR_HOST_EDITABLE("aorHostEditable"), AOR_HOST(
                                "aorHost"), AOR_DISPLAY_NAME_EDITABLE("aorDisplayNameEditable"), AOR_DISPLAY_NAME("aorDisplayName"), FLOW("flow");

        private final PbStoreAddress address;

        /**
         * Each address is created once, when the enum class is initialized. If
         * PbStoreAddress.newInstance rejected a key, the whole enum would fail to initialize, and
         * so would every store() and restore() call.
         */
        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Each reference field is non-null, because the constructor copies only from a Builder whose
     * setters check for null. An absent user info is held as the empty string, not as an Optional.
     */
    private final boolean visible;
    private final SipRegistrationRegistrarIriAutoAdjustment registrarIriAutoAdjustment;
    private final PbOptional<SipsnIri> registrarIri;
    private final SipRegistrationAorUserInfoAutoAdjustment aorUserInfoAutoAdjustment;
    private final boolean aorUserInfoEditable;
    private final String aorUserInfo;
    private final PbOptional<String> aorUserInfoDescription;
    private final SipRegistrationAorHostAutoAdjustment aorHostAutoAdjustment;
    private final boolean aorHostEditable;
    private final PbOptional<SipsnHost> aorHost;
    private final boolean flow;

    /**
     * Copies the builder's current values without validating combinations. A host that is absent
     * together with a non-empty user info is accepted; getAorIri() is then empty, but the user
     * info is still kept and stored.
     */
    private SipRegistrationPageOptions(final Builder builder) {
        checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.registrarIriAutoAdjustment = builder.registrarIriAutoAdjustment;
        this.registrarIri = builder.registrarIri;
        this.aorUserInfoAutoAdjustment = builder.aorUserInfoAutoAdjustment;
        this.aorUserInfoEditable = builder.aorUserInfoEditable;
        this.aorUserInfo = builder.aorUserInfo;
        this.aorUserInfoDescription = builder.aorUserInfoDescription;
        this.aorHostAutoAdjustment = builder.aorHostAutoAdjustment;
        this.aorHostEditable = builder.aorHostEditable;
        this.aorHost = builder.aorHost;
        this.flow = builder.flow;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final SipRegistrationRegistrarIriAutoAdjustment getRegistrarIriAutoAdjustment() {
        return registrarIriAutoAdjustment;
    }

    public final PbOptional<SipsnIri> getRegistrarIri() {
        return registrarIri;
    }

    /**
     * Computed on every call rather than cached, so each call builds a new IRI. The host alone
     * decides presence. For example, with aorHost empty and aorUserInfo "alice", the result is
     * empty. With a host present, the user info is parsed through SipbnSipIriUser.fromString and
     * attached before encoding.
     */
    public final PbOptional<SipsnIri> getAorIri() {
        if (aorHost.isPresent()) {
            return PbOptional.of(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, aorHost.get())
                    .setUser(SipbnSipIriUser.fromString(aorUserInfo))
                    .encodeToIri());
        } else {
            return PbOptional.empty();
        }
    }
    
    public final SipRegistrationAorUserInfoAutoAdjustment getAorUserInfoAutoAdjustment() {
        return aorUserInfoAutoAdjustment;
    }

    public final boolean isAorUserInfoEditable() {
        return aorUserInfoEditable;
    }

    public final String getAorUserInfo() {
        return aorUserInfo;
    }

    public final PbOptional<String> getAorUserInfoDescription() {
        return aorUserInfoDescription;
    }

    public final SipRegistrationAorHostAutoAdjustment getAorHostAutoAdjustment() {
        return aorHostAutoAdjustment;
    }

    public final boolean isAorHostEditable() {
        return aorHostEditable;
    }

    public final PbOptional<SipsnHost> getAorHost() {
        return aorHost;
    }

    public final boolean isFlow() {
        return flow;
    }

    /**
     * Optional values that are absent are left out, as is an empty user info, so restore() brings
     * back the defaults for them and store() followed by restore() round-trips. Enums are written
     * through their toString(), which is the name that fromString() parses.
     */
    public final PbStore store() {
        // Enum values are passed to setValue as objects. They are read back through each enum's
        // fromString, so the text the store produces for them must stay parseable by fromString.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValue(Values.REGISTRAR_IRI_AUTO_ADJUSTMENT.getAddress(), registrarIriAutoAdjustment);
        if (registrarIri.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR_IRI.getAddress(), registrarIri.get());
        }
        storeBuilder.setValue(Values.AOR_USER_INFO_AUTO_ADJUSTMENT.getAddress(), aorUserInfoAutoAdjustment);
        storeBuilder.setValueBool(Values.AOR_USER_INFO_EDITABLE.getAddress(), aorUserInfoEditable);
        // The empty string is the Builder default for aorUserInfo, so skipping it here still
        // restores to an equal object.
        if (!aorUserInfo.isEmpty()) {
            storeBuilder.setValue(Values.AOR_USER_INFO.getAddress(), aorUserInfo);
        }
        if (aorUserInfoDescription.isPresent()) {
            storeBuilder.setValue(Values.AOR_USER_INFO_DESCRIPTION.getAddress(), aorUserInfoDescription.get());
        }
        storeBuilder.setValue(Values.AOR_HOST_AUTO_ADJUSTMENT.getAddress(), aorHostAutoAdjustment);
        storeBuilder.setValueBool(Values.AOR_HOST_EDITABLE.getAddress(), aorHostEditable);
        if (aorHost.isPresent()) {
            storeBuilder.setValue(Values.AOR_HOST.getAddress(), aorHost.get());
        }
        storeBuilder.setValueBool(Values.FLOW.getAddress(), flow);
        return storeBuilder.build();
    }
    
    /**
     * Carries over only the registrar IRI, user info and host. Visibility, editability, the
     * auto-adjustment modes, the description and flow are dropped.
     */
    public final de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions toNodeWizardOptions() {
        // The new Builder starts from the defaults, so every field not copied takes its default
        // value. For example, a source with visible false and flow true yields a result with
        // visible true and flow false.
        return de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions.Builder.newInstance()
                .setRegistrarIri(registrarIri)
                .setAorUserInfo(aorUserInfo)
                .setAorHost(aorHost)
                .build();
    }

    /**
     * The builder holds its own copies of the field references. Setters on it leave this immutable
     * instance unchanged, and build() produces a separate object.
     */
    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // lazily computed hash code, 0 while not yet computed
    private int hash;

    @Override
    public int hashCode() {
        // The cached value is read once into a local, and only that local is checked and returned.
        // A concurrent write to hash between the check and the return therefore cannot change the
        // result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running value by 31 and adds the next field's hash. int
            // overflow wraps silently, which is acceptable for a hash.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + registrarIriAutoAdjustment.hashCode();
            result = prime * result + registrarIri.hashCode();
            result = prime * result + aorUserInfoAutoAdjustment.hashCode();
            result = prime * result + Booleans.hashCode(aorUserInfoEditable);
            result = prime * result + aorUserInfo.hashCode();
            result = prime * result + aorUserInfoDescription.hashCode();
            result = prime * result + aorHostAutoAdjustment.hashCode();
            result = prime * result + Booleans.hashCode(aorHostEditable);
            result = prime * result + aorHost.hashCode();
            result = prime * result + Booleans.hashCode(flow);
            // Storing without synchronization is tolerable here: all fields are final and
            // immutable, so racing threads compute and store the same number.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof SipRegistrationPageOptions))
            return false;
        final SipRegistrationPageOptions other = (SipRegistrationPageOptions) obj;
        // Shortcut that applies only when both hashes are already cached. A hash of 0 means "not
        // computed" and cannot prove inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        // The fields compared here are the same eleven that hashCode combines, which keeps equals
        // and hashCode consistent. A new field must be added to both, and also to store, restore
        // and the copy constructor.
        if (visible != other.visible)
            return false;
        if (!registrarIriAutoAdjustment.equals(other.registrarIriAutoAdjustment))
            return false;
        if (!registrarIri.equals(other.registrarIri))
            return false;
        if (!aorUserInfoAutoAdjustment.equals(other.aorUserInfoAutoAdjustment))
            return false;
        if (aorUserInfoEditable != other.aorUserInfoEditable)
            return false;
        if (!aorUserInfo.equals(other.aorUserInfo))
            return false;
        if (!aorUserInfoDescription.equals(other.aorUserInfoDescription))
            return false;
        if (!aorHostAutoAdjustment.equals(other.aorHostAutoAdjustment))
            return false;
        if (aorHostEditable != other.aorHostEditable)
            return false;
        if (!aorHost.equals(other.aorHost))
            return false;
        if (flow != other.flow)
            return false;
        return true;
    }

    /**
     * Reuses the persisted form, so the text shows the stored keys, with absent optionals left
     * out.
     */
    @Override
    public final String toString() {
        // A new store is built on every call, so printing costs as much as persisting. Absent
        // optionals and an empty user info do not appear in the output.
        return store().toString();
    }

    public final static class Builder {

        public static final Builder newInstance() {
            return new Builder();
        }

        public static final Builder copyOf(final SipRegistrationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Returns the Builder rather than a built instance, so callers can override some values
         * before build(). A null store is rejected by checkNotNull before any key is read.
         */
        public static final Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            // Starting from newInstance() gives every key that is missing or unparseable its
            // default value.
            final Builder builder = Builder.newInstance();
            {
                // Each key is read in its own block, so the local name val can be reused without
                // one key's result leaking into the next.
                final PbOptional<Boolean> val = store.getValueBool(Values.VISIBLE.getAddress());
                if (val.isPresent()) {
                    builder.setVisible(val.get());
                }
            }
            {
                final PbOptional<SipRegistrationRegistrarIriAutoAdjustment> val = SipRegistrationRegistrarIriAutoAdjustment
                        .fromString(store.getValue(Values.REGISTRAR_IRI_AUTO_ADJUSTMENT.getAddress()));
                if (val.isPresent()) {
                    builder.setRegistrarIriAutoAdjustment(val.get());
                }
            }
            {
                // An unparseable registrar IRI is treated like a missing one and keeps the empty
                // default.
                final PbOptional<SipsnIri> registrarIri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_IRI.getAddress()));
                // The Optional is passed on as it is, and only when present. An empty result
                // therefore never overwrites the default with an empty value, even though both are
                // empty today.
                if (registrarIri.isPresent()) {
                    builder.setRegistrarIri(registrarIri);
                }
            }
            {
                final PbOptional<SipRegistrationAorUserInfoAutoAdjustment> val = SipRegistrationAorUserInfoAutoAdjustment
                        .fromString(store.getValue(Values.AOR_USER_INFO_AUTO_ADJUSTMENT.getAddress()));
                if (val.isPresent()) {
                    builder.setAorUserInfoAutoAdjustment(val.get());
                }
            }
            {
                final PbOptional<Boolean> val = store.getValueBool(Values.AOR_USER_INFO_EDITABLE.getAddress());
                if (val.isPresent()) {
                    builder.setAorUserInfoEditable(val.get());
                }
            }
            {
                // A stored value is taken verbatim, without parsing. Any string, including one
                // that would not form a valid IRI user part, lands in aorUserInfo and only matters
                // once getAorIri() parses it.
                final PbOptional<String> str = store.getValue(Values.AOR_USER_INFO.getAddress());
                if (str.isPresent()) {
                    builder.setAorUserInfo(str.get());
                }
            }
            {
                final PbOptional<String> aorUserInfoDescription = store.getValue(Values.AOR_USER_INFO_DESCRIPTION.getAddress());
                if (aorUserInfoDescription.isPresent()) {
                    // store() writes the description whenever it is present, so a value written
                    // from a present Optional comes back as present here.
                    builder.setAorUserInfoDescription(aorUserInfoDescription);
                }
            }
            {
                final PbOptional<SipRegistrationAorHostAutoAdjustment> val = SipRegistrationAorHostAutoAdjustment
                        .fromString(store.getValue(Values.AOR_HOST_AUTO_ADJUSTMENT.getAddress()));
                if (val.isPresent()) {
                    builder.setAorHostAutoAdjustment(val.get());
                }
            }
            {
                final PbOptional<Boolean> val = store.getValueBool(Values.AOR_HOST_EDITABLE.getAddress());
                if (val.isPresent()) {
                    builder.setAorHostEditable(val.get());
                }
            }
            {
                // An unparseable host is treated as absent, which also makes getAorIri() empty.
                final PbOptional<SipsnHost> aorHost = SipsnHost.fromString(store.getValue(Values.AOR_HOST.getAddress()));
                if (aorHost.isPresent()) {
                    builder.setAorHost(aorHost);
                }
            }
            {
                final PbOptional<Boolean> val = store.getValueBool(Values.FLOW.getAddress());
                if (val.isPresent()) {
                    builder.setFlow(val.get());
                }
            }
            // Keys in the store that are not listed in Values, including the two display-name
            // keys, are never read and are ignored.
            return builder;
        }

        /**
         * These defaults define getDefaultInstance() and the values used for any key missing from
         * a Store. Changing them alters how stored data that lacks those keys is read back.
         */
        private boolean visible = true;
        /**
         * Only visible and aorUserInfoEditable default to true; the AOR host is not editable and
         * flow is off by default. A default change also changes what restore returns for stores
         * that lack the key.
         */
        private SipRegistrationRegistrarIriAutoAdjustment registrarIriAutoAdjustment = SipRegistrationRegistrarIriAutoAdjustment.NONE;
        private PbOptional<SipsnIri> registrarIri = PbOptional.empty();
        private SipRegistrationAorUserInfoAutoAdjustment aorUserInfoAutoAdjustment = SipRegistrationAorUserInfoAutoAdjustment.NONE;
        private boolean aorUserInfoEditable = true;
        private String aorUserInfo = "";
        private PbOptional<String> aorUserInfoDescription = PbOptional.empty();
        private SipRegistrationAorHostAutoAdjustment aorHostAutoAdjustment = SipRegistrationAorHostAutoAdjustment.NONE;
        private boolean aorHostEditable = false;
        private PbOptional<SipsnHost> aorHost = PbOptional.empty();
        private boolean flow = false;

        /**
         * All defaults come from the field initializers above, so this constructor has nothing to
         * set.
         */
        private Builder() {
        }

        /**
         * Copies every field one by one. A field added to the options class must be added here
         * too, or newBuilder() would silently reset it to its default.
         */
        private Builder(final SipRegistrationPageOptions source) {
            checkNotNull(source, "source");
            this.visible = source.visible;
            this.registrarIriAutoAdjustment = source.registrarIriAutoAdjustment;
            this.registrarIri = source.registrarIri;
            this.aorUserInfoAutoAdjustment = source.aorUserInfoAutoAdjustment;
            this.aorUserInfoEditable = source.aorUserInfoEditable;
            this.aorUserInfo = source.aorUserInfo;
            this.aorUserInfoDescription = source.aorUserInfoDescription;
            this.aorHostAutoAdjustment = source.aorHostAutoAdjustment;
            this.aorHostEditable = source.aorHostEditable;
            this.aorHost = source.aorHost;
            this.flow = source.flow;
        }

        public final boolean isVisible() {
            return visible;
        }

        public final Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public final SipRegistrationRegistrarIriAutoAdjustment getRegistrarIriAutoAdjustment() {
            return registrarIriAutoAdjustment;
        }

        public final Builder setRegistrarIriAutoAdjustment(final SipRegistrationRegistrarIriAutoAdjustment registrarIriAutoAdjustment) {
            checkNotNull(registrarIriAutoAdjustment, "registrarIriAutoAdjustment");
            this.registrarIriAutoAdjustment = registrarIriAutoAdjustment;
            return this;
        }

        public final PbOptional<SipsnIri> getRegistrarIri() {
            return registrarIri;
        }

        /**
         * This overload is the only way to clear the registrar IRI: pass PbOptional.empty(). The
         * other overloads always produce a present value.
         */
        public final Builder setRegistrarIri(final PbOptional<SipsnIri> registrarIri) {
            checkNotNull(registrarIri, "registrarIri");
            this.registrarIri = registrarIri;
            return this;
        }

        public final Builder setRegistrarIri(final SipsnIri registrarIri) {
            // Optional.of is used, so a null argument is not mapped to an empty value.
            return this.setRegistrarIri(PbOptional.of(registrarIri));
        }

        public final Builder setRegistrarIri(final String registrarIri) {
            // Parses eagerly, so an invalid string surfaces here and not in build().
            return this.setRegistrarIri(SipsnIri.newInstance(registrarIri));
        }

        public final SipRegistrationAorUserInfoAutoAdjustment getAorUserInfoAutoAdjustment() {
            return aorUserInfoAutoAdjustment;
        }

        public final Builder setAorUserInfoAutoAdjustment(final SipRegistrationAorUserInfoAutoAdjustment aorUserInfoAutoAdjustment) {
            checkNotNull(aorUserInfoAutoAdjustment, "aorUserInfoAutoAdjustment");
            this.aorUserInfoAutoAdjustment = aorUserInfoAutoAdjustment;
            return this;
        }

        public final boolean isAorUserInfoEditable() {
            return aorUserInfoEditable;
        }

        public final Builder setAorUserInfoEditable(final boolean aorUserInfoEditable) {
            this.aorUserInfoEditable = aorUserInfoEditable;
            return this;
        }

        public final String getAorUserInfo() {
            return aorUserInfo;
        }

        /**
         * The empty string is allowed and means no user info. store() then omits the key, and
         * restore() brings back the same empty default.
         */
        public final Builder setAorUserInfo(final String aorUserInfo) {
            checkNotNull(aorUserInfo, "aorUserInfo");
            this.aorUserInfo = aorUserInfo;
            return this;
        }

        public final PbOptional<String> getAorUserInfoDescription() {
            return aorUserInfoDescription;
        }

        public final Builder setAorUserInfoDescription(final PbOptional<String> aorUserInfoDescription) {
            checkNotNull(aorUserInfoDescription, "aorUserInfoDescription");
            this.aorUserInfoDescription = aorUserInfoDescription;
            return this;
        }

        /**
         * Always produces a present description. To clear it, pass PbOptional.empty() to the
         * overload above.
         */
        public final Builder setAorUserInfoDescription(final String aorUserInfoDescription) {
            return setAorUserInfoDescription(PbOptional.of(aorUserInfoDescription));
        }

        public final SipRegistrationAorHostAutoAdjustment getAorHostAutoAdjustment() {
            return aorHostAutoAdjustment;
        }

        public final Builder setAorHostAutoAdjustment(final SipRegistrationAorHostAutoAdjustment aorHostAutoAdjustment) {
            checkNotNull(aorHostAutoAdjustment, "aorHostAutoAdjustment");
            this.aorHostAutoAdjustment = aorHostAutoAdjustment;
            return this;
        }

        public final boolean isAorHostEditable() {
            return aorHostEditable;
        }

        public final Builder setAorHostEditable(final boolean aorHostEditable) {
            this.aorHostEditable = aorHostEditable;
            return this;
        }

        public final PbOptional<SipsnHost> getAorHost() {
            return aorHost;
        }

        /**
         * This overload is the only one that can clear the host, and a cleared host makes
         * getAorIri() empty.
         */
        public final Builder setAorHost(final PbOptional<SipsnHost> aorHost) {
            checkNotNull(aorHost, "aorHost");
            this.aorHost = aorHost;
            return this;
        }

        /**
         * Always produces a present host. To clear it, pass PbOptional.empty() to the overload
         * above.
         */
        public final Builder setAorHost(final SipsnHost aorHost) {
            return setAorHost(PbOptional.of(aorHost));
        }

        public final Builder setAorHost(final String aorHost) {
            // Parses eagerly, so an invalid string surfaces here and not in build().
            return setAorHost(SipsnHost.newInstance(aorHost));
        }

        public final boolean isFlow() {
            return flow;
        }

        public final Builder setFlow(final boolean flow) {
            this.flow = flow;
            return this;
        }

        /**
         * Each call creates a new immutable instance, and later setter calls do not affect
         * instances already built.
         */
        public final SipRegistrationPageOptions build() {
            return new SipRegistrationPageOptions(this);
        }

        /**
         * Convenient for persisting directly from a Builder; it builds a throwaway instance first.
         */
        public final PbStore store() {
            return build().store();
        }

        /**
         * Builders compare by the options they would build, so two builders with equal settings
         * are equal. Because a builder is mutable, its hash changes after any setter call, and it
         * should not be kept in hash-based collections while it is still being modified.
         */
        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            // Each comparison builds two throwaway instances, and their hashes are not cached yet,
            // so the cached-hash shortcut in the options' equals does not apply here.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            // Like the options' toString, this goes through build() and store(), so the output
            // shows persisted key names.
            return build().toString();
        }

    }
}
