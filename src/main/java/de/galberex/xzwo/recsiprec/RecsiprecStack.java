/*
 * Defines the configuration record type for recording stacks, whose payload is `RecsiprecOptions`
 * on top of the shared `CsObjectRecord` fields. The record identifies itself by `SORT`, and every
 * object table operation goes to the table's `recsiprecStacks()` section. Instances come only from
 * `Builder`, either new with a name and options, copied from an existing stack, or restored from a
 * store. When restoring, `restoreConfig` falls back to the default options if no config store is
 * present. The builder setters narrow the base return type so that chained calls keep this builder
 * type.
 */
package de.galberex.xzwo.recsiprec;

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
 * Configuration record of a recording stack.
 * 
 */
public final class RecsiprecStack extends CsObjectRecord<RecsiprecOptions> {
	
	/**
	 * Identifies this record type: `getSort` on the record and on the builder returns it, and the
	 * restoring builder constructor hands it to the base class.
	 */
	public static final PbSort SORT = PbSort.newInstance("RECSIPREC_STACK");
	
	public static RecsiprecStack newInstance(CsObjectRecordName name, RecsiprecOptions config) {
		return RecsiprecStack.Builder.newInstance(name, config).build();
	}
	
	public static RecsiprecStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
			PbStore store) throws PbRestorationException {
		return RecsiprecStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
	public static RecsiprecStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		// Restores through the generic `CsObjectRecord.restore`, which may produce any record
		// type, so the result is checked before it is cast.
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof RecsiprecStack) {
			return (RecsiprecStack) object;
		} else {
			// A store of another sort fails with an exception naming the sort it found, instead of
			// a class cast error.
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
	}
	
	private RecsiprecStack(Builder builder) {
		super(builder);
	}
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	@Override
	public boolean containedIn(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the `recsiprecStacks` section alone, so a stack held in any
		// other section does not count.
		return objectTable.recsiprecStacks().contains(this);
	}
	
	@Override
	public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.recsiprecStacks().contains(this);
	}
	
	@Override
	public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.recsiprecStacks().add(this);
	}
	
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Returns whatever the section's `replace` yields for `oldName`, allowing a renamed stack
		// to take the place of the entry under its old name.
		return objectTableBuilder.recsiprecStacks().replace(oldName, this);
	}
	
	@Override
	public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Dependency lookups in both directions are answered by the `recsiprecStacks` section with
		// this record as the subject.
		return objectTable.recsiprecStacks().getReferencedObjects(this);
	}
	
	@Override
	public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.recsiprecStacks().addReferencingObjects(this, builder);
	}
	
	@Override
	public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.recsiprecStacks().getReferencingObjects(this);
	}
	
	@Override
	public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The caller's `visitedObjects` set is passed through unchanged, so the section's
		// traversal can track records it has already seen across the whole walk.
		objectTable.recsiprecStacks().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		// Only `includeDefaults` reaches the options store; `includePrivateData` and `variant` do
		// not change the output for this record type.
		return getConfig().store(includeDefaults);
	}
	
	public static final class Builder extends CsObjectRecord.Builder<RecsiprecOptions> {
		
		public static Builder newInstance(CsObjectRecordName name, RecsiprecOptions config) {
			return new Builder(name, config);
		}
		
		public static Builder copyOf(RecsiprecStack source) {
			return new Builder(source);
		}
		
		public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
				throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}
		
		private Builder(CsObjectRecordName name, RecsiprecOptions config) {
			super(name, config);
		}
		
		private Builder(RecsiprecStack source) {
			super(source);
		}
		
		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
				throws PbRestorationException {
			// Passes `SORT` so the base restore logic reads the common fields and config for this
			// record type, then calls `restoreConfig` for the payload.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}
		
		@Override
		public final PbSort getSort() {
			return SORT;
		}
		
		@Override
		public Builder setName(CsObjectRecordName name) {
			// The base setter returns its own builder type, and the cast hands callers this
			// subtype so that chains can end in the typed `build()`; the remaining setters follow
			// the same pattern.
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
		public Builder setConfig(RecsiprecOptions config) {
			return (Builder) super.setConfig(config);
		}
		
		@Override
		public RecsiprecStack build() {
			return new RecsiprecStack(this);
		}
		
		@Override
		protected RecsiprecOptions restoreConfig(PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// A missing config store yields `RecsiprecOptions.getDefaultInstance()`, and a present
			// one is restored with `RecsiprecOptions.restore`.
			return store.isPresent() ? RecsiprecOptions.restore(store.get()) : RecsiprecOptions.getDefaultInstance();
		}
		
	}
	
}
