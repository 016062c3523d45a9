/*
 * Describes a TURN relay endpoint (optional host, UDP port, username and password) as an immutable
 * value with a Builder, and converts it to and from a PbStore. store writes each present field
 * under its address, and writes the password only when the store options include private data, as
 * Base64 of its UTF-8 bytes. restore reads that Base64 entry first and falls back to a plain
 * password entry only when no Base64 entry exists. Every field is a PbOptional, so an untouched
 * builder builds a relay with nothing set. Hashing and equality follow the same lazily cached
 * pattern as TurnOptions.
 */
package de.galberex.xzwo.turn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.stun.StunValueUsername;

/**
 * <p>
 * TURN server relay entry point.
 */
public final class TurnRelay
{
    /*
     * consts
     */

    private static enum Values implements PbStoreField
    {
        /**
         * Keys for the relay's values. PASSWORD is only read by restore, while store writes the
         * password only under PASSWORD_BASE_64.
         */
        HOST("host"),
        UDP_PORT("udpPort"),
        USERNAME("username"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /*
     * instances
     */

    private static final TurnRelay DEFAULT_INSTANCE =
            new TurnRelay(TurnRelay.Builder.newInstance());

    /**
     * Shared instance with every field empty.
     */
    public static TurnRelay getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /*
     * static utilities
     */

    public static TurnRelay restore(final PbStore store)
    {
        // Shorthand for Builder.restore followed by build.
        return Builder.restore(store).build();
    }

    /*
     * fields
     */

    private final PbOptional<IdnaDomainName> host;
    private final PbOptional<UdpPort> udpPort;
    private final PbOptional<StunValueUsername> username;
    /**
     * Held as plain text in memory; only store encodes it, and only for stores that include
     * private data.
     */
    private final PbOptional<String> password;

    /*
     * constructor
     */

    private TurnRelay(final TurnRelay.Builder builder)
    {
        // Copies the builder's field references; the builder's setters and constructors never
        // assign null, so every field is a non-null optional.
        PbArguments.checkNotNull(builder, "builder");

        this.host = builder.host;
        this.udpPort = builder.udpPort;
        this.username = builder.username;
        this.password = builder.password;
    }

    /*
     * single accessors
     */

    public PbOptional<IdnaDomainName> getHost()
    {
        return this.host;
    }

    public PbOptional<UdpPort> getUdpPort()
    {
        return this.udpPort;
    }

    public PbOptional<StunValueUsername> getUsername()
    {
        return this.username;
    }

    public PbOptional<String> getPassword()
    {
        return this.password;
    }

    /*
     * accessors
     */

    public PbStore store(final PbStoreOptions storeOptions)
    {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each optional field is written only when present; an absent field leaves no key, which
        // restore reads back as empty.
        if (this.host.isPresent())
        {
            storeBuilder.setValue(Values.HOST.getAddress(), this.host.get());
        }
        if (this.udpPort.isPresent())
        {
            // The port is written as an int through setValueInt, matching the getValueInt read in
            // restore.
            storeBuilder.setValueInt(Values.UDP_PORT.getAddress(), this.udpPort.get().intValue());
        }
        if (this.username.isPresent())
        {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }
        // Skipped unless private data is requested. For example, password "pw" becomes UTF-8 bytes
        // 0x70 0x77 and is stored as "cHc=". Without the flag the store carries no password, so
        // restoring it gives a relay with no password.
        if (this.password.isPresent() && storeOptions.isIncludePrivateData())
        {
            final String passwordBase64 = RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(
                            PbDeprecatedChars.convertToUtf8(this.password.get())),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this relay's values, for deriving a changed copy.
     */
    public TurnRelay.Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /*
     * hash-code
     */

    private int hash;

    /**
     * Lazily cached like TurnOptions.hashCode over the four fields; a combined value of exactly
     * zero is recomputed on every call.
     */
    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;

            result = prime * result + this.host.hashCode();
            result = prime * result + this.udpPort.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.password.hashCode();

            this.hash = result;
        }

        return result;
    }

    /*
     * equals
     */

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof TurnRelay))
        {
            return false;
        }

        final TurnRelay other = (TurnRelay) obj;

        // A quick reject when both sides have cached, differing hashes; an uncached side skips it.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // Compares the same four fields that hashCode combines.
        if (!this.host.equals(other.host))
        {
            return false;
        }
        if (!this.udpPort.equals(other.udpPort))
        {
            return false;
        }
        if (!this.username.equals(other.username))
        {
            return false;
        }
        if (!this.password.equals(other.password))
        {
            return false;
        }

        return true;
    }

    /*
     * toString
     */

    @Override
    public String toString()
    {
        // Whether the password appears depends on whether TO_STRING_INSTANCE includes private
        // data, because store applies that check.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /*
     * builder
     */

    /**
     * <p>
     * A builder of {@code TurnRelay} instance.
     */

    public static final class Builder
    {
        /*
         * instances
         */

        /**
         * <p>
         * Gets a builder with default values. This method is good for getting
         * builder a starting point.
         * 
         * @return A builder instance, never {@code null}.
         */

        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * <p>
         * Gets a builder with values from an existing instance. This method is good
         * for copy another instance or primary existing state resurrection.
         * 
         * @param source
         *            The source instance as a values source.
         * @return A builder instance, never {@code null}.
         */

        public static Builder copyOf(final TurnRelay source)
        {
            return new Builder(source);
        }

        /*
         * static utilities
         */

        public static Builder restore(final PbStore store)
        {
            // Starts from an all-empty builder and sets only the entries that are present and
            // parse.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // fromString receives the stored value as an optional; when it yields nothing the host
            // stays empty, and otherwise the optional itself is handed to setHost.
            final PbOptional<IdnaDomainName> host = IdnaDomainName.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent())
            {
                builder.setHost(host);
            }
            // Reads back the int written by store; when fromInt yields nothing, for a missing or
            // unusable value, the port stays empty.
            final PbOptional<UdpPort> udpPort = UdpPort.fromInt(store.getValueInt(Values.UDP_PORT.getAddress()));
            if (udpPort.isPresent())
            {
                builder.setUdpPort(udpPort);
            }
            // Same pattern as host: a username is set only when fromString yields one.
            final PbOptional<StunValueUsername> username = StunValueUsername.fromString(store.getValue(Values.USERNAME.getAddress()));
            if (username.isPresent())
            {
                builder.setUsername(username);
            }
            // The Base64 entry takes precedence, and the plain PASSWORD entry is consulted only
            // when no Base64 entry exists.
            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent())
            {
                // If decoding throws a PbParsingException, the password stays empty, and the plain
                // PASSWORD entry is not tried because it sits in the else branch.
                try
                {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(
                            passwordBase64.get(), RfcBaseEncoding.BASE64);
                    // The decoded bytes are read as UTF-8, reversing the encoding applied in
                    // store.
                    builder.setPassword(
                            PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                }
                catch (final PbParsingException e)
                {
                    // skip
                }
            }
            else
            {
                // Fallback for stores that hold the password as plain text under the PASSWORD key.
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent())
                {
                    builder.setPassword(password.get());
                }
            }

            return builder;
        }

        /*
         * components
         */

        private PbOptional<IdnaDomainName> host;
        private PbOptional<UdpPort> udpPort;
        private PbOptional<StunValueUsername> username;
        private PbOptional<String> password;

        /*
         * constructor
         */

        private Builder()
        {
            // Every field starts empty, which is the state of the default instance.
            this.host = PbOptional.empty();
            this.udpPort = PbOptional.empty();
            this.username = PbOptional.empty();
            this.password = PbOptional.empty();
        }

        /**
         * Copies field references only; setters replace fields, so the source relay is unaffected.
         */
        private Builder(final TurnRelay source)
        {
            PbArguments.checkNotNull(source, "source");

            this.host = source.host;
            this.udpPort = source.udpPort;
            this.username = source.username;
            this.password = source.password;
        }

        /*
         * optional accessors
         */

        public PbOptional<IdnaDomainName> getHost()
        {
            return this.host;
        }

        /**
         * Passing PbOptional.empty() clears the host; the other overloads all wrap their value as
         * present and end here.
         */
        public Builder setHost(final PbOptional<IdnaDomainName> host)
        {
            PbArguments.checkNotNull(host, "host");

            this.host = host;

            return this;
        }

        public Builder setHost(final IdnaDomainName host)
        {
            return setHost(PbOptional.of(host));
        }

        public Builder setHost(final String host)
        {
            // Converts the text through IdnaDomainName.newInstance before wrapping it as present.
            return setHost(IdnaDomainName.newInstance(host));
        }

        public PbOptional<UdpPort> getUdpPort()
        {
            return this.udpPort;
        }

        /**
         * Passing PbOptional.empty() clears the port; the UdpPort and int overloads end here.
         */
        public Builder setUdpPort(final PbOptional<UdpPort> udpPort)
        {
            PbArguments.checkNotNull(udpPort, "udpPort");

            this.udpPort = udpPort;

            return this;
        }

        public Builder setUdpPort(final UdpPort udpPort)
        {
            return setUdpPort(PbOptional.of(udpPort));
        }

        public Builder setUdpPort(final int udpPort)
        {
            // Converts the number through UdpPort.newInstance before wrapping it as present.
            return setUdpPort(UdpPort.newInstance(udpPort));
        }

        public PbOptional<StunValueUsername> getUsername()
        {
            return this.username;
        }

        /**
         * Passing PbOptional.empty() clears the username; the other overloads end here.
         */
        public Builder setUsername(final PbOptional<StunValueUsername> username)
        {
            PbArguments.checkNotNull(username, "username");

            this.username = username;

            return this;
        }

        public Builder setUsername(final StunValueUsername username)
        {
            return setUsername(PbOptional.of(username));
        }

        public Builder setUsername(final String username)
        {
            // Converts the text through StunValueUsername.newInstance before wrapping it as
            // present.
            return setUsername(StunValueUsername.newInstance(username));
        }

        public PbOptional<String> getPassword()
        {
            return this.password;
        }

        /**
         * Passing PbOptional.empty() clears the password.
         */
        public Builder setPassword(final PbOptional<String> password)
        {
            PbArguments.checkNotNull(password, "password");

            this.password = password;

            return this;
        }

        public Builder setPassword(final String password)
        {
            return setPassword(PbOptional.of(password));
        }

        /*
         * build
         */

        public TurnRelay build()
        {
            // Each call makes a new relay from the current values, and the builder stays usable
            // afterwards.
            return new TurnRelay(this);
        }

        /*
         * accessors
         */

        public PbStore store(final PbStoreOptions storeOptions)
        {
            // Builds a temporary relay, so the password rule and field layout match those of the
            // built instance.
            return build().store(storeOptions);
        }

        /*
         * hash-code
         */

        @Override
        public int hashCode()
        {
            // Builds a fresh relay on every call, so the value follows the builder's current state
            // and is never cached.
            return build().hashCode();
        }

        /*
         * equals
         */

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;
            // Builders are equal when they would build equal relays, consistent with hashCode
            // above.
            return build().equals(other.build());
        }

        /*
         * toString
         */

        @Override
        public String toString()
        {
            // Same text as the relay this builder would build at this moment.
            return build().toString();
        }
    }
}
