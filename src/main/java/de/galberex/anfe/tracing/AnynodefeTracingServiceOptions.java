/*
 * Holds an immutable tracing configuration and derives from it the option objects the file and
 * split trace writers need, plus a store form for persistence. The only stored field is the
 * TracingOptions under the address "config". restore reads it back through the Builder and falls
 * back to the default TracingOptions when it is absent. The Builder starts from defaults or from a
 * copy, and its equals, hashCode and toString work on freshly built snapshots.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.xzwo.trio.split.TrioSplitOptions;

final public class AnynodefeTracingServiceOptions {

    /**
     * Built from a fresh Builder, so it holds TracingOptions.getDefaultInstance().
     */
    private static final AnynodefeTracingServiceOptions DEFAULT_INSTANCE = new AnynodefeTracingServiceOptions(Builder.newInstance());

    private final TracingOptions config;

    /**
     * Lazily cached, with 0 meaning not yet computed. A config whose hash makes the result 0
     * (config.hashCode() of -31) is recomputed on every call.
     */
    private int hash;

    public static AnynodefeTracingServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodefeTracingServiceOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnynodefeTracingServiceOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        config = builder.config;
    }

    public TracingOptions getConfig() {
        return config;
    }

    /**
     * Writes the config's own store under the "config" address; includeDefaults is passed straight
     * through to it.
     */
    public PbStore store(boolean includeDefaults) {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.CONFIG.getAddress(), config.store(includeDefaults));

        return storeBuilder.build();
    }

    /**
     * Flags come from the config's file options, but the resource name is always the trace file
     * name from ResNameUtils, not a configured value.
     */
    public TrioFileOptions getTrioFileOptions() {

        TrioFileOptions.Builder builder = TrioFileOptions.Builder.newInstance();

        builder.setFlags(config.getFileOptions().getFlags());
        builder.setResName(ResNameUtils.getTraceFileInstance());

        return builder.build();
    }

    /**
     * Flags, count and size come from the config's split options; the target directory is always
     * the trace split directory from ResNameUtils.
     */
    public TrioSplitOptions getTrioSplitOptions() {

        TrioSplitOptions.Builder builder = TrioSplitOptions.Builder.newInstance();

        builder.setFlags(config.getSplitOptions().getFlags());
        builder.setCount(config.getSplitOptions().getCount());
        builder.setDirectoryResName(ResNameUtils.getTraceSplitInstance());
        builder.setSize(config.getSplitOptions().getSize());

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // With prime 31 the result is 31 + config.hashCode(); for example, a config hash of 5
        // gives 36, which is then cached.
        int result = hash;

        if (result == 0) {

            final int prime = 31;

            result = 1;
            result = prime * result + config.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }

        if (!(obj instanceof AnynodefeTracingServiceOptions)) {

            return false;
        }

        AnynodefeTracingServiceOptions other = (AnynodefeTracingServiceOptions) obj;

        // Cached hashes only serve as a fast rejection when both sides have computed one; equal
        // hashes still fall through to comparing config.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {

            return false;
        }

        if (!config.equals(other.config)) {

            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return store(false).toString();
    }

    static final public class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(AnynodefeTracingServiceOptions source) {

            return new Builder(source);
        }

        /**
         * A store with no "config" entry yields a builder holding the default TracingOptions
         * instead of failing.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<PbStore> tracingOptionStore = store.getStore(Stores.CONFIG.getAddress());
            if (tracingOptionStore.isPresent()) {
                builder.setConfig(TracingOptions.restore(tracingOptionStore.get()));
            }
            return builder;
        }

        private TracingOptions config;

        private Builder() {

            config = TracingOptions.getDefaultInstance();
        }

        private Builder(AnynodefeTracingServiceOptions source) {

            PbArguments.checkNotNull(source, "source");

            config = source.config;
        }

        public TracingOptions getConfig() {

            return config;
        }

        public Builder setConfig(TracingOptions tracingOptions) {

            PbArguments.checkNotNull(tracingOptions, "tracingOptions");

            this.config = tracingOptions;

            return this;
        }

        public AnynodefeTracingServiceOptions build() {

            return new AnynodefeTracingServiceOptions(this);
        }

        /**
         * Builds a snapshot and stores it, passing the parameter on as store's includeDefaults
         * flag.
         */
        public PbStore store(boolean includePrivateData) {

            return build().store(includePrivateData);
        }

        /**
         * Hash, equality and text all follow the built options, so two builders with equal configs
         * are equal.
         */
        @Override
        public int hashCode() {

            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {

                return true;
            }

            if (!(obj instanceof AnynodefeTracingServiceOptions.Builder)) {

                return false;
            }

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Maps each stored field to its PbStoreAddress; CONFIG is the only entry.
     */
    private static enum Stores implements PbStoreField {

        CONFIG("config");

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
