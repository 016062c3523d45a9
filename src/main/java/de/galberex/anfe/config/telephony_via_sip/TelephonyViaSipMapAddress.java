/*
 * Holds twelve settings for mapping addresses in SIP telephony. Each setting is either optional
 * (present or absent) or defaultable (explicitly set or left at its default). The class converts
 * between three forms: the immutable object, its mutable Builder, and two outside forms. One
 * outside form is a key-value PbStore, keyed by the Values enum and written by store(...) and read
 * by Builder.restore. The other is TelsipMapAddress, handled by toXzwo/fromXzwo. Every path that
 * creates an instance runs through Builder.build and the private constructor. The only mutable
 * state in an instance is its cached hash.
 */
package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsip.map.TelsipMapAddressElinSipgeoMode;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

public final class TelephonyViaSipMapAddress
{

    /**
     * Built from a fresh Builder, so every optional field is empty and every defaultable field is
     * still in its default state. getDefaultInstance returns this same object on every call.
     */
    private static final TelephonyViaSipMapAddress DEFAULT_INSTANCE = new TelephonyViaSipMapAddress(Builder
            .newInstance());

    /**
     * Defaultable fields (flags, elinSipgeoMode and the four tag sets) reach the store only when
     * explicitly set or when defaults are requested. Optional fields reach it only when present.
     */
    private final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>>         flags;
    private final PbOptional<SipsnIri>                                   iriTemplate;
    private final PbOptional<SipsnIri>                                   localIriTemplate;
    private final PbOptional<SipsnIri>                                   remoteIriTemplate;
    private final PbOptional<CsObjectRecordName>                         incomingRewriteDomainName;
    private final PbOptional<CsObjectRecordName>                         outgoingRewriteDomainName;
    private final PbDefaultable<TelsipMapAddressElinSipgeoMode>          elinSipgeoMode;
    private final PbOptional<CsObjectRecordName>                         elinSipgeoIncomingRewriteDomainName;
    private final PbDefaultable<PbTagSet>                                tagSetAnonymous;
    private final PbDefaultable<PbTagSet>                                tagSetUserPhone;
    private final PbDefaultable<PbTagSet>                                tagSetUserIp;
    private final PbDefaultable<PbTagSet>                                tagSetUserGsmr;

    /**
     * The default getters all delegate to TelsipMapAddress. store(...) uses them through
     * orDefault, so a default written to a PbStore comes from the same source as
     * TelsipMapAddress's own defaults.
     */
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

    /**
     * Use this rather than building an empty Builder when only an all-default value is needed.
     */
    public static TelephonyViaSipMapAddress getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries in the store whose addresses are not listed in Values are ignored here.
     * restoreUnknownOptions returns exactly those entries.
     */
    public static TelephonyViaSipMapAddress restore(final PbStore store)
    {
        return TelephonyViaSipMapAddress.Builder.restore(store).build();
    }

    public static TelephonyViaSipMapAddress fromXzwo(final TelsipMapAddress telsipMapAddress)
    {
        return Builder.fromXzwo(telsipMapAddress).build();
    }

    /**
     * Starts from store.newBuilder() and deletes every address listed in Values. The result keeps
     * only entries this class does not read. Example: for a store holding "flags" and "extra",
     * only "extra" is left. Adding a Values constant therefore also removes that key from this
     * result.
     */
    public static PbStore restoreUnknownOptions(final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        for(final PbStoreField field : Values.values())
        {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Builder setters reject null and Builder fields start non-null, so no field here is ever
     * null. hashCode, equals and store dereference them without checks.
     */
    private TelephonyViaSipMapAddress(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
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

    /**
     * Getters return the wrapper, not a resolved value. A caller needing the effective flags must
     * apply orDefault with getFlagsDefault(), as store does.
     */
    public PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags()
    {
        return this.flags;
    }

    public PbOptional<SipsnIri> getIriTemplate()
    {
        return this.iriTemplate;
    }

    public PbOptional<SipsnIri> getLocalIriTemplate()
    {
        return this.localIriTemplate;
    }

    public PbOptional<SipsnIri> getRemoteIriTemplate()
    {
        return this.remoteIriTemplate;
    }

    public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName()
    {
        return this.incomingRewriteDomainName;
    }

    public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName()
    {
        return this.outgoingRewriteDomainName;
    }

    public PbDefaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode()
    {
        return this.elinSipgeoMode;
    }

    public PbOptional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName()
    {
        return this.elinSipgeoIncomingRewriteDomainName;
    }

    public PbDefaultable<PbTagSet> getTagSetAnonymous()
    {
        return this.tagSetAnonymous;
    }

    public PbDefaultable<PbTagSet> getTagSetUserPhone()
    {
        return this.tagSetUserPhone;
    }

    public PbDefaultable<PbTagSet> getTagSetUserIp()
    {
        return this.tagSetUserIp;
    }

    public PbDefaultable<PbTagSet> getTagSetUserGsmr()
    {
        return this.tagSetUserGsmr;
    }

    /**
     * Writes only what is needed to rebuild this value through Builder.restore. An absent optional
     * leaves no key. A defaultable field is written only if it was explicitly set, or if
     * storeOptions asks to include defaults. In that case orDefault substitutes the class default.
     */
    public PbStore store(final PbStoreOptions storeOptions)
    {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Example: with flags left at default and includeDefaults false, no "flags" key is
        // written. With includeDefaults true, getFlagsDefault() is written under "flags".
        if(!this.flags.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
        }

        // Optional fields have no default to fall back on, so includeDefaults has no effect on
        // them. An empty template is never written.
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

        // Same rule as flags. The mode value itself is stored, and restore reads it back through
        // TelsipMapAddressElinSipgeoMode.fromString.
        if(!this.elinSipgeoMode.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.ELIN_MODE.getAddress(), this.elinSipgeoMode.orDefault(getElinSipgeoModeDefault()));
        }

        if(this.elinSipgeoIncomingRewriteDomainName.isPresent())
        {
            storeBuilder.setValue(Values.REWRITE_TABLE_ELIN_NAME.getAddress(),
                                  this.elinSipgeoIncomingRewriteDomainName.get());
        }

        // Tag sets are stored as their encode() form. Builder.restore turns that back into a
        // PbTagSet with PbTagSet.decode.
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
     * Builds the TelsipMapAddress in one step. Use toXzwoBuilder when further changes are needed
     * before building.
     */
    public TelsipMapAddress toXzwo()
    {
        return this.toXzwoBuilder().build();
    }

    /**
     * Passes each wrapper unchanged rather than resolving defaults, so absent and default states
     * carry over to the other form. Builder.fromXzwo reads the same twelve getters back.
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

    /**
     * The new Builder starts with the same field references. Its setters replace references
     * instead of changing them, so editing the builder does not change this instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Caches hashCode. Zero means not yet computed. If the computed hash is itself zero, it is
     * recomputed on each call, which gives the same result.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // Classic 31-based fold: result starts at 1 and becomes 31*result + field hash for each
        // field, wrapping on int overflow. Example: if the first two field hashes were 2 and 3,
        // result goes 1 → 33 → 1026. The fold order must stay fixed, since changing it changes the
        // hashes.
        if(result == 0)
        {
            int prime = 31;
            result = 1;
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

        // Equal objects have equal hashes, so two already-computed, different cached hashes prove
        // inequality without comparing fields. When either cache is still 0, this check is skipped
        // and the field comparisons decide.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        // Compares the wrappers themselves. Whether an explicitly set value equal to the default
        // counts as equal to the default state depends on the wrapper's equals.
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
        // Rendered through store with the to-string options, so the text shows the same keys that
        // Values defines.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable assembler for the immutable class and the only way to construct it. build() copies
     * the current references, so one builder can keep being changed and rebuilt without affecting
     * instances already built.
     */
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
         * Reads each Values address and parses it into its field type. A setter is called only
         * when parsing yields something (present, or not default). A missing or unparseable entry
         * leaves the builder's initial empty or default state. Unknown keys are ignored.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // The flags are parsed against all TelsipMapAddressFlag constants. A default result is
            // skipped because the builder already starts in the default state.
            final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TelsipMapAddressFlag.values(), TelsipMapAddressFlag.class);
            if(!flags.isDefault())
            {
                builder.setFlags(flags);
            }

            // An IRI entry that SipsnIri.fromString cannot turn into a value leaves the template
            // empty, exactly as if the key were missing.
            final PbOptional<SipsnIri> iriTemplate = SipsnIri.fromString(store.getValue(Values.IRI_TEMPLATE.getAddress()));
            if(iriTemplate.isPresent())
            {
                builder.setIriTemplate(iriTemplate);
            }

            final PbOptional<SipsnIri> localIriTemplate = SipsnIri.fromString(store.getValue(Values.LOCAL_IRI_TEMPLATE.getAddress()));
            if(localIriTemplate.isPresent())
            {
                builder.setLocalIriTemplate(localIriTemplate);
            }

            final PbOptional<SipsnIri> remoteIriTemplate = SipsnIri.fromString(store.getValue(Values.REMOTE_IRI_TEMPLATE.getAddress()));
            if(remoteIriTemplate.isPresent())
            {
                builder.setRemoteIriTemplate(remoteIriTemplate);
            }

            final PbOptional<CsObjectRecordName> incomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_INCOMING_NAME.getAddress()));
            if(incomingRewriteDomainName.isPresent())
            {
                builder.setIncomingRewriteDomainName(incomingRewriteDomainName);
            }

            final PbOptional<CsObjectRecordName> outgoingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_OUTGOING_NAME.getAddress()));
            if(outgoingRewriteDomainName.isPresent())
            {
                builder.setOutgoingRewriteDomainName(outgoingRewriteDomainName);
            }

            // The plain-value overload wraps the mode with PbDefaultable.of. A mode read from the
            // store therefore counts as explicitly set, even when it equals
            // getElinSipgeoModeDefault().
            final PbOptional<TelsipMapAddressElinSipgeoMode> elinSipgeoMode = TelsipMapAddressElinSipgeoMode.fromString(store.getValue(Values.ELIN_MODE.getAddress()));
            if(elinSipgeoMode.isPresent())
            {
                builder.setElinSipgeoMode(elinSipgeoMode.get());
            }

            final PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_ELIN_NAME.getAddress()));
            if(elinSipgeoIncomingRewriteDomainName.isPresent())
            {
                builder.setElinSipgeoIncomingRewriteDomainName(elinSipgeoIncomingRewriteDomainName);
            }

            // For tag sets only the presence of the string is checked. The string then goes
            // straight to PbTagSet.decode, and whatever decode does with malformed text is not
            // caught here. The decoded set is marked explicitly set, like the mode.
            final PbOptional<String> tagSetAnonymous = store.getValue(Values.TAG_SET_ANONYMOUS.getAddress());
            if(tagSetAnonymous.isPresent())
            {
                builder.setTagSetAnonymous(PbTagSet.decode(tagSetAnonymous.get()));
            }

            final PbOptional<String> tagSetUserIpStr = store.getValue(Values.TAG_SET_USER_IP.getAddress());
            if(tagSetUserIpStr.isPresent())
            {
                builder.setTagSetUserIp(PbTagSet.decode(tagSetUserIpStr.get()));
            }

            final PbOptional<String> tagSetUserPhoneStr = store.getValue(Values.TAG_SET_USER_PHONE.getAddress());
            if(tagSetUserPhoneStr.isPresent())
            {
                builder.setTagSetUserPhone(PbTagSet.decode(tagSetUserPhoneStr.get()));
            }

            final PbOptional<String> tagSetUserGsmrStr = store.getValue(Values.TAG_SET_USER_GSMR.getAddress());
            if(tagSetUserGsmrStr.isPresent())
            {
                builder.setTagSetUserGsmr(PbTagSet.decode(tagSetUserGsmrStr.get()));
            }

            return builder;
        }

        /**
         * Mirror of toXzwoBuilder: each wrapper is taken over unchanged. Converting there and back
         * keeps every field's absent or default state. A null from any getter is rejected by the
         * matching setter's checkNotNull.
         */
        public static Builder fromXzwo(final TelsipMapAddress telsipMapAddress)
        {
            PbArguments.checkNotNull(telsipMapAddress, "telsipMapAddress");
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
         * Initial state that matches DEFAULT_INSTANCE: defaultable fields start in the default
         * state, optional fields start empty.
         */
        private PbDefaultable<PbFlagSet<TelsipMapAddressFlag>>       flags                               = PbDefaultable.getDefault();
        private PbOptional<SipsnIri>                                 iriTemplate                         = PbOptional.empty();
        private PbOptional<SipsnIri>                                 localIriTemplate                    = PbOptional.empty();
        private PbOptional<SipsnIri>                                 remoteIriTemplate                   = PbOptional.empty();
        private PbOptional<CsObjectRecordName>                       incomingRewriteDomainName           = PbOptional.empty();
        private PbOptional<CsObjectRecordName>                       outgoingRewriteDomainName           = PbOptional.empty();
        private PbDefaultable<TelsipMapAddressElinSipgeoMode>        elinSipgeoMode                      = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName>                       elinSipgeoIncomingRewriteDomainName = PbOptional.empty();
        private PbDefaultable<PbTagSet>                              tagSetAnonymous                     = PbDefaultable.getDefault();
        private PbDefaultable<PbTagSet>                              tagSetUserPhone                     = PbDefaultable.getDefault();
        private PbDefaultable<PbTagSet>                              tagSetUserIp                        = PbDefaultable.getDefault();
        private PbDefaultable<PbTagSet>                              tagSetUserGsmr                      = PbDefaultable.getDefault();

        /**
         * Kept private so instances come only from newInstance, copyOf, restore or fromXzwo.
         */
        private Builder()
        {
            // Do nothing. This method is used by newInstance() to create a new instance only.
        }

        /**
         * Shares the source's field references. This is enough because setters replace references
         * rather than changing the objects they point to.
         */
        private Builder(final TelephonyViaSipMapAddress source)
        {
            PbArguments.checkNotNull(source, "source");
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

        public PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags()
        {
            return this.flags;
        }

        /**
         * Null is rejected. Pass PbDefaultable.getDefault() to return the field to its default
         * state, which store omits unless defaults are requested.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags)
        {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Marks the given set as explicitly set, so store writes it even if it equals
         * getFlagsDefault().
         */
        public Builder setFlags(final PbFlagSet<TelsipMapAddressFlag> flags)
        {
            return this.setFlags(PbDefaultable.of(flags));
        }

        /**
         * The separate first parameter makes at least one flag mandatory at compile time.
         * PbFlagSet.of combines it with the rest.
         */
        public Builder setFlags(final TelsipMapAddressFlag firstFlag, final TelsipMapAddressFlag... flags)
        {
            return this.setFlags(PbFlagSet.of(firstFlag, flags));
        }

        public PbOptional<SipsnIri> getIriTemplate()
        {
            return this.iriTemplate;
        }

        /**
         * Null is rejected. Pass PbOptional.empty() to clear the template, which then leaves no
         * key in the store.
         */
        public Builder setIriTemplate(final PbOptional<SipsnIri> iriTemplate)
        {
            PbArguments.checkNotNull(iriTemplate, "iriTemplate");
            this.iriTemplate = iriTemplate;
            return this;
        }

        /**
         * Wraps with PbOptional.of, making the template present.
         */
        public Builder setIriTemplate(final SipsnIri iriTemplate)
        {
            return this.setIriTemplate(PbOptional.of(iriTemplate));
        }

        /**
         * Parses the text with SipsnIri.newInstance. Any failure from that call reaches the caller
         * before this builder changes.
         */
        public Builder setIriTemplate(final String iriTemplate)
        {
            return this.setIriTemplate(SipsnIri.newInstance(iriTemplate));
        }

        public PbOptional<SipsnIri> getLocalIriTemplate()
        {
            return this.localIriTemplate;
        }

        /**
         * Same contract as setIriTemplate: non-null wrapper, empty to clear.
         */
        public Builder setLocalIriTemplate(final PbOptional<SipsnIri> localIriTemplate)
        {
            PbArguments.checkNotNull(localIriTemplate, "localIriTemplate");
            this.localIriTemplate = localIriTemplate;
            return this;
        }

        public Builder setLocalIriTemplate(final SipsnIri localIriTemplate)
        {
            return this.setLocalIriTemplate(PbOptional.of(localIriTemplate));
        }

        /**
         * Parsed with SipsnIri.newInstance, like the other string overloads. A parse failure
         * leaves this builder unchanged.
         */
        public Builder setLocalIriTemplate(final String localIriTemplate)
        {
            return this.setLocalIriTemplate(SipsnIri.newInstance(localIriTemplate));
        }

        public PbOptional<SipsnIri> getRemoteIriTemplate()
        {
            return this.remoteIriTemplate;
        }

        /**
         * Same contract as setIriTemplate: non-null wrapper, empty to clear.
         */
        public Builder setRemoteIriTemplate(final PbOptional<SipsnIri> remoteIriTemplate)
        {
            PbArguments.checkNotNull(remoteIriTemplate, "remoteIriTemplate");
            this.remoteIriTemplate = remoteIriTemplate;
            return this;
        }

        public Builder setRemoteIriTemplate(final SipsnIri remoteIriTemplate)
        {
            return this.setRemoteIriTemplate(PbOptional.of(remoteIriTemplate));
        }

        public Builder setRemoteIriTemplate(final String remoteIriTemplate)
        {
            return this.setRemoteIriTemplate(SipsnIri.newInstance(remoteIriTemplate));
        }

        public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName()
        {
            return this.incomingRewriteDomainName;
        }

        /**
         * Null is rejected. PbOptional.empty() clears the name so no key is stored.
         */
        public Builder setIncomingRewriteDomainName(final PbOptional<CsObjectRecordName> incomingRewriteDomainName)
        {
            PbArguments.checkNotNull(incomingRewriteDomainName, "incomingRewriteDomainName");
            this.incomingRewriteDomainName = incomingRewriteDomainName;
            return this;
        }

        public Builder setIncomingRewriteDomainName(final CsObjectRecordName incomingRewriteDomainName)
        {
            return this.setIncomingRewriteDomainName(PbOptional.of(incomingRewriteDomainName));
        }

        public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName()
        {
            return this.outgoingRewriteDomainName;
        }

        /**
         * Same contract as the incoming name.
         */
        public Builder setOutgoingRewriteDomainName(final PbOptional<CsObjectRecordName> outgoingRewriteDomainName)
        {
            PbArguments.checkNotNull(outgoingRewriteDomainName, "outgoingRewriteDomainName");
            this.outgoingRewriteDomainName = outgoingRewriteDomainName;
            return this;
        }

        public Builder setOutgoingRewriteDomainName(final CsObjectRecordName outgoingRewriteDomainName)
        {
            return this.setOutgoingRewriteDomainName(PbOptional.of(outgoingRewriteDomainName));
        }

        public PbDefaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode()
        {
            return this.elinSipgeoMode;
        }

        /**
         * Null is rejected. PbDefaultable.getDefault() restores the default state.
         */
        public Builder setElinSipgeoMode(final PbDefaultable<TelsipMapAddressElinSipgeoMode> elinSipgeoMode)
        {
            PbArguments.checkNotNull(elinSipgeoMode, "elinSipgeoMode");
            this.elinSipgeoMode = elinSipgeoMode;
            return this;
        }

        /**
         * Marks the mode as explicitly set, which Builder.restore also does for a stored mode.
         */
        public Builder setElinSipgeoMode(final TelsipMapAddressElinSipgeoMode elinSipgeoMode)
        {
            return this.setElinSipgeoMode(PbDefaultable.of(elinSipgeoMode));
        }

        public PbOptional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName()
        {
            return this.elinSipgeoIncomingRewriteDomainName;
        }

        /**
         * Null is rejected. Unlike the other name fields, only this wrapper form is offered.
         */
        public Builder setElinSipgeoIncomingRewriteDomainName(final PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName)
        {
            PbArguments.checkNotNull(elinSipgeoIncomingRewriteDomainName,
                                   "elinSipgeoIncomingRewriteDomainName");
            this.elinSipgeoIncomingRewriteDomainName = elinSipgeoIncomingRewriteDomainName;
            return this;
        }

        public PbDefaultable<PbTagSet> getTagSetAnonymous()
        {
            return this.tagSetAnonymous;
        }

        /**
         * The argument name used in the null-check message is tagAnonymous, which differs from the
         * field name.
         */
        public Builder setTagSetAnonymous(final PbDefaultable<PbTagSet> tagAnonymous)
        {
            PbArguments.checkNotNull(tagAnonymous, "tagAnonymous");
            this.tagSetAnonymous = tagAnonymous;
            return this;
        }

        /**
         * Wraps with PbDefaultable.of. The set is then stored even when it equals
         * getTagAnonymousDefault().
         */
        public Builder setTagSetAnonymous(final PbTagSet tagAnonymous)
        {
            return this.setTagSetAnonymous(PbDefaultable.of(tagAnonymous));
        }

        public PbDefaultable<PbTagSet> getTagSetUserPhone()
        {
            return this.tagSetUserPhone;
        }

        /**
         * Null is rejected. PbDefaultable.getDefault() restores the default state.
         */
        public Builder setTagSetUserPhone(final PbDefaultable<PbTagSet> tagSetUserPhone)
        {
            PbArguments.checkNotNull(tagSetUserPhone, "tagSetUserPhone");
            this.tagSetUserPhone = tagSetUserPhone;
            return this;
        }

        public Builder setTagSetUserPhone(final PbTagSet tagSetUserPhone)
        {
            return this.setTagSetUserPhone(PbDefaultable.of(tagSetUserPhone));
        }

        public PbDefaultable<PbTagSet> getTagSetUserIp()
        {
            return this.tagSetUserIp;
        }

        /**
         * Null is rejected. PbDefaultable.getDefault() restores the default state.
         */
        public Builder setTagSetUserIp(final PbDefaultable<PbTagSet> tagSetUserIp)
        {
            PbArguments.checkNotNull(tagSetUserIp, "tagSetUserIp");
            this.tagSetUserIp = tagSetUserIp;
            return this;
        }

        public Builder setTagSetUserIp(final PbTagSet tagSetUserIp)
        {
            return this.setTagSetUserIp(PbDefaultable.of(tagSetUserIp));
        }

        public PbDefaultable<PbTagSet> getTagSetUserGsmr()
        {
            return this.tagSetUserGsmr;
        }

        /**
         * Null is rejected. PbDefaultable.getDefault() restores the default state.
         */
        public Builder setTagSetUserGsmr(final PbDefaultable<PbTagSet> tagSetUserGsmr)
        {
            PbArguments.checkNotNull(tagSetUserGsmr, "tagSetUserGsmr");
            this.tagSetUserGsmr = tagSetUserGsmr;
            return this;
        }

        public Builder setTagSetUserGsmr(final PbTagSet tagSetUserGsmr)
        {
            return this.setTagSetUserGsmr(PbDefaultable.of(tagSetUserGsmr));
        }

        /**
         * Each call returns a new instance with its own empty hash cache. The builder stays usable
         * afterwards.
         */
        public TelephonyViaSipMapAddress build()
        {
            return new TelephonyViaSipMapAddress(this);
        }

        /**
         * Shortcut that builds a throwaway instance and stores it. The result is the same as
         * build().store(storeOptions).
         */
        public PbStore store(final PbStoreOptions storeOptions)
        {
            return this.build().store(storeOptions);
        }

        /**
         * Builds a new instance on every call, so the value follows the builder's current content.
         * Mutating a builder after putting it in a hash-based collection changes this value.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal. Both are built
         * fresh, so neither side has a cached hash to compare first.
         */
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

    }

    /**
     * The store keys for all twelve fields. store and Builder.restore use them to write and read,
     * and restoreUnknownOptions deletes every constant listed here. A new field needs a constant
     * here and handling in both store and restore.
     */
    public enum Values implements PbStoreField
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

        private final PbStoreAddress address;

        /**
         * The key text is turned into a PbStoreAddress once, when the enum is initialised, and
         * reused by every store and restore.
         */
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

}
