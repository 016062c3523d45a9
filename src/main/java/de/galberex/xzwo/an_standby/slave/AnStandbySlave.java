/*
 * Configuration object record of sort "AN_STANDBY_SLAVE" whose settings are an
 * AnStandbySlaveOptions. Containment, adding, replacing, reference lookups and traversal are all
 * forwarded to the anStandbySlaves section of a CsObjectTable or its builder, with this record as
 * the argument. Records are created only through the nested Builder: from a name and options, from
 * stored data, or as a copy via newBuilder. The class also fixes the names and types of the status
 * items the record publishes.
 */
package de.galberex.xzwo.an_standby.slave;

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

public final class AnStandbySlave extends CsObjectRecord<AnStandbySlaveOptions> {

	/**
	 * Returned by getSort on both the record and its builder, and passed to the superclass when a
	 * builder is restored.
	 */
	public static final PbSort SORT = PbSort.newInstance("AN_STANDBY_SLAVE");

	/**
	 * Status item names, which are used only to fill the type table below.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_LINK_STATUS = CsStatusItemName.newInstance("anStandbySlaveLinkStatus");
	public static final CsStatusItemName STATUS_ITEM_NAME_UP_STATUS_FLAGS = CsStatusItemName.newInstance("anStandbySlaveUpStatusFlags");
	public static final CsStatusItemName STATUS_ITEM_NAME_MASTER_UP_STATUS = CsStatusItemName.newInstance("anStandbySlaveMasterUpStatus");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_MASTER = CsStatusItemName.newInstance("anStandbyMaster");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_SLAVE = CsStatusItemName.newInstance("anStandbySlave");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT = CsStatusItemName.newInstance("anStandbyUpIntent");

	/**
	 * Fixed list of the status items this record publishes, with their types. Three items are
	 * strings and the rest are booleans, and the list ends with the common status-reporter "cs up"
	 * entry.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	static {
		// The table is built once when the class is loaded and shared by every record through
		// getCsStatusItemNameAndTypes.
		final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_LINK_STATUS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_UP_STATUS_FLAGS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MASTER_UP_STATUS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_MASTER, CsStatusItemType.BOOL));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_SLAVE, CsStatusItemType.BOOL));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT, CsStatusItemType.BOOL));
		builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);

		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	/**
	 * Shortcut for Builder.newInstance(...).build(); it adds no checks of its own.
	 */
	public static AnStandbySlave newInstance(final CsObjectRecordName name, final AnStandbySlaveOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * The caller supplies the record-level flags, and the store supplies the rest. The options are
	 * read through Builder.restoreConfig.
	 */
	public static AnStandbySlave restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
										 final PbStore store) throws PbRestorationException {
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Restores through the generic CsObjectRecord.restore and accepts the result only if it is an
	 * AnStandbySlave. A record of any other class is rejected with a restoration exception naming
	 * its sort.
	 */
	public static AnStandbySlave restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof AnStandbySlave)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (AnStandbySlave) object;
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private AnStandbySlave(final AnStandbySlave.Builder builder) {
		super(builder);
	}

	/** {@inheritDoc} */
	@Override
	public PbSort getSort() {
		return SORT;
	}

	/** {@inheritDoc} */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the anStandbySlaves section's contains, so its comparison rule
		// applies here.
		return objectTable.anStandbySlaves().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbySlaves().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Adds this record to the builder's anStandbySlaves section; how duplicates are handled is
		// up to that section.
		objectTableBuilder.anStandbySlaves().add(this);
	}

	/** {@inheritDoc} */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Asks the section to put this record in place of the entry under oldName and returns the
		// section's result unchanged. oldName is not checked here.
		return objectTableBuilder.anStandbySlaves().replace(oldName, this);
	}

	/** {@inheritDoc} */
	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbySlaves().getReferencedObjects(this);
	}

	/** {@inheritDoc} */
	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Only objectTable is checked for null; builder goes straight to the section, which
		// receives the referencing records.
		objectTable.anStandbySlaves().addReferencingObjects(this, builder);
	}

	/** {@inheritDoc} */
	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbySlaves().getReferencingObjects(this);
	}

	/** {@inheritDoc} */
	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// visitedObjects is passed on unchanged so that the section shares one visited set across
		// a whole traversal.
		objectTable.anStandbySlaves().traverse(this, parent, visitedObjects, visitor);
	}

	/** {@inheritDoc} */
	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		// Every record returns the same shared table, because the items do not depend on the
		// record's options.
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/** {@inheritDoc} */
	@Override
	public AnStandbySlave.Builder newBuilder() {
		// The builder starts as a copy of this record via copyOf, so changes are made on the copy
		// and take effect through build.
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		// Only includeDefaults reaches the options. includePrivateData and variant are ignored, so
		// every variant gets the same stored config.
		return getConfig().store(includeDefaults);
	}

	/**
	 * Holds the record state in the superclass. Each setter override below only narrows the return
	 * type so that chained calls keep the AnStandbySlave.Builder type.
	 */
	public static final class Builder extends CsObjectRecord.Builder<AnStandbySlaveOptions> {

		public static AnStandbySlave.Builder newInstance(final CsObjectRecordName name, final AnStandbySlaveOptions config) {
			return new AnStandbySlave.Builder(name, config);
		}

		public static AnStandbySlave.Builder copyOf(final AnStandbySlave source) {
			return new AnStandbySlave.Builder(source);
		}

		public static AnStandbySlave.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
													 final PbStore store) throws PbRestorationException {
			return new AnStandbySlave.Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final AnStandbySlaveOptions config) {
			super(name, config);
		}

		private Builder(final AnStandbySlave source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
						final PbStore store) throws PbRestorationException {
			// Passes SORT along with the stored data so the superclass restores this record as an
			// AnStandbySlave.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		/** {@inheritDoc} */
		@Override
		public final PbSort getSort() {
			return SORT;
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setName(final CsObjectRecordName name) {
			// The cast succeeds only if the superclass setter returns this builder, which is also
			// what the other setter overrides below rely on.
			return (AnStandbySlave.Builder) super.setName(name);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setEnabled(final boolean enabled) {
			return (AnStandbySlave.Builder) super.setEnabled(enabled);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setDisabledHere(final boolean disabledHere) {
			return (AnStandbySlave.Builder) super.setDisabledHere(disabledHere);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setFallback(final boolean fallback) {
			return (AnStandbySlave.Builder) super.setFallback(fallback);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setVisible(final boolean visible) {
			return (AnStandbySlave.Builder) super.setVisible(visible);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setProtected(final boolean value) {
			return (AnStandbySlave.Builder) super.setProtected(value);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setTrMark(final boolean trMark) {
			return (AnStandbySlave.Builder) super.setTrMark(trMark);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setName(final String name) {
			return (AnStandbySlave.Builder) super.setName(name);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setComment(final PbOptional<String> comment) {
			return (AnStandbySlave.Builder) super.setComment(comment);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setComment(final String comment) {
			return (AnStandbySlave.Builder) super.setComment(comment);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setMetaData(final PbStore metaData) {
			return (AnStandbySlave.Builder) super.setMetaData(metaData);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave.Builder setConfig(final AnStandbySlaveOptions config) {
			return (AnStandbySlave.Builder) super.setConfig(config);
		}

		/** {@inheritDoc} */
		@Override
		public AnStandbySlave build() {
			// Creates the record from the builder's current state; the builder can be changed
			// afterwards for further builds.
			return new AnStandbySlave(this);
		}

		/** {@inheritDoc} */
		@Override
		protected AnStandbySlaveOptions restoreConfig(final PbOptional<PbStore> store) {
			// store is the optional config sub-store of a stored record. It must not be null
			// itself, but it may be empty.
			PbArguments.checkNotNull(store, "store");

			// A stored record without a config entry gets the default options, for example when a
			// record was stored with no options written.
			return store.isPresent() ? AnStandbySlaveOptions.restore(store.get()) : AnStandbySlaveOptions.getDefaultInstance();
		}
	}
}
