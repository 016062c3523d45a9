package de.galberex.xzwo.in;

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
 * An IN stack.
 * <p>
 * IN stack objects can be enabled/disabled, have a name and an optional comment. IN stack objects can be visible or invisible.
 */
public final class InStack extends CsObjectRecord<InOptions> {

	/** The sort of IN stack. */
	public static final PbSort SORT = PbSort.newInstance("IN_STACK");

	/** The CS status item name of the CS status item representing the stack address. */
	public static final CsStatusItemName STATUS_ITEM_NAME_ADDRESS = CsStatusItemName.newInstance("inStackAddress");

	/** The CS status item name of the CS status item representing the primary interface. */
	public static final CsStatusItemName STATUS_ITEM_NAME_PRIMARY_INTERFACE = CsStatusItemName.newInstance("inStackPrimaryInterface");

	/** The CS status item name of the CS status item representing the interfaces. */
	public static final CsStatusItemName STATUS_ITEM_NAME_INTERFACES = CsStatusItemName.newInstance("inStackInterfaces");

	/** The CS status item name table. */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

	static {
		// The order of entries here is the order in which the table was built. The reporter's up
		// flag comes first, then the address as a string, then the primary interface and the
		// interfaces as nested stores.
		final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
		builder.add( CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP );
		builder.add( CsStatusItemNameAndType.newInstance( STATUS_ITEM_NAME_ADDRESS, CsStatusItemType.STRING ) );
		builder.add( CsStatusItemNameAndType.newInstance( STATUS_ITEM_NAME_PRIMARY_INTERFACE, CsStatusItemType.STORE ) );
		builder.add( CsStatusItemNameAndType.newInstance( STATUS_ITEM_NAME_INTERFACES, CsStatusItemType.STORE ) );
		// The table is built once per class and shared by every IN stack, so
		// getCsStatusItemNameAndTypes() always returns this same instance.
		STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
	}

	/**
	 * Creates a new IN stack having the provided name and IN options.
	 *
	 * @param name the name of the IN stack
	 * @param config the config of the IN stack
	 * @return the new IN stack
	 */
	public static InStack newInstance(final CsObjectRecordName name, final InOptions config) {

		return Builder.newInstance( name, config ).build();
	}

	/**
	 * Restores a IN stack.
	 *
	 * @param name the name of the IN stack
	 * @param enabled the enabled state of the IN stack
	 * @param disabledHere the disabled here state of the IN stack
	 * @param fallback the fallback status of the IN stack
	 * @param store the store having the same format as returned by {@link #getConfigStore()}
	 * @return the restored IN stack
	 * @throws PbRestorationException if the restoration of the IN stack fails
	 */
	public static InStack restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
			throws PbRestorationException {

		return Builder.restore( name, enabled, disabledHere, fallback, store ).build();
	}

	/**
	 * Restores a IN stack.
	 *
	 * @param name the name of the IN stack
	 * @param store the store having the same format as returned by {@link #getConfigStore()}
	 * @return the restored IN stack
	 * @throws PbRestorationException if the restoration of the IN stack fails or the restored object is no IN stack
	 */
	public static InStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {

		// This is the generic restore path, used when the caller does not already hold the
		// enabled, disabledHere and fallback flags separately. The three-flag overload takes those
		// flags as parameters and builds through this class's own builder.
		final CsObjectRecord<?> object = CsObjectRecord.restore( name, store );
		if ( !( object instanceof InStack ) ) {
			// Only the sort check happens here. CsObjectRecord.restore() chooses the concrete
			// record from the store, so a store of another sort restores without error and is
			// rejected only at this point, naming the sort that was found.
			throw PbRestorationException.newInstance( "Invalid sort: " + object.getSort() );
		}
		// The cast cannot fail because the instanceof check above has already passed.
		return (InStack)object;
	}

	/**
	 * @param builder the builder
	 */
	private InStack(final Builder builder) {

		super( builder );
	}

	/**
	 * @see de.galberex.pb.PbObjectRecordWithConfig#getSort()
	 */
	@Override
	public PbSort getSort() {

		return SORT;
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#containedIn(de.galberex.xzwo.cs.object.CsObjectTable)
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {

		PbArguments.checkNotNull( objectTable, "objectTable" );
		// Membership is decided only by the table's IN stack collection. A record of another sort
		// with an equal name is not seen here.
		return objectTable.inStacks().contains( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#containedIn(de.galberex.xzwo.cs.object.CsObjectTable.Builder)
	 */
	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		return objectTableBuilder.inStacks().contains( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#addTo(de.galberex.xzwo.cs.object.CsObjectTable.Builder)
	 */
	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		// The record goes into the IN stack collection of the builder, the same collection that
		// containedIn(CsObjectTable.Builder) looks at.
		objectTableBuilder.inStacks().add( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#replaceIn(de.galberex.xzwo.cs.object.CsObjectRecordName, de.galberex.xzwo.cs.object.CsObjectTable.Builder)
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		// The old name identifies the entry to be replaced, so the record can keep or change its
		// name. The optional result is handed back exactly as the IN stack collection returns it.
		return objectTableBuilder.inStacks().replace( oldName, this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#getReferencedObjects(de.galberex.xzwo.cs.object.CsObjectTable)
	 */
	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {

		PbArguments.checkNotNull( objectTable, "objectTable" );
		return objectTable.inStacks().getReferencedObjects( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#addReferencingObjects(de.galberex.xzwo.cs.object.CsObjectTable,
	 *      de.galberex.xzwo.cs.object.CsObjectTable.Builder)
	 */
	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {

		PbArguments.checkNotNull( objectTable, "objectTable" );
		// Only the object table is checked for null here. The builder is passed on unchecked, and
		// the IN stack collection handles it.
		objectTable.inStacks().addReferencingObjects( this, builder );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#getReferencingObjects(de.galberex.xzwo.cs.object.CsObjectTable)
	 */
	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {

		PbArguments.checkNotNull( objectTable, "objectTable" );
		return objectTable.inStacks().getReferencingObjects( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#traverse(de.galberex.xzwo.cs.object.CsObjectTable,
	 *      de.galberex.pb.PbOptional,
	 *      java.util.HashSet, de.galberex.xzwo.cs.object.CsObjectRecordVisitor)
	 */
	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull( objectTable, "objectTable" );
		// The visited set is shared across the whole traversal and may be changed by the IN stack
		// collection, so callers should pass a fresh set for each walk.
		objectTable.inStacks().traverse( this, parent, visitedObjects, visitor );
	}

	/**
	 * @see de.galberex.xzwo.cs.status.CsStatusVolatileItemProvider#getCsStatusItemNameAndTypes()
	 */
	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {

		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#newBuilder()
	 */
	@Override
	public Builder newBuilder() {

		// The copy starts with every value of this record, so a caller can change single fields
		// and build a new IN stack while this one stays unchanged.
		return Builder.copyOf( this );
	}

	/**
	 * @see de.galberex.xzwo.cs.object.CsObjectRecord#storeConfig(boolean, boolean, de.galberex.xzwo.cs.CsConfigurationVariant)
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {

		// TODO private data?
		return getConfig().store( includeDefaults );
	}

	/**
	 * An IN stack builder.
	 */
	public static final class Builder extends CsObjectRecord.Builder<InOptions> {

		/**
		 * Creates a new IN stack builder.
		 *
		 * @param name the name of the IN stack
		 * @param config the config of the IN stack
		 * @return the new builder
		 */
		public static Builder newInstance(final CsObjectRecordName name, final InOptions config) {

			return new Builder( name, config );
		}

		/**
		 * Creates a new IN stack builder that contains the same values as the source given.
		 *
		 * @param source the source IN
		 * @return the new builder
		 */
		public static Builder copyOf(final InStack source) {

			return new Builder( source );
		}

		/**
		 * Restores a IN stack builder.
		 *
		 * @param name the name of the IN stack
		 * @param enabled the enabled state of the IN stack
		 * @param disabledHere the disabled here state of the IN stack
		 * @param fallback the fallback status of the IN stack
		 * @param store the store having the same format as returned by {@link #getConfigStore()}
		 * @return the IN stack builder
		 * @throws PbRestorationException if the restoration does not succeed
		 */
		public static Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
				throws PbRestorationException {

			return new Builder( name, enabled, disabledHere, fallback, store );
		}

		/**
		 * Creates a new IN stack builder.
		 *
		 * @param name the name of the IN stack
		 * @param config the config of the IN stack
		 */
		private Builder(final CsObjectRecordName name, final InOptions config) {

			super( name, config );
		}

		/**
		 * Creates a new IN stack builder that contains the same values as the source given.
		 *
		 * @param source the source IN
		 */
		private Builder(final InStack source) {

			super( source );
		}

		/**
		 * @param name the name of the IN stack
		 * @param enabled the enabled state of the IN stack
		 * @param disabledHere the disabled here state of the IN stack
		 * @param fallback the fallback status of the IN stack
		 * @param store the store having the same format as returned by {@link #getConfigStore()}
		 * @throws PbRestorationException if the restoration does not succeed
		 */
		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
				throws PbRestorationException {

			// Passing InStack.SORT lets the superclass restore enabled, disabledHere, fallback and
			// the config from the store under this sort, and the config itself is produced through
			// restoreConfig() below.
			super( name, InStack.SORT, enabled, disabledHere, fallback, store );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#getSort()
		 */
		@Override
		public final PbSort getSort() {

			return SORT;
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setName(de.galberex.xzwo.cs.object.CsObjectRecordName)
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {

			// Each setter repeats the superclass call and narrows the result to this Builder, so
			// chained calls keep the IN stack type and build() returns an InStack without a cast.
			return (Builder)super.setName( name );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setEnabled(boolean)
		 */
		@Override
		public Builder setEnabled(final boolean enabled) {

			return (Builder)super.setEnabled( enabled );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setDisabledHere(boolean)
		 */
		@Override
		public Builder setDisabledHere(final boolean disabledHere) {

			return (Builder)super.setDisabledHere( disabledHere );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setFallback(boolean)
		 */
		@Override
		public Builder setFallback(final boolean fallback) {

			return (Builder)super.setFallback( fallback );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setVisible(boolean)
		 */
		@Override
		public Builder setVisible(final boolean visible) {

			return (Builder)super.setVisible( visible );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setProtected(boolean)
		 */
		@Override
		public Builder setProtected(final boolean protectedState) {

			return (Builder)super.setProtected( protectedState );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setTrMark(boolean)
		 */
		@Override
		public Builder setTrMark(final boolean trMark) {

			return (Builder)super.setTrMark( trMark );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setName(String)
		 */
		@Override
		public Builder setName(final String name) {

			return (Builder)super.setName( name );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setComment(de.galberex.pb.PbOptional)
		 */
		@Override
		public Builder setComment(final PbOptional<String> comment) {

			return (Builder)super.setComment( comment );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setComment(String)
		 */
		@Override
		public Builder setComment(final String comment) {

			return (Builder)super.setComment( comment );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setMetaData(de.galberex.pb.PbStore)
		 */
		@Override
		public Builder setMetaData(final PbStore metaData) {

			return (Builder)super.setMetaData( metaData );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#setConfig(Object)
		 */
		@Override
		public Builder setConfig(final InOptions config) {

			return (Builder)super.setConfig( config );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#build()
		 */
		@Override
		public InStack build() {

			// Whatever state the builder holds at this moment is handed to the record constructor,
			// and the builder itself stays reusable afterwards.
			return new InStack( this );
		}

		/**
		 * @see de.galberex.xzwo.cs.object.CsObjectRecord.Builder#restoreConfig(de.galberex.pb.PbOptional)
		 */
		@Override
		protected InOptions restoreConfig(final PbOptional<PbStore> store) {

			PbArguments.checkNotNull( store, "store" );
			// An absent config store restores to the default IN options rather than failing, so a
			// stored record without config still yields a usable IN stack.
			return store.isPresent() ? InOptions.restore( store.get() ) : InOptions.getDefaultInstance();
		}
	}
}
