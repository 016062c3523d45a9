/*
 * Defines the MNS stack record, a CsObjectRecord whose configuration is an MnsOptions value,
 * created only through its nested Builder: fresh from a name and options, copied from an existing
 * stack, or restored from a PbStore. Every table operation (membership, adding, replacing,
 * reference lookups and traversal) is handed to the mnsStacks() collection of the given table or
 * table builder, so the record holds no table logic of its own. Storing writes just the options
 * with the compatibility and private-data flags, and restoring falls back to the default options
 * when no stored configuration exists.
 */
package de.galberex.xzwo.mns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 *
 * An MNS stack object.
 *
 */
public final class MnsStack extends CsObjectRecord<MnsOptions> {

	/**
	 * Type tag returned by both getSort methods and handed to the base builder on restore, so
	 * stored data of this kind is rebuilt as an MnsStack.
	 */
	public static final PbSort SORT 			= PbSort.newInstance("MNS_STACK");

	/**
	 * Shortcut for Builder.newInstance(name, options).build() when no other property needs
	 * setting.
	 */
	public static MnsStack newInstance(final CsObjectRecordName name, final MnsOptions options) {
		return Builder.newInstance(name, options).build();
	}

	/**
	 * Rebuilds a stack from flag values the caller has already read plus the stored data; the
	 * builder's restore constructor passes SORT so the base builder treats the data as this record
	 * type.
	 */
	public static MnsStack restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore storage
			) throws PbRestorationException {

		return Builder.restore(name, enabled, disabledHere, fallback, storage).build();
	}

	/**
	 * Restores without knowing the type in advance: the generic CsObjectRecord.restore picks the
	 * concrete type, and this overload only accepts the result when it is an MnsStack.
	 */
	public static MnsStack restore(
				final CsObjectRecordName name,
				final PbStore storage
			) throws PbRestorationException {

		final CsObjectRecord<?> object = CsObjectRecord.restore(name, storage);

		if (object instanceof MnsStack) {
			return (MnsStack) object;
		}
		// Any other restored record type is rejected with its sort in the message instead of
		// failing on the cast.
		throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
	}

	/**
	 * Private, so instances come only from Builder.build, which hands over the builder holding
	 * name, flags and options.
	 */
	private MnsStack(final Builder builder) {
		super(builder);
	}



	@Override
	public PbSort getSort() {
		return SORT;
	}



	/**
	 * Asks the stack collection of a built table; the overload below asks the same question of a
	 * table still being assembled.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsStacks().contains(this);
	}



	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mnsStacks().contains(this);
	}



	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.mnsStacks().add(this);
	}



	/**
	 * The stack collection puts this record in place of the one named oldName, and its optional
	 * result is returned unchanged.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
				final CsObjectRecordName oldName,
				final CsObjectTable.Builder objectTableBuilder
			) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mnsStacks().replace(oldName, this);
	}



	/**
	 * Referenced and referencing lookups are all answered by the stack collection of the given
	 * table.
	 */
	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsStacks().getReferencedObjects(this);
	}



	@Override
	public void addReferencingObjects(
				final CsObjectTable objectTable,
				final CsObjectTable.Builder builder
			) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.mnsStacks().addReferencingObjects(this, builder);
	}



	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mnsStacks().getReferencingObjects(this);
	}



	/**
	 * All four arguments go unchanged to the collection's traversal, with this stack as the record
	 * to visit.
	 */
	@Override
	public void traverse(
				final CsObjectTable objectTable,
				final PbOptional<CsObjectRecord<?>> parent,
				final HashSet<CsObjectRecordName> visitedObjects,
				final CsObjectRecordVisitor visitor
			) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.mnsStacks().traverse(this, parent, visitedObjects, visitor);
	}



	/**
	 * Starts a new builder filled from this stack through Builder.copyOf.
	 */
	@Override
	public MnsStack.Builder newBuilder() {
		return MnsStack.Builder.copyOf(this);
	}



	/**
	 * Only the MnsOptions are written; ensureCompatibility and withPrivateData are wrapped in
	 * PbStoreOptions, and variant plays no part for this record type.
	 */
	@Override
	protected PbStore storeConfig(
				final boolean ensureCompatibility,
				final boolean withPrivateData,
				final CsConfigurationVariant variant
			) {

		return getConfig().store(
			PbStoreOptions.newInstance(
				ensureCompatibility,
				withPrivateData
			)
		);
	}



	/**
	 * Each setter calls the base implementation and casts the result back to this Builder, so
	 * chained calls keep the MnsStack-specific type and can end in build().
	 */
	public static final class Builder extends CsObjectRecord.Builder<MnsOptions> {

		public static MnsStack.Builder newInstance(
					final CsObjectRecordName name,
					final MnsOptions options
				) {

			return new MnsStack.Builder(name, options);
		}

		public static MnsStack.Builder copyOf(
					final MnsStack source
				) {

			return new MnsStack.Builder(source);
		}

		public static MnsStack.Builder restore(
					final CsObjectRecordName name,
					final boolean enabled,
					final boolean disabledHere,
					final boolean fallback,
					final PbStore storage
				) throws PbRestorationException {

			return new MnsStack.Builder(name, enabled, disabledHere, fallback, storage);
		}



		private Builder(final CsObjectRecordName name, final MnsOptions options) {
			super(name, options);
		}

		private Builder(final MnsStack source) {
			super(source);
		}

		/**
		 * Restore constructor behind Builder.restore; SORT tells the base builder which record
		 * type the stored data belongs to.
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
		 * Reports the same SORT as the stacks it builds, so builder and result agree on type.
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
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}



		@Override
		public Builder setTrMark(final boolean value) {
			return (Builder) super.setTrMark(value);
		}



		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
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
		public Builder setConfig(final MnsOptions options) {
			return (Builder) super.setConfig(options);
		}



		@Override
		public MnsStack build() {
			return new MnsStack(this);
		}



		/**
		 * An absent stored configuration is not an error: the builder then gets
		 * MnsOptions.getDefaultInstance(), while a present one is decoded with MnsOptions.restore.
		 */
		@Override
		protected MnsOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");

			return store.isPresent() ? MnsOptions.restore(store.get()) : MnsOptions.getDefaultInstance();
		}
	}
}
