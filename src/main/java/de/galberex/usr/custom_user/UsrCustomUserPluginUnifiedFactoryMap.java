/*
 * Holds an immutable, reference-counted map from plugin names to unified factories, together with
 * a Builder for assembling one. The generic base class does the map work and calls the copy hooks
 * here to create instances of the concrete map and builder types. A builder collects entries in a
 * LinkedHashMap. Converting it back copies them into an ImmutableMap, which keeps their insertion
 * order.
 */
package de.galberex.usr.custom_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserPluginName;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsrCustomUserPluginUnifiedFactoryMap extends PbRcBaseObjectMap<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>, UsrCustomUserPluginUnifiedFactoryMap.Builder, UsrCustomUserPluginUnifiedFactoryMap> {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrCustomUserPluginUnifiedFactoryMap.class);

	/**
	 * Uses the shared empty ImmutableMap, so the result holds no factories.
	 */
	public static UsrCustomUserPluginUnifiedFactoryMap newEmptyInstance() {
		return new UsrCustomUserPluginUnifiedFactoryMap(ImmutableMap.of());
	}
	
	private UsrCustomUserPluginUnifiedFactoryMap(ImmutableMap<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>> map) {
		super(SORT, map);
	}

		/**
		 * Called by the base class whenever it needs a new map instance over an already built
		 * ImmutableMap.
		 */
		@Override
		protected UsrCustomUserPluginUnifiedFactoryMap copyOfImpl(ImmutableMap<UsrUserPluginName,UsrCustomUserPluginUnifiedFactory<?>> map) {
			return new UsrCustomUserPluginUnifiedFactoryMap(map);
		}
		
		/**
		 * Seeds a new builder with the current entries, so changes to it leave this map untouched.
		 */
		@Override
		protected UsrCustomUserPluginUnifiedFactoryMap.Builder copyToBuilderImpl(ImmutableMap<UsrUserPluginName,UsrCustomUserPluginUnifiedFactory<?>> map) {
			return new UsrCustomUserPluginUnifiedFactoryMap.Builder(map);
		}

	public static final class Builder extends PbRcBaseObjectMap.Builder<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>, UsrCustomUserPluginUnifiedFactoryMap, Builder> {

		/**
		 * The builder has its own sort, separate from the map's, so the two are counted as
		 * different kinds of object.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrCustomUserPluginUnifiedFactoryMap.Builder.class);

		public static UsrCustomUserPluginUnifiedFactoryMap.Builder newInstance() {
			return new UsrCustomUserPluginUnifiedFactoryMap.Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>> map) {
			super(SORT, map);
		}

		/**
		 * Seeds the builder directly from an existing map instance rather than from a plain Map.
		 */
		private Builder(UsrCustomUserPluginUnifiedFactoryMap source) {
			super(SORT, source);
		}

		@Override
		protected UsrCustomUserPluginUnifiedFactoryMap.Builder copyOfImpl(Map<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>> map) {
			return new UsrCustomUserPluginUnifiedFactoryMap.Builder(map);
		}

		@Override
		protected UsrCustomUserPluginUnifiedFactoryMap copyToMapImpl(LinkedHashMap<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>> map) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's iteration order and throws on null
			// keys or values.
			return new UsrCustomUserPluginUnifiedFactoryMap(ImmutableMap.copyOf(map));
		}
	}
}
