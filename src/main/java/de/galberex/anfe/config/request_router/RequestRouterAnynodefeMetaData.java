package de.galberex.anfe.config.request_router;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/** Anynodefe metadata of RequestRouter objects. */
public final class RequestRouterAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Both the object and its Builder return these same constants, so an object and the builder it
	 * came from always report the same version and compatibility.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	/**
	 * Declared after VERSION and COMPATIBILITY, because static fields initialise in order and
	 * building this instance may read them.
	 */
	private static final RequestRouterAnynodefeMetaData DEFAULT_INSTANCE =
			new RequestRouterAnynodefeMetaData(Builder.newInstance());

	/** @return The default instance of RequestRouterAnynodefeMetaData. */
	public static RequestRouterAnynodefeMetaData getDefaultInstance() {
		// One shared instance is returned on every call; to change it, go through newBuilder.
		return DEFAULT_INSTANCE;
	}

	/** @return A new instance of RequestRouterAnynodefeMetaData. */
	public static RequestRouterAnynodefeMetaData newInstance() {
		// Builds a new object on every call, unlike getDefaultInstance, which hands out the one
		// shared instance.
		return Builder.newInstance().build();
	}

	/**
	 * Restore instance from {@link Store}.
	 * @param store
	 *            - The {@link Store}.
	 * @return The Object.
	 */
	public static RequestRouterAnynodefeMetaData restore(final PbStore store) {
		// This class adds no fields of its own, so everything read from the store is handled by
		// the base Builder(PbStore) constructor.
		return Builder.restore(store).build();
	}

	/**
	 * @param builder
	 *            - The builder to create instance from.
	 */
	private RequestRouterAnynodefeMetaData(final Builder builder) {
		super(builder);
	}

	/** {@inheritDoc} */
	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	/** {@inheritDoc} */
	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	/** {@inheritDoc} */
	@Override
	public RequestRouterAnynodefeMetaData.Builder newBuilder() {
		// The copy starts from this object's current base fields, so build() on an unchanged
		// builder gives an object equal to this one.
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults,
			final boolean includePrivateData) {
		// There are no type-specific fields, so only the argument is checked and nothing is
		// written.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// No enum, object and optional fields.
	}

	/** {@inheritDoc} */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		// A null argument throws here, before the cast below is reached.
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// Assumes the base class passes only RequestRouterAnynodefeMetaData; any other type would
		// throw ClassCastException.
		final RequestRouterAnynodefeMetaData other =
				(RequestRouterAnynodefeMetaData) otherMetaData;
		// With no extra fields, equality rests on the base fields alone.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		// A constant 1, which matches equalsObjectSpecific always returning true.
		return result;
	}

	/** Builder for RequestRouterAnynodefeMetaData. */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		/** @return A new RequestRouterAnynodefeMetaData.Builder. */
		public static Builder newInstance() {
			// A fresh builder holds only the base class's initial values, because this class adds
			// none.
			return new Builder();
		}

		/**
		 * @param source
		 *            - Source MetaData instance.
		 * @return A new RequestRouterAnynodefeMetaData.Builder.
		 */
		public static Builder copyOf(final RequestRouterAnynodefeMetaData source) {
			return new Builder(source);
		}

		/**
		 * @param store
		 *            - Store with restoration data.
		 * @return Restored RequestRouterAnynodefeMetaData.Builder.
		 */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		/** Constructor. */
		private Builder() {
		}

		/**
		 * @param source
		 *            - Source RequestRouterAnynodefeMetaData instance.
		 */
		private Builder(final RequestRouterAnynodefeMetaData source) {
			super(source);
		}

		/**
		 * @param store
		 *            - Store with restoration data.
		 */
		private Builder(final PbStore store) {
			// All restoration is left to the base class; a store written for another metadata type
			// is read the same way, since no type-specific check happens here.
			super(store);
		}

		/** {@inheritDoc} */
		@Override
		public PbIntUnsigned getVersion() {
			// The Builder reports the same constants as the built object, so version checks made
			// on the builder match those made on the result.
			return VERSION;
		}

		/** {@inheritDoc} */
		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData build() {
			// Each call makes a new object from the builder's current state; later setter calls do
			// not change objects already built.
			return new RequestRouterAnynodefeMetaData(this);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setNote(final String notes) {
			// The cast narrows the return type so chaining stays on this Builder.
			return (Builder) super.setNote(notes);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setNodeWizard(
				final PbOptional<NodeWizardMetaData> nodeWizard) {
			// The cast only succeeds if the base setter returns this builder; every setter
			// override below relies on the same thing.
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		/** {@inheritDoc} */
		@Override
		public RequestRouterAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}
