/*
 * Models the SILK capability: a SILK format built from a SILK frame rate, the optional packet
 * duration kept by the base class, and SILK settings. The five newInstance overloads chain toward
 * the last one and fill in whatever the caller left out, an empty duration or
 * MediaAudioSilk.getDefaultInstance(). restore keeps the checked format and reads the settings
 * from the nested "silk" store that store writes. equals and hashCode add the settings to the
 * inherited comparison.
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

public final class MediaAudioCapabilitySilk extends MediaAudioCapability<MediaAudioFormatSilk> {

    /**
     * Example of the chain: newInstance(rate) becomes newInstance(rate, empty), then
     * newInstance(rate, empty, default settings). That call becomes the format overload with
     * MediaAudioFormatSilk.newInstance(rate).
     */
    public static MediaAudioCapabilitySilk newInstance(final MediaAudioSilkFrameRate frameRate) {
        return newInstance(frameRate, PbOptional.<PbLongPositive> empty());
    }

    public static MediaAudioCapabilitySilk newInstance(final MediaAudioSilkFrameRate frameRate,
            final PbOptional<PbLongPositive> packetDuration) {
        return newInstance(frameRate, packetDuration, MediaAudioSilk.getDefaultInstance());
    }

    public static MediaAudioCapabilitySilk newInstance(final MediaAudioSilkFrameRate frameRate,
            final PbOptional<PbLongPositive> packetDuration,
            final MediaAudioSilk silk) {
        return newInstance(MediaAudioFormatSilk.newInstance(frameRate), packetDuration, silk);
    }

    public static MediaAudioCapabilitySilk newInstance(final MediaAudioFormatSilk format,
            final PbOptional<PbLongPositive> packetDuration) {
        return newInstance(format, packetDuration, MediaAudioSilk.getDefaultInstance());
    }

    public static MediaAudioCapabilitySilk newInstance(final MediaAudioFormatSilk format,
            final PbOptional<PbLongPositive> packetDuration,
            final MediaAudioSilk silk) {
        return new MediaAudioCapabilitySilk(format, packetDuration, silk);
    }

    /**
     * The format is type-checked, then cast and kept since it carries the frame rate. A store
     * without a "silk" entry falls back to the default settings rather than failing.
     */
    static MediaAudioCapabilitySilk restore(final PbStore store,
            final MediaAudioFormat format,
            final PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
        if (!(format instanceof MediaAudioFormatSilk)) {
            throw PbRestorationException.newInstance("Invalid audio format: " + format);
        }

        MediaAudioSilk silk = MediaAudioSilk.getDefaultInstance();
        final PbOptional<PbStore> silkStore = store.getStore(Stores.SILK.getAddress());
        if (silkStore.isPresent()) {
            silk = MediaAudioSilk.restore(silkStore.get());
        }
        return newInstance((MediaAudioFormatSilk) format, packetDuration, silk);
    }

    private final MediaAudioSilk silk;

    private MediaAudioCapabilitySilk(final MediaAudioFormatSilk format,
            final PbOptional<PbLongPositive> packetDuration,
            final MediaAudioSilk silk) {
        super(format, packetDuration);

        // The settings are checked after the base constructor has run, so all newInstance
        // overloads meet this check.
        PbArguments.checkNotNull(silk, "silk");

        this.silk = silk;
    }

    public MediaAudioSilk getSilk() {
        return this.silk;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        // Written after storeImpl; the nested settings store comes from silk.store(), which takes
        // no options.
        storeBuilder.setStore(Stores.SILK.getAddress(), this.silk.store());
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = hashCodeImpl(prime, result);
        // Folds the settings hash into the inherited result, so capabilities that equals accepts,
        // which needs equal silk, hash alike.
        result = prime * result + this.silk.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioCapabilitySilk)) {
            return false;
        }
        final MediaAudioCapabilitySilk other = (MediaAudioCapabilitySilk) obj;
        if (!equalsImpl(other)) {
            return false;
        }
        if (!this.silk.equals(other.silk)) {
            return false;
        }
        return true;
    }

    /**
     * Single nested-store address used by both store and restore. Renaming "silk" means stored
     * settings are no longer found, and restore then falls back to the defaults.
     */
    private static enum Stores implements PbStoreField {
        SILK("silk");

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
