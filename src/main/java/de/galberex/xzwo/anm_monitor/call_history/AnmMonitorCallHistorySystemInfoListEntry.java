/*
 * Describes one system in a call history: a required identifier, an optional name, a local flag,
 * and lists of node names and route names, none of which change once built. Instances come only
 * from the Builder, which newInstance, restore and newBuilder all use. restore reads the same
 * PbStore layout that store() writes, and the private enums supply every field address. Nodes and
 * routes are saved as nested stores with one child per name at an index address, each child
 * holding a single named value. hashCode is cached, and equals uses the cached values as a quick
 * mismatch test before comparing fields.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbNotEmptyStringList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorCallHistorySystemInfoListEntry {
	//
	// static
	//

	public static AnmMonitorCallHistorySystemInfoListEntry newInstance(PbIdentifier systemIdentifier) {
		// The result has only the identifier set: no name, local false, and the shared empty node
		// and route lists.
		return Builder.newInstance(systemIdentifier).build();
	}

	/**
	 * Throws PbRestorationException when no identifier can be read. Every other field falls back
	 * to its builder default.
	 */
	public static AnmMonitorCallHistorySystemInfoListEntry restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	//
	// fields
	//

	private final PbIdentifier          systemIdentifier;
	private final PbOptional<String>    systemName;
	private final boolean               local;
	private final PbNotEmptyStringList  nodes;
	private final PbNotEmptyStringList  routes;
	/**
	 * Cached hash code, where 0 means not yet computed. An entry whose real hash is 0 recomputes
	 * it on every call and gets the same value.
	 */
	private       int                   hash;

	//
	// constructors
	//

	private AnmMonitorCallHistorySystemInfoListEntry(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's setters replace its field references rather than change the values, so
		// using the builder after build() leaves this entry as built.
		this.systemIdentifier   = builder.systemIdentifier;
		this.systemName         = builder.systemName;
		this.local              = builder.local;
		this.nodes              = builder.nodes;
		this.routes             = builder.routes;
	}

	//
	// methods
	//

	public Builder newBuilder() {
		// Starts from this entry's values, so calling build() with no changes gives an equal
		// entry.
		return Builder.copyOf(this);
	}

	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	public PbOptional<String> getSystemName() {
		return systemName;
	}

	public boolean isLocal() {
		return local;
	}

	public PbNotEmptyStringList getNodeNames() {
		return nodes;
	}

	public PbNotEmptyStringList getRouteNames() {
		return routes;
	}

	public PbStore store() {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);

		// An absent name writes no key, and restore reads that back as absent.
		if (systemName.isPresent()) {
			storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());
		}

		// Unlike the name, local is always written.
		storeBuilder.setValueBool(Values.LOCAL.getAddress(), local);

		// NODES

		PbStore.Builder nodesStore = PbStore.Builder.newInstance();

		{
			int index = 0;

			// Each name gets its own child store holding only a nodeName value, placed by its
			// position among nodes.size() siblings. For example, two names go to addresses from
			// (0,2) and (1,2).
			for (PbNotEmptyString nodeName : nodes) {

				// NODE_NAME

				PbStore.Builder nodeNameStore = PbStore.Builder.newInstance();

				nodeNameStore.setValue(NodesStoreValues.NODE_NAME.getAddress(), nodeName);

				nodesStore.setStore(PbStoreAddress.fromIndex(index++, nodes.size()), nodeNameStore.build());
			}
		}

		// The nodes child is written even for an empty list, and restore then sets an empty list
		// from it.
		storeBuilder.setStore(Stores.NODES.getAddress(), nodesStore.build());

		// ROUTES

		PbStore.Builder routesStore = PbStore.Builder.newInstance();

		{
			int index = 0;

			// Same layout as the nodes, with routeName as the key inside each child.
			for (PbNotEmptyString routeName : routes) {

				// ROUTE_NAME

				PbStore.Builder routeNameStore = PbStore.Builder.newInstance();

				routeNameStore.setValue(RoutesStoreValues.ROUTE_NAME.getAddress(), routeName);

				routesStore.setStore(PbStoreAddress.fromIndex(index++, routes.size()), routeNameStore.build());
			}
		}

		storeBuilder.setStore(Stores.ROUTES.getAddress(), routesStore.build());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Computes lazily over the same five fields that equals compares, so equal entries hash
		// equally. The result is stored for later calls.
		if (result == 0) {

			final int prime = 31;

			result = 1;

			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + systemName.hashCode();
			result = prime * result + Booleans.hashCode(local);
			result = prime * result + nodes.hashCode();
			result = prime * result + routes.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnmMonitorCallHistorySystemInfoListEntry)) {
			return false;
		}

		AnmMonitorCallHistorySystemInfoListEntry other = (AnmMonitorCallHistorySystemInfoListEntry)obj;

		// If both hashes are cached and they differ, the entries cannot be equal, so the field
		// comparisons are skipped. An uncached hash (0) never short-circuits.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}

		if (!systemName.equals(other.systemName)) {
			return false;
		}

		if (local != other.local) {
			return false;
		}

		if (!nodes.equals(other.nodes)) {
			return false;
		}

		if (!routes.equals(other.routes)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the stored form, built anew on each call.
		return store().toString();
	}

	//
	// Builder
	//

	public static final class Builder {
		//
		// static
		//

		public static Builder newInstance(PbIdentifier systemIdentifier) {
			return new Builder(systemIdentifier);
		}

		public static Builder copyOf(AnmMonitorCallHistorySystemInfoListEntry source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// SYSTEM_IDENTIFIER

			PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

			if (!systemIdentifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
			}

			Builder builder = newInstance(systemIdentifier.get());

			// SYSTEM_NAME

			PbOptional<String> systemName = store.getValue(Values.SYSTEM_NAME.getAddress());

			if (systemName.isPresent()) {
				builder.setSystemName(systemName);
			}

			// LOCAL

			PbOptional<Boolean> local = store.getValueBool(Values.LOCAL.getAddress());

			// An absent value leaves the default false.
			if (local.isPresent()) {
				builder.setLocal(local.get());
			}

			// NODES

			PbOptional<PbStore> nodesStore = store.getStore(Stores.NODES.getAddress());

			if (nodesStore.isPresent()) {

				PbNotEmptyStringList.Builder nodeNames = PbNotEmptyStringList.Builder.newInstance(nodesStore.get().stores().size());

				// Child stores without a usable nodeName are skipped without an exception, so the
				// restored list can be shorter than the stored one.
				for (PbStore nodeNameStore : nodesStore.get().stores()) {

					// NODE_NAME

					PbOptional<PbNotEmptyString> nodeName = PbNotEmptyString.fromString(nodeNameStore.getValue(NodesStoreValues.NODE_NAME.getAddress()));

					if (nodeName.isPresent()) {
						nodeNames.add(nodeName.get());
					}
				}

				// Without a nodes child store, the builder keeps the shared empty list.
				builder.setNodeNames(nodeNames.build());
			}

			// ROUTES

			PbOptional<PbStore> routesStore = store.getStore(Stores.ROUTES.getAddress());

			if (routesStore.isPresent()) {

				PbNotEmptyStringList.Builder routeNames = PbNotEmptyStringList.Builder.newInstance(routesStore.get().stores().size());

				// Routes restore the same way as nodes: unusable children are skipped, and a
				// missing routes store leaves the empty default.
				for (PbStore routeNameStore : routesStore.get().stores()) {

					// ROUTE_NAME

					PbOptional<PbNotEmptyString> routeName = PbNotEmptyString.fromString(routeNameStore.getValue(RoutesStoreValues.ROUTE_NAME.getAddress()));

					if (routeName.isPresent()) {
						routeNames.add(routeName.get());
					}
				}

				builder.setRouteNames(routeNames.build());
			}

			return builder;
		}

		//
		// fields
		//

		private PbIdentifier               systemIdentifier;
		/**
		 * Defaults used when a value is never set or not restored. The identifier has no default
		 * and is set by every constructor.
		 */
		private PbOptional<String>         systemName = PbOptional.empty();
		private boolean                    local;
		private PbNotEmptyStringList       nodes      = PbNotEmptyStringList.getEmptyInstance();
		private PbNotEmptyStringList       routes     = PbNotEmptyStringList.getEmptyInstance();

		//
		// constructors
		//

		private Builder(PbIdentifier systemIdentifier) {
			// Goes through the setter so that a null identifier is rejected.
			setSystemIdentifier(systemIdentifier);
		}

		private Builder(AnmMonitorCallHistorySystemInfoListEntry source) {
			PbArguments.checkNotNull(source, "source");

			// Copies references field by field. Later setter calls replace these references and
			// leave the source entry untouched.
			systemIdentifier         = source.systemIdentifier;
			systemName               = source.systemName;
			local                    = source.local;
			nodes                    = source.nodes;
			routes                   = source.routes;
		}

		//
		// methods
		//

		public PbIdentifier getSystemIdentifier() {
			return systemIdentifier;
		}

		public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

			this.systemIdentifier = systemIdentifier;

			return this;
		}

		public PbOptional<String> getSystemName() {
			return systemName;
		}

		public Builder setSystemName(PbOptional<String> systemName) {
			PbArguments.checkNotNull(systemName, "systemName");

			this.systemName = systemName;

			return this;
		}

		/**
		 * Convenience form that wraps the name as a present optional.
		 */
		public Builder setSystemName(String systemName) {
			return setSystemName(PbOptional.of(systemName));
		}

		public boolean isLocal() {
			return local;
		}

		public Builder setLocal(boolean local) {
			this.local = local;

			return this;
		}

		public PbNotEmptyStringList getNodeNames() {
			return nodes;
		}

		public Builder setNodeNames(PbNotEmptyStringList nodes) {
			PbArguments.checkNotNull(nodes, "nodes");

			this.nodes = nodes;

			return this;
		}

		public PbNotEmptyStringList getRouteNames() {
			return routes;
		}

		public Builder setRouteNames(PbNotEmptyStringList routes) {
			PbArguments.checkNotNull(routes, "routes");

			this.routes = routes;

			return this;
		}

		public AnmMonitorCallHistorySystemInfoListEntry build() {
			// Each call creates a new entry whose hash cache starts at 0.
			return new AnmMonitorCallHistorySystemInfoListEntry(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builder hashing and equality build a temporary entry on each call, so they follow
			// the current values and change after any setter call.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder)obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	//
	// Values
	//

	private enum Values implements PbStoreField {
		/**
		 * Keys of the top-level values that store() writes and restore() reads. Changing a key
		 * string stops older stored data from being read.
		 */
		SYSTEM_IDENTIFIER ("systemIdentifier"),
		SYSTEM_NAME       ("systemName"),
		LOCAL             ("local");

		//
		// fields
		//

		private final PbStoreAddress address;

		//
		// constructors
		//

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// Each address is created once when the enum initializes and is shared by every store
			// and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		//
		// methods
		//

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	//
	// Stores
	//

	private enum Stores implements PbStoreField {

		/**
		 * Keys of the two nested stores, which hold one child per node name or route name.
		 */
		NODES  ("nodes"),
		ROUTES ("routes");

		//
		// fields
		//

		private final PbStoreAddress address;

		//
		// constructors
		//

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		//
		// methods
		//

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	//
	// NodesStoreValues
	//

	private enum NodesStoreValues implements PbStoreField {
		/**
		 * Key of the single value inside each node child store.
		 */
		NODE_NAME ("nodeName");

		//
		// fields
		//

		private final PbStoreAddress address;

		//
		// constructors
		//

		private NodesStoreValues(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		//
		// methods
		//

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	//
	// RoutesStoreValues
	//

	private enum RoutesStoreValues implements PbStoreField {
		/**
		 * Key of the single value inside each route child store.
		 */
		ROUTE_NAME ("routeName");

		//
		// fields
		//

		private final PbStoreAddress address;

		//
		// constructors
		//

		private RoutesStoreValues(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		//
		// methods
		//

		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
