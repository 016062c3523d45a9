package de.galberex.anfe.config.xcapi_controller;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Anynodefe meta data of an XCAPI controller.
 * 
 */
public final class XcapiControllerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Contains all available values of this meta data details class.
	 * 
	 */
	@SuppressWarnings("unused")
	public enum Values implements PbStoreField {
		/**
		 * No values are declared, so this class adds no stored fields of its own.
		 */
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Contains all available stores of this meta data details class.
	 * 
	 */
	@SuppressWarnings("unused")
	public enum Stores implements PbStoreField {
		/**
		 * No stores are declared either; only the base class meta data is stored.
		 */
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Version and compatibility are both zero. Raise them if fields are ever added to the stored
	 * layout.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Created eagerly at class load. VERSION and COMPATIBILITY are initialised first because they
	 * are declared above this line.
	 */
	private static final XcapiControllerAnynodefeMetaData DEFAULT_INSTANCE = new XcapiControllerAnynodefeMetaData(Builder.newInstance());

	/**
	 * Returns always the same default instance of this class
	 * 
	 * @return the default instance. Never {@code null}.
	 */
	public static XcapiControllerAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance with default values.
	 * 
	 * @return the new instance. Never {@code null}.
	 */
	public static XcapiControllerAnynodefeMetaData newInstance() {
		// Unlike getDefaultInstance, a new object is returned on each call.
		return Builder.newInstance().build();
	}

	/**
	 * Restores a new instance of this class out of the given {@link Store}
	 * object.
	 * 
	 * @param store The {@link Store}
	 * @return the restored instance. Never {@code null}.
	 */
	public static XcapiControllerAnynodefeMetaData restore(final PbStore store) {
		// The builder restores the shared base fields from the store, and then the instance is
		// built from it.
		return Builder.restore(store).build();
	}

	/**
	 *
	 * @param builder The {@link Builder}
	 */
	private XcapiControllerAnynodefeMetaData(final Builder builder) {
		super(builder);
	}

	/**
	 * Returns the version number of this class
	 * 
	 * @return The version number
	 */
	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	/**
	 * Returns the compatibility of this class
	 * 
	 * @return The compatibilty
	 */
	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	/**
	 * Returns a {@code newBuilder()} instance with preset values of this class.
	 * 
	 * @return The {@code newBuilder()} instance
	 */
	@Override
	public Builder newBuilder() {
		// The builder starts from this instance's base fields, so building it without changes
		// gives an equal object.
		return Builder.copyOf(this);
	}

	/**
	 * Stores the members of this class in the given {@link Store.Builder}
	 * {@code storeBuilder}.
	 * 
	 * @param storeBuilder The {@link Store.Builder} where the values should be stored
	 *               in.
	 * @param includeDefaults A flag indicating if default values of the object
	 *               should be included as well. (Even if defaults not shall be
	 *               stored in general.)
	 * @param includePrivateData A flag indicating if PRIVATE values must be
	 *               included in the store.
	 */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
		// Nothing class-specific is written. The null check still guards the argument.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The base class must ensure both objects are of this type, or the cast throws
		// ClassCastException.
		final XcapiControllerAnynodefeMetaData other = (XcapiControllerAnynodefeMetaData) otherMetaData;
		// No object specific members to compare
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// This always returns 1, which is consistent with equalsObjectSpecific always returning
		// true.
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * A Builder class for the main class
	 * {@link XcapiControllerAnynodefeMetaData}.
	 * 
	 * 
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		/**
		 * Constructs a new {@code Builder} instance.
		 *
		 * @return the new instance
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Constructs a new {@code Builder} instance from the given {@code source}
		 * 
		 * @param source The source
		 * @return the new instance
		 */
		public static Builder copyOf(final XcapiControllerAnynodefeMetaData source) {
			return new Builder(source);
		}

		/**
		 * Restore a new {@code Builder} instance from the given {@code store}
		 * 
		 * @param store The {@link Store}
		 * @return the new instance
		 */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		/**
		 * The private constructor of the {@code Builder}.
		 */
		private Builder() {
		}

		/**
		 * The private copy constructor of the {@code Builder}.
		 * 
		 * @param source The source
		 */
		private Builder(final XcapiControllerAnynodefeMetaData source) {
			super(source);
		}

		/**
		 * The private restore constructor of the {@code Builder}.
		 * 
		 * @param store The {@link Store}
		 */
		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		public PbIntUnsigned getVersion() {
			// Matches the outer class version, so stores written from a builder and from an
			// instance agree.
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		/**
		 * Creates a new instance.
		 * 
		 * @return the new instance.
		 */
		@Override
		public XcapiControllerAnynodefeMetaData build() {
			return new XcapiControllerAnynodefeMetaData(this);
		}

		/**
		 * Sets the {@code notes} for this instance..
		 * 
		 * @param notes The new value. Never {@code null}.
		 * 
		 * @return the current instance.
		 */
		@Override
		public Builder setNote(String notes) {
			// These overrides only narrow the return type to this Builder for chaining.
			return (Builder) super.setNote(notes);
		}

		/**
		 * Sets the {@code nodeWizard} for this instance..
		 * 
		 * @param nodeWizard The new value. Never {@code null}.
		 * 
		 * @return the current instance.
		 */
		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/**
		 * Sets the {@code nodeWizard} for this instance..
		 * 
		 * @param nodeWizard The new value. Never {@code null}.
		 * 
		 * @return the current instance.
		 */
		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		/**
		 * Sets the {@code generatedBy} for this instance..
		 * 
		 * @param generatedBy The new value. Never {@code null}.
		 * 
		 * @return the current instance.
		 */
		@Override
		public Builder setGeneratedBy(String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}
		@Override
		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
		@Override
		public Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}
