/*
 * Holds the frontend metadata attached to a SIPREC media recorder. It adds nothing beyond what the
 * base metadata class carries, so the type-specific store, equality and hash steps are empty or
 * constant. Version and compatibility are both fixed at zero, reported the same way by the
 * instance and its Builder. Instances come from the Builder (new, copied or restored) or from one
 * shared default instance.
 */
package de.galberex.anfe.config.siprec_media_recorder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiprecMediaRecorderAnynodefeMetaData
extends ConfigStatusAnynodefeMetaData {

	/**
	 * Both values are zero, and both getVersion overrides and both getCompatibility overrides
	 * return these same constants.
	 */
	private static final PbIntUnsigned VERSION     = PbIntUnsigned.valueOf( 0 );
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 0 );

	/**
	 * Returns the shared instance built from a fresh Builder, not a new object on each call.
	 */
	public static SiprecMediaRecorderAnynodefeMetaData
	getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SiprecMediaRecorderAnynodefeMetaData
	newInstance() {
		return Builder.newInstance().build();
	}

	public static SiprecMediaRecorderAnynodefeMetaData
	restore(
			final PbStore store
	) {
		return Builder.restore( store ).build();
	}

	private SiprecMediaRecorderAnynodefeMetaData(
			final Builder builder
	) {
		super( builder );
	}

	@Override
	public PbIntUnsigned
	getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned
	getCompatibility() {
		return COMPATIBILITY;
	}

	/**
	 * Enum are not allowed as keys!
	 */
	public
	enum Stores implements PbStoreField {

		/**
		 * No constants, so this metadata defines no store addresses of its own; the constructor
		 * only matters if constants are added.
		 */
		;

		/**
		 * Built once from the string given to the constructor, which must not be null.
		 */
		private final PbStoreAddress address;

		Stores(
				final String address
		) {
			PbArguments.checkNotNull( address, "address" );
			this.address = PbStoreAddress.newInstance( address );
		}

		@Override
		public PbStoreAddress
		getAddress() {
			return address;
		}

	}

	/**
	 * Enum are not allowed as keys!
	 */
	public
	enum Values implements PbStoreField {

		/**
		 * Also empty, so there are no value addresses of this type's own either.
		 */
		;

		private final PbStoreAddress address;

		Values(
				final String address
		) {
			PbArguments.checkNotNull( address, "address" );
			this.address = PbStoreAddress.newInstance( address );
		}

		@Override
		public PbStoreAddress
		getAddress() {
			return address;
		}

	}

	@Override
	public Builder
	newBuilder() {
		return Builder.copyOf( this );
	}

	/**
	 * Writes nothing beyond what the base class stores, but still rejects a null builder.
	 */
	@Override
	protected void
	storeObjectSpecific(
			final PbStore.Builder storeBuilder,
			final boolean includeDefaults,
			final boolean includePrivateData
	) {
		PbArguments.checkNotNull( storeBuilder, "storeBuilder" );
		/* nothing to do */
	}

	/**
	 * Returns true whenever the argument is of this class, since there are no own fields to
	 * compare. The cast throws ClassCastException for any other metadata class.
	 */
	@Override
	protected boolean
	equalsObjectSpecific(
			final ConfigStatusAnynodefeMetaData otherMetaData
	) {
		PbArguments.checkNotNull( otherMetaData, "otherMetaData" );
		final SiprecMediaRecorderAnynodefeMetaData other = (SiprecMediaRecorderAnynodefeMetaData) otherMetaData;
		return true;
	}

	/**
	 * Always returns 1, a constant, which matches the equality above that never tells two
	 * instances apart.
	 */
	@Override
	protected int
	hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * Created from an unchanged fresh Builder, so it carries the base class's default values.
	 */
	private static final SiprecMediaRecorderAnynodefeMetaData DEFAULT_INSTANCE =
			new SiprecMediaRecorderAnynodefeMetaData( Builder.newInstance() );

	public static final class Builder
	extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder
		newInstance() {
			return new Builder();
		}

		public static Builder
		copyOf(
				final SiprecMediaRecorderAnynodefeMetaData source
		) {
			return new Builder( source );
		}

		public static Builder
		restore(
				final PbStore store
		) {
			return new Builder( store );
		}

		/**
		 * Starts with the base class defaults; newInstance and DEFAULT_INSTANCE both use this.
		 */
		private Builder() {}

		private Builder(
				final SiprecMediaRecorderAnynodefeMetaData source
		) {
			super( source );
		}

		private Builder(
				final PbStore store
		) {
			super( store );
		}

		@Override
		public PbIntUnsigned
		getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned
		getCompatibility() {
			return COMPATIBILITY;
		}

		/**
		 * Each call creates a new metadata object from the builder's current state.
		 */
		@Override
		public SiprecMediaRecorderAnynodefeMetaData
		build() {
			return new SiprecMediaRecorderAnynodefeMetaData( this );
		}

		/**
		 * Like the other setters below, narrows the return type so chained calls stay on this
		 * Builder.
		 */
		@Override
		public Builder
		setNote(
				final String notes
		) {
			return (Builder) super.setNote( notes );
		}

		@Override
		public Builder
		setNodeWizard(
				final PbOptional< NodeWizardMetaData > nodeWizard
		) {
			return (Builder) super.setNodeWizard( nodeWizard );
		}

		@Override
		public Builder
		setNodeWizard(
				final NodeWizardMetaData nodeWizard
		) {
			return (Builder) super.setNodeWizard( nodeWizard );
		}

		@Override
		public Builder
		setGeneratedBy(
				final String generatedBy
		) {
			return (Builder) super.setGeneratedBy( generatedBy );
		}

	}

}
