package de.galberex.xzwo.in.map.static_;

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
 * Immutable INMAP stack description.
 */
public final class InMapStaticStack extends CsObjectRecord<InMapStaticOptions> {

	/**
	 * Unique sort identifier of {@link InMapStaticStack} objects.
	 */
	public static final PbSort SORT = PbSort.newInstance("IN_MAP_STATIC_STACK");

	/**
	 * Returns a new {@link InMapStaticStack} object.
	 * @param name
	 * {@link CsObjectRecordName} object representing the name of the new {@link InMapStaticStack} object.
	 * @param config
	 * {@link InMapStaticOptions} object representing the options of the new {@link InMapStaticStack} object.
	 * @throws PbPreconditionViolationException
	 * If either {@code name == null} or {@code config == null}.
	 * @return
	 * The new {@link InMapStaticStack} object.
	 */
	public static InMapStaticStack newInstance(CsObjectRecordName name, InMapStaticOptions config) {
		// A null name or config is rejected by the builder's superclass constructor.
		return Builder.newInstance(name, config).build();
	}

	/**
	 * Attempts to restore an {@link InMapStaticStack} object from the specified store representation.
	 * This method is not lenient.
	 * @param name
	 * Name of the new {@link InMapStaticStack} object.
	 * @param enabled
	 * Value indicating whether the new {@link InMapStaticStack} object shall be enabled.
	 * @param disabledHere
	 * Value indicating whether the new {@link InMapStaticStack} object shall be marked as
	 * explicitly disabled at its local destination.
	 * @param fallback
	 * Value indicating whether the new {@link InMapStaticStack} object shall be marked as a fallback object.
	 * @param store
	 * {@link PbStore} object representing the options of the new stack.
	 * @throws PbRestorationException
	 * If {@code store} does not represent valid configuration options for an {@link InMapStaticStack} object.
	 * @return
	 * The new {@link InMapStaticStack} object.
	 */
	public static InMapStaticStack restore(CsObjectRecordName name,
			boolean enabled,
			boolean disabledHere,
			boolean fallback,
			PbStore store) throws PbRestorationException {
		// Restoration failures from the superclass surface as PbRestorationException.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Attempts to restore an {@link InMapStaticStack} object from a {@link PbStore} object.
	 * This method is not lenient.
	 * @param name
	 * Name of the new {@link InMapStaticStack} object.
	 * @param store
	 * {@link PbStore} object from which the options for the new {@link InMapStaticStack}
	 * object shall be restored.
	 * @throws PbRestorationException
	 * If {@code store} does not represent a valid {@link InMapStaticStack} object.
	 * @return
	 * The successfully restored {@link InMapStaticStack} object.
	 */
	public static InMapStaticStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		// The sort is read from the store itself, so the result may be any record type. It is
		// checked below.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		if ( !(object instanceof InMapStaticStack) ) {
			// Rejects stores of another record sort instead of returning a wrongly typed record.
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (InMapStaticStack)object;
	}

	/**
	 * Constructor.
	 * @param builder
	 * {@link Builder} object with which this new object shall be initialized.
	 */
	private InMapStaticStack(InMapStaticStack.Builder builder) {
		super(builder);
	}

	/** {@inheritDoc} */
	@Override
	public final PbSort getSort() {
		return SORT;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean containedIn(CsObjectTable objectTable) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Membership is checked only in this type's own table section.
		return objectTable.inMapStaticStacks().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.inMapStaticStacks().contains(this);
	}

	/** {@inheritDoc} */
	@Override
	public final void addTo(CsObjectTable.Builder objectTableBuilder) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The record is added to the stack section of the table builder.
		objectTableBuilder.inMapStaticStacks().add(this);
	}

	/** {@inheritDoc} */
	@Override
	public final PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
			CsObjectTable.Builder objectTableBuilder) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// Looks up the entry under the old name, so renamed records replace their previous entry.
		return objectTableBuilder.inMapStaticStacks().replace(oldName, this);
	}

	/** {@inheritDoc} */
	@Override
	public final CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.inMapStaticStacks().getReferencedObjects(this);
	}

	/** {@inheritDoc} */
	@Override
	public final void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.inMapStaticStacks().addReferencingObjects(this, builder);
	}

	/** {@inheritDoc} */
	@Override
	public final CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.inMapStaticStacks().getReferencingObjects(this);
	}

	/** {@inheritDoc} */
	@Override
	public final void traverse(
			CsObjectTable objectTable,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		/* Preconditions: */
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Visiting, cycle tracking and the null check on the visitor are all left to the table
		// section.
		objectTable.inMapStaticStacks().traverse(this, parent, visitedObjects, visitor);
	}

	/** {@inheritDoc} */
	@Override
	public final Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	protected final PbStore storeConfig(
			boolean includeDefaults,
			boolean includePrivateData,
			CsConfigurationVariant variant) {
		// The stored options are the same for every flag and variant: all three arguments are
		// ignored.
		return getConfig().store();
	}

	/**
	 * Builder for {@link InMapStaticStack} objects.
	 */
	public static final class Builder extends CsObjectRecord.Builder<InMapStaticOptions> {

		/**
		 * Returns a new {@link Builder} object.
		 * @param name
		 * {@link CsObjectRecordName} object representing the name of the new {@link Builder} object.
		 * @param config
		 * {@link InMapStaticOptions} object representing the configuration
		 * options of the new {@link Builder} object.
		 * @throws PbPreconditionViolationException
		 * If either {@code name == null} or {@code config == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder newInstance(CsObjectRecordName name, InMapStaticOptions config) {
			return new Builder(name, config);
		}

		/**
		 * Returns a new {@link Builder} object initialized with the options of {@code source}.
		 * @param source
		 * The {@link InMapStaticStack} object from which the new {@link Builder} object shall be
		 * initialized.
		 * @throws PbPreconditionViolationException
		 * If {@code source == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder copyOf(InMapStaticStack source) {
			return new Builder(source);
		}

		/**
		 * Returns a new {@link Builder} object initialized with the options restored from
		 * {@code store}.
		 * This method is not lenient.
		 * @param name
		 * Name of the new {@link Builder} object.
		 * @param enabled
		 * Value indicating whether the new {@link Builder} object shall be enabled.
		 * @param disabledHere
		 * Value indicating whether the new {@link Builder} object shall be marked as explicitly
		 * disabled at its local destination.
		 * @param fallback
		 * Value indicating whether the new {@link Builder} object shall be marked as a fallback object.
		 * @param store
		 * {@link PbStore} representing options from which the new {@link Builder} object shall
		 * be restored.
		 * @throws PbRestorationException
		 * If {@code store} does not represent valid configuration options.
		 * @return The new {@link Builder} object.
		 */
		public static Builder restore(CsObjectRecordName name,
				boolean enabled,
				boolean disabledHere,
				boolean fallback,
				PbStore store) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		/**
		 * Constructor.
		 * @param name
		 * {@link CsObjectRecordName} object representing the name of the new {@link Builder} object.
		 * @param config
		 * {@link InMapStaticOptions} object representing the configuration options of the
		 * new {@link Builder} object.
		 */
		private Builder(CsObjectRecordName name, InMapStaticOptions config) {
			super(name, config);
		}

		/**
		 * Constructor.
		 * @param source
		 * The {@link InMapStaticStack} object from which the new {@link Builder}
		 * object shall be initialized.
		 */
		private Builder(InMapStaticStack source) {
			super(source);
		}

		/**
		 * Constructor.
		 * This method is not lenient.
		 * @param name
		 * Name of the new {@link Builder} object.
		 * @param enabled
		 * Value indicating whether the new {@link Builder} object shall be enabled.
		 * @param disabledHere
		 * Value indicating whether the new {@link Builder} object shall be marked as explicitly disabled
		 * at its local destination.
		 * @param fallback
		 * Value indicating whether the new {@link Builder} object shall be marked as a fallback object.
		 * @param store
		 * {@link PbStore} object from which the configuration options shall be restored.
		 * @throws PbRestorationException
		 * If {@code store} does not represent valid options.
		 */
		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
				throws PbRestorationException {
			// SORT is passed so the superclass can bind the store to this record type.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		/** {@inheritDoc} */
		@Override
		public final PbSort getSort() {
			return SORT;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setName(CsObjectRecordName name) {
			// Narrows the return type so chained calls stay on this builder.
			return (Builder)super.setName(name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder)super.setEnabled(enabled);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder)super.setDisabledHere(disabledHere);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder)super.setFallback(fallback);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setVisible(boolean visible) {
			return (Builder)super.setVisible(visible);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setProtected(boolean value) {
			return (Builder)super.setProtected(value);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder)super.setTrMark(trMark);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setName(String name) {
			return (Builder)super.setName(name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setComment(PbOptional<String> comment) {
			return (Builder)super.setComment(comment);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setComment(String comment) {
			return (Builder)super.setComment(comment);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder)super.setMetaData(metaData);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Builder setConfig(InMapStaticOptions config) {
			return (Builder)super.setConfig(config);
		}

		/**
		 * Creates a new {@link InMapStaticStack} object.
		 * @return The new {@link InMapStaticStack} object
		 */
		@Override
		public InMapStaticStack build() {
			// Each call returns a new immutable record.
			return new InMapStaticStack(this);
		}

		/**
		 * Restores the configuration options from {@code store}.
		 * @param store
		 * {@link PbStore} representing a stack.
		 * @throws PbPreconditionViolationException
		 * If {@code store == null}.
		 * @return The restored options, or the default options if {@code store} is absent.
		 */
		@Override
		protected final InMapStaticOptions restoreConfig(PbOptional<PbStore> store) {
			/* Preconditions: */
			PbArguments.checkNotNull(store, "store");

			// An absent store yields the shared default options, not an error.
			return store.isPresent()? InMapStaticOptions.restore(store.get()) : InMapStaticOptions.getDefaultInstance();
		}

	}

}
