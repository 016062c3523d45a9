package de.galberex.anfe.config.websocket;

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
 * Anynodefe meta data of a websocket stack.
 * 
 */
public final class WebsocketStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Contains all available values of this meta data details class.
	 * 
	 */
	@SuppressWarnings("unused")
	public enum Values implements PbStoreField {
		/**
		 * The enum has no constants, so this class adds no fields to the store beyond what the
		 * base meta data writes.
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
		 * No stores are declared either; nested stores come only from the base class.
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
	 * Version and compatibility are both zero, the starting values for a class without its own
	 * fields. Raise them together with any change to the stored layout.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built directly from a fresh builder at class load. VERSION and COMPATIBILITY are declared
	 * above this line, so they are already set when the builder reads them during construction.
	 */
	private static final WebsocketStackAnynodefeMetaData DEFAULT_INSTANCE = new WebsocketStackAnynodefeMetaData(Builder.newInstance());

	/**
	 * Returns always the same default instance of this class
	 * 
	 * @return the default instance. Never {@code null}.
	 */
	public static WebsocketStackAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance with default values.
	 * 
	 * @return the new instance. Never {@code null}.
	 */
	public static WebsocketStackAnynodefeMetaData newInstance() {
		// Unlike getDefaultInstance, this returns a distinct object on every call.
		return Builder.newInstance().build();
	}

	/**
	 * Restores a new instance of this class out of the given {@link Store}
	 * object.
	 * 
	 * @param store The {@link Store}
	 * @return the restored instance. Never {@code null}.
	 */
	public static WebsocketStackAnynodefeMetaData restore(final PbStore store) {
		// Restoration runs through the builder so that the base class reads the shared fields from
		// the store.
		return Builder.restore(store).build();
	}

	/**
	 *
	 * @param builder The {@link Builder}
	 */
	private WebsocketStackAnynodefeMetaData(final Builder builder) {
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
		// The copy carries over all base fields, so a builder from this instance builds an equal
		// object until a setter is called.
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
		// Nothing class-specific is written. The null check still rejects a missing builder.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast fails with ClassCastException if the base class ever passes another subtype, so
		// the base must match concrete types first.
		final WebsocketStackAnynodefeMetaData other = (WebsocketStackAnynodefeMetaData) otherMetaData;
		// No object specific members to compare
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// With no own fields, the result is the constant 1. This matches equalsObjectSpecific
		// always returning true, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * A Builder class for the main class {@link WebsocketStackAnynodefeMetaData}.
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
		public static Builder copyOf(final WebsocketStackAnynodefeMetaData source) {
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
		private Builder(final WebsocketStackAnynodefeMetaData source) {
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
			// The builder reports the same version as the built object, so both sides agree when
			// stores are written or read.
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
		public WebsocketStackAnynodefeMetaData build() {
			return new WebsocketStackAnynodefeMetaData(this);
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
			// The setter overrides narrow the return type to this Builder so chained calls keep
			// the concrete type.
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
