/*
 * Keeps web application server connectors in a map sorted by each connector's identifier and hands
 * them around as one value. Tables come from the nested Builder: restore reads one child store per
 * connector and drops any child whose restoration throws, while building from an empty map yields
 * the one shared empty table. The store method writes the connectors back as indexed child stores
 * in key order, and the extract methods turn the same connectors, in the same order, into the web
 * server's connector options table.
 */
package de.galberex.anfe.web_application_server;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.web_server.WebServerConnectorOptionsTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class WebApplicationServerConnectorTable
		extends PbBaseTreeTable<PbIdentifier, WebApplicationServerConnector, WebApplicationServerConnectorTable.Builder, WebApplicationServerConnectorTable>
		implements Storable {

	/**
	 * Shared by every empty table, because the builder returns it instead of wrapping a new empty
	 * map.
	 */
	private static final WebApplicationServerConnectorTable EMPTY_INSTANCE = new WebApplicationServerConnectorTable(ImmutableSortedMap.<PbIdentifier, WebApplicationServerConnector>of());

	public static WebApplicationServerConnectorTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static WebApplicationServerConnectorTable copyOf(Collection<WebApplicationServerConnector> values) {
		return Builder.copyOf(values).build();
	}

	public static WebApplicationServerConnectorTable restore(PbStore store, PbRestoreOptions restoreOptions) {
		return Builder.restore(store, restoreOptions).build();
	}

	private WebApplicationServerConnectorTable(ImmutableSortedMap<PbIdentifier, WebApplicationServerConnector> table) {
		super(table);
	}

	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Counts positions in key order, since the values of a sorted map come out by ascending
		// identifier; three connectors get addresses from indices 0, 1 and 2, each built with size
		// 3.
		int index = 0;

		for (WebApplicationServerConnector record : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(storeOptions));
		}

		return storeBuilder.build();
	}

	/**
	 * Returns the builder rather than a table so a caller can still add options; one options entry
	 * is added per connector, in identifier order.
	 */
	public WebServerConnectorOptionsTable.Builder extractWebServerConnectorOptionsTableBuilder() {
		WebServerConnectorOptionsTable.Builder builder = WebServerConnectorOptionsTable.Builder.newInstance();

		for (WebApplicationServerConnector connector : table.values()) {
			builder.add(connector.extractWebServerConnectorOptions());
		}

		return builder;
	}

	public WebServerConnectorOptionsTable extractWebServerConnectorTableOptions() {
		return extractWebServerConnectorOptionsTableBuilder().build();
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected WebApplicationServerConnectorTable copyOfImpl(ImmutableSortedMap<PbIdentifier, WebApplicationServerConnector> table) {
		return new WebApplicationServerConnectorTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, WebApplicationServerConnector> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends PbBaseTreeTable.Builder<PbIdentifier, WebApplicationServerConnector, WebApplicationServerConnectorTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<WebApplicationServerConnector> values) {
			return new Builder(values);
		}

		public static Builder copyOf(WebApplicationServerConnectorTable table) {
			return new Builder(table);
		}

		public static Builder restore(PbStore store, PbRestoreOptions restoreOptions) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			// A child that fails with PbRestorationException is skipped and the loop goes on, so
			// the result can hold fewer connectors than the store has children; other exceptions
			// are not caught here.
			for (PbStore storeEntity : store.stores()) {
				WebApplicationServerConnector record;
				try {
					record = WebApplicationServerConnector.restore(storeEntity, restoreOptions);
				} catch (PbRestorationException ex) {
					continue;
				}
				builder.add(record);
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(Collection<WebApplicationServerConnector> values) {
			super(values);
		}

		private Builder(WebApplicationServerConnectorTable table) {
			super(table);
		}

		private Builder(ImmutableSortedMap<PbIdentifier, WebApplicationServerConnector> table) {
			super(table);
		}

		@Override
		protected PbIdentifier extractKey(WebApplicationServerConnector value) {
			PbArguments.checkNotNull(value, "value");
			// The identifier is the key under which the builder files the connector, which keeps
			// the table sorted by identifier.
			return value.getIdentifier();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<PbIdentifier, WebApplicationServerConnector> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected WebApplicationServerConnectorTable copyToTableImpl(TreeMap<PbIdentifier, WebApplicationServerConnector> table) {
			PbArguments.checkNotNull(table, "table");
			// Returning the shared instance keeps every empty result identical to
			// getEmptyInstance().
			if (table.isEmpty()) {
				return getEmptyInstance();
			}
			return new WebApplicationServerConnectorTable(ImmutableSortedMap.copyOfSorted(table));
		}

		public boolean containsValueIgnoreIdentifier(WebApplicationServerConnector otherWebApplicationServerConnector) {
			PbArguments.checkNotNull(otherWebApplicationServerConnector, "otherWebApplicationServerConnector");

			// Scans every connector in the builder and stops at the first one that
			// equalsIgnoreIdentifier accepts; with an empty builder the answer is false.
			for (WebApplicationServerConnector webApplicationServerConnector : this) {
				if (webApplicationServerConnector.equalsIgnoreIdentifier(otherWebApplicationServerConnector)) {
					return true;
				}
			}
			return false;
		}
	}
}
