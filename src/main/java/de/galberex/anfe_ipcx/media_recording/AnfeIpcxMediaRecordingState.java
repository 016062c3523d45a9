/*
 * An immutable value with one optional flag saying whether media recording is active, plus a
 * builder and conversion to and from a PbStore. Builder.restore reads the flag from the store
 * address set by the Values enum, and build copies the builder's field into a new instance. store
 * writes the flag back to that same address only when it is present, so an absent flag is still
 * absent after a round trip. The hash is computed lazily and cached in the instance, and equals
 * uses that cache as a quick rejection.
 */
package de.galberex.anfe_ipcx.media_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMediaRecordingState implements PbToStoreConvertible {

    /**
     * Built from an empty builder, so the flag is absent and store returns a store with no
     * entries.
     */
    private static final AnfeIpcxMediaRecordingState DEFAULT_INSTANCE = new AnfeIpcxMediaRecordingState(Builder.newInstance());

    public static AnfeIpcxMediaRecordingState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxMediaRecordingState restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<Boolean> mediaRecordingActive;
    /**
     * Cached hash, where 0 means not yet computed, so a value whose hash really is 0 is recomputed
     * on each call.
     */
    private int hash;

    /**
     * Takes the builder's current field; later setter calls on that builder replace the builder's
     * own field and leave this instance unchanged.
     */
    public AnfeIpcxMediaRecordingState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.mediaRecordingActive = builder.mediaRecordingActive;
    }

    public PbOptional<Boolean> getMediaRecordingActive() {
        return this.mediaRecordingActive;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.mediaRecordingActive.isPresent()) {
            storeBuilder.setValueBool(Values.MEDIA_RECORDING_ACTIVE.getAddress(), this.mediaRecordingActive.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked example: if the optional's hash is 5, the result is 31 * 1 + 5 = 36, which is
        // stored for later calls.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.mediaRecordingActive.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxMediaRecordingState)) {
            return false;
        }
        final AnfeIpcxMediaRecordingState other = (AnfeIpcxMediaRecordingState) obj;
        // Differing hashes prove inequality only when both sides have already cached theirs; a 0
        // means not computed and skips this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.mediaRecordingActive.equals(other.mediaRecordingActive)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxMediaRecordingState source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and sets the flag only if getValueBool returns a present
         * value, so a missing entry leaves the flag empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            PbOptional<Boolean> mediaRecordingActive = store.getValueBool(Values.MEDIA_RECORDING_ACTIVE.getAddress());
            if (mediaRecordingActive.isPresent()) {
                builder.setMediaRecordingActive(mediaRecordingActive.get());
            }
            return builder;
        }

        private PbOptional<Boolean> mediaRecordingActive;

        private Builder() {
            this.mediaRecordingActive = PbOptional.empty();
        }

        private Builder(final AnfeIpcxMediaRecordingState source) {
            PbArguments.checkNotNull(source, "source");
            this.mediaRecordingActive = source.mediaRecordingActive;
        }

        public PbOptional<Boolean> getMediaRecordingActive() {
            return this.mediaRecordingActive;
        }

        public Builder setMediaRecordingActive(final PbOptional<Boolean> mediaRecordingActive) {
            PbArguments.checkNotNull(mediaRecordingActive, "mediaRecordingActive");
            this.mediaRecordingActive = mediaRecordingActive;
            return this;
        }

        public Builder setMediaRecordingActive(final Boolean mediaRecordingActive) {
            return setMediaRecordingActive(PbOptional.of(mediaRecordingActive));
        }

        public AnfeIpcxMediaRecordingState build() {
            return new AnfeIpcxMediaRecordingState(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance on each call, so builders hash and compare by their field
         * values, matching the equality of the built objects.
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
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {

        /**
         * Key used by both store and restore; renaming it changes the address on both sides.
         */
        MEDIA_RECORDING_ACTIVE("mediaRecordingActive");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
