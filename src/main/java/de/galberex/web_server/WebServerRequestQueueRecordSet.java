/*
 * Keeps request queue records in an immutable, reference-counted set, with a nested Builder for
 * changes. The base class calls copyOfImpl and copyToBuilderImpl to turn an immutable set into a
 * new set or a new Builder. The Builder calls copyToSetImpl to freeze its mutable set back into a
 * set. The Builder can be seeded empty or from a Set, a Collection or an existing record set.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class WebServerRequestQueueRecordSet extends PbRcBaseObjectSet<WebServerRequestQueueRecord, WebServerRequestQueueRecordSet.Builder, WebServerRequestQueueRecordSet> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRecordSet.class);

	public static WebServerRequestQueueRecordSet newEmptyInstance() {
		return new WebServerRequestQueueRecordSet(ImmutableSet.of());
	}

	private WebServerRequestQueueRecordSet(ImmutableSet<WebServerRequestQueueRecord> set) {
		super(SORT, set);
	}

	@Override
	protected WebServerRequestQueueRecordSet copyOfImpl(ImmutableSet<WebServerRequestQueueRecord> set) {
		return new WebServerRequestQueueRecordSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSet<WebServerRequestQueueRecord> set) {
		return new Builder(set);
	}

	public static final class Builder extends PbRcBaseObjectSet.Builder<WebServerRequestQueueRecord, WebServerRequestQueueRecordSet, Builder> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRecordSet.Builder.class);

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The public way to seed a builder from an existing Set. Its argument type selects the Set
		 * constructor, not the Collection one.
		 */
		public static Builder newInstance(Set<WebServerRequestQueueRecord> set) {
			return new Builder(set);
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Set<WebServerRequestQueueRecord> set) {
			super(SORT, set);
		}

		private Builder(Collection<WebServerRequestQueueRecord> collection) {
			super(SORT, collection);
		}

		private Builder(WebServerRequestQueueRecordSet source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Set<WebServerRequestQueueRecord> set) {
			return new Builder(set);
		}

		@Override
		protected WebServerRequestQueueRecordSet copyToSetImpl(Set<WebServerRequestQueueRecord> set) {
			// ImmutableSet.copyOf snapshots the builder's set, so edits made after this call leave
			// the returned set unchanged; a null element makes the copy fail.
			return new WebServerRequestQueueRecordSet(ImmutableSet.copyOf(set));
		}

	}
}
