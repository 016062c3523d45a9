/*
 * Defines an immutable, reference-counted map from identifiers to invoke contexts, plus its
 * mutable builder, both built on the generic base map types. The class only supplies the SORT tags
 * and the copy hooks that the base classes call. copyOfImpl and copyToBuilderImpl turn an
 * immutable map into a new map or a seeded builder. The builder's copyToMapImpl freezes its
 * LinkedHashMap into a new map. All constructors are private, so instances come from
 * newEmptyInstance, Builder.newInstance or these hooks.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxInvocationDomainInvokeContextMap extends
    PbRcBaseObjectMap<PbIdentifier, IpcxInvocationDomainInvokeContext,
    IpcxInvocationDomainInvokeContextMap.Builder,
    IpcxInvocationDomainInvokeContextMap> {
	// SORT

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	    IpcxModule.INSTANCE, IpcxInvocationDomainInvokeContextMap.class);

	// newEmptyInstance

	public static IpcxInvocationDomainInvokeContextMap newEmptyInstance() {
		// Starts from an empty Guava map; every filled instance is created through the copy hooks.
		return new IpcxInvocationDomainInvokeContextMap(
		    ImmutableMap.<PbIdentifier,
		    IpcxInvocationDomainInvokeContext> of());
	}

	// constructor

	private IpcxInvocationDomainInvokeContextMap(
	    ImmutableMap<PbIdentifier, IpcxInvocationDomainInvokeContext> map) {
		super(SORT, map);
	}

	// PbRcBaseObjectMap

	@Override
	protected IpcxInvocationDomainInvokeContextMap
	    copyOfImpl(ImmutableMap<PbIdentifier, IpcxInvocationDomainInvokeContext>
	    map) {
		return new IpcxInvocationDomainInvokeContextMap(map);
	}

	@Override
	protected IpcxInvocationDomainInvokeContextMap.Builder
	    copyToBuilderImpl(ImmutableMap<PbIdentifier,
	    IpcxInvocationDomainInvokeContext> map) {
		// The base class passes the map's current contents here to get a builder seeded with them.
		return new IpcxInvocationDomainInvokeContextMap.Builder(map);
	}

	// Builder

	public static final class Builder extends
	    PbRcBaseObjectMap.Builder<PbIdentifier, IpcxInvocationDomainInvokeContext,
	    IpcxInvocationDomainInvokeContextMap, Builder> {
		// SORT

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		    IpcxModule.INSTANCE,
		    IpcxInvocationDomainInvokeContextMap.Builder.class);

		// newInstance

		public static IpcxInvocationDomainInvokeContextMap.Builder newInstance() {
			return new IpcxInvocationDomainInvokeContextMap.Builder();
		}

		// constructor

		private Builder() {
			super(SORT);
		}

		private Builder(
		    Map<PbIdentifier, IpcxInvocationDomainInvokeContext> map) {
			super(SORT, map);
		}

		private Builder(IpcxInvocationDomainInvokeContextMap source) {
			super(SORT, source);
		}

		// PbRcBaseObjectMap.Builder

		@Override
		protected IpcxInvocationDomainInvokeContextMap.Builder copyOfImpl(Map<
		    PbIdentifier, IpcxInvocationDomainInvokeContext> map) {
			return new IpcxInvocationDomainInvokeContextMap.Builder(map);
		}

		@Override
		protected IpcxInvocationDomainInvokeContextMap copyToMapImpl(LinkedHashMap<
		    PbIdentifier, IpcxInvocationDomainInvokeContext> map) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and detaches the
			// result, so later builder changes do not reach the new map.
			return new IpcxInvocationDomainInvokeContextMap(ImmutableMap.copyOf(map));
		}
	}
}
