/*
 * Holds immutable TCP channel settings and converts them to and from a PbStore. The settings are a
 * receive buffer size that may be left at its default, plus two flags for tracing read and write
 * buffers. Instances come only from Builder.build, whether the builder is fresh, copied through
 * newBuilder, or filled by Builder.restore from a store. store writes the fields back under the
 * keys in Values. Equality and hashing compare the three field values, and the hash is cached on
 * first use.
 */
package de.galberex.network.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TcpChannelOptions {

    /**
     * store uses this to turn a receive size left at default into a number, so a store written
     * with defaults holds 4096.
     */
    private static final PbIntPositive RECEIVE_BUFFER_SIZE_DEFAULT = PbIntPositive.valueOf(4096);
    private static final PbIntPositive SEND_BUFFER_SIZE_DEFAULT = PbIntPositive.valueOf(4096);

    /**
     * Maps each persisted field to its key in a PbStore. store and Builder.restore use the same
     * constants, so changing an address changes both the written and the read key.
     */
    private enum Values implements PbStoreField {

        RECEIVE_BUFFER_SIZE("receiveBufferSize"),

        TRACE_READ_BUFFERS("traceReadBuffers"),

        TRACE_WRITE_BUFFERS("traceWriteBuffers");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty builder: the receive size is left at default and both trace flags are
     * false.
     */
    private static final TcpChannelOptions DEFAULT_INSTANCE = new TcpChannelOptions(Builder.newInstance());

    public static TcpChannelOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbIntPositive getReceiveBufferSizeDefault() {
        return RECEIVE_BUFFER_SIZE_DEFAULT;
    }

    public static PbIntPositive getSendBufferSizeDefault() {
        return SEND_BUFFER_SIZE_DEFAULT;
    }

    public static TcpChannelOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Records whether the size was left at default, separately from its value. A default is
     * resolved to RECEIVE_BUFFER_SIZE_DEFAULT only when store writes it.
     */
    private final PbDefaultable<PbIntPositive> receiveBufferSize;

    private final boolean traceReadBuffers;

    private final boolean traceWriteBuffers;

    /**
     * Cached hashCode result, where zero means not yet computed, so options whose hash really is
     * zero recompute it on every call. Threads that race here each compute the same value from the
     * final fields.
     */
    private int hash;

    private TcpChannelOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.receiveBufferSize = builder.receiveBufferSize;
        this.traceReadBuffers = builder.traceReadBuffers;
        this.traceWriteBuffers = builder.traceWriteBuffers;
    }

    public PbDefaultable<PbIntPositive> getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public boolean isTraceReadBuffers() {
        return traceReadBuffers;
    }

    public boolean isTraceWriteBuffers() {
        return traceWriteBuffers;
    }

    /**
     * The receive size is written only when it was set explicitly or includeDefaults is true,
     * while both trace flags are always written. For the default instance, store(false) holds only
     * the two false flags, and store(true) also holds receiveBufferSize 4096.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!receiveBufferSize.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress(),
                    receiveBufferSize.orDefault(getReceiveBufferSizeDefault()).intValue());
        }
        storeBuilder.setValueBool(Values.TRACE_READ_BUFFERS.getAddress(), traceReadBuffers);
        storeBuilder.setValueBool(Values.TRACE_WRITE_BUFFERS.getAddress(), traceWriteBuffers);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + receiveBufferSize.hashCode();
            hash = prime * hash + Booleans.hashCode(traceReadBuffers);
            hash = prime * hash + Booleans.hashCode(traceWriteBuffers);
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TcpChannelOptions)) {
            return false;
        }
        final TcpChannelOptions other = (TcpChannelOptions) obj;
        // If both hashes are already cached and differ, the fields must differ, so the field
        // checks are skipped. A hash that has not been computed is zero and never takes this
        // shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!receiveBufferSize.equals(other.receiveBufferSize)) {
            return false;
        }
        if (traceReadBuffers != other.traceReadBuffers) {
            return false;
        }
        if (traceWriteBuffers != other.traceWriteBuffers) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so a receive size left at default does not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TcpChannelOptions source) {
            return new Builder(source);
        }

        /**
         * Keys missing from the store leave the builder's defaults in place. A receive size that
         * is found is set as an explicit value. Options stored with includeDefaults therefore come
         * back with 4096 marked as set rather than default, and a later store(false) writes it.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbIntPositive> receiveBufferSizeOpt = PbIntPositive
                    .fromInt(store.getValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress()));
            // When fromInt yields nothing, the receive size stays at default.
            if (receiveBufferSizeOpt.isPresent()) {
                builder.setReceiveBufferSize(receiveBufferSizeOpt.get());
            }
            final PbOptional<Boolean> traceReadBuffersOpt = store.getValueBool(Values.TRACE_READ_BUFFERS.getAddress());
            if (traceReadBuffersOpt.isPresent()) {
                builder.setTraceReadBuffers(traceReadBuffersOpt.get());
            }
            final PbOptional<Boolean> traceWriteBuffersOpt = store.getValueBool(Values.TRACE_WRITE_BUFFERS.getAddress());
            if (traceWriteBuffersOpt.isPresent()) {
                builder.setTraceWriteBuffers(traceWriteBuffersOpt.get());
            }
            return builder;
        }

        /**
         * Starts at default so that an untouched builder builds options matching the default
         * instance.
         */
        private PbDefaultable<PbIntPositive> receiveBufferSize = PbDefaultable.getDefault();

        private boolean traceReadBuffers;

        private boolean traceWriteBuffers;

        private Builder() {
            // do nothing
        }

        private Builder(final TcpChannelOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.receiveBufferSize = source.receiveBufferSize;
            this.traceReadBuffers = source.traceReadBuffers;
            this.traceWriteBuffers = source.traceWriteBuffers;
        }

        public PbDefaultable<PbIntPositive> getReceiveBufferSize() {
            return receiveBufferSize;
        }

        public Builder setReceiveBufferSize(final PbDefaultable<PbIntPositive> receiveBufferSize) {
            PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
            this.receiveBufferSize = receiveBufferSize;
            return this;
        }

        public Builder setReceiveBufferSize(final PbIntPositive receiveBufferSize) {
            return setReceiveBufferSize(PbDefaultable.of(receiveBufferSize));
        }

        /**
         * Passes the int through PbIntPositive.valueOf and then PbDefaultable.of, so any check on
         * the number is left to valueOf.
         */
        public Builder setReceiveBufferSize(final int receiveBufferSize) {
            return setReceiveBufferSize(PbIntPositive.valueOf(receiveBufferSize));
        }

        public boolean isTraceReadBuffers() {
            return traceReadBuffers;
        }

        public Builder setTraceReadBuffers(final boolean traceReadBuffers) {
            this.traceReadBuffers = traceReadBuffers;
            return this;
        }

        public boolean isTraceWriteBuffers() {
            return traceWriteBuffers;
        }

        public Builder setTraceWriteBuffers(final boolean traceWriteBuffers) {
            this.traceWriteBuffers = traceWriteBuffers;
            return this;
        }

        public TcpChannelOptions build() {
            return new TcpChannelOptions(this);
        }

        /**
         * This method and the ones below each build a fresh TcpChannelOptions from the current
         * fields. Their results follow later setter calls, and two builders are equal exactly when
         * their built options are equal.
         */
        public PbStore store(final boolean includeDefaults) {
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
            if (!(obj instanceof Builder)) {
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

}
