/*
 * Holds the frontend-only metadata of a static dial string directory record, built through its
 * nested Builder and stored or restored through PbStore. It adds no settings beyond those of
 * ConfigStatusAnynodefeMetaData. As a result the store, equality and hash hooks for this type
 * contribute nothing, and the Builder setters only narrow the return type. Version and
 * compatibility are both fixed at zero and reported the same way by the record and its Builder. A
 * shared default instance built from an empty Builder backs getDefaultInstance.
 */
package de.galberex.anfe.config.static_dial_string_directory;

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
 * <p>
 * An instance of this class is a collection of ANyNodeFE-only properties for the config object
 * <code>StaticDialStringDirectory</code> to be stored in the config status object store.
 * </p>
 * <p>
 * The metadata store this class represents consists of the following settings:
 * </p>
 * <ul>
 * <li><code>Note</code>: The note text for this object.</li>
 * <li><code>NodeWizard</code>: An instance of {@linkplain NodeWizardMetaData} that represents the node wizard
 * attributes.</li>
 * <li><code>GeneratedBy</code>: An identifier of the node wizard assistant by which this object has been
 * created.</li>
 * </ul>
 */
public final class StaticDialStringDirectoryAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * The record and its Builder both return these constants, so one edit here keeps them in step.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Created once when the class is initialized, from a fresh Builder; getDefaultInstance returns
	 * this same object on every call, whereas newInstance builds a new one each time.
	 */
	private static final StaticDialStringDirectoryAnynodefeMetaData DEFAULT_INSTANCE =
			new StaticDialStringDirectoryAnynodefeMetaData(Builder.newInstance());

	public static StaticDialStringDirectoryAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static StaticDialStringDirectoryAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Restoration goes through the Builder's store constructor; this type has no fields of its own
	 * to read.
	 */
	public static StaticDialStringDirectoryAnynodefeMetaData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private StaticDialStringDirectoryAnynodefeMetaData(final Builder builder) {
		super(builder);
	}

	@Override
	public PbIntUnsigned getVersion() {
		return StaticDialStringDirectoryAnynodefeMetaData.VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return StaticDialStringDirectoryAnynodefeMetaData.COMPATIBILITY;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(
			final PbStore.Builder storeBuilder,
			final boolean includeDefaults,
			final boolean includePrivateData) {
		// A null storeBuilder is still rejected, even though nothing is written to it.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// This object has only generic metadata, so there is nothing object-specific to store
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast throws ClassCastException if otherMetaData is a different metadata type; for
		// this type the method returns true, because there are no fields to compare.
		final StaticDialStringDirectoryAnynodefeMetaData other = (StaticDialStringDirectoryAnynodefeMetaData) otherMetaData;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// Returns the constant 1, matching equalsObjectSpecific, which treats every instance of
		// this type as equal, so equal objects also get equal hash parts.
		final int prime = 31;
		final int result = 1;
		return result;
	}

	public static final class Builder
			extends ConfigStatusAnynodefeMetaData.Builder {
		public static StaticDialStringDirectoryAnynodefeMetaData.Builder newInstance() {
			return new StaticDialStringDirectoryAnynodefeMetaData.Builder();
		}

		public static StaticDialStringDirectoryAnynodefeMetaData.Builder copyOf(
				final StaticDialStringDirectoryAnynodefeMetaData source) {
			return new StaticDialStringDirectoryAnynodefeMetaData.Builder(source);
		}

		public static StaticDialStringDirectoryAnynodefeMetaData.Builder restore(final PbStore store) {
			return new StaticDialStringDirectoryAnynodefeMetaData.Builder(store);
		}

		/**
		 * Leaves every generic setting at the base Builder's initial values; DEFAULT_INSTANCE is
		 * built this way.
		 */
		private Builder() {}

		private Builder(final StaticDialStringDirectoryAnynodefeMetaData source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		/**
		 * Reports the same VERSION and COMPATIBILITY as the built record, so a builder and its
		 * result never disagree.
		 */
		@Override
		public PbIntUnsigned getVersion() {
			return StaticDialStringDirectoryAnynodefeMetaData.VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return StaticDialStringDirectoryAnynodefeMetaData.COMPATIBILITY;
		}

		@Override
		public StaticDialStringDirectoryAnynodefeMetaData build() {
			return new StaticDialStringDirectoryAnynodefeMetaData(this);
		}

		/**
		 * Like the other setters here, this calls the base setter and casts the returned builder
		 * back to this type for chaining.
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

	/**
	 * Declares no constants, so this type defines no value addresses of its own in the metadata
	 * store.
	 */
	public enum Values implements PbStoreField {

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

	/**
	 * Also declares no constants, so no sub-store addresses are defined for this type.
	 */
	public enum Stores implements PbStoreField {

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
}
