/*
 * Holds client endpoint plugins keyed by class: an immutable, reference-counted table and a
 * mutable Builder that share the same lookup contract. Every lookup checks its argument, then
 * takes isMonitor and calls checkReleased before reading the map. The four getters differ only in
 * whether the result gets an extra reference and whether a missing entry returns an empty optional
 * or fails an assertion. The Builder keys each value by its runtime class and turns into a table
 * by snapshotting its LinkedHashMap.
 */
package de.galberex.ipcx.client;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed collection of {@link IpcxClientEndpointPlugin} objects.
 */
public final class IpcxClientEndpointPluginTable
		extends
			PbRcBaseObjectTable<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin, IpcxClientEndpointPluginTable.Builder, IpcxClientEndpointPluginTable>
		implements
			IpcxClientEndpointPluginDb {
	
	
	
	
	/**
	 * Reference-counting sort for tables, kept apart from the Builder's own sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxClientEndpointPluginTable.class);
	
	
	
	
	/**
	 * Returns a new empty instance.
	 * 
	 * @return Returned object is properly retained once.
	 */
	public static IpcxClientEndpointPluginTable newEmptyInstance() {
		return new IpcxClientEndpointPluginTable(ImmutableMap.<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> of());
	}
	
	/**
	 * Private, so tables come only from newEmptyInstance, copyOfImpl and Builder.copyToTableImpl.
	 */
	private IpcxClientEndpointPluginTable(ImmutableMap<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
		super(SORT, table);
	}
	
	//	Overrides de.galberex.ipcx.client.IpcxClientEndpointPluginDb
	
	@SuppressWarnings("unchecked")
	@Override
	public <PL extends IpcxClientEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz) {
		// The argument is checked before the lock is taken, so a null class fails without touching
		// shared state.
		PbArguments.checkNotNull(clazz, "clazz");
		
		synchronized (isMonitor) {
			// Runs inside the lock, so a concurrent release cannot slip in between the check and
			// the map read.
			checkReleased();
			
			// The widening assignment only matches the map's key type. Lookup is by exact class:
			// asking for an interface or superclass finds nothing when the plugin was stored under
			// its concrete class.
			final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
			// The Builder stores each value under value.getClass(), so the value found under clazz
			// is an instance of that class.
			final PL result = (PL) table.get(pluginClass);
			
			// The caller receives an extra reference and must release it. An absent plugin yields
			// an empty optional.
			return References.retain(PbOptional.ofNullable(result));
		}
	}
	
	/**
	 * Same lookup without retaining. The result is only borrowed and stays valid while this table
	 * keeps its reference.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <PL extends IpcxClientEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz) {
		PbArguments.checkNotNull(clazz, "clazz");
		
		synchronized (isMonitor) {
			checkReleased();
			
			final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
			final PL result = (PL) table.get(pluginClass);
			
			return PbOptional.ofNullable(result);
		}
	}
	
	/**
	 * Unlike getCasted, a missing plugin triggers an assertion failure instead of an empty result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <PL extends IpcxClientEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz) {
		PbArguments.checkNotNull(clazz, "clazz");
		
		synchronized (isMonitor) {
			checkReleased();
			
			final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
			final PL result = (PL) table.get(pluginClass);
			PbAsserts.assertNotNull(result, "result");
			
			return References.retain(result);
		}
	}
	
	/**
	 * Borrowed reference plus assertion, the strictest and cheapest variant.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <PL extends IpcxClientEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz) {
		PbArguments.checkNotNull(clazz, "clazz");
		
		synchronized (isMonitor) {
			checkReleased();
			
			final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
			final PL result = (PL) table.get(pluginClass);
			PbAsserts.assertNotNull(result, "result");
			
			return result;
		}
	}
	
	//	Overrides de.galberex.pb.rc.PbRcBaseObjectTable
	
	@Override
	protected IpcxClientEndpointPluginTable copyOfImpl(ImmutableMap<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
		
		// Wraps the given map directly. It is already immutable, so no copy is needed.
		return new IpcxClientEndpointPluginTable(table);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
		
		// Hands the immutable map to the Builder(Map) constructor as its starting content.
		return new Builder(table);
	}
	
	
	
	
	
	/**
	 * Typed builder for a collection of {@link IpcxClientEndpointPlugin} objects.
	 */
	public static final class Builder
			extends PbRcBaseObjectTable.Builder<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin, IpcxClientEndpointPluginTable, Builder>
			implements
				IpcxClientEndpointPluginDb {
		
		
		
		
		/**
		 * Builders are counted under their own sort, separate from tables.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		
		
		
		/**
		 * Returns a new empty instance.
		 * 
		 * @return Returned object is properly retained once.
		 */
		public static Builder newInstance() {
			// Starts empty.
			return new Builder();
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(Map<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
			super(SORT, table);
		}
		
		private Builder(IpcxClientEndpointPluginTable source) {
			super(SORT, source);
		}
		
		//	Overrides de.galberex.ipcx.client.IpcxClientEndpointPluginDb
		
		@SuppressWarnings("unchecked")
		@Override
		public <PL extends IpcxClientEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz) {
			PbArguments.checkNotNull(clazz, "clazz");
			
			// Uses the same check-then-read locking as the table's getters, guarding the builder's
			// mutable map.
			synchronized (isMonitor) {
				checkReleased();
				
				final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
				final PL result = (PL) table.get(pluginClass);
				
				return References.retain(PbOptional.ofNullable(result));
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <PL extends IpcxClientEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz) {
			PbArguments.checkNotNull(clazz, "clazz");
			
			synchronized (isMonitor) {
				checkReleased();
				
				final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
				final PL result = (PL) table.get(pluginClass);
				
				return PbOptional.ofNullable(result);
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <PL extends IpcxClientEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz) {
			PbArguments.checkNotNull(clazz, "clazz");
			
			synchronized (isMonitor) {
				checkReleased();
				
				final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
				final PL result = (PL) table.get(pluginClass);
				PbAsserts.assertNotNull(result, "result");
				
				return References.retain(result);
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <PL extends IpcxClientEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz) {
			PbArguments.checkNotNull(clazz, "clazz");
			
			synchronized (isMonitor) {
				checkReleased();
				
				final Class<? extends IpcxClientEndpointPlugin> pluginClass = clazz;
				final PL result = (PL) table.get(pluginClass);
				PbAsserts.assertNotNull(result, "result");
				
				return result;
			}
		}
		
		//	Overrides de.galberex.pb.rc.PbRcBaseObjectTable.Builder
		
		@Override
		protected Class<? extends IpcxClientEndpointPlugin> extractKey(IpcxClientEndpointPlugin value) {
			// Keying by runtime class means two plugins of the same concrete class share one key,
			// and a subclass plugin is only found by its own class.
			return value.getClass();
		}
		
		@Override
		protected Builder copyOfImpl(Map<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
			
			// Produces a Builder over the given map; the map is passed as is.
			return new Builder(table);
		}
		
		@Override
		protected IpcxClientEndpointPluginTable copyToTableImpl(LinkedHashMap<Class<? extends IpcxClientEndpointPlugin>, IpcxClientEndpointPlugin> table) {
			
			// ImmutableMap.copyOf snapshots the builder's map in its insertion order, so later
			// builder changes do not reach the returned table.
			return new IpcxClientEndpointPluginTable(ImmutableMap.copyOf(table));
		}
		
	}
	
	
}
