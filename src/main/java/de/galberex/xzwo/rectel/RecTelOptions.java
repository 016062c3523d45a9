/*
 * Holds an immutable set of options for a record tel object, which the nested Builder assembles
 * and which is written to and read back from a PbStore. Builder.restore removes every known key
 * from a copy of the store, parses each known key into its field, and keeps the leftover keys as
 * unknownOptions. store writes the known fields and then merges those leftovers back in, so keys
 * this class does not interpret survive a round trip. Defaultable fields are written only when
 * explicitly set, unless defaults are requested. hashCode caches its result in the mutable hash
 * field, and equals also reads that field.
 */
package de.galberex.xzwo.rectel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Options for record tel objects.
 */
public class RecTelOptions {

    /**
     * Substituted by store when flags were never set and includeDefaults is true.
     */
    private static final PbFlagSet<RecTelFlag> DEFAULT_FLAGS = PbFlagSet.getEmptyInstance();
    private static final RecTelSessionMode DEFAULT_SESSION_MODE = RecTelSessionMode.MIX;
    private static final RecTelSessionSignalingMode DEFAULT_SESSION_SIGNALING_MODE = RecTelSessionSignalingMode.DISABLED;
    private static final RecTelForwardMode DEFAULT_FORWARD_MODE = RecTelForwardMode.MIX_SEND;
    private static final RecTelForwardMixSignalingMode DEFAULT_FORWARD_MIX_SIGNALING_MODE = RecTelForwardMixSignalingMode.DISABLED;
    /**
     * Built from a fresh Builder, so every defaultable field is unset, both stack names and the
     * source address are empty, the destination is the empty TelAddress and there are no unknown
     * options.
     */
    private static final RecTelOptions DEFAULT_INSTANCE = new RecTelOptions(Builder.newInstance());

    public static PbFlagSet<RecTelFlag> getFlagsDefault()
    {
        return DEFAULT_FLAGS;
    }

    public static RecTelOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static RecTelSessionMode getSessionModeDefault()
    {
        return DEFAULT_SESSION_MODE;
    }

    public static RecTelSessionSignalingMode getSessionSignalingModeDefault()
    {
        return DEFAULT_SESSION_SIGNALING_MODE;
    }

    public static RecTelForwardMode getForwardModeDefault()
    {
        return DEFAULT_FORWARD_MODE;
    }

    public static RecTelForwardMixSignalingMode getForwardMixSignalingModeDefault()
    {
        return DEFAULT_FORWARD_MIX_SIGNALING_MODE;
    }

    /**
     * Values that are absent or cannot be parsed leave their field at the Builder default instead
     * of failing.
     */
    public static RecTelOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Only copies references from the builder, so later setter calls on that builder reassign its
     * fields and leave this instance unchanged; hash starts at 0, which marks it as not yet
     * computed.
     */
    private RecTelOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        flags = builder.flags;
        telStackName = builder.telStackName;
        sourceAddress = builder.sourceAddress;
        destinationAddress = builder.destinationAddress;
        sessionMode = builder.sessionMode;
        sessionSignalingMode = builder.sessionSignalingMode;
        forwardMode = builder.forwardMode;
        forwardMixSignalingMode = builder.forwardMixSignalingMode;
        telfwStackName = builder.telfwStackName;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Each defaultable field is written when explicitly set, or always when includeDefaults is
     * true, with orDefault filling in the class default; optional fields are written only when
     * present. Example: a default instance stored with false yields just the destinationAddress
     * store; with true it also gets flags, sessionMode MIX, sessionSignalingMode DISABLED,
     * forwardMode MIX_SEND and forwardMixSignalingMode DISABLED.
     */
    public PbStore store(boolean includeDefaults)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (!flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLAGS.getAddress(),
                                  flags.orDefault(getFlagsDefault()));
        }

        if (telStackName.isPresent()) {
            storeBuilder.setValue(Values.TEL_STACK.getAddress(), telStackName.get());
        }

        if (sourceAddress.isPresent()) {
            storeBuilder.setStore(Stores.SOURCE_ADDRESS.getAddress(),
                                  sourceAddress.get().store());
        }

        // Written on every call, even when the destination is the empty instance, because the
        // field has no optional or defaultable wrapper.
        storeBuilder.setStore(Stores.DESINATION_ADDRESS.getAddress(),
                              destinationAddress.store());

        if (!sessionMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SESSION_MODE.getAddress(),
                                  sessionMode.orDefault(getSessionModeDefault()));
        }

        if (!sessionSignalingMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SESSION_SIGNALING_MODE.getAddress(),
                                  sessionSignalingMode.orDefault(getSessionSignalingModeDefault()));
        }

        if (!forwardMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FORWARD_MODE.getAddress(),
                                  forwardMode.orDefault(getForwardModeDefault()));
        }

        if (!forwardMixSignalingMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FORWARD_MODE_MIX_SIGNALING_MODE.getAddress(),
                                  forwardMixSignalingMode.orDefault(getForwardMixSignalingModeDefault()));
        }

        if (telfwStackName.isPresent()) {
            storeBuilder.setValue(Values.TELFW_STACK.getAddress(), telfwStackName.get());
        }

        // Runs after every known field has been set, so the keys that restore could not interpret
        // are carried back out alongside them.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Exposes the cached hash; 0 means hashCode has not computed it yet.
     */
    public int getHash()
    {
        return hash;
    }

    /**
     * hashCode returns any nonzero value set here without recomputing, and equals compares it, so
     * it must equal what hashCode would compute from the fields.
     */
    public void setHash(int hash)
    {
        this.hash = hash;
    }

    public PbDefaultable<PbFlagSet<RecTelFlag>> getFlags()
    {
        return flags;
    }

    public PbOptional<CsObjectRecordName> getTelStackName()
    {
        return telStackName;
    }

    public PbOptional<TelAddress> getSourceAddress()
    {
        return sourceAddress;
    }

    public TelAddress getDestinationAddress()
    {
        return destinationAddress;
    }

    public PbDefaultable<RecTelSessionMode> getSessionMode()
    {
        return sessionMode;
    }

    public PbDefaultable<RecTelSessionSignalingMode> getSessionSignalingMode()
    {
        return sessionSignalingMode;
    }

    public PbDefaultable<RecTelForwardMode> getForwardMode()
    {
        return forwardMode;
    }

    public PbDefaultable<RecTelForwardMixSignalingMode> getForwardMixSignalingMode()
    {
        return forwardMixSignalingMode;
    }

    public PbOptional<CsObjectRecordName> getTelfwStackName()
    {
        return telfwStackName;
    }

    public PbStore getUnknownOptions()
    {
        return unknownOptions;
    }

    @Override
    public int hashCode()
    {
        // Lazily computed and cached; if the computed result happens to be 0 it is recomputed on
        // each call.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + flags.hashCode();
            result = prime * result + telStackName.hashCode();
            result = prime * result + sourceAddress.hashCode();
            result = prime * result + destinationAddress.hashCode();
            result = prime * result + sessionMode.hashCode();
            result = prime * result + sessionSignalingMode.hashCode();
            result = prime * result + forwardMode.hashCode();
            result = prime * result + forwardMixSignalingMode.hashCode();
            result = prime * result + telfwStackName.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof RecTelOptions)) {
            return false;
        }
        else {
            RecTelOptions other = (RecTelOptions) obj;

            // Quick reject that applies only when both sides have a cached nonzero hash; otherwise
            // every field is compared.
            if (hash != 0 && other.hash != 0 && hash != other.hash) {
                return false;
            }

            if (!flags.equals(other.flags)) {
                return false;
            }

            if (!telStackName.equals(other.telStackName)) {
                return false;
            }

            if (!sourceAddress.equals(other.sourceAddress)) {
                return false;
            }

            if (!destinationAddress.equals(other.destinationAddress)) {
                return false;
            }

            if (!sessionMode.equals(other.sessionMode)) {
                return false;
            }

            if (!sessionSignalingMode.equals(other.sessionSignalingMode)) {
                return false;
            }

            if (!forwardMode.equals(other.forwardMode)) {
                return false;
            }

            if (!forwardMixSignalingMode.equals(other.forwardMixSignalingMode)) {
                return false;
            }

            if (!telfwStackName.equals(other.telfwStackName)) {
                return false;
            }

            if (!unknownOptions.equals(other.unknownOptions)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public String toString()
    {
        // Uses store(false), so the text lists only explicitly set values, present optionals, the
        // destination and unknown options.
        return store(false).toString();
    }

    /**
     * Mutable builder whose setters reject null and return this for chaining; the plain-value
     * overloads wrap their argument with PbDefaultable.of or PbOptional.of and so always mark the
     * field as set.
     */
    public static final class Builder {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(RecTelOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            // Starts from a fresh builder, so every field the store does not supply in parsable
            // form keeps its default or empty value.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The copy keeps everything from the store; the two loops below strip every known
            // scalar and nested address, and what remains becomes unknownOptions.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbDefaultable<PbFlagSet<RecTelFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()),
                                                                                    RecTelFlag.values(),
                                                                                    RecTelFlag.class);

            // A flags value that is absent or parses to the default state leaves the builder's
            // flags unset.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            PbOptional<CsObjectRecordName> telStack = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK.getAddress()));

            if (telStack.isPresent()) {
                builder.setTelStackName(telStack);
            }

            PbOptional<PbStore> sourceAddress = store.getStore(Stores.SOURCE_ADDRESS.getAddress());

            if (sourceAddress.isPresent()) {
                // If the nested store cannot be restored, the exception is swallowed and the
                // source address stays empty.
                try {
                    builder.setSourceAddress(TelAddress.restore(sourceAddress.get()));
                }
                catch (PbRestorationException ex) {
                }
            }

            PbOptional<PbStore> destAddress = store.getStore(Stores.DESINATION_ADDRESS.getAddress());

            if (destAddress.isPresent()) {
                try {
                    // On a restoration failure the destination keeps the empty TelAddress set by
                    // newInstance.
                    builder.setDestinationAddress(TelAddress.restore(destAddress.get()));
                }
                catch (PbRestorationException ex) {
                }
            }

            // Any parsed value is stored as explicitly set, even one equal to the default.
            // Example: a store holding sessionMode MIX restores to an explicit MIX, and
            // store(false) then writes sessionMode again.
            PbOptional<RecTelSessionMode> sessionMode = RecTelSessionMode.fromString(store.getValue(Values.SESSION_MODE.getAddress()));

            if (sessionMode.isPresent()) {
                builder.setSessionMode(PbDefaultable.of(sessionMode.get()));
            }

            PbOptional<RecTelSessionSignalingMode> sessionSignalingMode = RecTelSessionSignalingMode.fromString(store.getValue(Values.SESSION_SIGNALING_MODE.getAddress()));

            if (sessionSignalingMode.isPresent()) {
                builder.setSessionSignalingMode(sessionSignalingMode.get());
            }

            PbOptional<RecTelForwardMode> forwardMode = RecTelForwardMode.fromString(store.getValue(Values.FORWARD_MODE.getAddress()));

            if (forwardMode.isPresent()) {
                builder.setForwardMode(forwardMode.get());
            }

            PbOptional<RecTelForwardMixSignalingMode> forwardMixSignalingMode = RecTelForwardMixSignalingMode.fromString(store.getValue(Values.FORWARD_MODE_MIX_SIGNALING_MODE.getAddress()));

            if (forwardMixSignalingMode.isPresent()) {
                builder.setForwardMixSignalingMode(forwardMixSignalingMode.get());
            }

            PbOptional<CsObjectRecordName> telfwStackName = CsObjectRecordName.fromString(store.getValue(Values.TELFW_STACK.getAddress()));

            if (telfwStackName.isPresent()) {
                builder.setTelfwStackName(telfwStackName);
            }

            // Set last, from the copy whose known keys were all deleted above.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbDefaultable<PbFlagSet<RecTelFlag>> flags;
        private PbOptional<CsObjectRecordName> telStackName;
        private PbOptional<TelAddress> sourceAddress;
        private TelAddress destinationAddress;
        private PbDefaultable<RecTelSessionMode> sessionMode;
        private PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode;
        private PbDefaultable<RecTelForwardMode> forwardMode;
        private PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode;
        private PbOptional<CsObjectRecordName> telfwStackName;
        private PbStore unknownOptions;

        /**
         * Unset defaultables, empty optionals and empty store; the destination is the empty
         * TelAddress because that field cannot be absent.
         */
        private Builder()
        {
            flags = PbDefaultable.getDefault();
            telStackName = PbOptional.empty();
            sourceAddress = PbOptional.empty();
            destinationAddress = TelAddress.getEmptyInstance();
            sessionMode = PbDefaultable.getDefault();
            sessionSignalingMode = PbDefaultable.getDefault();
            forwardMode = PbDefaultable.getDefault();
            forwardMixSignalingMode = PbDefaultable.getDefault();
            telfwStackName = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field references; setters on this builder reassign them and do not
         * alter the source.
         */
        private Builder(RecTelOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            flags = source.flags;
            telStackName = source.telStackName;
            sourceAddress = source.sourceAddress;
            destinationAddress = source.destinationAddress;
            sessionMode = source.sessionMode;
            sessionSignalingMode = source.sessionSignalingMode;
            forwardMode = source.forwardMode;
            forwardMixSignalingMode = source.forwardMixSignalingMode;
            telfwStackName = source.telfwStackName;
            unknownOptions = source.unknownOptions;
        }

        public RecTelOptions build()
        {
            return new RecTelOptions(this);
        }

        /**
         * Builds a snapshot and stores it without defaults.
         */
        public PbStore store()
        {
            return build().store(false);
        }

        public PbDefaultable<PbFlagSet<RecTelFlag>> getFlags()
        {
            return flags;
        }

        public Builder setFlags(PbDefaultable<PbFlagSet<RecTelFlag>> flags)
        {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;

            return this;
        }

        /**
         * Marks flags as explicitly set, so store writes them even when the set matches the
         * default empty set.
         */
        public Builder setFlags(PbFlagSet<RecTelFlag> flags)
        {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Needs at least one flag; an empty explicit set has to go through the PbFlagSet overload.
         */
        public Builder setFlags(RecTelFlag flag0, RecTelFlag... flags)
        {
            return setFlags(PbFlagSet.of(flag0, flags));
        }

        public PbOptional<CsObjectRecordName> getTelStackName()
        {
            return telStackName;
        }

        public Builder setTelStackName(PbOptional<CsObjectRecordName> telStackName)
        {
            PbArguments.checkNotNull(telStackName, "telStackName");

            this.telStackName = telStackName;

            return this;
        }

        public Builder setTelStackName(CsObjectRecordName telStackName)
        {
            return setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<TelAddress> getSourceAddress()
        {
            return sourceAddress;
        }

        public Builder setSourceAddress(PbOptional<TelAddress> sourceAddress)
        {
            PbArguments.checkNotNull(sourceAddress, "sourceAddress");

            this.sourceAddress = sourceAddress;

            return this;
        }

        public Builder setSourceAddress(TelAddress sourceAddress)
        {
            return setSourceAddress(PbOptional.of(sourceAddress));
        }

        public TelAddress getDestinationAddress()
        {
            return destinationAddress;
        }

        /**
         * Rejects null; to express no destination, pass TelAddress.getEmptyInstance().
         */
        public Builder setDestinationAddress(TelAddress destinationAddress)
        {
            PbArguments.checkNotNull(destinationAddress, "destinationAddress");

            this.destinationAddress = destinationAddress;

            return this;
        }

        public PbDefaultable<RecTelSessionMode> getSessionMode()
        {
            return sessionMode;
        }

        public Builder setSessionMode(PbDefaultable<RecTelSessionMode> sessionMode)
        {
            PbArguments.checkNotNull(sessionMode, "sessionMode");

            this.sessionMode = sessionMode;

            return this;
        }

        public Builder setSessionMode(RecTelSessionMode sessionMode)
        {
            return setSessionMode(PbDefaultable.of(sessionMode));
        }

        public PbDefaultable<RecTelSessionSignalingMode> getSessionSignalingMode()
        {
            return sessionSignalingMode;
        }

        public Builder setSessionSignalingMode(PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode)
        {
            PbArguments.checkNotNull(sessionSignalingMode, "sessionSignalingMode");

            this.sessionSignalingMode = sessionSignalingMode;

            return this;
        }

        public Builder setSessionSignalingMode(RecTelSessionSignalingMode sessionSignalingMode)
        {
            return setSessionSignalingMode(PbDefaultable.of(sessionSignalingMode));
        }

        public PbDefaultable<RecTelForwardMode> getForwardMode()
        {
            return forwardMode;
        }

        public Builder setForwardMode(PbDefaultable<RecTelForwardMode> forwardMode)
        {
            PbArguments.checkNotNull(forwardMode, "forwardMode");

            this.forwardMode = forwardMode;

            return this;
        }

        public Builder setForwardMode(RecTelForwardMode forwardMode)
        {
            return setForwardMode(PbDefaultable.of(forwardMode));
        }

        public PbDefaultable<RecTelForwardMixSignalingMode> getForwardMixSignalingMode()
        {
            return forwardMixSignalingMode;
        }

        public Builder setForwardMixSignalingMode(PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode)
        {
            PbArguments.checkNotNull(forwardMixSignalingMode, "forwardMixSignalingMode");

            this.forwardMixSignalingMode = forwardMixSignalingMode;

            return this;
        }

        public Builder setForwardMixSignalingMode(RecTelForwardMixSignalingMode forwardMixSignalingMode)
        {
            return setForwardMixSignalingMode(PbDefaultable.of(forwardMixSignalingMode));
        }

        public PbOptional<CsObjectRecordName> getTelfwStackName()
        {
            return telfwStackName;
        }

        public Builder setTelfwStackName(PbOptional<CsObjectRecordName> telfwStackName)
        {
            PbArguments.checkNotNull(telfwStackName, "telfwStackName");

            this.telfwStackName = telfwStackName;

            return this;
        }

        public Builder setTelfwStackName(CsObjectRecordName telfwStackName)
        {
            return setTelfwStackName(PbOptional.of(telfwStackName));
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        @Override
        public int hashCode()
        {
            // hashCode, equals and toString each build a new options instance from the current
            // fields, so their results change as setters are called.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            else {
                Builder other = (Builder) obj;

                return build().equals(other.build());
            }
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * Scalar keys that restore removes with delValue before parsing; a new scalar option must be
     * added here, or its key would also stay in unknownOptions and store would merge it back.
     */
    private enum Values implements PbStoreField {

        FLAGS("flags"),
        TEL_STACK("telStackName"),
        SESSION_MODE("sessionMode"),
        SESSION_SIGNALING_MODE("sessionSignalingMode"),
        FORWARD_MODE("forwardMode"),
        FORWARD_MODE_MIX_SIGNALING_MODE("forwardMixSignalingMode"),
        TELFW_STACK("telfwStackName");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            // Each constant parses its key string into a store address once, when the enum is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Nested store keys that restore removes with delStore; DESINATION_ADDRESS is the key under
     * which both store and restore handle the destination address.
     */
    private enum Stores implements PbStoreField {

        SOURCE_ADDRESS("sourceAddress"),
        DESINATION_ADDRESS("destinationAddress");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    private final PbDefaultable<PbFlagSet<RecTelFlag>> flags;
    private final PbOptional<CsObjectRecordName> telStackName;
    private final PbOptional<TelAddress> sourceAddress;
    private final TelAddress destinationAddress;
    private final PbDefaultable<RecTelSessionMode> sessionMode;
    private final PbDefaultable<RecTelSessionSignalingMode> sessionSignalingMode;
    private final PbDefaultable<RecTelForwardMode> forwardMode;
    private final PbDefaultable<RecTelForwardMixSignalingMode> forwardMixSignalingMode;
    private final PbOptional<CsObjectRecordName> telfwStackName;
    private final PbStore unknownOptions;

    /**
     * Not final because hashCode and setHash write it after construction; 0 means not yet
     * computed.
     */
    private int hash;

}
