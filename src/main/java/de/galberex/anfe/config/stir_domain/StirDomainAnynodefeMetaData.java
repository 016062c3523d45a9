package de.galberex.anfe.config.stir_domain;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/** Anynodefe metadata of StirDomain objects. */
public final class StirDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Version and compatibility are constants of this class and are never taken from a builder or
	 * store. Every StirDomain object, built or restored, reports these same values.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	/**
	 * Declared after VERSION and COMPATIBILITY, because static fields initialise in order and
	 * building this instance may read them.
	 */
	private static final StirDomainAnynodefeMetaData DEFAULT_INSTANCE =
			new StirDomainAnynodefeMetaData(Builder.newInstance());

	/** @return The default instance of StirDomainAnynodefeMetaData. */
	public static StirDomainAnynodefeMetaData getDefaultInstance() {
		// One shared instance is returned on every call; to change it, go through newBuilder.
		return DEFAULT_INSTANCE;
	}

	/** @return A new instance of StirDomainAnynodefeMetaData. */
	public static StirDomainAnynodefeMetaData newInstance() {
		// Unlike getDefaultInstance, this creates a new object on every call.
		return Builder.newInstance().build();
	}

	/**
	 * Restore instance from {@link Store}.
	 * @param store
	 *            - The {@link Store}.
	 * @return The Object.
	 */
	public static StirDomainAnynodefeMetaData restore(final PbStore store) {
		// Only base-class fields are read back, because storeObjectSpecific adds no keys for this
		// type.
		return Builder.restore(store).build();
	}

	/**
	 * @param builder
	 *            - The builder to create instance from.
	 */
	private StirDomainAnynodefeMetaData(final Builder builder) {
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
	public StirDomainAnynodefeMetaData.Builder newBuilder() {
		// The new builder copies this object's values. Changing the builder leaves this object as
		// it is.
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
		// Needed because casting null succeeds, so without this check a null argument would not be
		// rejected.
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// Assumes the base class passes only StirDomainAnynodefeMetaData; any other type would
		// throw ClassCastException.
		final StirDomainAnynodefeMetaData other =
				(StirDomainAnynodefeMetaData) otherMetaData;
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

	/** Builder for StirDomainAnynodefeMetaData. */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		/** @return A new StirDomainAnynodefeMetaData.Builder. */
		public static Builder newInstance() {
			// Starts from the base-class defaults. This class defines no extra fields or defaults.
			return new Builder();
		}

		/**
		 * @param source
		 *            - Source MetaData instance.
		 * @return A new StirDomainAnynodefeMetaData.Builder.
		 */
		public static Builder copyOf(final StirDomainAnynodefeMetaData source) {
			return new Builder(source);
		}

		/**
		 * @param store
		 *            - Store with restoration data.
		 * @return Restored StirDomainAnynodefeMetaData.Builder.
		 */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		/** Constructor. */
		private Builder() {
		}

		/**
		 * @param source
		 *            - Source StirDomainAnynodefeMetaData instance.
		 */
		private Builder(final StirDomainAnynodefeMetaData source) {
			super(source);
		}

		/**
		 * @param store
		 *            - Store with restoration data.
		 */
		private Builder(final PbStore store) {
			super(store);
		}

		/** {@inheritDoc} */
		@Override
		public PbIntUnsigned getVersion() {
			// Matches the instance getter, so a builder and the object it builds report the same
			// version and compatibility.
			return VERSION;
		}

		/** {@inheritDoc} */
		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData build() {
			// A new object is created from the builder's current state on each call.
			return new StirDomainAnynodefeMetaData(this);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setNote(final String notes) {
			// The cast narrows the return type so chaining stays on this Builder.
			return (Builder) super.setNote(notes);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setNodeWizard(
				final PbOptional<NodeWizardMetaData> nodeWizard) {
			// Both setNodeWizard overloads are narrowed, so either argument form keeps chaining on
			// this Builder.
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			// Both overloads are narrowed here too, keeping chained calls on this Builder.
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		/** {@inheritDoc} */
		@Override
		public StirDomainAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}
