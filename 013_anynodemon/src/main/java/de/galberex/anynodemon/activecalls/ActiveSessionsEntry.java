/*
 * Holds one session as an immutable snapshot: a session id, up to three single calls (master,
 * slave, incoming) and a list of outgoing calls. The snapshot converts to and from a PbStore. The
 * constructor is private, so entries come only from the nested Builder: restore reads a store into
 * a Builder, and build copies the Builder's fields into a new entry. The significant-incoming,
 * significant-outgoing and significant-route accessors pick one call or route by a fixed order of
 * preference. The hash is computed lazily and cached, equals uses the cached hashes as an early
 * exit, and toString goes through store.
 */
package de.galberex.anynodemon.activecalls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.Iterator;

public final class ActiveSessionsEntry {
	
	/**
	 * Not written by store(); restore receives it as a separate argument, so whoever holds the
	 * store must keep the id next to it.
	 */
	private final String sessionId;
	
	private final PbOptional<ActiveSessionsCall> master;
	private final PbOptional<ActiveSessionsCall> slave;
	
	private final PbOptional<ActiveSessionsCall> incoming;
	private final ActiveSessionsCallList outgoings;
	
	
	/**
	 * Lazily cached hashCode result; 0 means not yet computed, so an entry whose real hash is 0
	 * recomputes it on every call. Caching relies on every other field being final.
	 */
	private int hash;
	
	
	public static final ActiveSessionsEntry restore(final String sessionId, final PbStore store) {
		return Builder.restore(sessionId, store).build();
	}
	
	
	private ActiveSessionsEntry(Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.sessionId = builder.sessionId;
		this.master = builder.master;
		this.slave = builder.slave;
		this.incoming = builder.incoming;
		this.outgoings = builder.outgoings;
	}
	
	
	public String getSessionId() {
		return sessionId;
	}
	
	public PbOptional<ActiveSessionsCall> getMaster() {
		return master;
	}
	
	public PbOptional<ActiveSessionsCall> getSlave() {
		return slave;
	}
	
	public PbOptional<ActiveSessionsCall> getIncoming() {
		return incoming;
	}
	
	public ActiveSessionsCallList getOutgoings() {
		return outgoings;
	}
	
	/**
	 * Prefers master over incoming; the result is empty only when both are empty.
	 */
	public PbOptional<ActiveSessionsCall> getSignificantIncoming() {
		PbOptional<ActiveSessionsCall> significantIcoming = getMaster();
		if (!significantIcoming.isPresent()) {
			significantIcoming = getIncoming();
		}
		return significantIcoming;
	}
	
	/**
	 * Prefers slave, otherwise the first outgoing call in list order; empty when there is no slave
	 * and the outgoing list is empty.
	 */
	public PbOptional<ActiveSessionsCall> getSignificantOutgoing() {
		PbOptional<ActiveSessionsCall> significantOutgoing = getSlave();
		if (!significantOutgoing.isPresent()) {
			Iterator<ActiveSessionsCall> outgoingCallIterator = getOutgoings().iterator();
			if (outgoingCallIterator.hasNext()) {
				significantOutgoing = PbOptional.of(outgoingCallIterator.next());
			}
		}
		return significantOutgoing;
	}
	
	/**
	 * Starts from the significant incoming call's route and lets the significant outgoing call's
	 * route replace it only when that route is present. Example: incoming route set and outgoing
	 * route empty gives the incoming route; both set gives the outgoing one; no incoming call plus
	 * an outgoing call without a route stays empty.
	 */
	public PbOptional<PbNotEmptyString> getSignificantRoute() {
		PbOptional<PbNotEmptyString> significantRoute = PbOptional.empty();
		PbOptional<ActiveSessionsCall> significantIncoming = getSignificantIncoming();
		PbOptional<ActiveSessionsCall> significantOutgoing = getSignificantOutgoing();
		if (significantIncoming.isPresent()) {
			significantRoute = significantIncoming.get().getRoute();
		}
		if (significantOutgoing.isPresent()) {
			if (significantOutgoing.get().getRoute().isPresent()) {
				significantRoute = significantOutgoing.get().getRoute();
			}
		}
		return significantRoute;
	}
	
	
	/**
	 * Writes each present single call under its own address and leaves absent ones out, so restore
	 * tells present from absent by looking the address up.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.master.isPresent()) {
			storeBuilder.setStore(Stores.MASTER.getAddress(), this.master.get().store());
		}
		if (this.slave.isPresent()) {
			storeBuilder.setStore(Stores.SLAVE.getAddress(), this.slave.get().store());
		}
		if (this.incoming.isPresent()) {
			storeBuilder.setStore(Stores.INCOMING.getAddress(), this.incoming.get().store());
		}
		if (!this.outgoings.isEmpty()) {
			int index = 0;
			for (ActiveSessionsCall outgoing : this.outgoings) {
				// The first outgoing goes under the bare outgoing address, each later one under
				// that text followed by a PbStoreAddress.fromIndex suffix; restore finds them all
				// by prefix, so every outgoing address written here must start with the outgoing
				// address text.
				if (index == 0) {
					storeBuilder.setStore(Stores.OUTGOING.getAddress(), outgoing.store());
				} else {
					storeBuilder.setStore(PbStoreAddress.newInstance(Stores.OUTGOING.getAddress().toString() + PbStoreAddress.fromIndex(index, this.outgoings.size())), outgoing.store());
				}
				index++;
			}
		}
		return storeBuilder.build();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Combines the same five fields that equals compares, using the multiply-by-31 scheme, so
	 * equal entries get equal hashes.
	 */
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + sessionId.hashCode();
			result = prime * result + master.hashCode();
			result = prime * result + slave.hashCode();
			result = prime * result + incoming.hashCode();
			result = prime * result + outgoings.hashCode();
			hash = result;
		}
		return result;
	}
	
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ActiveSessionsEntry)) {
			return false;
		}
		final ActiveSessionsEntry other = (ActiveSessionsEntry) obj;
		// When both hashes are already cached and differ, the entries cannot be equal, so the
		// field comparisons are skipped; a hash still at 0 gives no early exit.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.sessionId.equals(other.sessionId)) {
			return false;
		}
		if (!this.master.equals(other.master)) {
			return false;
		}
		if (!this.slave.equals(other.slave)) {
			return false;
		}
		if (!this.incoming.equals(other.incoming)) {
			return false;
		}
		if (!this.outgoings.equals(other.outgoings)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The text is the store form, so it does not show the session id.
	 */
	public String toString() {
		return store().toString();
	}


	/**
	 * Addresses under which store writes, and restore reads, the four call slots.
	 */
	private static enum Stores implements PbStoreField {
		MASTER("master"),
		SLAVE("slave"),
		INCOMING("incoming"),
		OUTGOING("outgoing");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	private static enum Values implements PbStoreField{
		;
		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	public static final class Builder {
		
		public static final Builder newInstance(final String sessionId) {
			return new Builder(sessionId);
		}
		
		public static final Builder copyOf(final ActiveSessionsEntry source) {
			return new Builder(source);
		}
		
		/**
		 * Rebuilds each single call from its fixed address and fills the outgoing list from every
		 * entry whose address text begins with the outgoing text. Catching PbRestorationException
		 * per call keeps one broken call from failing the whole entry: that slot stays empty or
		 * that outgoing is missing from the list.
		 */
		public static final Builder restore(String sessionId, final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(sessionId);
			PbOptional<PbStore> master = store.getStore(Stores.MASTER.getAddress());
			if (master.isPresent()) {
				try {
					builder.setMaster(PbOptional.of(ActiveSessionsCall.restore(master.get())));
				} catch (PbRestorationException e) {
					// a call that cannot be restored is left out
				}
			}
			PbOptional<PbStore> slave = store.getStore(Stores.SLAVE.getAddress());
			if (slave.isPresent()) {
				try {
					builder.setSlave(PbOptional.of(ActiveSessionsCall.restore(slave.get())));
				} catch (PbRestorationException e) {
					// a call that cannot be restored is left out
				}
			}
			PbOptional<PbStore> incoming = store.getStore(Stores.INCOMING.getAddress());
			if (incoming.isPresent()) {
				try {
					builder.setIncoming(PbOptional.of(ActiveSessionsCall.restore(incoming.get())));
				} catch (PbRestorationException e) {
					// a call that cannot be restored is left out
				}
			}
			// Sized by the total number of store entries, which bounds how many outgoings the loop
			// below can find.
			ActiveSessionsCallList.Builder outgoingsBuilder = ActiveSessionsCallList.Builder.newInstance(store.entries().size());
			for (PbStore.Entry entry : store.entries()) {
				// Prefix match, so both the bare outgoing address and the indexed ones written by
				// store count; outgoings are added in whatever order store.entries() yields them.
				if (entry.getAddress().toString().startsWith(Stores.OUTGOING.getAddress().toString())) {
					try {
						outgoingsBuilder.add(ActiveSessionsCall.restore(entry.getStore()));
					} catch (PbRestorationException e) {
						// a call that cannot be restored is left out
					}
				}
			}
			builder.setOutgoings(outgoingsBuilder.build());
			return builder;
		}
		
		
		private String sessionId;
		
		private PbOptional<ActiveSessionsCall> master = PbOptional.empty();
		private PbOptional<ActiveSessionsCall> slave = PbOptional.empty();
		
		private PbOptional<ActiveSessionsCall> incoming = PbOptional.empty();
		/**
		 * With these defaults a fresh Builder builds an entry with no calls at all.
		 */
		private ActiveSessionsCallList outgoings = ActiveSessionsCallList.getEmptyInstance();
		
		
		private Builder(String sessionId) {
			super();
			setSessionId(sessionId);
		}
		
		/**
		 * Takes over the source's field values; setters replace references here, so the source
		 * entry is never changed.
		 */
		private Builder(ActiveSessionsEntry source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.sessionId = source.sessionId;
			this.master = source.master;
			this.slave = source.slave;
			this.incoming = source.incoming;
			this.outgoings = source.outgoings;
		}
		
		
		public String getSessionId() {
			return sessionId;
		}
		
		public Builder setSessionId(String sessionId) {
			PbArguments.checkNotNull(sessionId, "sessionId");
			this.sessionId = sessionId;
			return this;
		}
		
		public PbOptional<ActiveSessionsCall> getMaster() {
			return master;
		}
		
		/**
		 * Passing PbOptional.empty() clears the slot.
		 */
		public Builder setMaster(PbOptional<ActiveSessionsCall> master) {
			PbArguments.checkNotNull(master, "master");
			this.master = master;
			return this;
		}
		
		public Builder setMaster(ActiveSessionsCall master) {
			return setMaster(PbOptional.of(master));
		}
		
		public PbOptional<ActiveSessionsCall> getSlave() {
			return slave;
		}
		
		public Builder setSlave(PbOptional<ActiveSessionsCall> slave) {
			PbArguments.checkNotNull(slave, "slave");
			this.slave = slave;
			return this;
		}
		
		public Builder setSlave(ActiveSessionsCall slave) {
			return setSlave(PbOptional.of(slave));
		}
		
		public PbOptional<ActiveSessionsCall> getIncoming() {
			return incoming;
		}
		
		public Builder setIncoming(PbOptional<ActiveSessionsCall> incoming) {
			PbArguments.checkNotNull(incoming, "incoming");
			this.incoming = incoming;
			return this;
		}
		
		public Builder setIncoming(ActiveSessionsCall incoming) {
			return setIncoming(PbOptional.of(incoming));
		}
		
		public ActiveSessionsCallList getOutgoings() {
			return outgoings;
		}
		
		public Builder setOutgoings(ActiveSessionsCallList outgoings) {
			PbArguments.checkNotNull(outgoings, "outgoings");
			this.outgoings = outgoings;
			return this;
		}
		
		
		/**
		 * Copies the current field values, so later setter calls do not change an entry already
		 * built.
		 */
		public final ActiveSessionsEntry build() {
			return new ActiveSessionsEntry(this);
		}
		
		
		public PbStore store() {
			return build().store();
		}


		/**
		 * Builder hash and equality follow the entry it would build right now, so both change as
		 * the Builder is edited; a Builder used as a hash key must not be changed afterwards.
		 */
		public int hashCode() {
			return build().hashCode();
		}

		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		public String toString() {
			return build().toString();
		}
		
	}
	
}
