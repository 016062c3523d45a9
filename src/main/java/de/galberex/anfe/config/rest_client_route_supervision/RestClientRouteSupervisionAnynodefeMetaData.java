/*
 * Config metadata type that adds no fields of its own to ConfigStatusAnynodefeMetaData. Version
 * and compatibility are both 0, storing writes nothing extra, the object-specific equality check
 * always returns true and the object-specific hash is fixed at 1. Instances come from the nested
 * Builder: newInstance for a blank one, copyOf from an existing instance, or restore from a
 * PbStore. The Values and Stores enums declare no constants, so no store addresses are defined for
 * this type.
 */
package de.galberex.anfe.config.rest_client_route_supervision;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RestClientRouteSupervisionAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Shared instance built from a blank builder, so it carries only the superclass defaults.
	 */
	private static final RestClientRouteSupervisionAnynodefeMetaData DEFAULT_INSTANCE = new RestClientRouteSupervisionAnynodefeMetaData(
			Builder.newInstance());

	public static RestClientRouteSupervisionAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static RestClientRouteSupervisionAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * The store is read by the superclass's store constructor, since this class has no fields of
	 * its own to restore.
	 */
	public static RestClientRouteSupervisionAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private RestClientRouteSupervisionAnynodefeMetaData(Builder builder) {
		super(builder);
	}

	/**
	 * Uses the same constant as Builder.getVersion, so a builder and the object it builds report
	 * the same version.
	 */
	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	@Override
	public RestClientRouteSupervisionAnynodefeMetaData.Builder newBuilder() {
		return RestClientRouteSupervisionAnynodefeMetaData.Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast throws ClassCastException if given metadata of another subclass; for this type
		// the result is always true because there are no fields to compare.
		RestClientRouteSupervisionAnynodefeMetaData other = (RestClientRouteSupervisionAnynodefeMetaData) otherMetaData;

		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// With no fields to mix in, the result stays 1 and the prime goes unused, so equal objects
		// get equal hashes.
		final int prime = 31;
		int result = 1;

		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(RestClientRouteSupervisionAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(RestClientRouteSupervisionAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		@Override
		public RestClientRouteSupervisionAnynodefeMetaData build() {
			return new RestClientRouteSupervisionAnynodefeMetaData(this);
		}

		/**
		 * Each setter override narrows the return type to this Builder, so chained calls can end
		 * in build() and still get this metadata class.
		 */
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

	/**
	 * Each constant would turn its address string into a PbStoreAddress; a null string is rejected
	 * by the check in the constructor.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Same pattern as Values, for nested stores rather than single values; no constants are
	 * declared here either.
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
