/*
 * Holds an immutable pair of optional values, an enabled flag and a SipsnPort, and converts the
 * pair to and from a PbStore. Instances come from the nested Builder, which can start empty, start
 * from two plain values, copy an instance or restore from a store. store writes only the present
 * fields under the addresses in Values, and restore reads them back, leaving missing ones empty.
 * hashCode caches its result in hash, which equals also uses to rule out unequal pairs early.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnPort;

public class AnfeIpcxDashboardLocalPort
implements PbToStoreConvertible
{
    private static final AnfeIpcxDashboardLocalPort DEFAULT_INSTANCE =
        new AnfeIpcxDashboardLocalPort(Builder.newInstance());

    /**
     * Both values go through the plain-value setters and are wrapped with PbOptional.of, so both
     * fields are present, unlike the default instance where both are empty.
     */
    public static AnfeIpcxDashboardLocalPort newInstance(
        final boolean enabled,
        final SipsnPort port)
    {
        return Builder.newInstance(enabled, port).build();
    }

    public static AnfeIpcxDashboardLocalPort getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardLocalPort restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's two references at this moment; later builder changes do not affect the
     * new instance.
     */
    public AnfeIpcxDashboardLocalPort(final Builder builder)
    {
        checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
        this.port = builder.port;
    }

    public PbOptional<Boolean> getEnabled()
    {
        return enabled;
    }

    public PbOptional<SipsnPort> getPort()
    {
        return port;
    }

    /**
     * The flag is written as a bool and the port as its int value. Restore turns that int back
     * into a port with SipsnPort.fromInt, and an absent field writes nothing.
     */
    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (enabled.isPresent())
            storeBuilder.setValueBool(
                Values.ENABLED.getAddress(),
                enabled.get().booleanValue());
        if (port.isPresent())
            storeBuilder.setValueInt(
                Values.PORT.getAddress(),
                port.get().intValue());
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Combines the fields as 31 * (31 + enabledHash) + portHash. For example, field hashes 1
        // and 2 give 31 * 32 + 2 = 994. A result of 0 is indistinguishable from not computed, so
        // it is recomputed on each call.
        int result = hash;
        if (result != 0)
            return result;
        final int prime = 31;
        result = 1;
        result = prime * result + enabled.hashCode();
        result = prime * result + port.hashCode();
        hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if ((obj instanceof AnfeIpcxDashboardLocalPort) == false)
            return false;
        final AnfeIpcxDashboardLocalPort other = (AnfeIpcxDashboardLocalPort) obj;
        // When both hashes are cached and they differ, the pair cannot be equal, so the field
        // checks are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!enabled.equals(other.enabled))
            return false;
        if (!port.equals(other.port))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new AnfeIpcxDashboardLocalPort.Builder();
        }

        public static Builder newInstance(final boolean enabled, final SipsnPort port)
        {
            return new Builder()
                .setEnabled(enabled)
                .setPort(port);
        }

        public static Builder copyOf(final AnfeIpcxDashboardLocalPort source)
        {
            return new AnfeIpcxDashboardLocalPort.Builder(source);
        }

        /**
         * Each field is set only when the store yields a present value. A missing entry, or a port
         * int that SipsnPort.fromInt turns into an empty optional, leaves that field empty instead
         * of failing.
         */
        public static Builder restore(final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent())
                builder.setEnabled(enabled.get());
            final PbOptional<SipsnPort> port = SipsnPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent())
                builder.setPort(port.get());
            return builder;
        }

        private Builder()
        {
        }

        private Builder(final AnfeIpcxDashboardLocalPort source)
        {
            checkNotNull(source, "source");
            this.enabled = source.enabled;
            this.port = source.port;
        }

        public PbOptional<Boolean> getEnabled()
        {
            return enabled;
        }

        /**
         * Passing PbOptional.empty() clears the field, while a null optional is rejected by
         * checkNotNull.
         */
        public Builder setEnabled(final PbOptional<Boolean> enabled)
        {
            checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public Builder setEnabled(final Boolean enabled)
        {
            return setEnabled(PbOptional.of(enabled));
        }

        public PbOptional<SipsnPort> getPort()
        {
            return port;
        }

        public Builder setPort(final PbOptional<SipsnPort> port)
        {
            checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final SipsnPort port)
        {
            return setPort(PbOptional.of(port));
        }

        public AnfeIpcxDashboardLocalPort build()
        {
            return new AnfeIpcxDashboardLocalPort(this);
        }

        public PbStore store(final PbStoreOptions options)
        {
            return build().store(options);
        }

        /**
         * Builds a new instance per call, so the hash is recomputed each time. Builder equality
         * likewise compares freshly built instances.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
                return true;
            if ((obj instanceof Builder) == false)
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

        private PbOptional<Boolean> enabled = PbOptional.empty();
        private PbOptional<SipsnPort> port = PbOptional.empty();
    }

    /**
     * Fixed store addresses for the two fields; renaming one makes previously stored data restore
     * with that field empty.
     */
    private enum Values
    implements PbStoreField
    {
        ENABLED("enabled"),
        PORT("port");

        Values(final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }

        private final PbStoreAddress address;
    }

    private final PbOptional<Boolean> enabled;
    private final PbOptional<SipsnPort> port;
    /**
     * Lazily computed hash cache, with 0 meaning not yet computed; hashCode fills it in after
     * construction.
     */
    private int hash;
}
