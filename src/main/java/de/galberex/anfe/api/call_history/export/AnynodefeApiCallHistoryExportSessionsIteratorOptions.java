/*
 * Holds four immutable tuning values for the export session iterator: sessions per request,
 * minimum queued sessions, a timeout and a heartbeat interval. Each value is a PbDefaultable, so
 * it is either left at its default or set explicitly. Instances come only from Builder, either
 * empty, copied from another instance or restored from a PbStore. store() writes the values back
 * under the addresses in Values, and toString() writes only the non-default ones. Equality and the
 * cached hash compare all four fields.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodefeApiCallHistoryExportSessionsIteratorOptions
{
	/**
	 * Defaults apply when a field is left unset. They are 1000 sessions per request, 1000 minimum
	 * queued sessions, a timeout of 5*60*1000 = 300000 ms (five minutes) and a heartbeat every
	 * 4*1000 = 4000 ms.
	 */
	private static final PbIntPositive SESSIONS_PER_REQUEST_DEFAULT = PbIntPositive.valueOf(1000);
	private static final PbIntPositive MIN_QUEUED_SESSIONS_DEFAULT = PbIntPositive.valueOf(1000);
	private static final PbDuration TIMEOUT_MSEC_DEFAULT = PbDuration.valueOf(5*60*1000);
	private static final PbDuration HEARTBEAT_INTERVAL_MSEC_DEFAULT = PbDuration.valueOf(4*1000);
	/**
	 * Built from an empty builder, so all four fields hold PbDefaultable.getDefault(). The
	 * constructor reads none of the default constants, so the declaration order has no effect.
	 */
	private static final AnynodefeApiCallHistoryExportSessionsIteratorOptions DEFAULT_INSTANCE = new AnynodefeApiCallHistoryExportSessionsIteratorOptions(Builder.newInstance());
	
	public static AnynodefeApiCallHistoryExportSessionsIteratorOptions getDefaultInstance()
	{ return DEFAULT_INSTANCE; }
	
	/**
	 * Rebuilds an instance through Builder.restore followed by build().
	 */
	public static AnynodefeApiCallHistoryExportSessionsIteratorOptions restore(de.galberex.pb.PbStore store)
	{ return Builder.restore(store).build(); }
	
	public static PbIntPositive getSessionsPerRequestDefault()
	{ return SESSIONS_PER_REQUEST_DEFAULT; }
	
	public static PbIntPositive getMinQueuedSessionsDefault()
	{ return MIN_QUEUED_SESSIONS_DEFAULT; }
	
	@Deprecated
	public static PbDuration getTimeoutMsecDefault()
	{ return TIMEOUT_MSEC_DEFAULT; }
	
	public static PbDuration getHeartbeatIntervalMsecDefault()
	{ return HEARTBEAT_INTERVAL_MSEC_DEFAULT; }
	
	private final PbDefaultable<PbIntPositive> sessionsPerRequest;
	private final PbDefaultable<PbIntPositive> minQueuedSessions;
	private final PbDefaultable<PbDuration> timeoutMsec;
	private final PbDefaultable<PbDuration> heartbeatIntervalMsec;
	/**
	 * Caches the hash code, with 0 meaning not yet computed. The field is not volatile, so
	 * concurrent callers may each compute it, but they write the same value. If the fields'
	 * combined hash really is 0, it is recomputed on every call.
	 */
	private int hash;
	
	private AnynodefeApiCallHistoryExportSessionsIteratorOptions(Builder builder)
	{
		checkNotNull(builder, "builder");
		
		this.sessionsPerRequest = builder.sessionsPerRequest;
		this.minQueuedSessions = builder.minQueuedSessions;
		this.timeoutMsec = builder.timeoutMsec;
		this.heartbeatIntervalMsec = builder.heartbeatIntervalMsec;
	}
	
	public PbDefaultable<PbIntPositive> getSessionsPerRequest()
	{ return sessionsPerRequest; }
	
	public PbDefaultable<PbIntPositive> getMinQueuedSessions()
	{ return minQueuedSessions; }
	
	public PbDefaultable<PbDuration> getTimeoutMsec()
	{ return timeoutMsec; }
	
	public PbDefaultable<PbDuration> getHeartbeatIntervalMsec()
	{ return heartbeatIntervalMsec; }
	
	/**
	 * Writes a field when it is not default, or when includeDefaults is true; a default field is
	 * then written as its class default through orDefault. For the default instance, store(false)
	 * is empty, and store(true) holds 1000, 1000, 300000 and 4000 under the four Values addresses.
	 */
	public PbStore store(boolean includeDefaults)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (!sessionsPerRequest.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.SESSIONS_PER_REQUEST.getAddress(), sessionsPerRequest.orDefault(getSessionsPerRequestDefault()).intValue());
		}
		
		if (!minQueuedSessions.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.MIN_QUEUED_SESSIONS.getAddress(), minQueuedSessions.orDefault(getMinQueuedSessionsDefault()).intValue());
		}
		
		if (!timeoutMsec.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TIMEOUT_MSEC.getAddress(), timeoutMsec.orDefault(getTimeoutMsecDefault()).intValue());
		}
		
		if (!heartbeatIntervalMsec.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.HEARTBEAT_INTERVAL_MSEC.getAddress(), heartbeatIntervalMsec.orDefault(getHeartbeatIntervalMsecDefault()).intValue());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{ return Builder.copyOf(this); }
	
	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + sessionsPerRequest.hashCode();
			result = prime * result + minQueuedSessions.hashCode();
			result = prime * result + timeoutMsec.hashCode();
			result = prime * result + heartbeatIntervalMsec.hashCode();
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof AnynodefeApiCallHistoryExportSessionsIteratorOptions)) {
			return false;
		}
		
		final AnynodefeApiCallHistoryExportSessionsIteratorOptions other = (AnynodefeApiCallHistoryExportSessionsIteratorOptions) obj;
		// A quick rejection that applies only when both hashes are already cached and differ. An
		// uncached hash of 0 skips this test and falls through to the field comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		
		if (!(sessionsPerRequest.equals(other.sessionsPerRequest))) {
			return false;
		}
		
		if (!(minQueuedSessions.equals(other.minQueuedSessions))) {
			return false;
		}
		
		if (!(timeoutMsec.equals(other.timeoutMsec))) {
			return false;
		}
		
		if (!(heartbeatIntervalMsec.equals(other.heartbeatIntervalMsec))) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{ return store(false).toString(); }
	
	
	/**
	 * A mutable, unsynchronized holder for the four fields. build() copies the current field
	 * references into a new immutable options object, so setters called afterwards do not change
	 * options that were already built.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{ return new Builder(); }
		
		public static Builder copyOf(AnynodefeApiCallHistoryExportSessionsIteratorOptions source)
		{ return new Builder(source); }
		
		public static Builder restore(de.galberex.pb.PbStore store)
		{
			checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// A field is set on the builder only when fromInt yields a value. Otherwise the
			// builder keeps its default, so a store written with includeDefaults false restores
			// the missing fields as defaults.
			final PbOptional<PbIntPositive> sessionsPerRequest = PbIntPositive.fromInt(store.getValueInt(Values.SESSIONS_PER_REQUEST.getAddress()));
			if (sessionsPerRequest.isPresent()) {
				builder.setSessionsPerRequest(sessionsPerRequest.get());
			}
			
			final PbOptional<PbIntPositive> minQueuedSessions = PbIntPositive.fromInt(store.getValueInt(Values.MIN_QUEUED_SESSIONS.getAddress()));
			if (minQueuedSessions.isPresent()) {
				builder.setMinQueuedSessions(minQueuedSessions.get());
			}
			
			final PbOptional<PbDuration> timeoutMsec = PbDuration.fromInt(store.getValueInt(Values.TIMEOUT_MSEC.getAddress()));
			if (timeoutMsec.isPresent()) {
				builder.setTimeoutMsec(timeoutMsec.get());
			}
			
			final PbOptional<PbDuration> heartbeatIntervalMsec = PbDuration.fromInt(store.getValueInt(Values.HEARTBEAT_INTERVAL_MSEC.getAddress()));
			if (heartbeatIntervalMsec.isPresent()) {
				builder.setHeartbeatIntervalMsec(heartbeatIntervalMsec.get());
			}
			
			return builder;
		}
		
		/**
		 * Every field starts unset, which is why newInstance().build() equals the default
		 * instance.
		 */
		private PbDefaultable<PbIntPositive> sessionsPerRequest = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> minQueuedSessions = PbDefaultable.getDefault();
		private PbDefaultable<PbDuration> timeoutMsec = PbDefaultable.getDefault();
		private PbDefaultable<PbDuration> heartbeatIntervalMsec = PbDefaultable.getDefault();
		
		private Builder()
		{ }
		
		/**
		 * Copies the PbDefaultable references from source, so the copy starts with the same
		 * explicit and default fields.
		 */
		private Builder(AnynodefeApiCallHistoryExportSessionsIteratorOptions source)
		{
			checkNotNull(source, "source");
			
			this.sessionsPerRequest = source.sessionsPerRequest;
			this.minQueuedSessions = source.minQueuedSessions;
			this.timeoutMsec = source.timeoutMsec;
			this.heartbeatIntervalMsec = source.heartbeatIntervalMsec;
		}
		
		public PbDefaultable<PbIntPositive> getSessionsPerRequest()
		{ return sessionsPerRequest; }
		
		/**
		 * Taking a PbDefaultable lets a caller reset a field to default by passing
		 * PbDefaultable.getDefault().
		 */
		public Builder setSessionsPerRequest(PbDefaultable<PbIntPositive> sessionsPerRequest)
		{
			checkNotNull(sessionsPerRequest, "sessionsPerRequest");
			
			this.sessionsPerRequest = sessionsPerRequest;
			return this;
		}
		
		/**
		 * Wraps the value with PbDefaultable.of, marking the field explicit even when the value
		 * matches the class default.
		 */
		public Builder setSessionsPerRequest(PbIntPositive sessionsPerRequest)
		{ return setSessionsPerRequest(PbDefaultable.of(sessionsPerRequest)); }
		
		/**
		 * Chains through PbIntPositive.valueOf and then the overload above; any range check on the
		 * int belongs to valueOf.
		 */
		public Builder setSessionsPerRequest(int sessionsPerRequest)
		{ return setSessionsPerRequest(PbIntPositive.valueOf(sessionsPerRequest)); }
		
		public PbDefaultable<PbIntPositive> getMinQueuedSessions()
		{ return minQueuedSessions; }
		
		public Builder setMinQueuedSessions(PbDefaultable<PbIntPositive> minQueuedSessions)
		{
			checkNotNull(minQueuedSessions, "minQueuedSessions");
			
			this.minQueuedSessions = minQueuedSessions;
			return this;
		}
		
		public Builder setMinQueuedSessions(PbIntPositive minQueuedSessions)
		{ return setMinQueuedSessions(PbDefaultable.of(minQueuedSessions)); }
		
		public Builder setMinQueuedSessions(int minQueuedSessions)
		{ return setMinQueuedSessions(PbIntPositive.valueOf(minQueuedSessions)); }
		
		public PbDefaultable<PbDuration> getTimeoutMsec()
		{ return timeoutMsec; }
		
		public Builder setTimeoutMsec(PbDefaultable<PbDuration> timeoutMsec)
		{
			checkNotNull(timeoutMsec, "timeoutMsec");
			
			this.timeoutMsec = timeoutMsec;
			return this;
		}
		
		public Builder setTimeoutMsec(PbDuration timeoutMsec)
		{ return setTimeoutMsec(PbDefaultable.of(timeoutMsec)); }
		
		public Builder setTimeoutMsec(int timeoutMsec)
		{ return setTimeoutMsec(PbDuration.valueOf(timeoutMsec)); }
		
		public PbDefaultable<PbDuration> getHeartbeatIntervalMsec()
		{ return heartbeatIntervalMsec; }
		
		public Builder setHeartbeatIntervalMsec(PbDefaultable<PbDuration> heartbeatIntervalMsec)
		{
			checkNotNull(heartbeatIntervalMsec, "heartbeatIntervalMsec");
			
			this.heartbeatIntervalMsec = heartbeatIntervalMsec;
			return this;
		}
		
		public Builder setHeartbeatIntervalMsec(PbDuration heartbeatIntervalMsec)
		{ return setHeartbeatIntervalMsec(PbDefaultable.of(heartbeatIntervalMsec)); }
		
		public Builder setHeartbeatIntervalMsec(int heartbeatIntervalMsec)
		{ return setHeartbeatIntervalMsec(PbDuration.valueOf(heartbeatIntervalMsec)); }
		
		public AnynodefeApiCallHistoryExportSessionsIteratorOptions build()
		{ return new AnynodefeApiCallHistoryExportSessionsIteratorOptions(this); }
		
		public PbStore store(boolean includeDefaults)
		{ return build().store(includeDefaults); }
		
		@Override
		public int hashCode()
		{ return build().hashCode(); }
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{ return build().toString(); }
		
	}
	
	/**
	 * Store keys for the four fields, used by both store() and Builder.restore. Changing an
	 * address string changes the stored format, and stores written earlier would no longer restore
	 * that field.
	 */
	private enum Values implements PbStoreField
	{
		SESSIONS_PER_REQUEST( "sessionsPerRequest" ),
		MIN_QUEUED_SESSIONS( "minQueuedSessions" ),
		TIMEOUT_MSEC( "timeoutMsec" ),
		HEARTBEAT_INTERVAL_MSEC( "heartbeatIntervalMsec" );
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		public PbStoreAddress getAddress()
		{ return address; }
		
	}
	
}
