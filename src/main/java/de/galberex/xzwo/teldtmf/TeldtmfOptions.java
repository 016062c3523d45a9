/*
 * Immutable options that hold an optional record name for the telephony stack, defaultable media
 * queue options and any store entries this class does not recognise, and convert them to and from
 * a PbStore. Builder.restore reads the known addresses and keeps everything else as unknown
 * options. store writes the known entries back and then merges the unknown ones, so unrecognised
 * entries survive a restore/store round trip. Instances come only from Builder.build, which takes
 * the builder's current field references; later setter calls on the builder replace its own fields
 * and leave built instances unchanged.
 */
package de.galberex.xzwo.teldtmf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.media.MediaQueueOptions;

public final class TeldtmfOptions {
    /**
     * Built from a fresh Builder, so it has no stack name, media queue options in their default
     * state and an empty unknown-options store.
     */
    private static final TeldtmfOptions DEFAULT_INSTANCE = new TeldtmfOptions(Builder.newInstance());

    public static TeldtmfOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TeldtmfOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Fallback that store writes when the media queue options are still in their default state and
     * includeDefaults is true.
     */
    public static MediaQueueOptions getMediaQueueOptionsDefault() {
        return MediaQueueOptions.getDefaultInstance();
    }

    private final PbOptional<CsObjectRecordName> telStackName;
    private final PbDefaultable<MediaQueueOptions> mediaQueueOptions;
    private final PbStore unknownOptions;
    /**
     * Cached hash code, where 0 means not computed yet; a real hash of 0 is simply recomputed on
     * every call.
     */
    private int hash;

    private TeldtmfOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        telStackName = builder.telStackName;
        mediaQueueOptions = builder.mediaQueueOptions;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getTelStackName() {
        return telStackName;
    }

    public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
        return mediaQueueOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Builds a new store on each call; a missing stack name writes nothing, since absence is
     * represented by the entry being absent.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (telStackName.isPresent()) {
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), telStackName.get());
        }
        // Example: options never set and includeDefaults false means no entry; the same options
        // with includeDefaults true means getMediaQueueOptionsDefault() is written. Options that
        // were set explicitly are always written.
        if (!mediaQueueOptions.isDefault() || includeDefaults) {
            storeBuilder.setStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress(),
                    mediaQueueOptions.orDefault(getMediaQueueOptionsDefault()).store());
        }
        // Merged after the known fields, so entries kept from a restored store reappear in the
        // output.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public TeldtmfOptions.Builder newBuilder() {
        return TeldtmfOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + telStackName.hashCode();
            result = prime * result + mediaQueueOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TeldtmfOptions)) {
            return false;
        }
        TeldtmfOptions other = (TeldtmfOptions) obj;
        // Quick rejection only when both hashes are already cached and differ; if either is still
        // 0 the full field comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!telStackName.equals(other.telStackName)) {
            return false;
        }
        if (!mediaQueueOptions.equals(other.mediaQueueOptions)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so defaulted media queue options do not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {
        public static TeldtmfOptions.Builder newInstance() {
            return new TeldtmfOptions.Builder();
        }

        public static TeldtmfOptions.Builder copyOf(TeldtmfOptions source) {
            return new TeldtmfOptions.Builder(source);
        }

        /**
         * Reads from the given store without changing it; unknown options are built from a
         * separate builder copy of it.
         */
        public static TeldtmfOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            TeldtmfOptions.Builder builder = TeldtmfOptions.Builder.newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Whatever is left after removing the known fields is kept as unknown options.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The value at the telStackName address is parsed, and only a present result replaces
            // the builder's empty default.
            PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName
                    .fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if (telStackName.isPresent()) {
                builder.setTelStackName(telStackName);
            }
            // Wrapped by PbDefaultable.of in the setter, so restored options count as explicitly
            // set even when they equal the default, and store(false) writes them again.
            PbOptional<PbStore> mediaQueueOptionsStore = store.getStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress());
            if (mediaQueueOptionsStore.isPresent()) {
                builder.setMediaQueueOptions(MediaQueueOptions.restore(mediaQueueOptionsStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> telStackName;
        private PbDefaultable<MediaQueueOptions> mediaQueueOptions;
        private PbStore unknownOptions;

        /**
         * Starting state of a new builder, matching the default instance.
         */
        private Builder() {
            telStackName = PbOptional.empty();
            mediaQueueOptions = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's field references, so a copy starts out equal to the source.
         */
        private Builder(TeldtmfOptions source) {
            PbArguments.checkNotNull(source, "source");
            telStackName = source.telStackName;
            mediaQueueOptions = source.mediaQueueOptions;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return telStackName;
        }

        public TeldtmfOptions.Builder setTelStackName(PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telStackName = telStackName;
            return this;
        }

        public TeldtmfOptions.Builder setTelStackName(CsObjectRecordName telStackName) {
            // The String and CsObjectRecordName overloads end up here, so every form of setting
            // the name passes the null check on the optional.
            return setTelStackName(PbOptional.of(telStackName));
        }

        public TeldtmfOptions.Builder setTelStackName(String telStackName) {
            return setTelStackName(CsObjectRecordName.newInstance(telStackName));
        }

        public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
            return mediaQueueOptions;
        }

        public TeldtmfOptions.Builder setMediaQueueOptions(PbDefaultable<MediaQueueOptions> mediaQueueOptions) {
            PbArguments.checkNotNull(mediaQueueOptions, "mediaQueueOptions");
            this.mediaQueueOptions = mediaQueueOptions;
            return this;
        }

        public TeldtmfOptions.Builder setMediaQueueOptions(MediaQueueOptions mediaQueueOptions) {
            // Marks the value as explicitly set, unlike PbDefaultable.getDefault() in the
            // constructor.
            return setMediaQueueOptions(PbDefaultable.of(mediaQueueOptions));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public TeldtmfOptions.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TeldtmfOptions build() {
            return new TeldtmfOptions(this);
        }

        /**
         * This method and hashCode, equals and toString build a temporary instance on each call,
         * so two builders compare by content. A builder's hash changes whenever its fields change.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TeldtmfOptions.Builder)) {
                return false;
            }
            TeldtmfOptions.Builder other = (TeldtmfOptions.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of scalar entries; restore removes each constant's address from the unknown
     * options, so a new constant is excluded there without further changes.
     */
    private static enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName");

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
     * Addresses of nested stores, removed from the unknown options by restore in the same way as
     * Values.
     */
    private static enum Stores implements PbStoreField {
        MEDIA_QUEUE_OPTIONS("mediaQueueOptions");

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
