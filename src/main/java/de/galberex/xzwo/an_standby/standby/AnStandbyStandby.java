/*
 * Defines the configuration record of sort AN_STANDBY_STANDBY, whose config is an
 * AnStandbyStandbyOptions value. It also fixes the status items this record reports. Instances
 * come only from the nested Builder: from a name and options, from a name with flags and a store,
 * or as a copy through newBuilder(). restore(name, store) instead goes through the generic
 * CsObjectRecord.restore and accepts the result only if it is this type.
 */
package de.galberex.xzwo.an_standby.standby;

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
 * Configuration object record of sort AN_STANDBY_STANDBY. It is stored in the object table's
 * anStandbyStandbys collection, and every table operation below delegates to that collection.
 */
public final class AnStandbyStandby extends CsObjectRecord<AnStandbyStandbyOptions> {

	/**
	 * This sort is returned by both getSort methods and is passed to the base builder when
	 * restoring.
	 */
	public static final PbSort SORT = PbSort.newInstance("AN_STANDBY_STANDBY");

	public static final CsStatusItemName STATUS_ITEM_NAME_LINK_STATUS = CsStatusItemName
		.newInstance("anStandbyStandbyLinkStatus");
	public static final CsStatusItemName STATUS_ITEM_NAME_UP_STATUS_FLAGS = CsStatusItemName
		.newInstance("anStandbyStandbyUpStatusFlags");
	public static final CsStatusItemName STATUS_ITEM_NAME_MAIN_UP_STATUS = CsStatusItemName
		.newInstance("anStandbyStandbyMainUpStatus");

	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_MAIN = CsStatusItemName.newInstance("anStandbyMain");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_STANDBY = CsStatusItemName
		.newInstance("anStandbyStandby");
	public static final CsStatusItemName STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT = CsStatusItemName
		.newInstance("anStandbyUpIntent");

	/**
	 * Built once in the static initializer and shared by every instance through
	 * getCsStatusItemNameAndTypes().
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	static {
		final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();

		// The link, up-status-flags and main-up-status items carry text, while the remaining named
		// items are booleans.
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_LINK_STATUS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_UP_STATUS_FLAGS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MAIN_UP_STATUS, CsStatusItemType.STRING));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_MAIN, CsStatusItemType.BOOL));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_STANDBY, CsStatusItemType.BOOL));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT, CsStatusItemType.BOOL));

		// Besides the six items named here, the table also carries the common reporter up item
		// from the base status types.
		builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);

		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	public static AnStandbyStandby newInstance(CsObjectRecordName name, AnStandbyStandbyOptions config) {
		return AnStandbyStandby.Builder.newInstance(name, config).build();
	}

	public static AnStandbyStandby restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
		boolean fallback, PbStore store) throws PbRestorationException {
		return AnStandbyStandby.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * The generic restore can produce a record of any sort. A result of another type is rejected
	 * with its sort in the message instead of failing on the cast.
	 */
	public static AnStandbyStandby restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		if (!(object instanceof AnStandbyStandby)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (AnStandbyStandby)object;
	}

	/**
	 * Only Builder.build() calls this, so every instance is created through a builder.
	 */
	private AnStandbyStandby(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is tested only in anStandbyStandbys, so a record placed in another collection
		// reports false here.
		return objectTable.anStandbyStandbys().contains(this);
	}

	@Override
	public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbyStandbys().contains(this);
	}

	@Override
	public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.anStandbyStandbys().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
		CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anStandbyStandbys().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyStandbys().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anStandbyStandbys().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anStandbyStandbys().getReferencingObjects(this);
	}

	@Override
	public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anStandbyStandbys().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		return getConfig().store(includeDefaults);
	}

	/**
	 * Each setter override casts the base result back to Builder so that chained calls keep this
	 * subtype and end in build() returning AnStandbyStandby.
	 */
	public static final class Builder extends CsObjectRecord.Builder<AnStandbyStandbyOptions> {

		public static Builder newInstance(CsObjectRecordName name, AnStandbyStandbyOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(AnStandbyStandby source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
			PbStore store) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(CsObjectRecordName name, AnStandbyStandbyOptions config) {
			super(name, config);
		}

		private Builder(AnStandbyStandby source) {
			super(source);
		}

		/**
		 * The restoring constructor passes the enabled, disabled-here and fallback flags along
		 * with SORT and the store to the base builder, which calls restoreConfig for the config
		 * part.
		 */
		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
			PbStore store) throws PbRestorationException {
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(CsObjectRecordName name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder)super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(boolean visible) {
			return (Builder)super.setVisible(visible);
		}

		@Override
		public Builder setProtected(boolean value) {
			return (Builder)super.setProtected(value);
		}

		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public Builder setName(String name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(PbOptional<String> comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setComment(String comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setMetaData(PbStore metaData, PbStoreNormalization metaDataNormalization) {
			return (Builder)super.setMetaData(metaData, metaDataNormalization);
		}

		@Override
		public Builder setConfig(AnStandbyStandbyOptions config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public AnStandbyStandby build() {
			return new AnStandbyStandby(this);
		}

		@Override
		protected AnStandbyStandbyOptions restoreConfig(PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			return store.isPresent() ? AnStandbyStandbyOptions.restore(store.get())
				: AnStandbyStandbyOptions.getDefaultInstance();
		}

	}

}
