/*
 * Holds an immutable set of settings for a probe: seventeen optional nested option objects and
 * telephone addresses, plus an unsigned maximum duration in seconds. Instances come only from the
 * nested Builder. A builder can start empty with a 30-second duration, copy an existing instance,
 * or be filled from a PbStore. The store method writes each present nested value under its own key
 * and always writes the duration. Builder.restore reads the same keys back, so the Values and
 * Stores enums are the one shared key map for both directions. Equality and hashing cover all
 * eighteen fields, and the hash is cached lazily on the immutable instance.
 */
package de.galberex.xzwo.misc.probe_usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usr.UsrOptions;
import de.galberex.xzwo.usraad.UsraadOptions;
import de.galberex.xzwo.usrdb.UsrdbOptions;
import de.galberex.xzwo.usrldap.UsrldapOptions;
import de.galberex.xzwo.usrrt.UsrrtOptions;

/**
 * Immutable apart from the cached hash: every other field is final and set once from a Builder. To
 * change a value, call newBuilder, modify the builder and build again.
 */
public class UsrrtRouteSvProbeOptions
{
    //
    // DEFAULT VALUES
    //

    // must be initialized before DEFAULT_INSTANCE, whose builder reads it
    private static final PbIntUnsigned MAX_DURATION_SECONDS = PbIntUnsigned.valueOf(30);

    /**
     * Returns the built-in default of 30 seconds. Every fresh Builder starts with it, and restore
     * keeps it when the store yields no duration.
     */
    public static PbIntUnsigned getMaxDurationSeconds()
    {
        return MAX_DURATION_SECONDS;
    }

    //
    // DEFAULT_INSTANCE
    //

    private static final UsrrtRouteSvProbeOptions DEFAULT_INSTANCE = new UsrrtRouteSvProbeOptions(Builder.newInstance());

    /**
     * Shared instance built from a fresh Builder, so every optional is empty and the duration is
     * 30. Storing it produces a store that holds only the duration value.
     */
    public static UsrrtRouteSvProbeOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    //
    // STORE STRUCTURE
    //

    private static enum Values implements PbStoreField
    {
        /**
         * Key of the only plain value in the store; the nested option objects use the Stores keys
         * instead.
         */
        MAX_DURATION_SECONDS("maxDurationSeconds");

        private final PbStoreAddress address;

        /**
         * The key string is turned into a PbStoreAddress once, when the constant is created. Store
         * and restore then reuse that address object on every call.
         */
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Used by store when writing the duration and by Builder.restore when reading it back.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Keys for nested sub-stores; store writes each one and Builder.restore reads each one.
     * Changing a key string changes the persisted form in both directions: stores written with the
     * old key are no longer found at that entry, and restore leaves that field empty.
     */
    private static enum Stores implements PbStoreField
    {
        USRRT_OPTIONS("usrrtOptions"),
        USR_OPTIONS("usrOptions"),
        USRDB_OPTIONS("usrdbOptions"),
        /**
         * Only the string in parentheses reaches the persisted form; the constant name is used
         * only in code, here by store and restore.
         */
        USR_LDAP_OPITONS("usrldapOptions"),
        LDAP_CONNECTION_OPTIONS("ldapConnectionOptions"),
        USRAAD_OPTIONS("usraadOptions"),
        MSGRAPH_CLIENT_OPTIONS("msgraphClientOptions"),
        OAUTH_CLIENT_OPTIONS("oauthClientOptions"),
        HTTP_CLIENT_OPTIONS("httpClientOptions"),
        CRY_X509_STACK_OPTIONS("cryX509StackOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        IN_OPTIONS("inOptions"),
        /**
         * The five telephone address keys are restored leniently: a sub-store that fails to
         * restore is skipped instead of failing the whole restore.
         */
        SOURCE_TEL_ADDRESS("sourceTelAddress"),
        DESTINATION_TEL_ADDRESS("destinationTelAddress"),
        ASSERTED_TEL_ADDRESS("assertedTelAddress"),
        TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),
        ELIN_TEL_ADDRESS("elinTelAddress");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address built once in the constructor, so store and restore always agree on
         * the key object.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    //
    // STORAGE
    //

    private final PbOptional<UsrrtOptions> usrrtOptions;
    /**
     * These optionals are empty unless set on the builder. store leaves out empty ones entirely,
     * so both absence and presence survive a round trip through a PbStore.
     */
    private final PbOptional<UsrOptions> usrOptions;
    private final PbOptional<UsrdbOptions> usrdbOptions;
    private final PbOptional<UsrldapOptions> usrldapOptions;

    /**
     * Separate from usrldapOptions: it has its own store key, is restored by
     * LdapConnectionOptions.restore, and receives includePrivateData when stored.
     */
    private final PbOptional<LdapConnectionOptions> ldapConnecitonOptions;

    private final PbOptional<UsraadOptions> usraadOptions;
    private final PbOptional<MsgraphClientOptions> msgraphClientOptions;
    private final PbOptional<OauthClientOptions> oauthClientOptions;
    private final PbOptional<HttpClientOptions> httpClientOptions;

    private final PbOptional<CryX509StackOptions> cryX509StackOptions;
    private final PbOptional<InsStackOptions> insStackOptions;
    private final PbOptional<InOptions> inOptions;

    /**
     * All five addresses share the TelAddress type and differ only by field and store key. Their
     * store calls take no flags.
     */
    private final PbOptional<TelAddress> sourceTelAddress;
    private final PbOptional<TelAddress> destinationTelAddress;
    private final PbOptional<TelAddress> assertedTelAddress;
    private final PbOptional<TelAddress> transferrerTelAddress;
    private final PbOptional<TelAddress> elinTelAddress;

    /**
     * Not optional: it always has a value, 30 by default, and is always written to the store as an
     * int.
     */
    private final PbIntUnsigned maxDurationSeconds;

    /**
     * Lazily cached hash, where zero means not yet computed. This is the only non-final field.
     * Only hashCode writes it, and equals reads it as a shortcut.
     */
    private int hash;

    /**
     * Shorthand for Builder.restore followed by build. When every nested key is absent and no
     * duration is read, the result equals the default instance, because every field keeps its
     * builder default.
     */
    public static UsrrtRouteSvProbeOptions restore(PbStore store)
    {
        return UsrrtRouteSvProbeOptions.Builder.restore(store).build();
    }

    //
    // PRIVATE
    //

    private UsrrtRouteSvProbeOptions(UsrrtRouteSvProbeOptions.Builder builder)
    {
        // Rejects a null builder, then copies the fields by reference. The new instance therefore
        // holds the builder's current PbOptional objects. Later setter calls replace the builder's
        // fields without touching this instance.
        PbArguments.checkNotNull(builder, "builder");

        this.usrrtOptions = builder.usrrtOptions;
        this.usrOptions = builder.usrOptions;
        this.usrdbOptions = builder.usrdbOptions;
        this.usrldapOptions = builder.usrldapOptions;

        this.ldapConnecitonOptions = builder.ldapConnecitonOptions;

        this.usraadOptions = builder.usraadOptions;
        this.msgraphClientOptions = builder.msgraphClientOptions;
        this.oauthClientOptions = builder.oauthClientOptions;
        this.httpClientOptions = builder.httpClientOptions;

        this.cryX509StackOptions = builder.cryX509StackOptions;
        this.insStackOptions = builder.insStackOptions;
        this.inOptions = builder.inOptions;

        this.sourceTelAddress = builder.sourceTelAddress;
        this.destinationTelAddress = builder.destinationTelAddress;
        this.assertedTelAddress = builder.assertedTelAddress;
        this.transferrerTelAddress = builder.transferrerTelAddress;
        this.elinTelAddress = builder.elinTelAddress;

        // Taken over unchanged; the only check on it is the builder setter's null check.
        this.maxDurationSeconds = builder.maxDurationSeconds;
    }

    //
    // GETTER
    //

    public PbOptional<UsrrtOptions> getUsrrtOptions()
    {
        return this.usrrtOptions;
    }

    public PbOptional<UsrOptions> getUsrOptions()
    {
        return this.usrOptions;
    }

    public PbOptional<UsrdbOptions> getUsrdbOptions()
    {
        return this.usrdbOptions;
    }

    public PbOptional<UsrldapOptions> getUsrldapOptions()
    {
        return this.usrldapOptions;
    }

    public PbOptional<LdapConnectionOptions> getLdapConnecitonOptions()
    {
        return this.ldapConnecitonOptions;
    }

    public PbOptional<UsraadOptions> getUsraadOptions()
    {
        return this.usraadOptions;
    }

    public PbOptional<MsgraphClientOptions> getMsgraphClientOptions()
    {
        return this.msgraphClientOptions;
    }

    public PbOptional<OauthClientOptions> getOauthClientOptions()
    {
        return this.oauthClientOptions;
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions()
    {
        return this.httpClientOptions;
    }

    public PbOptional<CryX509StackOptions> getCryX509StackOptions()
    {
        return this.cryX509StackOptions;
    }

    public PbOptional<InsStackOptions> getInsStackOptions()
    {
        return insStackOptions;
    }

    public PbOptional<InOptions> getInOptions()
    {
        return inOptions;
    }

    /**
     * Returns the stored optional itself; callers test isPresent before get, as store does.
     */
    public PbOptional<TelAddress> getSourceTelAddress()
    {
        return this.sourceTelAddress;
    }

    public PbOptional<TelAddress> getDestinationTelAddress()
    {
        return this.destinationTelAddress;
    }

    public PbOptional<TelAddress> getAssertedTelAddress()
    {
        return this.assertedTelAddress;
    }

    public PbOptional<TelAddress> getTransferrerTelAddress()
    {
        return this.transferrerTelAddress;
    }

    public PbOptional<TelAddress> getElinTelAddress()
    {
        return this.elinTelAddress;
    }

    //
    // API
    //

    public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
    {
        // Builds a new store on each call. A field becomes a sub-store only when its optional is
        // present, so an empty field leaves no key at all, and Builder.restore reads a missing key
        // back as empty.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.usrrtOptions.isPresent())
        {
            // Flags are forwarded per type. Usrrt, usrldap, usraad, msgraph client, HTTP client,
            // ins stack and in options take only includeDefaults. Usrdb, LDAP connection, OAuth
            // client and X509 stack options also get includePrivateData. Usr options and the
            // telephone addresses take neither flag.
            storeBuilder.setStore(Stores.USRRT_OPTIONS.getAddress(), this.usrrtOptions.get().store(includeDefaults));
        }

        if (this.usrOptions.isPresent())
        {
            storeBuilder.setStore(Stores.USR_OPTIONS.getAddress(), this.usrOptions.get().store());
        }

        if (this.usrdbOptions.isPresent())
        {
            // One of four nested types that also receive includePrivateData; passing false asks
            // these nested options to leave their private data out.
            storeBuilder.setStore(Stores.USRDB_OPTIONS.getAddress(), this.usrdbOptions.get().store(includeDefaults, includePrivateData));
        }

        if (this.usrldapOptions.isPresent())
        {
            storeBuilder.setStore(Stores.USR_LDAP_OPITONS.getAddress(), this.usrldapOptions.get().store(includeDefaults));
        }

        if (this.ldapConnecitonOptions.isPresent())
        {
            storeBuilder.setStore(Stores.LDAP_CONNECTION_OPTIONS.getAddress(), this.ldapConnecitonOptions.get().store(includeDefaults, includePrivateData));
        }

        if (this.usraadOptions.isPresent())
        {
            storeBuilder.setStore(Stores.USRAAD_OPTIONS.getAddress(), this.usraadOptions.get().store(includeDefaults));
        }

        if (this.msgraphClientOptions.isPresent())
        {
            storeBuilder.setStore(Stores.MSGRAPH_CLIENT_OPTIONS.getAddress(), this.msgraphClientOptions.get().store(includeDefaults));
        }

        if (this.oauthClientOptions.isPresent())
        {
            storeBuilder.setStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress(), this.oauthClientOptions.get().store(includeDefaults, includePrivateData));
        }

        if (this.httpClientOptions.isPresent())
        {
            storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), this.httpClientOptions.get().store(includeDefaults));
        }

        if (this.cryX509StackOptions.isPresent())
        {
            storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), this.cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }

        if (this.insStackOptions.isPresent())
        {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.get().store(includeDefaults));
        }

        if (this.inOptions.isPresent())
        {
            storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), this.inOptions.get().store(includeDefaults));
        }

        if (this.sourceTelAddress.isPresent())
        {
            // TelAddress.store takes no flags, so addresses are written in full whatever
            // includeDefaults or includePrivateData say.
            storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(), this.sourceTelAddress.get().store());
        }

        if (this.destinationTelAddress.isPresent())
        {
            storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), this.destinationTelAddress.get().store());
        }

        if (this.assertedTelAddress.isPresent())
        {
            storeBuilder.setStore(Stores.ASSERTED_TEL_ADDRESS.getAddress(), this.assertedTelAddress.get().store());
        }

        if (this.transferrerTelAddress.isPresent())
        {
            storeBuilder.setStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress(), this.transferrerTelAddress.get().store());
        }

        if (this.elinTelAddress.isPresent())
        {
            storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(), this.elinTelAddress.get().store());
        }

        // Written unconditionally, even when includeDefaults is false and the value equals the
        // default of 30. intValue turns the unsigned wrapper into a plain int for setValueInt.
        storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.intValue());

        // The result holds between 1 and 18 entries: always the duration, plus one per present
        // optional.
        return storeBuilder.build();
    }

    public UsrrtRouteSvProbeOptions.Builder newBuilder()
    {
        // Starts a builder with this instance's values. This is the usual way to change one
        // setting while keeping the rest.
        return UsrrtRouteSvProbeOptions.Builder.copyOf(this);
    }

    //
    // OBJECT
    //

    @Override
    public int hashCode()
    {
        // Reads the cached field once into a local, so the zero check and the return use the same
        // value.
        int hash = this.hash;
        // Zero marks an uncomputed hash. All hashed fields are final, so once a hash is computed
        // it stays valid for the instance's life.
        if (hash == 0)
        {
            // Folds the fields with multiplier 31 in declaration order, starting from 1. After two
            // fields with hashes h1 and h2 the value is 31*(31*1+h1)+h2, which is 961+31*h1+h2.
            // The field list must match equals so that equal instances hash alike.
            final int prime = 31;
            hash = 1;
            hash = prime * hash + this.usrrtOptions.hashCode();
            hash = prime * hash + this.usrOptions.hashCode();
            hash = prime * hash + this.usrdbOptions.hashCode();
            hash = prime * hash + this.usrldapOptions.hashCode();
            hash = prime * hash + this.ldapConnecitonOptions.hashCode();
            hash = prime * hash + this.usraadOptions.hashCode();
            hash = prime * hash + this.msgraphClientOptions.hashCode();
            hash = prime * hash + this.oauthClientOptions.hashCode();
            hash = prime * hash + this.httpClientOptions.hashCode();
            hash = prime * hash + this.cryX509StackOptions.hashCode();
            hash = prime * hash + this.insStackOptions.hashCode();
            hash = prime * hash + this.inOptions.hashCode();
            hash = prime * hash + this.sourceTelAddress.hashCode();
            hash = prime * hash + this.destinationTelAddress.hashCode();
            hash = prime * hash + this.assertedTelAddress.hashCode();
            hash = prime * hash + this.transferrerTelAddress.hashCode();
            hash = prime * hash + this.elinTelAddress.hashCode();
            hash = prime * hash + this.maxDurationSeconds.hashCode();
            // Stored only after the whole fold. A concurrent caller that still sees 0 simply
            // computes the same number again.
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // instanceof also rejects null, so equals(null) returns false before any field is read.
        if (!(obj instanceof UsrrtRouteSvProbeOptions))
        {
            return false;
        }

        UsrrtRouteSvProbeOptions other = (UsrrtRouteSvProbeOptions) obj;

        // A shortcut that applies only when both sides already cached a nonzero hash and the
        // hashes differ, which proves the instances unequal. Equal or uncomputed hashes fall
        // through to the field comparison. This method never computes a hash itself.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // Each optional is compared with PbOptional.equals. Empty against present, or two present
        // but different values, ends the comparison with false.
        if (!this.usrrtOptions.equals(other.usrrtOptions))
        {
            return false;
        }

        if (!this.usrOptions.equals(other.usrOptions))
        {
            return false;
        }

        if (!this.usrdbOptions.equals(other.usrdbOptions))
        {
            return false;
        }

        if (!this.usrldapOptions.equals(other.usrldapOptions))
        {
            return false;
        }

        if (!this.ldapConnecitonOptions.equals(other.ldapConnecitonOptions))
        {
            return false;
        }

        if (!this.usraadOptions.equals(other.usraadOptions))
        {
            return false;
        }

        if (!this.msgraphClientOptions.equals(other.msgraphClientOptions))
        {
            return false;
        }

        if (!this.oauthClientOptions.equals(other.oauthClientOptions))
        {
            return false;
        }

        if (!this.httpClientOptions.equals(other.httpClientOptions))
        {
            return false;
        }

        if (!this.cryX509StackOptions.equals(other.cryX509StackOptions))
        {
            return false;
        }

        if (!this.insStackOptions.equals(other.insStackOptions))
        {
            return false;
        }

        if (!this.inOptions.equals(other.inOptions))
        {
            return false;
        }

        if (!this.sourceTelAddress.equals(other.sourceTelAddress))
        {
            return false;
        }

        if (!this.destinationTelAddress.equals(other.destinationTelAddress))
        {
            return false;
        }

        if (!this.assertedTelAddress.equals(other.assertedTelAddress))
        {
            return false;
        }

        if (!this.transferrerTelAddress.equals(other.transferrerTelAddress))
        {
            return false;
        }

        if (!this.elinTelAddress.equals(other.elinTelAddress))
        {
            return false;
        }

        // The one non-optional field is compared last. The same eighteen fields feed hashCode.
        if (!this.maxDurationSeconds.equals(other.maxDurationSeconds))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Prints the stored form with both flags false and the XZWO variant, so the text is
        // whatever the PbStore's toString gives for that store.
        return this.store(false, false, CsConfigurationVariant.XZWO).toString();
    }

    //
    // BUILDER
    //

    public static final class Builder
    {
        //
        // FACTORY
        //

        public static UsrrtRouteSvProbeOptions.Builder newInstance()
        {
            // A fresh builder holds empty optionals and the 30-second default, so build() on it
            // equals the default instance.
            return new UsrrtRouteSvProbeOptions.Builder();
        }

        public static UsrrtRouteSvProbeOptions.Builder copyOf(UsrrtRouteSvProbeOptions source)
        {
            // Takes over source's field references; a null source is rejected by the private
            // constructor's null check.
            return new UsrrtRouteSvProbeOptions.Builder(source);
        }

        public static UsrrtRouteSvProbeOptions.Builder restore(PbStore store)
        {
            // Only a null store is rejected up front. A store missing any or all keys is accepted,
            // and those fields keep their defaults.
            PbArguments.checkNotNull(store, "store");

            UsrrtRouteSvProbeOptions.Builder builder = UsrrtRouteSvProbeOptions.Builder.newInstance();

            // Each nested type follows the same steps: read the sub-store at its key and, only
            // when it is present, restore it and set it. These restore calls are not wrapped in
            // try, so any exception they raise reaches the caller and no builder is returned.
            PbOptional<PbStore> usrrtOptionsStore = store.getStore(Stores.USRRT_OPTIONS.getAddress());
            if (usrrtOptionsStore.isPresent())
            {
                builder.setUsrrtOptions(UsrrtOptions.restore(usrrtOptionsStore.get()));
            }

            PbOptional<PbStore> usrOptionsStore = store.getStore(Stores.USR_OPTIONS.getAddress());
            if (usrOptionsStore.isPresent())
            {
                builder.setUsrOptions(UsrOptions.restore(usrOptionsStore.get()));
            }

            PbOptional<PbStore> usrdbOptionsStore = store.getStore(Stores.USRDB_OPTIONS.getAddress());
            if (usrdbOptionsStore.isPresent())
            {
                builder.setUsrdbOptions(UsrdbOptions.restore(usrdbOptionsStore.get()));
            }

            PbOptional<PbStore> usrLdapOptions = store.getStore(Stores.USR_LDAP_OPITONS.getAddress());
            if (usrLdapOptions.isPresent())
            {
                builder.setUsrldapOptions(UsrldapOptions.restore(usrLdapOptions.get()));
            }

            PbOptional<PbStore> ldapConnectionOptions = store.getStore(Stores.LDAP_CONNECTION_OPTIONS.getAddress());
            if (ldapConnectionOptions.isPresent())
            {
                builder.setLdapConnecitonOptions(LdapConnectionOptions.restore(ldapConnectionOptions.get()));
            }

            PbOptional<PbStore> usraadOptionsStore = store.getStore(Stores.USRAAD_OPTIONS.getAddress());
            if (usraadOptionsStore.isPresent())
            {
                builder.setUsraadOptions(UsraadOptions.restore(usraadOptionsStore.get()));
            }

            PbOptional<PbStore> msgraphClientOptionsStore = store.getStore(Stores.MSGRAPH_CLIENT_OPTIONS.getAddress());
            if (msgraphClientOptionsStore.isPresent())
            {
                builder.setMsgraphClientOptions(MsgraphClientOptions.restore(msgraphClientOptionsStore.get()));
            }

            PbOptional<PbStore> oauthClientOptionsStore = store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
            if (oauthClientOptionsStore.isPresent())
            {
                builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptionsStore.get()));
            }

            PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
            if (httpClientOptionsStore.isPresent())
            {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
            }

            PbOptional<PbStore> cryX509StackOptions = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptions.isPresent())
            {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptions.get()));
            }

            PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if (insStackOptionsStore.isPresent())
            {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }

            PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
            if (inOptionsStore.isPresent())
            {
                builder.setInOptions(InOptions.restore(inOptionsStore.get()));
            }

            // Unlike the nested options above, each telephone address is restored inside a try.
            PbOptional<PbStore> sourceTelAddressStore = store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress());
            if (sourceTelAddressStore.isPresent())
            {
                try
                {
                    // If TelAddress.restore throws PbRestorationException, the field stays empty
                    // and restore moves on to the next key. One malformed address therefore does
                    // not fail the whole restore, and the error is not reported.
                    builder.setSourceTelAddress(TelAddress.restore(sourceTelAddressStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // fallthrough
                }
            }

            PbOptional<PbStore> destinationTelAddressStore = store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
            if (destinationTelAddressStore.isPresent())
            {
                try
                {
                    builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // fallthrough
                }
            }

            PbOptional<PbStore> assertedTelAddressStore = store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress());
            if (assertedTelAddressStore.isPresent())
            {
                try
                {
                    builder.setAssertedTelAddress(TelAddress.restore(assertedTelAddressStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // fallthrough
                }
            }

            PbOptional<PbStore> transferrerTelAddressStore = store.getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress());
            if (transferrerTelAddressStore.isPresent())
            {
                try
                {
                    builder.setTransferrerTelAddress(TelAddress.restore(transferrerTelAddressStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // fallthrough
                }
            }

            PbOptional<PbStore> elinTelAddressStore = store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress());
            if (elinTelAddressStore.isPresent())
            {
                try
                {
                    builder.setElinTelAddress(TelAddress.restore(elinTelAddressStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // fallthrough
                }
            }

            // fromInt yields an optional; when it is empty the builder keeps 30. A stored value of
            // 45 gives a builder with 45, and a store written by the default instance gives back
            // 30.
            PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if (maxDurationSeconds.isPresent())
            {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }

            // Returned unbuilt so callers can adjust fields before build; the outer class's static
            // restore builds it at once.
            return builder;
        }

        //
        // STORAGE
        //

        private PbOptional<UsrrtOptions> usrrtOptions = PbOptional.empty();
        /**
         * An unset field is an empty optional, never null, and every setter keeps it so through
         * its null check.
         */
        private PbOptional<UsrOptions> usrOptions = PbOptional.empty();
        private PbOptional<UsrdbOptions> usrdbOptions = PbOptional.empty();
        private PbOptional<UsrldapOptions> usrldapOptions = PbOptional.empty();

        private PbOptional<LdapConnectionOptions> ldapConnecitonOptions = PbOptional.empty();

        private PbOptional<UsraadOptions> usraadOptions = PbOptional.empty();
        private PbOptional<MsgraphClientOptions> msgraphClientOptions = PbOptional.empty();
        private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.empty();
        private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();

        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();
        private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();
        private PbOptional<InOptions> inOptions = PbOptional.empty();

        private PbOptional<TelAddress> sourceTelAddress = PbOptional.empty();
        private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();
        private PbOptional<TelAddress> assertedTelAddress = PbOptional.empty();
        private PbOptional<TelAddress> transferrerTelAddress = PbOptional.empty();
        private PbOptional<TelAddress> elinTelAddress = PbOptional.empty();

        /**
         * Every builder, including one from restore, starts at 30 seconds until
         * setMaxDurationSeconds or copyOf replaces it.
         */
        private PbIntUnsigned maxDurationSeconds = UsrrtRouteSvProbeOptions.MAX_DURATION_SECONDS;

        //
        // PRIVATE
        //

        private Builder()
        {

        }

        /**
         * The outer constructor in reverse: references are taken over unchanged, so a builder from
         * copyOf builds an instance equal to source until a setter is called.
         */
        private Builder(UsrrtRouteSvProbeOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.usrrtOptions = source.usrrtOptions;
            this.usrOptions = source.usrOptions;
            this.usrdbOptions = source.usrdbOptions;
            this.usrldapOptions = source.usrldapOptions;

            this.ldapConnecitonOptions = source.ldapConnecitonOptions;

            this.usraadOptions = source.usraadOptions;
            this.msgraphClientOptions = source.msgraphClientOptions;
            this.oauthClientOptions = source.oauthClientOptions;
            this.httpClientOptions = source.httpClientOptions;

            this.cryX509StackOptions = source.cryX509StackOptions;
            this.insStackOptions = source.insStackOptions;
            this.inOptions = source.inOptions;

            this.sourceTelAddress = source.sourceTelAddress;
            this.destinationTelAddress = source.destinationTelAddress;
            this.assertedTelAddress = source.assertedTelAddress;
            this.transferrerTelAddress = source.transferrerTelAddress;
            this.elinTelAddress = source.elinTelAddress;

            this.maxDurationSeconds = source.maxDurationSeconds;
        }

        //
        // SETTER
        //

        public PbOptional<UsrrtOptions> getUsrrtOptions()
        {
            return this.usrrtOptions;
        }

        /**
         * The optional overload is the only way to reset a field to empty, by passing
         * PbOptional.empty(); null is rejected, not treated as empty.
         */
        public UsrrtRouteSvProbeOptions.Builder setUsrrtOptions(PbOptional<UsrrtOptions> usrrtOptions)
        {
            PbArguments.checkNotNull(usrrtOptions, "usrrtOptions");

            this.usrrtOptions = usrrtOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrrtOptions(UsrrtOptions usrrtOptions)
        {
            // Wraps the value with PbOptional.of and delegates, so both overloads go through the
            // one null check on the optional.
            return this.setUsrrtOptions(PbOptional.of(usrrtOptions));
        }

        public PbOptional<UsrOptions> getUsrOptions()
        {
            return this.usrOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrOptions(PbOptional<UsrOptions> usrOptions)
        {
            PbArguments.checkNotNull(usrOptions, "usrOptions");

            this.usrOptions = usrOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrOptions(UsrOptions usrOptions)
        {
            return this.setUsrOptions(PbOptional.of(usrOptions));
        }

        public PbOptional<UsrdbOptions> getUsrdbOptions()
        {
            return this.usrdbOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrdbOptions(PbOptional<UsrdbOptions> usrdbOptions)
        {
            PbArguments.checkNotNull(usrdbOptions, "usrdbOptions");

            this.usrdbOptions = usrdbOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrdbOptions(UsrdbOptions usrdbOptions)
        {
            return this.setUsrdbOptions(PbOptional.of(usrdbOptions));
        }

        public PbOptional<UsrldapOptions> getUsrldapOptions()
        {
            return this.usrldapOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrldapOptions(PbOptional<UsrldapOptions> usrldapOptions)
        {
            PbArguments.checkNotNull(usrldapOptions, "usrldapOptions");

            this.usrldapOptions = usrldapOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsrldapOptions(UsrldapOptions usrldapOptions)
        {
            return this.setUsrldapOptions(PbOptional.of(usrldapOptions));
        }

        public PbOptional<LdapConnectionOptions> getLdapConnecitonOptions()
        {
            return this.ldapConnecitonOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setLdapConnecitonOptions(PbOptional<LdapConnectionOptions> ldapConnecitonOptions)
        {
            PbArguments.checkNotNull(ldapConnecitonOptions, "ldapConnecitonOptions");

            this.ldapConnecitonOptions = ldapConnecitonOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setLdapConnecitonOptions(LdapConnectionOptions ldapConnecitonOptions)
        {
            return this.setLdapConnecitonOptions(PbOptional.of(ldapConnecitonOptions));
        }

        public PbOptional<UsraadOptions> getUsraadOptions()
        {
            return this.usraadOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsraadOptions(PbOptional<UsraadOptions> usraadOptions)
        {
            PbArguments.checkNotNull(usraadOptions, "usraadOptions");

            this.usraadOptions = usraadOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setUsraadOptions(UsraadOptions usraadOptions)
        {
            return this.setUsraadOptions(PbOptional.of(usraadOptions));
        }

        public PbOptional<MsgraphClientOptions> getMsgraphClientOptions()
        {
            return this.msgraphClientOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setMsgraphClientOptions(PbOptional<MsgraphClientOptions> msgraphClientOptions)
        {
            PbArguments.checkNotNull(msgraphClientOptions, "msgraphClientOptions");

            this.msgraphClientOptions = msgraphClientOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setMsgraphClientOptions(MsgraphClientOptions msgraphClientOptions)
        {
            return this.setMsgraphClientOptions(PbOptional.of(msgraphClientOptions));
        }

        public PbOptional<OauthClientOptions> getOauthClientOptions()
        {
            return this.oauthClientOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setOauthClientOptions(PbOptional<OauthClientOptions> oauthClientOptions)
        {
            PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");

            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setOauthClientOptions(OauthClientOptions oauthClientOptions)
        {
            return this.setOauthClientOptions(PbOptional.of(oauthClientOptions));
        }

        public PbOptional<HttpClientOptions> getHttpClientOptions()
        {
            return this.httpClientOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setHttpClientOptions(PbOptional<HttpClientOptions> httpClientOptions)
        {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");

            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setHttpClientOptions(HttpClientOptions httpClientOptions)
        {
            return this.setHttpClientOptions(PbOptional.of(httpClientOptions));
        }

        public PbOptional<CryX509StackOptions> getCryX509StackOptions()
        {
            return this.cryX509StackOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions)
        {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");

            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions)
        {
            return this.setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        public PbOptional<InsStackOptions> getInsStackOptions()
        {
            return insStackOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setInsStackOptions(PbOptional<InsStackOptions> insStackOptions)
        {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");

            this.insStackOptions = insStackOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setInsStackOptions(InsStackOptions insStackOptions)
        {
            return this.setInsStackOptions(PbOptional.of(insStackOptions));
        }

        public PbOptional<InOptions> getInOptions()
        {
            return inOptions;
        }

        public UsrrtRouteSvProbeOptions.Builder setInOptions(PbOptional<InOptions> inOptions)
        {
            PbArguments.checkNotNull(inOptions, "inOptions");

            this.inOptions = inOptions;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setInOptions(InOptions inOptions)
        {
            return this.setInOptions(PbOptional.of(inOptions));
        }

        public PbOptional<TelAddress> getSourceTelAddress()
        {
            return this.sourceTelAddress;
        }

        /**
         * A value set here is stored as is by store; the lenient handling applies only to the
         * restore path.
         */
        public UsrrtRouteSvProbeOptions.Builder setSourceTelAddress(PbOptional<TelAddress> sourceTelAddress)
        {
            PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");

            this.sourceTelAddress = sourceTelAddress;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setSourceTelAddress(TelAddress sourceTelAddress)
        {
            return this.setSourceTelAddress(PbOptional.of(sourceTelAddress));
        }

        public PbOptional<TelAddress> getDestinationTelAddress()
        {
            return this.destinationTelAddress;
        }

        public UsrrtRouteSvProbeOptions.Builder setDestinationTelAddress(PbOptional<TelAddress> destinationTelAddress)
        {
            PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");

            this.destinationTelAddress = destinationTelAddress;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setDestinationTelAddress(TelAddress destinationTelAddress)
        {
            return this.setDestinationTelAddress(PbOptional.of(destinationTelAddress));
        }

        public PbOptional<TelAddress> getAssertedTelAddress()
        {
            return this.assertedTelAddress;
        }

        public UsrrtRouteSvProbeOptions.Builder setAssertedTelAddress(PbOptional<TelAddress> assertedTelAddress)
        {
            PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");

            this.assertedTelAddress = assertedTelAddress;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setAssertedTelAddress(TelAddress assertedTelAddress)
        {
            return this.setAssertedTelAddress(PbOptional.of(assertedTelAddress));
        }

        public PbOptional<TelAddress> getTransferrerTelAddress()
        {
            return this.transferrerTelAddress;
        }

        public UsrrtRouteSvProbeOptions.Builder setTransferrerTelAddress(PbOptional<TelAddress> transferrerTelAddress)
        {
            PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");

            this.transferrerTelAddress = transferrerTelAddress;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setTransferrerTelAddress(TelAddress transferrerTelAddress)
        {
            return this.setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
        }

        public PbOptional<TelAddress> getElinTelAddress()
        {
            return this.elinTelAddress;
        }

        public UsrrtRouteSvProbeOptions.Builder setElinTelAddress(PbOptional<TelAddress> elinTelAddress)
        {
            PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");

            this.elinTelAddress = elinTelAddress;
            return this;
        }

        public UsrrtRouteSvProbeOptions.Builder setElinTelAddress(TelAddress elinTelAddress)
        {
            return this.setElinTelAddress(PbOptional.of(elinTelAddress));
        }

        /**
         * 30 on a fresh builder, or after restoring a store that yielded no duration.
         */
        public PbIntUnsigned getMaxDurationSeconds()
        {
            return this.maxDurationSeconds;
        }

        /**
         * Has no optional overload: the duration cannot be cleared, only replaced, and null is
         * rejected.
         */
        public UsrrtRouteSvProbeOptions.Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds)
        {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");

            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        //
        // API
        //

        public UsrrtRouteSvProbeOptions build()
        {
            // Creates a new immutable instance on every call. The builder stays usable, and later
            // changes to it do not affect instances already built.
            return new UsrrtRouteSvProbeOptions(this);
        }

        public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
        {
            // Builds a temporary instance just to store it, so the output matches build().store
            // with the same arguments.
            return this.build().store(includeDefaults, includePrivateData, variant);
        }

        //
        // OBJECT
        //

        @Override
        public int hashCode()
        {
            // Builds a new instance on each call, so the outer class's hash cache is never reused
            // here and every call recomputes the full fold.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            // Only another Builder can match; a builder never equals a built
            // UsrrtRouteSvProbeOptions, even with the same values.
            if (!(obj instanceof UsrrtRouteSvProbeOptions.Builder))
            {
                return false;
            }

            UsrrtRouteSvProbeOptions.Builder other = (UsrrtRouteSvProbeOptions.Builder) obj;

            // Compares the built values, so two separate builders with the same settings are
            // equal. The result can change after a setter call on either builder.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Gives the same text as the built instance's toString, reflecting the builder's
            // values at the moment of the call.
            return this.build().toString();
        }
    }
}
