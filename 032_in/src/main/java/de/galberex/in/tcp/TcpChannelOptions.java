package de.galberex.in.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * TCP channel options.
 *
 * <p>
 * This class is immutable.
 *
 * @see #getDefaultInstance()
 */
public final class TcpChannelOptions  {

    /**
     * {@link #getReceiveBufferSize()} default value.
     */
    private static final PbIntPositive RECEIVE_BUFFER_SIZE_DEFAULT = PbIntPositive.valueOf(4 * 1024);

    /**
     * {@link #getSendBufferSizeDefault()} value.
     */
    private static final PbIntPositive SEND_BUFFER_SIZE_DEFAULT = PbIntPositive.valueOf(4 * 1024);

    /**
     * Keys for {@link #store(boolean)} and {@link #restore(PbStore)}.
     */
    private enum Values implements PbStoreField {

        RECEIVE_BUFFER_SIZE("receiveBufferSize"),
        TRACE_READ_BUFFERS("traceReadBuffers"),
        TRACE_WRITE_BUFFERS("traceWriteBuffers");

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
     * Default instance (see class javadoc).
     */
    private static final TcpChannelOptions DEFAULT_INSTANCE = new TcpChannelOptions(Builder.newInstance());

    /**
     * Returns the default instance. Instances are immutable, so the returned instance can be used concurrently to create
     * new builders. Furthermore no new instances are created, so it can be used to limit object creation when
     * defaulted values are queried.
     *
     * @return default instance
     */
    public static TcpChannelOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the default {@linkplain #receiveBufferSize receive buffer size}.
     *
     * @return default {@linkplain #receiveBufferSize receive buffer size}
     */
    public static PbIntPositive getReceiveBufferSizeDefault() {
        return RECEIVE_BUFFER_SIZE_DEFAULT;
    }

    /**
     * Returns the default send buffer size.
     *
     * @return default send buffer size
     */
    public static PbIntPositive getSendBufferSizeDefault() {
        return SEND_BUFFER_SIZE_DEFAULT;
    }

    /**
     * See {@link #store(boolean)}.
     *
     * @param store
     *         store
     * @return TCP channel options
     * @throws NullPointerException
     *         if {@code store} is {@code null}
     * @throws IllegalArgumentException
     *         if {@code store} is illegal
     */
    public static TcpChannelOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * {@link #getReceiveBufferSize()}.
     */
    private final PbDefaultable<PbIntPositive> receiveBufferSize;

    /**
     * {@link #isTraceReadBuffers()}.
     */
    private final boolean traceReadBuffers;

    /**
     * {@link #isTraceWriteBuffers()}.
     */
    private final boolean traceWriteBuffers;

    /**
     * Cached hash value. See {@link #hashCode()}.
     */
    private int hash;

    /**
     * Standard constructor.
     *
     * @param builder
     *         builder
     * @throws NullPointerException
     *         if {@code builder} is {@code null}
     */
    private TcpChannelOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        receiveBufferSize = builder.receiveBufferSize;
        traceReadBuffers = builder.traceReadBuffers;
        traceWriteBuffers = builder.traceWriteBuffers;
    }

    /**
     * Socket receive buffer size (in bytes).
     *
     * @return tcp socket receive buffer size in bytes
     */
    public PbDefaultable<PbIntPositive> getReceiveBufferSize() {
        return receiveBufferSize;
    }

    /**
     * Indicates whether to trace read buffers.
     *
     * @return {@code true} if tracing is active, {@code false} otherwise
     */
    public boolean isTraceReadBuffers() {
        return traceReadBuffers;
    }

    /**
     * Indicates whether to trace write buffers.
     *
     * @return {@code true} if tracing is active, {@code false} otherwise
     */
    public boolean isTraceWriteBuffers() {
        return traceWriteBuffers;
    }

    /**
     * Returns an equivalent store representation of this object.
     *
     * @param includeDefaults
     *         {@code true} for storing default values, {@code false} otherwise
     * @return store representation
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // receiveBufferSize
        if (!receiveBufferSize.isDefault() || includeDefaults) {
            // Only the receive buffer size can be omitted; with includeDefaults false a defaulted
            // size writes no key, and restore then leaves the builder's default in place, so the
            // round trip keeps it defaulted.
            storeBuilder.setValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress(), receiveBufferSize.orDefault(getReceiveBufferSizeDefault()).intValue());
        }

        // traceReadBuffers
        storeBuilder.setValueBool(Values.TRACE_READ_BUFFERS.getAddress(), traceReadBuffers);

        // traceWriteBuffers
        storeBuilder.setValueBool(Values.TRACE_WRITE_BUFFERS.getAddress(), traceWriteBuffers);

        PbStore result = storeBuilder.build();
        return result;
    }

    /**
     * Returns a new builder with same values as this instance.
     *
     * @return new builder with same values as this instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = hash;
        // A computed hash of 0 cannot be told apart from "not yet computed", so such an instance
        // recomputes on every call; the result is the same each time.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The order of the three terms must not change, or the cached hash would stop matching
            // the one computed before.
            result = prime * result + receiveBufferSize.hashCode();
            result = prime * result + PbBooleans.hashCode(traceReadBuffers);
            result = prime * result + PbBooleans.hashCode(traceWriteBuffers);

            // WARNING: as a one and only exception to the immutable behaviour of this class
            // we lazily cache the hash. This can be done due to the deep immutable nature of the
            // class, so calculating a hash twice is at least safe
            hash = result; 
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TcpChannelOptions)) {
            return false;
        }

        // Differing cached hashes mean the instances differ; a hash of 0 is not yet computed
        TcpChannelOptions other = (TcpChannelOptions) obj;
        // Both hashes must be nonzero before comparing, since 0 means not yet computed; equal
        // cached hashes prove nothing, so the field checks below still run.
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

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Defaults are left out of the text, so two instances that differ only in an explicit
        // value equal to the default print the same but are not equal.
        return store(false).toString();
    }

    /**
     * Builder (see class javadoc).
     */
    public static final class Builder {

        /**
         * Standard creator.
         *
         * @return builder with default values
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copy creator.
         *
         * @param source
         *         source options which are used to initialize the new builder instance
         * @return builder which is initialized from {@code source}
         * @throws NullPointerException
         *         if {@code source} is {@code null}
         */
        public static Builder copyOf(TcpChannelOptions source) {
            return new Builder(source);
        }

        /**
         * Restore creator.
         *
         * <ul>
         * <li>{@link Values#RECEIVE_BUFFER_SIZE} determines {@link #getReceiveBufferSize()}</li>
         * <li>{@link Values#TRACE_READ_BUFFERS} determines {@link #isTraceReadBuffers()}</li>
         * <li>{@link Values#TRACE_WRITE_BUFFERS} determines {@link #isTraceWriteBuffers()}</li>
         * </ul>
         *
         * @param store
         *         store
         * @return builder with values of {@code store}
         * @throws NullPointerException
         *         if {@code store} is {@code null}
         * @throws IllegalArgumentException
         *         if {@code store} contains illegal values
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // receiveBufferSize
            PbOptional<PbIntPositive> receiveBufferSize = PbIntPositive.fromInt(store.getValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress()));
            if (receiveBufferSize.isPresent()) {
            	builder.setReceiveBufferSize(receiveBufferSize.get());
            }

            // traceReadBuffers
            PbOptional<Boolean> traceReadBuffers = store.getValueBool(Values.TRACE_READ_BUFFERS.getAddress());
            if (traceReadBuffers.isPresent()) {
            	builder.setTraceReadBuffers(traceReadBuffers.get());
            }

            // traceWriteBuffers
            PbOptional<Boolean> traceWriteBuffers = store.getValueBool(Values.TRACE_WRITE_BUFFERS.getAddress());
            if (traceWriteBuffers.isPresent()) {
            	builder.setTraceWriteBuffers(traceWriteBuffers.get());
            }

            return builder;
        }

        /**
         * {@link TcpChannelOptions#getReceiveBufferSize()}.
         */
        private PbDefaultable<PbIntPositive> receiveBufferSize;

        /**
         * {@link TcpChannelOptions#isTraceReadBuffers()}.
         */
        private boolean traceReadBuffers;

        /**
         * {@link TcpChannelOptions#isTraceWriteBuffers()}.
         */
        private boolean traceWriteBuffers;

        /**
         * Constructor.
         */
        private Builder() {
            // Starts as "default" rather than as the 4096 value, so store(false) can leave the key
            // out and getReceiveBufferSize() can tell the two apart.
            receiveBufferSize = PbDefaultable.getDefault();
        }

        /**
         * Standard copy constructor.
         *
         * @param source
         *         source
         * @throws NullPointerException
         *         if {@code source} is {@code null}
         */
        private Builder(TcpChannelOptions source) {
            // The copy sets all three fields from source, so running this() first only serves to
            // reach the null check.
            this();

            PbArguments.checkNotNull(source, "source");

            // The PbDefaultable is shared with the source rather than copied; this relies on it
            // being immutable.
            receiveBufferSize = source.receiveBufferSize;
            traceReadBuffers = source.traceReadBuffers;
            traceWriteBuffers = source.traceWriteBuffers;
        }

        /**
         * see {@link TcpChannelOptions#getReceiveBufferSize()}.
         *
         * @return tcp socket receive buffer size in bytes
         */
        public PbDefaultable<PbIntPositive> getReceiveBufferSize() {
            return receiveBufferSize;
        }

        /**
         * See: {@link #getReceiveBufferSize()}.
         *
         * @param receiveBufferSize
         *         receive buffer size
         * @return this builder for method chaining
         * @throws NullPointerException
         *         if {@code receiveBufferSize} is {@code null}
         */
        public Builder setReceiveBufferSize(PbDefaultable<PbIntPositive> receiveBufferSize) {
            PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");

            this.receiveBufferSize = receiveBufferSize;
            return this;
        }

        /**
         * See: {@link #getReceiveBufferSize()}.
         *
         * @param receiveBufferSize
         *         receive buffer size
         * @return this builder for method chaining
         */
        public Builder setReceiveBufferSize(PbIntPositive receiveBufferSize) {
            // Always gives an explicit value, even when the argument equals the default, so it is
            // stored and compared as explicit.
            return setReceiveBufferSize(PbDefaultable.of(receiveBufferSize));
        }

        /**
         * See: {@link #getReceiveBufferSize()}.
         *
         * @param receiveBufferSize
         *         receive buffer size in bytes
         * @return this builder for method chaining
         * @throws IllegalArgumentException
         *         if {@code receiveBufferSize} is <= 0
         */
        public Builder setReceiveBufferSize(int receiveBufferSize) {
            return setReceiveBufferSize(PbIntPositive.valueOf(receiveBufferSize));
        }

        /**
         * See {@link TcpChannelOptions#isTraceReadBuffers()}.
         *
         * @return {@code true} if trace is active, {@code false} otherwise
         */
        public boolean isTraceReadBuffers() {
            return traceReadBuffers;
        }

        /**
         * See: {@link #isTraceReadBuffers()}.
         *
         * @param traceReadBuffers {@code true} to enable read buffer tracing, {@code false} otherwise
         * @return this builder for method chaining
         */
        public Builder setTraceReadBuffers(boolean traceReadBuffers) {
            this.traceReadBuffers = traceReadBuffers;
            return this;
        }

        /**
         * See {@link TcpChannelOptions#isTraceWriteBuffers()}.
         *
         * @return {@code true} if trace is active, {@code false} otherwise
         */
        public boolean isTraceWriteBuffers() {
            return traceWriteBuffers;
        }

        /**
         * See: {@link #isTraceWriteBuffers()}.
         *
         * @param traceWriteBuffers {@code true} to enable write buffer tracing, {@code false} otherwise
         * @return this builder for method chaining
         */
        public Builder setTraceWriteBuffers(boolean traceWriteBuffers) {
            this.traceWriteBuffers = traceWriteBuffers;
            return this;
        }

        /**
         * Builds an instance of this builder.
         *
         * @return TCP channel options
         */
        public TcpChannelOptions build() {
            return new TcpChannelOptions(this);
        }

        /**
         * See {@link TcpChannelOptions#store(boolean)}.
         *
         * @param includeDefaults
         *         {@code true} for storing default values, {@code false} otherwise
         * @return an equivalent store representation
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Builds a new instance on each call, so the hash follows later setter calls; a
            // builder used as a map key and then changed will no longer be found.
            return build().hashCode();
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            // Builders are compared by the options they would build, so two builders with the same
            // settings are equal even if built separately.
            return build().equals(other.build());
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
