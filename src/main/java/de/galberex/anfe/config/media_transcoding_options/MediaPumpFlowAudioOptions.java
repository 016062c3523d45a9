/*
 * Holds an immutable set of audio flow options for a media pump and converts it between three
 * forms: a PbStore key/value tree, the xzwo options object of the same simple name, and this
 * class. Each flag is a PbDefaultable<Boolean>, so a flag left at its default can be told apart
 * from one set explicitly. The two FeMediaDomainOptions hold nested settings, and unknownOptions
 * keeps store entries that this class does not model. Instances are made only through the Builder,
 * and store and Builder.restore use the same Values and Stores addresses, so a store written by
 * one can be read back by the other.
 */
package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.media.domain.MediaDomain;

public final class MediaPumpFlowAudioOptions {
    /**
     * Shared instance built from an untouched Builder: every flag is at its default, both nested
     * option sets are FeMediaDomainOptions default instances and unknownOptions is the empty
     * store.
     */
    private static final MediaPumpFlowAudioOptions DEFAULT_INSTANCE = new MediaPumpFlowAudioOptions(Builder
            .newInstance());

    /**
     * Each flag field is never null, because every Builder setter rejects null and the Builder
     * starts from PbDefaultable.getDefault(). store() relies on this when it calls isDefault() on
     * each flag without a check.
     */
    private final PbDefaultable<Boolean> capabilityPreferPassthrough;
    private final PbDefaultable<Boolean> capabilityPreferFrameRate;
    private final PbDefaultable<Boolean> passthrough;
    private final PbDefaultable<Boolean> processSilence;
    /**
     * Nested settings for silence processing. Unlike the flags, this field has no default marker,
     * so store() always writes it as a sub-store.
     */
    private final FeMediaDomainOptions processSilenceOptions;
    private final PbDefaultable<Boolean> processPacketDuration;
    private final FeMediaDomainOptions processPacketDurationOptions;
    /**
     * Store entries whose addresses are not in Values or Stores. They are kept so that a restore
     * followed by a store does not drop keys this class does not read.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached result of hashCode(), where 0 means not yet computed. The field is not final,
     * but it depends only on the final fields, so recomputing it always yields the same value.
     */
    private int hash;

    /**
     * Returns the same shared object on every call, so callers may compare against it but get no
     * fresh copy.
     */
    public static MediaPumpFlowAudioOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build(). Missing keys leave their fields at the
     * default, and unrecognised keys end up in getUnknownOptions().
     */
    public static MediaPumpFlowAudioOptions restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Shortcut for Builder.fromXzwo followed by build(). The objectTable is used only to resolve
     * media domain names into FeMediaDomainOptions.
     */
    public static MediaPumpFlowAudioOptions fromXzwo(
            de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions options,
            CsObjectTable objectTable) {
        return Builder.fromXzwo(options, objectTable)
                .build();
    }

    /**
     * The default values come from the xzwo options class, so this class and that one resolve an
     * unset flag to the same boolean.
     */
    public static boolean getCapabilityPreferPassthroughDefault() {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.getCapabilityPreferPassthroughDefault();
    }

    public static boolean getCapabilityPreferFrameRateDefault() {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.getCapabilityPreferFrameRateDefault();
    }

    public static boolean getPassthroughDefault() {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.getPassthroughDefault();
    }

    public static boolean getProcessSilenceDefault() {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.getProcessSilenceDefault();
    }

    public static boolean getProcessPacketDurationDefault() {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.getProcessPacketDurationDefault();
    }

    /**
     * Computes the same leftover store that Builder.restore puts into unknownOptions: every Values
     * address is removed as a value and every Stores address as a sub-store. For example, a store
     * holding passthrough and an extra key "foo" yields a store holding only "foo".
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Copies the Builder's references one by one. Later changes to the Builder therefore do not
     * affect an instance already built.
     */
    private MediaPumpFlowAudioOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        capabilityPreferPassthrough = builder.capabilityPreferPassthrough;
        capabilityPreferFrameRate = builder.capabilityPreferFrameRate;
        passthrough = builder.passthrough;
        processSilence = builder.processSilence;
        processSilenceOptions = builder.processSilenceOptions;
        processPacketDuration = builder.processPacketDuration;
        processPacketDurationOptions = builder.processPacketDurationOptions;
        unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<Boolean> getCapabilityPreferPassthrough() {
        return capabilityPreferPassthrough;
    }

    public PbDefaultable<Boolean> getCapabilityPreferFrameRate() {
        return capabilityPreferFrameRate;
    }

    public PbDefaultable<Boolean> getPassthrough() {
        return passthrough;
    }

    public PbDefaultable<Boolean> getProcessSilence() {
        return processSilence;
    }

    public FeMediaDomainOptions getProcessSilenceOptions() {
        return processSilenceOptions;
    }

    public PbDefaultable<Boolean> getProcessPacketDuration() {
        return processPacketDuration;
    }

    public FeMediaDomainOptions getProcessPacketDurationOptions() {
        return processPacketDurationOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Serialises the options into a fresh PbStore. With includeDefaults false, a flag is written
     * only if it was set explicitly. With includeDefaults true, every flag is written, and an
     * unset flag is stored as its resolved default from the static getters. For example, with only
     * passthrough set to true and includeDefaults false, the result holds passthrough=true, the
     * two nested option sub-stores and any unknown options.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // orDefault fills in the real boolean when includeDefaults forces a flag that is still at
        // its default to be written. A flag set explicitly keeps its own value.
        if (!capabilityPreferPassthrough.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.CAPABILITY_PREFER_PASSTHROUGH.getAddress(), capabilityPreferPassthrough
                    .orDefault(getCapabilityPreferPassthroughDefault()));
        }
        if (!capabilityPreferFrameRate.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.CAPABILITY_PREFER_FRAME_RATE.getAddress(), capabilityPreferFrameRate
                    .orDefault(getCapabilityPreferFrameRateDefault()));
        }
        if (!passthrough.isDefault() || includeDefaults) {
            storeBuilder
                    .setValueBool(Values.PASSTHROUGH.getAddress(), passthrough.orDefault(getPassthroughDefault()));
        }
        if (!processSilence.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.PROCESS_SILENCE.getAddress(), processSilence
                    .orDefault(getProcessSilenceDefault()));
        }
        // No isDefault check is made here: the sub-store is always added. includeDefaults is
        // passed down, so the nested options apply the same rule to their own fields.
        storeBuilder.setStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress(), processSilenceOptions
                .store(includeDefaults));
        if (!processPacketDuration.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.PROCESS_PACKET_DURATION.getAddress(), processPacketDuration
                    .orDefault(getProcessPacketDurationDefault()));
        }
        storeBuilder.setStore(Stores.PROCESS_PACKET_DURATION_OPTIONS.getAddress(), processPacketDurationOptions
                .store(includeDefaults));
        // Unknown options are merged in after all known fields, putting keys collected by restore
        // back into the output. The meaning of the boolean flag belongs to PbStore.Builder.merge.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * The returned Builder starts with this instance's field values. Changing it and calling
     * build() yields a new instance and leaves this one unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A stored 0 means the hash is not cached yet. If the computed hash happens to be 0, it is
        // recomputed on every call, but the result is still correct.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-based combination over all eight fields, in declaration order. equals
            // compares the same eight fields, so equal objects get equal hashes.
            result = prime * result + capabilityPreferPassthrough.hashCode();
            result = prime * result + capabilityPreferFrameRate.hashCode();
            result = prime * result + passthrough.hashCode();
            result = prime * result + processSilence.hashCode();
            result = prime * result + processSilenceOptions.hashCode();
            result = prime * result + processPacketDuration.hashCode();
            result = prime * result + processPacketDurationOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();
            // The cache is written only after the whole value is computed, so a reader sees either
            // 0 or the final hash.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaPumpFlowAudioOptions)) {
            return false;
        }

        MediaPumpFlowAudioOptions other = (MediaPumpFlowAudioOptions) obj;
        // Fast reject used only when both hashes are already cached. An uncached hash of 0 is
        // never taken to mean the objects differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Equality is field by field through each member's own equals, including unknownOptions.
        // An unset flag and a flag set explicitly to the default value therefore compare as
        // different whenever PbDefaultable keeps that distinction.
        if (!capabilityPreferPassthrough.equals(other.capabilityPreferPassthrough)) {
            return false;
        }
        if (!capabilityPreferFrameRate.equals(other.capabilityPreferFrameRate)) {
            return false;
        }
        if (!passthrough.equals(other.passthrough)) {
            return false;
        }
        if (!processSilence.equals(other.processSilence)) {
            return false;
        }
        if (!processSilenceOptions.equals(other.processSilenceOptions)) {
            return false;
        }
        if (!processPacketDuration.equals(other.processPacketDuration)) {
            return false;
        }
        if (!processPacketDurationOptions.equals(other.processPacketDurationOptions)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Renders store(false), so only explicitly set flags, the nested option stores and the unknown
     * options appear in the text.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * The xzwo form refers to media domains by name, not by their settings, so the caller must
     * supply those names. processSilenceOptions and processPacketDurationOptions are not passed on
     * here. Flags keep their PbDefaultable state, so default markers survive the conversion.
     */
    public de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions toXzwo(
            PbOptional<CsObjectRecordName> processSilenceMediaDomainName,
            PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName) {
        return de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions.Builder.newInstance()
                .setCapabilityPreferPassthrough(capabilityPreferPassthrough)
                .setCapabilityPreferFrameRate(capabilityPreferFrameRate)
                .setPassthrough(passthrough)
                .setProcessSilence(processSilence)
                .setProcessSilenceMediaDomainName(processSilenceMediaDomainName)
                .setProcessPacketDuration(processPacketDuration)
                .setProcessPacketDurationMediaDomainName(processPacketDurationMediaDomainName)
                .setUnknownOptions(unknownOptions)
                .build();
    }

    /**
     * Mutable, chainable builder, and the only way to construct MediaPumpFlowAudioOptions. It is
     * not synchronised, so one Builder should be used from one thread at a time.
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from an existing instance's field values. The source must not be null.
         */
        public static Builder copyOf(MediaPumpFlowAudioOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known address from the store and calls a setter only when a value is present,
         * so absent keys keep the constructor defaults. Everything left after removing the known
         * addresses becomes unknownOptions. For example, {passthrough=false, foo=1} restores
         * passthrough as an explicit false, leaves the other flags at their defaults and keeps
         * {foo=1} as unknown options.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The removal starts from the full input store, so unknownOptions excludes every known
            // address even when that address is absent from the input.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Missing keys are simply skipped. A flag that was never stored stays at its default
            // instead of becoming an explicit false.
            PbOptional<Boolean> capabilityPreferPassthrough = store.getValueBool(
                    Values.CAPABILITY_PREFER_PASSTHROUGH.getAddress());
            if (capabilityPreferPassthrough.isPresent()) {
                builder.setCapabilityPreferPassthrough(capabilityPreferPassthrough.get());
            }
            PbOptional<Boolean> capabilityPreferFrameRate = store.getValueBool(
                    Values.CAPABILITY_PREFER_FRAME_RATE.getAddress());
            if (capabilityPreferFrameRate.isPresent()) {
                builder.setCapabilityPreferFrameRate(capabilityPreferFrameRate.get());
            }
            PbOptional<Boolean> passthrough = store.getValueBool(Values.PASSTHROUGH.getAddress());
            if (passthrough.isPresent()) {
                builder.setPassthrough(passthrough.get());
            }
            PbOptional<Boolean> processSilence = store.getValueBool(Values.PROCESS_SILENCE.getAddress());
            if (processSilence.isPresent()) {
                builder.setProcessSilence(processSilence.get());
            }
            // A nested sub-store is rebuilt through FeMediaDomainOptions.restore. When the
            // sub-store is absent, the field keeps FeMediaDomainOptions.getDefaultInstance().
            PbOptional<PbStore> processSilenceOptionsStore = store.getStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress());
            if (processSilenceOptionsStore.isPresent()) {
                builder.setProcessSilenceOptions(FeMediaDomainOptions.restore(processSilenceOptionsStore.get()));
            }
            PbOptional<Boolean> processPacketDuration =
                    store.getValueBool(Values.PROCESS_PACKET_DURATION.getAddress());
            if (processPacketDuration.isPresent()) {
                builder.setProcessPacketDuration(processPacketDuration.get());
            }
            PbOptional<PbStore> processPacketDurationOptionsStore =
                    store.getStore(Stores.PROCESS_PACKET_DURATION_OPTIONS.getAddress());
            if (processPacketDurationOptionsStore.isPresent()) {
                builder.setProcessPacketDurationOptions(FeMediaDomainOptions.restore(
                        processPacketDurationOptionsStore.get()));
            }
            // Set last, from the builder prepared before any key was read.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies the flags and unknown options directly from the xzwo object. Each media domain
         * name is then looked up in objectTable.mediaDomains() and turned into
         * FeMediaDomainOptions from that domain's config and name. Both arguments must be
         * non-null.
         */
        public static Builder fromXzwo(
                de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions options,
                CsObjectTable objectTable) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(objectTable, "objectTable");
            Builder builder = newInstance()
                    .setCapabilityPreferPassthrough(options.getCapabilityPreferPassthrough())
                    .setCapabilityPreferFrameRate(options.getCapabilityPreferFrameRate())
                    .setPassthrough(options.getPassthrough())
                    .setProcessSilence(options.getProcessSilence())
                    .setProcessPacketDuration(options.getProcessPacketDuration())
                    .setUnknownOptions(options.getUnknownOptions());
            // Two checks apply before the nested options are set: the name must be present, and
            // the table must contain a domain with that name. If either fails, the field stays at
            // FeMediaDomainOptions.getDefaultInstance(), and no error is raised.
            if (options.getProcessSilenceMediaDomainName().isPresent()) {
                PbOptional<MediaDomain> mediaDomain = objectTable.mediaDomains().get(
                        options.getProcessSilenceMediaDomainName().get());
                if (mediaDomain.isPresent()) {
                    builder.setProcessSilenceOptions(FeMediaDomainOptions.fromXzwo(
                            mediaDomain.get().getConfig(),
                            mediaDomain.get().getName()));
                }
            }
            // Same lookup as for silence processing, but for the packet duration domain name. The
            // two lookups do not depend on each other.
            if (options.getProcessPacketDurationMediaDomainName().isPresent()) {
                PbOptional<MediaDomain> mediaDomain =
                        objectTable.mediaDomains().get(options.getProcessPacketDurationMediaDomainName().get());
                if (mediaDomain.isPresent()) {
                    builder.setProcessPacketDurationOptions(
                            FeMediaDomainOptions.fromXzwo(
                                    mediaDomain.get().getConfig(), mediaDomain.get().getName()));
                }
            }
            // The Builder is returned unbuilt, so callers can adjust it before calling build().
            return builder;
        }

        private PbDefaultable<Boolean> capabilityPreferPassthrough;
        private PbDefaultable<Boolean> capabilityPreferFrameRate;
        private PbDefaultable<Boolean> passthrough;
        private PbDefaultable<Boolean> processSilence;
        private FeMediaDomainOptions processSilenceOptions;
        private PbDefaultable<Boolean> processPacketDuration;
        private FeMediaDomainOptions processPacketDurationOptions;
        private PbStore unknownOptions;

        /**
         * Starts every field from a non-null default, so build() works without calling any setter.
         */
        private Builder() {
            capabilityPreferPassthrough = PbDefaultable.getDefault();
            capabilityPreferFrameRate = PbDefaultable.getDefault();
            passthrough = PbDefaultable.getDefault();
            processSilence = PbDefaultable.getDefault();
            processSilenceOptions = FeMediaDomainOptions.getDefaultInstance();
            processPacketDuration = PbDefaultable.getDefault();
            processPacketDurationOptions = FeMediaDomainOptions.getDefaultInstance();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field values. The source's cached hash is not copied, because it
         * belongs to the built instance.
         */
        private Builder(MediaPumpFlowAudioOptions source) {
            PbArguments.checkNotNull(source, "source");
            capabilityPreferPassthrough = source.capabilityPreferPassthrough;
            capabilityPreferFrameRate = source.capabilityPreferFrameRate;
            passthrough = source.passthrough;
            processSilence = source.processSilence;
            processSilenceOptions = source.processSilenceOptions;
            processPacketDuration = source.processPacketDuration;
            processPacketDurationOptions = source.processPacketDurationOptions;
            unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<Boolean> getCapabilityPreferPassthrough() {
            return capabilityPreferPassthrough;
        }

        /**
         * Core setter for this flag. The Boolean and boolean overloads below wrap their argument
         * with PbDefaultable.of and route through here, so all of them share the null check.
         */
        public Builder setCapabilityPreferPassthrough(PbDefaultable<Boolean> capabilityPreferPassthrough) {
            PbArguments.checkNotNull(capabilityPreferPassthrough, "capabilityPreferPassthrough");
            this.capabilityPreferPassthrough = capabilityPreferPassthrough;
            return this;
        }

        /**
         * Wraps an explicit value, which marks the flag as set, unlike PbDefaultable.getDefault().
         */
        public Builder setCapabilityPreferPassthrough(Boolean capabilityPreferPassthrough) {
            return setCapabilityPreferPassthrough(PbDefaultable.of(capabilityPreferPassthrough));
        }

        public Builder setCapabilityPreferPassthrough(boolean capabilityPreferPassthrough) {
            return setCapabilityPreferPassthrough(PbDefaultable.of(capabilityPreferPassthrough));
        }

        public PbDefaultable<Boolean> getCapabilityPreferFrameRate() {
            return capabilityPreferFrameRate;
        }

        public Builder setCapabilityPreferFrameRate(PbDefaultable<Boolean> capabilityPreferFrameRate) {
            PbArguments.checkNotNull(capabilityPreferFrameRate, "capabilityPreferFrameRate");
            this.capabilityPreferFrameRate = capabilityPreferFrameRate;
            return this;
        }

        public Builder setCapabilityPreferFrameRate(Boolean capabilityPreferFrameRate) {
            return setCapabilityPreferFrameRate(PbDefaultable.of(capabilityPreferFrameRate));
        }

        public Builder setCapabilityPreferFrameRate(boolean capabilityPreferFrameRate) {
            return setCapabilityPreferFrameRate(PbDefaultable.of(capabilityPreferFrameRate));
        }

        public PbDefaultable<Boolean> getPassthrough() {
            return passthrough;
        }

        public Builder setPassthrough(PbDefaultable<Boolean> passthrough) {
            PbArguments.checkNotNull(passthrough, "passthrough");
            this.passthrough = passthrough;
            return this;
        }

        public Builder setPassthrough(Boolean passthrough) {
            return setPassthrough(PbDefaultable.of(passthrough));
        }

        public Builder setPassthrough(boolean passthrough) {
            return setPassthrough(PbDefaultable.of(passthrough));
        }

        public PbDefaultable<Boolean> getProcessSilence() {
            return processSilence;
        }

        public Builder setProcessSilence(PbDefaultable<Boolean> processSilence) {
            PbArguments.checkNotNull(processSilence, "processSilence");
            this.processSilence = processSilence;
            return this;
        }

        public Builder setProcessSilence(Boolean processSilence) {
            return setProcessSilence(PbDefaultable.of(processSilence));
        }

        public Builder setProcessSilence(boolean processSilence) {
            return setProcessSilence(PbDefaultable.of(processSilence));
        }

        public FeMediaDomainOptions getProcessSilenceOptions() {
            return processSilenceOptions;
        }

        /**
         * Nested options have no default marker. Passing FeMediaDomainOptions.getDefaultInstance()
         * restores the initial state.
         */
        public Builder setProcessSilenceOptions(FeMediaDomainOptions processSilenceOptions) {
            PbArguments.checkNotNull(processSilenceOptions, "processSilenceOptions");
            this.processSilenceOptions = processSilenceOptions;
            return this;
        }

        public PbDefaultable<Boolean> getProcessPacketDuration() {
            return processPacketDuration;
        }

        public Builder setProcessPacketDuration(PbDefaultable<Boolean> processPacketDuration) {
            PbArguments.checkNotNull(processPacketDuration, "processPacketDuration");
            this.processPacketDuration = processPacketDuration;
            return this;
        }

        public Builder setProcessPacketDuration(Boolean processPacketDuration) {
            return setProcessPacketDuration(PbDefaultable.of(processPacketDuration));
        }

        public Builder setProcessPacketDuration(boolean processPacketDuration) {
            return setProcessPacketDuration(PbDefaultable.of(processPacketDuration));
        }

        public FeMediaDomainOptions getProcessPacketDurationOptions() {
            return processPacketDurationOptions;
        }

        public Builder setProcessPacketDurationOptions(
                FeMediaDomainOptions processPacketDurationOptions) {
            PbArguments.checkNotNull(processPacketDurationOptions, "processPacketDurationOptions");
            this.processPacketDurationOptions = processPacketDurationOptions;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the unknown entries wholesale rather than merging them. store() later merges
         * these entries into its output.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new independent instance from the current field values, so the
         * Builder stays reusable after build().
         */
        public MediaPumpFlowAudioOptions build() {
            return new MediaPumpFlowAudioOptions(this);
        }

        // delegate-methods

        public PbStore store(boolean includeDefaults) {
            // Delegates to a freshly built instance, so the result always reflects the Builder's
            // current fields.
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so nothing is cached between calls. A Builder's
            // hash changes whenever its fields change, so it should not be used as a hash key
            // while it is still being modified.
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
            // Two Builders are equal when the options they would build are equal, not when they
            // are the same object.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the boolean flags in a PbStore. These strings form the stored format: renaming
     * one means existing stores are no longer read into that field, and their value ends up in
     * unknownOptions.
     */
    public enum Values implements PbStoreField {
        CAPABILITY_PREFER_PASSTHROUGH("capabilityPreferPassthrough"),
        CAPABILITY_PREFER_FRAME_RATE("capabilityPreferFrameRate"),
        PASSTHROUGH("passthrough"),
        PROCESS_SILENCE("processSilence"),
        PROCESS_PACKET_DURATION("processPacketDuration");

        /**
         * Built once per constant from the name string and shared by store, restore and
         * restoreUnknownOptions.
         */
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

    /**
     * Addresses of the nested sub-stores. Like Values, they are used both for writing and for
     * removing known keys, so the two sides stay consistent.
     */
    public enum Stores implements PbStoreField {
        PROCESS_SILENCE_OPTIONS("processSilenceOptions"),
        PROCESS_PACKET_DURATION_OPTIONS("processPacketDurationOptions");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
