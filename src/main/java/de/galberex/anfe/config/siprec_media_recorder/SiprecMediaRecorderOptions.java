/*
 * Holds the settings of a SIPREC media recorder as an object whose fields are final apart from a
 * cached hash, assembled through the nested Builder. Values move three ways: written to and read
 * back from a PbStore under the keys in Values and Stores, converted to and from RecsiprecOptions,
 * and copied into a fresh Builder for edits. Flags and the two modes are defaultable, so an unset
 * value is told apart from an explicit one. The addresses and node name are optional. Store keys
 * that no field claims are kept in unknownOptions and written back, so they survive a round trip.
 */
package de.galberex.anfe.config.siprec_media_recorder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rec.mixer.RecMixerOptions;
import de.galberex.xzwo.recsiprec.RecsiprecDefaults;
import de.galberex.xzwo.recsiprec.RecsiprecDestination;
import de.galberex.xzwo.recsiprec.RecsiprecFlags;
import de.galberex.xzwo.recsiprec.RecsiprecForwardMode;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecSessionMode;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Instances only come from Builder.build, and every Builder setter rejects null, so no field of a
 * built instance is null.
 */
public class SiprecMediaRecorderOptions {
    /**
     * Built from a fresh Builder, so it carries the builder's initial values: STANDARD defaults,
     * the RecsiprecOptions destination default, empty optionals, unset defaultables and an empty
     * unknown store.
     */
    private static final SiprecMediaRecorderOptions DEFAULT_INSTANCE = new SiprecMediaRecorderOptions(Builder
            .newInstance());

    public static SiprecMediaRecorderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each of these default getters forwards to RecsiprecOptions, so both option types fall back
     * to the same values; store uses them to fill unset defaultables when includeDefaults is true.
     */
    public static PbFlagSet<RecsiprecFlags> getFlagsDefault() {
        return RecsiprecOptions.getFlagsDefault();
    }

    public static RecsiprecDestination getDestinationDefault() {
        return RecsiprecOptions.getDestinationDefault();
    }

    public static RecsiprecSessionMode getSessionModeDefault() {
        return RecsiprecOptions.getSessionModeDefault();
    }

    public static RecMixerOptions getSessionMixerOptionsDefault() {
        return RecsiprecOptions.getSessionMixerOptionsDefault();
    }

    public static RecsiprecForwardMode getForwardModeDefault() {
        return RecsiprecOptions.getForwardModeDefault();
    }

    public static RecMixerOptions getForwardMixerOptionsDefault() {
        return RecsiprecOptions.getForwardMixerOptionsDefault();
    }

    /**
     * Missing or unparsable entries do not fail here; each such field keeps its Builder initial
     * value (see Builder.restore).
     */
    public static SiprecMediaRecorderOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * An unset destination in the source becomes the concrete default here, so it is explicit in
     * the result.
     */
    public static SiprecMediaRecorderOptions fromXzwo(final RecsiprecOptions xzwoOptions) {
        return Builder.fromXzwo(xzwoOptions).build();
    }

    /**
     * Written by store on every call, whatever includeDefaults says.
     */
    private final RecsiprecDefaults defaults;
    /**
     * PbDefaultable marks "not set" separately from a value that merely equals the default, and
     * store omits the former unless asked.
     */
    private final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags;
    /**
     * Stored under the key "telsipStackName" and handed to RecsiprecOptions as its Telsip stack
     * name.
     */
    private final PbOptional<CsObjectRecordName> sipNodeName;
    /**
     * A plain value rather than a defaultable, so store always writes it.
     */
    private final RecsiprecDestination destination;
    private final PbOptional<SipbnAddress> destinationSipbnAddress;
    private final PbOptional<TelAddress> destinationTelAddress;
    private final PbDefaultable<RecsiprecSessionMode> sessionMode;
    private final PbDefaultable<RecsiprecForwardMode> forwardMode;
    /**
     * Entries of a restored store that match none of the Values or Stores addresses; store merges
     * them back and toXzwoBuilder restores from them first.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily computed hash, where 0 means not yet computed; a true hash of 0 is simply recomputed
     * on each call.
     */
    private int hash;

    /**
     * Copies the builder's references, so later setter calls on that builder do not change this
     * instance.
     */
    private SiprecMediaRecorderOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.defaults = builder.defaults;
        this.flags = builder.flags;
        this.sipNodeName = builder.sipNodeName;
        this.destination = builder.destination;
        this.destinationSipbnAddress = builder.destinationSipbnAddress;
        this.destinationTelAddress = builder.destinationTelAddress;
        this.sessionMode = builder.sessionMode;
        this.forwardMode = builder.forwardMode;
        this.unknownOptions = builder.unknownOptions;
    }

    public RecsiprecDefaults getDefaults() {
        return defaults;
    }

    public PbDefaultable<PbFlagSet<RecsiprecFlags>> getFlags() {
        return flags;
    }

    public PbOptional<CsObjectRecordName> getSipNodeName() {
        return sipNodeName;
    }

    public RecsiprecDestination getDestination() {
        return destination;
    }

    public PbOptional<SipbnAddress> getDestinationSipbnAddress() {
        return destinationSipbnAddress;
    }

    public PbOptional<TelAddress> getDestinationTelAddress() {
        return destinationTelAddress;
    }

    public PbDefaultable<RecsiprecSessionMode> getSessionMode() {
        return sessionMode;
    }

    public PbDefaultable<RecsiprecForwardMode> getForwardMode() {
        return forwardMode;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * The defaults and destination are written on every call. Flags and both modes are written
     * only when set explicitly or when includeDefaults is true, with orDefault supplying the
     * fallback. For example, unset flags with includeDefaults false leave no "flags" key at all.
     * Addresses become nested stores only when present.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);

        if (!flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }

        if (sipNodeName.isPresent()) {
            storeBuilder.setValue(Values.SIP_NODE_NAME.getAddress(), sipNodeName.get());
        }

        storeBuilder.setValue(Values.DESTINATION.getAddress(), destination);

        if (destinationSipbnAddress.isPresent()) {
            storeBuilder.setStore(SiprecMediaRecorderOptions.Stores.DESTINATION_SIPBN_ADDRESS.getAddress(), destinationSipbnAddress.get().store());
        }

        if (destinationTelAddress.isPresent()) {
            storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), destinationTelAddress.get().store());
        }

        if (!sessionMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(SiprecMediaRecorderOptions.Values.SESSION_MODE.getAddress(), sessionMode.orDefault(getSessionModeDefault()));
        }

        if (!forwardMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FORWARD_MODE.getAddress(), forwardMode.orDefault(getForwardModeDefault()));
        }

        // Merged after the known keys; since restore and fromXzwo remove every known address
        // first, this normally adds only keys the fields above do not use.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public RecsiprecOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Starts from the unknown entries, so anything there that RecsiprecOptions can read is carried
     * over. The chained setters then overwrite the known fields, which therefore win over any
     * same-named leftover. sipNodeName is passed on as the Telsip stack name.
     */
    public RecsiprecOptions.Builder toXzwoBuilder() {
        final RecsiprecOptions.Builder builder = RecsiprecOptions.Builder.restore(unknownOptions);
        builder.setDefaults(defaults).setFlags(flags).setDestination(destination).setDestinationSipbnAddress(destinationSipbnAddress)
                .setDestinationTelAddress(destinationTelAddress).setTelsipStackName(sipNodeName)
                .setSessionMode(sessionMode).setForwardMode(forwardMode);

        return builder;
    }

    /**
     * The returned builder starts with this instance's exact values, including unset defaultables
     * and unknown entries.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all nine fields in a fixed order with multiplier 31, matching the fields that
     * equals compares, and caches the result in hash.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + sipNodeName.hashCode();
            result = prime * result + destination.hashCode();
            result = prime * result + destinationSipbnAddress.hashCode();
            result = prime * result + destinationTelAddress.hashCode();
            result = prime * result + sessionMode.hashCode();
            result = prime * result + forwardMode.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SiprecMediaRecorderOptions)) {
            return false;
        } else {
            final SiprecMediaRecorderOptions other = (SiprecMediaRecorderOptions) obj;

            // Two cached, differing hashes prove inequality without comparing fields. If either
            // side has not computed its hash yet (0), the check falls through to the full
            // comparison.
            if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
                return false;
            } else if (!defaults.equals(other.defaults)) {
                return false;
            } else if (!flags.equals(other.flags)) {
                return false;
            } else if (!sipNodeName.equals(other.sipNodeName)) {
                return false;
            } else if (!destination.equals(other.destination)) {
                return false;
            } else if (!destinationSipbnAddress.equals(other.destinationSipbnAddress)) {
                return false;
            } else if (!destinationTelAddress.equals(other.destinationTelAddress)) {
                return false;
            } else if (!sessionMode.equals(other.sessionMode)) {
                return false;
            } else if (!forwardMode.equals(other.forwardMode)) {
                return false;
            } else if (!unknownOptions.equals(other.unknownOptions)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        // Uses store(false), so unset defaultables do not appear, while defaults and destination
        // always do.
        return store(false).toString();
    }

    /**
     * Mutable, chainable assembler for the options: every setter returns this and rejects null,
     * and each plain-value overload wraps its argument in PbOptional.of or PbDefaultable.of.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiprecMediaRecorderOptions source) {
            return new Builder(source);
        }

        /**
         * First copies the whole store and deletes every known scalar and sub-store address, so
         * what remains is the unknown part. Then it parses each known key on its own. A key that
         * yields no parsed value leaves that builder field at its initial value. For example, a
         * store holding only "destination" with a readable value and an extra key "x" gives that
         * destination, initial values elsewhere and unknownOptions containing just "x".
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final SiprecMediaRecorderOptions.Values field : SiprecMediaRecorderOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final SiprecMediaRecorderOptions.Stores field : SiprecMediaRecorderOptions.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The defaults are parsed from the original store, not the stripped copy, which no
            // longer holds the known keys.
            final PbOptional<RecsiprecDefaults> defaults = RecsiprecDefaults.fromString(store.getValue(SiprecMediaRecorderOptions.Values.DEFAULTS.getAddress()));

            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags = PbFlagSet.parseDefaultable(store.getValue(SiprecMediaRecorderOptions.Values.FLAGS.getAddress()),
                    RecsiprecFlags.values(), RecsiprecFlags.class);

            // An unset result leaves the builder's unset flags in place, so an absent key and a
            // default-marked value end the same way.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            final PbOptional<CsObjectRecordName> sipNodeName = CsObjectRecordName.fromString(store.getValue(SiprecMediaRecorderOptions.Values.SIP_NODE_NAME.getAddress()));

            if (sipNodeName.isPresent()) {
                builder.setSipNodeName(sipNodeName);
            }

            final PbOptional<RecsiprecDestination> destination = RecsiprecDestination.fromString(store.getValue(SiprecMediaRecorderOptions.Values.DESTINATION.getAddress()));

            if (destination.isPresent()) {
                builder.setDestination(destination.get());
            }

            // Its sub-store was already removed from the unknown copy, so an address that fails to
            // restore is dropped entirely and is not written again by a later store.
            final PbOptional<PbStore> destinationSipbnAddressStore = store.getStore(Stores.DESTINATION_SIPBN_ADDRESS.getAddress());

            if (destinationSipbnAddressStore.isPresent()) {
                try {
                    builder.setDestinationSipbnAddress(SipbnAddress.restore(destinationSipbnAddressStore.get()));
                } catch (final PbRestorationException e) {
                    // an unrestorable address is ignored
                }
            }

            final PbOptional<PbStore> destinationTelAddressStore = store.getStore(SiprecMediaRecorderOptions.Stores.DESTINATION_TEL_ADDRESS.getAddress());

            if (destinationTelAddressStore.isPresent()) {
                try {
                    builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
                } catch (final PbRestorationException e) {
                    // an unrestorable address is ignored
                }
            }

            final PbOptional<RecsiprecSessionMode> sessionMode = RecsiprecSessionMode.fromString(store.getValue(SiprecMediaRecorderOptions.Values.SESSION_MODE.getAddress()));

            if (sessionMode.isPresent()) {
                builder.setSessionMode(sessionMode.get());
            }

            final PbOptional<RecsiprecForwardMode> forwardMode = RecsiprecForwardMode.fromString(store.getValue(SiprecMediaRecorderOptions.Values.FORWARD_MODE.getAddress()));

            if (forwardMode.isPresent()) {
                builder.setForwardMode(forwardMode.get());
            }

            // Set last, once both deletion loops have run, so none of the known addresses remain
            // in it.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Private; reached through SiprecMediaRecorderOptions.fromXzwo. Most fields carry over
         * as-is, defaultables and optionals included. The one exception is the destination, which
         * is defaultable in RecsiprecOptions but plain here and so gets resolved with orDefault.
         */
        private static Builder fromXzwo(final RecsiprecOptions xzwoOptions) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            final Builder builder = Builder.newInstance();

            builder.setDefaults(xzwoOptions.getDefaults()).setFlags(xzwoOptions.getFlags())
                    .setDestination(xzwoOptions.getDestination().orDefault(SiprecMediaRecorderOptions.getDestinationDefault()))
                    .setDestinationSipbnAddress(xzwoOptions.getDestinationSipbnAddress()).setDestinationTelAddress(xzwoOptions.getDestinationTelAddress())
                    .setSipNodeName(xzwoOptions.getTelsipStackName()).setSessionMode(xzwoOptions.getSessionMode())
                    .setForwardMode(xzwoOptions.getForwardMode());

            // store(false) leaves the source's unset defaultables out. After the known addresses
            // are deleted, the rest is whatever the source writes under other keys, kept so that
            // toXzwoBuilder can restore it.
            final PbStore.Builder unknownOptionsBuilder = xzwoOptions.store(false).newBuilder();

            for (final SiprecMediaRecorderOptions.Values field : SiprecMediaRecorderOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final SiprecMediaRecorderOptions.Stores field : SiprecMediaRecorderOptions.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These initial values define both the default instance and the result of any field that
         * restore or fromXzwo leaves untouched.
         */
        private RecsiprecDefaults defaults = RecsiprecDefaults.STANDARD;
        private PbDefaultable<PbFlagSet<RecsiprecFlags>> flags = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> sipNodeName = PbOptional.empty();
        /**
         * A concrete value from the start, since destination has no unset state.
         */
        private RecsiprecDestination destination = RecsiprecOptions.getDestinationDefault();
        private PbOptional<SipbnAddress> destinationSipbnAddress = PbOptional.empty();
        private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();
        private PbDefaultable<RecsiprecSessionMode> sessionMode = PbDefaultable.getDefault();
        private PbDefaultable<RecsiprecForwardMode> forwardMode = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Shares the source's field references; the setters replace references rather than
         * changing them in place.
         */
        private Builder(final SiprecMediaRecorderOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.defaults = source.defaults;
            this.flags = source.flags;
            this.sipNodeName = source.sipNodeName;
            this.destination = source.destination;
            this.destinationSipbnAddress = source.destinationSipbnAddress;
            this.destinationTelAddress = source.destinationTelAddress;
            this.sessionMode = source.sessionMode;
            this.forwardMode = source.forwardMode;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Each call creates a new instance from the current values, so one builder can produce
         * several differing instances as setters run between calls.
         */
        public SiprecMediaRecorderOptions build() {
            return new SiprecMediaRecorderOptions(this);
        }

        public RecsiprecDefaults getDefaults() {
            return defaults;
        }

        public Builder setDefaults(final RecsiprecDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<PbFlagSet<RecsiprecFlags>> getFlags() {
            return flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        public Builder setFlags(final PbFlagSet<RecsiprecFlags> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        public PbOptional<CsObjectRecordName> getSipNodeName() {
            return sipNodeName;
        }

        public Builder setSipNodeName(final PbOptional<CsObjectRecordName> sipNodeName) {
            PbArguments.checkNotNull(sipNodeName, "sipNodeName");
            this.sipNodeName = sipNodeName;
            return this;
        }

        public Builder setSipNodeName(final CsObjectRecordName sipNodeName) {
            return setSipNodeName(PbOptional.of(sipNodeName));
        }

        public RecsiprecDestination getDestination() {
            return destination;
        }

        public Builder setDestination(final RecsiprecDestination destination) {
            PbArguments.checkNotNull(destination, "destination");
            this.destination = destination;
            return this;
        }

        public PbOptional<SipbnAddress> getDestinationSipbnAddress() {
            return destinationSipbnAddress;
        }

        public Builder setDestinationSipbnAddress(final PbOptional<SipbnAddress> destinationSipbnAddress) {
            PbArguments.checkNotNull(destinationSipbnAddress, "destinationSipbnAddress");
            this.destinationSipbnAddress = destinationSipbnAddress;
            return this;
        }

        public Builder setDestinationSipbnAddress(final SipbnAddress destinationSipbnAddress) {
            return setDestinationSipbnAddress(PbOptional.of(destinationSipbnAddress));
        }

        public PbOptional<TelAddress> getDestinationTelAddress() {
            return destinationTelAddress;
        }

        public Builder setDestinationTelAddress(final PbOptional<TelAddress> destinationTelAddress) {
            PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
            this.destinationTelAddress = destinationTelAddress;
            return this;
        }

        public Builder setDestinationTelAddress(final TelAddress destinationTelAddress) {
            return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
        }

        public PbDefaultable<RecsiprecSessionMode> getSessionMode() {
            return sessionMode;
        }

        public Builder setSessionMode(final PbDefaultable<RecsiprecSessionMode> sessionMode) {
            PbArguments.checkNotNull(sessionMode, "sessionMode");
            this.sessionMode = sessionMode;
            return this;
        }

        public Builder setSessionMode(final RecsiprecSessionMode sessionMode) {
            return setSessionMode(PbDefaultable.of(sessionMode));
        }

        public PbDefaultable<RecsiprecForwardMode> getForwardMode() {
            return forwardMode;
        }

        public Builder setForwardMode(final PbDefaultable<RecsiprecForwardMode> forwardMode) {
            PbArguments.checkNotNull(forwardMode, "forwardMode");
            this.forwardMode = forwardMode;
            return this;
        }

        public Builder setForwardMode(final RecsiprecForwardMode forwardMode) {
            return setForwardMode(PbDefaultable.of(forwardMode));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a temporary instance, so the output always matches what build would produce right
         * now.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Hash and equality follow the builder's current contents through a temporary build, so
         * both change whenever a setter changes the values.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            } else {
                final Builder other = (Builder) obj;
                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the scalar fields. Builder.restore and fromXzwo delete each of them from the
     * unknown part, so adding a constant here also keeps that key out of unknownOptions.
     */
    public enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        FLAGS("flags"),
        /**
         * The stored key differs from the constant's name.
         */
        SIP_NODE_NAME("telsipStackName"),
        DESTINATION("destination"),
        SESSION_MODE("sessionMode"),
        FORWARD_MODE("forwardMode");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant and then reused for every store and
            // restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys of the two fields held as nested stores rather than scalar values; store uses setStore
     * and Builder.restore uses getStore for them.
     */
    private enum Stores implements PbStoreField {
        DESTINATION_SIPBN_ADDRESS("destinationSipbnAddress"),
        DESTINATION_TEL_ADDRESS("destinationTelAddress");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
