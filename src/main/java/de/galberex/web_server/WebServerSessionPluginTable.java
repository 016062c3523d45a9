/*
 * Holds a session's plugins in an immutable table keyed by plugin class, with a mutable Builder,
 * and both answer lookups through WebServerSessionPluginDb. Every lookup checks the class
 * argument, then takes isMonitor, calls checkReleased and reads table.get(clazz), casting the hit
 * to the requested type. The four lookups differ on two points. A miss gives an empty PbOptional
 * or fails PbAsserts, and the result either does or does not pass through References.retain before
 * it is returned. Table and Builder repeat the same lookup bodies and convert into each other
 * through the copy hooks.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebServerSessionPluginTable extends
		PbRcBaseObjectTable<
				Class<? extends WebServerSessionPlugin>,
				WebServerSessionPlugin,
				WebServerSessionPluginTable.Builder,
				WebServerSessionPluginTable
		> implements WebServerSessionPluginDb
{
	/**
	 * Sort for the table class, separate from the Builder's sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			WebServerModule.INSTANCE,
			WebServerSessionPluginTable.class
	);

	public static WebServerSessionPluginTable newEmptyInstance()
	{
		// Empty ImmutableMap: every lookup on this table misses until plugins come in through a
		// Builder.
		return new WebServerSessionPluginTable(ImmutableMap.of());
	}

	private WebServerSessionPluginTable(
			ImmutableMap<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
	{
		super(SORT, table);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <PL extends WebServerSessionPlugin> PbOptional<PL> getCasted(Class<PL> clazz)
	{
		PbArguments.checkNotNull(clazz, "clazz");
		// The monitor is taken before checkReleased, so the release check and the map read happen
		// under the same lock.
		synchronized(isMonitor)
		{
			checkReleased();
			// The cast is unchecked because of erasure. It holds because each key is the runtime
			// class of its value, as extractKey sets up. The optional is passed through
			// References.retain before leaving the lock.
			return References.retain(PbOptional.ofNullable((PL)table.get(clazz)));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <PL extends WebServerSessionPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz)
	{
		PbArguments.checkNotNull(clazz, "clazz");
		synchronized(isMonitor)
		{
			checkReleased();
			// Same lookup without References.retain. The caller gets the stored instance wrapped
			// in an optional, with no extra retain.
			return PbOptional.ofNullable((PL)table.get(clazz));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <PL extends WebServerSessionPlugin> PL getCastedOrAssert(Class<PL> clazz)
	{
		PbArguments.checkNotNull(clazz, "clazz");
		synchronized(isMonitor)
		{
			checkReleased();
			PL result = (PL)table.get(clazz);
			// A missing plugin fails here instead of yielding null, so callers of the OrAssert
			// variants can rely on presence.
			PbAsserts.assertNotNull(result, "result");
			return References.retain(result);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <PL extends WebServerSessionPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz)
	{
		PbArguments.checkNotNull(clazz, "clazz");
		synchronized(isMonitor)
		{
			checkReleased();
			PL result = (PL)table.get(clazz);
			PbAsserts.assertNotNull(result, "result");
			// Returns the stored instance with no retain, unlike getCastedOrAssert above.
			return result;
		}
	}

	@Override
	protected WebServerSessionPluginTable copyOfImpl(
			ImmutableMap<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
	{
		return new WebServerSessionPluginTable(table);
	}

	@Override
	protected WebServerSessionPluginTable.Builder copyToBuilderImpl(
			ImmutableMap<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
	{
		// The table's ImmutableMap seeds the new Builder, which then holds its own mutable map
		// built from it.
		return new WebServerSessionPluginTable.Builder(table);
	}

	/**
	 * Builder that answers the same four lookups over its current map, so plugins already added
	 * can be queried before build.
	 */
	public static final class Builder extends PbRcBaseObjectTable.Builder<
			Class<? extends WebServerSessionPlugin>,
			WebServerSessionPlugin,
			WebServerSessionPluginTable,
			WebServerSessionPluginTable.Builder
			> implements WebServerSessionPluginDb
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				WebServerModule.INSTANCE,
				WebServerSessionPluginTable.Builder.class
		);

		public static WebServerSessionPluginTable.Builder newInstance()
		{
			return new WebServerSessionPluginTable.Builder();
		}

		private Builder()
		{
			super(SORT);
		}

		private Builder(Map<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
		{
			super(SORT, table);
		}

		private Builder(WebServerSessionPluginTable source)
		{
			super(SORT, source);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <PL extends WebServerSessionPlugin> PbOptional<PL> getCasted(Class<PL> clazz)
		{
			PbArguments.checkNotNull(clazz, "clazz");
			synchronized(isMonitor)
			{
				checkReleased();
				// Same as the table's getCasted, but it reads the builder's current map at the
				// moment of the call.
				return References.retain(PbOptional.ofNullable((PL)table.get(clazz)));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <PL extends WebServerSessionPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz)
		{
			PbArguments.checkNotNull(clazz, "clazz");
			synchronized(isMonitor)
			{
				checkReleased();
				return PbOptional.ofNullable((PL)table.get(clazz));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <PL extends WebServerSessionPlugin> PL getCastedOrAssert(Class<PL> clazz)
		{
			PbArguments.checkNotNull(clazz, "clazz");
			synchronized(isMonitor)
			{
				checkReleased();
				PL result = (PL)table.get(clazz);
				PbAsserts.assertNotNull(result, "result");
				// Asserts presence and then retains, mirroring the table's getCastedOrAssert.
				return References.retain(result);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <PL extends WebServerSessionPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz)
		{
			PbArguments.checkNotNull(clazz, "clazz");
			synchronized(isMonitor)
			{
				checkReleased();
				PL result = (PL)table.get(clazz);
				PbAsserts.assertNotNull(result, "result");
				return result;
			}
		}

		@Override
		protected Class<? extends WebServerSessionPlugin> extractKey(WebServerSessionPlugin value)
		{
			// The key is the plugin's runtime class. For a plugin of class SubPlugin extending
			// BasePlugin, getCasted(BasePlugin.class) misses and only getCasted(SubPlugin.class)
			// finds it, because lookups use exact-class map keys.
			return value.getClass();
		}

		@Override
		protected WebServerSessionPluginTable.Builder copyOfImpl(
				Map<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
		{
			return new WebServerSessionPluginTable.Builder(table);
		}

		@Override
		protected WebServerSessionPluginTable copyToTableImpl(
				LinkedHashMap<Class<? extends WebServerSessionPlugin>, WebServerSessionPlugin> table)
		{
			// Freezes the builder's entries, in their LinkedHashMap order, into a new immutable
			// table.
			return new WebServerSessionPluginTable(ImmutableMap.copyOf(table));
		}
	}
}
