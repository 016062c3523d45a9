/*
 * Holds one set of options (two optional record names, three values that can stay at a default,
 * and a store of unrecognized entries) and converts it to and from a PbStore and a
 * StiShakenOptions. Values are gathered in the nested Builder, and build() copies its current
 * field references into a new instance whose fields are final. Builder.restore reads each known
 * address from a store and keeps every other entry as unknownOptions. store() writes the known
 * fields back and then merges those unknown entries, so a restore followed by a store keeps keys
 * this class does not understand. fromXzwo and toXzwoBuilder map the same six fields one to one
 * onto StiShakenOptions.
 */
package de.galberex.anfe.config.shaken;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.http.client.HttpClientRequestFlag;
import de.galberex.xzwo.sti.shaken.StiShakenOptions;

public final class ShakenOptions
{
    /**
     * Built from an empty Builder, so both names are empty, the three defaultable fields are at
     * their default marker and the unknown options are empty; every field is final, so one shared
     * instance is enough.
     */
    private static final ShakenOptions DEFAULT_INSTANCE
        = new ShakenOptions(ShakenOptions.Builder.newInstance());

    public static ShakenOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The three default getters delegate to StiShakenOptions so both classes resolve an unset
     * field to the same value; store() uses them through orDefault.
     */
    public static PbFlagSet<HttpClientRequestFlag> getHttpClientRequestFlagsDefault()
    {
        return StiShakenOptions.getHttpClientRequestFlagsDefault();
    }

    public static PbIntPositive getMaxIatAgeDefault()
    {
        return StiShakenOptions.getMaxIatAgeDefault();
    }

    public static boolean getCertMustHaveSpcDefault()
    {
        return StiShakenOptions.getCertMustHaveSpcDefault();
    }

    /**
     *
     * @param store PbStore &ne; null.
     * @return ShakenOptions.
     */
    public static ShakenOptions restore(PbStore store)
    {
        return ShakenOptions.Builder.restore(store).build();
    }

    public static ShakenOptions fromXzwo(StiShakenOptions config)
    {
        return ShakenOptions.Builder.fromXzwo(config).build();
    }

    /**
     * Each constant binds one field to its store address. Builder.restore deletes every constant's
     * address from the copied store to form unknownOptions, so a new field needs a constant here,
     * or its key would also be kept as an unknown option.
     */
    public static enum Values implements PbStoreField
    {
        DIGITAL_IDENTITY_AND_TRUST_NAME("digitalIdentityAndTrustName"),
        HTTP_CLIENT_NAME("httpClientName"),
        HTTP_CLIENT_REQUEST_FLAGS("httpClientRequestFlags"),
        MAX_IAT_AGE("maxIatAge"),
        CERT_MUST_HAVE_SPC("certMustHaveSpc");

        private final PbStoreAddress address;

        /**
         * The address string is wrapped once, when the enum is initialized, and the same
         * PbStoreAddress is reused for every read and write.
         */
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * The names are optional and written only when present; the defaultable fields track "left at
     * default" apart from their value, which lets store(false) omit untouched fields.
     */
    private final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbDefaultable<PbFlagSet<HttpClientRequestFlag>> httpClientRequestFlags;
    private final PbDefaultable<PbIntPositive> maxIatAge;
    private final PbDefaultable<Boolean> certMustHaveSpc;
    /**
     * Entries from a restored store whose addresses match no Values constant; they are carried
     * unchanged so store() can write them back.
     */
    private final PbStore unknownOptions;

    private ShakenOptions(ShakenOptions.Builder builder)
    {
	PbArguments.checkNotNull(builder, "builder");
	this.digitalIdentityAndTrustName = builder.digitalIdentityAndTrustName;
	this.httpClientName = builder.httpClientName;
	this.httpClientRequestFlags = builder.httpClientRequestFlags;
	this.maxIatAge = builder.maxIatAge;
	this.certMustHaveSpc = builder.certMustHaveSpc;
	this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName()
    {
	return this.digitalIdentityAndTrustName;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName()
    {
	return this.httpClientName;
    }

    public PbDefaultable<PbFlagSet<HttpClientRequestFlag>> getHttpClientRequestFlags()
    {
	return this.httpClientRequestFlags;
    }

    public PbDefaultable<PbIntPositive> getMaxIatAge()
    {
	return this.maxIatAge;
    }

    public PbDefaultable<Boolean> getCertMustHaveSpc()
    {
	return this.certMustHaveSpc;
    }

    public PbStore getUnknownOptions()
    {
	return this.unknownOptions;
    }

    /**
     * Names are written as strings only when present; each defaultable field is written when it
     * was set explicitly or when includeDefaults is true, with orDefault supplying the class
     * default. Example: only maxIatAge set to 60 gives store(false) = {maxIatAge=60} plus unknown
     * entries, while store(true) also writes the default flags and certMustHaveSpc.
     */
    public PbStore store(boolean includeDefaults)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	if(this.digitalIdentityAndTrustName.isPresent())
	{
	    storeBuilder.setValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress(),
				  this.digitalIdentityAndTrustName.get().toString());
	}
	if(this.httpClientName.isPresent())
	{
	    storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(),
				  this.httpClientName.get().toString());
	}
	if(!this.httpClientRequestFlags.isDefault() || includeDefaults)
	{
	    storeBuilder.setValue(Values.HTTP_CLIENT_REQUEST_FLAGS.getAddress(),
				  this.httpClientRequestFlags
				  .orDefault(getHttpClientRequestFlagsDefault()).toString());
	}
	if(!this.maxIatAge.isDefault() || includeDefaults)
	{
	    storeBuilder.setValueInt(Values.MAX_IAT_AGE.getAddress(),
				     this.maxIatAge.orDefault(getMaxIatAgeDefault()).intValue());
	}
	if(!this.certMustHaveSpc.isDefault() || includeDefaults)
	{
	    storeBuilder.setValueBool(Values.CERT_MUST_HAVE_SPC.getAddress(),
				      this.certMustHaveSpc.orDefault(getCertMustHaveSpcDefault()));
	}
        // Unknown entries are merged after the known fields; for options produced by restore they
        // contain none of the Values addresses, so they only add keys.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Each wrapper is passed across as it is, so an optional name stays empty and a defaultable
     * field stays at default on the other side; digitalIdentityAndTrustName maps to the X509 stack
     * name, mirroring Builder.fromXzwo.
     */
    public StiShakenOptions.Builder toXzwoBuilder()
    {
	StiShakenOptions.Builder builder = StiShakenOptions.Builder.newInstance()
	    .setCryX509StackName(this.digitalIdentityAndTrustName)
	    .setHttpClientName(this.httpClientName)
	    .setHttpClientRequestFlags(this.httpClientRequestFlags)
	    .setMaxIatAge(this.maxIatAge)
	    .setCertMustHaveSpc(this.certMustHaveSpc)
	    .setUnknownOptions(this.unknownOptions);
	return builder;
    }

    public StiShakenOptions toXzwo()
    {
	return toXzwoBuilder().build();
    }

    /**
     * The builder starts with the same field references; its setters replace fields rather than
     * modifying them, so edits to the builder leave this instance untouched.
     */
    public ShakenOptions.Builder newBuilder()
    {
        return ShakenOptions.Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed; a combination that really is 0 is
     * recomputed on each call, and concurrent callers at worst each compute the same value from
     * the final fields.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if(result == 0)
        {
            // Usual 31-multiplier combination over all six fields, the same fields that equals
            // compares.
            final int prime = 31;
            result = 1;
            result = prime * result + this.digitalIdentityAndTrustName.hashCode();
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.httpClientRequestFlags.hashCode();
            result = prime * result + this.maxIatAge.hashCode();
            result = prime * result + this.certMustHaveSpc.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof ShakenOptions))
        {
            return false;
        }
        final ShakenOptions other = (ShakenOptions) obj;
        // Equal objects must share a hash code, so two computed, differing caches prove inequality
        // without comparing fields; an uncomputed cache (0) skips this shortcut.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        if(!this.digitalIdentityAndTrustName.equals(other.digitalIdentityAndTrustName))
        {
            return false;
        }
        if(!this.httpClientName.equals(other.httpClientName))
        {
            return false;
        }
        if(!this.httpClientRequestFlags.equals(other.httpClientRequestFlags))
        {
            return false;
        }
        if(!this.maxIatAge.equals(other.maxIatAge))
        {
            return false;
        }
        if(!this.certMustHaveSpc.equals(other.certMustHaveSpc))
        {
            return false;
        }
        if(!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Uses store(false), so only explicitly set or present fields and the unknown entries
        // appear in the text.
        return store(false).toString();
    }

    public static final class Builder
    {
        public static ShakenOptions.Builder newInstance()
        {
            return new ShakenOptions.Builder();
        }

        public static ShakenOptions.Builder copyOf(ShakenOptions source)
        {
            return new ShakenOptions.Builder(source);
        }

        /**
         * Starts the unknown-options builder as a full copy of the input and deletes every known
         * address, leaving only unrecognized entries. Each known field is then read, and the
         * builder setter is called only when a value was found, so a missing key leaves the
         * builder's initial empty or default state.
         */
        public static ShakenOptions.Builder restore(PbStore store)
        {
	    PbArguments.checkNotNull(store, "store");
            ShakenOptions.Builder builder = ShakenOptions.Builder.newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for(PbStoreField field : ShakenOptions.Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // An empty result from fromString leaves the name empty, so store() will not write it
            // back.
            PbOptional<CsObjectRecordName> digitalIdentityAndTrustName
                = CsObjectRecordName.fromString(store.getValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME
							       .getAddress()));
            if(digitalIdentityAndTrustName.isPresent())
            {
		builder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName);
            }

            PbOptional<CsObjectRecordName> httpClientName
                = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if(httpClientName.isPresent())
            {
		builder.setHttpClientName(httpClientName);
            }

            // Parsed against the full HttpClientRequestFlag constant list; a default result keeps
            // the builder at its default marker instead of storing an explicit flag set.
            PbDefaultable<PbFlagSet<HttpClientRequestFlag>> httpClientRequestFlags
                = PbFlagSet.parseDefaultable(store.getValue(Values.HTTP_CLIENT_REQUEST_FLAGS.getAddress()),
					     HttpClientRequestFlag.values(),
					     HttpClientRequestFlag.class);
            if(!httpClientRequestFlags.isDefault())
            {
		builder.setHttpClientRequestFlags(httpClientRequestFlags);
            }

            // The stored int must convert through PbIntPositive.fromInt; an empty result leaves
            // maxIatAge at its default.
            PbOptional<PbIntPositive> maxIatAge
		= PbIntPositive.fromInt(store.getValueInt(Values.MAX_IAT_AGE.getAddress()));
            if(maxIatAge.isPresent())
            {
                builder.setMaxIatAge(maxIatAge.get());
            }

            PbOptional<Boolean> certMustHaveSpc
                = store.getValueBool(Values.CERT_MUST_HAVE_SPC.getAddress());
            if(certMustHaveSpc.isPresent())
            {
                builder.setCertMustHaveSpc(certMustHaveSpc.get());
            }

            // Set last, from the copy with all known addresses removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

	/**
	 * Copies each StiShakenOptions getter into the matching setter, the inverse of toXzwoBuilder;
	 * the setters' null checks apply to every copied value.
	 */
	public static Builder fromXzwo(StiShakenOptions config)
	{
	    PbArguments.checkNotNull(config, "config");
	    ShakenOptions.Builder builder = ShakenOptions.Builder.newInstance();
	    builder.setDigitalIdentityAndTrustName(config.getCryX509StackName())
		.setHttpClientName(config.getHttpClientName())
		.setHttpClientRequestFlags(config.getHttpClientRequestFlags())
		.setMaxIatAge(config.getMaxIatAge())
		.setCertMustHaveSpc(config.getCertMustHaveSpc())
		.setUnknownOptions(config.getUnknownOptions());
	    return builder;
	}

	private PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;
	private PbOptional<CsObjectRecordName> httpClientName;
	private PbDefaultable<PbFlagSet<HttpClientRequestFlag>> httpClientRequestFlags;
	private PbDefaultable<PbIntPositive> maxIatAge;
	private PbDefaultable<Boolean> certMustHaveSpc;
	private PbStore unknownOptions;

	/**
	 * Gives every field a non-null starting value; together with the null checks in each setter,
	 * this means build() never passes a null field to the ShakenOptions constructor, which does
	 * not check them.
	 */
	private Builder()
	{
	    this.digitalIdentityAndTrustName = PbOptional.empty();
	    this.httpClientName = PbOptional.empty();
	    this.httpClientRequestFlags = PbDefaultable.getDefault();
	    this.maxIatAge = PbDefaultable.getDefault();
	    this.certMustHaveSpc = PbDefaultable.getDefault();
	    this.unknownOptions = PbStore.getEmptyInstance();
	}

	/**
	 * Takes the source's field references unchanged, so the builder's state equals the source
	 * until a setter runs.
	 */
	private Builder(ShakenOptions source)
	{
	    PbArguments.checkNotNull(source, "source");
	    this.digitalIdentityAndTrustName = source.digitalIdentityAndTrustName;
	    this.httpClientName = source.httpClientName;
	    this.httpClientRequestFlags = source.httpClientRequestFlags;
	    this.maxIatAge = source.maxIatAge;
	    this.certMustHaveSpc = source.certMustHaveSpc;
	    this.unknownOptions = source.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName()
	{
	    return this.digitalIdentityAndTrustName;
	}

	/**
	 * All other overloads forward here; passing PbOptional.empty() clears the name, which the
	 * value overloads cannot do.
	 */
	public Builder setDigitalIdentityAndTrustName(PbOptional<CsObjectRecordName> digitalIdentityAndTrustName)
	{
	    PbArguments.checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");
	    this.digitalIdentityAndTrustName = digitalIdentityAndTrustName;
	    return this;
	}

	public Builder setDigitalIdentityAndTrustName(CsObjectRecordName digitalIdentityAndTrustName)
	{
	    return setDigitalIdentityAndTrustName(PbOptional.of(digitalIdentityAndTrustName));
	}

	/**
	 * The string is turned into a name by CsObjectRecordName.newInstance, so any rejection of a
	 * bad name happens there.
	 */
	public Builder setDigitalIdentityAndTrustName(String digitalIdentityAndTrustName)
	{
	    return setDigitalIdentityAndTrustName(CsObjectRecordName.newInstance(digitalIdentityAndTrustName));
	}

	public PbOptional<CsObjectRecordName> getHttpClientName()
	{
	    return this.httpClientName;
	}

	public Builder setHttpClientName(PbOptional<CsObjectRecordName> httpClientName)
	{
	    PbArguments.checkNotNull(httpClientName, "httpClientName");
	    this.httpClientName = httpClientName;
	    return this;
	}

	public Builder setHttpClientName(CsObjectRecordName httpClientName)
	{
	    return setHttpClientName(PbOptional.of(httpClientName));
	}

	public PbDefaultable<PbFlagSet<HttpClientRequestFlag>> getHttpClientRequestFlags()
	{
	    return this.httpClientRequestFlags;
	}

	/**
	 * Passing PbDefaultable.getDefault() returns the field to the default marker, so store(false)
	 * omits it again.
	 */
	public Builder setHttpClientRequestFlags(PbDefaultable<PbFlagSet<HttpClientRequestFlag>> httpClientRequestFlags)
	{
	    PbArguments.checkNotNull(httpClientRequestFlags, "httpClientRequestFlags");
	    this.httpClientRequestFlags = httpClientRequestFlags;
	    return this;
	}

	public Builder setHttpClientRequestFlags(PbFlagSet<HttpClientRequestFlag> httpClientRequestFlags)
	{
	    return setHttpClientRequestFlags(PbDefaultable.of(httpClientRequestFlags));
	}

	public Builder setHttpClientRequestFlags(Iterable<HttpClientRequestFlag> httpClientRequestFlags)
	{
	    return setHttpClientRequestFlags(PbFlagSet.<HttpClientRequestFlag>of(httpClientRequestFlags));
	}

	/**
	 * The separate first parameter means at least one flag must be given; an empty set needs the
	 * Iterable overload.
	 */
	public Builder setHttpClientRequestFlags(HttpClientRequestFlag httpClientRequestFlag0,
						 HttpClientRequestFlag... httpClientRequestFlags)
	{
	    return setHttpClientRequestFlags(PbFlagSet.<HttpClientRequestFlag>of(httpClientRequestFlag0,
										 httpClientRequestFlags));
	}

	public PbDefaultable<PbIntPositive> getMaxIatAge()
	{
	    return this.maxIatAge;
	}

	public Builder setMaxIatAge(PbDefaultable<PbIntPositive> maxIatAge)
	{
	    PbArguments.checkNotNull(maxIatAge, "maxIatAge");
	    this.maxIatAge = maxIatAge;
	    return this;
	}

	public Builder setMaxIatAge(PbIntPositive maxIatAge)
	{
	    return setMaxIatAge(PbDefaultable.of(maxIatAge));
	}

	/**
	 * The int goes through PbIntPositive.valueOf before wrapping, so whatever range check that
	 * type applies also applies here.
	 */
	public Builder setMaxIatAge(int maxIatAge)
	{
	    return setMaxIatAge(PbIntPositive.valueOf(maxIatAge));
	}

	public PbDefaultable<Boolean> getCertMustHaveSpc()
	{
	    return this.certMustHaveSpc;
	}

	public Builder setCertMustHaveSpc(PbDefaultable<Boolean> certMustHaveSpc)
	{
	    PbArguments.checkNotNull(certMustHaveSpc, "certMustHaveSpc");
	    this.certMustHaveSpc = certMustHaveSpc;
	    return this;
	}

	public Builder setCertMustHaveSpc(Boolean certMustHaveSpc)
	{
	    return setCertMustHaveSpc(PbDefaultable.of(certMustHaveSpc));
	}

	/**
	 * Boxes through Boolean.valueOf and then wraps the value in PbDefaultable.of via the Boolean
	 * overload.
	 */
	public Builder setCertMustHaveSpc(boolean certMustHaveSpc)
	{
	    return setCertMustHaveSpc(Boolean.valueOf(certMustHaveSpc));
	}

	public PbStore getUnknownOptions()
	{
	    return this.unknownOptions;
	}

	public Builder setUnknownOptions(PbStore unknownOptions)
	{
	    // The store replaces the previous unknown options completely; nothing is merged.
	    PbArguments.checkNotNull(unknownOptions, "unknownOptions");
	    this.unknownOptions = unknownOptions;
	    return this;
	}

	/**
	 * @see ShakenOptions#ShakenOptions(ShakenOptions.Builder).
	 * @return ShakenOptions.
	 */
	public ShakenOptions build()
	{
	    // The new object gets the current references; the builder can keep being changed and
	    // reused without affecting objects already built.
	    return new ShakenOptions(this);
	}

	/**
	 * @see ShakenOptions#store(boolean).
	 * @param includeDefaults
	 * @return PbStore.
	 */
	public PbStore store(boolean includeDefaults)
	{
	    // Each convenience method below builds a fresh ShakenOptions per call, so results reflect
	    // the builder's state at that moment.
	    return build().store(includeDefaults);
	}

	/**
	 * @see ShakenOptions#toXzwoBuilder().
	 * @return StiShakenOptions.Builder.
	 */
	public StiShakenOptions.Builder toXzwoBuilder()
        {
            return build().toXzwoBuilder();
        }

	/**
	 * @see ShakenOptions#toXzwo().
	 * @return StiShakenOptions.
	 */
	public StiShakenOptions toXzwo()
        {
            return build().toXzwo();
        }

	/**
	 * @see ShakenOptions#hashCode().
	 * @return int.
	 */
        @Override
        public int hashCode()
        {
            // Not cached: a builder used as a hash key changes its hash code whenever a setter
            // changes a field.
            return build().hashCode();
        }

	/**
	 *
	 * @see ShakenOptions#equals(Object).
	 * @param obj Object.
	 * @return boolean.
	 */
        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
	    {
                return true;
	    }
            // A Builder is never equal to a ShakenOptions, even when their fields match.
            if(!(obj instanceof ShakenOptions.Builder))
	    {
                return false;
	    }
            final ShakenOptions.Builder other = (ShakenOptions.Builder) obj;
            // Two builders are equal exactly when the options they would build are equal, field by
            // field.
            return build().equals(other.build());
        }

	/**
	 * @see ShakenOptions#toString().
	 * @return String.
	 */
	@Override
        public String toString()
        {
            return build().toString();
        }
    }
}
