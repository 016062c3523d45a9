/*
 * Defines an object record of sort "IPC_CLIENT" whose configuration is an IpcClientOptions value.
 * It joins an object table by handing containment, adding, replacing, reference lookups and
 * traversal to that table's ipcClients() collection. Records are made only through the nested
 * Builder: from a name and options, from stored flags plus a store, or as a copy of an existing
 * record via newBuilder. The setters on Builder just narrow the return type so that call chains
 * keep the IpcClient.Builder type.
 */
package de.galberex.xzwo.ipc.client;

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

public final class IpcClient extends CsObjectRecord<IpcClientOptions> {

	/**
	 * Sort tag returned by both getSort methods; it is also handed to the base builder on restore,
	 * which ties stored data to this record type.
	 */
	public static final PbSort SORT = PbSort
			.newInstance("IPC_CLIENT");

	public static IpcClient newInstance(final CsObjectRecordName name, final IpcClientOptions config) {

		return IpcClient.Builder.newInstance(name, config)
				.build();
	}

	public static IpcClient restore(final CsObjectRecordName name, final boolean enabled,
			final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {

		return IpcClient.Builder.restore(name, enabled, disabledHere, fallback, store)
				.build();
	}

	/**
	 * Restores through the generic record restore, which can yield any record type for the name,
	 * then narrows the result to an IpcClient.
	 */
	public static IpcClient restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {

		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		// A stored record of another sort is rejected with its sort named in the message instead
		// of failing later on a cast.
		if (!(object instanceof IpcClient)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (IpcClient) object;
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private IpcClient(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {

		// Each table operation below checks its table argument and then delegates to the
		// ipcClients collection, so only clients are searched, added or replaced.
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.ipcClients().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.ipcClients().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.ipcClients().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The entry is located by oldName, not by this record's name, so a renamed client can
		// replace its entry under its previous name; the collection's optional result is returned
		// unchanged.
		return objectTableBuilder.ipcClients().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.ipcClients().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		// Referencing objects are collected into the caller's builder rather than returned as a
		// new table as in getReferencingObjects.
		objectTable.ipcClients().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.ipcClients().getReferencingObjects(this);
	}

	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		// The parent, visited-name set and visitor are passed through unchanged, so the collection
		// decides how cycles and recursion are handled.
		objectTable.ipcClients().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// Starts a builder preset from this record, the usual way to derive a modified client.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData,
			final CsConfigurationVariant variant) {

		// Only includeDefaults reaches the options store; includePrivateData and variant are
		// ignored for this record type.
		return getConfig()
				.store(includeDefaults);
	}

	public static final class Builder extends CsObjectRecord.Builder<IpcClientOptions> {

		public static Builder newInstance(final CsObjectRecordName name, final IpcClientOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final IpcClient source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store) throws PbRestorationException {

			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final IpcClientOptions config) {
			super(name, config);
		}

		private Builder(final IpcClient source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store) throws PbRestorationException {

			// Restore path: the name, the three flags and the store go to the base restoring
			// constructor together with SORT.
			super(name, IpcClient.SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return IpcClient.SORT;
		}

		/**
		 * Like the setters after it, this calls the base setter and casts the result to this
		 * Builder so chained calls stay typed.
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final IpcClientOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public IpcClient build() {
			return new IpcClient(this);
		}

		@Override
		protected IpcClientOptions restoreConfig(final PbOptional<PbStore> store) {

			PbArguments.checkNotNull(store, "store");

			// An absent options block yields the default options, so a stored client without
			// configuration still restores, with IpcClientOptions.getDefaultInstance() as its
			// config.
			return store.isPresent() ? IpcClientOptions.restore(store.get()) : IpcClientOptions.getDefaultInstance();
		}
	}
}
