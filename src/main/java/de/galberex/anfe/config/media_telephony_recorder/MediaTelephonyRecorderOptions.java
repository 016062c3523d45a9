/*
 * Holds an immutable set of telephony recorder options and converts it among three forms: a
 * key-value PbStore, the RecTelOptions type, and a mutable Builder. Every factory goes through the
 * Builder, whose constructor seeds defaults and whose build() copies its references into a new
 * instance. restore reads a PbStore one key at a time, using the addresses listed in the Values
 * and Stores enums, and keeps every other entry as unknown options. store writes those unknown
 * options back after the known fields. The hash is computed lazily and cached in a mutable field,
 * and equals also reads that field.
 */
package de.galberex.anfe.config.media_telephony_recorder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rectel.RecTelFlag;
import de.galberex.xzwo.rectel.RecTelForwardMixSignalingMode;
import de.galberex.xzwo.rectel.RecTelForwardMode;
import de.galberex.xzwo.rectel.RecTelOptions;
import de.galberex.xzwo.rectel.RecTelSessionMode;
import de.galberex.xzwo.rectel.RecTelSessionSignalingMode;
import de.galberex.xzwo.tel.TelAddress;

/**
 * The constructor is private, so every instance comes from Builder.build(), either directly or
 * through restore, fromXzwo or the default instance. PbDefaultable fields can hold a default
 * marker instead of a value. PbOptional fields can be absent. Both kinds are written to a store
 * only under the conditions checked in store(boolean).
 */
public class MediaTelephonyRecorderOptions {
    /**
     * Flags used for telntp stack creation
     */
    private final PbDefaultable<PbFlagSet<RecTelFlag>> flags;
    /**
     * Name of the telephony stack to use.
     */
    private final PbOptional<CsObjectRecordName> telephonyStackName;
    /**
     * Source address.
     */
    private final PbOptional<TelAddress> sourceAddress;
    /**
     * Destination address.
     */
    private final TelAddress destinationAddress;
    /**
     * Controls naming and file management of recorded data.
     */
    private final PbDefaultable<RecTelSessionMode> sessionMode;
    /**
     * Like the other PbDefaultable fields, this one stays a default marker unless a value is set,
     * and store omits it in that case unless told to write defaults.
     */
    private final PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode;
    /**
     * Controls forwarding mode of recorded/decrypted data.
     */
    private final PbDefaultable<RecTelForwardMode> forwardMode;
    /**
     * Controls signaling and optional VoIP to VoIP forwarding behavior.
     */
    private final PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode;
    /**
     * Name of the forwarding stack.
     */
    private final PbOptional<CsObjectRecordName> telephonyForwardingStackName;
    /**
     * Unknown options.
     */
    private final PbStore unknownOptions;

    /**
     * Cache for hashCode, where 0 means not yet computed, so a field combination that really
     * hashes to 0 is recomputed on every call. It is not final, so setHash can overwrite it, and
     * equals treats two nonzero cached values that differ as proof that the objects are unequal.
     */
    private int hash;

    /**
     * Gets the default value for {@link #getFlags()}.
     *
     * @return flags default value
     */
    public static PbFlagSet<RecTelFlag> getFlagsDefault() {
        // Delegates to RecTelOptions, so both option types resolve an unset flags field to the
        // same value.
        return RecTelOptions.getFlagsDefault();
    }

    public static MediaTelephonyRecorderOptions getDefaultInstance() {
        // Returns the shared instance declared at the end of the class, built from a fresh
        // Builder: all defaults, absent optionals, an empty destination address and no unknown
        // options.
        return DEFAULT_INSTANCE;
    }

    /**
     * Gets the default value for {@link #getSessionMode()}.
     *
     * @return sessionMode default value
     */
    public static RecTelSessionMode getDefaultSessionMode() {
        return RecTelOptions.getSessionModeDefault();
    }

    /**
     * Gets the default value for {@link #getSessionSignalingMode()}.
     *
     * @return sessionSignalingMode default value
     */
    public static RecTelSessionSignalingMode getSessionSignalingModeDefault() {
        return RecTelOptions.getSessionSignalingModeDefault();
    }

    /**
     * Gets the default value for {@link #getForwardMode()}.
     *
     * @return forwardMode default value
     */
    public static RecTelForwardMode getDefaultForwardMode() {
        return RecTelOptions.getForwardModeDefault();
    }

    /**
     * Gets the default value for {@link #getForwardMixSignalingMode()}.
     *
     * @return forwardMixSignalingMode default value
     */
    public static RecTelForwardMixSignalingMode getForwardMixSignalingModeDefault() {
        return RecTelOptions.getForwardMixSignalingModeDefault();
    }

    public static MediaTelephonyRecorderOptions fromXzwo(final RecTelOptions options) {
        // Builds at once from the field-by-field copy in Builder.fromXzwo.
        return Builder.fromXzwo(options).build();
    }

    public static MediaTelephonyRecorderOptions restore(final PbStore store) {
        // Restoring an address store that fails does not throw here, because Builder.restore
        // catches PbRestorationException and keeps the builder's earlier value.
        return Builder.restore(store).build();
    }

    /**
     * Only references are copied, and Builder setters replace references rather than change them,
     * so later setter calls on the same builder do not alter this instance.
     */
    private MediaTelephonyRecorderOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.telephonyStackName = builder.telephonyStackName;
        this.sourceAddress = builder.sourceAddress;
        this.destinationAddress = builder.destinationAddress;
        this.sessionMode = builder.sessionMode;
        this.sessionSignalingMode = builder.sessionSignalingMode;
        this.forwardMode = builder.forwardMode;
        this.forwardMixSignalingMode = builder.forwardMixSignalingMode;
        this.telephonyForwardingStackName = builder.telephonyForwardingStackName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * With alwaysProvideDefaultable false, each PbDefaultable field still holding the default
     * marker is left out, so the store carries only explicit settings. With true, the resolved
     * default value is written instead. PbOptional fields are written only when present, the
     * destination address is always written, and unknown options are merged last.
     */
    public PbStore store(final boolean alwaysProvideDefaultable) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // For example, with flags unset and alwaysProvideDefaultable false, no "flags" key is
        // written. With true, the set from getFlagsDefault() is written under "flags", because
        // orDefault substitutes it for the marker.
        if (!this.flags.isDefault() || alwaysProvideDefaultable) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(MediaTelephonyRecorderOptions
                    .getFlagsDefault()));
        }

        // An absent name writes nothing, so restore reads the key as missing and leaves the
        // builder's empty optional in place.
        if (this.telephonyStackName.isPresent()) {
            storeBuilder.setValue(Values.TEL_STACK.getAddress(), this.telephonyStackName.get());
        }

        if (this.sourceAddress.isPresent()) {
            // Addresses are nested stores and are written with setStore under a Stores address
            // rather than as a plain value.
            storeBuilder.setStore(Stores.SOURCE_ADDRESS.getAddress(), this.sourceAddress.get().store());
        }

        // Written even when it is the empty address a fresh Builder seeds, because the destination
        // has no optional or default wrapper.
        storeBuilder.setStore(Stores.DESTINATION_ADDRESS.getAddress(), this.destinationAddress.store());

        if (!this.sessionMode.isDefault() || alwaysProvideDefaultable) {
            storeBuilder.setValue(Values.SESSION_MODE.getAddress(), this.sessionMode.orDefault(MediaTelephonyRecorderOptions
                    .getDefaultSessionMode()));
        }

        if (!this.sessionSignalingMode.isDefault() || alwaysProvideDefaultable) {
            storeBuilder.setValue(Values.SESSION_SIGNALING_MODE.getAddress(), this.sessionSignalingMode.orDefault(MediaTelephonyRecorderOptions
                    .getSessionSignalingModeDefault()));
        }

        if (!this.forwardMode.isDefault() || alwaysProvideDefaultable) {
            storeBuilder.setValue(Values.FORWARD_MODE.getAddress(), this.forwardMode.orDefault(MediaTelephonyRecorderOptions
                    .getDefaultForwardMode()));
        }

        if (!this.forwardMixSignalingMode.isDefault() || alwaysProvideDefaultable) {
            storeBuilder.setValue(Values.FORWARD_MODE_MIX_SIGNALING_MODE.getAddress(), this.forwardMixSignalingMode.orDefault(MediaTelephonyRecorderOptions
                    .getForwardMixSignalingModeDefault()));
        }

        if (this.telephonyForwardingStackName.isPresent()) {
            storeBuilder.setValue(Values.TELFW_STACK.getAddress(), this.telephonyForwardingStackName.get());
        }

        // Merged after the known keys. restore removes every Values and Stores address from the
        // unknown store, so after a store-restore-store round trip these entries normally do not
        // share keys with the fields written above.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Passes the wrappers through unchanged, so default markers and absent optionals keep their
     * meaning in RecTelOptions instead of being resolved here. The forwarding stack name maps to
     * the telfw stack setter.
     */
    public RecTelOptions.Builder toXzwoBuilder() {
        final RecTelOptions.Builder builder = RecTelOptions.Builder.newInstance()
                .setFlags(this.flags)
                .setDestinationAddress(this.destinationAddress)
                .setForwardMode(this.forwardMode)
                .setForwardMixSignalingMode(this.forwardMixSignalingMode)
                .setTelfwStackName(this.telephonyForwardingStackName)
                .setSessionMode(this.sessionMode)
                .setSessionSignalingMode(this.sessionSignalingMode)
                .setSourceAddress(this.sourceAddress)
                .setTelStackName(this.telephonyStackName)
                .setUnknownOptions(this.unknownOptions);
        return builder;
    }

    public RecTelOptions toXzwo() {
        // Builds the RecTelOptions from the builder assembled field by field in toXzwoBuilder.
        return this.toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        // The new builder starts with this instance's references. Setters on it leave this
        // instance unchanged, and its build() yields a separate object with its own unset hash
        // cache.
        return Builder.copyOf(this);
    }

    public int getHash() {
        // Returns the raw cache, which is 0 until hashCode has run or setHash has stored
        // something.
        return this.hash;
    }

    public void setHash(final int hash) {
        // Overwrites the cache that hashCode returns and equals compares, with no check against
        // the fields.
        this.hash = hash;
    }

    /**
     * Gets the {@link RecTelFlag}s used for telntp stack creation
     *
     * @return flags
     */
    public PbDefaultable<PbFlagSet<RecTelFlag>> getFlags() {
        return this.flags;
    }

    /**
     * Gets the name of the telephony stack to use.
     *
     * @return telephonyStackName
     */
    public PbOptional<CsObjectRecordName> getTelephonyStackName() {
        return this.telephonyStackName;
    }

    /**
     * Gets the source address.
     *
     * @return sourceAddress
     */
    public PbOptional<TelAddress> getSourceAddress() {
        return this.sourceAddress;
    }

    /**
     * Gets the destination address.
     *
     * @return destinationAddress
     */
    public TelAddress getDestinationAddress() {
        return this.destinationAddress;
    }

    /**
     * Gets the recorded telephony data session mode to control naming and file management of recorded data.
     *
     * @return sessionMode
     */
    public PbDefaultable<RecTelSessionMode> getSessionMode() {
        return this.sessionMode;
    }

    /**
     * Gets the recorded telephony data session signaling mode
     *
     * @return sessionSignalingMode
     */
    public PbDefaultable<RecTelSessionSignalingMode> getSessionSignalingMode() {
        return this.sessionSignalingMode;
    }

    /**
     * Gets the recorded data forward mode to control forwarding mode of recorded/decrypted data.
     *
     * @return forwardMode
     */
    public PbDefaultable<RecTelForwardMode> getForwardMode() {
        return this.forwardMode;
    }

    /**
     * Gets the forward mix signaling mode to control signaling and optional VoIP to VoIP forwarding behavior.
     *
     * @return forwardMixSignalingMode
     */
    public PbDefaultable<RecTelForwardMixSignalingMode> getForwardMixSignalingMode() {
        return this.forwardMixSignalingMode;
    }

    /**
     * Gets the name of the telephony forwarding stack.
     *
     * @return telephonyForwardingStackName
     */
    public PbOptional<CsObjectRecordName> getTelephonyForwardingStackName() {
        return this.telephonyForwardingStackName;
    }

    /**
     * Gets the unknown options.
     *
     * @return unknownOptions
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local so the check and the return use the same value.
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            // Standard 31-based combination starting at 1. If flags hashes to 5, hash becomes
            // 31*1+5 = 36, and if the next field hashes to 2, it becomes 31*36+2 = 1118, and so on
            // for all ten fields.
            hash = 1;
            hash = prime * hash + this.flags.hashCode();
            hash = prime * hash + this.telephonyStackName.hashCode();
            hash = prime * hash + this.sourceAddress.hashCode();
            hash = prime * hash + this.destinationAddress.hashCode();
            hash = prime * hash + this.sessionMode.hashCode();
            hash = prime * hash + this.sessionSignalingMode.hashCode();
            hash = prime * hash + this.forwardMode.hashCode();
            hash = prime * hash + this.forwardMixSignalingMode.hashCode();
            hash = prime * hash + this.telephonyForwardingStackName.hashCode();
            hash = prime * hash + this.unknownOptions.hashCode();
            // Caching is safe only because every field is final, so the fields that produced this
            // value cannot change later.
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaTelephonyRecorderOptions)) {
            return false;
        }
        MediaTelephonyRecorderOptions other = (MediaTelephonyRecorderOptions) obj;
        // A cheap early exit used only when both caches are filled; if either is 0, the full field
        // comparison decides.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        // Compares the same ten fields, in the same order, that hashCode combines, so equal
        // objects produce equal computed hashes.
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.telephonyStackName.equals(other.telephonyStackName)) {
            return false;
        }
        if (!this.sourceAddress.equals(other.sourceAddress)) {
            return false;
        }
        if (!this.destinationAddress.equals(other.destinationAddress)) {
            return false;
        }
        if (!this.sessionMode.equals(other.sessionMode)) {
            return false;
        }
        if (!this.sessionSignalingMode.equals(other.sessionSignalingMode)) {
            return false;
        }
        if (!this.forwardMode.equals(other.forwardMode)) {
            return false;
        }
        if (!this.forwardMixSignalingMode.equals(other.forwardMixSignalingMode)) {
            return false;
        }
        if (!this.telephonyForwardingStackName.equals(other.telephonyForwardingStackName)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only explicit settings, the destination address and
        // any unknown options, not resolved defaults.
        return this.store(false).toString();
    }

    /**
     * Mutable companion that collects fields before build(). Every setter rejects null and returns
     * this, so calls can be chained. Overloads that take a bare value wrap it in PbDefaultable.of
     * or PbOptional.of, which marks it as explicitly set.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MediaTelephonyRecorderOptions source) {
            return new Builder(source);
        }

        /**
         * Works in two passes over the same store: it builds the unknown-options copy by deleting
         * known addresses, then parses each known key. A missing or unparseable key leaves the
         * fresh builder's default in place.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();
            // Works on a builder copy of the input store, so the deletions below do not change the
            // caller's store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Values entries are scalar keys and are removed with delValue. Stores entries are
            // nested stores and need delStore in the loop below.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // parseDefaultable gets the enum constants and class so it can map the stored value to
            // RecTelFlag members. A missing key gives back the default marker.
            final PbDefaultable<PbFlagSet<RecTelFlag>> flags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()),
                    RecTelFlag.values(),
                    RecTelFlag.class
            );
            // A default result is skipped because the builder already holds the default marker.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            // fromString takes the stored value and yields an absent optional when no usable name
            // is found.
            final PbOptional<CsObjectRecordName> telStack = CsObjectRecordName.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.TEL_STACK.getAddress()));
            if (telStack.isPresent()) {
                builder.setTelStackName(telStack);
            }

            final PbOptional<PbStore> sourceAddress = store.getStore(MediaTelephonyRecorderOptions.Stores.SOURCE_ADDRESS.getAddress());
            if (sourceAddress.isPresent()) {
                // If the nested store cannot be restored, the exception is caught and the source
                // address stays absent.
                try {
                    builder.setSourceAddress(TelAddress.restore(sourceAddress.get()));
                } catch (final PbRestorationException ex) {
                }
            }

            final PbOptional<PbStore> destAddress = store.getStore(MediaTelephonyRecorderOptions.Stores.DESTINATION_ADDRESS.getAddress());
            if (destAddress.isPresent()) {
                // On failure the destination keeps the empty address seeded by the Builder
                // constructor, so build() still gets a non-null value.
                try {
                    builder.setDestinationAddress(TelAddress.restore(destAddress.get()));
                } catch (final PbRestorationException ex) {
                }
            }

            // Both setSessionMode(PbDefaultable.of(...)) here and the value overloads used below
            // end up storing an explicitly set value.
            final PbOptional<RecTelSessionMode> sessionMode = RecTelSessionMode.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.SESSION_MODE.getAddress()));
            if (sessionMode.isPresent()) {
                builder.setSessionMode(PbDefaultable.of(sessionMode.get()));
            }

            final PbOptional<RecTelSessionSignalingMode> sessionSignalingMode = RecTelSessionSignalingMode.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.SESSION_SIGNALING_MODE.getAddress()));
            if (sessionSignalingMode.isPresent()) {
                builder.setSessionSignalingMode(sessionSignalingMode.get());
            }

            final PbOptional<RecTelForwardMode> forwardMode = RecTelForwardMode.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.FORWARD_MODE.getAddress()));
            if (forwardMode.isPresent()) {
                builder.setForwardMode(forwardMode.get());
            }

            final PbOptional<RecTelForwardMixSignalingMode> forwardMixSignalingMode = RecTelForwardMixSignalingMode.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.FORWARD_MODE_MIX_SIGNALING_MODE.getAddress()));
            if (forwardMixSignalingMode.isPresent()) {
                builder.setForwardMixSignalingMode(forwardMixSignalingMode.get());
            }

            // Read the same way as the telephony stack name, from the telfwStackName key.
            final PbOptional<CsObjectRecordName> telfwStackName = CsObjectRecordName.fromString(store.getValue(MediaTelephonyRecorderOptions.Values.TELFW_STACK.getAddress()));
            if (telfwStackName.isPresent()) {
                builder.setTelephonyForwardingStack(telfwStackName);
            }

            // Set last, once the delete loops above have stripped every known address, so only
            // keys this class does not handle remain.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies each getter's wrapper as it is, which is the inverse of toXzwoBuilder. The
         * argument must not be null, and each setter also rejects a null value from a getter.
         */
        public static Builder fromXzwo(final RecTelOptions options) {
            PbArguments.checkNotNull(options, "options");

            final Builder builder = Builder.newInstance()
                    .setFlags(options.getFlags())
                    .setDestinationAddress(options.getDestinationAddress())
                    .setForwardMode(options.getForwardMode())
                    .setForwardMixSignalingMode(options.getForwardMixSignalingMode())
                    .setSessionMode(options.getSessionMode())
                    .setSessionSignalingMode(options.getSessionSignalingMode())
                    .setSourceAddress(options.getSourceAddress())
                    .setTelStackName(options.getTelStackName())
                    .setTelephonyForwardingStack(options.getTelfwStackName())
                    .setUnknownOptions(options.getUnknownOptions());
            return builder;
        }

        private PbDefaultable<PbFlagSet<RecTelFlag>> flags;
        private PbOptional<CsObjectRecordName> telephonyStackName;
        private PbOptional<TelAddress> sourceAddress;
        private TelAddress destinationAddress;
        private PbDefaultable<RecTelSessionMode> sessionMode;
        private PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode;
        private PbDefaultable<RecTelForwardMode> forwardMode;
        private PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode;
        private PbOptional<CsObjectRecordName> telephonyForwardingStackName;
        private PbStore unknownOptions;

        /**
         * Seeds the state that build() turns into the default instance: default markers, empty
         * optionals, the empty TelAddress and the empty PbStore, so no field is ever null.
         */
        private Builder() {
            this.flags = PbDefaultable.getDefault();
            this.telephonyStackName = PbOptional.empty();
            this.sourceAddress = PbOptional.empty();
            this.destinationAddress = TelAddress.getEmptyInstance();
            this.sessionMode = PbDefaultable.getDefault();
            this.sessionSignalingMode = PbDefaultable.getDefault();
            this.forwardMode = PbDefaultable.getDefault();
            this.forwardMixSignalingMode = PbDefaultable.getDefault();
            this.telephonyForwardingStackName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares references with the source; the instance is not changed by later setter calls,
         * because setters only reassign.
         */
        private Builder(final MediaTelephonyRecorderOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.telephonyStackName = source.telephonyStackName;
            this.sourceAddress = source.sourceAddress;
            this.destinationAddress = source.destinationAddress;
            this.sessionMode = source.sessionMode;
            this.sessionSignalingMode = source.sessionSignalingMode;
            this.forwardMode = source.forwardMode;
            this.forwardMixSignalingMode = source.forwardMixSignalingMode;
            this.telephonyForwardingStackName = source.telephonyForwardingStackName;
            this.unknownOptions = source.unknownOptions;
        }

        public MediaTelephonyRecorderOptions build() {
            // Each call creates a new instance with its hash cache at 0, even when the builder has
            // not changed.
            return new MediaTelephonyRecorderOptions(this);
        }

        public PbStore store() {
            // Builds a snapshot first and writes it without defaults, like toString.
            return this.build().store(false);
        }

        public PbDefaultable<PbFlagSet<RecTelFlag>> getFlags() {
            return this.flags;
        }

        /**
         * Sets the {@link RecTelFlag}s used for telntp stack creation
         *
         * @param flags flags to set
         * @return this
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<RecTelFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Sets the {@link RecTelFlag}s used for telntp stack creation
         *
         * @param flags flags to set
         * @return this
         */
        public Builder setFlags(final PbFlagSet<RecTelFlag> flags) {
            // Wraps the set as explicitly chosen, so store writes it even if it matches
            // getFlagsDefault().
            return this.setFlags(PbDefaultable.of(flags));
        }

        /**
         * Sets the {@link RecTelFlag}s used for telntp stack creation
         *
         * @param flag  min. 1 flag
         * @param flags optional further flags
         * @return this
         */
        public Builder setFlags(final RecTelFlag flag, final RecTelFlag... flags) {
            // The signature requires at least one flag; further flags come from the varargs array
            // and are combined by PbFlagSet.of.
            return this.setFlags(PbFlagSet.of(flag, flags));
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return this.telephonyStackName;
        }

        public Builder setTelStackName(final PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");

            this.telephonyStackName = telStackName;
            return this;
        }

        public Builder setTelStackName(final CsObjectRecordName telStackName) {
            // Marks the name as present. To clear it, pass PbOptional.empty() to the other
            // overload.
            return this.setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<TelAddress> getSourceAddress() {
            return this.sourceAddress;
        }

        public Builder setSourceAddress(final PbOptional<TelAddress> sourceAddress) {
            PbArguments.checkNotNull(sourceAddress, "sourceAddress");

            this.sourceAddress = sourceAddress;
            return this;
        }

        public Builder setSourceAddress(final TelAddress sourceAddress) {
            // Marks the address as present. The PbOptional overload accepts an empty optional to
            // clear it.
            return this.setSourceAddress(PbOptional.of(sourceAddress));
        }

        public TelAddress getDestinationAddress() {
            return this.destinationAddress;
        }

        /**
         * There is no optional form: the destination must always hold a non-null address, and the
         * empty address is the unset state.
         */
        public Builder setDestinationAddress(final TelAddress destinationAddress) {
            PbArguments.checkNotNull(destinationAddress, "destinationAddress");

            this.destinationAddress = destinationAddress;
            return this;
        }

        public PbDefaultable<RecTelSessionMode> getSessionMode() {
            return this.sessionMode;
        }

        public Builder setSessionMode(final PbDefaultable<RecTelSessionMode> sessionMode) {
            PbArguments.checkNotNull(sessionMode, "sessionMode");

            this.sessionMode = sessionMode;
            return this;
        }

        public Builder setSessionMode(final RecTelSessionMode sessionMode) {
            return this.setSessionMode(PbDefaultable.of(sessionMode));
        }

        public PbDefaultable<RecTelSessionSignalingMode> getSessionSignalingMode() {
            return this.sessionSignalingMode;
        }

        public Builder setSessionSignalingMode(final PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode) {
            PbArguments.checkNotNull(sessionSignalingMode, "sessionSignalingMode");

            this.sessionSignalingMode = sessionSignalingMode;
            return this;
        }

        public Builder setSessionSignalingMode(final RecTelSessionSignalingMode sessionSignalingMode) {
            // Wraps the value as explicit, so store writes it even when it equals
            // getSessionSignalingModeDefault().
            return this.setSessionSignalingMode(PbDefaultable.of(sessionSignalingMode));
        }

        public PbDefaultable<RecTelForwardMode> getForwardMode() {
            return this.forwardMode;
        }

        public Builder setForwardMode(final PbDefaultable<RecTelForwardMode> forwardMode) {
            PbArguments.checkNotNull(forwardMode, "forwardMode");

            this.forwardMode = forwardMode;
            return this;
        }

        public Builder setForwardMode(final RecTelForwardMode forwardMode) {
            // Wraps the value as explicit, so store writes it even when it equals
            // getDefaultForwardMode().
            return this.setForwardMode(PbDefaultable.of(forwardMode));
        }

        public PbDefaultable<RecTelForwardMixSignalingMode> getForwardMixSignalingMode() {
            return this.forwardMixSignalingMode;
        }

        public Builder setForwardMixSignalingMode(final PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode) {
            PbArguments.checkNotNull(forwardMixSignalingMode, "forwardMixSignalingMode");

            this.forwardMixSignalingMode = forwardMixSignalingMode;
            return this;
        }

        public Builder setForwardMixSignalingMode(final RecTelForwardMixSignalingMode forwardMixSignalingMode) {
            // Wraps the value as explicit, so store writes it even when it equals
            // getForwardMixSignalingModeDefault().
            return this.setForwardMixSignalingMode(PbDefaultable.of(forwardMixSignalingMode));
        }

        public PbOptional<CsObjectRecordName> getTelephonyForwardingStack() {
            return this.telephonyForwardingStackName;
        }

        public Builder setTelephonyForwardingStack(final PbOptional<CsObjectRecordName> telfwStack) {
            PbArguments.checkNotNull(telfwStack, "telfwStack");

            this.telephonyForwardingStackName = telfwStack;
            return this;
        }

        public Builder setTelephonyForwardingStack(final CsObjectRecordName telfwStack) {
            // Marks the forwarding stack name as present, so store writes it under telfwStackName.
            return this.setTelephonyForwardingStack(PbOptional.of(telfwStack));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Should not contain known keys. Any that it does hold are merged by store after the
            // fields written from this builder.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public RecTelOptions.Builder toXzwoBuilder() {
            // Converts through a fresh built instance, so the result reflects the builder's state
            // at this moment.
            return this.build().toXzwoBuilder();
        }

        public RecTelOptions toXzwo() {
            return this.build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the cached hash is never reused and the full
            // combination runs each time.
            return this.build().hashCode();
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
            // Two builders are equal exactly when the instances they would build are equal, field
            // by field.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the scalar keys that store writes with setValue and restore reads with
     * getValue. restore also deletes all of them from the unknown-options copy.
     */
    public static enum Values implements PbStoreField {

        FLAGS("flags"),
        TEL_STACK("telStackName"),
        SESSION_MODE("sessionMode"),
        SESSION_SIGNALING_MODE("sessionSignalingMode"),
        FORWARD_MODE("forwardMode"),
        FORWARD_MODE_MIX_SIGNALING_MODE("forwardMixSignalingMode"),
        TELFW_STACK("telfwStackName"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Each constant creates its address once, when the enum is initialized, and getAddress
            // returns that same object on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested stores that hold the source and destination TelAddress. They are
     * written with setStore and removed from unknown options with delStore.
     */
    public static enum Stores implements PbStoreField {
        SOURCE_ADDRESS("sourceAddress"),
        DESTINATION_ADDRESS("destinationAddress"),
        ;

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

    /**
     * Built from a fresh Builder, whose constructor uses only PbDefaultable, PbOptional,
     * TelAddress and PbStore factories, so it does not depend on any other static field of this
     * class.
     */
    private static final MediaTelephonyRecorderOptions DEFAULT_INSTANCE = new MediaTelephonyRecorderOptions(Builder.newInstance());
}
