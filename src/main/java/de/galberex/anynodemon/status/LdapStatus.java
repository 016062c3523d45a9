/*
 * Holds one immutable snapshot of an LDAP connection's status, settings and timing statistics, and
 * converts it to and from a PbStore of named values. Values are gathered in the nested Builder,
 * which starts from fixed defaults, from a copy of an existing snapshot, or from a restored store.
 * build() copies every builder field into a new LdapStatus. store() writes each required field and
 * each present optional field under the address given by the private Values enum, and
 * Builder.restore reads the same addresses back, keeping the builder default for any value the
 * store does not yield. Equality and hashing cover all 23 properties, and the hash is cached after
 * its first computation.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Final with a private constructor, so instances come only from Builder.build(),
 * getDefaultInstance() or restore(). Every property field is final and set once from a builder,
 * which is what allows the hash code to be cached in a field without ever going stale.
 */
public final class LdapStatus {

	// ------------------------------------------------------------------------
	// - GLOBAL
	// ------------------------------------------------------------------------

	// Constants.

	private static final LdapStatus DEFAULT_INSTANCE = new LdapStatus(Builder
			.newInstance());

	// Static methods.

	public static LdapStatus getDefaultInstance() {
		// Shared instance built from an untouched builder, so it holds the defaults: empty
		// strings, CONNECTED status, zero counters and empty optionals. It has no setters, so a
		// variant is made by calling newBuilder() on it, changing the builder and building again.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(). Values the store does not yield keep the
	 * builder defaults, so a store that yields no values restores to an instance equal to
	 * getDefaultInstance().
	 */
	public static LdapStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}

	// ------------------------------------------------------------------------
	// - DIS/-INSTANCE
	// ------------------------------------------------------------------------

	private LdapStatus(Builder builder) {
		// Rejects a null builder before any of its fields are read.
		PbArguments.checkNotNull(builder, "builder");
		// Take property values from builder.
		this.ldapComment = builder.ldapComment;
		// Each field is copied from the builder at this moment, so later setter calls on the same
		// builder do not reach this instance; the values themselves are shared references. A new
		// property must be added here, in both Builder constructors, in store(), restore(),
		// hashCode() and equals(), and in Values, or it will be silently lost on one of these
		// paths.
		this.ldapObjectRecordName = builder.ldapObjectRecordName;
		this.ldapStatus = builder.ldapStatus;
		this.ldapHostname = builder.ldapHostname;
		this.ldapHostPort = builder.ldapHostPort;
		this.ldapUsername = builder.ldapUsername;
		this.ldapEncryptionType = builder.ldapEncryptionType;
		this.ldapEstablishTime = builder.ldapEstablishTime;
		this.ldapLastSearchTime = builder.ldapLastSearchTime;
		this.ldapCachedItems = builder.ldapCachedItems;
		this.ldapSearchCount = builder.ldapSearchCount;
		this.ldapResult = builder.ldapResult;
		this.ldapMaxReconnectInterval = builder.ldapMaxReconnectInterval;
		this.ldapMaxCacheDuration = builder.ldapMaxCacheDuration;
		this.ldapPageSize = builder.ldapPageSize;
		this.ldapExecutionDelayWarningCount = builder.ldapExecutionDelayWarningCount;
		this.ldapExecutionDelayCriticalCount = builder.ldapExecutionDelayCriticalCount;
		this.ldapExecutionTimeWarningCount = builder.ldapExecutionTimeWarningCount;
		this.ldapExecutionTimeCriticalCount = builder.ldapExecutionTimeCriticalCount;
		this.ldapExecutionDelayAverage = builder.ldapExecutionDelayAverage;
		this.ldapExecutionDelayPeak = builder.ldapExecutionDelayPeak;
		this.ldapExecutionTimeAverage = builder.ldapExecutionTimeAverage;
		this.ldapExecutionTimePeak = builder.ldapExecutionTimePeak;
	}

	// ------------------------------------------------------------------------
	// - MEMBERS
	// ------------------------------------------------------------------------

	private final String ldapComment;
	/**
	 * Optional properties are held as PbOptional instead of null; the getters return the field
	 * itself, and store() leaves the address unset when the optional is empty.
	 */
	private final PbOptional<CsObjectRecordName> ldapObjectRecordName;
	/**
	 * Never null: the builder default is CONNECTED and setLdapStatus rejects null.
	 */
	private final LdapState ldapStatus;
	private final String ldapHostname;
	private final PbOptional<TcpPort> ldapHostPort;
	private final String ldapUsername;
	private final PbOptional<LdapEncryptionType> ldapEncryptionType;
	private final PbOptional<DateTime> ldapEstablishTime;
	private final PbOptional<DateTime> ldapLastSearchTime;
	/**
	 * Unsigned counters, durations and sizes are written to the store as plain int through
	 * intValue() and read back through PbIntUnsigned.fromInt in Builder.restore.
	 */
	private final PbIntUnsigned ldapCachedItems;
	/**
	 * The only long-valued property; it uses setValueLong on the way out and getValueLong with
	 * PbLongUnsigned.fromLong on the way back.
	 */
	private final PbLongUnsigned ldapSearchCount;
	/**
	 * Result code kept as a plain Integer inside PbOptional, written and read with setValueInt and
	 * getValueInt without any unsigned wrapper.
	 */
	private final PbOptional<Integer> ldapResult;
	private final PbIntUnsigned ldapMaxReconnectInterval;
	private final PbIntUnsigned ldapMaxCacheDuration;
	private final PbIntUnsigned ldapPageSize;
	private final PbIntUnsigned ldapExecutionDelayWarningCount;
	private final PbIntUnsigned ldapExecutionDelayCriticalCount;
	private final PbIntUnsigned ldapExecutionTimeWarningCount;
	private final PbIntUnsigned ldapExecutionTimeCriticalCount;
	private final PbIntUnsigned ldapExecutionDelayAverage;
	private final PbIntUnsigned ldapExecutionDelayPeak;
	private final PbIntUnsigned ldapExecutionTimeAverage;
	private final PbIntUnsigned ldapExecutionTimePeak;

	/**
	 * Lazily cached hash code, with 0 meaning not yet computed. It is the only non-final field and
	 * is not part of equality, though equals() reads it as a shortcut.
	 */
	private int hash;

	// ------------------------------------------------------------------------
	// - PROPERTIES
	// ------------------------------------------------------------------------

	/**
	 * Comment about LDAP configuration record.
	 */
	public String getLdapComment() {
		// Empty string, not null, when no comment was set.
		return this.ldapComment;
	}

	/**
	 * Name of LDAP configuration record.
	 */
	public PbOptional<CsObjectRecordName> getLdapObjectRecordName() {
		return this.ldapObjectRecordName;
	}

	/**
	 * LDAP connection status.
	 */
	public LdapState getLdapStatus() {
		// Never null, because of the builder default and the null check in its setter.
		return this.ldapStatus;
	}

	/**
	 * LDAP host name.
	 */
	public String getLdapHostname() {
		return this.ldapHostname;
	}

	/**
	 * LDAP host port.
	 */
	public PbOptional<TcpPort> getLdapHostPort() {
		return this.ldapHostPort;
	}

	/**
	 * LDAP account username.
	 */
	public String getLdapUsername() {
		return this.ldapUsername;
	}

	/**
	 * LDAP encryption type.
	 */
	public PbOptional<LdapEncryptionType> getLdapEncryptionType() {
		return this.ldapEncryptionType;
	}

	/**
	 * Timestamp when LDAP session was established.
	 */
	public PbOptional<DateTime> getLdapEstablishTime() {
		return this.ldapEstablishTime;
	}

	/**
	 * Timestamp of most recent LDAP search.
	 */
	public PbOptional<DateTime> getLdapLastSearchTime() {
		return this.ldapLastSearchTime;
	}

	/**
	 * Number of cached LDAP items.
	 */
	public PbIntUnsigned getLdapCachedItems() {
		return this.ldapCachedItems;
	}

	/**
	 * Counter for LDAP searches.
	 */
	public PbLongUnsigned getLdapSearchCount() {
		return this.ldapSearchCount;
	}

	/**
	 * LDAP result code; empty if not set.
	 */
	public PbOptional<Integer> getLdapResult() {
		return this.ldapResult;
	}

	/**
	 * Maximum reconnect interval.
	 */
	public PbIntUnsigned getLdapMaxReconnectInterval() {
		return this.ldapMaxReconnectInterval;
	}

	/**
	 * Maximum age of a cache item.
	 */
	public PbIntUnsigned getLdapMaxCacheDuration() {
		return this.ldapMaxCacheDuration;
	}

	/**
	 * Paged results size.
	 */
	public PbIntUnsigned getLdapPageSize() {
		return this.ldapPageSize;
	}

	/**
	 * Number of times when LDAP execution delay warning limit was reached.
	 */
	public PbIntUnsigned getLdapExecutionDelayWarningCount() {
		return this.ldapExecutionDelayWarningCount;
	}

	/**
	 * Number of times when LDAP execution delay critical limit was reached.
	 */
	public PbIntUnsigned getLdapExecutionDelayCriticalCount() {
		return this.ldapExecutionDelayCriticalCount;
	}

	/**
	 * Number of times when LDAP execution time warning limit was reached.
	 */
	public PbIntUnsigned getLdapExecutionTimeWarningCount() {
		return this.ldapExecutionTimeWarningCount;
	}

	/**
	 * Number of times when LDAP execution time critical limit was reached.
	 */
	public PbIntUnsigned getLdapExecutionTimeCriticalCount() {
		return this.ldapExecutionTimeCriticalCount;
	}

	/**
	 * Average LDAP execution delay.
	 */
	public PbIntUnsigned getLdapExecutionDelayAverage() {
		return this.ldapExecutionDelayAverage;
	}

	/**
	 * Peak LDAP execution delay.
	 */
	public PbIntUnsigned getLdapExecutionDelayPeak() {
		return this.ldapExecutionDelayPeak;
	}

	/**
	 * Average LDAP execution time.
	 */
	public PbIntUnsigned getLdapExecutionTimeAverage() {
		return this.ldapExecutionTimeAverage;
	}

	/**
	 * Peak LDAP execution time.
	 */
	public PbIntUnsigned getLdapExecutionTimePeak() {
		return this.ldapExecutionTimePeak;
	}

	// ------------------------------------------------------------------------
	// - METHODS
	// ------------------------------------------------------------------------

	public PbStore store() {
		// Starts a fresh store on every call, so the result reflects this instance only and
		// nothing is shared between calls.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.LDAP_COMMENT.getAddress(),
				this.ldapComment);
		// Optional properties are written only when present. An empty one leaves its address
		// unset, and Builder.restore then finds no value and keeps the builder default, which for
		// optionals is empty.
		if (this.ldapObjectRecordName.isPresent()) {
			storeBuilder.setValue(
					Values.LDAP_OBJECT_RECORD_NAME.getAddress(),
					this.ldapObjectRecordName.get());
		}
		// The status is passed as the LdapState object itself; Builder.restore reads this address
		// as text and turns it back into a state through LdapState.fromString.
		storeBuilder.setValue(Values.LDAP_STATUS.getAddress(), this.ldapStatus);
		storeBuilder.setValue(Values.LDAP_HOSTNAME.getAddress(),
				this.ldapHostname);
		if (this.ldapHostPort.isPresent()) {
			// The port is stored as its int value; for example, a TcpPort of 389 is written as 389
			// and rebuilt with TcpPort.fromInt during restore.
			storeBuilder.setValueInt(Values.LDAP_HOST_PORT.getAddress(),
					this.ldapHostPort.get().intValue());
		}
		storeBuilder
				.setValue(Values.LDAP_USERNAME.getAddress(), this.ldapUsername);
		// Passed as the LdapEncryptionType object; Builder.restore reads it back through
		// LdapEncryptionType.fromString.
		if (this.ldapEncryptionType.isPresent()) {
			storeBuilder.setValue(Values.LDAP_ENCRYPTION_TYPE.getAddress(),
					this.ldapEncryptionType.get());
		}
		// Timestamps are stored as text made by AnmMonitorDateTimeUtils.toString and parsed back
		// with AnmMonitorDateTimeUtils.fromString in Builder.restore, so both directions must keep
		// using the same pair of utilities.
		if (this.ldapEstablishTime.isPresent()) {
			storeBuilder.setValue(
					Values.LDAP_ESTABLISH_TIME.getAddress(),
					AnmMonitorDateTimeUtils.toString(this.ldapEstablishTime
							.get()));
		}
		if (this.ldapLastSearchTime.isPresent()) {
			storeBuilder.setValue(
					Values.LDAP_LAST_SEARCH_TIME.getAddress(),
					AnmMonitorDateTimeUtils.toString(this.ldapLastSearchTime
							.get()));
		}
		// Required numeric values are written on every call, even when they are zero, so every
		// stored snapshot carries all counters and settings.
		storeBuilder.setValueInt(Values.LDAP_CACHED_ITEMS.getAddress(),
				this.ldapCachedItems.intValue());
		storeBuilder.setValueLong(Values.LDAP_SEARCH_COUNT.getAddress(),
				this.ldapSearchCount.longValue());
		// Written only when a result code is present; an absent code leaves the address unset, and
		// restore then keeps the builder's empty default.
		if (this.ldapResult.isPresent()) {
			storeBuilder.setValueInt(Values.LDAP_RESULT.getAddress(),
					this.ldapResult.get());
		}
		storeBuilder.setValueInt(Values.LDAP_MAX_RECONNECT_INTERVAL
				.getAddress(), this.ldapMaxReconnectInterval.intValue());
		storeBuilder.setValueInt(Values.LDAP_MAX_CACHE_DURATION.getAddress(),
				this.ldapMaxCacheDuration.intValue());
		storeBuilder.setValueInt(Values.LDAP_PAGE_SIZE.getAddress(),
				this.ldapPageSize.intValue());
		storeBuilder.setValueInt(
				Values.LDAP_EXECUTION_DELAY_WARNING_COUNT.getAddress(),
				this.ldapExecutionDelayWarningCount.intValue());
		storeBuilder.setValueInt(
				Values.LDAP_EXECUTION_DELAY_CRITICAL_COUNT.getAddress(),
				this.ldapExecutionDelayCriticalCount.intValue());
		storeBuilder.setValueInt(
				Values.LDAP_EXECUTION_TIME_WARNING_COUNT.getAddress(),
				this.ldapExecutionTimeWarningCount.intValue());
		storeBuilder.setValueInt(
				Values.LDAP_EXECUTION_TIME_CRITICAL_COUNT.getAddress(),
				this.ldapExecutionTimeCriticalCount.intValue());
		storeBuilder.setValueInt(Values.LDAP_EXECUTION_DELAY_AVERAGE
				.getAddress(), this.ldapExecutionDelayAverage.intValue());
		storeBuilder.setValueInt(Values.LDAP_EXECUTION_DELAY_PEAK.getAddress(),
				this.ldapExecutionDelayPeak.intValue());
		storeBuilder.setValueInt(Values.LDAP_EXECUTION_TIME_AVERAGE
				.getAddress(), this.ldapExecutionTimeAverage.intValue());
		storeBuilder.setValueInt(Values.LDAP_EXECUTION_TIME_PEAK.getAddress(),
				this.ldapExecutionTimePeak.intValue());
		// The finished store is independent of this instance and can be kept or passed on.
		return storeBuilder.build();
	}

	/**
	 * Returns a builder preloaded with this instance's values. Changing that builder and building
	 * again yields a new instance while this one stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the cached value once into a local, so the cache field is read a single time on
		// each call.
		int result = this.hash;
		// Zero marks the hash as not yet computed. If the combined value itself comes out as 0, it
		// is recomputed on every call; the result stays correct, but the caching gains nothing.
		if (result == 0) {
			// Uses the usual multiply-by-31 combination over all fields in declaration order. With
			// only two fields a and b it would be 31 * (31 * 1 + a.hashCode()) + b.hashCode().
			// Every field is non-null because of the builder defaults and null checks, so no null
			// handling is needed.
			final int prime = 31;
			result = 1;
			result = prime * result + this.ldapComment.hashCode();
			result = prime * result + this.ldapObjectRecordName.hashCode();
			result = prime * result + this.ldapStatus.hashCode();
			result = prime * result + this.ldapHostname.hashCode();
			result = prime * result + this.ldapHostPort.hashCode();
			result = prime * result + this.ldapUsername.hashCode();
			result = prime * result + this.ldapEncryptionType.hashCode();
			result = prime * result + this.ldapEstablishTime.hashCode();
			result = prime * result + this.ldapLastSearchTime.hashCode();
			result = prime * result + this.ldapCachedItems.hashCode();
			result = prime * result + this.ldapSearchCount.hashCode();
			result = prime * result + this.ldapResult.hashCode();
			result = prime * result
					+ this.ldapMaxReconnectInterval.hashCode();
			result = prime * result + this.ldapMaxCacheDuration.hashCode();
			result = prime * result + this.ldapPageSize.hashCode();
			result = prime * result
					+ this.ldapExecutionDelayWarningCount.hashCode();
			result = prime * result
					+ this.ldapExecutionDelayCriticalCount.hashCode();
			result = prime * result
					+ this.ldapExecutionTimeWarningCount.hashCode();
			result = prime * result
					+ this.ldapExecutionTimeCriticalCount.hashCode();
			result = prime * result
					+ this.ldapExecutionDelayAverage.hashCode();
			result = prime * result + this.ldapExecutionDelayPeak.hashCode();
			result = prime * result
					+ this.ldapExecutionTimeAverage.hashCode();
			result = prime * result + this.ldapExecutionTimePeak.hashCode();
			// Saving the finished value lets later calls return at once and lets equals() use the
			// quick mismatch test.
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false. Because the class is final,
		// no subclass can make this comparison one-sided.
		if (!(obj instanceof LdapStatus)) {
			return false;
		}
		LdapStatus other = (LdapStatus) obj;
		// Shortcut: if both hashes are already cached and differ, the instances cannot be equal.
		// Example: cached hashes 7 and 9 return false at once, while a 0 on either side (not yet
		// computed) falls through to the field comparisons below.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Fields are compared in the same order as in hashCode(), and the first mismatch returns
		// false. Optional fields are compared as whole PbOptional values.
		if (!this.ldapComment.equals(other.ldapComment)) {
			return false;
		}
		if (!this.ldapObjectRecordName.equals(other.ldapObjectRecordName)) {
			return false;
		}
		if (!this.ldapStatus.equals(other.ldapStatus)) {
			return false;
		}
		if (!this.ldapHostname.equals(other.ldapHostname)) {
			return false;
		}
		if (!this.ldapHostPort.equals(other.ldapHostPort)) {
			return false;
		}
		if (!this.ldapUsername.equals(other.ldapUsername)) {
			return false;
		}
		if (!this.ldapEncryptionType.equals(other.ldapEncryptionType)) {
			return false;
		}
		if (!this.ldapEstablishTime.equals(other.ldapEstablishTime)) {
			return false;
		}
		if (!this.ldapLastSearchTime.equals(other.ldapLastSearchTime)) {
			return false;
		}
		if (!this.ldapCachedItems.equals(other.ldapCachedItems)) {
			return false;
		}
		if (!this.ldapSearchCount.equals(other.ldapSearchCount)) {
			return false;
		}
		if (!this.ldapResult.equals(other.ldapResult)) {
			return false;
		}
		if (!this.ldapMaxReconnectInterval
				.equals(other.ldapMaxReconnectInterval)) {
			return false;
		}
		if (!this.ldapMaxCacheDuration.equals(other.ldapMaxCacheDuration)) {
			return false;
		}
		if (!this.ldapPageSize.equals(other.ldapPageSize)) {
			return false;
		}
		if (!this.ldapExecutionDelayWarningCount
				.equals(other.ldapExecutionDelayWarningCount)) {
			return false;
		}
		if (!this.ldapExecutionDelayCriticalCount
				.equals(other.ldapExecutionDelayCriticalCount)) {
			return false;
		}
		if (!this.ldapExecutionTimeWarningCount
				.equals(other.ldapExecutionTimeWarningCount)) {
			return false;
		}
		if (!this.ldapExecutionTimeCriticalCount
				.equals(other.ldapExecutionTimeCriticalCount)) {
			return false;
		}
		if (!this.ldapExecutionDelayAverage
				.equals(other.ldapExecutionDelayAverage)) {
			return false;
		}
		if (!this.ldapExecutionDelayPeak.equals(other.ldapExecutionDelayPeak)) {
			return false;
		}
		if (!this.ldapExecutionTimeAverage
				.equals(other.ldapExecutionTimeAverage)) {
			return false;
		}
		if (!this.ldapExecutionTimePeak.equals(other.ldapExecutionTimePeak)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store's text form, so empty optionals do not show up in it, and
		// each call builds a complete store first.
		return store().toString();
	}

	// ========================================================================
	// - CLASSES
	// ========================================================================

	public static final class Builder {

		// ----------------------------------------------------------------------------
		// - INSTANCE
		// ----------------------------------------------------------------------------

		// Instance factories.

		public static Builder newInstance() {
			// Builder starting from the defaults set in the no-argument constructor.
			return new Builder();
		}

		/**
		 * Builder preloaded with all values of other; a null other is rejected and reported under
		 * the argument name "source".
		 */
		public static Builder copyOf(LdapStatus other) {
			return new Builder(other);
		}

		/**
		 * Reads each property from its Values address and applies it through the matching setter
		 * only when the read and converted value is present; otherwise the default stays in place.
		 * Example: a store that yields only ldapHostname "ldap1" gives a builder with that
		 * hostname, status CONNECTED, zero counters and empty optionals.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();

			// Get stored property value.
			PbOptional<String> ldapComment = store.getValue(Values.LDAP_COMMENT
					.getAddress());
			// Plain text properties come straight from store.getValue, with no conversion step.
			if (ldapComment.isPresent()) {
				builder.setLdapComment(ldapComment.get());
			}
			// Get stored property value.
			PbOptional<CsObjectRecordName> ldapObjectRecordName = CsObjectRecordName
					.fromString(store
							.getValue(Values.LDAP_OBJECT_RECORD_NAME
									.getAddress()));
			// Here the PbOptional itself is passed to the setter that takes an optional, whereas
			// required properties pass the unwrapped get() value.
			if (ldapObjectRecordName.isPresent()) {
				builder.setLdapObjectRecordName(ldapObjectRecordName);
			}
			// Get stored property value.
			PbOptional<LdapState> ldapStatus = LdapState.fromString(store
					.getValue(Values.LDAP_STATUS.getAddress()));
			// The stored status text is turned back into an LdapState; only a present result
			// replaces the CONNECTED default.
			if (ldapStatus.isPresent()) {
				builder.setLdapStatus(ldapStatus.get());
			}
			// Get stored property value.
			PbOptional<String> ldapHostname = store
					.getValue(Values.LDAP_HOSTNAME.getAddress());
			if (ldapHostname.isPresent()) {
				builder.setLdapHostname(ldapHostname.get());
			}
			// Get stored property value.
			PbOptional<TcpPort> ldapHostPort = TcpPort
					.fromInt(store.getValueInt(Values.LDAP_HOST_PORT
							.getAddress()));
			// The int read from the store is wrapped by TcpPort.fromInt, and the whole optional is
			// handed to the optional setter.
			if (ldapHostPort.isPresent()) {
				builder.setLdapHostPort(ldapHostPort);
			}
			// Get stored property value.
			PbOptional<String> ldapUsername = store.getValue(Values.LDAP_USERNAME
					.getAddress());
			if (ldapUsername.isPresent()) {
				builder.setLdapUsername(ldapUsername.get());
			}
			// Get stored property value.
			PbOptional<LdapEncryptionType> ldapEncryptionType = LdapEncryptionType
					.fromString(store.getValue(Values.LDAP_ENCRYPTION_TYPE
							.getAddress()));
			if (ldapEncryptionType.isPresent()) {
				builder.setLdapEncryptionType(ldapEncryptionType);
			}
			// Get stored property value.
			PbOptional<DateTime> ldapEstablishTime = AnmMonitorDateTimeUtils
					.fromString(store.getValue(Values.LDAP_ESTABLISH_TIME
							.getAddress()));
			// Both timestamps go through AnmMonitorDateTimeUtils.fromString, mirroring the
			// toString calls in store().
			if (ldapEstablishTime.isPresent()) {
				builder.setLdapEstablishTime(ldapEstablishTime);
			}
			// Get stored property value.
			PbOptional<DateTime> ldapLastSearchTime = AnmMonitorDateTimeUtils
					.fromString(store.getValue(Values.LDAP_LAST_SEARCH_TIME
							.getAddress()));
			if (ldapLastSearchTime.isPresent()) {
				builder.setLdapLastSearchTime(ldapLastSearchTime);
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapCachedItems = PbIntUnsigned
					.fromInt(store.getValueInt(Values.LDAP_CACHED_ITEMS
							.getAddress()));
			// Counters are read as int and wrapped by PbIntUnsigned.fromInt, which yields a
			// PbOptional. Only a present result replaces the zero default.
			if (ldapCachedItems.isPresent()) {
				builder.setLdapCachedItems(ldapCachedItems.get());
			}
			// Get stored property value.
			PbOptional<PbLongUnsigned> ldapSearchCount = PbLongUnsigned
					.fromLong(store.getValueLong(Values.LDAP_SEARCH_COUNT
							.getAddress()));
			// Long variant for the search count, matching the setValueLong call in store().
			if (ldapSearchCount.isPresent()) {
				builder.setLdapSearchCount(ldapSearchCount.get());
			}
			// Get stored property value.
			PbOptional<Integer> ldapResult = store
					.getValueInt(Values.LDAP_RESULT.getAddress());
			// The raw int from the store is kept as it is, inside its optional, with no unsigned
			// wrapper.
			if (ldapResult.isPresent()) {
				builder.setLdapResult(ldapResult);
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapMaxReconnectInterval = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_MAX_RECONNECT_INTERVAL
							.getAddress()));
			if (ldapMaxReconnectInterval.isPresent()) {
				builder.setLdapMaxReconnectInterval(ldapMaxReconnectInterval
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapMaxCacheDuration = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_MAX_CACHE_DURATION.getAddress()));
			if (ldapMaxCacheDuration.isPresent()) {
				builder.setLdapMaxCacheDuration(ldapMaxCacheDuration.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapPageSize = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_PAGE_SIZE.getAddress()));
			if (ldapPageSize.isPresent()) {
				builder.setLdapPageSize(ldapPageSize.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionDelayWarningCount = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.LDAP_EXECUTION_DELAY_WARNING_COUNT
									.getAddress()));
			if (ldapExecutionDelayWarningCount.isPresent()) {
				builder.setLdapExecutionDelayWarningCount(ldapExecutionDelayWarningCount
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionDelayCriticalCount = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.LDAP_EXECUTION_DELAY_CRITICAL_COUNT
									.getAddress()));
			if (ldapExecutionDelayCriticalCount.isPresent()) {
				builder.setLdapExecutionDelayCriticalCount(ldapExecutionDelayCriticalCount
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionTimeWarningCount = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.LDAP_EXECUTION_TIME_WARNING_COUNT
									.getAddress()));
			if (ldapExecutionTimeWarningCount.isPresent()) {
				builder.setLdapExecutionTimeWarningCount(ldapExecutionTimeWarningCount
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionTimeCriticalCount = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.LDAP_EXECUTION_TIME_CRITICAL_COUNT
									.getAddress()));
			if (ldapExecutionTimeCriticalCount.isPresent()) {
				builder.setLdapExecutionTimeCriticalCount(ldapExecutionTimeCriticalCount
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionDelayAverage = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_EXECUTION_DELAY_AVERAGE
							.getAddress()));
			if (ldapExecutionDelayAverage.isPresent()) {
				builder.setLdapExecutionDelayAverage(ldapExecutionDelayAverage
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionDelayPeak = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_EXECUTION_DELAY_PEAK.getAddress()));
			if (ldapExecutionDelayPeak.isPresent()) {
				builder.setLdapExecutionDelayPeak(ldapExecutionDelayPeak.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionTimeAverage = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_EXECUTION_TIME_AVERAGE
							.getAddress()));
			if (ldapExecutionTimeAverage.isPresent()) {
				builder.setLdapExecutionTimeAverage(ldapExecutionTimeAverage
						.get());
			}
			// Get stored property value.
			PbOptional<PbIntUnsigned> ldapExecutionTimePeak = PbIntUnsigned.fromInt(store
					.getValueInt(Values.LDAP_EXECUTION_TIME_PEAK.getAddress()));
			if (ldapExecutionTimePeak.isPresent()) {
				builder.setLdapExecutionTimePeak(ldapExecutionTimePeak.get());
			}
			// Returns the builder rather than an instance, so callers can still change values
			// before calling build().
			return builder;
		}

		// ----------------------------------------------------------------------------
		// - DIS/-INSTANCE
		// ----------------------------------------------------------------------------

		private Builder() {
			// Initialize members to default values.
			this.ldapComment = "";
			// Defaults are empty strings for text, empty optionals, CONNECTED for the status and
			// zero for every counter. A fresh builder can therefore build without any setter call,
			// and the result equals getDefaultInstance().
			this.ldapObjectRecordName = PbOptional.empty();
			this.ldapStatus = LdapState.CONNECTED;
			this.ldapHostname = "";
			this.ldapHostPort = PbOptional.empty();
			this.ldapUsername = "";
			this.ldapEncryptionType = PbOptional.empty();
			this.ldapEstablishTime = PbOptional.empty();
			this.ldapLastSearchTime = PbOptional.empty();
			this.ldapCachedItems = PbIntUnsigned.valueOf(0);
			this.ldapSearchCount = PbLongUnsigned.valueOf(0L);
			this.ldapResult = PbOptional.empty();
			this.ldapMaxReconnectInterval = PbIntUnsigned.valueOf(0);
			this.ldapMaxCacheDuration = PbIntUnsigned.valueOf(0);
			this.ldapPageSize = PbIntUnsigned.valueOf(0);
			this.ldapExecutionDelayWarningCount = PbIntUnsigned.valueOf(0);
			this.ldapExecutionDelayCriticalCount = PbIntUnsigned.valueOf(0);
			this.ldapExecutionTimeWarningCount = PbIntUnsigned.valueOf(0);
			this.ldapExecutionTimeCriticalCount = PbIntUnsigned.valueOf(0);
			this.ldapExecutionDelayAverage = PbIntUnsigned.valueOf(0);
			this.ldapExecutionDelayPeak = PbIntUnsigned.valueOf(0);
			this.ldapExecutionTimeAverage = PbIntUnsigned.valueOf(0);
			this.ldapExecutionTimePeak = PbIntUnsigned.valueOf(0);
		}

		private Builder(LdapStatus other) {
			// Copies field references from other. Since LdapStatus fields are final, later changes
			// to this builder never reach other.
			PbArguments.checkNotNull(other, "source");
			// Copy members of other instance.
			this.ldapComment = other.ldapComment;
			this.ldapObjectRecordName = other.ldapObjectRecordName;
			this.ldapStatus = other.ldapStatus;
			this.ldapHostname = other.ldapHostname;
			this.ldapHostPort = other.ldapHostPort;
			this.ldapUsername = other.ldapUsername;
			this.ldapEncryptionType = other.ldapEncryptionType;
			this.ldapEstablishTime = other.ldapEstablishTime;
			this.ldapLastSearchTime = other.ldapLastSearchTime;
			this.ldapCachedItems = other.ldapCachedItems;
			this.ldapSearchCount = other.ldapSearchCount;
			this.ldapResult = other.ldapResult;
			this.ldapMaxReconnectInterval = other.ldapMaxReconnectInterval;
			this.ldapMaxCacheDuration = other.ldapMaxCacheDuration;
			this.ldapPageSize = other.ldapPageSize;
			this.ldapExecutionDelayWarningCount = other.ldapExecutionDelayWarningCount;
			this.ldapExecutionDelayCriticalCount = other.ldapExecutionDelayCriticalCount;
			this.ldapExecutionTimeWarningCount = other.ldapExecutionTimeWarningCount;
			this.ldapExecutionTimeCriticalCount = other.ldapExecutionTimeCriticalCount;
			this.ldapExecutionDelayAverage = other.ldapExecutionDelayAverage;
			this.ldapExecutionDelayPeak = other.ldapExecutionDelayPeak;
			this.ldapExecutionTimeAverage = other.ldapExecutionTimeAverage;
			this.ldapExecutionTimePeak = other.ldapExecutionTimePeak;
		}

		// ----------------------------------------------------------------------------
		// - MEMBERS
		// ----------------------------------------------------------------------------

		private String ldapComment;
		private PbOptional<CsObjectRecordName> ldapObjectRecordName;
		private LdapState ldapStatus;
		private String ldapHostname;
		private PbOptional<TcpPort> ldapHostPort;
		private String ldapUsername;
		private PbOptional<LdapEncryptionType> ldapEncryptionType;
		private PbOptional<DateTime> ldapEstablishTime;
		private PbOptional<DateTime> ldapLastSearchTime;
		private PbIntUnsigned ldapCachedItems;
		private PbLongUnsigned ldapSearchCount;
		private PbOptional<Integer> ldapResult;
		private PbIntUnsigned ldapMaxReconnectInterval;
		private PbIntUnsigned ldapMaxCacheDuration;
		private PbIntUnsigned ldapPageSize;
		private PbIntUnsigned ldapExecutionDelayWarningCount;
		private PbIntUnsigned ldapExecutionDelayCriticalCount;
		private PbIntUnsigned ldapExecutionTimeWarningCount;
		private PbIntUnsigned ldapExecutionTimeCriticalCount;
		private PbIntUnsigned ldapExecutionDelayAverage;
		private PbIntUnsigned ldapExecutionDelayPeak;
		private PbIntUnsigned ldapExecutionTimeAverage;
		private PbIntUnsigned ldapExecutionTimePeak;

		// ----------------------------------------------------------------------------
		// - METHODS
		// ----------------------------------------------------------------------------

		/**
		 * Comment about LDAP configuration record.
		 */
		public String getLdapComment() {
			return this.ldapComment;
		}

		/**
		 * Comment about LDAP configuration record.
		 */
		public Builder setLdapComment(String ldapComment) {
			// Rejects null; text properties use the empty string as their unset value.
			PbArguments.checkNotNull(ldapComment, "ldapComment");
			this.ldapComment = ldapComment;
			return this;
		}

		/**
		 * Name of LDAP configuration record.
		 */
		public PbOptional<CsObjectRecordName> getLdapObjectRecordName() {
			return this.ldapObjectRecordName;
		}

		/**
		 * Name of LDAP configuration record.
		 */
		public Builder setLdapObjectRecordName(
				PbOptional<CsObjectRecordName> ldapObjectRecordName) {
			// Null-checked setter that both other setLdapObjectRecordName overloads lead into.
			// Pass PbOptional.empty() to clear the name.
			PbArguments.checkNotNull(ldapObjectRecordName, "ldapObjectRecordName");
			this.ldapObjectRecordName = ldapObjectRecordName;
			return this;
		}

		/**
		 * Name of LDAP configuration record.
		 */
		public Builder setLdapObjectRecordName(
				CsObjectRecordName ldapObjectRecordName) {
			// Wraps the name with PbOptional.of before handing it to the checked optional setter.
			return setLdapObjectRecordName(PbOptional.of(ldapObjectRecordName));
		}

		/**
		 * Name of LDAP configuration record.
		 */
		public Builder setLdapObjectRecordName(String ldapObjectRecordName) {
			// Turns the text into a name with CsObjectRecordName.newInstance, then goes through
			// the CsObjectRecordName overload, so every path ends in the PbOptional setter.
			return setLdapObjectRecordName(CsObjectRecordName.newInstance(ldapObjectRecordName));
		}

		/**
		 * LDAP connection status.
		 */
		public LdapState getLdapStatus() {
			return this.ldapStatus;
		}

		/**
		 * LDAP connection status.
		 */
		public Builder setLdapStatus(LdapState ldapStatus) {
			PbArguments.checkNotNull(ldapStatus, "ldapStatus");
			this.ldapStatus = ldapStatus;
			return this;
		}

		/**
		 * LDAP host name.
		 */
		public String getLdapHostname() {
			return this.ldapHostname;
		}

		/**
		 * LDAP host name.
		 */
		public Builder setLdapHostname(String ldapHostname) {
			PbArguments.checkNotNull(ldapHostname, "ldapHostname");
			this.ldapHostname = ldapHostname;
			return this;
		}

		/**
		 * LDAP host port.
		 */
		public PbOptional<TcpPort> getLdapHostPort() {
			return this.ldapHostPort;
		}

		/**
		 * LDAP host port.
		 */
		public Builder setLdapHostPort(PbOptional<TcpPort> ldapHostPort) {
			// A null optional is rejected; to clear the port, pass PbOptional.empty().
			PbArguments.checkNotNull(ldapHostPort, "ldapHostPort");
			this.ldapHostPort = ldapHostPort;
			return this;
		}

		/**
		 * LDAP host port.
		 */
		public Builder setLdapHostPort(TcpPort ldapHostPort) {
			// Wraps the port with PbOptional.of before handing it to the checked optional setter.
			return setLdapHostPort(PbOptional.of(ldapHostPort));
		}

		/**
		 * LDAP host port.
		 */
		public Builder setLdapHostPort(int ldapHostPort) {
			// For example, setLdapHostPort(389) becomes TcpPort.newInstance(389), is then wrapped
			// by PbOptional.of, and ends in the checked PbOptional setter.
			return setLdapHostPort(TcpPort.newInstance(ldapHostPort));
		}

		/**
		 * LDAP account username.
		 */
		public String getLdapUsername() {
			return this.ldapUsername;
		}

		/**
		 * LDAP account username.
		 */
		public Builder setLdapUsername(String ldapUsername) {
			PbArguments.checkNotNull(ldapUsername, "ldapUsername");
			this.ldapUsername = ldapUsername;
			return this;
		}

		/**
		 * LDAP encryption type.
		 */
		public PbOptional<LdapEncryptionType> getLdapEncryptionType() {
			return this.ldapEncryptionType;
		}

		/**
		 * LDAP encryption type.
		 */
		public Builder setLdapEncryptionType(
				PbOptional<LdapEncryptionType> ldapEncryptionType) {
			// A null optional is rejected; PbOptional.empty() clears the encryption type.
			PbArguments.checkNotNull(ldapEncryptionType, "ldapEncryptionType");
			this.ldapEncryptionType = ldapEncryptionType;
			return this;
		}

		/**
		 * LDAP encryption type.
		 */
		public Builder setLdapEncryptionType(
				LdapEncryptionType ldapEncryptionType) {
			return setLdapEncryptionType(PbOptional.of(ldapEncryptionType));
		}

		/**
		 * Timestamp when LDAP session was established.
		 */
		public PbOptional<DateTime> getLdapEstablishTime() {
			return this.ldapEstablishTime;
		}

		/**
		 * Timestamp when LDAP session was established.
		 */
		public Builder setLdapEstablishTime(
				PbOptional<DateTime> ldapEstablishTime) {
			// A null optional is rejected; PbOptional.empty() clears the timestamp, and store()
			// then omits it.
			PbArguments.checkNotNull(ldapEstablishTime, "ldapEstablishTime");
			this.ldapEstablishTime = ldapEstablishTime;
			return this;
		}

		/**
		 * Timestamp when LDAP session was established.
		 */
		public Builder setLdapEstablishTime(DateTime ldapEstablishTime) {
			return setLdapEstablishTime(PbOptional.of(ldapEstablishTime));
		}

		/**
		 * Timestamp of most recent LDAP search.
		 */
		public PbOptional<DateTime> getLdapLastSearchTime() {
			return this.ldapLastSearchTime;
		}

		/**
		 * Timestamp of most recent LDAP search.
		 */
		public Builder setLdapLastSearchTime(
				PbOptional<DateTime> ldapLastSearchTime) {
			PbArguments.checkNotNull(ldapLastSearchTime, "ldapLastSearchTime");
			this.ldapLastSearchTime = ldapLastSearchTime;
			return this;
		}

		/**
		 * Timestamp of most recent LDAP search.
		 */
		public Builder setLdapLastSearchTime(DateTime ldapLastSearchTime) {
			return setLdapLastSearchTime(PbOptional.of(ldapLastSearchTime));
		}

		/**
		 * Number of cached LDAP items.
		 */
		public PbIntUnsigned getLdapCachedItems() {
			return this.ldapCachedItems;
		}

		/**
		 * Number of cached LDAP items.
		 */
		public Builder setLdapCachedItems(PbIntUnsigned ldapCachedItems) {
			PbArguments.checkNotNull(ldapCachedItems, "ldapCachedItems");
			this.ldapCachedItems = ldapCachedItems;
			return this;
		}

		/**
		 * Number of cached LDAP items.
		 */
		public Builder setLdapCachedItems(int ldapCachedItems) {
			// The int is wrapped with PbIntUnsigned.valueOf before going through the null-checked
			// setter.
			return setLdapCachedItems(PbIntUnsigned.valueOf(ldapCachedItems));
		}

		/**
		 * Counter for LDAP searches.
		 */
		public PbLongUnsigned getLdapSearchCount() {
			return this.ldapSearchCount;
		}

		/**
		 * Counter for LDAP searches.
		 */
		public Builder setLdapSearchCount(PbLongUnsigned ldapSearchCount) {
			PbArguments.checkNotNull(ldapSearchCount, "ldapSearchCount");
			this.ldapSearchCount = ldapSearchCount;
			return this;
		}

		/**
		 * Counter for LDAP searches.
		 */
		public Builder setLdapSearchCount(long ldapSearchCount) {
			// The long is wrapped with PbLongUnsigned.valueOf before going through the
			// null-checked setter.
			return setLdapSearchCount(PbLongUnsigned.valueOf(ldapSearchCount));
		}

		/**
		 * LDAP result code; empty if not set.
		 */
		public PbOptional<Integer> getLdapResult() {
			return this.ldapResult;
		}

		/**
		 * LDAP result code; empty if not set.
		 */
		public Builder setLdapResult(PbOptional<Integer> ldapResult) {
			// A null optional is rejected; PbOptional.empty() clears the result code, and store()
			// then omits its address.
			PbArguments.checkNotNull(ldapResult, "ldapResult");
			this.ldapResult = ldapResult;
			return this;
		}

		/**
		 * LDAP result code.
		 */
		public Builder setLdapResult(Integer ldapResult) {
			return setLdapResult(PbOptional.of(ldapResult));
		}

		/**
		 * LDAP result code.
		 */
		public Builder setLdapResult(int ldapResult) {
			// Boxes the int first, so it fits the PbOptional<Integer> field.
			return setLdapResult(PbOptional.of(Integer.valueOf(ldapResult)));
		}

		/**
		 * Maximum reconnect interval.
		 */
		public PbIntUnsigned getLdapMaxReconnectInterval() {
			return this.ldapMaxReconnectInterval;
		}

		/**
		 * Maximum reconnect interval.
		 */
		public Builder setLdapMaxReconnectInterval(
				PbIntUnsigned ldapMaxReconnectInterval) {
			PbArguments.checkNotNull(ldapMaxReconnectInterval,
					"ldapMaxReconnectInterval");
			this.ldapMaxReconnectInterval = ldapMaxReconnectInterval;
			return this;
		}

		/**
		 * Maximum reconnect interval.
		 */
		public Builder setLdapMaxReconnectInterval(int ldapMaxReconnectInterval) {
			return setLdapMaxReconnectInterval(PbIntUnsigned
					.valueOf(ldapMaxReconnectInterval));
		}

		/**
		 * Maximum age of a cache item.
		 */
		public PbIntUnsigned getLdapMaxCacheDuration() {
			return this.ldapMaxCacheDuration;
		}

		/**
		 * Maximum age of a cache item.
		 */
		public Builder setLdapMaxCacheDuration(PbIntUnsigned ldapMaxCacheDuration) {
			PbArguments.checkNotNull(ldapMaxCacheDuration, "ldapMaxCacheDuration");
			this.ldapMaxCacheDuration = ldapMaxCacheDuration;
			return this;
		}

		/**
		 * Maximum age of a cache item.
		 */
		public Builder setLdapMaxCacheDuration(int ldapMaxCacheDuration) {
			return setLdapMaxCacheDuration(PbIntUnsigned.valueOf(ldapMaxCacheDuration));
		}

		/**
		 * Paged results size.
		 */
		public PbIntUnsigned getLdapPageSize() {
			return this.ldapPageSize;
		}

		/**
		 * Paged results size.
		 */
		public Builder setLdapPageSize(PbIntUnsigned ldapPageSize) {
			PbArguments.checkNotNull(ldapPageSize, "ldapPageSize");
			this.ldapPageSize = ldapPageSize;
			return this;
		}

		/**
		 * Paged results size.
		 */
		public Builder setLdapPageSize(int ldapPageSize) {
			return setLdapPageSize(PbIntUnsigned.valueOf(ldapPageSize));
		}

		/**
		 * Number of times when LDAP execution delay warning limit was reached.
		 */
		public PbIntUnsigned getLdapExecutionDelayWarningCount() {
			return this.ldapExecutionDelayWarningCount;
		}

		/**
		 * Number of times when LDAP execution delay warning limit was reached.
		 */
		public Builder setLdapExecutionDelayWarningCount(
				PbIntUnsigned ldapExecutionDelayWarningCount) {
			PbArguments.checkNotNull(ldapExecutionDelayWarningCount,
					"ldapExecutionDelayWarningCount");
			this.ldapExecutionDelayWarningCount = ldapExecutionDelayWarningCount;
			return this;
		}

		/**
		 * Number of times when LDAP execution delay critical limit was reached.
		 */
		public PbIntUnsigned getLdapExecutionDelayCriticalCount() {
			return this.ldapExecutionDelayCriticalCount;
		}

		/**
		 * Number of times when LDAP execution delay critical limit was reached.
		 */
		public Builder setLdapExecutionDelayCriticalCount(
				PbIntUnsigned ldapExecutionDelayCriticalCount) {
			PbArguments.checkNotNull(ldapExecutionDelayCriticalCount,
					"ldapExecutionDelayCriticalCount");
			this.ldapExecutionDelayCriticalCount = ldapExecutionDelayCriticalCount;
			return this;
		}

		/**
		 * Number of times when LDAP execution time warning limit was reached.
		 */
		public PbIntUnsigned getLdapExecutionTimeWarningCount() {
			return this.ldapExecutionTimeWarningCount;
		}

		/**
		 * Number of times when LDAP execution time warning limit was reached.
		 */
		public Builder setLdapExecutionTimeWarningCount(
				PbIntUnsigned ldapExecutionTimeWarningCount) {
			PbArguments.checkNotNull(ldapExecutionTimeWarningCount,
					"ldapExecutionTimeWarningCount");
			this.ldapExecutionTimeWarningCount = ldapExecutionTimeWarningCount;
			return this;
		}

		/**
		 * Number of times when LDAP execution time critical limit was reached.
		 */
		public PbIntUnsigned getLdapExecutionTimeCriticalCount() {
			return this.ldapExecutionTimeCriticalCount;
		}

		/**
		 * Number of times when LDAP execution time critical limit was reached.
		 */
		public Builder setLdapExecutionTimeCriticalCount(
				PbIntUnsigned ldapExecutionTimeCriticalCount) {
			PbArguments.checkNotNull(ldapExecutionTimeCriticalCount,
					"ldapExecutionTimeCriticalCount");
			this.ldapExecutionTimeCriticalCount = ldapExecutionTimeCriticalCount;
			return this;
		}

		/**
		 * Average LDAP execution delay.
		 */
		public PbIntUnsigned getLdapExecutionDelayAverage() {
			return this.ldapExecutionDelayAverage;
		}

		/**
		 * Average LDAP execution delay.
		 */
		public Builder setLdapExecutionDelayAverage(
				PbIntUnsigned ldapExecutionDelayAverage) {
			PbArguments.checkNotNull(ldapExecutionDelayAverage,
					"ldapExecutionDelayAverage");
			this.ldapExecutionDelayAverage = ldapExecutionDelayAverage;
			return this;
		}

		/**
		 * Peak LDAP execution delay.
		 */
		public PbIntUnsigned getLdapExecutionDelayPeak() {
			return this.ldapExecutionDelayPeak;
		}

		/**
		 * Peak LDAP execution delay.
		 */
		public Builder setLdapExecutionDelayPeak(PbIntUnsigned ldapExecutionDelayPeak) {
			PbArguments.checkNotNull(ldapExecutionDelayPeak,
					"ldapExecutionDelayPeak");
			this.ldapExecutionDelayPeak = ldapExecutionDelayPeak;
			return this;
		}

		/**
		 * Average LDAP execution time.
		 */
		public PbIntUnsigned getLdapExecutionTimeAverage() {
			return this.ldapExecutionTimeAverage;
		}

		/**
		 * Average LDAP execution time.
		 */
		public Builder setLdapExecutionTimeAverage(
				PbIntUnsigned ldapExecutionTimeAverage) {
			PbArguments.checkNotNull(ldapExecutionTimeAverage,
					"ldapExecutionTimeAverage");
			this.ldapExecutionTimeAverage = ldapExecutionTimeAverage;
			return this;
		}

		/**
		 * Peak LDAP execution time.
		 */
		public PbIntUnsigned getLdapExecutionTimePeak() {
			return this.ldapExecutionTimePeak;
		}

		/**
		 * Peak LDAP execution time.
		 */
		public Builder setLdapExecutionTimePeak(PbIntUnsigned ldapExecutionTimePeak) {
			PbArguments.checkNotNull(ldapExecutionTimePeak,
					"ldapExecutionTimePeak");
			this.ldapExecutionTimePeak = ldapExecutionTimePeak;
			return this;
		}

		/**
		 * Each call creates a new, independent LdapStatus, so the builder can be changed and built
		 * again.
		 */
		public LdapStatus build() {
			return new LdapStatus(this);
		}

		public PbStore store() {
			// Builds a throwaway instance to reuse LdapStatus.store(), so a builder and an
			// instance with the same values produce identical stores.
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call and uses its hash, so the value changes whenever
			// a setter changes a property. A builder changed while held in a hash-based collection
			// is no longer found under its old hash.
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
			Builder other = (Builder) obj;
			// Two builders are equal when they would build equal instances; both are built again
			// on every comparison.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Same text as the instance it would build, which is the text of that instance's
			// store.
			return build().toString();
		}
	}

	// ------------------------------------------------------------------------
	// - TYPES
	// ------------------------------------------------------------------------

	private enum Values implements PbStoreField {
		/**
		 * Each constant's text is the store key for one property, and store() and restore() both
		 * look up addresses here. Changing a key means stores written under the old key no longer
		 * restore that value.
		 */
		LDAP_COMMENT("ldapComment"),
		LDAP_OBJECT_RECORD_NAME("ldapObjectRecordName"),
		LDAP_STATUS("ldapStatus"),
		LDAP_HOSTNAME("ldapHostname"),
		LDAP_HOST_PORT("ldapHostPort"),
		LDAP_USERNAME("ldapUsername"),
		LDAP_ENCRYPTION_TYPE("ldapEncryptionType"),
		LDAP_ESTABLISH_TIME("ldapEstablishTime"),
		LDAP_LAST_SEARCH_TIME("ldapLastSearchTime"),
		LDAP_CACHED_ITEMS("ldapCachedItems"),
		LDAP_SEARCH_COUNT("ldapSearchCount"),
		LDAP_RESULT("ldapResult"),
		LDAP_MAX_RECONNECT_INTERVAL("ldapMaxReconnectInterval"),
		LDAP_MAX_CACHE_DURATION("ldapMaxCacheDuration"),
		LDAP_PAGE_SIZE("ldapPageSize"),
		LDAP_EXECUTION_DELAY_WARNING_COUNT("ldapExecutionDelayWarningCount"),
		LDAP_EXECUTION_DELAY_CRITICAL_COUNT("ldapExecutionDelayCriticalCount"),
		LDAP_EXECUTION_TIME_WARNING_COUNT("ldapExecutionTimeWarningCount"),
		LDAP_EXECUTION_TIME_CRITICAL_COUNT("ldapExecutionTimeCriticalCount"),
		LDAP_EXECUTION_DELAY_AVERAGE("ldapExecutionDelayAverage"),
		LDAP_EXECUTION_DELAY_PEAK("ldapExecutionDelayPeak"),
		LDAP_EXECUTION_TIME_AVERAGE("ldapExecutionTimeAverage"),
		LDAP_EXECUTION_TIME_PEAK("ldapExecutionTimePeak"),
		;

		/**
		 * Created once for each constant when the enum is initialized, so every lookup returns the
		 * same address object.
		 */
		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// Turns the key text into a PbStoreAddress; a null key is rejected before that.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
