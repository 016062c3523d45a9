/*
 * Keeps session plugin factories in an immutable table keyed by class, with a mutable Builder to
 * fill it, both built on PbRcBaseObjectTable. Each side converts into the other through the copy
 * hooks. The table hands its ImmutableMap to a new Builder, and the Builder freezes its
 * LinkedHashMap into a new table with ImmutableMap.copyOf. All constructors are private, so
 * instances come only from newEmptyInstance, Builder.newInstance and these hooks.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebServerSessionPluginFactoryTable extends
		PbRcBaseObjectTable<
				Class<? extends WebServerSessionPluginFactory>,
				WebServerSessionPluginFactory,
				WebServerSessionPluginFactoryTable.Builder,
				WebServerSessionPluginFactoryTable
		>
{
	/**
	 * Reference-counted sort registered under WebServerModule for the table class. The Builder
	 * registers its own separate sort, so tables and builders are counted under different sorts.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			WebServerModule.INSTANCE,
			WebServerSessionPluginFactoryTable.class
	);

	public static WebServerSessionPluginFactoryTable newEmptyInstance()
	{
		// Starts from an empty ImmutableMap, so a fresh table holds no factories until one is
		// built from a Builder.
		return new WebServerSessionPluginFactoryTable(ImmutableMap.of());
	}

	private WebServerSessionPluginFactoryTable(
			ImmutableMap<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
	{
		super(SORT, table);
	}

	@Override
	protected WebServerSessionPluginFactoryTable copyOfImpl(
			ImmutableMap<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
	{
		return new WebServerSessionPluginFactoryTable(table);
	}

	@Override
	protected WebServerSessionPluginFactoryTable.Builder copyToBuilderImpl(
			ImmutableMap<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
	{
		return new WebServerSessionPluginFactoryTable.Builder(table);
	}

	/**
	 * Mutable counterpart that gathers factories before they are frozen into a table by
	 * copyToTableImpl.
	 */
	public static final class Builder extends PbRcBaseObjectTable.Builder<
			Class<? extends WebServerSessionPluginFactory>,
			WebServerSessionPluginFactory,
			WebServerSessionPluginFactoryTable,
			WebServerSessionPluginFactoryTable.Builder
			>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				WebServerModule.INSTANCE,
				WebServerSessionPluginFactoryTable.Builder.class
		);

		public static WebServerSessionPluginFactoryTable.Builder newInstance()
		{
			return new WebServerSessionPluginFactoryTable.Builder();
		}

		private Builder()
		{
			super(SORT);
		}

		private Builder(Map<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
		{
			super(SORT, table);
		}

		private Builder(WebServerSessionPluginFactoryTable source)
		{
			super(SORT, source);
		}

		@Override
		protected Class<? extends WebServerSessionPluginFactory> extractKey(WebServerSessionPluginFactory value)
		{
			// Keys each factory by its runtime class rather than a declared supertype. A factory
			// of a subclass is therefore stored under the subclass, not under
			// WebServerSessionPluginFactory itself.
			return value.getClass();
		}

		@Override
		protected WebServerSessionPluginFactoryTable.Builder copyOfImpl(
				Map<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
		{
			return new WebServerSessionPluginFactoryTable.Builder(table);
		}

		@Override
		protected WebServerSessionPluginFactoryTable copyToTableImpl(
				LinkedHashMap<Class<? extends WebServerSessionPluginFactory>, WebServerSessionPluginFactory> table)
		{
			// ImmutableMap.copyOf keeps the LinkedHashMap's iteration order, so the built table
			// lists factories in the order the builder held them.
			return new WebServerSessionPluginFactoryTable(ImmutableMap.copyOf(table));
		}
	}
}
