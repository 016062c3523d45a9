/*
 * Models the Opus audio capability: a fixed Opus format, an optional packet duration handled by
 * the base class, and the Opus settings. restore is the read path. It receives a format and
 * duration that were already parsed and takes the Opus settings from the nested store at the
 * "opus" address. store writes that same address, so a written capability can be read back. equals
 * and hashCode add the Opus settings to the inherited comparison.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityOpus extends MediaAudioCapability<MediaAudioFormatOpus> {

    /**
     * Shared default with no packet duration and the default standard Opus settings;
     * getDefaultInstance returns this same object on every call.
     */
    private static final MediaAudioCapabilityOpus DEFAULT_INSTANCE = new MediaAudioCapabilityOpus(
            MediaAudioFormatOpus.getInstance(),
            PbOptional.<PbLongPositive> empty(),
            MediaAudioOpus.getDefaultStandardInstance()
    );

    public static MediaAudioCapabilityOpus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaAudioCapabilityOpus newInstance(final PbOptional<PbLongPositive> packetDuration, final MediaAudioOpus opus) {
        return new MediaAudioCapabilityOpus(MediaAudioFormatOpus.getInstance(), packetDuration, opus);
    }

    /**
     * The passed format is only type-checked and is not kept, because newInstance rebuilds with
     * MediaAudioFormatOpus.getInstance(). Any other format class raises a restoration exception.
     */
    static MediaAudioCapabilityOpus restore(final PbStore store,
            final MediaAudioFormat format,
            final PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
        if (!(format instanceof MediaAudioFormatOpus)) {
            throw PbRestorationException.newInstance("Invalid audio format: " + format);
        }

        // A store without an "opus" entry restores to the default standard settings instead of
        // failing.
        MediaAudioOpus opus = MediaAudioOpus.getDefaultStandardInstance();
        final PbOptional<PbStore> opusStore = store.getStore(Stores.OPUS.getAddress());
        if (opusStore.isPresent()) {
            opus = MediaAudioOpus.restore(opusStore.get());
        }
        return newInstance(packetDuration, opus);
    }

    private final MediaAudioOpus opus;

    private MediaAudioCapabilityOpus(final MediaAudioFormatOpus format,
            final PbOptional<PbLongPositive> packetDuration,
            final MediaAudioOpus opus) {
        super(format, packetDuration);

        PbArguments.checkNotNull(opus, "opus");

        this.opus = opus;
    }

    public MediaAudioOpus getOpus() {
        return this.opus;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        // Added after storeImpl has filled the builder; the options given here are passed on to
        // the nested Opus store.
        storeBuilder.setStore(Stores.OPUS.getAddress(), this.opus.store(storeOptions));
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = hashCodeImpl(prime, result);
        // Folds the Opus hash into the inherited result with multiplier 31, so two capabilities
        // that equals accepts, which needs equal opus, also hash alike.
        result = prime * result + this.opus.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioCapabilityOpus)) {
            return false;
        }
        final MediaAudioCapabilityOpus other = (MediaAudioCapabilityOpus) obj;
        if (!equalsImpl(other)) {
            return false;
        }
        if (!this.opus.equals(other.opus)) {
            return false;
        }
        return true;
    }

    /**
     * Nested-store addresses owned by this class. store and restore use the same constant, so
     * renaming "opus" would make earlier stores restore with the default settings.
     */
    private static enum Stores implements PbStoreField {
        OPUS("opus");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
