/*
 * Holds immutable address-mapping settings: a flag set, three IRI templates, three rewrite domain
 * names, an ELIN mode and four tag sets. Instances are made only through the nested Builder, which
 * starts empty, copies an instance, or restores one from a PbStore; build() hands the builder's
 * current wrappers to the private constructor. store() writes fields under the keys in Values, and
 * Builder.restore reads them back from the same keys, so the two paths must stay in step. Each
 * field is either a PbOptional (absent or present) or a PbDefaultable (default or explicit), and
 * store() writes defaultable fields out by substituting the static defaults below. The hash is
 * computed lazily and cached, and equals uses cached hashes to reject mismatches early.
 */
package de.galberex.xzwo.telsip.map;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class TelsipMapAddress {

	/**
	 * Each default tag set holds exactly one tag; store() writes it in place of a tag-set field
	 * left at default, but only when the options ask to include defaults.
	 */
	private static final PbTagSet TAG_SET_ANONYMOUS_DEFAULT = PbTagSet.copyOf(ImmutableSet.of(PbTag.newInstance("anonymous")));
	private static final PbTagSet TAG_SET_USER_PHONE_DEFAULT = PbTagSet.copyOf(ImmutableSet.of(PbTag.newInstance("userPhone")));
	private static final PbTagSet TAG_SET_USER_IP_DEFAULT = PbTagSet.copyOf(ImmutableSet.of(PbTag.newInstance("userIp")));
	private static final PbTagSet TAG_SET_USER_GSMR_DEFAULT = PbTagSet.copyOf(ImmutableSet.of(PbTag.newInstance("userGsmr")));
	/**
	 * Used by store() as the concrete mode when elinSipgeoMode is still default.
	 */
	private static final TelsipMapAddressElinSipgeoMode ELIN_MODE_DEFAULT = TelsipMapAddressElinSipgeoMode.DISABLED;

	public static PbTagSet getTagSetAnonymousDefault() {
		return TAG_SET_ANONYMOUS_DEFAULT;
	}

	public static PbTagSet getTagSetUserPhoneDefault() {
		return TAG_SET_USER_PHONE_DEFAULT;
	}

	public static PbTagSet getTagSetUserIpDefault() {
		return TAG_SET_USER_IP_DEFAULT;
	}

	public static PbTagSet getTagSetUserGsmrDefault() {
		return TAG_SET_USER_GSMR_DEFAULT;
	}

	public static TelsipMapAddressElinSipgeoMode getElinSipgeoModeDefault() {
		return ELIN_MODE_DEFAULT;
	}

	/**
	 * The shared instance built from a fresh Builder, so every optional field is empty and every
	 * defaultable field is default.
	 */
	public static TelsipMapAddress getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields whose keys are missing or unparseable in the store keep the fresh builder's empty or
	 * default state.
	 */
	public static TelsipMapAddress restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Starts a builder from the given store and deletes every address listed in Values, so only
	 * entries this class does not read are left; a store holding flags plus one extra key comes
	 * back holding just that extra key.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (final Values field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	public static PbFlagSet<TelsipMapAddressFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}

	/**
	 * Copies the builder's wrapper references as they are; the builder's setters reject null, so
	 * no field here is null.
	 */
	private TelsipMapAddress(final Builder builder) {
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
	 * Returns the wrapper, not a resolved value; a default result must be resolved with
	 * getFlagsDefault(), as store() does.
	 */
	public PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags() {
		return this.flags;
	}

	public PbOptional<SipsnIri> getIriTemplate() {
		return this.iriTemplate;
	}

	public PbOptional<SipsnIri> getLocalIriTemplate() {
		return this.localIriTemplate;
	}

	public PbOptional<SipsnIri> getRemoteIriTemplate() {
		return this.remoteIriTemplate;
	}

	public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName() {
		return this.incomingRewriteDomainName;
	}

	public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName() {
		return this.outgoingRewriteDomainName;
	}

	public PbDefaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode() {
		return this.elinSipgeoMode;
	}

	public PbOptional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName() {
		return this.elinSipgeoIncomingRewriteDomainName;
	}

	public PbDefaultable<PbTagSet> getTagSetAnonymous() {
		return this.tagSetAnonymous;
	}

	public PbDefaultable<PbTagSet> getTagSetUserPhone() {
		return this.tagSetUserPhone;
	}

	public PbDefaultable<PbTagSet> getTagSetUserIp() {
		return this.tagSetUserIp;
	}

	public PbDefaultable<PbTagSet> getTagSetUserGsmr() {
		return this.tagSetUserGsmr;
	}

	/**
	 * Optional fields are written only when present; defaultable fields are written when
	 * explicitly set or when storeOptions includes defaults. For the default instance this yields
	 * six entries (flags, elinSipgeoMode and the four tag sets) with defaults included, and none
	 * without.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
			// orDefault gives the explicit set if there is one, otherwise FLAGS_DEFAULT.
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		if (this.iriTemplate.isPresent()) {
			storeBuilder.setValue(Values.IRI_TEMPLATE.getAddress(), this.iriTemplate.get());
		}
		if (this.localIriTemplate.isPresent()) {
			storeBuilder.setValue(Values.LOCAL_IRI_TEMPLATE.getAddress(), this.localIriTemplate.get());
		}
		if (this.remoteIriTemplate.isPresent()) {
			storeBuilder.setValue(Values.REMOTE_IRI_TEMPLATE.getAddress(), this.remoteIriTemplate.get());
		}
		if (this.incomingRewriteDomainName.isPresent()) {
			storeBuilder.setValue(Values.INCOMING_REWRITE_DOMAIN_NAME.getAddress(), this.incomingRewriteDomainName.get());
		}
		if (this.outgoingRewriteDomainName.isPresent()) {
			storeBuilder.setValue(Values.OUTGOING_REWRITE_DOMAIN_NAME.getAddress(), this.outgoingRewriteDomainName.get());
		}
		if (!this.elinSipgeoMode.isDefault() || storeOptions.isIncludeDefaults()) {
			// A default mode is written as ELIN_MODE_DEFAULT, so with defaults included a restore
			// reads it back as an explicit mode.
			storeBuilder.setValue(Values.ELIN_MODE.getAddress(), this.elinSipgeoMode.orDefault(getElinSipgeoModeDefault()));
		}
		if (this.elinSipgeoIncomingRewriteDomainName.isPresent()) {
			storeBuilder.setValue(Values.ELIN_INCOMING_REWRITE_DOMAIN_NAME.getAddress(), this.elinSipgeoIncomingRewriteDomainName.get());
		}
		if (!this.tagSetAnonymous.isDefault() || storeOptions.isIncludeDefaults()) {
			// Tag sets are stored as their encode() string; Builder.restore turns that back with
			// PbTagSet.decode.
			storeBuilder.setValue(Values.TAG_SET_ANONYMOUS.getAddress(), this.tagSetAnonymous
					.orDefault(getTagSetAnonymousDefault()).encode());
		}
		if (!this.tagSetUserPhone.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TAG_SET_USER_PHONE.getAddress(), this.tagSetUserPhone
					.orDefault(getTagSetUserPhoneDefault()).encode());
		}
		if (!this.tagSetUserIp.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TAG_SET_USER_IP.getAddress(), this.tagSetUserIp
					.orDefault(getTagSetUserIpDefault()).encode());
		}
		if (!this.tagSetUserGsmr.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TAG_SET_USER_GSMR.getAddress(), this.tagSetUserGsmr
					.orDefault(getTagSetUserGsmrDefault()).encode());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Zero marks "not yet computed", so a hash that really comes out as zero is recomputed on
		// each call. Because every field is final, concurrent callers all compute and store the
		// same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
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
			result = prime * result + this.tagSetUserPhone.hashCode();
			result = prime * result + this.tagSetUserIp.hashCode();
			result = prime * result + this.tagSetUserGsmr.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelsipMapAddress)) {
			return false;
		}
		final TelsipMapAddress other = (TelsipMapAddress) obj;
		// Only trusted when both hashes are already cached and nonzero; different cached hashes
		// mean the field values differ, so the field-by-field checks can be skipped.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		// Compares the wrappers themselves, so the outcome for a default field versus an explicit
		// value depends on the wrappers' own equals.
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.iriTemplate.equals(other.iriTemplate)) {
			return false;
		}
		if (!this.localIriTemplate.equals(other.localIriTemplate)) {
			return false;
		}
		if (!this.remoteIriTemplate.equals(other.remoteIriTemplate)) {
			return false;
		}
		if (!this.incomingRewriteDomainName.equals(other.incomingRewriteDomainName)) {
			return false;
		}
		if (!this.outgoingRewriteDomainName.equals(other.outgoingRewriteDomainName)) {
			return false;
		}
		if (!this.elinSipgeoMode.equals(other.elinSipgeoMode)) {
			return false;
		}
		if (!this.elinSipgeoIncomingRewriteDomainName.equals(other.elinSipgeoIncomingRewriteDomainName)) {
			return false;
		}
		if (!this.tagSetAnonymous.equals(other.tagSetAnonymous)) {
			return false;
		}
		if (!this.tagSetUserPhone.equals(other.tagSetUserPhone)) {
			return false;
		}
		if (!this.tagSetUserIp.equals(other.tagSetUserIp)) {
			return false;
		}
		if (!this.tagSetUserGsmr.equals(other.tagSetUserGsmr)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders through the store form using the to-string options, so the text lists the keys
		// from Values.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable builder whose setters return this for chaining; build() may be called repeatedly,
	 * and each call takes a snapshot of the current fields.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelsipMapAddress source) {
			return new Builder(source);
		}

		/**
		 * Parses each field from its own key and sets it only when parsing yields an explicit or
		 * present value, so a missing or unparseable entry leaves the builder's default. For
		 * example, a store holding only iriTemplate yields a builder whose other eleven fields are
		 * still empty or default.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Flags are parsed straight into a defaultable, which is passed to the setter as is,
			// rather than unwrapped like the ELIN mode below.
			final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags = PbFlagSet.parseDefaultable(
					store.getValue(Values.FLAGS.getAddress()), TelsipMapAddressFlag.values(), TelsipMapAddressFlag.class);
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}
			final PbOptional<SipsnIri> iriTemplate = SipsnIri.fromString(store.getValue(Values.IRI_TEMPLATE.getAddress()));
			if (iriTemplate.isPresent()) {
				builder.setIriTemplate(iriTemplate);
			}
			final PbOptional<SipsnIri> localIriTemplate = SipsnIri.fromString(store.getValue(Values.LOCAL_IRI_TEMPLATE.getAddress()));
			if (localIriTemplate.isPresent()) {
				builder.setLocalIriTemplate(localIriTemplate);
			}
			final PbOptional<SipsnIri> remoteIriTemplate = SipsnIri.fromString(store.getValue(Values.REMOTE_IRI_TEMPLATE.getAddress()));
			if (remoteIriTemplate.isPresent()) {
				builder.setRemoteIriTemplate(remoteIriTemplate);
			}
			final PbOptional<CsObjectRecordName> incomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.INCOMING_REWRITE_DOMAIN_NAME.getAddress()));
			if (incomingRewriteDomainName.isPresent()) {
				builder.setIncomingRewriteDomainName(incomingRewriteDomainName);
			}
			final PbOptional<CsObjectRecordName> outgoingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.OUTGOING_REWRITE_DOMAIN_NAME.getAddress()));
			if (outgoingRewriteDomainName.isPresent()) {
				builder.setOutgoingRewriteDomainName(outgoingRewriteDomainName);
			}
			final PbOptional<TelsipMapAddressElinSipgeoMode> elinSipgeoMode = TelsipMapAddressElinSipgeoMode.fromString(store.getValue(Values.ELIN_MODE.getAddress()));
			if (elinSipgeoMode.isPresent()) {
				// The mode comes back as an optional and is stored as an explicit value, even when
				// it equals ELIN_MODE_DEFAULT.
				builder.setElinSipgeoMode(elinSipgeoMode.get());
			}
			final PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName = CsObjectRecordName.fromString(store.getValue(Values.ELIN_INCOMING_REWRITE_DOMAIN_NAME.getAddress()));
			if (elinSipgeoIncomingRewriteDomainName.isPresent()) {
				builder.setElinSipgeoIncomingRewriteDomainName(elinSipgeoIncomingRewriteDomainName);
			}
			// Tag sets are kept as raw strings in the store and decoded only when a value is
			// present.
			final PbOptional<String> tagSetAnonymousStr = store.getValue(Values.TAG_SET_ANONYMOUS.getAddress());
			if (tagSetAnonymousStr.isPresent()) {
				builder.setTagSetAnonymous(PbTagSet.decode(tagSetAnonymousStr.get()));
			}
			final PbOptional<String> tagSetUserPhoneStr = store.getValue(Values.TAG_SET_USER_PHONE.getAddress());
			if (tagSetUserPhoneStr.isPresent()) {
				builder.setTagSetUserPhone(PbTagSet.decode(tagSetUserPhoneStr.get()));
			}
			final PbOptional<String> tagSetUserIpStr = store.getValue(Values.TAG_SET_USER_IP.getAddress());
			if (tagSetUserIpStr.isPresent()) {
				builder.setTagSetUserIp(PbTagSet.decode(tagSetUserIpStr.get()));
			}
			final PbOptional<String> tagSetUserGsmrStr = store.getValue(Values.TAG_SET_USER_GSMR.getAddress());
			if (tagSetUserGsmrStr.isPresent()) {
				builder.setTagSetUserGsmr(PbTagSet.decode(tagSetUserGsmrStr.get()));
			}
			return builder;
		}

		private PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags;
		private PbOptional<SipsnIri> iriTemplate;
		private PbOptional<SipsnIri> localIriTemplate;
		private PbOptional<SipsnIri> remoteIriTemplate;
		private PbOptional<CsObjectRecordName> incomingRewriteDomainName;
		private PbOptional<CsObjectRecordName> outgoingRewriteDomainName;
		private PbDefaultable<TelsipMapAddressElinSipgeoMode> elinSipgeoMode;
		private PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName;
		private PbDefaultable<PbTagSet> tagSetAnonymous;
		private PbDefaultable<PbTagSet> tagSetUserPhone;
		private PbDefaultable<PbTagSet> tagSetUserIp;
		private PbDefaultable<PbTagSet> tagSetUserGsmr;

		/**
		 * Sets every field to empty or default, so building straight away gives an instance equal
		 * field by field to DEFAULT_INSTANCE.
		 */
		private Builder() {
			super();
			this.flags = PbDefaultable.getDefault();
			this.iriTemplate = PbOptional.empty();
			this.localIriTemplate = PbOptional.empty();
			this.remoteIriTemplate = PbOptional.empty();
			this.incomingRewriteDomainName = PbOptional.empty();
			this.outgoingRewriteDomainName = PbOptional.empty();
			this.elinSipgeoMode = PbDefaultable.getDefault();
			this.elinSipgeoIncomingRewriteDomainName = PbOptional.empty();
			this.tagSetAnonymous = PbDefaultable.getDefault();
			this.tagSetUserPhone = PbDefaultable.getDefault();
			this.tagSetUserIp = PbDefaultable.getDefault();
			this.tagSetUserGsmr = PbDefaultable.getDefault();
		}

		/**
		 * Shares the source's wrapper references; the instance's own fields are final, so editing
		 * the builder leaves the source unchanged.
		 */
		private Builder(final TelsipMapAddress source) {
			super();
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

		public PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> getFlags() {
			return this.flags;
		}

		/**
		 * Passing PbDefaultable.getDefault() resets the field, and store() then writes it only
		 * when defaults are included.
		 */
		public Builder setFlags(final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Wraps the set as an explicit value, so even a set equal to FLAGS_DEFAULT is treated as
		 * non-default and store() writes it.
		 */
		public Builder setFlags(final PbFlagSet<TelsipMapAddressFlag> flags) {
			return setFlags(PbDefaultable.of(flags));
		}

		/**
		 * The signature requires at least one flag; the rest are collected from the varargs into
		 * the same set.
		 */
		public Builder setFlags(final TelsipMapAddressFlag flag, final TelsipMapAddressFlag... flags) {
			return setFlags(PbFlagSet.of(flag, flags));
		}

		public PbOptional<SipsnIri> getIriTemplate() {
			return this.iriTemplate;
		}

		/**
		 * Passing PbOptional.empty() clears the template, so store() will omit its key.
		 */
		public Builder setIriTemplate(final PbOptional<SipsnIri> iriTemplate) {
			PbArguments.checkNotNull(iriTemplate, "iriTemplate");
			this.iriTemplate = iriTemplate;
			return this;
		}

		public Builder setIriTemplate(final SipsnIri iriTemplate) {
			return setIriTemplate(PbOptional.of(iriTemplate));
		}

		/**
		 * Parses the text with SipsnIri.newInstance before storing it as a present value.
		 */
		public Builder setIriTemplate(final String iriTemplate) {
			return setIriTemplate(SipsnIri.newInstance(iriTemplate));
		}

		public PbOptional<SipsnIri> getLocalIriTemplate() {
			return this.localIriTemplate;
		}

		public Builder setLocalIriTemplate(final PbOptional<SipsnIri> localIriTemplate) {
			PbArguments.checkNotNull(localIriTemplate, "localIriTemplate");
			this.localIriTemplate = localIriTemplate;
			return this;
		}

		public Builder setLocalIriTemplate(final SipsnIri localIriTemplate) {
			return setLocalIriTemplate(PbOptional.of(localIriTemplate));
		}

		public Builder setLocalIriTemplate(final String localIriTemplate) {
			return setLocalIriTemplate(SipsnIri.newInstance(localIriTemplate));
		}

		public PbOptional<SipsnIri> getRemoteIriTemplate() {
			return this.remoteIriTemplate;
		}

		public Builder setRemoteIriTemplate(final PbOptional<SipsnIri> remoteIriTemplate) {
			PbArguments.checkNotNull(remoteIriTemplate, "remoteIriTemplate");
			this.remoteIriTemplate = remoteIriTemplate;
			return this;
		}

		public Builder setRemoteIriTemplate(final SipsnIri remoteIriTemplate) {
			return setRemoteIriTemplate(PbOptional.of(remoteIriTemplate));
		}

		public Builder setRemoteIriTemplate(final String remoteIriTemplate) {
			return setRemoteIriTemplate(SipsnIri.newInstance(remoteIriTemplate));
		}

		public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName() {
			return this.incomingRewriteDomainName;
		}

		/**
		 * Passing PbOptional.empty() clears the name; the CsObjectRecordName overload below always
		 * makes it present.
		 */
		public Builder setIncomingRewriteDomainName(final PbOptional<CsObjectRecordName> incomingRewriteDomainName) {
			PbArguments.checkNotNull(incomingRewriteDomainName, "incomingRewriteDomainName");
			this.incomingRewriteDomainName = incomingRewriteDomainName;
			return this;
		}

		public Builder setIncomingRewriteDomainName(final CsObjectRecordName incomingRewriteDomainName) {
			return setIncomingRewriteDomainName(PbOptional.of(incomingRewriteDomainName));
		}

		public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName() {
			return this.outgoingRewriteDomainName;
		}

		public Builder setOutgoingRewriteDomainName(final PbOptional<CsObjectRecordName> outgoingRewriteDomainName) {
			PbArguments.checkNotNull(outgoingRewriteDomainName, "outgoingRewriteDomainName");
			this.outgoingRewriteDomainName = outgoingRewriteDomainName;
			return this;
		}

		public Builder setOutgoingRewriteDomainName(final CsObjectRecordName outgoingRewriteDomainName) {
			return setOutgoingRewriteDomainName(PbOptional.of(outgoingRewriteDomainName));
		}

		public PbDefaultable<TelsipMapAddressElinSipgeoMode> getElinSipgeoMode() {
			return this.elinSipgeoMode;
		}

		/**
		 * Passing PbDefaultable.getDefault() makes store() fall back to ELIN_MODE_DEFAULT.
		 */
		public Builder setElinSipgeoMode(final PbDefaultable<TelsipMapAddressElinSipgeoMode> elinSipgeoMode) {
			PbArguments.checkNotNull(elinSipgeoMode, "elinSipgeoMode");
			this.elinSipgeoMode = elinSipgeoMode;
			return this;
		}

		public Builder setElinSipgeoMode(final TelsipMapAddressElinSipgeoMode elinSipgeoMode) {
			return setElinSipgeoMode(PbDefaultable.of(elinSipgeoMode));
		}

		public PbOptional<CsObjectRecordName> getElinSipgeoIncomingRewriteDomainName() {
			return this.elinSipgeoIncomingRewriteDomainName;
		}

		/**
		 * Passing PbOptional.empty() clears the name, so store() will omit its key.
		 */
		public Builder setElinSipgeoIncomingRewriteDomainName(final PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName) {
			PbArguments.checkNotNull(elinSipgeoIncomingRewriteDomainName, "elinSipgeoIncomingRewriteDomainName");
			this.elinSipgeoIncomingRewriteDomainName = elinSipgeoIncomingRewriteDomainName;
			return this;
		}

		public Builder setElinSipgeoIncomingRewriteDomainName(final CsObjectRecordName elinSipgeoIncomingRewriteDomainName) {
			return setElinSipgeoIncomingRewriteDomainName(PbOptional.of(elinSipgeoIncomingRewriteDomainName));
		}

		public PbDefaultable<PbTagSet> getTagSetAnonymous() {
			return this.tagSetAnonymous;
		}

		/**
		 * The parameter is named tagAnonymous, and that name appears in the null-check message.
		 */
		public Builder setTagSetAnonymous(final PbDefaultable<PbTagSet> tagAnonymous) {
			PbArguments.checkNotNull(tagAnonymous, "tagAnonymous");
			this.tagSetAnonymous = tagAnonymous;
			return this;
		}

		/**
		 * Wraps the set as an explicit value, so store() writes it even when defaults are
		 * excluded.
		 */
		public Builder setTagSetAnonymous(final PbTagSet tagAnonymous) {
			return setTagSetAnonymous(PbDefaultable.of(tagAnonymous));
		}

		public PbDefaultable<PbTagSet> getTagSetUserPhone() {
			return this.tagSetUserPhone;
		}

		public Builder setTagSetUserPhone(final PbDefaultable<PbTagSet> tagSetUserPhone) {
			PbArguments.checkNotNull(tagSetUserPhone, "tagSetUserPhone");
			this.tagSetUserPhone = tagSetUserPhone;
			return this;
		}

		public Builder setTagSetUserPhone(final PbTagSet tagSetUserPhone) {
			return setTagSetUserPhone(PbDefaultable.of(tagSetUserPhone));
		}

		public PbDefaultable<PbTagSet> getTagSetUserIp() {
			return this.tagSetUserIp;
		}

		public Builder setTagSetUserIp(final PbDefaultable<PbTagSet> tagSetUserIp) {
			PbArguments.checkNotNull(tagSetUserIp, "tagSetUserIp");
			this.tagSetUserIp = tagSetUserIp;
			return this;
		}

		public Builder setTagSetUserIp(final PbTagSet tagSetUserIp) {
			return setTagSetUserIp(PbDefaultable.of(tagSetUserIp));
		}

		public PbDefaultable<PbTagSet> getTagSetUserGsmr() {
			return this.tagSetUserGsmr;
		}

		/**
		 * Passing PbDefaultable.getDefault() makes store() fall back to TAG_SET_USER_GSMR_DEFAULT.
		 */
		public Builder setTagSetUserGsmr(final PbDefaultable<PbTagSet> tagSetUserGsmr) {
			PbArguments.checkNotNull(tagSetUserGsmr, "tagSetUserGsmr");
			this.tagSetUserGsmr = tagSetUserGsmr;
			return this;
		}

		public Builder setTagSetUserGsmr(final PbTagSet tagSetUserGsmr) {
			return setTagSetUserGsmr(PbDefaultable.of(tagSetUserGsmr));
		}

		/**
		 * Each call creates a new instance that shares this builder's current wrapper references.
		 */
		public TelsipMapAddress build() {
			return new TelsipMapAddress(this);
		}

		/**
		 * Builds a temporary instance on each call and stores that.
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		/**
		 * Builds a fresh instance on each call, so the result follows the current field values; a
		 * builder's hash changes when it is edited after being placed in a hashed collection.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Maps each field to the key it is stored under; store(), Builder.restore and
	 * restoreUnknownOptions all go through these addresses. Renaming a string changes the stored
	 * key, so stores written with the old key no longer restore that field.
	 */
	private static enum Values implements PbStoreField {
		FLAGS("flags"), IRI_TEMPLATE("iriTemplate"), LOCAL_IRI_TEMPLATE("localIriTemplate"), REMOTE_IRI_TEMPLATE("remoteIriTemplate"), INCOMING_REWRITE_DOMAIN_NAME(
				"incomingRewriteDomainName"), OUTGOING_REWRITE_DOMAIN_NAME("outgoingRewriteDomainName"), ELIN_MODE("elinSipgeoMode"), ELIN_INCOMING_REWRITE_DOMAIN_NAME(
						"elinSipgeoIncomingRewriteDomainName"), TAG_SET_ANONYMOUS("tagSetAnonymous"), TAG_SET_USER_PHONE("tagSetUserPhone"), TAG_SET_USER_IP(
								"tagSetUserIp"), TAG_SET_USER_GSMR("tagSetUserGsmr");

		private final PbStoreAddress address;

		/**
		 * Builds the PbStoreAddress once per constant, so every lookup reuses the same address
		 * object.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	};

	/**
	 * The flag set that store() substitutes when flags is left at default; it contains five flags.
	 */
	private static final PbFlagSet<TelsipMapAddressFlag> FLAGS_DEFAULT = PbFlagSet.of(TelsipMapAddressFlag.SIP_USER, TelsipMapAddressFlag.TEL_GLOBAL_NUMBER, TelsipMapAddressFlag.TEL_LOCAL_NUMBER,
			TelsipMapAddressFlag.TEL_REMOVE_VISUAL_SEPARATORS, TelsipMapAddressFlag.DISPLAY_NAME);

	/**
	 * Declared after the other static defaults in textual order; its construction reads none of
	 * them, because a fresh builder holds only empty and default wrappers.
	 */
	private static final TelsipMapAddress DEFAULT_INSTANCE = new TelsipMapAddress(Builder.newInstance());

	/**
	 * Wrappers are never null; absence is expressed through PbOptional and PbDefaultable instead.
	 */
	private final PbDefaultable<PbFlagSet<TelsipMapAddressFlag>> flags;
	private final PbOptional<SipsnIri> iriTemplate;
	private final PbOptional<SipsnIri> localIriTemplate;
	private final PbOptional<SipsnIri> remoteIriTemplate;
	private final PbOptional<CsObjectRecordName> incomingRewriteDomainName;
	private final PbOptional<CsObjectRecordName> outgoingRewriteDomainName;
	private final PbDefaultable<TelsipMapAddressElinSipgeoMode> elinSipgeoMode;
	private final PbOptional<CsObjectRecordName> elinSipgeoIncomingRewriteDomainName;
	private final PbDefaultable<PbTagSet> tagSetAnonymous;
	private final PbDefaultable<PbTagSet> tagSetUserPhone;
	private final PbDefaultable<PbTagSet> tagSetUserIp;
	private final PbDefaultable<PbTagSet> tagSetUserGsmr;

	/**
	 * Lazily cached hashCode result; zero means it has not been computed yet.
	 */
	private int hash;

}
