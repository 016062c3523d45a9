package de.galberex.xzwo.tel;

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

/**
 * An immutable representation of TEL stack configuration.
 */
public final class TelStack extends CsObjectRecord<TelOptions> {

	/**
	 * Sort of TEL stack.
	 */
	public static final PbSort SORT = PbSort.newInstance("TEL_STACK");

	/**
	 * Status item of this type reports the number of sessions on the TEL stack.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_SESSIONS = CsStatusItemName.newInstance("telSessions");

	/**
	 * Status item of this type reports the number of incoming sessions on the TEL stack.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_SESSIONS_INCOMING = CsStatusItemName.newInstance("telSessionsIncoming");

	/**
	 * Status item of this type reports the number of outgoing sessions on the TEL stack.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_SESSIONS_OUTGOING = CsStatusItemName.newInstance("telSessionsOutgoing");

	/**
	 * This table contains the collection of status item name-and-type pairs, which are allowed
	 * for the {@code TEL_STACK} sort.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	static {
		final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
		builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);
		// The session counts are registered as INT items, next to the standard CS up item. Only
		// name-and-type pairs in this table are allowed for the TEL_STACK sort.
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_SESSIONS, CsStatusItemType.INT));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_SESSIONS_INCOMING, CsStatusItemType.INT));
		builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_SESSIONS_OUTGOING, CsStatusItemType.INT));
		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	/**
	 * Creates a new instance of {@code TelStack} type.
	 * 
	 * @param name the name of this instance.
	 * @param config the configuration of this instance.
	 * @return new instance of {@code TelStack} type.
	 */
	public static TelStack newInstance(final CsObjectRecordName name, final TelOptions config) {
		return TelStack.Builder.newInstance(name, config).build();
	}

	/**
	 * Returns restored instance of {@code TelStack} type.
	 * 
	 * @param name the name of the instance.
	 * @param enabled the value of {@code enabled} flag for the instance.
	 * @param disabledHere the value of {@code disabledHere} flag for the instance.
	 * @param fallback the value of {@code fallback} flag for the instance.
	 * @param store the store of configuration.
	 * @return restored instance of {@code TelStack} type.
	 * @throws PbRestorationException on any restoration failures.
	 */
	public static TelStack restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store) throws PbRestorationException {
		return TelStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Returns restored instance of {@code TelStack} type.
	 * 
	 * @param name the name of the instance.
	 * @param store the store of configuration.
	 * @return the restored instance of {@code TelStack} type.
	 * @throws PbRestorationException on any restoration failures.
	 */
	public static TelStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		// The generic restore picks the record type from the store, so a store holding another
		// sort is turned down here instead of being cast.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof TelStack == false) {
			// Throwing instead of casting gives the caller a PbRestorationException that carries
			// the sort actually found, rather than a ClassCastException.
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (TelStack) object;
	}

	private TelStack(final TelStack.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Each table check goes through the telStacks section, so a TelStack is never looked up
		// among records of another sort.
		return objectTable.telStacks().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telStacks().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telStacks().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telStacks().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telStacks().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telStacks().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telStacks().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telStacks().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	@Override
	public TelStack.Builder newBuilder() {
		return TelStack.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData,
			final CsConfigurationVariant variant) {
		// The includeDefaults, includePrivateData and variant arguments are ignored; the options
		// are always stored in full, defaults included.
		return getConfig().store();
	}

	/**
	 * {@code TelStack.Builder} is a builder of {@code TelStack} objects.
	 */
	public static final class Builder extends CsObjectRecord.Builder<TelOptions> {

		/**
		 * Creates new mutable instance of {@code TelStack.Builder} type.
		 * 
		 * @param name the name of the TEL stack.
		 * @param config the configuration of the TEL stack.
		 * @return new mutable instance of {@code TelStack.Builder} type.
		 */
		public static TelStack.Builder newInstance(final CsObjectRecordName name, final TelOptions config) {
			return new TelStack.Builder(name, config);
		}

		/**
		 * Creates new mutable instance of {@code TelStack.Builder} type from the given source.
		 * 
		 * @param source the source TEL stack instance.
		 * @return new instance of {@code TelStack.Builder} type from the given source.
		 */
		public static TelStack.Builder copyOf(final TelStack source) {
			return new TelStack.Builder(source);
		}

		/**
		 * Restores mutable instance of {@code TelStack.Builder} type.
		 * 
		 * @param name the name of the TEL stack.
		 * @param enabled the value of {@code enabled} flag for the TEL stack.
		 * @param disabledHere the value of {@code disabledHere} flag for the TEL stack.
		 * @param fallback the value of {@code fallback} flag for the TEL stack.
		 * @param store the store of configuration.
		 * @return the restored TEL stack.
		 * @throws PbRestorationException on any restoration failures.
		 */
		public static TelStack.Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store) throws PbRestorationException {
			return new TelStack.Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final TelOptions config) {
			super(name, config);
		}

		private Builder(final TelStack source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store) throws PbRestorationException {
			// SORT is passed so the base builder can check the store against the TEL_STACK sort
			// while it restores.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public TelStack.Builder setName(final CsObjectRecordName name) {
			// These overrides only narrow the return type so calls can be chained, and all the
			// behaviour stays in the base builder; the cast is valid because every method returns
			// this.
			return (TelStack.Builder) super.setName(name);
		}

		@Override
		public TelStack.Builder setEnabled(final boolean enabled) {
			return (TelStack.Builder) super.setEnabled(enabled);
		}

		@Override
		public TelStack.Builder setDisabledHere(final boolean disabledHere) {
			return (TelStack.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public TelStack.Builder setFallback(final boolean fallback) {
			return (TelStack.Builder) super.setFallback(fallback);
		}

		@Override
		public TelStack.Builder setVisible(final boolean visible) {
			return (TelStack.Builder) super.setVisible(visible);
		}

		@Override
		public TelStack.Builder setProtected(final boolean value) {
			return (TelStack.Builder) super.setProtected(value);
		}

		@Override
		public TelStack.Builder setTrMark(final boolean trMark) {
			return (TelStack.Builder) super.setTrMark(trMark);
		}

		@Override
		public TelStack.Builder setName(final String name) {
			return (TelStack.Builder) super.setName(name);
		}

		@Override
		public TelStack.Builder setComment(final PbOptional<String> comment) {
			return (TelStack.Builder) super.setComment(comment);
		}

		@Override
		public TelStack.Builder setComment(final String comment) {
			return (TelStack.Builder) super.setComment(comment);
		}

		@Override
		public TelStack.Builder setMetaData(final PbStore metaData) {
			return (TelStack.Builder) super.setMetaData(metaData);
		}

		@Override
		public TelStack.Builder setConfig(final TelOptions config) {
			return (TelStack.Builder) super.setConfig(config);
		}

		@Override
		public TelStack build() {
			return new TelStack(this);
		}

		@Override
		protected TelOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// A missing config store gives the shared default options, so a stack restored without
			// configuration equals one built from the default options.
			return store.isPresent() ? TelOptions.restore(store.get()) : TelOptions.getDefaultInstance();
		}

	}

}
