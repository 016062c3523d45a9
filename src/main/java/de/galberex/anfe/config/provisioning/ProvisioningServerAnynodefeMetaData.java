package de.galberex.anfe.config.provisioning;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The ProvisioningServer-specific anynodefe Meta Data.
 *
 */
public final class ProvisioningServerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Stored metadata layout version; no fields of its own are stored yet.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	
	/**
	 * Lowest version this layout stays compatible with; kept equal to VERSION.
	 */
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	
	
	/**
	 * Built once at class load; shared by every caller that asks for the default.
	 */
	private static final ProvisioningServerAnynodefeMetaData DEFAULT_INSTANCE =
						new ProvisioningServerAnynodefeMetaData(Builder.newInstance());


	/**
	 * Gets the default ProvisioningServerAnynodefeMetaData instance.
	 *
	 * @return The instance
	 */
	public static	ProvisioningServerAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	/**
	 * Convenience shortcut for {@link Builder#newInstance()}.
	 *
	 * @return The created ProvisioningServerAnynodefeMetaData instance
	 */
	public static ProvisioningServerAnynodefeMetaData newInstance() {
		return	Builder	.newInstance()
						.build();
	}
	
	
	/**
	 * Convenience shortcut for {@link Builder#restore(Store)}.
	 *
	 * @param store The store to restore the data from
	 * @return The restored ProvisioningServerAnynodefeMetaData instance
	 */
	public static ProvisioningServerAnynodefeMetaData restore(PbStore store) {
		return	Builder	.restore(store)
						.build();
	}	


	private ProvisioningServerAnynodefeMetaData(Builder builder) { super(builder); }

	
	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}
	
	
	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}
	
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	
	@Override
	protected void	storeObjectSpecific(
						PbStore.Builder storeBuilder,
						boolean includeDefaults,
						boolean includePrivateData) {
		// Nothing specific is stored: this class has no fields beyond the base metadata.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}


	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		
		// The cast assumes the base class only calls this with metadata of the same class; another
		// type throws ClassCastException.
		ProvisioningServerAnynodefeMetaData other = (ProvisioningServerAnynodefeMetaData)otherMetaData;
		
		// With no own fields, any two instances are equal here and only base fields decide
		// equality.
		return true;
	}
	

	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		// Fixed value, matching equalsObjectSpecific always returning true, so equal objects share
		// this part of the hash.
		int result = 1;
		
		return result;
	}


	/**
	 * ProvisioningServerAnynodefeMetaData Builder
	 *
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		/**
		 * Creates a new ProvisioningServerAnynodefeMetaData {@link Builder} instance.
		 *
		 * @return The created Builder instance
		 */
		public static Builder newInstance() { return new Builder(); }


		/**
		 * Creates a new ProvisioningServerAnynodefeMetaData {@link Builder} instance with the attributes
		 * copied from the given ProvisioningServerAnynodefeMetaData instance.
		 *
		 * @param source Source ProvisioningServerAnynodefeMetaData instance
		 * @return The created Builder instance
		 */
		public static Builder copyOf(ProvisioningServerAnynodefeMetaData source) {		
			return new Builder(source);
		}


		/**
		 * Creates a new ProvisioningServerAnynodefeMetaData {@link Builder} instance from the stored metadata.
		 *
		 * @param store The Store to restore from
		 * @return The created Builder instance
		 */
		public static Builder restore(PbStore store) {		
			return new Builder(store);
		}


		private Builder() {}
		
		
		private Builder(ProvisioningServerAnynodefeMetaData source) { super(source); }
		
		
		private Builder(PbStore store) { super(store); }


		@Override
		public PbIntUnsigned getVersion() {
			// The builder reports the same version as the built object so both agree when stored.
			return VERSION;
		}
		
		
		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}
		

		@Override
		public ProvisioningServerAnynodefeMetaData build() {
			return new ProvisioningServerAnynodefeMetaData(this);
		}

		
		@Override
		public Builder setNote(String notes) {
			return (Builder) super.setNote(notes);
		}
		
		
		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}


		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}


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
