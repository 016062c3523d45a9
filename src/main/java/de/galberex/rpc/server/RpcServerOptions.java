package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * 
 * <h1>RPC server configuration</h1>
 *
 */
public final class RpcServerOptions
{
    /**
     * Built from an untouched builder, so it carries the builder defaults: 500 sessions and the
     * default session options.
     */
    private static final RpcServerOptions DEFAULT_INSTANCE = new RpcServerOptions(Builder.newInstance());

    /**
     * <h1>Fetch default instance.</h1>
     */
    public static RpcServerOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore the server configuration from the store. Related server configuration doesn't will be
     * restored.
     * @param store The store with the configuration information.
     * @return Server configuration
     */
    public static RpcServerOptions restore(PbStore store)
    {
        // Keys missing from the store keep the builder defaults, so a partial or empty store still
        // yields a complete configuration.
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the plain values kept directly in the exported store.
     */
    private static enum Values implements PbStoreField
    {
        MAX_SESSIONS("maxSessions");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested sub-stores; each holds the export of a related configuration object.
     */
    private static enum Stores implements PbStoreField
    {
        SESSION("session");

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

    private final PbIntUnsigned maxSessions;
    private final RpcServerSessionOptions session;

    private RpcServerOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // No null checks here because the builder setters already reject null and its defaults are
        // non-null, so both fields are never null.
        this.maxSessions = builder.maxSessions;
        this.session = builder.session;
    }

    /**
     * <b>Maximum number of simultaneous sessions</b>
     * 
     * Specifies the maximum number of sessions which can be simultaneous active.
     */
    public PbIntUnsigned getMaxSessions() {
        return this.maxSessions;
    }

    /**
     * <b>Session configuration</b>
     * 
     * Specifies the session specific configuration.
     */
    public RpcServerSessionOptions getSession() {
        return this.session;
    }

    /**
     * Export the configuration to a {@link Store}. Related configuration information
     * will be attached in a sub-store.
     * @return Server configuration as {@link Store}
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Written as an int so that restore can read it back through Count.fromInt.
        storeBuilder.setValueInt(Values.MAX_SESSIONS.getAddress(), this.maxSessions.intValue());
        // The session configuration is exported as its own sub-store, which restore hands to
        // RpcServerSessionOptions.restore.
        storeBuilder.setStore(Stores.SESSION.getAddress(), this.session.store());

        return storeBuilder.build();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Both fields are never null, so hashCode and equals need no null handling.
        result = prime * result + this.maxSessions.hashCode();
        result = prime * result + this.session.hashCode();

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for a null argument.
        if (!(obj instanceof RpcServerOptions)) {
            return false;
        }

        RpcServerOptions other = (RpcServerOptions)obj;

        if (!this.maxSessions.equals(other.maxSessions)) {
            return false;
        }
        if (!this.session.equals(other.session)) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text form is the exported store, so two equal configurations print the same way.
        return store().toString();
    }

    /**
     * Fetch a new based builder object with this instance.
     *
     * @see Builder#copyOf(RpcServerOptions)
     */
    public Builder newBuilder()
    {
        // The builder starts with this instance's values; changing it does not affect this
        // immutable instance.
        return Builder.copyOf(this);
    }

    /**
     *
     * <h1>Fluent RPC server configuration builder.</h1>
     *
     *
     */
    public static final class Builder
    {
        /**
         * Fetch a new instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Fetch a new based builder object with an existing {@link RpcServerOptions} instance.
         */
        public static Builder copyOf(RpcServerOptions source)
        {
            return new Builder(source);
        }

        /**
         * Restore the server configuration from the store. Related server configuration doesn't will be
         * restored.
         * 
         * @param store The store with the configuration information.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            {
                // When Count.fromInt rejects the stored int, the maximum stays at the default
                // instead of failing the restore.
                final PbOptional<PbIntUnsigned> maxSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_SESSIONS.getAddress()));

                if (maxSessions.isPresent())
                    builder.setMaxSessions(maxSessions.get());
            }

            {
                final PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());

                // Without a session sub-store the default session options stay in place.
                if (sessionStore.isPresent())
                    builder.setSession(RpcServerSessionOptions.restore(sessionStore.get()));
            }

            return builder;
        }

        /**
         * Default limit of 500 simultaneous sessions, used when nothing else is set or restored.
         */
        private PbIntUnsigned maxSessions = PbIntUnsigned.valueOf(500);
        private RpcServerSessionOptions session = RpcServerSessionOptions.getDefaultInstance();

        private Builder()
        {
            // Do nothing
        }

        private Builder(RpcServerOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.maxSessions = source.maxSessions;
            this.session = source.session;
        }

        /**
         * <b>Maximum number of simultaneous sessions</b>
         * 
         * Specifies the maximum number of sessions which can be simultaneous active.
         */
        public PbIntUnsigned getMaxSessions()
        {
            return this.maxSessions;
        }

        /**
         * <b>Maximum number of simultaneous sessions</b>
         * 
         * Specifies the maximum number of sessions which can be simultaneous active.
         */
        public Builder setMaxSessions(PbIntUnsigned maxSessions)
        {
            PbArguments.checkNotNull(maxSessions, "maxSessions");
            this.maxSessions = maxSessions;
            return this;
        }

        /**
         * <b>Maximum number of simultaneous sessions</b>
         * 
         * Specifies the maximum number of sessions which can be simultaneous active.
         */
        public Builder setMaxSessions(int maxSessions)
        {
            // Count.valueOf decides which int values are accepted.
            return setMaxSessions(PbIntUnsigned.valueOf(maxSessions));
        }

        /**
         * <b>Session configuration</b>
         * 
         * Specifies the session specific configuration.
         */
        public RpcServerSessionOptions getSession()
        {
            return this.session;
        }

        /**
         * <b>Session configuration</b>
         * 
         * Specifies the session specific configuration.
         */
        public Builder setSession(RpcServerSessionOptions session)
        {
            PbArguments.checkNotNull(session, "session");
            this.session = session;
            return this;
        }

        /**
         * <b>Build object</b>
         */
        public RpcServerOptions build()
        {
            return new RpcServerOptions(this);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            // Builds a throwaway instance only to reuse its text form.
            return build().toString();
        }
    }
}
