/*
 * Defines the hot-standby kind of configuration record. It is immutable, holds HotStandbyOptions
 * as its config and HotStandbyAnynodefeMetaData as its metadata, and is built only through its
 * nested Builder, starting from a name, a copy or a restored PbStore. Operations that involve a
 * table (membership, insertion, renaming, reference lookups and traversal) are not handled here;
 * each passes this record to the hot-standby collection of a ConfigStatusObjectTable or its
 * builder. Class constants fix the record's sort tag and a table of six boolean status items that
 * every instance reports.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class HotStandby extends ConfigStatusObjectRecord<HotStandbyOptions, HotStandbyAnynodefeMetaData> {

	/**
	 * Sort tag shared by every instance. It is also handed to the base builder when restoring, so
	 * a restored record is read under the same tag that getSort reports.
	 */
	public static final PbSort SORT;

	public static final CsStatusItemName STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE;
	public static final CsStatusItemName STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE;
	public static final CsStatusItemName STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE;
	public static final CsStatusItemName STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE;
	public static final CsStatusItemName STATUS_ITEM_NAME_IS_MAIN_SYSTEM;
	public static final CsStatusItemName STATUS_ITEM_NAME_IS_STANDBY_SYSTEM;
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	static {
		SORT = PbSort.newInstance("HOT_STANDBY");
		
		STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE = CsStatusItemName.newInstance("mainSystemIsActive");
		STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE = CsStatusItemName.newInstance("standbySystemIsActive");
		STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE = CsStatusItemName.newInstance("mainSystemIntentToBecomeActive");
		STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE = CsStatusItemName.newInstance("standbySystemIntentToBecomeActive");
		STATUS_ITEM_NAME_IS_MAIN_SYSTEM = CsStatusItemName.newInstance("isMainSystem");
		STATUS_ITEM_NAME_IS_STANDBY_SYSTEM = CsStatusItemName.newInstance("isStandbySystem");
		
		// Collects the six status item names declared above, each typed BOOL, into the single
		// table returned by getCsStatusItemNameAndTypes. A new status item needs both a name
		// constant and an add call here.
		final CsStatusItemNameAndTypeTable.Builder statusItemNameAntTypeTableBuilder = CsStatusItemNameAndTypeTable.Builder.newInstance();
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE, CsStatusItemType.BOOL));
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE, CsStatusItemType.BOOL));
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE, CsStatusItemType.BOOL));
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE, CsStatusItemType.BOOL));
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_IS_MAIN_SYSTEM, CsStatusItemType.BOOL));
		statusItemNameAntTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_IS_STANDBY_SYSTEM, CsStatusItemType.BOOL));

		STATUS_ITEM_NAME_AND_TYPE_TABLE = statusItemNameAntTypeTableBuilder.build();
	}

	/**
	 * Yields a record with only the name set; every other value comes from the builder's defaults,
	 * such as HotStandbyOptions.getDefaultInstance for the config.
	 */
	public static HotStandby newInstance(final CsObjectRecordName name) {
		return HotStandby.Builder.newInstance(name).build();
	}

	/**
	 * Rebuilds a record from persisted data. A PbRestorationException raised while reading the
	 * store propagates to the caller, and no record is produced.
	 */
	public static HotStandby restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		return HotStandby.Builder.restore(name, store).build();
	}

	/**
	 * Private, so instances come only from Builder.build; the base class takes its state from the
	 * builder.
	 */
	private HotStandby(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Both membership checks consult only the hot-standby collection of the given table or
	 * builder. A null argument is rejected by PbArguments before the lookup.
	 */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.hotStandbys().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.hotStandbys().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");		
		objectTableBuilder.hotStandbys().add(this);
	}

	/**
	 * Forwards oldName, this record and the replaceReferences flag unchanged to the builder's
	 * hot-standby collection and returns its optional result as is. Only objectTableBuilder is
	 * null-checked here.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.hotStandbys().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.hotStandbys().getReferencedObjects(this);
	}

	/**
	 * Only objectTable is null-checked; objectTableBuilder is forwarded as given.
	 */
	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.hotStandbys().addReferencingObjects(this, objectTableBuilder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.hotStandbys().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");		
		visitor.visit(this);
	}

	/**
	 * Only objectTable is checked. parent, visitedObjects and visitor go unchecked to the
	 * collection's traverse together with this record.
	 */
	@Override
	public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.hotStandbys().traverse(this, parent, visitedObjects, visitor);			
	}

	/**
	 * Returns a builder preloaded with this record's state. This is the way to derive a modified
	 * copy, because the record itself has no setters.
	 */
	@Override
	public HotStandby.Builder newBuilder() {
		return HotStandby.Builder.copyOf(this);
	}

	/**
	 * Only includeDefaults reaches the options' store. includePrivateData has no effect on what
	 * the config contributes.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		return getConfig().store(includeDefaults);
	}
	
	/**
	 * Mutable counterpart of HotStandby. Each setter override narrows the return type so that
	 * chained calls stay on this builder type.
	 */
	public static final class Builder extends ConfigStatusObjectRecord.Builder<HotStandbyOptions, HotStandbyAnynodefeMetaData> {

		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(final HotStandby source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		private Builder(final CsObjectRecordName name) {		
			super(name);
		}

		private Builder(final HotStandby source) {
			super(source);
		}

		/**
		 * Passes SORT along with the store so the base builder restores against this record kind.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			super(name, SORT, store);
		}

		/**
		 * These casts succeed only while the base setters return this same builder instance.
		 */
		@Override
		public HotStandby.Builder setName(final CsObjectRecordName name) {
			return (HotStandby.Builder) super.setName(name);
		}
		
		@Override
		public HotStandby.Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public HotStandby.Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override
		public HotStandby.Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}
		
		@Override
		public HotStandby.Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public HotStandby.Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public HotStandby.Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}
		
		@Override
		public HotStandby.Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public HotStandby.Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public HotStandby.Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}
		
		@Override
		public HotStandby.Builder setConfig(final HotStandbyOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public HotStandby.Builder setAnynodefeMetaData(final HotStandbyAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public HotStandby.Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}
		
		/**
		 * Clears the XzwoName of the master and slave entries in the config. When neither entry is
		 * present, the config is left untouched and the builder is returned as is.
		 */
		@Override
		public HotStandby.Builder removeNamesOfObjectsToBeGenerated() {
			final HotStandbyOptions config = this.getConfig();
			if (config.getMaster().isPresent() || config.getSlave().isPresent()) {
				// The replacement options start from a fresh options builder, and only master and
				// slave are copied over. Each is copied through its own builder with XzwoName set
				// to empty.
				final HotStandbyOptions.Builder configBuilder = HotStandbyOptions.Builder.newInstance(); 
				if (config.getMaster().isPresent()) {
					configBuilder.setMaster(config.getMaster().get().newBuilder().setXzwoName(PbOptional.empty()).build());
				}
				if (config.getSlave().isPresent()) {
					configBuilder.setSlave(config.getSlave().get().newBuilder().setXzwoName(PbOptional.empty()).build());
				}
				// Stores the rebuilt options through setConfig, so a later build picks them up.
				this.setConfig(configBuilder.build());
			}
			return this;
		}

		@Override
		public HotStandby build() {
			return new HotStandby(this);
		}

		/**
		 * Default and restore hooks for config and metadata that the base builder calls. Each
		 * routes to the matching static factory of HotStandbyOptions or
		 * HotStandbyAnynodefeMetaData.
		 */
		@Override
		protected HotStandbyOptions getConfigDefault() {
			return HotStandbyOptions.getDefaultInstance();
		}

		@Override
		protected HotStandbyOptions restoreConfig(final PbStore store) {
			return HotStandbyOptions.restore(store);
		}

		@Override
		protected HotStandbyAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return HotStandbyAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected HotStandbyAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return HotStandbyAnynodefeMetaData.restore(store);
		}

	}

}
