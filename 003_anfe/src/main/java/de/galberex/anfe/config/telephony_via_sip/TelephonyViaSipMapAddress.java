package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.pb.tag.PbTagSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsip.map.TelsipMapAddressElinSipgeoMode;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

public final class TelephonyViaSipMapAddress
{

    /**
     * Built from an empty builder, so every Optional field is empty and every Defaultable field
     * holds the default marker rather than a concrete value. store() on this instance writes
     * nothing unless the options ask for defaults.
     */
    private static final TelephonyViaSipMapAddress DEFAULT_INSTANCE = new TelephonyViaSipMapAddress(Builder
            .newInstance());

    private final Defaultable<PbFlagSet<TelsipMapAddressFlag>>         flags;
    private final Optional<SipsnIri>                                   iriTemplate;
    private final Optional<SipsnIri>                                   localIriTemplate;
    private final Optional<SipsnIri>                                   remoteIriTemplate;
    private final Optional<CsObjectRecordName>                         incomingRewriteDomainName;
    private final Optional<CsObjectRecordName>                         outgoingRewriteDomainName;
    private final Defaultable<TelsipMapAddressElinSipgeoMode>          elinSipgeoMode;
    private final Optional<CsObjectRecordName>                         elinSipgeoIncomingRewriteDomainName;
    private final Defaultable<PbTagSet>                                tagSetAnonymous;
    private final Defaultable<PbTagSet>                                tagSetUserPhone;
    private final Defaultable<PbTagSet>                                tagSetUserIp;
    private final Defaultable<PbTagSet>                                tagSetUserGsmr;

    public static PbTagSet getTagAnonymousDefault()
    {
        return TelsipMapAddress.getTagSetAnonymousDefault();
    }

    public static PbTagSet getTagSetUserPhoneDefault()
    {
        return TelsipMapAddress.getTagSetUserPhoneDefault();
    }

    public static PbTagSet getTagSetUserIpDefault()
    {
        return TelsipMapAddress.getTagSetUserIpDefault();
    }

    public static PbTagSet getTagSetUserGsmrDefault()
    {
        return TelsipMapAddress.getTagSetUserGsmrDefault();
    }

    public static TelsipMapAddressElinSipgeoMode getElinSipgeoModeDefault()
    {
        return TelsipMapAddress.getElinSipgeoModeDefault();
    }

    public static PbFlagSet<TelsipMapAddressFlag> getFlagsDefault()
    {
        return TelsipMapAddress.getFlagsDefault();
    }

    public static TelephonyViaSipMapAddress getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads every known key from the store. Absent or unparsable entries leave the field unset or
     * default, as restore in Builder describes.
     */
    public static TelephonyViaSipMapAddress restore(final Store store)
    {
        return TelephonyViaSipMapAddress.Builder.restore(store).build();
    }

    public static TelephonyViaSipMapAddress fromXzwo(final TelsipMapAddress telsipMapAddress)
    {
        return Builder.fromXzwo(telsipMapAddress).build();
    }

    /**
     * Returns a copy of the given store with every key known to Values removed, leaving only keys
     * this class does not handle. A field added to the class without a Values entry would wrongly
     * show up here as unknown.
     */
    public static Store restoreUnknownOptions(final Store store)
    {
        Arguments.checkNotNull(store, "store");
        final Store.Builder unknownOptionsBuilder = store.newBuilder();

        // Iterates every Values constant. This loop, store() and restore() must all agree on the
        // same set of addresses.
        for(final StoreField field : Values.values())
        {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Copies field references from the builder. Later setter calls on that builder replace its
     * fields and do not affect this instance.
     */
    private TelephonyViaSipMapAddress(final Builder builder)
    {
        Arguments.checkNotNull(builder, "builder");
        this.flags = builder.flags;
        this.iriTemplate = builder.iriTemplate;
        this.localIriTemplate = builder.localIriTemplate;
        this.remoteIriTemplate = builder.remoteIriTemplate;
        this.incomingRewriteDomainName = builder.incomingRewriteDomainName;
        this.outgoingRewriteDomainName = builder.outgoingRewriteDomainName;
        this.elinSipgeoMode = builder.elinSipgeoMode;
        this.elinSipgeoIncomingRewriteDomainName = builder.elinSipgeoIncomingRewriteDomainName;
        this.tagSetAnonymous = builder.tagSetAnonymous;
        this.tagSetUserPhone = builder.tagSetUserPhone;
        this.tagSetUserIp = builder.tagSetUserIp;
        this.tagSetUserGsmr = builder.tagSetUserGsmr;
    }

    public Defaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags()
    {
        return this.flags;
    }

    public Optional<SipsnIri> getIriTemplate()
    {
        return this.iriTemplate;
    }

    public Optional<SipsnIri> getLocalIriTemplate()
    {
        return this.localIriTemplate;
    }

    public Optional<SipsnIri> getRemoteIriTemplate()
    {
        return this.remoteIriTemplate;
    }

    public Optional<CsObjectRecordName> getIncomingRewriteDomainName()
    {
        return this.incomingRewriteDomainName;
    }

    public Optional<CsObjectRecordName> getOutgoingRewriteDomainName()
    {
        return this.outgoingRewriteDomainName;
    }

    public Defaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode()
    {
        return this.elinSipgeoMode;
    }

    public Optional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName()
    {
        return this.elinSipgeoIncomingRewriteDomainName;
    }

    public Defaultable<PbTagSet> getTagSetAnonymous()
    {
        return this.tagSetAnonymous;
    }

    public Defaultable<PbTagSet> getTagSetUserPhone()
    {
        return this.tagSetUserPhone;
    }

    public Defaultable<PbTagSet> getTagSetUserIp()
    {
        return this.tagSetUserIp;
    }

    public Defaultable<PbTagSet> getTagSetUserGsmr()
    {
        return this.tagSetUserGsmr;
    }

    /**
     * Serialises this object into a new store. Optional fields are written only when present,
     * whatever the options. Defaultable fields are written when explicitly set, or when the
     * options ask for defaults; in that case the library default is resolved and written.
     */
    public Store store(final StoreOptions storeOptions)
    {
        Arguments.checkNotNull(storeOptions, "storeOptions");
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        // An unset Defaultable is skipped unless defaults are requested. It then resolves to the
        // current library default, so stored output can change when that default changes.
        if(!this.flags.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
        }

        if(this.iriTemplate.isPresent())
        {
            storeBuilder.setValue(Values.IRI_TEMPLATE.getAddress(), this.iriTemplate.get());
        }

        if(this.localIriTemplate.isPresent())
        {
            storeBuilder.setValue(Values.LOCAL_IRI_TEMPLATE.getAddress(), this.localIriTemplate.get());
        }

        if(this.remoteIriTemplate.isPresent())
        {
            storeBuilder.setValue(Values.REMOTE_IRI_TEMPLATE.getAddress(), this.remoteIriTemplate.get());
        }

        if(this.incomingRewriteDomainName.isPresent())
        {
            storeBuilder.setValue(Values.REWRITE_TABLE_INCOMING_NAME.getAddress(),
                                  this.incomingRewriteDomainName.get());
        }

        if(this.outgoingRewriteDomainName.isPresent())
        {
            storeBuilder.setValue(Values.REWRITE_TABLE_OUTGOING_NAME.getAddress(),
                                  this.outgoingRewriteDomainName.get());
        }

        // Written under the ELIN_MODE key. The enum constant name differs from the persisted key
        // string, so check Values before renaming either.
        if(!this.elinSipgeoMode.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.ELIN_MODE.getAddress(), this.elinSipgeoMode.orDefault(getElinSipgeoModeDefault()));
        }

        if(this.elinSipgeoIncomingRewriteDomainName.isPresent())
        {
            storeBuilder.setValue(Values.REWRITE_TABLE_ELIN_NAME.getAddress(),
                                  this.elinSipgeoIncomingRewriteDomainName.get());
        }

        // Tag sets are written in their encoded string form. restore() reads them back with
        // PbTagSet.decode, so encode and decode must stay inverse.
        if(!this.tagSetAnonymous.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TAG_SET_ANONYMOUS.getAddress(),
                                  this.tagSetAnonymous.orDefault(getTagAnonymousDefault()).encode());
        }

        if(!this.tagSetUserPhone.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TAG_SET_USER_PHONE.getAddress(),
                                  this.tagSetUserPhone.orDefault(getTagSetUserPhoneDefault()).encode());
        }

        if(!this.tagSetUserIp.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TAG_SET_USER_IP.getAddress(),
                                  this.tagSetUserIp.orDefault(getTagSetUserIpDefault()).encode());
        }

        if(!this.tagSetUserGsmr.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TAG_SET_USER_GSMR.getAddress(),
                                  this.tagSetUserGsmr.orDefault(getTagSetUserGsmrDefault()).encode());
        }

        return storeBuilder.build();
    }

    /**
     * Converts to the telsip representation, using the same field mapping as toXzwoBuilder.
     */
    public TelsipMapAddress toXzwo()
    {
        return this.toXzwoBuilder().build();
    }

    /**
     * Returns the builder unbuilt so callers can adjust telsip-side fields before building.
     * Default markers are passed through rather than resolved.
     */
    public TelsipMapAddress.Builder toXzwoBuilder()
    {
        final TelsipMapAddress.Builder builder = TelsipMapAddress.Builder.newInstance();
        builder.setElinSipgeoIncomingRewriteDomainName(this.elinSipgeoIncomingRewriteDomainName)
            .setElinSipgeoMode(this.elinSipgeoMode)
            .setFlags(this.flags)
            .setIncomingRewriteDomainName(this.incomingRewriteDomainName)
            .setIriTemplate(this.iriTemplate)
            .setLocalIriTemplate(this.localIriTemplate)
            .setOutgoingRewriteDomainName(this.outgoingRewriteDomainName)
            .setRemoteIriTemplate(this.remoteIriTemplate)
            .setTagSetAnonymous(this.tagSetAnonymous)
            .setTagSetUserIp(this.tagSetUserIp)
            .setTagSetUserPhone(this.tagSetUserPhone)
            .setTagSetUserGsmr(this.tagSetUserGsmr);
        return builder;
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash cache. Zero means "not yet computed", so a content whose hash really is
     * 0 is recomputed on every call. The result depends only on final fields, so two threads
     * racing here write the same int.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // Reads the cache once into a local, so a concurrent writer cannot make this call return a
        // different value than the one it tested.
        int result = this.hash;

        if(result == 0)
        {
            int prime = 31;
            result = 1;
            // Tag sets are mixed in as IP before phone, unlike the declaration order. Any order
            // works as long as it is consistent; changing it changes every hash, but equality
            // stays the same.
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.iriTemplate.hashCode();
            result = prime * result + this.localIriTemplate.hashCode();
            result = prime * result + this.remoteIriTemplate.hashCode();
            result = prime * result + this.incomingRewriteDomainName.hashCode();
            result = prime * result + this.outgoingRewriteDomainName.hashCode();
            result = prime * result + this.elinSipgeoMode.hashCode();
            result = prime * result + this.elinSipgeoIncomingRewriteDomainName.hashCode();
            result = prime * result + this.tagSetAnonymous.hashCode();
            result = prime * result + this.tagSetUserIp.hashCode();
            result = prime * result + this.tagSetUserPhone.hashCode();
            result = prime * result + this.tagSetUserGsmr.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof TelephonyViaSipMapAddress))
        {
            return false;
        }

        final TelephonyViaSipMapAddress other = (TelephonyViaSipMapAddress)obj;

        // Shortcut only when both hashes are already cached. A zero cache on either side means
        // "unknown", not "equal", so the full comparison still runs then.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        // Defaultable fields compare the default marker, not the resolved value. An explicit value
        // equal to the library default is therefore not equal to an unset field.
        if(!this.flags.equals(other.flags))
        {
            return false;
        }
        if(!this.iriTemplate.equals(other.iriTemplate))
        {
            return false;
        }
        if(!this.localIriTemplate.equals(other.localIriTemplate))
        {
            return false;
        }
        if(!this.remoteIriTemplate.equals(other.remoteIriTemplate))
        {
            return false;
        }
        if(!this.incomingRewriteDomainName.equals(other.incomingRewriteDomainName))
        {
            return false;
        }
        if(!this.outgoingRewriteDomainName.equals(other.outgoingRewriteDomainName))
        {
            return false;
        }
        if(!this.elinSipgeoMode.equals(other.elinSipgeoMode))
        {
            return false;
        }
        if(!this.elinSipgeoIncomingRewriteDomainName.equals(other.elinSipgeoIncomingRewriteDomainName))
        {
            return false;
        }
        if(!this.tagSetAnonymous.equals(other.tagSetAnonymous))
        {
            return false;
        }
        if(!this.tagSetUserIp.equals(other.tagSetUserIp))
        {
            return false;
        }
        if(!this.tagSetUserPhone.equals(other.tagSetUserPhone))
        {
            return false;
        }
        if(!this.tagSetUserGsmr.equals(other.tagSetUserGsmr))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Renders through store() with the to-string options, so the text shows the persisted keys
        // and values rather than field names.
        return this.store(StoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyViaSipMapAddress source)
        {
            return new Builder(source);
        }

        /**
         * Fills a fresh builder from the store. A missing key keeps the builder's initial empty or
         * default value. For the IRI, record name and mode fields, a value that the parse method
         * returns as empty is treated like a missing key.
         */
        public static Builder restore(final Store store)
        {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            final Defaultable<PbFlagSet<TelsipMapAddressFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TelsipMapAddressFlag.values(), TelsipMapAddressFlag.class);
            // A default result is not copied in, because the fresh builder already holds the
            // default marker. Setting it again would make no difference to equality.
            if(!flags.isDefault())
            {
                builder.setFlags(flags);
            }

            final Optional<SipsnIri> iriTemplate = SipsnIri.fromString(store.getValue(Values.IRI_TEMPLATE.getAddress()));
            if(iriTemplate.isPresent())
            {
                builder.setIriTemplate(iriTemplate);
            }

            final Optional<SipsnIri> localIriTemplate = SipsnIri.fromString(store.getValue(Values.LOCAL_IRI_TEMPLATE.getAddress()));
            if(localIriTemplate.isPresent())
            {
                builder.setLocalIriTemplate(localIriTemplate);
            }

            final Optional<SipsnIri> remoteIriTemplate = SipsnIri.fromString(store.getValue(Values.REMOTE_IRI_TEMPLATE.getAddress()));
            if(remoteIriTemplate.isPresent())
            {
                builder.setRemoteIriTemplate(remoteIriTemplate);
            }

            final Optional<CsObjectRecordName> incomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_INCOMING_NAME.getAddress()));
            if(incomingRewriteDomainName.isPresent())
            {
                builder.setIncomingRewriteDomainName(incomingRewriteDomainName);
            }

            final Optional<CsObjectRecordName> outgoingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_OUTGOING_NAME.getAddress()));
            if(outgoingRewriteDomainName.isPresent())
            {
                builder.setOutgoingRewriteDomainName(outgoingRewriteDomainName);
            }

            final Optional<TelsipMapAddressElinSipgeoMode> elinSipgeoMode = TelsipMapAddressElinSipgeoMode.fromString(store.getValue(Values.ELIN_MODE.getAddress()));
            if(elinSipgeoMode.isPresent())
            {
                // The parsed mode is wrapped as an explicit value through the plain overload. A
                // stored mode therefore counts as non-default, even if it matches the library
                // default.
                builder.setElinSipgeoMode(elinSipgeoMode.get());
            }

            final Optional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_ELIN_NAME.getAddress()));
            if(elinSipgeoIncomingRewriteDomainName.isPresent())
            {
                builder.setElinSipgeoIncomingRewriteDomainName(elinSipgeoIncomingRewriteDomainName);
            }

            // Tag sets have no Optional-returning parser here. The raw string is decoded whenever
            // the key exists, so a malformed value is handled by PbTagSet.decode itself.
            final Optional<String> tagSetAnonymous = store.getValue(Values.TAG_SET_ANONYMOUS.getAddress());
            if(tagSetAnonymous.isPresent())
            {
                builder.setTagSetAnonymous(PbTagSet.decode(tagSetAnonymous.get()));
            }

            final Optional<String> tagSetUserIpStr = store.getValue(Values.TAG_SET_USER_IP.getAddress());
            if(tagSetUserIpStr.isPresent())
            {
                builder.setTagSetUserIp(PbTagSet.decode(tagSetUserIpStr.get()));
            }

            final Optional<String> tagSetUserPhoneStr = store.getValue(Values.TAG_SET_USER_PHONE.getAddress());
            if(tagSetUserPhoneStr.isPresent())
            {
                builder.setTagSetUserPhone(PbTagSet.decode(tagSetUserPhoneStr.get()));
            }

            final Optional<String> tagSetUserGsmrStr = store.getValue(Values.TAG_SET_USER_GSMR.getAddress());
            if(tagSetUserGsmrStr.isPresent())
            {
                builder.setTagSetUserGsmr(PbTagSet.decode(tagSetUserGsmrStr.get()));
            }

            return builder;
        }

        /**
         * Copies every field from the telsip object unchanged, including default markers, so a
         * later toXzwo round-trips the same Defaultable and Optional states.
         */
        public static Builder fromXzwo(final TelsipMapAddress telsipMapAddress)
        {
            Arguments.checkNotNull(telsipMapAddress, "telsipMapAddress");
            final Builder builder = Builder.newInstance();
            builder.setElinSipgeoMode(telsipMapAddress.getElinSipgeoMode())
                .setFlags(telsipMapAddress.getFlags())
                .setIriTemplate(telsipMapAddress.getIriTemplate())
                .setLocalIriTemplate(telsipMapAddress.getLocalIriTemplate())
                .setRemoteIriTemplate(telsipMapAddress.getRemoteIriTemplate())
                .setElinSipgeoIncomingRewriteDomainName(telsipMapAddress.getElinSipgeoIncomingRewriteDomainName())
                .setIncomingRewriteDomainName(telsipMapAddress.getIncomingRewriteDomainName())
                .setOutgoingRewriteDomainName(telsipMapAddress.getOutgoingRewriteDomainName())
                .setTagSetAnonymous(telsipMapAddress.getTagSetAnonymous())
                .setTagSetUserIp(telsipMapAddress.getTagSetUserIp())
                .setTagSetUserPhone(telsipMapAddress.getTagSetUserPhone())
                .setTagSetUserGsmr(telsipMapAddress.getTagSetUserGsmr());
            return builder;
        }

        /**
         * Initial builder state: Optional fields empty and Defaultable fields unset. This is what
         * newInstance, the default instance and restore all start from.
         */
        private Defaultable<PbFlagSet<TelsipMapAddressFlag>>       flags                               = Defaultable.getDefault();
        private Optional<SipsnIri>                                 iriTemplate                         = Optional.empty();
        private Optional<SipsnIri>                                 localIriTemplate                    = Optional.empty();
        private Optional<SipsnIri>                                 remoteIriTemplate                   = Optional.empty();
        private Optional<CsObjectRecordName>                       incomingRewriteDomainName           = Optional.empty();
        private Optional<CsObjectRecordName>                       outgoingRewriteDomainName           = Optional.empty();
        private Defaultable<TelsipMapAddressElinSipgeoMode>        elinSipgeoMode                      = Defaultable.getDefault();
        private Optional<CsObjectRecordName>                       elinSipgeoIncomingRewriteDomainName = Optional.empty();
        private Defaultable<PbTagSet>                              tagSetAnonymous                     = Defaultable.getDefault();
        private Defaultable<PbTagSet>                              tagSetUserPhone                     = Defaultable.getDefault();
        private Defaultable<PbTagSet>                              tagSetUserIp                        = Defaultable.getDefault();
        private Defaultable<PbTagSet>                              tagSetUserGsmr                      = Defaultable.getDefault();

        private Builder()
        {
            // Do nothing. This method is used by newInstance() to create a new instance only.
        }

        /**
         * Starts a builder with the exact field states of the source, including which Defaultable
         * fields are unset.
         */
        private Builder(final TelephonyViaSipMapAddress source)
        {
            Arguments.checkNotNull(source, "source");
            this.flags = source.flags;
            this.iriTemplate = source.iriTemplate;
            this.localIriTemplate = source.localIriTemplate;
            this.remoteIriTemplate = source.remoteIriTemplate;
            this.incomingRewriteDomainName = source.incomingRewriteDomainName;
            this.outgoingRewriteDomainName = source.outgoingRewriteDomainName;
            this.elinSipgeoMode = source.elinSipgeoMode;
            this.elinSipgeoIncomingRewriteDomainName = source.elinSipgeoIncomingRewriteDomainName;
            this.tagSetAnonymous = source.tagSetAnonymous;
            this.tagSetUserPhone = source.tagSetUserPhone;
            this.tagSetUserIp = source.tagSetUserIp;
            this.tagSetUserGsmr = source.tagSetUserGsmr;
        }

        public Defaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags()
        {
            return this.flags;
        }

        public Builder setFlags(final Defaultable<PbFlagSet<TelsipMapAddressFlag>> flags)
        {
            Arguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        public Builder setFlags(final PbFlagSet<TelsipMapAddressFlag> flags)
        {
            return this.setFlags(Defaultable.of(flags));
        }

        /**
         * Requires at least one flag through the separate first parameter. The result is always an
         * explicit value, never the default marker.
         */
        public Builder setFlags(final TelsipMapAddressFlag firstFlag, final TelsipMapAddressFlag... flags)
        {
            return this.setFlags(PbFlagSet.of(firstFlag, flags));
        }

        public Optional<SipsnIri> getIriTemplate()
        {
            return this.iriTemplate;
        }

        public Builder setIriTemplate(final Optional<SipsnIri> iriTemplate)
        {
            Arguments.checkNotNull(iriTemplate, "iriTemplate");
            this.iriTemplate = iriTemplate;
            return this;
        }

        public Builder setIriTemplate(final SipsnIri iriTemplate)
        {
            return this.setIriTemplate(Optional.of(iriTemplate));
        }

        /**
         * Parses the string through SipsnIri.newInstance and stores the result as present. This
         * differs from restore, which goes through SipsnIri.fromString.
         */
        public Builder setIriTemplate(final String iriTemplate)
        {
            return this.setIriTemplate(SipsnIri.newInstance(iriTemplate));
        }

        public Optional<SipsnIri> getLocalIriTemplate()
        {
            return this.localIriTemplate;
        }

        public Builder setLocalIriTemplate(final Optional<SipsnIri> localIriTemplate)
        {
            Arguments.checkNotNull(localIriTemplate, "localIriTemplate");
            this.localIriTemplate = localIriTemplate;
            return this;
        }

        public Builder setLocalIriTemplate(final SipsnIri localIriTemplate)
        {
            return this.setLocalIriTemplate(Optional.of(localIriTemplate));
        }

        public Builder setLocalIriTemplate(final String localIriTemplate)
        {
            return this.setLocalIriTemplate(SipsnIri.newInstance(localIriTemplate));
        }

        public Optional<SipsnIri> getRemoteIriTemplate()
        {
            return this.remoteIriTemplate;
        }

        public Builder setRemoteIriTemplate(final Optional<SipsnIri> remoteIriTemplate)
        {
            Arguments.checkNotNull(remoteIriTemplate, "remoteIriTemplate");
            this.remoteIriTemplate = remoteIriTemplate;
            return this;
        }

        public Builder setRemoteIriTemplate(final SipsnIri remoteIriTemplate)
        {
            return this.setRemoteIriTemplate(Optional.of(remoteIriTemplate));
        }

        public Builder setRemoteIriTemplate(final String remoteIriTemplate)
        {
            return this.setRemoteIriTemplate(SipsnIri.newInstance(remoteIriTemplate));
        }

        public Optional<CsObjectRecordName> getIncomingRewriteDomainName()
        {
            return this.incomingRewriteDomainName;
        }

        public Builder setIncomingRewriteDomainName(final Optional<CsObjectRecordName> incomingRewriteDomainName)
        {
            Arguments.checkNotNull(incomingRewriteDomainName, "incomingRewriteDomainName");
            this.incomingRewriteDomainName = incomingRewriteDomainName;
            return this;
        }

        public Builder setIncomingRewriteDomainName(final CsObjectRecordName incomingRewriteDomainName)
        {
            return this.setIncomingRewriteDomainName(Optional.of(incomingRewriteDomainName));
        }

        public Optional<CsObjectRecordName> getOutgoingRewriteDomainName()
        {
            return this.outgoingRewriteDomainName;
        }

        public Builder setOutgoingRewriteDomainName(final Optional<CsObjectRecordName> outgoingRewriteDomainName)
        {
            Arguments.checkNotNull(outgoingRewriteDomainName, "outgoingRewriteDomainName");
            this.outgoingRewriteDomainName = outgoingRewriteDomainName;
            return this;
        }

        public Builder setOutgoingRewriteDomainName(final CsObjectRecordName outgoingRewriteDomainName)
        {
            return this.setOutgoingRewriteDomainName(Optional.of(outgoingRewriteDomainName));
        }

        public Defaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode()
        {
            return this.elinSipgeoMode;
        }

        public Builder setElinSipgeoMode(final Defaultable<TelsipMapAddressElinSipgeoMode> elinSipgeoMode)
        {
            Arguments.checkNotNull(elinSipgeoMode, "elinSipgeoMode");
            this.elinSipgeoMode = elinSipgeoMode;
            return this;
        }

        public Builder setElinSipgeoMode(final TelsipMapAddressElinSipgeoMode elinSipgeoMode)
        {
            return this.setElinSipgeoMode(Defaultable.of(elinSipgeoMode));
        }

        public Optional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName()
        {
            return this.elinSipgeoIncomingRewriteDomainName;
        }

        public Builder setElinSipgeoIncomingRewriteDomainName(final Optional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName)
        {
            Arguments.checkNotNull(elinSipgeoIncomingRewriteDomainName,
                                   "elinSipgeoIncomingRewriteDomainName");
            this.elinSipgeoIncomingRewriteDomainName = elinSipgeoIncomingRewriteDomainName;
            return this;
        }

        public Defaultable<PbTagSet> getTagSetAnonymous()
        {
            return this.tagSetAnonymous;
        }

        public Builder setTagSetAnonymous(final Defaultable<PbTagSet> tagAnonymous)
        {
            Arguments.checkNotNull(tagAnonymous, "tagAnonymous");
            this.tagSetAnonymous = tagAnonymous;
            return this;
        }

        public Builder setTagSetAnonymous(final PbTagSet tagAnonymous)
        {
            return this.setTagSetAnonymous(Defaultable.of(tagAnonymous));
        }

        public Defaultable<PbTagSet> getTagSetUserPhone()
        {
            return this.tagSetUserPhone;
        }

        public Builder setTagSetUserPhone(final Defaultable<PbTagSet> tagSetUserPhone)
        {
            Arguments.checkNotNull(tagSetUserPhone, "tagSetUserPhone");
            this.tagSetUserPhone = tagSetUserPhone;
            return this;
        }

        public Builder setTagSetUserPhone(final PbTagSet tagSetUserPhone)
        {
            return this.setTagSetUserPhone(Defaultable.of(tagSetUserPhone));
        }

        public Defaultable<PbTagSet> getTagSetUserIp()
        {
            return this.tagSetUserIp;
        }

        public Builder setTagSetUserIp(final Defaultable<PbTagSet> tagSetUserIp)
        {
            Arguments.checkNotNull(tagSetUserIp, "tagSetUserIp");
            this.tagSetUserIp = tagSetUserIp;
            return this;
        }

        public Builder setTagSetUserIp(final PbTagSet tagSetUserIp)
        {
            return this.setTagSetUserIp(Defaultable.of(tagSetUserIp));
        }

        public Defaultable<PbTagSet> getTagSetUserGsmr()
        {
            return this.tagSetUserGsmr;
        }

        public Builder setTagSetUserGsmr(final Defaultable<PbTagSet> tagSetUserGsmr)
        {
            Arguments.checkNotNull(tagSetUserGsmr, "tagSetUserGsmr");
            this.tagSetUserGsmr = tagSetUserGsmr;
            return this;
        }

        public Builder setTagSetUserGsmr(final PbTagSet tagSetUserGsmr)
        {
            return this.setTagSetUserGsmr(Defaultable.of(tagSetUserGsmr));
        }

        public TelephonyViaSipMapAddress build()
        {
            return new TelephonyViaSipMapAddress(this);
        }

        public Store store(final StoreOptions storeOptions)
        {
            return this.build().store(storeOptions);
        }

        /**
         * Builds a new immutable instance on every call, so the hash follows the builder's current
         * contents and changes after any setter call.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder)obj;
            // Builder equality is content equality of the built instances, not identity. Two
            // separate builders with the same settings are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

    }

    /**
     * Persisted key names for each field. The strings are the on-disk keys, so renaming one
     * orphans existing stored values under the old key. The constant names are not used as keys.
     */
    public enum Values implements StoreField
    {

        FLAGS("flags"),
        IRI_TEMPLATE("iriTemplate"),
        LOCAL_IRI_TEMPLATE("localIriTemplate"),
        REMOTE_IRI_TEMPLATE("remoteIriTemplate"),
        REWRITE_TABLE_INCOMING_NAME("incomingRewriteDomainName"),
        REWRITE_TABLE_OUTGOING_NAME("outgoingRewriteDomainName"),
        REWRITE_TABLE_ELIN_NAME("elinSipgeoIncomingRewriteDomainName"),
        ELIN_MODE("elinSipgeoMode"),
        TAG_SET_ANONYMOUS("tagSetAnonymous"),
        TAG_SET_USER_PHONE("tagSetUserPhone"),
        TAG_SET_USER_IP("tagSetUserIp"),
        TAG_SET_USER_GSMR("tagSetUserGsmr"),

        ;

        private final StoreAddress address;

        private Values(final String address)
        {
            Arguments.checkNotNull(address, "address");
            // Each address is created once per constant and shared by store, restore and
            // restoreUnknownOptions.
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress()
        {
            return this.address;
        }

    }

}
