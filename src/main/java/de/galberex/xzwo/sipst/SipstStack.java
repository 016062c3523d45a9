/*
 * Defines a configuration object record of sort SIPST_STACK whose payload is SipstOptions. It is
 * built only through its nested Builder, either from a name and options, as a copy, or by
 * restoring from a PbStore. Every table operation (membership, adding, renaming, reference
 * lookups, traversal) is forwarded to the sipstStacks collection of the given CsObjectTable or its
 * builder. The record publishes one status item, sipstLoad, typed as a string, and stores its
 * configuration by delegating to SipstOptions.store.
 */
package de.galberex.xzwo.sipst;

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

public final class SipstStack
	extends CsObjectRecord<SipstOptions>
{
	public static final PbSort SORT =
		PbSort.newInstance("SIPST_STACK");

	/**
	 * This is the name under which the load status is reported, and it is the only entry of the
	 * status table below.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_LOAD =
		CsStatusItemName.newInstance("sipstLoad");


	/**
	 * The table is built once at class load. The static block runs after STATUS_ITEM_NAME_LOAD is
	 * assigned because it comes later in the source, so that name is already set here.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;
	static {
		final CsStatusItemNameAndTypeTable.Builder builder =
			CsStatusItemNameAndTypeTable.Builder.newInstance();
		builder.add(CsStatusItemNameAndType.
			newInstance(STATUS_ITEM_NAME_LOAD, CsStatusItemType.STRING));
		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	/**
	 * Builds straight from a fresh builder, so every other record field keeps the value the
	 * superclass builder starts with.
	 */
	public static SipstStack newInstance(
		final CsObjectRecordName name,
		final SipstOptions config)
	{
		return SipstStack.Builder.newInstance(name, config).build();
	}

	/**
	 * Restores with the record flags already known; the Builder hands SORT, those flags and the
	 * store to the superclass constructor.
	 */
	public static SipstStack restore(
		final CsObjectRecordName name,
		final boolean enabled,
		final boolean disabledHere,
		final boolean fallback,
		final PbStore store)
			throws PbRestorationException
	{
		return SipstStack.Builder.
			restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static SipstStack restore(
		final CsObjectRecordName name,
		final PbStore store)
			throws PbRestorationException
	{
		// The generic restore may yield a record of any sort. A non-stack record is reported with
		// its sort in a PbRestorationException rather than failing in a cast.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof SipstStack) {
			return (SipstStack) object;
		} else {
			throw PbRestorationException.newInstance(
					"Invalid sort: "+object.getSort());
		}
	}

	/**
	 * The constructor is private, so instances come only from Builder.build.
	 */
	private SipstStack(final SipstStack.Builder builder)
	{
		super(builder);
	}

	@Override
	public PbSort getSort()
	{
		return SipstStack.SORT;
	}

	/**
	 * Membership is decided by the table's sipstStacks collection, not by this record.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipstStacks().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.sipstStacks().contains(this);
	}

	@Override	
	public void addTo(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.sipstStacks().add(this);
	}

	/**
	 * Replaces the entry registered under oldName with this record in the builder's stack
	 * collection and returns that collection's PbOptional result.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
		final CsObjectRecordName oldName,
		final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.sipstStacks().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(
		final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipstStacks().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
		final CsObjectTable objectTable,
		final CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.sipstStacks().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(
		final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.sipstStacks().getReferencingObjects(this);
	}

	/**
	 * The parent and the visited-name set are passed through unchanged, so the caller and the
	 * collection share one visited set for the whole walk.
	 */
	@Override
	public void traverse(
		final CsObjectTable objectTable,
		final PbOptional<CsObjectRecord<?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.sipstStacks().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
	{
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Starts a builder preloaded from this record, which is the way to derive a changed copy.
	 */
	@Override
	public SipstStack.Builder newBuilder()
	{
		return SipstStack.Builder.copyOf(this);
	}

	/**
	 * The stored form comes from SipstOptions.store, passed only includeDefaults.
	 */
	@Override
	protected PbStore storeConfig(
		final boolean includeDefaults,
		final boolean includePrivateData,
		final CsConfigurationVariant variant)
	{
		return this.getConfig().store(includeDefaults);
	}

	/**
	 * This is the mutable builder for SipstStack. Each setter overrides the superclass one only to
	 * narrow its return type, so chained calls keep this builder type.
	 */
	public static final class Builder
		extends CsObjectRecord.Builder<SipstOptions>
	{
		public static SipstStack.Builder newInstance(
			final CsObjectRecordName name,
			final SipstOptions config)
		{
			return new SipstStack.Builder(name, config);
		}

		public static SipstStack.Builder copyOf(final SipstStack source)
		{
			return new SipstStack.Builder(source);
		}

		public static SipstStack.Builder restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store)
			throws PbRestorationException
		{
			return new SipstStack.Builder(
				name, enabled, disabledHere, fallback, store);
		}

		private Builder(
			final CsObjectRecordName name,
			final SipstOptions config)
		{
			super(name, config);
		}

		private Builder(final SipstStack source)
		{
			super(source);
		}

		private Builder(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store)
				throws PbRestorationException
		{
			super(name, SipstStack.SORT, enabled, disabledHere, fallback, store);
		}

		/**
		 * The method is final, so a builder reports the same sort as the records it builds.
		 */
		@Override
		public final PbSort getSort()
		{
			return SipstStack.SORT;
		}

		/**
		 * The cast succeeds only if the superclass setter returns this same builder, and the other
		 * setters below rely on the same.
		 */
		@Override
		public SipstStack.Builder setName(
			final CsObjectRecordName name)
		{
			return (SipstStack.Builder) super.setName(name);
		}

		@Override
		public SipstStack.Builder setEnabled(
			final boolean enabled)
		{
			return (SipstStack.Builder) super.setEnabled(enabled);
		}

		@Override
		public SipstStack.Builder setDisabledHere(
			final boolean disabledHere)
		{
			return (SipstStack.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public SipstStack.Builder setFallback(
			final boolean fallback)
		{
			return (SipstStack.Builder) super.setFallback(fallback);
		}

		@Override
		public SipstStack.Builder setVisible(
			final boolean visible)
		{
			return (SipstStack.Builder) super.setVisible(visible);
		}

		@Override
		public SipstStack.Builder setProtected(
			final boolean value)
		{
			return (SipstStack.Builder) super.setProtected(value);
		}

		@Override
		public SipstStack.Builder setTrMark(
			final boolean trMark)
		{
			return (SipstStack.Builder) super.setTrMark(trMark);
		}


		@Override
		public SipstStack.Builder setName(
			final String name)
		{
			return (SipstStack.Builder) super.setName(name);
		}

		@Override
		public SipstStack.Builder setComment(
			final PbOptional<String> comment)
		{
			return (SipstStack.Builder) super.setComment(comment);
		}

		@Override
		public SipstStack.Builder setComment(final String comment)
		{
			return (SipstStack.Builder) super.setComment(comment);
		}

		@Override
		public SipstStack.Builder setMetaData(final PbStore metaData)
		{
			return (SipstStack.Builder) super.setMetaData(metaData);
		}

		@Override
		public SipstStack.Builder setConfig(final SipstOptions config)
		{
			return (SipstStack.Builder) super.setConfig(config);
		}

		@Override
		public SipstStack build()
		{
			return new SipstStack(this);
		}

		/**
		 * An absent store falls back to SipstOptions.getDefaultInstance instead of failing.
		 */
		@Override
		protected SipstOptions restoreConfig(
			final PbOptional<PbStore> store)
		{
			PbArguments.checkNotNull(store, "store");
			return store.isPresent() ?
				SipstOptions.restore(store.get()) :
				SipstOptions.getDefaultInstance();
		}
	}
}
