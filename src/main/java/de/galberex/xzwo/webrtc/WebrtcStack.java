/*
 * Defines a configuration-object record of sort WEBRTC_STACK whose payload is a WebrtcOptions,
 * with the general record fields and behavior inherited from CsObjectRecord. Every table
 * operation, from membership, adding and replacing to reference queries and traversal, forwards to
 * the webrtcStacks() collection of the given CsObjectTable or its builder. Storing writes only the
 * options' own store with the includeDefaults flag, and restoring supplies the config through the
 * builder's restoreConfig, which falls back to the default options when no config store is
 * present. The builder overrides each inherited setter so chained calls keep the
 * WebrtcStack.Builder type.
 */
package de.galberex.xzwo.webrtc;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class WebrtcStack extends CsObjectRecord<WebrtcOptions> {
	
	/**
	 * Identifies this record kind; returned by getSort on both the record and its builder and
	 * passed to the superclass when restoring.
	 */
	public static final PbSort SORT = PbSort.newInstance("WEBRTC_STACK");
	
	public static WebrtcStack newInstance(CsObjectRecordName name, WebrtcOptions config) {
		
		return WebrtcStack.Builder.newInstance(name, config).build();
	}
	
	public static WebrtcStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
		throws PbRestorationException {
		
		return WebrtcStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
	/**
	 * The generic restore may yield a record of another kind; anything that is not a WebrtcStack
	 * is rejected with a PbRestorationException naming the sort it found.
	 */
	public static WebrtcStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		
		if (!(object instanceof WebrtcStack)) {
			
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		
		return (WebrtcStack) object;
	}
	
	private WebrtcStack(WebrtcStack.Builder builder) {
		
		super(builder);
	}
	
	@Override
	public PbSort getSort() {
		
		return SORT;
	}
	
	@Override
	public boolean containedIn(CsObjectTable objectTable) {
		
		checkNotNull(objectTable, "objectTable");
		
		// Membership is decided by the webrtcStacks collection alone, so a record placed in
		// another collection of the table is not counted.
		return objectTable.webrtcStacks().contains(this);
	}
	
	@Override
	public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		return objectTableBuilder.webrtcStacks().contains(this);
	}
	
	@Override
	public void addTo(CsObjectTable.Builder objectTableBuilder) {
		
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		objectTableBuilder.webrtcStacks().add(this);
	}
	
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
		
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		
		// The result comes straight from the collection's replace call, with oldName telling it
		// which existing entry to swap for this record.
		return objectTableBuilder.webrtcStacks().replace(oldName, this);
	}
	
	@Override
	public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		
		checkNotNull(objectTable, "objectTable");
		
		return objectTable.webrtcStacks().getReferencedObjects(this);
	}
	
	@Override
	public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		
		checkNotNull(objectTable, "objectTable");
		
		objectTable.webrtcStacks().addReferencingObjects(this, builder);
	}
	
	@Override
	public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		
		checkNotNull(objectTable, "objectTable");
		
		return objectTable.webrtcStacks().getReferencingObjects(this);
	}
	
	@Override
	public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects,
		CsObjectRecordVisitor visitor) {
		
		checkNotNull(objectTable, "objectTable");
		
		objectTable.webrtcStacks().traverse(this, parent, visitedObjects, visitor);
	}
	
	@Override
	public WebrtcStack.Builder newBuilder() {
		
		return WebrtcStack.Builder.copyOf(this);
	}
	
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		
		// Only includeDefaults is passed on; includePrivateData and variant do not affect how the
		// options are stored.
		return getConfig().store(includeDefaults);
	}
	
	public static final class Builder extends CsObjectRecord.Builder<WebrtcOptions> {
		
		public static WebrtcStack.Builder newInstance(CsObjectRecordName name, WebrtcOptions config) {
			
			return new WebrtcStack.Builder(name, config);
		}
		
		public static WebrtcStack.Builder copyOf(WebrtcStack source) {
			
			return new WebrtcStack.Builder(source);
		}
		
		public static WebrtcStack.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
			PbStore store) throws PbRestorationException {
			
			return new WebrtcStack.Builder(name, enabled, disabledHere, fallback, store);
		}
		
		private Builder(CsObjectRecordName name, WebrtcOptions config) {
			
			super(name, config);
		}
		
		private Builder(WebrtcStack source) {
			
			super(source);
		}
		
		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
			throws PbRestorationException {
			
			// Hands the superclass SORT with the flags and the store; this class supplies
			// restoreConfig below to turn the config part into WebrtcOptions.
			super(name, WebrtcStack.SORT, enabled, disabledHere, fallback, store);
		}
		
		@Override
		public final PbSort getSort() {
			
			return WebrtcStack.SORT;
		}
		
		@Override
		public WebrtcStack.Builder setName(CsObjectRecordName name) {
			
			// The cast narrows the inherited return type so chaining stays on this builder, and it
			// relies on the superclass setter returning this same builder.
			return (WebrtcStack.Builder) super.setName(name);
		}
		
		@Override
		public WebrtcStack.Builder setEnabled(boolean enabled) {
			
			return (WebrtcStack.Builder) super.setEnabled(enabled);
		}
		
		@Override
		public WebrtcStack.Builder setDisabledHere(boolean disabledHere) {
			
			return (WebrtcStack.Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override
		public WebrtcStack.Builder setFallback(boolean fallback) {
			
			return (WebrtcStack.Builder) super.setFallback(fallback);
		}
		
		@Override
		public WebrtcStack.Builder setVisible(boolean visible) {
			
			return (WebrtcStack.Builder) super.setVisible(visible);
		}
		
		@Override
		public WebrtcStack.Builder setProtected(boolean value) {
			
			return (WebrtcStack.Builder) super.setProtected(value);
		}
		
		@Override
		public WebrtcStack.Builder setTrMark(boolean trMark) {
			
			return (WebrtcStack.Builder) super.setTrMark(trMark);
		}
		
		@Override
		public WebrtcStack.Builder setName(String name) {
			
			return (WebrtcStack.Builder) super.setName(name);
		}
		
		@Override
		public WebrtcStack.Builder setComment(PbOptional<String> comment) {
			
			return (WebrtcStack.Builder) super.setComment(comment);
		}
		
		@Override
		public WebrtcStack.Builder setComment(String comment) {
			
			return (WebrtcStack.Builder) super.setComment(comment);
		}
		
		@Override
		public WebrtcStack.Builder setMetaData(PbStore metaData) {
			
			return (WebrtcStack.Builder) super.setMetaData(metaData);
		}
		
		@Override
		public WebrtcStack.Builder setConfig(WebrtcOptions config) {
			
			return (WebrtcStack.Builder) super.setConfig(config);
		}
		
		/**
		 * Each call creates a new record from the builder's current state, so later setter calls
		 * do not change records already built.
		 */
		@Override
		public WebrtcStack build() {
			
			return new WebrtcStack(this);
		}
		
		@Override
		protected WebrtcOptions restoreConfig(PbOptional<PbStore> store) {
			
			checkNotNull(store, "store");
			
			// An empty store means no config was saved, so the shared default options are used
			// instead of restoring.
			return store.isPresent() ? WebrtcOptions.restore(store.get()) : WebrtcOptions.getDefaultInstance();
		}
	}
}
