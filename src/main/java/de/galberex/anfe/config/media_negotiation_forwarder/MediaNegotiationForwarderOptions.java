package de.galberex.anfe.config.media_negotiation_forwarder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.mns.forwarder.MnsForwarderOptions;

public final class MediaNegotiationForwarderOptions {
	/**
	 * Built from an untouched builder, so every Defaultable field is at default, the name is empty
	 * and the unknown store is the empty instance.
	 */
	private static final MediaNegotiationForwarderOptions DEFAULT_INSTANCE = new MediaNegotiationForwarderOptions(Builder.newInstance());

	/* *
	 * Gets the default instance.
	 *
	 * @return the default instance.
	 */
	public static MediaNegotiationForwarderOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/* *
	 * Restore a instance from the specified store.
	 *
	 * @param store the store to restore from.
	 * @return the built instance.
	 */
	public static MediaNegotiationForwarderOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/* *
	 * Constructs an options object from xzwo options.
	 *
	 * @param options the xzwo options.
	 * @return the anfe options.
	 */
	public static MediaNegotiationForwarderOptions fromXzwo(final MnsForwarderOptions options) {
		return Builder.fromXzwo(options).build();
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#MODE} if not set.
	 *
	 * @return the configured value or default.
	 */
	public static MnsForwarderMode getModeDefault() {
		return MnsForwarderOptions.getModeDefault();
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA} if not set.
	 *
	 * @return the configured value or default.
	 */
	public static boolean getForwardNullSdpMediaDefault() {
		return MnsForwarderOptions.getForwardNullSdpMediaDefault();
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC} if not set.
	 *
	 * @return the configured value or default.
	 */
	public static boolean getForwardSsrcDefault() {
		return MnsForwarderOptions.getForwardSsrcDefault();
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP} if not set.
	 *
	 * @return the configured value or default.
	 */
	public static boolean getForwardRtcpDefault() {
		return MnsForwarderOptions.getForwardRtcpDefault();
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT} if not set.
	 *
	 * @return the configured value or default.
	 */
	public static PbIntUnsigned getPassthroughInitialActivityTimeoutDefault() {
		return MnsForwarderOptions.getPassthroughInitialActivityTimeoutDefault();
	}

	private final PbDefaultable<MnsForwarderMode> mode;
	private final PbDefaultable<Boolean> forwardNullSdpMedia;
	private final PbDefaultable<Boolean> forwardSsrc;
	private final PbDefaultable<Boolean> forwardRtcp;
	private final PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout;
	private final PbOptional<CsObjectRecordName> mediaTranscodingOptionsName;
	/**
	 * Options that are not modelled as typed fields are kept here so that store() can write them
	 * back unchanged.
	 */
	private final PbStore unknownOptions;

	private int hash;

	/**
	 * Takes the builder's current references as they are. Every builder setter rejects null, so
	 * none of these fields can be null, and hashCode and equals rely on that.
	 */
	private MediaNegotiationForwarderOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.mode = builder.mode;
		this.forwardNullSdpMedia = builder.forwardNullSdpMedia;
		this.forwardSsrc = builder.forwardSsrc;
		this.forwardRtcp = builder.forwardRtcp;
		this.passthroughInitialActivityTimeout = builder.passthroughInitialActivityTimeout;
		this.mediaTranscodingOptionsName = builder.mediaTranscodingOptionsName;
		this.unknownOptions = builder.unknownOptions;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#MODE}.
	 *
	 * @return the configured value or {@code default}.
	 */
	public PbDefaultable<MnsForwarderMode> getMode() {
		return this.mode;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA}.
	 *
	 * @return the configured value or {@code default}.
	 */
	public PbDefaultable<Boolean> getForwardNullSdpMedia() {
		return this.forwardNullSdpMedia;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC}.
	 *
	 * @return the configured value or {@code default}.
	 */
	public PbDefaultable<Boolean> getForwardSsrc() {
		return this.forwardSsrc;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP}.
	 *
	 * @return the configured value or {@code default}.
	 */
	public PbDefaultable<Boolean> getForwardRtcp() {
		return this.forwardRtcp;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT}.
	 *
	 * @return the configured value or {@code default}.
	 */
	public PbDefaultable<PbIntUnsigned> getPassthroughInitialActivityTimeout() {
		return this.passthroughInitialActivityTimeout;
	}

	/* *
	 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#MEDIA_TRANSCODING_OPTIONS_NAME}.
	 *
	 * @return the configured value or none.
	 */
	public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsName() {
		return this.mediaTranscodingOptionsName;
	}

	/* *
	 * Gets the unknown (unparsed) store-options from parsing.
	 *
	 * @return the store with unparsed (not exactly named) options.
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/* *
	 * Constructs a store representation.
	 *
	 * @param withDefaults {@code true} store also specified default values; {@code false} otherwise.
	 * @return the store.
	 */
	public PbStore store(final boolean withDefaults) {
		final PbStore.Builder b = PbStore.Builder.newInstance();

		// add values with value same than default branches
		if (!this.mode.isDefault() || withDefaults) {
			b.setValue(Values.MODE.getAddress(), this.mode.orDefault(getModeDefault()));
		}
		if (!this.forwardNullSdpMedia.isDefault() || withDefaults) {
			b.setValue(Values.FORWARD_NULL_SDP_MEDIA.getAddress(), this.forwardNullSdpMedia.orDefault(getForwardNullSdpMediaDefault()));
		}
		if (!this.forwardSsrc.isDefault() || withDefaults) {
			b.setValue(Values.FORWARD_SSRC.getAddress(), this.forwardSsrc.orDefault(getForwardSsrcDefault()));
		}
		if (!this.forwardRtcp.isDefault() || withDefaults) {
			b.setValue(Values.FORWARD_RTCP.getAddress(), this.forwardRtcp.orDefault(getForwardRtcpDefault()));
		}
		if (!this.passthroughInitialActivityTimeout.isDefault() || withDefaults) {
			// The count is stored as a plain int. Restore reads it back through Count.fromInt,
			// which yields a value only when the int is accepted there.
			b.setValueInt(Values.PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT.getAddress(), this.passthroughInitialActivityTimeout.orDefault(getPassthroughInitialActivityTimeoutDefault()).intValue());
		}
		// This name has no default, so it is written only when present and withDefaults has no
		// effect on it.
		if (this.mediaTranscodingOptionsName.isPresent()) {
			b.setValue(Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress(), this.mediaTranscodingOptionsName.get());
		}

		// The unknown options are merged last, so they can never be mistaken for typed fields.
		// Restore deletes every known address from them, so on that path they cannot collide with
		// the typed keys written above. A store passed directly to setUnknownOptions gets no such
		// cleanup.
		b.merge(this.unknownOptions, true);

		return b.build();
	}

	/**
	 * Returns a builder rather than a finished object so that callers can adjust xzwo-only
	 * settings before building. The Defaultable wrappers are passed through as they are, so
	 * default versus explicit is kept on the xzwo side.
	 */
	public MnsForwarderOptions.Builder toXzwoBuilder() {
		final MnsForwarderOptions.Builder b = MnsForwarderOptions.Builder.newInstance()
			.setMode(this.mode)
			.setForwardNullSdpMedia(this.forwardNullSdpMedia)
			.setForwardSsrc(this.forwardSsrc)
			.setForwardRtcp(this.forwardRtcp)
			.setPassthroughInitialActivityTimeout(this.passthroughInitialActivityTimeout)
			.setMediaPumpDomainName(this.mediaTranscodingOptionsName)
			.setUnknownOptions(this.unknownOptions);
		return b;
	}

	public MnsForwarderOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	/* *
	 * Constructs a new builder for this instance.
	 *
	 * @return the new builder.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-volatile field. A race between threads
		// is harmless: every thread computes the same value from final fields, and a thread that
		// still sees 0 just recomputes it. If the real hash comes out as 0, it is recomputed on
		// every call, which costs time but stays correct.
		int h = this.hash;

		if (h == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.mode.hashCode();
			result = prime * result + this.forwardNullSdpMedia.hashCode();
			result = prime * result + this.forwardSsrc.hashCode();
			result = prime * result + this.forwardRtcp.hashCode();
			result = prime * result + this.passthroughInitialActivityTimeout.hashCode();
			result = prime * result + this.mediaTranscodingOptionsName.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			h = result;
			// Only the finished result is written to the cache. Writing the partial results into
			// this.hash would let a concurrent equals compare a half-built hash.
			this.hash = result;
		}

		return h;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MediaNegotiationForwarderOptions)) {
			return false;
		}
		final MediaNegotiationForwarderOptions other = (MediaNegotiationForwarderOptions)obj;
		// Cached hashes are compared only when both sides are non-zero, because zero means "not
		// yet computed". When both are present and differ, the objects cannot be equal, so the
		// field-by-field comparison is skipped. This holds only while hashCode stays a pure
		// function of the same fields that equals compares.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.mode.equals(other.mode)) {
			return false;
		}
		if (!this.forwardNullSdpMedia.equals(other.forwardNullSdpMedia)) {
			return false;
		}
		if (!this.forwardSsrc.equals(other.forwardSsrc)) {
			return false;
		}
		if (!this.forwardRtcp.equals(other.forwardRtcp)) {
			return false;
		}
		if (!this.passthroughInitialActivityTimeout.equals(other.passthroughInitialActivityTimeout)) {
			return false;
		}
		if (!this.mediaTranscodingOptionsName.equals(other.mediaTranscodingOptionsName)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	/**
	 * Only non-default values and unknown options are printed, so two instances can print the same
	 * way while equals tells them apart, for example an explicit value that matches the default
	 * versus the default itself.
	 */
	@Override
	public String toString() {
		return store(false).toString();
	}

	/**
	 * A mutable builder with no synchronization; it is not meant to be shared between threads. Its
	 * setters reject null wrappers.
	 */
	public static final class Builder {
		public static Builder newInstance() { return new Builder(); }

		/* *
		 * Constructs a new builder as copy of the specified instance.
		 *
		 * @param options the instance to initialize from.
		 * @return the constructed builder.
		 */
		public static Builder copyOf(final MediaNegotiationForwarderOptions options) {
			return new Builder(options);
		}

		/* *
		 * Restore a builder from the specified store.
		 *
		 * @param store the store to restore from.
		 * @return the restored builder.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder b = Builder.newInstance();
			final PbStore.Builder unknown = store.newBuilder();

			// remove all fields known by this from unknown
			for (final PbStoreField f : Values.values()) { unknown.delValue(f.getAddress()); }

			// A missing or unparsable value leaves the builder's field at default or empty, so
			// restore never fails on bad input. A malformed value is dropped, not kept: it has
			// already been removed from the unknown store above.
			PbOptional<MnsForwarderMode> mode = MnsForwarderMode.fromString(store.getValue(Values.MODE.getAddress()));
			if (mode.isPresent()) {
				b.setMode(mode.get());
			}
			PbOptional<Boolean> forwardNullSdpMedia = store.getValueBool(Values.FORWARD_NULL_SDP_MEDIA.getAddress());
			if (forwardNullSdpMedia.isPresent()) {
				b.setForwardNullSdpMedia(forwardNullSdpMedia.get());
			}
			PbOptional<Boolean> forwardSsrc = store.getValueBool(Values.FORWARD_SSRC.getAddress());
			if (forwardSsrc.isPresent()) {
				b.setForwardSsrc(forwardSsrc.get());
			}
			PbOptional<Boolean> forwardRtcp = store.getValueBool(Values.FORWARD_RTCP.getAddress());
			if (forwardRtcp.isPresent()) {
				b.setForwardRtcp(forwardRtcp.get());
			}
			PbOptional<PbIntUnsigned> passthroughInitialActivityTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT.getAddress()));
			if (passthroughInitialActivityTimeout.isPresent()) {
				b.setPassthroughInitialActivityTimeout(passthroughInitialActivityTimeout.get());
			}
			PbOptional<CsObjectRecordName> mediaTranscodingOptionsName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress()));
			if (mediaTranscodingOptionsName.isPresent()) {
				b.setMediaTranscodingOptionsName(mediaTranscodingOptionsName);
			}

			b.setUnknownOptions(unknown.build());

			return b;
		}

		/* *
		 * Constructs a new builder from the specified xzwo options.
		 *
		 * @param options the xzwo options to initialize from.
		 * @return the constructed builder.
		 */
		public static Builder fromXzwo(final MnsForwarderOptions options) {
			PbArguments.checkNotNull(options, "options");

			final Builder b = Builder.newInstance()
				.setMode(options.getMode())
				.setForwardNullSdpMedia(options.getForwardNullSdpMedia())
				.setForwardSsrc(options.getForwardSsrc())
				.setForwardRtcp(options.getForwardRtcp())
				.setPassthroughInitialActivityTimeout(options.getPassthroughInitialActivityTimeout())
				.setMediaTranscodingOptionsName(options.getMediaPumpDomainName())
				.setUnknownOptions(options.getUnknownOptions());
			return b;
		}

		private PbDefaultable<MnsForwarderMode> mode;
		private PbDefaultable<Boolean> forwardNullSdpMedia;
		private PbDefaultable<Boolean> forwardSsrc;
		private PbDefaultable<Boolean> forwardRtcp;
		private PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout;
		private PbOptional<CsObjectRecordName> mediaTranscodingOptionsName;
		private PbStore unknownOptions;

		private Builder() {
			this.mode = PbDefaultable.getDefault();
			this.forwardNullSdpMedia = PbDefaultable.getDefault();
			this.forwardSsrc = PbDefaultable.getDefault();
			this.forwardRtcp = PbDefaultable.getDefault();
			this.passthroughInitialActivityTimeout = PbDefaultable.getDefault();
			this.mediaTranscodingOptionsName = PbOptional.empty();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * The source's immutable wrappers and store are shared, not copied. Later setters replace
		 * references rather than changing the shared values.
		 */
		private Builder(final MediaNegotiationForwarderOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.mode = source.mode;
			this.forwardNullSdpMedia = source.forwardNullSdpMedia;
			this.forwardSsrc = source.forwardSsrc;
			this.forwardRtcp = source.forwardRtcp;
			this.passthroughInitialActivityTimeout = source.passthroughInitialActivityTimeout;
			this.mediaTranscodingOptionsName = source.mediaTranscodingOptionsName;
			this.unknownOptions = source.unknownOptions;
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#MODE}.
		 *
		 * @return the configured value or {@code default}.
		 */
		public PbDefaultable<MnsForwarderMode> getMode() {
			return this.mode;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#MODE}.
		 *
		 * @param mode the value to set or {@code default}.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setMode(final PbDefaultable<MnsForwarderMode> mode) {
			PbArguments.checkNotNull(mode, "mode");
			this.mode = mode;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#MODE}.
		 *
		 * @param mode the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setMode(final MnsForwarderMode mode) {
			return setMode(PbDefaultable.of(mode));
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA}.
		 *
		 * @return the configured value or {@code default}.
		 */
		public PbDefaultable<Boolean> getForwardNullSdpMedia() {
			return this.forwardNullSdpMedia;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA}.
		 *
		 * @param forwardNullSdpMedia the value to set or {@code default}.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardNullSdpMedia(final PbDefaultable<Boolean> forwardNullSdpMedia) {
			PbArguments.checkNotNull(forwardNullSdpMedia, "forwardNullSdpMedia");
			this.forwardNullSdpMedia = forwardNullSdpMedia;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA}.
		 *
		 * @param forwardNullSdpMedia the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardNullSdpMedia(final Boolean forwardNullSdpMedia) {
			return setForwardNullSdpMedia(PbDefaultable.of(forwardNullSdpMedia));
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_NULL_SDP_MEDIA}.
		 *
		 * @param forwardNullSdpMedia the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardNullSdpMedia(final boolean forwardNullSdpMedia) {
			return setForwardNullSdpMedia(PbDefaultable.of(forwardNullSdpMedia));
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC}.
		 *
		 * @return the configured value or {@code default}.
		 */
		public PbDefaultable<Boolean> getForwardSsrc() {
			return this.forwardSsrc;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC}.
		 *
		 * @param forwardSsrc the value to set or {@code default}.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardSsrc(final PbDefaultable<Boolean> forwardSsrc) {
			PbArguments.checkNotNull(forwardSsrc, "forwardSsrc");
			this.forwardSsrc = forwardSsrc;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC}.
		 *
		 * @param forwardSsrc the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardSsrc(final Boolean forwardSsrc) {
			return setForwardSsrc(PbDefaultable.of(forwardSsrc));
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_SSRC}.
		 *
		 * @param forwardSsrc the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardSsrc(final boolean forwardSsrc) {
			return setForwardSsrc(PbDefaultable.of(forwardSsrc));
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP}.
		 *
		 * @return the configured value or {@code default}.
		 */
		public PbDefaultable<Boolean> getForwardRtcp() {
			return this.forwardRtcp;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP}.
		 *
		 * @param forwardRtcp the value to set or {@code default}.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardRtcp(final PbDefaultable<Boolean> forwardRtcp) {
			PbArguments.checkNotNull(forwardRtcp, "forwardRtcp");
			this.forwardRtcp = forwardRtcp;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP}.
		 *
		 * @param forwardRtcp the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardRtcp(final Boolean forwardRtcp) {
			return setForwardRtcp(PbDefaultable.of(forwardRtcp));
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#FORWARD_RTCP}.
		 *
		 * @param forwardRtcp the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setForwardRtcp(final boolean forwardRtcp) {
			return setForwardRtcp(PbDefaultable.of(forwardRtcp));
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT}.
		 *
		 * @return the configured value or {@code default}.
		 */
		public PbDefaultable<PbIntUnsigned> getPassthroughInitialActivityTimeout() {
			return this.passthroughInitialActivityTimeout;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT}.
		 *
		 * @param passthroughInitialActivityTimeout the value to set or {@code default}.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setPassthroughInitialActivityTimeout(final PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout) {
			PbArguments.checkNotNull(passthroughInitialActivityTimeout, "passthroughInitialActivityTimeout");
			this.passthroughInitialActivityTimeout = passthroughInitialActivityTimeout;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT}.
		 *
		 * @param passthroughInitialActivityTimeout the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setPassthroughInitialActivityTimeout(final PbIntUnsigned passthroughInitialActivityTimeout) {
			return setPassthroughInitialActivityTimeout(PbDefaultable.of(passthroughInitialActivityTimeout));
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT}.
		 *
		 * @param passthroughInitialActivityTimeout the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setPassthroughInitialActivityTimeout(final int passthroughInitialActivityTimeout) {
			// Goes through Count.valueOf. Any range checks for negative or out-of-range ints
			// happen there.
			return setPassthroughInitialActivityTimeout(PbIntUnsigned.valueOf(passthroughInitialActivityTimeout));
		}

		/* *
		 * Gets the value for {@link MediaNegotiationForwarderOptions.Values#MEDIA_TRANSCODING_OPTIONS_NAME}.
		 *
		 * @return the configured value or none.
		 */
		public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsName() {
			return this.mediaTranscodingOptionsName;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#MEDIA_TRANSCODING_OPTIONS_NAME}.
		 *
		 * @param mediaTranscodingOptionsName the value to set or none.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setMediaTranscodingOptionsName(final PbOptional<CsObjectRecordName> mediaTranscodingOptionsName) {
			PbArguments.checkNotNull(mediaTranscodingOptionsName, "mediaTranscodingOptionsName");
			this.mediaTranscodingOptionsName = mediaTranscodingOptionsName;
			return this;
		}

		/* *
		 * Sets the value for {@link MediaNegotiationForwarderOptions.Values#MEDIA_TRANSCODING_OPTIONS_NAME}.
		 *
		 * @param mediaTranscodingOptionsName the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setMediaTranscodingOptionsName(final CsObjectRecordName mediaTranscodingOptionsName) {
			return setMediaTranscodingOptionsName(PbOptional.of(mediaTranscodingOptionsName));
		}

		/* *
		 * Sets the value from string for {@link MediaNegotiationForwarderOptions.Values#MEDIA_TRANSCODING_OPTIONS_NAME}.
		 *
		 * @param mediaTranscodingOptionsName the string representation of the value to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setMediaTranscodingOptionsName(final String mediaTranscodingOptionsName) {
			return setMediaTranscodingOptionsName(CsObjectRecordName.newInstance(mediaTranscodingOptionsName));
		}

		/* *
		 * Gets the unknown (unparsed) store-options from parsing.
		 *
		 * @return the store with unparsed (not exactly named) options.
		 */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/* *
		 * Sets the unknown (unparsed) store-options.
		 *
		 * @param unknownOptions the store to set.
		 * @return a reference to this builder instance (fluent).
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/* *
		 * Builds the options.
		 *
		 * @return the built options.
		 */
		public MediaNegotiationForwarderOptions build() {
			return new MediaNegotiationForwarderOptions(this);
		}

		/* *
		 * Constructs a store representation.
		 *
		 * @param withDefaults {@code true} store also specified default values; {@code false} otherwise.
		 * @return the store.
		 */
		public PbStore store(final boolean withDefaults) {
			return build().store(withDefaults);
		}

		/**
		 * A new options object is built on every call, so the builder's hash is not cached and
		 * follows the current field values. Changing a builder after putting it in a hash set or
		 * map loses track of it.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Two builders are equal when the options they would build are equal, not when they
			// are the same instance.
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/* *
	 * Lists all value fields.
	 */
	public enum Values implements PbStoreField {
		MODE("mode"),
		FORWARD_NULL_SDP_MEDIA("forwardNullSdpMedia"),
		FORWARD_SSRC("forwardSsrc"),
		FORWARD_RTCP("forwardRtcp"),
		PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT("passthroughInitialActivityTimeout"),
		MEDIA_TRANSCODING_OPTIONS_NAME("mediaTranscodingOptionsName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() { return this.address; }
	}
}
