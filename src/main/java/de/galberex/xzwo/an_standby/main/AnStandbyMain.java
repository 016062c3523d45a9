/*
 * Defines the immutable record for the main side of a stand-by pairing, holding
 * AnStandbyMainOptions and built only through its nested Builder. Besides the table operations,
 * the class publishes the status items such a record can report. The item names are static
 * constants, and a static initializer gathers them with their value types into
 * STATUS_ITEM_NAME_AND_TYPE_TABLE. getCsStatusItemNameAndTypes hands out that one table for every
 * instance. Restoration works in two ways: from explicit flags plus a store, or through the
 * generic record restore followed by a type check.
 */
package de.galberex.xzwo.an_standby.main;

import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * Record type for the main side of a stand-by pairing; its entries live in the table section
 * reached through anStandbyMains().
 */
public final class AnStandbyMain extends CsObjectRecord<AnStandbyMainOptions> {

	/**
	 * The record and its builder share this sort tag. Restoration passes it to the base builder,
	 * and the two-argument restore rejects a restored record of any other sort.
	 */
	public final static PbSort SORT = PbSort.newInstance("AN_STANDBY_MAIN");

	/**
	 * The item names are declared before the static initializer at the end of the class, so they
	 * are already set when it builds the name-and-type table. Moving them below that block would
	 * make the table see null names.
	 */
	public final static CsStatusItemName STATUS_ITEM_NAME_LINK_STATUS = CsStatusItemName
			.newInstance("anStandbyMainLinkStatus");

	public final static CsStatusItemName STATUS_ITEM_NAME_UP_STATUS = CsStatusItemName
			.newInstance("anStandbyMainUpStatus");

	public final static CsStatusItemName STATUS_ITEM_NAME_UP_STATUS_FLAGS = CsStatusItemName
			.newInstance("anStandbyMainStandbyUpStatusFlags");

	public final static CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_MAIN = CsStatusItemName
			.newInstance("anStandbyMain");

	public final static CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_STANDBY = CsStatusItemName
			.newInstance("anStandbyStandby");

	public final static CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT = CsStatusItemName
			.newInstance("anStandbyUpIntent");

	/**
	 * Final but assigned in the static block, so it is set once when the class loads and the same
	 * table serves every instance.
	 */
	public final static CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	public static AnStandbyMain newInstance(final CsObjectRecordName name,
			final AnStandbyMainOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * The caller supplies enabled, disabledHere and fallback, and the store goes to the base
	 * builder along with SORT.
	 */
	public static AnStandbyMain restore(final CsObjectRecordName name,
			final boolean enabled, final boolean disabledHere,
			final boolean fallback, final PbStore store)
			throws PbRestorationException {
		return Builder.restore(name, enabled, disabledHere, fallback, store)
				.build();
	}

	/**
	 * Delegates to the generic restore and accepts the result only if it is an AnStandbyMain. Any
	 * other record type raises a PbRestorationException naming the sort that was found.
	 */
	public static AnStandbyMain restore(final CsObjectRecordName name,
			final PbStore store) throws PbRestorationException {
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof AnStandbyMain) {
			return (AnStandbyMain) object;
		} else {
			throw PbRestorationException
					.newInstance("Invalid sort: " + object.getSort());
		}
	}

	/**
	 * Private, so instances arise only from Builder.build.
	 */
	private AnStandbyMain(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * All table operations of this class go through the anStandbyMains() section; changing one
	 * without the others would leave add, lookup and replace out of step.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyMains().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbyMains().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.anStandbyMains().add(this);
	}

	/**
	 * Swaps the entry filed under oldName for this record inside the builder's section and returns
	 * the section's result unchanged.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbyMains().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(
			final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyMains().getReferencedObjects(this);
	}

	/**
	 * Adds the records that refer to this one into the supplied builder, whereas
	 * getReferencingObjects returns them as a new table.
	 */
	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anStandbyMains().addReferencingObjects(this,
				objectTableBuilder);
	}

	@Override
	public CsObjectTable getReferencingObjects(
			final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyMains().getReferencingObjects(this);
	}

	/**
	 * Passes the shared visitedObjects set and the optional referencing record on to the section,
	 * which drives the visit.
	 */
	@Override
	public void traverse(final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> referencingObject,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anStandbyMains().traverse(this, referencingObject,
				visitedObjects, visitor);
	}

	/**
	 * Returns the class-wide table rather than a per-record one, so every instance reports the
	 * same item set.
	 */
	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Starts a builder from this record's current values; calling build on it produces a separate
	 * record.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only includeDefaults reaches AnStandbyMainOptions.store; the values of includePrivateData
	 * and variant do not change the output.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults,
			final boolean includePrivateData,
			CsConfigurationVariant variant) {
		return getConfig().store(includeDefaults);
	}

	/**
	 * Its setters narrow the return type to this Builder, so chains end in a build() that returns
	 * an AnStandbyMain.
	 */
	public static final class Builder
			extends CsObjectRecord.Builder<AnStandbyMainOptions> {

		public static Builder newInstance(final CsObjectRecordName name,
				final AnStandbyMainOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final AnStandbyMain src) {
			return new Builder(src);
		}

		public static Builder restore(final CsObjectRecordName name,
				final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name,
				final AnStandbyMainOptions config) {
			super(name, config);
		}

		private Builder(final AnStandbyMain src) {
			super(src);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled,
				final boolean disabledHere, final boolean fallback,
				final PbStore store) throws PbRestorationException {
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName value) {
			// The cast narrows the base builder type returned by super; the later setters follow
			// the same pattern.
			return (Builder) super.setName(value);
		}

		@Override
		public Builder setEnabled(final boolean value) {
			return (Builder) super.setEnabled(value);
		}

		@Override
		public Builder setDisabledHere(final boolean value) {
			return (Builder) super.setDisabledHere(value);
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
		public Builder setName(final String value) {
			return (Builder) super.setName(value);
		}

		@Override
		public Builder setComment(final PbOptional<String> value) {
			return (Builder) super.setComment(value);
		}

		@Override
		public Builder setComment(final String value) {
			return (Builder) super.setComment(value);
		}

		@Override
		public Builder setMetaData(final PbStore store,
				final PbStoreNormalization normalization) {
			return (Builder) super.setMetaData(store, normalization);
		}

		@Override
		public Builder setConfig(final AnStandbyMainOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public AnStandbyMain build() {
			return new AnStandbyMain(this);
		}

		/**
		 * With no stored options the default AnStandbyMainOptions instance is used; otherwise the
		 * store is decoded by AnStandbyMainOptions.restore.
		 */
		@Override
		protected AnStandbyMainOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			return store.isPresent()
					? AnStandbyMainOptions.restore(store.get())
					: AnStandbyMainOptions.getDefaultInstance();
		}

	}

	static {

		// The table lists each status item with its value type; a reporter must use these types,
		// for example STRING for the up status and the link status.
		CsStatusItemNameAndTypeTable.Builder itemNameAndTypeTable = CsStatusItemNameAndTypeTable.Builder
				.newInstance();

		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_LINK_STATUS,
						CsStatusItemType.STRING));

		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_UP_STATUS,
						CsStatusItemType.STRING));

		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_UP_STATUS_FLAGS,
						CsStatusItemType.STRING));

		// This item and the two after it are typed BOOL, unlike the three STRING items above.
		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_AN_STANDBY_MAIN,
						CsStatusItemType.BOOL));

		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_AN_STANDBY_STANDBY,
						CsStatusItemType.BOOL));

		itemNameAndTypeTable.add(
				CsStatusItemNameAndType.newInstance(
						STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT,
						CsStatusItemType.BOOL));

		// Besides the six items named in this class, a seventh add call contributes an entry
		// defined on CsStatusItemNameAndType itself.
		itemNameAndTypeTable
				.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);

		// Building freezes the collected entries into the table that getCsStatusItemNameAndTypes
		// returns.
		STATUS_ITEM_NAME_AND_TYPE_TABLE = itemNameAndTypeTable.build();

	}

}
