/*
 * Defines the MNS forwarder domain record, a CsObjectRecord whose configuration is an
 * MnsForwarderOptions value, created only through its nested Builder: from a name and options, as
 * a copy of an existing domain, or restored from a PbStore. All table work (membership checks,
 * adding, replacing, reference lookups and traversal) is delegated to the mnsForwarderDomains()
 * collection of the table or table builder passed in. On storing, only the options are written and
 * only the compatibility flag reaches them. On restoring, a missing configuration is replaced by
 * the default options.
 */
package de.galberex.xzwo.mns.forwarder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 *
 * An MNS forwarder domain.
 *
 */
public final class MnsForwarderDomain extends CsObjectRecord<MnsForwarderOptions> {

	/**
	 * Type tag shared by the record and its builder and given to the base builder on restore, so
	 * stored data of this kind comes back as an MnsForwarderDomain.
	 */
	public static final PbSort SORT 			= PbSort.newInstance("MNS_FORWARDER_DOMAIN");

	/**
	 * Shortcut for Builder.newInstance(name, options).build() when no further properties are
	 * needed.
	 */
	public static MnsForwarderDomain newInstance(final CsObjectRecordName name, final MnsForwarderOptions options) {
		return Builder.newInstance(name, options).build();
	}

	/**
	 * Builds a domain from flags the caller has already read and the stored data, going through
	 * the builder's restore constructor, which supplies SORT.
	 */
	public static MnsForwarderDomain restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore storage
			) throws PbRestorationException {

		return Builder.restore(name, enabled, disabledHere, fallback, storage).build();
	}

	/**
	 * Lets the generic CsObjectRecord.restore choose the concrete type, then accepts the result
	 * only if it is a forwarder domain.
	 */
	public static MnsForwarderDomain restore(
				final CsObjectRecordName name,
				final PbStore storage
			) throws PbRestorationException {

		final CsObjectRecord<?> object = CsObjectRecord.restore(name, storage);

		if (object instanceof MnsForwarderDomain) {
			return (MnsForwarderDomain) object;
		}
		// A record of any other type causes a restoration exception naming its sort rather than a
		// failed cast.
		throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
	}

	/**
	 * Only Builder.build calls this, passing the builder that holds name, flags and options.
	 */
	private MnsForwarderDomain(final Builder builder) {
		super(builder);
	}



	@Override
	public PbSort getSort() {
		return SORT;
	}



	/**
	 * Membership is decided by the forwarder-domain collection of the built table; the next
	 * overload does the same for a table builder.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsForwarderDomains().contains(this);
	}



	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mnsForwarderDomains().contains(this);
	}



	/**
	 * Adds this record to the forwarder-domain collection of a table under construction.
	 */
	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.mnsForwarderDomains().add(this);
	}



	/**
	 * The collection substitutes this record for the one named oldName and its optional result is
	 * passed back as is.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
				final CsObjectRecordName oldName,
				final CsObjectTable.Builder objectTableBuilder
			) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mnsForwarderDomains().replace(oldName, this);
	}



	/**
	 * Records this domain refers to, as found by the forwarder-domain collection, returned as a
	 * table.
	 */
	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsForwarderDomains().getReferencedObjects(this);
	}



	/**
	 * Adds the records that refer to this domain into the given builder, found through the
	 * collection of objectTable.
	 */
	@Override
	public void addReferencingObjects(
				final CsObjectTable objectTable,
				final CsObjectTable.Builder builder
			) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.mnsForwarderDomains().addReferencingObjects(this, builder);
	}



	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsForwarderDomains().getReferencingObjects(this);
	}



	/**
	 * Traversal is carried out by the collection, which receives this domain with the parent,
	 * visited-name set and visitor unchanged.
	 */
	@Override
	public void traverse(
				final CsObjectTable objectTable,
				final PbOptional<CsObjectRecord<?>> parent,
				final HashSet<CsObjectRecordName> visitedObjects,
				final CsObjectRecordVisitor visitor
			) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.mnsForwarderDomains().traverse(this, parent, visitedObjects, visitor);
	}



	/**
	 * New builder pre-filled from this domain through Builder.copyOf.
	 */
	@Override
	public MnsForwarderDomain.Builder newBuilder() {
		return MnsForwarderDomain.Builder.copyOf(this);
	}



	/**
	 * Writes only the MnsForwarderOptions and passes them just ensureCompatibility;
	 * withPrivateData and variant do not change what this record type stores.
	 */
	@Override
	protected PbStore storeConfig(
				final boolean ensureCompatibility,
				final boolean withPrivateData,
				final CsConfigurationVariant variant
			) {

		return getConfig().store(
			ensureCompatibility
		);
	}



	/**
	 * Setters delegate to the base builder and cast its result back to this Builder, keeping
	 * chained calls typed for MnsForwarderDomain until build().
	 */
	public static final class Builder extends CsObjectRecord.Builder<MnsForwarderOptions> {

		public static MnsForwarderDomain.Builder newInstance(
					final CsObjectRecordName name,
					final MnsForwarderOptions options
				) {

			return new MnsForwarderDomain.Builder(name, options);
		}

		public static MnsForwarderDomain.Builder copyOf(
					final MnsForwarderDomain source
				) {

			return new MnsForwarderDomain.Builder(source);
		}

		public static MnsForwarderDomain.Builder restore(
					final CsObjectRecordName name,
					final boolean enabled,
					final boolean disabledHere,
					final boolean fallback,
					final PbStore storage
				) throws PbRestorationException {

			return new MnsForwarderDomain.Builder(name, enabled, disabledHere, fallback, storage);
		}



		private Builder(final CsObjectRecordName name, final MnsForwarderOptions options) {
			super(name, options);
		}

		private Builder(final MnsForwarderDomain source) {
			super(source);
		}

		/**
		 * Restore constructor used by Builder.restore; handing SORT to the base builder binds the
		 * stored data to this record type.
		 */
		private Builder(
					final CsObjectRecordName name,
					final boolean enabled,
					final boolean disabledHere,
					final boolean fallback,
					final PbStore storage
				) throws PbRestorationException {

			super(name, SORT, enabled, disabledHere, fallback, storage);
		}



		/**
		 * Same SORT as the built domain, so builder and record report one type.
		 */
		@Override
		public final PbSort getSort() {
			return SORT;
		}



		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}



		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}



		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}



		@Override
		public Builder setFallback(final boolean value) {
			return (Builder) super.setFallback(value);
		}



		@Override
		public Builder setVisible(final boolean value) {
			return (Builder) super.setVisible(value);
		}



		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}



		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}



		@Override
		public Builder setTrMark(final boolean value) {
			return (Builder) super.setTrMark(value);
		}



		@Override
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}



		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}



		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}



		@Override
		public Builder setConfig(final MnsForwarderOptions options) {
			return (Builder) super.setConfig(options);
		}



		@Override
		public MnsForwarderDomain build() {
			return new MnsForwarderDomain(this);
		}



		/**
		 * When no configuration was stored the builder receives
		 * MnsForwarderOptions.getDefaultInstance(); otherwise the stored data is decoded with
		 * MnsForwarderOptions.restore.
		 */
		@Override
		protected MnsForwarderOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");

			return store.isPresent() ? MnsForwarderOptions.restore(store.get()) : MnsForwarderOptions.getDefaultInstance();
		}
	}
}
