/*
 * Restores, holds and writes back one module's versioned state: a version plus an optional config
 * value of type C and an optional info value of type I, with both types fixed by each subclass.
 * Module.restore picks the subclass by testing the module name against each subclass NAME in turn,
 * then hands the store to that subclass's restore, with UnknownModule as the fallback. A subclass
 * Builder reads the store in its restore-constructor, calling the subclass's restoreConfig and
 * restoreInfo, and build() turns the builder's fields into a Module whose fields are final.
 * Module.store writes the same version, config and info keys back, delegating the nested stores to
 * storeConfig and storeInfo. Equality, hashing and text are all derived from name, version, config
 * and info.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;

public abstract class Module<C, I>
{
    /**
     * Tests aName against each subclass NAME from top to bottom and returns the first match's
     * restore result, so only the earliest branch with a given name can ever run; a name matching
     * none goes to UnknownModule.restore, which is also given the name. For example a name equal
     * to CsModule.NAME fails the sixteen tests before it and returns
     * CsModule.restore(aModuleStore). Supporting another module type means adding a branch here.
     */
    public static Module<?, ?> restore(PbModuleName aName, PbStore aModuleStore)
    {
        // A null name is rejected before any equals call is made on it; the store is not checked
        // at this point.
        PbArguments.checkNotNull(aName, "name");

        if (aName.equals(AnDemoModule.NAME))
            return AnDemoModule.restore(aModuleStore);

        else if (aName.equals(AnmMonitorModule.NAME))
            return AnmMonitorModule.restore(aModuleStore);

        else if (aName.equals(AnSiplbModule.NAME))
            return AnSiplbModule.restore(aModuleStore);

        else if (aName.equals(AnSiprtModule.NAME))
            return AnSiprtModule.restore(aModuleStore);

        else if (aName.equals(AnStandbyModule.NAME))
            return AnStandbyModule.restore(aModuleStore);

        else if (aName.equals(BnModule.NAME))
            return BnModule.restore(aModuleStore);

        else if (aName.equals(CapiModule.NAME))
            return CapiModule.restore(aModuleStore);

        else if (aName.equals(CapicModule.NAME))
            return CapicModule.restore(aModuleStore);

        else if (aName.equals(CapilinModule.NAME))
            return CapilinModule.restore(aModuleStore);

        else if (aName.equals(CapimsgModule.NAME))
            return CapimsgModule.restore(aModuleStore);

        else if (aName.equals(CapisModule.NAME))
            return CapisModule.restore(aModuleStore);

        else if (aName.equals(CapiwdmModule.NAME))
            return CapiwdmModule.restore(aModuleStore);

        else if (aName.equals(CapiwinModule.NAME))
            return CapiwinModule.restore(aModuleStore);

        else if (aName.equals(CryModule.NAME))
            return CryModule.restore(aModuleStore);

        else if (aName.equals(CrytoolModule.NAME))
            return CrytoolModule.restore(aModuleStore);

        else if (aName.equals(CryipcModule.NAME))
            return CryipcModule.restore(aModuleStore);

        else if (aName.equals(CsModule.NAME))
            return CsModule.restore(aModuleStore);

        else if (aName.equals(CsipcModule.NAME))
            return CsipcModule.restore(aModuleStore);

        else if (aName.equals(DbgModule.NAME))
            return DbgModule.restore(aModuleStore);

        else if (aName.equals(DspModule.NAME))
            return DspModule.restore(aModuleStore);

        else if (aName.equals(G722Module.NAME))
            return G722Module.restore(aModuleStore);

        else if (aName.equals(HttpModule.NAME))
            return HttpModule.restore(aModuleStore);

        else if (aName.equals(IceModule.NAME))
            return IceModule.restore(aModuleStore);

        else if (aName.equals(ImModule.NAME))
            return ImModule.restore(aModuleStore);

        else if (aName.equals(ImnModule.NAME))
            return ImnModule.restore(aModuleStore);

        else if (aName.equals(InModule.NAME))
            return InModule.restore(aModuleStore);

        else if (aName.equals(InsModule.NAME))
            return InsModule.restore(aModuleStore);

        else if (aName.equals(IpcModule.NAME))
            return IpcModule.restore(aModuleStore);

        else if (aName.equals(IppCodecsModule.NAME))
            return IppCodecsModule.restore(aModuleStore);

        else if (aName.equals(IriModule.NAME))
            return IriModule.restore(aModuleStore);

        else if (aName.equals(IsdnModule.NAME))
            return IsdnModule.restore(aModuleStore);

        else if (aName.equals(JsonModule.NAME))
            return JsonModule.restore(aModuleStore);

        else if (aName.equals(LdapModule.NAME))
            return LdapModule.restore(aModuleStore);

        else if (aName.equals(LicModule.NAME))
            return LicModule.restore(aModuleStore);

        else if (aName.equals(MainModule.NAME))
            return MainModule.restore(aModuleStore);

        else if (aName.equals(MaintModule.NAME))
            return MaintModule.restore(aModuleStore);

        else if (aName.equals(MediaModule.NAME))
            return MediaModule.restore(aModuleStore);

        else if (aName.equals(MimeModule.NAME))
            return MimeModule.restore(aModuleStore);

        else if (aName.equals(MiscModule.NAME))
            return MiscModule.restore(aModuleStore);

        else if (aName.equals(MnsModule.NAME))
            return MnsModule.restore(aModuleStore);

        else if (aName.equals(MsModule.NAME))
            return MsModule.restore(aModuleStore);

        else if (aName.equals(MsauthModule.NAME))
            return MsauthModule.restore(aModuleStore);

        else if (aName.equals(MsfileModule.NAME))
            return MsfileModule.restore(aModuleStore);

        else if (aName.equals(MsgraphModule.NAME))
            return MsgraphModule.restore(aModuleStore);

        else if (aName.equals(MstelModule.NAME))
            return MstelModule.restore(aModuleStore);

        else if (aName.equals(OauthModule.NAME))
            return OauthModule.restore(aModuleStore);

        else if (aName.equals(OpensslModule.NAME))
            return OpensslModule.restore(aModuleStore);

        else if (aName.equals(OpusModule.NAME))
            return OpusModule.restore(aModuleStore);

        else if (aName.equals(PbModule.NAME))
            return PbModule.restore(aModuleStore);

        else if (aName.equals(PcmModule.NAME))
            return PcmModule.restore(aModuleStore);

        else if (aName.equals(PrModule.NAME))
            return PrModule.restore(aModuleStore);

        else if (aName.equals(RecFileModule.NAME))
            return RecFileModule.restore(aModuleStore);

        else if (aName.equals(RecModule.NAME))
            return RecModule.restore(aModuleStore);

        else if (aName.equals(RecmuxModule.NAME))
            return RecmuxModule.restore(aModuleStore);

        else if (aName.equals(RecsiprecModule.NAME))
            return RecsiprecModule.restore(aModuleStore);

        else if (aName.equals(RecTelModule.NAME))
            return RecTelModule.restore(aModuleStore);

        else if (aName.equals(ResModule.NAME))
            return ResModule.restore(aModuleStore);

        else if (aName.equals(ResmonModule.NAME))
            return ResmonModule.restore(aModuleStore);

        else if (aName.equals(RestrtModule.NAME))
            return RestrtModule.restore(aModuleStore);

        else if (aName.equals(RfcModule.NAME))
            return RfcModule.restore(aModuleStore);

        else if (aName.equals(RtpModule.NAME))
            return RtpModule.restore(aModuleStore);

        else if (aName.equals(ScratchpadModule.NAME))
            return ScratchpadModule.restore(aModuleStore);

        else if (aName.equals(SdpModule.NAME))
            return SdpModule.restore(aModuleStore);

        else if (aName.equals(SilkModule.NAME))
            return SilkModule.restore(aModuleStore);

        else if (aName.equals(SilkmediaModule.NAME))
            return SilkmediaModule.restore(aModuleStore);

        else if (aName.equals(SipauthModule.NAME))
            return SipauthModule.restore(aModuleStore);

        else if (aName.equals(SipbnModule.NAME))
            return SipbnModule.restore(aModuleStore);

        else if (aName.equals(SipdiModule.NAME))
            return SipdiModule.restore(aModuleStore);

        else if (aName.equals(SipgeoModule.NAME))
            return SipgeoModule.restore(aModuleStore);

        else if (aName.equals(SiplbModule.NAME))
            return SiplbModule.restore(aModuleStore);

        else if (aName.equals(SipregModule.NAME))
            return SipregModule.restore(aModuleStore);

        else if (aName.equals(SiprtModule.NAME))
            return SiprtModule.restore(aModuleStore);

        else if (aName.equals(SipsnModule.NAME))
            return SipsnModule.restore(aModuleStore);

        else if (aName.equals(SipsnxModule.NAME))
            return SipsnxModule.restore(aModuleStore);

        else if (aName.equals(SipstModule.NAME))
            return SipstModule.restore(aModuleStore);

        else if (aName.equals(SiptaModule.NAME))
            return SiptaModule.restore(aModuleStore);

        else if (aName.equals(SiptpModule.NAME))
            return SiptpModule.restore(aModuleStore);

        else if (aName.equals(SipuaModule.NAME))
            return SipuaModule.restore(aModuleStore);

        else if (aName.equals(SmtpModule.NAME))
            return SmtpModule.restore(aModuleStore);

        else if (aName.equals(SndfileModule.NAME))
            return SndfileModule.restore(aModuleStore);

        else if (aName.equals(SrvlbModule.NAME))
            return SrvlbModule.restore(aModuleStore);

        else if (aName.equals(StunModule.NAME))
            return StunModule.restore(aModuleStore);

        else if (aName.equals(T38Module.NAME))
            return T38Module.restore(aModuleStore);

        else if (aName.equals(TeamssnModule.NAME))
            return TeamssnModule.restore(aModuleStore);

        else if (aName.equals(TelModule.NAME))
            return TelModule.restore(aModuleStore);

        else if (aName.equals(TelbrModule.NAME))
            return TelbrModule.restore(aModuleStore);

        else if (aName.equals(TelbrcModule.NAME))
            return TelbrcModule.restore(aModuleStore);

        else if (aName.equals(TelbrsModule.NAME))
            return TelbrsModule.restore(aModuleStore);

        else if (aName.equals(TelcapicModule.NAME))
            return TelcapicModule.restore(aModuleStore);

        else if (aName.equals(TelcapisModule.NAME))
            return TelcapisModule.restore(aModuleStore);

        else if (aName.equals(TeldirModule.NAME))
            return TeldirModule.restore(aModuleStore);

        else if (aName.equals(TeldirldapModule.NAME))
            return TeldirldapModule.restore(aModuleStore);

        else if (aName.equals(TeldtmfModule.NAME))
            return TeldtmfModule.restore(aModuleStore);

        else if (aName.equals(TelelinModule.NAME))
            return TelelinModule.restore(aModuleStore);

        else if (aName.equals(TelfwModule.NAME))
            return TelfwModule.restore(aModuleStore);

        else if (aName.equals(TelflipModule.NAME))
            return TelflipModule.restore(aModuleStore);

        else if (aName.equals(TelmnsModule.NAME))
            return TelmnsModule.restore(aModuleStore);

        else if (aName.equals(TelmsModule.NAME))
            return TelmsModule.restore(aModuleStore);

        else if (aName.equals(TelpolModule.NAME))
            return TelpolModule.restore(aModuleStore);

        else if (aName.equals(TelrtModule.NAME))
            return TelrtModule.restore(aModuleStore);

        else if (aName.equals(TelsipModule.NAME))
            return TelsipModule.restore(aModuleStore);

        else if (aName.equals(TelsipregModule.NAME))
            return TelsipregModule.restore(aModuleStore);

        else if (aName.equals(TelteamsModule.NAME))
            return TelteamsModule.restore(aModuleStore);

        else if (aName.equals(TelucmaModule.NAME))
            return TelucmaModule.restore(aModuleStore);

        else if (aName.equals(TelwebrtcModule.NAME))
            return TelwebrtcModule.restore(aModuleStore);

        else if (aName.equals(TrModule.NAME))
            return TrModule.restore(aModuleStore);

        else if (aName.equals(TrioModule.NAME))
            return TrioModule.restore(aModuleStore);

        else if (aName.equals(TurnModule.NAME))
            return TurnModule.restore(aModuleStore);

        else if (aName.equals(UcdparseModule.NAME))
            return UcdparseModule.restore(aModuleStore);

        else if (aName.equals(UnixModule.NAME))
            return UnixModule.restore(aModuleStore);

        else if (aName.equals(UsrModule.NAME))
            return UsrModule.restore(aModuleStore);

        else if (aName.equals(UsraadModule.NAME))
            return UsraadModule.restore(aModuleStore);

        else if (aName.equals(UsraggModule.NAME))
            return UsraggModule.restore(aModuleStore);

        else if (aName.equals(UsrldapModule.NAME))
            return UsrldapModule.restore(aModuleStore);

        else if (aName.equals(UsrtModule.NAME))
            return UsrtModule.restore(aModuleStore);

        else if (aName.equals(UsrtelModule.NAME))
            return UsrtelModule.restore(aModuleStore);

        else if (aName.equals(UsrtelsipregModule.NAME))
            return UsrtelsipregModule.restore(aModuleStore);

        else if (aName.equals(UsrtprovisioningModule.NAME))
            return UsrtprovisioningModule.restore(aModuleStore);

        else if (aName.equals(UsrtsipModule.NAME))
            return UsrtsipModule.restore(aModuleStore);

        else if (aName.equals(UsrttelpolModule.NAME))
            return UsrttelpolModule.restore(aModuleStore);

        else if (aName.equals(UsrttelsipregModule.NAME))
            return UsrttelsipregModule.restore(aModuleStore);

        else if (aName.equals(WebrtcModule.NAME))
            return WebrtcModule.restore(aModuleStore);

        else if (aName.equals(WebsocketModule.NAME))
            return WebsocketModule.restore(aModuleStore);

        else if (aName.equals(XmlModule.NAME))
            return XmlModule.restore(aModuleStore);

        else
            return UnknownModule.restore(aName, aModuleStore);
    }

    /**
     * Keys of plain values inside a module store; VERSION is written by store and read back by the
     * Builder restore-constructor.
     */
    public enum Values implements PbStoreField
    {
        VERSION("version")
        ;



        /**
         * Built once per constant when the enum is initialized, so every lookup reuses the same
         * address object.
         */
        private final PbStoreAddress address;

        private Values(String aAddress)
        {
            PbArguments.checkNotNull(aAddress, "address");

            this.address = PbStoreAddress.newInstance(aAddress);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Keys of the nested stores: CONFIG holds the subclass config and INFO the subclass info,
     * written by storeConfig and storeInfo and read by restoreConfig and restoreInfo.
     */
    public enum Stores implements PbStoreField
    {
        CONFIG("config"),
        INFO("info")
        ;


        private final PbStoreAddress address;

        private Stores(String aAddress)
        {
            PbArguments.checkNotNull(aAddress, "address");

            this.address = PbStoreAddress.newInstance(aAddress);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Mutable staging area for a Module; a subclass supplies restoreConfig, restoreInfo and build,
     * and because the constructors are package-private only classes in this package can extend it.
     */
    public static abstract class Builder<C, I>
    {
        /**
         * Starting values whenever nothing is restored or copied: the default version and no
         * config or info.
         */
        protected PbModuleVersion version = PbModuleVersion.getDefaultInstance();
        protected PbOptional<C> config = PbOptional.empty();
        protected PbOptional<I> info = PbOptional.empty();

        /**
         * Do not instantiate this class yourself.
         */
        Builder() { }

        /**
         * This is a copy-constructor for subclasses.
         */
        Builder(Module<C, I> aSource)
        {
            // Takes the source's version, config and info references as they are; the setters
            // below replace these fields instead of changing the objects, so the source module
            // keeps its own values.
            PbArguments.checkNotNull(aSource, "source");

            version = aSource.version;
            config = aSource.config;
            info = aSource.info;
        }

        /**
         * This is a restore-constructor for subclasses.
         */
        Builder(PbStore aModuleStore)
        {
            // This constructor runs inside the subclass constructor's super call, so restoreConfig
            // and restoreInfo execute before the subclass builder's field initializers and
            // constructor body, and must not rely on that subclass state.
            PbArguments.checkNotNull(aModuleStore, "store");

            // restore version
            final PbOptional<PbModuleVersion> version = PbModuleVersion.fromString(aModuleStore.getValue(Values.VERSION.getAddress()));
            // When fromString yields nothing, the default version from the field initializer stays
            // in place.
            if (version.isPresent())
                this.version = version.get();

            // restore config
            final PbOptional<PbStore> configStore = aModuleStore.getStore(Stores.CONFIG.getAddress());
            // Without a config sub-store the config stays empty.
            if (configStore.isPresent())
            {
                // A PbRestorationException from restoreConfig is swallowed, so a config that fails
                // to restore ends up empty just like a missing one, and info is still attempted
                // afterwards.
                try          { this.config = PbOptional.of(restoreConfig(configStore.get())); }
                catch (PbRestorationException e) { /* empty */ }
            }

            // restore info
            final PbOptional<PbStore> infoStore = aModuleStore.getStore(Stores.INFO.getAddress());
            if (infoStore.isPresent())
            {
                // Same handling as config: a failure leaves info empty and does not undo the
                // version and config already restored.
                try          { this.info = PbOptional.of(restoreInfo(infoStore.get())); }
                catch (PbRestorationException e) { /* empty */ }
            }
        }

        /**
         * Converts the nested CONFIG store back into a C; throwing PbRestorationException makes
         * the restore-constructor keep an empty config.
         */
        abstract C restoreConfig(PbStore aConfigStore) throws PbRestorationException;

        /**
         * Converts the nested INFO store back into an I; throwing PbRestorationException makes the
         * restore-constructor keep an empty info.
         */
        abstract I restoreInfo(PbStore aInfoStore) throws PbRestorationException;

        public PbModuleVersion getVersion()
        {
            return this.version;
        }

        /**
         * Replaces the version as given and returns this builder so calls can be chained.
         */
        public Builder<C, I> setVersion(final PbModuleVersion aVersion)
        {
            this.version = aVersion;
            return this;
        }

        public PbOptional<C> getConfig()
        {
            return this.config;
        }

        /**
         * Takes the wrapper itself, so passing PbOptional.empty() clears the config; a null
         * wrapper is rejected.
         */
        public Builder<C, I> setConfig(PbOptional<C> aConfig)
        {
            PbArguments.checkNotNull(aConfig, "config");
            this.config = aConfig;
            return this;
        }

        /**
         * Overload that wraps the value with PbOptional.of and goes through the wrapper setter.
         */
        public Builder<C, I> setConfig(C aConfig)
        {
            return setConfig(PbOptional.of(aConfig));
        }

        public PbOptional<I> getInfo()
        {
            return this.info;
        }

        public Builder<C, I> setInfo(PbOptional<I> aInfo)
        {
            PbArguments.checkNotNull(aInfo, "info");
            this.info = aInfo;
            return this;
        }

        public Builder<C, I> setInfo(I aInfo)
        {
            return setInfo(PbOptional.of(aInfo));
        }

        /**
         * Clears info by setting an empty wrapper, so a module built afterwards writes no INFO
         * sub-store.
         */
        public Builder<C, I> delInfo()
        {
            return setInfo(PbOptional.empty());
        }

        /**
         * Each call creates a new Module from the current fields; the module takes the field
         * references, so later setter calls do not affect modules already built.
         */
        public abstract Module<C, I> build();

        /**
         * Builds a fresh module on every call and stores that, so the output reflects the
         * builder's state at the moment of the call.
         */
        public final PbStore store(boolean aIncludeDefaults, boolean aIncludePrivateValues, boolean aIncludeInfo)
        {
            return build().store(aIncludeDefaults, aIncludePrivateValues, aIncludeInfo);
        }

        /**
         * Hash and equality follow the module this builder would build now, so a builder's hash
         * changes whenever a setter changes its state.
         */
        @Override
        public final int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object aObject)
        {
            if (this == aObject)
                return true;

            // Any Builder subclass passes this test; builders of different module types then
            // differ only if their built modules' names, versions, configs or infos differ.
            if (!(aObject instanceof Builder))
                return false;

            final Builder<?, ?> other = (Builder<?, ?>) aObject;

            return  build().equals(other.build());
        }

        /**
         * Gives the same text as the built module's toString.
         */
        @Override
        public final String toString()
        {
            return build().toString();
        }
    }



    /**
     * Final and taken from the builder at construction; subclasses read them directly.
     */
    protected final PbModuleVersion version;
    protected final PbOptional<C> config;
    protected final PbOptional<I> info;

    /**
     * Cached hashCode result, where 0 means not yet computed; equals consults it only when both
     * sides have computed it.
     */
    private int hash;

    /**
     * Do not instantiate this class yourself.
     */
    Module(Builder<C, I> aBuilder)
    {
        // Only subclasses in this package can call this constructor; the builder's three fields
        // are taken as they are, without further checks.
        PbArguments.checkNotNull(aBuilder, "builder");

        this.version = aBuilder.version;
        this.config = aBuilder.config;
        this.info = aBuilder.info;
    }

    /**
     * Part of equality and hashing, and toString uses it as the top-level key.
     */
    abstract public PbModuleName getName();

    public final PbModuleVersion getVersion()
    {
        return this.version;
    }

    abstract public PbModuleVersion getExpectedVersion();

    /**
     * Compares the stored version with the one the subclass expects via
     * PbModuleVersion.isCompatibleTo; the method is not final, so a subclass may apply its own
     * rule.
     */
    public boolean isCompatible()
    {
        return getVersion().isCompatibleTo(getExpectedVersion());
    }

    /**
     * Returns the wrapper the module holds, not a new one.
     */
    public final PbOptional<C> getConfig()
    {
        return this.config;
    }

    public final PbOptional<I> getInfo()
    {
        return this.info;
    }

    /**
     * Default for modules that publish no status items; subclasses that have items override it.
     */
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
    {
        return CsStatusItemNameAndTypeTable.getEmptyInstance();
    }

    /**
     * Writes VERSION every time, CONFIG only when a config is present, and INFO only when info is
     * present and aIncludeInfo is true. aIncludeDefaults and aIncludePrivateValues are only passed
     * on to storeConfig and storeInfo. The keys are the ones the Builder restore-constructor reads
     * back.
     */
    public final PbStore store(boolean aIncludeDefaults, boolean aIncludePrivateValues, boolean aIncludeInfo)
    {
        final PbStore.Builder moduleBuilder = PbStore.Builder.newInstance();

        moduleBuilder.setValue(Values.VERSION.getAddress(), this.version);

        if (this.config.isPresent())
            moduleBuilder.setStore(Stores.CONFIG.getAddress(), storeConfig(this.config.get(), aIncludeDefaults, aIncludePrivateValues));

        // Info is the only part the caller can leave out; with aIncludeInfo false, a module read
        // back through the Builder restore-constructor has empty info and so no longer equals this
        // one whenever this one had info.
        if (aIncludeInfo && this.info.isPresent())
            moduleBuilder.setStore(Stores.INFO.getAddress(), storeInfo(this.info.get(), aIncludeDefaults, aIncludePrivateValues));

        return moduleBuilder.build();
    }

    /**
     * Each subclass returns its own builder type, which lets a caller change a field and build a
     * modified copy.
     */
    abstract public Builder<C, I> newBuilder();

    @Override
    public final int hashCode()
    {
        // Reads the cache once into a local so the check and the return use the same value.
        int h = this.hash;

        if (h == 0)
        {
            // Folds name, version, config and info with multiplier 31, starting from 1; with part
            // hashes 1, 2, 3 and 4 the steps give 32, 994, 30817 and finally 955331. A result that
            // is itself 0 is recomputed on every call, because 0 marks an empty cache.
            final int prime = 31;
            h = 1;
            h = prime * h + getName().hashCode();
            h = prime * h + this.version.hashCode();
            h = prime * h + this.config.hashCode();
            h = prime * h + this.info.hashCode();
            this.hash = h;
        }

        return h;
    }

    @Override
    public final boolean equals(Object aObject)
    {
        if (this == aObject)
            return true;

        if (!(aObject instanceof Module<?, ?>))
            return false;

        final Module<?, ?> other = (Module<?, ?>) aObject;

        // Cached hashes are compared only when both are already computed; unequal hashes prove
        // inequality, but equal ones prove nothing, so the field checks still follow.
        if (this.hash != 0 && other.hash != 0)
            if (this.hash != other.hash)
                return false;

        // Names come from the abstract getName, so instances of two different classes that report
        // the same name and have equal fields count as equal.
        if ( ! getName().equals(other.getName()) )
            return false;

        if (!this.version.equals(other.version))
            return false;

        if (!this.config.equals(other.config))
            return false;

        // Info takes part in equality even though store may leave it out.
        if (!this.info.equals(other.info))
            return false;

        return true;
    }

    @Override
    public final String toString()
    {
        // Nests this module's store under a single key taken from its name, so the text shows
        // which module it is.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);

        // Uses store with the defaults and private-values flags both false and info included.
        storeBuilder.setStore(getName().asStoreAddress(), this.store(false, false, true));

        return storeBuilder.build().toString();
    }

    /**
     * Converts a present config to a nested store; the two flags are the caller's aIncludeDefaults
     * and aIncludePrivateValues passed through unchanged.
     */
    abstract protected PbStore storeConfig(C aConfig, boolean aPrintDefaults, boolean aShowPrivateValues);

    /**
     * Converts present info to a nested store, called only when store was asked to include info;
     * the flags arrive unchanged from store.
     */
    abstract protected PbStore storeInfo(I aInfo, boolean aPrintDefaults, boolean aShowPrivateValues);

}
