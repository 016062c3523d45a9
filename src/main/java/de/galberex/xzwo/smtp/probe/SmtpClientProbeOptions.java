/*
 * Holds the immutable settings for an SMTP client probe: optional nested option groups, the
 * required client and message options, an optional peer-certificate flag and a maximum duration
 * that falls back to 10 seconds. Instances are only made through the nested Builder, which can
 * start fresh with defaults, copy an existing instance through newBuilder, or be filled from a
 * PbStore by restore. store writes the settings into a PbStore under the addresses named by the
 * two private enums, and restore reads the same addresses back. Equality and hashing cover all
 * seven settings, and the Builder compares by building an instance.
 */
package de.galberex.xzwo.smtp.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.message.SmtpMessageOptions;

public class SmtpClientProbeOptions {

	/**
	 * The probe subject and HTML body are only exposed through the static getters below; nothing
	 * in this class puts them into the message options.
	 */
	private static final String DEFAULT_PROBE_SUBJECT = "SMTP client probe success";
	private static final String DEFAULT_PROBE_BODY = "<!DOCTYPE html>" //
			+ "<html lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">" //
			+ "\t<head>" //
			+ "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" //
			+ "\t</head>" //
			+ "\t<body>" //
			+ "\t\tHello,<br/>" //
			+ "\t\tif you received this message your SMTP client is correctly configured!" //
			+ "\t</body>" //
			+ "</html>";
	/**
	 * Static fields initialise in textual order, so this instance is created while
	 * DEFAULT_MAX_DURATION_SECONDS is still null. That works because the Builder constructor never
	 * reads it, and store only resolves the default when it is called.
	 */
	private static final SmtpClientProbeOptions DEFAULT_INSTANCE = new SmtpClientProbeOptions(Builder.newInstance());
	/**
	 * Value that store writes for an unset maxDurationSeconds when defaults are requested.
	 */
	private static final PbIntUnsigned DEFAULT_MAX_DURATION_SECONDS = PbIntUnsigned.valueOf(10);

	public static PbIntUnsigned getMaxDurationSecondsDefault() {
		return DEFAULT_MAX_DURATION_SECONDS;
	}

	public static final String getProbeSubjectDefault() {
		return DEFAULT_PROBE_SUBJECT;
	}

	public static final String getProbeBodyDefault() {
		return DEFAULT_PROBE_BODY;
	}

	public static SmtpClientProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SmtpClientProbeOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Keys of the nested stores; restore reads exactly these keys, so renaming one means data
	 * stored under the old key is no longer read.
	 */
	private enum Stores implements PbStoreField {
		IN_OPTIONS("inOptions"), //
		INS_STACK_OPTIONS("insStackOptions"), //
		CRY_X509_STACK_OPTIONS("cryX509StackOptions"), //
		SMTP_CLIENT_OPTIONS("smtpClientOptions"), //
		MESSAGE("message");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys of the plain values, kept apart from the nested stores because they are written with
	 * setValue or setValueBool rather than setStore.
	 */
	private enum Values implements PbStoreField {
		READ_PEER_CERTIFICATE("readPeerCertificate"), //
		MAX_DURATION_SECONDS("maxDurationSeconds");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * An empty optional means the part is left out of the store entirely, whereas
	 * smtpClientOptions and message are never optional and are always written.
	 */
	private final PbOptional<InOptions> inOptions;
	private final PbOptional<InsStackOptions> insStackOptions;
	private final PbOptional<CryX509StackOptions> cryX509StackOptions;
	private final SmtpClientOptions smtpClientOptions;
	private final PbOptional<Boolean> readPeerCertificate;
	/**
	 * Unset means the builder left it at PbDefaultable.getDefault(), and store then resolves it
	 * through getMaxDurationSecondsDefault().
	 */
	private final PbDefaultable<PbIntUnsigned> maxDurationSeconds;
	private final SmtpMessageOptions message;
	/**
	 * Cached hash code, where 0 means not yet computed, so a settings set whose hash really is 0
	 * is recomputed on each call.
	 */
	private int hash;

	private SmtpClientProbeOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.inOptions = builder.inOptions;
		this.insStackOptions = builder.insStackOptions;
		this.cryX509StackOptions = builder.cryX509StackOptions;
		this.smtpClientOptions = builder.smtpClientOptions;
		this.readPeerCertificate = builder.readPeerCertificate;
		this.maxDurationSeconds = builder.maxDurationSeconds;
		this.message = builder.message;
	}

	/**
	 * Builds a new PbStore from the present parts. includeDefaults is passed on to every nested
	 * store call and also decides whether an unset duration is written, while includePrivateData
	 * is passed only to the certificate, client and message options. Example: for the default
	 * instance with includeDefaults false the store holds only the client and message options, and
	 * with true it also holds maxDurationSeconds = 10.
	 */
	public PbStore store(final boolean includeDefaults, //
			final boolean includePrivateData, //
			final CsConfigurationVariant variant) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (inOptions.isPresent()) {
			storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), //
					inOptions.get().store(includeDefaults));
		}
		if (insStackOptions.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), //
					insStackOptions.get().store(includeDefaults));
		}
		if (cryX509StackOptions.isPresent()) {
			storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), //
					cryX509StackOptions.get().store(includeDefaults, includePrivateData));
		}
		storeBuilder.setStore(Stores.SMTP_CLIENT_OPTIONS.getAddress(), //
				smtpClientOptions.store(includeDefaults, includePrivateData));
		// The flag is written only when set, whatever includeDefaults says, since there is no
		// default value to write for it.
		if (readPeerCertificate.isPresent()) {
			storeBuilder.setValueBool(Values.READ_PEER_CERTIFICATE.getAddress(), //
					readPeerCertificate.get());
		}
		// Written when set explicitly, or when defaults are requested, in which case orDefault
		// supplies 10 for an unset value.
		if (!maxDurationSeconds.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.MAX_DURATION_SECONDS.getAddress(), //
					maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()));
		}
		storeBuilder.setStore(Stores.MESSAGE.getAddress(), //
				message.store(includeDefaults, includePrivateData));
		return storeBuilder.build();
	}

	/**
	 * The builder starts from this instance's values. Its setters replace its own fields, so
	 * changes made through it leave this instance unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	public PbOptional<InOptions> getInOptions() {
		return inOptions;
	}

	public PbOptional<InsStackOptions> getInsStackOptions() {
		return insStackOptions;
	}

	public SmtpClientOptions getSmtpClientOptions() {
		return smtpClientOptions;
	}

	public PbOptional<Boolean> getReadPeerCertificate() {
		return readPeerCertificate;
	}

	public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
		return maxDurationSeconds;
	}

	public SmtpMessageOptions getMessage() {
		return this.message;
	}

	@Override
	public int hashCode() {
		// Combines all seven fields, in the same order that equals compares them, then caches the
		// result in hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + inOptions.hashCode();
			result = prime * result + insStackOptions.hashCode();
			result = prime * result + cryX509StackOptions.hashCode();
			result = prime * result + smtpClientOptions.hashCode();
			result = prime * result + readPeerCertificate.hashCode();
			result = prime * result + maxDurationSeconds.hashCode();
			result = prime * result + message.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SmtpClientProbeOptions)) {
			return false;
		}
		final SmtpClientProbeOptions other = (SmtpClientProbeOptions) obj;
		// Shortcut: when both hashes are already cached and differ, the objects cannot be equal.
		// An uncached side (0) skips this check and falls through to comparing the fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!inOptions.equals(other.inOptions)) {
			return false;
		}
		if (!insStackOptions.equals(other.insStackOptions)) {
			return false;
		}
		if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
			return false;
		}
		if (!smtpClientOptions.equals(other.smtpClientOptions)) {
			return false;
		}
		if (!readPeerCertificate.equals(other.readPeerCertificate)) {
			return false;
		}
		if (!maxDurationSeconds.equals(other.maxDurationSeconds)) {
			return false;
		}
		if (!message.equals(other.message)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Leaves out defaults and private data, so the text shows settings that differ from the
		// defaults plus the always-written client and message options.
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	/**
	 * Mutable builder whose fields start at the values the default instance carries. build creates
	 * a new immutable instance on every call, so one builder can be changed and built again.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SmtpClientProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Each part is set only if its entry exists. Otherwise the constructor default stays in
		 * place.
		 */
		public static Builder restore(final PbStore store) {
			// A missing entry is not an error; an empty store yields a builder equal to
			// newInstance().
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> inOptions = store.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptions.isPresent()) {
				builder.setInOptions(InOptions.restore(inOptions.get()));
			}
			final PbOptional<PbStore> insStackOptions = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (insStackOptions.isPresent()) {
				builder.setInsStackOptions(InsStackOptions.restore(insStackOptions.get()));
			}
			final PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
			if (cryX509StackOptionsStore.isPresent()) {
				builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
			}
			final PbOptional<PbStore> smtpClientOptions = store.getStore(Stores.SMTP_CLIENT_OPTIONS.getAddress());
			if (smtpClientOptions.isPresent()) {
				builder.setSmtpClientOptions(SmtpClientOptions.restore(smtpClientOptions.get()));
			}
			final PbOptional<Boolean> readPeerCertificate = store.getValueBool(Values.READ_PEER_CERTIFICATE.getAddress());
			if (readPeerCertificate.isPresent()) {
				// The optional is passed on as is, which matches calling the Boolean overload with
				// its value.
				builder.setReadPeerCertificate(readPeerCertificate);
			}
			// getValueInt yields an optional, which fromInt turns into an optional unsigned value.
			// An absent entry leaves the duration unset rather than setting it to 10, so a later
			// store without defaults still omits it.
			final PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
			if (maxDurationSeconds.isPresent()) {
				builder.setMaxDurationSeconds(maxDurationSeconds.get());
			}
			final PbOptional<PbStore> message = store.getStore(Stores.MESSAGE.getAddress());
			if (message.isPresent()) {
				builder.setMessage(SmtpMessageOptions.restore(message.get()));
			}
			return builder;
		}

		private PbOptional<InOptions> inOptions;
		private PbOptional<InsStackOptions> insStackOptions;
		private PbOptional<CryX509StackOptions> cryX509StackOptions;
		private SmtpClientOptions smtpClientOptions;
		private PbOptional<Boolean> readPeerCertificate;
		private PbDefaultable<PbIntUnsigned> maxDurationSeconds;
		private SmtpMessageOptions message;

		/**
		 * Defaults: optional parts empty, client and message options set to their own default
		 * instances, and duration unset.
		 */
		private Builder() {
			inOptions = PbOptional.empty();
			insStackOptions = PbOptional.empty();
			cryX509StackOptions = PbOptional.empty();
			smtpClientOptions = SmtpClientOptions.getDefaultInstance();
			readPeerCertificate = PbOptional.empty();
			maxDurationSeconds = PbDefaultable.getDefault();
			message = SmtpMessageOptions.getDefaultInstance();
		}

		/**
		 * Copies references only, and each setter replaces a whole field, so setting a value here
		 * does not change the source.
		 */
		private Builder(final SmtpClientProbeOptions source) {
			PbArguments.checkNotNull(source, "source");
			inOptions = source.inOptions;
			insStackOptions = source.insStackOptions;
			cryX509StackOptions = source.cryX509StackOptions;
			smtpClientOptions = source.smtpClientOptions;
			readPeerCertificate = source.readPeerCertificate;
			maxDurationSeconds = source.maxDurationSeconds;
			message = source.message;
		}

		public SmtpClientProbeOptions build() {
			return new SmtpClientProbeOptions(this);
		}

		/**
		 * Builds a temporary instance only to serialise it, taking the same parameters as the
		 * instance store method.
		 */
		public PbStore store(final boolean includeDefaults, //
				final boolean includePrivateData, //
				final CsConfigurationVariant variant) {
			return build().store(includeDefaults, includePrivateData, variant);
		}

		public PbOptional<InOptions> getInOptions() {
			return inOptions;
		}

		/**
		 * Passing PbOptional.empty() removes the part again, so store leaves it out.
		 */
		public Builder setInOptions(final PbOptional<InOptions> inOptions) {
			PbArguments.checkNotNull(inOptions, "inOptions");
			this.inOptions = inOptions;
			return this;
		}

		public Builder setInOptions(final InOptions inOptions) {
			return setInOptions(PbOptional.of(inOptions));
		}

		public PbOptional<InsStackOptions> getInsStackOptions() {
			return insStackOptions;
		}

		public Builder setInsStackOptions(final PbOptional<InsStackOptions> insStackOptions) {
			PbArguments.checkNotNull(insStackOptions, "insStackOptions");
			this.insStackOptions = insStackOptions;
			return this;
		}

		public Builder setInsStackOptions(final InsStackOptions insStackOptions) {
			return setInsStackOptions(PbOptional.of(insStackOptions));
		}

		public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
			return cryX509StackOptions;
		}

		public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> cryX509StackOptions) {
			PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
			this.cryX509StackOptions = cryX509StackOptions;
			return this;
		}

		public Builder setCryX509StackOptions(final CryX509StackOptions cryX509StackOptions) {
			return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
		}

		public SmtpClientOptions getSmtpClientOptions() {
			return smtpClientOptions;
		}

		public Builder setSmtpClientOptions(final SmtpClientOptions smtpClientOptions) {
			PbArguments.checkNotNull(smtpClientOptions, "smtpClientOptions");
			this.smtpClientOptions = smtpClientOptions;
			return this;
		}

		public PbOptional<Boolean> getReadPeerCertificate() {
			return readPeerCertificate;
		}

		public Builder setReadPeerCertificate(final PbOptional<Boolean> readPeerCertificate) {
			PbArguments.checkNotNull(readPeerCertificate, "readPeerCertificate");
			this.readPeerCertificate = readPeerCertificate;
			return this;
		}

		public Builder setReadPeerCertificate(final Boolean readPeerCertificate) {
			return setReadPeerCertificate(PbOptional.of(readPeerCertificate));
		}

		public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
			return maxDurationSeconds;
		}

		/**
		 * Passing PbDefaultable.getDefault() returns the duration to unset, so store writes 10
		 * only when defaults are included.
		 */
		public Builder setMaxDurationSeconds(final PbDefaultable<PbIntUnsigned> maxDurationSeconds) {
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}

		public Builder setMaxDurationSeconds(final PbIntUnsigned maxDurationSeconds) {
			return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
		}

		public SmtpMessageOptions getMessage() {
			return this.message;
		}

		public Builder setMessage(final SmtpMessageOptions message) {
			PbArguments.checkNotNull(message, "message");
			this.message = message;
			return this;
		}

		/**
		 * Builds an instance on every call and hashes that, so builders with the same settings
		 * hash alike. Nothing is cached because the builder can still change.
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
			// Equality is by built value, not by builder identity, so two separately filled
			// builders with the same settings are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
