package de.galberex.xzwo.telelin;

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
 * The TELELIN domain
 */
public final class TelelinDomain extends CsObjectRecord<TelelinDomainOptions> {
	/**
	 * The sort name.
	 */
	public static final PbSort SORT = PbSort.newInstance("TELELIN_DOMAIN");

	/**
	 * Creates a new instance of the type.
	 *
	 * @param name
	 *            The unique object name
	 * @param config
	 *            The object configuration
	 * @return The created TELELIN domain
	 */
	public static TelelinDomain newInstance(
			CsObjectRecordName name,
			TelelinDomainOptions config) {
		return TelelinDomain.Builder.newInstance(name, config).build();
	}

	/**
	 * Restores an instance of the type from a manager configuration store.
	 *
	 * @param name
	 *            The object name
	 * @param enabled
	 *            The object enabled flag
	 * @param disabledHere
	 *            The object disabled-here flag
	 * @param fallback
	 *            Specifies whether or not the type represents a fallback setting
	 * @param store
	 *            The configuration
	 * @return The restored object
	 * @throws PbRestorationException
	 *             The data cannot be restored
	 */
	public static TelelinDomain restore(
			CsObjectRecordName name,
			boolean enabled,
			boolean disabledHere,
			boolean fallback,
			PbStore store) throws PbRestorationException {
		// Goes through the builder so restored and newly created domains are built the same way.
		return TelelinDomain.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Restores an instance of the type from a manager configuration store.
	 *
	 * @param name
	 *            The object name
	 * @param store
	 *            The configuration
	 * @return The restored object
	 * @throws PbRestorationException
	 *             The data cannot be restored
	 */
	public static TelelinDomain restore(
			CsObjectRecordName name,
			PbStore store) throws PbRestorationException {
		// The generic restore decides the record type from the store, so the result may be a
		// record of another sort.
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		// Rejects a store that holds some other record type instead of failing later with a class
		// cast.
		if (!(object instanceof TelelinDomain)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (TelelinDomain) object;
	}

	/**
	 * Only the builder creates instances, so every domain passes through the base record setup.
	 */
	private TelelinDomain(TelelinDomain.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Membership is looked up only in the table's TELELIN domain section.
		return objectTable.telelinDomains().contains(this);
	}

	@Override
	public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.telelinDomains().contains(this);
	}

	@Override
	public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// Adds to the builder's TELELIN domain section; other sections stay as they are.
		objectTableBuilder.telelinDomains().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			CsObjectRecordName oldName,
			CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// Replaces the entry stored under the old name with this record; the result holds whatever
		// the section's replace returns.
		return objectTableBuilder.telelinDomains().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Reference lookups are handed to the TELELIN domain section, which knows what points to
		// this record.
		return objectTable.telelinDomains().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			CsObjectTable objectTable,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.telelinDomains().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telelinDomains().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			CsObjectTable objectTable,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// The visited names let the section stop on cycles or repeated paths while it walks the
		// records.
		objectTable.telelinDomains().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public TelelinDomain.Builder newBuilder() {
		return TelelinDomain.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			boolean includeDefaults,
			boolean privateData,
			CsConfigurationVariant variant) {
		// Only the options are written here; name, flags and the other record data are left to the
		// base record. The private data flag and the variant play no part for this type.
		return getConfig().store(includeDefaults);
	}

	/**
	 * A builder of TELELIN domain instances.
	 */
	public static final class Builder extends CsObjectRecord.Builder<TelelinDomainOptions> {
		/**
		 * Creates a new instance of the type.
		 *
		 * @param name
		 *            The unique object name
		 * @param config
		 *            The object configuration
		 * @return The created builder
		 */
		public static TelelinDomain.Builder newInstance(
				CsObjectRecordName name,
				TelelinDomainOptions config) {
			return new TelelinDomain.Builder(name, config);
		}

		/**
		 * Copies a builder for instances of the type.
		 *
		 * @param source
		 *            The source TELELIN domain
		 * @return The copied builder
		 */
		public static TelelinDomain.Builder copyOf(TelelinDomain source) {
			return new TelelinDomain.Builder(source);
		}

		/**
		 * Restores a builder for instances of the type from a manager configuration
		 * store.
		 *
		 * @param name
		 *            The object name
		 * @param enabled
		 *            The object enabled flag
		 * @param disabledHere
		 *            The object disabled-here flag
		 * @param fallback
		 *            Specifies whether or not the type represents a fallback setting
		 * @param store
		 *            The configuration
		 * @return The restored builder
		 * @throws PbRestorationException
		 *             The data cannot be restored
		 */
		public static TelelinDomain.Builder restore(
				CsObjectRecordName name,
				boolean enabled,
				boolean disabledHere,
				boolean fallback,
				PbStore store) throws PbRestorationException {
			return new TelelinDomain.Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(CsObjectRecordName name, TelelinDomainOptions config) {
			super(name, config);
		}

		private Builder(TelelinDomain source) {
			super(source);
		}

		private Builder(
				CsObjectRecordName name,
				boolean enabled,
				boolean disabledHere,
				boolean fallback,
				PbStore store) throws PbRestorationException {
			// Passes the sort so the base builder can check the store against this record type.
			super(name, TelelinDomain.SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return TelelinDomain.SORT;
		}

		@Override
		public Builder setName(CsObjectRecordName name) {
			// The casts are safe because the base setters return this builder; the overrides keep
			// chained calls typed as this builder.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(TelelinDomainOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public TelelinDomain build() {
			return new TelelinDomain(this);
		}

		@Override
		protected TelelinDomainOptions restoreConfig(PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");

			// An absent store gives the shared default options, so a record saved without options
			// restores with defaults.
			return store.isPresent()
					? TelelinDomainOptions.restore(store.get())
					: TelelinDomainOptions.getDefaultInstance();
		}
	}
}
