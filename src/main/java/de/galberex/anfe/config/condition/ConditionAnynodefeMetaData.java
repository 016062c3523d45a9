/*
 * Holds the ANFE metadata for a condition record: immutable values are made only through the
 * nested Builder, which starts empty (newInstance), from an existing object (copyOf) or from a
 * PbStore (restore), and then calls build. The class adds no fields of its own, so the
 * object-specific store, equality and hash hooks contribute nothing, and all stored data comes
 * from the base class and the inherited setters. Both the value and its builder report version and
 * compatibility 0.
 */
package de.galberex.anfe.config.condition;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConditionAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {


	// Constants -------------------------------------------------------------------------------------------------------

	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	/**
	 * The value object and its builder both return these two constants, so a store written by
	 * either reports the same version and compatibility.
	 */
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * getDefaultInstance hands out this one shared object each time, while newInstance builds a
	 * fresh object with the same empty-builder content.
	 */
	private static final ConditionAnynodefeMetaData DEFAULT_INSTANCE = new ConditionAnynodefeMetaData(Builder.newInstance());

	public enum Values implements PbStoreField {
		/**
		 * The enum has no constants, but the lone semicolon is still required because the body
		 * goes on to declare a field and a constructor.
		 */
		;

		private final PbStoreAddress address;

		/**
		 * The address string is checked for null and converted to a PbStoreAddress once, so
		 * getAddress needs no further work.
		 */
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	public enum Stores implements PbStoreField {
		/**
		 * Like Values, this has no constants yet and keeps the same address pattern for any that
		 * are added.
		 */
		;

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	// Factory methods -------------------------------------------------------------------------------------------------

	public static ConditionAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ConditionAnynodefeMetaData newInstance() {
		return ConditionAnynodefeMetaData.Builder.newInstance().build();
	}

	public static ConditionAnynodefeMetaData restore(final PbStore store) {
		return ConditionAnynodefeMetaData.Builder.restore(store).build();
	}


	// Properties ------------------------------------------------------------------------------------------------------

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	@Override
	public ConditionAnynodefeMetaData.Builder newBuilder() {
		return ConditionAnynodefeMetaData.Builder.copyOf(this);
	}


	// Protected definitions -------------------------------------------------------------------------------------------

	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		// The null check still runs although nothing is written, so a null builder is rejected
		// here as well.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// nothing to do here
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast fails with ClassCastException for metadata of another subclass; for two
		// condition metadata objects the result is always true, because there are no extra fields
		// to compare.
		ConditionAnynodefeMetaData other = (ConditionAnynodefeMetaData) otherMetaData;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// Always returns 1, which matches equalsObjectSpecific returning true: objects that are
		// equal at this level get the same hash contribution.
		final int prime = 31;
		int result = 1;
		return result;
	}


	// Nested types ----------------------------------------------------------------------------------------------------

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {


		// Factory methods ---------------------------------------------------------------------------------------------

		public static ConditionAnynodefeMetaData.Builder newInstance() {
			return new ConditionAnynodefeMetaData.Builder();
		}

		public static ConditionAnynodefeMetaData.Builder copyOf(ConditionAnynodefeMetaData source) {
			return new ConditionAnynodefeMetaData.Builder(source);
		}

		public static ConditionAnynodefeMetaData.Builder restore(PbStore store) {
			return new ConditionAnynodefeMetaData.Builder(store);
		}


		// Properties --------------------------------------------------------------------------------------------------


		@Override
		public PbIntUnsigned getVersion() {
			// The builder returns the same constants as the built object, so version checks give
			// one answer before and after build.
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}


		// Actions -----------------------------------------------------------------------------------------------------

		@Override
		public ConditionAnynodefeMetaData build() {
			return new ConditionAnynodefeMetaData(this);
		}


		// Setters -----------------------------------------------------------------------------------------------------

		@Override
		public Builder setNote(String notes) {
			// Each override only narrows the return type by casting the base result, so chained
			// calls such as setNote(...).build() keep this subclass's builder and build this
			// class.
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

		// Private functions -------------------------------------------------------------------------------------------

		private Builder() {
			super();
		}

		private Builder(ConditionAnynodefeMetaData source) {
			super(source);
		}

		/**
		 * Reading the store is left to the base constructor, since this class has no fields of its
		 * own to restore.
		 */
		private Builder(PbStore store) {
			super(store);
		}

	}


	// Private functions -----------------------------------------------------------------------------------------------

	private ConditionAnynodefeMetaData(Builder builder) {
		// The constructor is private, so every instance comes from Builder.build, including
		// DEFAULT_INSTANCE.
		super(builder);
	}

}
