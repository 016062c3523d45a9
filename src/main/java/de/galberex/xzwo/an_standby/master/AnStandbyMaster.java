/*
 * Defines the configuration object record of sort AN_STANDBY_MASTER, whose config is
 * AnStandbyMasterOptions, together with the status item names and value types it declares. Records
 * are made only through the nested Builder: built from a name and options, copied through
 * newBuilder, or restored from a PbStore. Table operations hand this record to the
 * anStandbyMasters collection of a CsObjectTable or its builder, after a null check on the table.
 * These operations are membership, adding, replacing, reference lookup and traversal. The status
 * item table is built once in a static block, and every record returns that same table.
 */
package de.galberex.xzwo.an_standby.master;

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
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

public final class AnStandbyMaster extends CsObjectRecord<AnStandbyMasterOptions> {

	/**
	 * Sort tag returned by both the record and its Builder, and passed to the base builder on
	 * restore.
	 */
	public static final PbSort SORT = PbSort.newInstance("AN_STANDBY_MASTER");

	/**
	 * Each of these names gets its value type in the static block below. Static initializers run
	 * in textual order, so that block must stay after these declarations; placed above them, it
	 * would read null names.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_LINK_STATUS = CsStatusItemName.newInstance("anStandbyMasterLinkStatus");
	public static final CsStatusItemName STATUS_ITEM_NAME_UP_STATUS = CsStatusItemName.newInstance("anStandbyMasterUpStatus");
	public static final CsStatusItemName STATUS_ITEM_NAME_UP_STATUS_FLAGS = CsStatusItemName.newInstance("anStandbyMasterSlaveUpStatusFlags");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_MASTER = CsStatusItemName.newInstance("anStandbyMaster");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_SLAVE = CsStatusItemName.newInstance("anStandbySlave");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT = CsStatusItemName.newInstance("anStandbyUpIntent");

	/**
	 * Blank final assigned exactly once, at the end of the static block.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	public static AnStandbyMaster newInstance(final CsObjectRecordName name, final AnStandbyMasterOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * Rebuilds a standby master from its stored config, with the enabled, disabledHere and
	 * fallback flags supplied separately by the caller. A store that cannot be read surfaces as
	 * PbRestorationException.
	 */
	public static AnStandbyMaster restore(final CsObjectRecordName name, final boolean enabled,
			final boolean disabledHere, final boolean fallback, final PbStore store)
			throws PbRestorationException {

		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static AnStandbyMaster restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {

		// The generic restore can yield a record of any sort, so the result is checked before the
		// cast. A store holding an AN_SIPRT_ROUTE record fails here with that sort in the message
		// instead of a ClassCastException.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		if (!(object instanceof AnStandbyMaster)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (AnStandbyMaster)object;
	}

	static {
		// Pairs each status item with its value type. Link status, up status and up-status flags
		// are strings, and the rest are booleans. The shared CS-up item from the status reporter is
		// added as well.
		final CsStatusItemNameAndTypeTable.Builder builder;

		builder = CsStatusItemNameAndTypeTable.Builder.newInstance();

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_LINK_STATUS, CsStatusItemType.STRING));

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_UP_STATUS, CsStatusItemType.STRING));

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_UP_STATUS_FLAGS, CsStatusItemType.STRING));

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_AN_STANDBY_MASTER, CsStatusItemType.BOOL));

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_AN_STANDBY_SLAVE, CsStatusItemType.BOOL));

		builder.add(CsStatusItemNameAndType.newInstance(
				STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT, CsStatusItemType.BOOL));

		// This entry is predefined, so its name and type come from CsStatusItemNameAndType rather
		// than from the constants above.
		builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);

		// The table is fixed here; nothing later adds to it.
		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	/**
	 * Only Builder.build() calls this constructor, so every standby master passes through a
	 * builder.
	 */
	private AnStandbyMaster(final @SuppressWarnings("hiding") Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		// The null check makes a missing table fail with the argument name before the collection
		// is consulted.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyMasters().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		// Same test against a table still being built, so a record can be checked before that
		// table is finished.
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbyMasters().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.anStandbyMasters().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Puts this record in place of the entry named oldName in the builder's collection and
		// returns whatever that replace call reports.
		return objectTableBuilder.anStandbyMasters().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// This and the next two reference methods look only in the anStandbyMasters collection,
		// passing this record to it.
		return objectTable.anStandbyMasters().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable, final CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anStandbyMasters().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyMasters().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(objectTable, "objectTable");
		// The caller's visitedObjects set and parent go to the collection's traverse unchanged, so
		// one set can be shared across a whole walk.
		objectTable.anStandbyMasters().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		// Returns the static table, so every AnStandbyMaster hands out the same instance.
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	@Override
	public Builder newBuilder() {
		// Changes go into the returned builder, and build() then yields a separate record.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData,
			final CsConfigurationVariant variant) {

		// Only includeDefaults reaches the options' store. The includePrivateData flag and the
		// variant have no effect on what this record saves.
		return getConfig().store(includeDefaults);
	}

	/**
	 * Its three private constructors match the three static factories: fresh from name and
	 * options, copy of a record, and restore from a store.
	 */
	public static final class Builder extends CsObjectRecord.Builder<AnStandbyMasterOptions> {

		public static Builder newInstance(final CsObjectRecordName name, final AnStandbyMasterOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final AnStandbyMaster source) {
			return new Builder(source);
		}

		public static Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
				throws PbRestorationException {

			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final @SuppressWarnings("hiding") AnStandbyMasterOptions config) {
			super(name, config);
		}

		private Builder(final @SuppressWarnings("hiding") AnStandbyMaster source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
				throws PbRestorationException {

			// Only the restoring constructor passes SORT to the base builder, along with the flags
			// and store.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		/**
		 * Each setter override calls the base setter and casts its result to Builder, so a chain
		 * of setters can still end in this Builder's build().
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder)super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder)super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder)super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder)super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final AnStandbyMasterOptions config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public AnStandbyMaster build() {
			return new AnStandbyMaster(this);
		}

		@Override
		protected AnStandbyMasterOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// An absent store yields the default AnStandbyMasterOptions instance, and a present
			// one is parsed by AnStandbyMasterOptions.restore. A null optional fails the check
			// instead.
			return store.isPresent()
					? AnStandbyMasterOptions.restore(store.get())
					: AnStandbyMasterOptions.getDefaultInstance();
		}
	}
}
