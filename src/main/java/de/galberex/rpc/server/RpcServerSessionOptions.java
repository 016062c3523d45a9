package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable configuration for the {@link RpcServer}.
 */
public final class RpcServerSessionOptions {

    /**
     * Built from a fresh Builder, so it holds the field defaults declared in Builder: 60000, 250,
     * 20000 and 180000.
     */
    private static final RpcServerSessionOptions DEFAULT_INSTANCE =
            new RpcServerSessionOptions(Builder.newInstance());

    /**
     * Returns the default values.
     * 
     * @return default values.
     */
    public static RpcServerSessionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the session options from a {@link Store}. Unmentioned values are filled with the
     * default values, any unknown values are ignored.
     * 
     * @param store the store to restore the options from.
     * 
     * @return restored session options.
     */
    public static RpcServerSessionOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbDuration requestHandlerTimeout;
    private final PbDuration eventsSessionMinWaitTime;
    private final PbDuration eventsSessionMaxWaitTime;
    private final PbDuration eventsSessionTimeout;

    /**
     * Copies the builder's current values, so later changes to the same builder do not affect
     * instances already built.
     */
    private RpcServerSessionOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        requestHandlerTimeout = builder.requestHandlerTimeout;
        eventsSessionMinWaitTime = builder.eventsSessionMinWaitTime;
        eventsSessionMaxWaitTime = builder.eventsSessionMaxWaitTime;
        eventsSessionTimeout = builder.eventsSessionTimeout;
    }

    /**
     * Gets the timeout for handling an individual RPC request on the server.
     */
    public PbDuration getRequestHandlerTimeout() {
        return requestHandlerTimeout;
    }

    /**
     * Gets the minimum time the server waits to collect events before sending a reply to the
     * client.
     */
    public PbDuration getEventsSessionMinWaitTime() {
        return eventsSessionMinWaitTime;
    }

    /**
     * Gets the maximum time the server waits to collect events before sending a reply to the
     * client.
     */
    public PbDuration getEventsSessionMaxWaitTime() {
        return eventsSessionMaxWaitTime;
    }

    public PbDuration getEventsSessionTimeout() {
        return eventsSessionTimeout;
    }

    /**
     * Writes every field under its Values address, so restore(store()) yields options equal to
     * this instance. Each Duration is narrowed through intValue(), so only durations that fit an
     * int survive the round trip unchanged.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.REQUEST_HANDLER_TIMEOUT.getAddress(),
                requestHandlerTimeout.intValue());
        storeBuilder.setValueInt(Values.EVENTS_SESSION_MIN_WAIT_TIME.getAddress(),
                eventsSessionMinWaitTime.intValue());
        storeBuilder.setValueInt(Values.EVENTS_SESSION_MAX_WAIT_TIME.getAddress(),
                eventsSessionMaxWaitTime.intValue());
        storeBuilder.setValueInt(Values.EVENTS_SESSION_TIMEOUT.getAddress(),
                eventsSessionTimeout.intValue());
        return storeBuilder.build();
    }

    /**
     * Starts a Builder with this instance's values, so a single setting can be changed without
     * repeating the other three.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all four fields in a fixed order, matching the fields compared in equals, so equal
     * instances always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + requestHandlerTimeout.hashCode();
        result = prime * result + eventsSessionMinWaitTime.hashCode();
        result = prime * result + eventsSessionMaxWaitTime.hashCode();
        result = prime * result + eventsSessionTimeout.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Using instanceof accepts no other class in practice, because the class is final; a null
        // argument fails this test and returns false.
        if (!(obj instanceof RpcServerSessionOptions)) {
            return false;
        }
        final RpcServerSessionOptions other = (RpcServerSessionOptions) obj;
        if (!requestHandlerTimeout.equals(other.requestHandlerTimeout)) {
            return false;
        }
        if (!eventsSessionMinWaitTime.equals(other.eventsSessionMinWaitTime)) {
            return false;
        }
        if (!eventsSessionMaxWaitTime.equals(other.eventsSessionMaxWaitTime)) {
            return false;
        }
        if (!eventsSessionTimeout.equals(other.eventsSessionTimeout)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Formats through store(), so the text shows the same addresses and integer values that
        // get persisted.
        return store().toString();
    }

    /**
     * Builds immutable instances of {@link RpcServerSessionOptions}.
     */
    public static final class Builder {
        /**
         * Creates a new {@link Builder} instance.
         * 
         * @return new {@link Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(RpcServerSessionOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when Duration.fromInt yields a present value, so an absent or
         * rejected entry keeps the Builder default instead of failing. Entries under other
         * addresses are never read, which is why unknown values are ignored.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            PbOptional<PbDuration> requestHandlerTimeout =
                    PbDuration.fromInt(store.getValueInt(Values.REQUEST_HANDLER_TIMEOUT.getAddress()));
            if (requestHandlerTimeout.isPresent()) {
                builder.setRequestHandlerTimeout(requestHandlerTimeout.get());
            }

            PbOptional<PbDuration> eventsSessionMinWaitTime = PbDuration.fromInt(
                    store.getValueInt(Values.EVENTS_SESSION_MIN_WAIT_TIME.getAddress()));
            if (eventsSessionMinWaitTime.isPresent()) {
                builder.setEventsSessionMinWaitTime(eventsSessionMinWaitTime.get());
            }
            PbOptional<PbDuration> eventsSessionMaxWaitTime = PbDuration.fromInt(
                    store.getValueInt(Values.EVENTS_SESSION_MAX_WAIT_TIME.getAddress()));
            if (eventsSessionMaxWaitTime.isPresent()) {
                builder.setEventsSessionMaxWaitTime(eventsSessionMaxWaitTime.get());
            }
            PbOptional<PbDuration> eventsSessionTimeout =
                    PbDuration.fromInt(store.getValueInt(Values.EVENTS_SESSION_TIMEOUT.getAddress()));
            if (eventsSessionTimeout.isPresent()) {
                builder.setEventsSessionTimeout(eventsSessionTimeout.get());
            }

            return builder;
        }

        /**
         * These defaults are also what restore falls back to per field, so changing one changes
         * how older stores without that field are read back. The setter docs give the first as 1
         * minute, so the integers are taken as milliseconds, e.g. 180000 is 3 minutes.
         */
        private PbDuration requestHandlerTimeout = PbDuration.valueOf(60000);
        private PbDuration eventsSessionMinWaitTime = PbDuration.valueOf(250);
        private PbDuration eventsSessionMaxWaitTime = PbDuration.valueOf(20000);
        private PbDuration eventsSessionTimeout = PbDuration.valueOf(180000);

        private Builder() {
        }

        /**
         * Fields can be copied by reference, since all four are final in the source and were
         * null-checked when set.
         */
        private Builder(RpcServerSessionOptions source) {
            PbArguments.checkNotNull(source, "source");
            requestHandlerTimeout = source.requestHandlerTimeout;
            eventsSessionMinWaitTime = source.eventsSessionMinWaitTime;
            eventsSessionMaxWaitTime = source.eventsSessionMaxWaitTime;
            eventsSessionTimeout = source.eventsSessionTimeout;
        }

        /**
         * Gets the timeout for handling an individual RPC request on the server.
         */
        public PbDuration getRequestHandlerTimeout() {
            return requestHandlerTimeout;
        }

        /**
         * Sets the timeout for handling an individual RPC request on the server.
         * <p>
         * Default is 1 minute.
         * 
         * @param requestHandlerTimeout timeout to be set.
         * 
         * @return {@code this} to allow method chaining.
         */
        public Builder setRequestHandlerTimeout(PbDuration requestHandlerTimeout) {
            PbArguments.checkNotNull(requestHandlerTimeout, "requestHandlerTimeout");
            this.requestHandlerTimeout = requestHandlerTimeout;
            return this;
        }

        /**
         * @see #setRequestHandlerTimeout(Duration)
         */
        public Builder setRequestHandlerTimeout(int requestHandlerTimeout) {
            // Converts the int through Duration.valueOf and then applies the same null check as
            // the Duration overload.
            return setRequestHandlerTimeout(PbDuration.valueOf(requestHandlerTimeout));
        }

        /**
         * Gets the minimum time the server waits to collect events before sending a reply to the
         * client.
         */
        public PbDuration getEventsSessionMinWaitTime() {
            return eventsSessionMinWaitTime;
        }

        /**
         * Sets the minimum time the server waits to collect events before sending a reply to the
         * client.
         * <p>
         * Default is 250 ms.
         * 
         * @param eventsSessionMinWaitTime wait time to be set.
         * 
         * @return {@code this} to allow method chaining.
         */
        public Builder setEventsSessionMinWaitTime(PbDuration eventsSessionMinWaitTime) {
            PbArguments.checkNotNull(eventsSessionMinWaitTime, "eventsSessionMinWaitTime");
            this.eventsSessionMinWaitTime = eventsSessionMinWaitTime;
            return this;
        }

        /**
         * @see #setEventsSessionMinWaitTime(Duration)
         */
        public Builder setEventsSessionMinWaitTime(int eventsSessionMinWaitTime) {
            return setEventsSessionMinWaitTime(PbDuration.valueOf(eventsSessionMinWaitTime));
        }

        /**
         * Gets the maximum time the server waits to collect events before sending a reply to the
         * client.
         */
        public PbDuration getEventsSessionMaxWaitTime() {
            return eventsSessionMaxWaitTime;
        }

        /**
         * Sets the maximum time the server waits to collect events before sending a reply to the
         * client.
         * <p>
         * Default is 20000 ms.
         * 
         * @param eventsSessionMaxWaitTime wait time to be set.
         * 
         * @return {@code this} to allow method chaining.
         */
        public Builder setEventsSessionMaxWaitTime(PbDuration eventsSessionMaxWaitTime) {
            PbArguments.checkNotNull(eventsSessionMaxWaitTime, "eventsSessionMaxWaitTime");
            this.eventsSessionMaxWaitTime = eventsSessionMaxWaitTime;
            return this;
        }

        /**
         * @see #setEventsSessionMaxWaitTime(Duration)
         */
        public Builder setEventsSessionMaxWaitTime(int eventsSessionMaxWaitTime) {
            return setEventsSessionMaxWaitTime(PbDuration.valueOf(eventsSessionMaxWaitTime));
        }

        public PbDuration getEventsSessionTimeout() {
            return eventsSessionTimeout;
        }

        /**
         * Unlike the other settings, this one has no stated default here; the field default is
         * 180000.
         */
        public Builder setEventsSessionTimeout(PbDuration eventsSessionTimeout) {
            PbArguments.checkNotNull(eventsSessionTimeout, "eventsSessionTimeout");
            this.eventsSessionTimeout = eventsSessionTimeout;
            return this;
        }

        /**
         * @see #setEventsSessionTimeout(Duration)
         */
        public Builder setEventsSessionTimeout(int eventsSessionTimeout) {
            return setEventsSessionTimeout(PbDuration.valueOf(eventsSessionTimeout));
        }

        /**
         * Builds {@link RpcServerSessionOptions}.
         * 
         * @return new {@link RpcServerSessionOptions} instance.
         */
        public RpcServerSessionOptions build() {
            return new RpcServerSessionOptions(this);
        }

        @Override
        public String toString() {
            // Builds a throwaway instance only to reuse its formatting; the builder itself is left
            // unchanged.
            return build().toString();
        }
    }

    /**
     * The string given to each constant is its key in a Store; renaming one breaks reading stores
     * written with the old key.
     */
    private static enum Values implements PbStoreField {
        REQUEST_HANDLER_TIMEOUT("requestHandlerTimeout"),
        EVENTS_SESSION_MIN_WAIT_TIME("eventsSessionMinWaitTime"),
        EVENTS_SESSION_MAX_WAIT_TIME("eventsSessionMaxWaitTime"),
        EVENTS_SESSION_TIMEOUT("eventsSessionTimeout");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
