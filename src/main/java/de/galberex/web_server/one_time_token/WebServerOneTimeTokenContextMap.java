/*
 * Gives an immutable, reference-counted map from secure identifiers to one-time-token contexts,
 * along with a Builder for changing it. The generic base classes do the map and copy logic and
 * call the protected hooks here, whenever they need a new map or builder of these concrete types.
 * A map is turned into a builder through copyToBuilderImpl, and a builder becomes a map again
 * through copyToMapImpl.
 */
package de.galberex.web_server.one_time_token;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbSecureIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebServerOneTimeTokenContextMap
	extends PbRcBaseObjectMap<
	PbSecureIdentifier,
	WebServerOneTimeTokenContext,
	WebServerOneTimeTokenContextMap.Builder,
	WebServerOneTimeTokenContextMap> {
	public static final ReferenceCountedObjectSort SORT = //
		ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
		WebServerOneTimeTokenContextMap.class);

	/**
	 * The only public way to get a map; non-empty maps come from the Builder.
	 */
	public static WebServerOneTimeTokenContextMap newEmptyInstance() {
		return new WebServerOneTimeTokenContextMap(ImmutableMap.of());
	}

	private WebServerOneTimeTokenContextMap(
		ImmutableMap<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
		super(SORT, map);
	}

	/**
	 * Called by the base class to wrap a changed immutable map into this concrete type.
	 */
	@Override
	protected WebServerOneTimeTokenContextMap copyOfImpl(
		ImmutableMap<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
		return new WebServerOneTimeTokenContextMap(map);
	}

	/**
	 * Called by the base class when a map is turned back into a builder, so the builder starts
	 * with the same entries.
	 */
	@Override
	protected Builder copyToBuilderImpl(
		ImmutableMap<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
		return new Builder(map);
	}

	public static final class Builder
		extends PbRcBaseObjectMap.Builder<
		PbSecureIdentifier,
		WebServerOneTimeTokenContext,
		WebServerOneTimeTokenContextMap,
		Builder> {
		public static final ReferenceCountedObjectSort SORT = //
			ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
			Builder.class);

		/**
		 * Starts an empty builder; entries are added through the base builder's methods.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(
			Map<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
			super(SORT, map);
		}

		private Builder(WebServerOneTimeTokenContextMap source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(
			Map<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
			return new Builder(map);
		}

		/**
		 * ImmutableMap.copyOf keeps the LinkedHashMap's order, so the built map iterates its
		 * entries in insertion order.
		 */
		@Override
		protected WebServerOneTimeTokenContextMap copyToMapImpl(
			LinkedHashMap<PbSecureIdentifier, WebServerOneTimeTokenContext> map) {
			return new WebServerOneTimeTokenContextMap(ImmutableMap.copyOf(map));
		}
	}
}
