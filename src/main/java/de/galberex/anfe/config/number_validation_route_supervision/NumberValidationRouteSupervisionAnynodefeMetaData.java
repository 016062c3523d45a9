package de.galberex.anfe.config.number_validation_route_supervision;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** Anynodefe metadata of NumberValidationRouteSupervision objects. */
public final class NumberValidationRouteSupervisionAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Version of the stored layout of this metadata; it is returned by both this class and its
	 * Builder, so the two must change together.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	/**
	 * Compatibility level paired with VERSION; the instance and the Builder report the same value.
	 */
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	/**
	 * DEFAULT_INSTANCE must be declared after VERSION and COMPATIBILITY, because static fields
	 * initialise in textual order and the builder built here may already read them.
	 */
	private static final NumberValidationRouteSupervisionAnynodefeMetaData DEFAULT_INSTANCE =
			new NumberValidationRouteSupervisionAnynodefeMetaData(Builder.newInstance());

	/** @return The default instance of NumberValidationRouteSupervisionAnynodefeMetaData. */
	public static NumberValidationRouteSupervisionAnynodefeMetaData getDefaultInstance() {
		// One shared instance is handed out on every call, so callers that want changes go through
		// newBuilder rather than altering it.
		return DEFAULT_INSTANCE;
	}

	/** @return A new instance of NumberValidationRouteSupervisionAnynodefeMetaData. */
	public static NumberValidationRouteSupervisionAnynodefeMetaData newInstance() {
		// Unlike getDefaultInstance, each call builds a fresh object from an empty builder.
		return Builder.newInstance().build();
	}

	/**
	 * Restore instance from {@link Store}.
	 * @param store
	 *            - The {@link Store}.
	 * @return The Object.
	 */
	public static NumberValidationRouteSupervisionAnynodefeMetaData restore(final PbStore store) {
		// Reading of the common fields is left to the base Builder, since this class adds no
		// fields of its own.
		return Builder.restore(store).build();
	}

	/**
	 * @param builder
	 *            - The builder to create instance from.
	 */
	private NumberValidationRouteSupervisionAnynodefeMetaData(final Builder builder) {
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
	public NumberValidationRouteSupervisionAnynodefeMetaData.Builder newBuilder() {
		// The copy starts from this instance's base fields, so a change made through the builder
		// leaves this object untouched.
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults,
			final boolean includePrivateData) {
		// The null check is kept even though nothing is written, so a null builder fails the same
		// way as in classes that do store fields.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// No enum, object and optional fields.
	}

	/** {@inheritDoc} */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast relies on the base class passing only metadata of this same class; any other
		// type would throw ClassCastException here.
		final NumberValidationRouteSupervisionAnynodefeMetaData other =
				(NumberValidationRouteSupervisionAnynodefeMetaData) otherMetaData;
		// With no object-specific fields, any two instances are equal as far as this class goes,
		// and the base fields decide the result.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected int hashCodeObjectSpecific() {
		// The prime and result follow the usual hash pattern, so that a field added later can be
		// folded in as result = prime * result + hash.
		final int prime = 31;
		int result = 1;
		// Always 1, which matches equalsObjectSpecific always returning true.
		return result;
	}

	/** Builder for NumberValidationRouteSupervisionAnynodefeMetaData. */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		/** @return A new NumberValidationRouteSupervisionAnynodefeMetaData.Builder. */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @param source
		 *            - Source MetaData instance.
		 * @return A new NumberValidationRouteSupervisionAnynodefeMetaData.Builder.
		 */
		public static Builder copyOf(final NumberValidationRouteSupervisionAnynodefeMetaData source) {
			return new Builder(source);
		}

		/**
		 * @param store
		 *            - Store with restoration data.
		 * @return Restored NumberValidationRouteSupervisionAnynodefeMetaData.Builder.
		 */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		/** Constructor. */
		private Builder() {
		}

		/**
		 * @param source
		 *            - Source NumberValidationRouteSupervisionAnynodefeMetaData instance.
		 */
		private Builder(final NumberValidationRouteSupervisionAnynodefeMetaData source) {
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
			return VERSION;
		}

		/** {@inheritDoc} */
		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		/** {@inheritDoc} */
		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData build() {
			return new NumberValidationRouteSupervisionAnynodefeMetaData(this);
		}

		/** {@inheritDoc} */
		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setNote(final String notes) {
			// The cast narrows the base return type so chained calls keep this Builder type; it
			// holds because the base setter returns the same builder.
			return (Builder) super.setNote(notes);
		}

		/** {@inheritDoc} */
		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setNodeWizard(
				final PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/** {@inheritDoc} */
		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public NumberValidationRouteSupervisionAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}

	/** Values for NumberValidationRouteSupervisionAnynodefeMetaData. */
	public static enum Values implements PbStoreField {
		/**
		 * The enum has no constants, so this type has no store addresses of its own.
		 */
		;

		/** {@link StoreAddress} of the enumeration. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 * @param address
		 *            - {@link StoreAddress} of the enumeration.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each constant keeps its address as a StoreAddress built once when the constant is
			// created, not on every lookup.
			this.address = PbStoreAddress.newInstance(address);
		}

		/** {@inheritDoc} */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/** Stores for NumberValidationRouteSupervisionAnynodefeMetaData. */
	public static enum Stores implements PbStoreField {
		/**
		 * The enum has no constants, so this type has no nested stores.
		 */
		;

		/** {@link StoreAddress} of the enumeration. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 * @param address
		 *            - {@link StoreAddress} of the enumeration.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/** {@inheritDoc} */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
