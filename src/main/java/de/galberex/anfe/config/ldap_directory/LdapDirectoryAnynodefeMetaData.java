/*
 * Holds the LDAP directory record's own metadata, which adds no fields to those of
 * ConfigStatusAnynodefeMetaData and reports version 0 and compatibility 0. Instances are immutable
 * and come only from the nested Builder. A builder is made fresh, copied from an instance through
 * newBuilder, or read from a PbStore, and build() turns it into an object. The type-specific hooks
 * for storing, equality and hashing add nothing, so two instances differ only in what the base
 * class compares.
 */
package de.galberex.anfe.config.ldap_directory;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapDirectoryAnynodefeMetaData
		extends ConfigStatusAnynodefeMetaData {
	/**
	 * The instance and its Builder return the same two constants, so a builder and the object it
	 * builds report the same version pair.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Static fields initialise in textual order, so VERSION and COMPATIBILITY already hold 0 when
	 * this shared default is built from an empty Builder.
	 */
	private static final LdapDirectoryAnynodefeMetaData DEFAULT_INSTANCE =
			new LdapDirectoryAnynodefeMetaData(Builder.newInstance());

	public static LdapDirectoryAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Builds a new object on each call, while getDefaultInstance hands back the one shared
	 * instance.
	 */
	public static LdapDirectoryAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Goes through Builder's PbStore constructor and builds at once; only the base fields can be
	 * read back, since storeObjectSpecific writes none.
	 */
	public static LdapDirectoryAnynodefeMetaData restore(final PbStore store) {
		return Builder.restore(store).build();
	}


	private LdapDirectoryAnynodefeMetaData(final Builder builder) {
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
	public LdapDirectoryAnynodefeMetaData.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Adds nothing to storeBuilder and only rejects a null one, so a stored copy holds just what
	 * the base class writes.
	 */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
	                                   final boolean includeDefaults,
	                                   final boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * After the null check, the cast throws ClassCastException for any other metadata subclass;
	 * for an instance of this class the type-specific part always counts as equal.
	 */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		final LdapDirectoryAnynodefeMetaData other = (LdapDirectoryAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Always returns 1, so the type-specific part adds the same value to every hash.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;

		int result = 1;

		return result;
	}


	/**
	 * Each constant would turn its address string into a PbStoreAddress once, when the enum is
	 * initialised; a null string is rejected by checkNotNull.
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

		public static Builder copyOf(final LdapDirectoryAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final LdapDirectoryAnynodefeMetaData source) {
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
		public LdapDirectoryAnynodefeMetaData build() {
			return new LdapDirectoryAnynodefeMetaData(this);
		}

		/**
		 * Each setter calls the base setter and casts the result back to this Builder, so a chain
		 * of setters can end in build() and yield this class rather than the base type.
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
