/*
 * Holds the load balancer record's own metadata, which LoadBalancer.Builder and its converter take
 * as the default and restore from a PbStore. It has no fields beyond those of
 * ConfigStatusAnynodefeMetaData and reports version 0 and compatibility 0. Objects are immutable,
 * and the nested Builder makes them fresh, as a copy of an instance, or from a store. Storing,
 * equality and hashing add nothing specific, so the base class alone decides how two instances
 * compare.
 */
package de.galberex.anfe.config.load_balancer;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LoadBalancerAnynodefeMetaData
		extends ConfigStatusAnynodefeMetaData {
	/**
	 * The instance and the Builder both return these constants, so a builder and what it builds
	 * carry the same version and compatibility.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built when the class loads, after VERSION and COMPATIBILITY, since static fields initialise
	 * in textual order; every getDefaultInstance call returns this same object.
	 */
	private static final LoadBalancerAnynodefeMetaData DEFAULT_INSTANCE =
			new LoadBalancerAnynodefeMetaData(Builder.newInstance());

	public static LoadBalancerAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Gives a new object on each call, unlike getDefaultInstance.
	 */
	public static LoadBalancerAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Restores through Builder's PbStore constructor and builds at once; only base fields come
	 * back, since nothing type-specific is ever stored.
	 */
	public static LoadBalancerAnynodefeMetaData restore(final PbStore store) {
		return Builder.restore(store).build();
	}


	private LoadBalancerAnynodefeMetaData(final Builder builder) {
		super(builder);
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
	public LoadBalancerAnynodefeMetaData.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Rejects a null storeBuilder and writes nothing further, so the stored form is just the base
	 * class's.
	 */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
	                                   final boolean includeDefaults,
	                                   final boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * A metadata object of another subclass makes the cast throw ClassCastException; for one of
	 * this class the result is always true.
	 */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		final LoadBalancerAnynodefeMetaData other = (LoadBalancerAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Always yields 1, a constant share for every instance's hash.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;

		int result = 1;

		return result;
	}


	/**
	 * A constant here would turn its address string into a PbStoreAddress when the enum
	 * initialises; checkNotNull rejects a null string.
	 */
	public enum Values
			implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public enum Stores
			implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static final class Builder
			extends ConfigStatusAnynodefeMetaData.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final LoadBalancerAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final LoadBalancerAnynodefeMetaData source) {
			super(source);
		}

		private Builder(final PbStore store) {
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
		public LoadBalancerAnynodefeMetaData build() {
			return new LoadBalancerAnynodefeMetaData(this);
		}

		/**
		 * The setters keep the base behaviour and narrow the return type by casting, so chained
		 * calls stay on this Builder through to build().
		 */
		@Override
		public Builder setNote(final String notes) {
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(final String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}
