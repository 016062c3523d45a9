/*
 * Holds one call-history entry: a session, an optional slave call, an optional incoming call and a
 * list of outgoing calls. Entries are made through Builder, which can start empty, copy an entry,
 * restore one from a PbStore or convert an AnmMonitor entry. The constructor takes the builder's
 * four fields as they stand. store writes the four parts under fixed keys and restore reads them
 * back, requiring session and outgoings while the two calls may be missing. The builder's equals,
 * hashCode and toString each build a fresh entry and delegate to it.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;

/**
 * unmodifiable - Call history entry. Contains one master/slave session and associated inbound or outbound call information.
 *
 */
@SuppressWarnings("javadoc")
public class AnfeIpcxCallHistoryEntry
	implements PbToStoreConvertible
{
	/**
	 * Built from a fresh builder, so it has the default session, no slave call, no incoming call
	 * and an empty outgoing list.
	 */
	private static final AnfeIpcxCallHistoryEntry DEFAULT_INSTANCE = new AnfeIpcxCallHistoryEntry(Builder.newInstance());

	public static AnfeIpcxCallHistoryEntry getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxCallHistoryEntry fromXzwo(final AnmMonitorCallHistoryEntry source)
		throws PbConversionException
	{
		return Builder.fromXzwo(source).build();
	}

	public static AnfeIpcxCallHistoryEntry restore(final PbStore store)
		throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	/**
	 * Fixed store keys for each part; store and restore both go through these constants, so a key
	 * changed here changes in both places.
	 */
	private enum Stores
		implements PbStoreField
	{
		SESSION("session"),
		SLAVE("outgoing"), // the slave call is stored under the "outgoing" key
		INCOMING("incoming"),
		OUTGOINGS("outgoings");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() { return address; }
	}

	private final AnfeIpcxCallHistorySession session;
	private final PbOptional<AnfeIpcxCallHistoryCall> slave;
	private final PbOptional<AnfeIpcxCallHistoryCall> incoming;
	private final AnfeIpcxCallHistoryCallList outgoings;

	/**
	 * Cache filled by the first hashCode call; 0 means not yet computed, so an entry whose real
	 * hash is 0 recomputes it on every call.
	 */
	private int hash;

	/**
	 * Fields are not null-checked here because every builder setter rejects null and the builder's
	 * defaults are non-null.
	 */
	public AnfeIpcxCallHistoryEntry(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.session = builder.session;
		this.slave = builder.slave;
		this.incoming = builder.incoming;
		this.outgoings = builder.outgoings;
	}

	/**
	 * Shared session information.
	 * 
	 */
	public AnfeIpcxCallHistorySession getSession() {
		return this.session;
	}

	/**
	 * Optional outgoing slave call.
	 * 
	 */
	public PbOptional<AnfeIpcxCallHistoryCall> getSlave() {
		return this.slave;
	}

	/**
	 * Optional incoming call.
	 * 
	 */
	public PbOptional<AnfeIpcxCallHistoryCall> getIncoming() {
		return this.incoming;
	}

	/**
	 * List of outbound calls.
	 * 
	 */
	public AnfeIpcxCallHistoryCallList getOutgoings() {
		return this.outgoings;
	}

	/**
	 * Session and outgoings are always written, while the slave and incoming calls are written
	 * only when present; restore expects the same shape. The session is stored without options,
	 * but the calls and the list receive storeOptions.
	 */
	public PbStore store(final PbStoreOptions storeOptions)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.SESSION.getAddress(), this.session.store());
		if (this.slave.isPresent()) {
			storeBuilder.setStore(Stores.SLAVE.getAddress(), this.slave.get().store(storeOptions));
		}
		if (this.incoming.isPresent()) {
			storeBuilder.setStore(Stores.INCOMING.getAddress(), this.incoming.get().store(storeOptions));
		}
		storeBuilder.setStore(Stores.OUTGOINGS.getAddress(), this.outgoings.store(storeOptions));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		int result = this.hash;
		// Computes the hash once with the usual multiply-by-31 scheme over all four parts and then
		// reuses the cached value.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.session.hashCode();
			result = prime * result + this.slave.hashCode();
			result = prime * result + this.incoming.hashCode();
			result = prime * result + this.outgoings.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AnfeIpcxCallHistoryEntry)) return false;
		final AnfeIpcxCallHistoryEntry other = (AnfeIpcxCallHistoryEntry) obj;
		// When both hashes are cached and differ, the entries cannot be equal, so the field
		// comparisons are skipped; a zero on either side means not yet computed, so no shortcut is
		// taken.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		if (!this.session.equals(other.session)) return false;
		if (!this.slave.equals(other.slave)) return false;
		if (!this.incoming.equals(other.incoming)) return false;
		if (!this.outgoings.equals(other.outgoings)) return false;
		return true;
	}

    @Override
    public String toString()
    {
    	// Renders the store form with to-string options, so the text shows the same keys that
    	// store writes.
    	return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

	public static final class Builder
	{
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The master call takes the incoming slot ahead of the source's incoming call; if both are
		 * present, the source's incoming call is not carried over. An empty outgoing list leaves
		 * the builder's empty default in place.
		 */
		public static Builder fromXzwo(final AnmMonitorCallHistoryEntry source)
			throws PbConversionException
		{
			PbArguments.checkNotNull(source, "source");
			final Builder builder = Builder.newInstance();
			builder.setSession(AnfeIpcxCallHistorySession.fromXzwo(source.getSession()));
			if (source.getMaster().isPresent()) {
				builder.setIncoming(AnfeIpcxCallHistoryCall.fromXzwo(source.getMaster().get()));
			} else if (source.getIncoming().isPresent()) {
				builder.setIncoming(AnfeIpcxCallHistoryCall.fromXzwo(source.getIncoming().get()));
			}
			if (source.getSlave().isPresent()) {
				builder.setSlave(AnfeIpcxCallHistoryCall.fromXzwo(source.getSlave().get()));
			}
			if (!source.getOutgoings().isEmpty()) {
				builder.setOutgoings(AnfeIpcxCallHistoryCallList.fromXzwo(source.getOutgoings()));
			}
			return builder;
		}

		public static Builder copyOf(final AnfeIpcxCallHistoryEntry source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
			throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// The session is checked first, and a missing session throws before any other key is
			// read. Outgoings must also be present, because store always writes them, even when
			// the list is empty.
			final PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());
			if (sessionStore.isPresent()) {
				builder.setSession(AnfeIpcxCallHistorySession.restore(sessionStore.get()));
				final PbOptional<PbStore> slaveStore = store.getStore(Stores.SLAVE.getAddress());
				if (slaveStore.isPresent()) {
					builder.setSlave(AnfeIpcxCallHistoryCall.restore(slaveStore.get()));
				}
				final PbOptional<PbStore> incomingStore = store.getStore(Stores.INCOMING.getAddress());
				if (incomingStore.isPresent()) {
					builder.setIncoming(AnfeIpcxCallHistoryCall.restore(incomingStore.get()));
				}
				final PbOptional<PbStore> outgoingsStore = store.getStore(Stores.OUTGOINGS.getAddress());
				if (outgoingsStore.isPresent()) {
					builder.setOutgoings(AnfeIpcxCallHistoryCallList.restore(outgoingsStore.get()));
				} else {
					throw PbRestorationException.newMissingAddressInstance(Stores.OUTGOINGS.getAddress());
				}
			} else {
				throw PbRestorationException.newMissingAddressInstance(Stores.SESSION.getAddress());
			}
			return builder;
		}

		/**
		 * Defaults that give a valid entry without any setter being called; these are also what
		 * DEFAULT_INSTANCE holds.
		 */
		private AnfeIpcxCallHistorySession session = AnfeIpcxCallHistorySession.getDefaultInstance();
		private PbOptional<AnfeIpcxCallHistoryCall> slave = PbOptional.<AnfeIpcxCallHistoryCall>empty();
		private PbOptional<AnfeIpcxCallHistoryCall> incoming = PbOptional.<AnfeIpcxCallHistoryCall>empty();
		private AnfeIpcxCallHistoryCallList outgoings = AnfeIpcxCallHistoryCallList.getEmptyInstance();

		private Builder()
		{
			super();
		}

		/**
		 * Takes the source's field references directly, so newBuilder followed by build yields an
		 * entry equal to the source.
		 */
		private Builder(final AnfeIpcxCallHistoryEntry source)
		{
			PbArguments.checkNotNull(source, "source");
			this.session = source.session;
			this.slave = source.slave;
			this.incoming = source.incoming;
			this.outgoings = source.outgoings;
		}

		/**
		 * Shared session information.
		 * 
		 */
		public AnfeIpcxCallHistorySession getSession() {
			return this.session;
		}

		public Builder setSession(final AnfeIpcxCallHistorySession session) {
			PbArguments.checkNotNull(session, "session");
			this.session = session;
			return this;
		}

		/**
		 * Optional outgoing slave call.
		 * 
		 */
		public PbOptional<AnfeIpcxCallHistoryCall> getSlave() {
			return this.slave;
		}

		public Builder setSlave(final PbOptional<AnfeIpcxCallHistoryCall> slave) {
			PbArguments.checkNotNull(slave, "slave");
			this.slave = slave;
			return this;
		}

		public Builder setSlave(final AnfeIpcxCallHistoryCall slave) {
			return setSlave(PbOptional.of(slave));
		}

		/**
		 * Optional incoming call.
		 * 
		 */
		public PbOptional<AnfeIpcxCallHistoryCall> getIncoming() {
			return this.incoming;
		}

		public Builder setIncoming(final PbOptional<AnfeIpcxCallHistoryCall> incoming) {
			PbArguments.checkNotNull(incoming, "incoming");
			this.incoming = incoming;
			return this;
		}

		public Builder setIncoming(final AnfeIpcxCallHistoryCall incoming) {
			return setIncoming(PbOptional.of(incoming));
		}

		/**
		 * List of outbound calls.
		 * 
		 */
		public AnfeIpcxCallHistoryCallList getOutgoings() {
			return this.outgoings;
		}

		public Builder setOutgoings(final AnfeIpcxCallHistoryCallList outgoings) {
			PbArguments.checkNotNull(outgoings, "outgoings");
			this.outgoings = outgoings;
			return this;
		}

		/**
		 * Each call makes a new entry from the current fields, so the builder can keep being
		 * changed and built again.
		 */
		public AnfeIpcxCallHistoryEntry build()
		{
			return new AnfeIpcxCallHistoryEntry(this);
		}

		public PbStore store(final PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}

		@Override
		public int hashCode()
		{
			// The value follows the builder's current fields and changes after any setter, so a
			// builder kept in a hash-based collection must not be modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final AnfeIpcxCallHistoryEntry.Builder other = (AnfeIpcxCallHistoryEntry.Builder) obj;
			// Two builders are equal when the entries they would build are equal; a builder is
			// never equal to an entry because of the instanceof check.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
