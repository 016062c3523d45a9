/*
 * Holds the status of one LDAP search connection as an immutable value whose fields are each
 * optional, from connection details such as host, port, user and encryption through timestamps to
 * search counters and delay and duration statistics. Values enter through the nested Builder,
 * either set one by one, copied from an existing instance via newBuilder, or parsed from a PbStore
 * by restore; build then hands the builder to the constructor, which copies every field reference.
 * Serialisation runs the other way through store, which writes only the present fields under the
 * keys named in the Values enum. The hash code is computed lazily and cached, and equals uses that
 * cache as a quick rejection test.
 */
package de.galberex.anfe_ipcx.dashboard.ldap_connection;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anynodemon.status.LdapEncryptionType;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Every field is a non-null PbOptional, because the no-argument Builder starts each one empty and
 * every setter rejects a null optional. Apart from the cached hash, nothing changes after
 * construction.
 */
public class AnfeIpcxMonitorLdapStatus implements PbToStoreConvertible {
	/**
	 * Every field of this shared instance is empty, since it is built from a fresh Builder;
	 * storing it yields a store with no values.
	 */
	private static final AnfeIpcxMonitorLdapStatus DEFAULT_INSTANCE = new AnfeIpcxMonitorLdapStatus(
			Builder.newInstance());

	public static AnfeIpcxMonitorLdapStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore, so any key that is missing from the store, or that its parser
	 * does not accept, leaves the matching field empty instead of failing.
	 */
	public static AnfeIpcxMonitorLdapStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * An empty optional in any of these fields means "not reported"; store then writes nothing for
	 * it, and restore of that output gives back the empty optional.
	 */
	private final PbOptional<String> displayName;
	private final PbOptional<AnfeIpcxLdapState> state;
	private final PbOptional<String> hostname;
	private final PbOptional<TcpPort> port;
	private final PbOptional<String> username;
	private final PbOptional<LdapEncryptionType> encryption;
	private final PbOptional<DateTime> establishTime;
	private final PbOptional<DateTime> lastSearchTime;
	/**
	 * The counters and statistics below are wrapped in unsigned types and written as raw int
	 * values, except searchCount, which is the only field stored with long width.
	 */
	private final PbOptional<PbIntUnsigned> cachedItems;
	private final PbOptional<PbLongUnsigned> searchCount;
	private final PbOptional<PbIntUnsigned> queryDelayWarnings;
	private final PbOptional<PbIntUnsigned> queryDelayCriticalWarning;
	private final PbOptional<PbIntUnsigned> queryDurationWarnings;
	private final PbOptional<PbIntUnsigned> queryDurationCriticalWarning;
	private final PbOptional<PbIntUnsigned> queryDelayAverage;
	private final PbOptional<PbIntUnsigned> queryDelayPeak;
	private final PbOptional<PbIntUnsigned> queryDurationAverage;
	private final PbOptional<PbIntUnsigned> queryDurationPeak;

	/**
	 * Cached result of hashCode; 0 means "not yet computed". If the real hash happens to be 0, it
	 * is recomputed on each call, which is slower but still correct. Concurrent first calls all
	 * compute and write the same value.
	 */
	private int hash;

	/**
	 * Copies references rather than values. Later setter calls on the builder assign new
	 * PbOptional references to the builder's own fields, so they do not reach an instance that has
	 * already been built.
	 */
	public AnfeIpcxMonitorLdapStatus(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		displayName = builder.displayName;
		state = builder.state;
		hostname = builder.hostname;
		port = builder.port;
		username = builder.username;
		encryption = builder.encryption;
		establishTime = builder.establishTime;
		lastSearchTime = builder.lastSearchTime;
		cachedItems = builder.cachedItems;
		searchCount = builder.searchCount;
		queryDelayWarnings = builder.queryDelayWarnings;
		queryDelayCriticalWarning = builder.queryDelayCriticalWarning;
		queryDurationWarnings = builder.queryDurationWarnings;
		queryDurationCriticalWarning = builder.queryDurationCriticalWarning;
		queryDelayAverage = builder.queryDelayAverage;
		queryDelayPeak = builder.queryDelayPeak;
		queryDurationAverage = builder.queryDurationAverage;
		queryDurationPeak = builder.queryDurationPeak;
	}

	/** Name used to differentiate this LDAP search instance */
	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	/**
	 * Connection state, stored as its toString text and read back through
	 * AnfeIpcxLdapState.fromString, so those two conversions must stay consistent for a round
	 * trip.
	 */
	public PbOptional<AnfeIpcxLdapState> getState() {
		return state;
	}

	/** Hostname/ip of the remote ldap */
	public PbOptional<String> getHostname() {
		return hostname;
	}

	/** Port of the remote ldap */
	public PbOptional<TcpPort> getPort() {
		return port;
	}

	/** The username */
	public PbOptional<String> getUsername() {
		return username;
	}

	/** The ldap encryption method */
	public PbOptional<LdapEncryptionType> getEncryption() {
		return encryption;
	}

	/** Time of establishing the ldap connection */
	public PbOptional<DateTime> getEstablishTime() {
		return establishTime;
	}

	/** Time of last search */
	public PbOptional<DateTime> getLastSearchTime() {
		return lastSearchTime;
	}

	/** Search cache size */
	public PbOptional<PbIntUnsigned> getCachedItems() {
		return cachedItems;
	}

	/** Search statistics: search counter */
	public PbOptional<PbLongUnsigned> getSearchCount() {
		return searchCount;
	}

	/** Search statistics: search delay warning counter */
	public PbOptional<PbIntUnsigned> getQueryDelayWarnings() {
		return queryDelayWarnings;
	}

	/** Search statistics: search delay critical warning counter */
	public PbOptional<PbIntUnsigned> getQueryDelayCriticalWarning() {
		return queryDelayCriticalWarning;
	}

	/** Search statistics: search duration warning counter */
	public PbOptional<PbIntUnsigned> getQueryDurationWarnings() {
		return queryDurationWarnings;
	}

	/** Search statistics: search duration critical warning counter  */
	public PbOptional<PbIntUnsigned> getQueryDurationCriticalWarning() {
		return queryDurationCriticalWarning;
	}

	/** Search statistics: average search delay */
	public PbOptional<PbIntUnsigned> getQueryDelayAverage() {
		return queryDelayAverage;
	}

	/** Search statistics: peak search delay */
	public PbOptional<PbIntUnsigned> getQueryDelayPeak() {
		return queryDelayPeak;
	}

	/** Search statistics: average search duration */
	public PbOptional<PbIntUnsigned> getQueryDurationAverage() {
		return queryDurationAverage;
	}

	/** Search statistics: peak search duration */
	public PbOptional<PbIntUnsigned> getQueryDurationPeak() {
		return queryDurationPeak;
	}

	/**
	 * Uses the default date format from AnfeIpcxDateTimeFormat.getDefault, so both timestamps are
	 * written in that format.
	 */
	@Override
	public PbStore store(PbStoreOptions options) {
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}

	/**
	 * Starts from an empty store and adds one entry per present field, keyed by that field's
	 * Values address. Enums are written as text, the port and the unsigned int counters as int,
	 * searchCount as long, and times as formatted strings. For example, an instance with only
	 * hostname and port set produces a store with just the "hostname" and "port" entries.
	 */
	public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}

		if (state.isPresent()) {
			// Written via toString; Builder.restore reverses this with
			// AnfeIpcxLdapState.fromString on the same address.
			storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
		}

		if (hostname.isPresent()) {
			storeBuilder.setValue(Values.HOSTNAME.getAddress(), hostname.get());
		}

		if (port.isPresent()) {
			// The port is reduced to its plain int value; restore turns it back into a TcpPort
			// through TcpPort.fromInt.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
		}

		if (username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
		}

		if (encryption.isPresent()) {
			storeBuilder.setValue(Values.ENCRYPTION.getAddress(), encryption.get().toString());
		}

		if(establishTime.isPresent()) {
			// The text depends on dateTimeFormat, so the same instance stored with two different
			// formats gives two different strings for this key.
			storeBuilder.setValue(Values.ESTABLISH_TIME.getAddress(),
					AnfeIpcxDateTimeFormat.dateToString(establishTime.get(), dateTimeFormat));
		}

		if(lastSearchTime.isPresent()) {
			storeBuilder.setValue(Values.LAST_SEARCH_TIME.getAddress(),
					AnfeIpcxDateTimeFormat.dateToString(lastSearchTime.get(), dateTimeFormat));
		}

		if(cachedItems.isPresent()) {
			storeBuilder.setValueInt(Values.CACHED_ITEMS.getAddress(), cachedItems.get().intValue());
		}

		if(searchCount.isPresent()) {
			// Uses the long slot to match the PbLongUnsigned type; restore reads it with
			// getValueLong, so changing one side without the other breaks the round trip.
			storeBuilder.setValueLong(Values.SEARCH_COUNT.getAddress(), searchCount.get().longValue());
		}

		if(queryDelayWarnings.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DELAY_WARNINGS.getAddress(), queryDelayWarnings.get().intValue());
		}

		if(queryDelayCriticalWarning.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DELAY_CRITICAL_WARNING.getAddress(), queryDelayCriticalWarning.get().intValue());
		}

		if(queryDurationWarnings.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DURATION_WARNINGS.getAddress(), queryDurationWarnings.get().intValue());
		}

		if(queryDurationCriticalWarning.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DURATION_CRITICAL_WARNING.getAddress(), queryDurationCriticalWarning.get().intValue());
		}

		if(queryDelayAverage.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DELAY_AVERAGE.getAddress(), queryDelayAverage.get().intValue());
		}

		if(queryDelayPeak.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DELAY_PEAK.getAddress(), queryDelayPeak.get().intValue());
		}

		if(queryDurationAverage.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DURATION_AVERAGE.getAddress(), queryDurationAverage.get().intValue());
		}

		if(queryDurationPeak.isPresent()) {
			storeBuilder.setValueInt(Values.QUERY_DURATION_PEAK.getAddress(), queryDurationPeak.get().intValue());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a builder seeded with this instance's values. Changing it and calling build gives a
	 * new instance and leaves this one unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Folds the 18 field hashes with the usual multiplier 31, starting from 1, with each step
		// computing 31 * result + fieldHash. For two fields hashing to 5 and 7, this gives 31*1+5
		// = 36, then 31*36+7 = 1123. Int overflow simply wraps, and the field order fixes the
		// value.
		int result = hash;
		// A zero cache value means the hash has not been computed yet, so the full fold runs only
		// on the first call, or on every call if the true result is 0.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + displayName.hashCode();
			result = prime * result + state.hashCode();
			result = prime * result + hostname.hashCode();
			result = prime * result + port.hashCode();
			result = prime * result + username.hashCode();
			result = prime * result + encryption.hashCode();
			result = prime * result + establishTime.hashCode();
			result = prime * result + lastSearchTime.hashCode();
			result = prime * result + cachedItems.hashCode();
			result = prime * result + searchCount.hashCode();
			result = prime * result + queryDelayWarnings.hashCode();
			result = prime * result + queryDelayCriticalWarning.hashCode();
			result = prime * result + queryDurationWarnings.hashCode();
			result = prime * result + queryDurationCriticalWarning.hashCode();
			result = prime * result + queryDelayAverage.hashCode();
			result = prime * result + queryDelayPeak.hashCode();
			result = prime * result + queryDurationAverage.hashCode();
			result = prime * result + queryDurationPeak.hashCode();
			// Stores the result so later calls and equals can reuse it.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxMonitorLdapStatus)) {
			return false;
		}
		AnfeIpcxMonitorLdapStatus other = (AnfeIpcxMonitorLdapStatus) obj;
		// If both hashes are already cached and differ, the objects cannot be equal, so the method
		// returns early. If either hash is still 0, it falls through to the full field-by-field
		// comparison, which alone decides equality.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		} else if (!displayName.equals(other.displayName)) {
			return false;
		} else if (!state.equals(other.state)) {
			return false;
		} else if (!hostname.equals(other.hostname)) {
			return false;
		} else if (!port.equals(other.port)) {
			return false;
		} else if (!username.equals(other.username)) {
			return false;
		} else if (!encryption.equals(other.encryption)) {
			return false;
		} else if (!establishTime.equals(other.establishTime)) {
			return false;
		} else if (!lastSearchTime.equals(other.lastSearchTime)) {
			return false;
		} else if (!cachedItems.equals(other.cachedItems)) {
			return false;
		} else if (!searchCount.equals(other.searchCount)) {
			return false;
		} else if (!queryDelayWarnings.equals(other.queryDelayWarnings)) {
			return false;
		} else if (!queryDelayCriticalWarning.equals(other.queryDelayCriticalWarning)) {
			return false;
		} else if (!queryDurationWarnings.equals(other.queryDurationWarnings)) {
			return false;
		} else if (!queryDurationCriticalWarning.equals(other.queryDurationCriticalWarning)) {
			return false;
		} else if (!queryDelayAverage.equals(other.queryDelayAverage)) {
			return false;
		} else if (!queryDelayPeak.equals(other.queryDelayPeak)) {
			return false;
		} else if (!queryDurationAverage.equals(other.queryDurationAverage)) {
			return false;
		} else if (!queryDurationPeak.equals(other.queryDurationPeak)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toString() {
		// Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE and the default date
		// format, so the text shows only the fields that are present, under their store keys.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable and not synchronised. Each setter returns this so calls can be chained, and build
	 * may be called any number of times.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxMonitorLdapStatus source) {
			return new Builder(source);
		}

		/**
		 * Reads each known address and passes the store's optional value straight into that
		 * field's parser. Only present parse results are set, so an absent key flows through as
		 * empty input and leaves the builder's field at its initial empty value. Unknown keys in
		 * the store are never read.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			// Plain strings need no parsing, so the optional returned by the store is used as is.
			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}

			PbOptional<AnfeIpcxLdapState> state = AnfeIpcxLdapState.fromString(
					store.getValue(Values.STATE.getAddress()));
			if (state.isPresent()) {
				builder.setState(state.get());
			}

			PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
			if (hostname.isPresent()) {
				builder.setHostname(hostname.get());
			}

			// The int read back is turned into a TcpPort by TcpPort.fromInt, mirroring the
			// intValue call in store.
			PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}

			PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			if (username.isPresent()) {
				builder.setUsername(username.get());
			}

			PbOptional<LdapEncryptionType> encryption = LdapEncryptionType.fromString(
					store.getValue(Values.ENCRYPTION.getAddress()));
			if (encryption.isPresent()) {
				builder.setEncryption(encryption.get());
			}

			// Timestamps are parsed with DateTime.fromString alone, so the format chosen in store
			// has no counterpart here.
			PbOptional<DateTime> establishTime = DateTime.fromString(
					store.getValue(Values.ESTABLISH_TIME.getAddress()));
			if (establishTime.isPresent()) {
				builder.setEstablishTime(establishTime.get());
			}

			PbOptional<DateTime> lastSearchTime = DateTime.fromString(
					store.getValue(Values.LAST_SEARCH_TIME.getAddress()));
			if (lastSearchTime.isPresent()) {
				builder.setLastSearchTime(lastSearchTime.get());
			}

			// Each unsigned int counter is rebuilt through PbIntUnsigned.fromInt from the store's
			// optional int; searchCount below is the only field read with getValueLong.
			PbOptional<PbIntUnsigned> cachedItems = PbIntUnsigned.fromInt(
					store.getValueInt(Values.CACHED_ITEMS.getAddress()));
			if (cachedItems.isPresent()) {
				builder.setCachedItems(cachedItems.get());
			}

			// Read as a long to match setValueLong in store.
			PbOptional<PbLongUnsigned> searchCount = PbLongUnsigned.fromLong(
					store.getValueLong(Values.SEARCH_COUNT.getAddress()));
			if (searchCount.isPresent()) {
				builder.setSearchCount(searchCount.get());
			}

			PbOptional<PbIntUnsigned> queryDelayWarnings = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DELAY_WARNINGS.getAddress()));
			if (queryDelayWarnings.isPresent()) {
				builder.setQueryDelayWarnings(queryDelayWarnings.get());
			}

			PbOptional<PbIntUnsigned> queryDelayCriticalWarning = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DELAY_CRITICAL_WARNING.getAddress()));
			if (queryDelayCriticalWarning.isPresent()) {
				builder.setQueryDelayCriticalWarning(queryDelayCriticalWarning.get());
			}

			PbOptional<PbIntUnsigned> queryDurationWarnings = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DURATION_WARNINGS.getAddress()));
			if (queryDurationWarnings.isPresent()) {
				builder.setQueryDurationWarnings(queryDurationWarnings.get());
			}

			PbOptional<PbIntUnsigned> queryDurationCriticalWarning = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DURATION_CRITICAL_WARNING.getAddress()));
			if (queryDurationCriticalWarning.isPresent()) {
				builder.setQueryDurationCriticalWarning(queryDurationCriticalWarning.get());
			}

			PbOptional<PbIntUnsigned> queryDelayAverage = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DELAY_AVERAGE.getAddress()));
			if (queryDelayAverage.isPresent()) {
				builder.setQueryDelayAverage(queryDelayAverage.get());
			}

			PbOptional<PbIntUnsigned> queryDelayPeak = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DELAY_PEAK.getAddress()));
			if (queryDelayPeak.isPresent()) {
				builder.setQueryDelayPeak(queryDelayPeak.get());
			}

			PbOptional<PbIntUnsigned> queryDurationAverage = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DURATION_AVERAGE.getAddress()));
			if (queryDurationAverage.isPresent()) {
				builder.setQueryDurationAverage(queryDurationAverage.get());
			}

			PbOptional<PbIntUnsigned> queryDurationPeak = PbIntUnsigned.fromInt(
					store.getValueInt(Values.QUERY_DURATION_PEAK.getAddress()));
			if (queryDurationPeak.isPresent()) {
				builder.setQueryDurationPeak(queryDurationPeak.get());
			}

			return builder;
		}

		/**
		 * These fields are never null: they start empty or are copied from a source instance, and
		 * the setters reject null optionals.
		 */
		private PbOptional<String> displayName;
		private PbOptional<AnfeIpcxLdapState> state;
		private PbOptional<String> hostname;
		private PbOptional<TcpPort> port;
		private PbOptional<String> username;
		private PbOptional<LdapEncryptionType> encryption;
		private PbOptional<DateTime> establishTime;
		private PbOptional<DateTime> lastSearchTime;
		private PbOptional<PbIntUnsigned> cachedItems;
		private PbOptional<PbLongUnsigned> searchCount;
		private PbOptional<PbIntUnsigned> queryDelayWarnings;
		private PbOptional<PbIntUnsigned> queryDelayCriticalWarning;
		private PbOptional<PbIntUnsigned> queryDurationWarnings;
		private PbOptional<PbIntUnsigned> queryDurationCriticalWarning;
		private PbOptional<PbIntUnsigned> queryDelayAverage;
		private PbOptional<PbIntUnsigned> queryDelayPeak;
		private PbOptional<PbIntUnsigned> queryDurationAverage;
		private PbOptional<PbIntUnsigned> queryDurationPeak;

		/**
		 * Reached only through newInstance or restore; starts with every field empty, which is the
		 * state DEFAULT_INSTANCE is built from.
		 */
		private Builder() {
			displayName = PbOptional.empty();
			state = PbOptional.empty();
			hostname = PbOptional.empty();
			port = PbOptional.empty();
			username = PbOptional.empty();
			encryption = PbOptional.empty();
			establishTime = PbOptional.empty();
			lastSearchTime = PbOptional.empty();
			cachedItems = PbOptional.empty();
			searchCount = PbOptional.empty();
			queryDelayWarnings = PbOptional.empty();
			queryDelayCriticalWarning = PbOptional.empty();
			queryDurationWarnings = PbOptional.empty();
			queryDurationCriticalWarning = PbOptional.empty();
			queryDelayAverage = PbOptional.empty();
			queryDelayPeak = PbOptional.empty();
			queryDurationAverage = PbOptional.empty();
			queryDurationPeak = PbOptional.empty();
		}

		/**
		 * Shares the source's PbOptional references. Because the setters assign new references
		 * instead of changing the shared ones, editing this builder does not affect the source
		 * instance.
		 */
		private Builder(AnfeIpcxMonitorLdapStatus source) {
			PbArguments.checkNotNull(source, "source");

			displayName = source.displayName;
			state = source.state;
			hostname = source.hostname;
			port = source.port;
			username = source.username;
			encryption = source.encryption;
			establishTime = source.establishTime;
			lastSearchTime = source.lastSearchTime;
			cachedItems = source.cachedItems;
			searchCount = source.searchCount;
			queryDelayWarnings = source.queryDelayWarnings;
			queryDelayCriticalWarning = source.queryDelayCriticalWarning;
			queryDurationWarnings = source.queryDurationWarnings;
			queryDurationCriticalWarning = source.queryDurationCriticalWarning;
			queryDelayAverage = source.queryDelayAverage;
			queryDelayPeak = source.queryDelayPeak;
			queryDurationAverage = source.queryDurationAverage;
			queryDurationPeak = source.queryDurationPeak;
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		/**
		 * Accepting an optional lets a caller clear a field by passing PbOptional.empty(); a null
		 * optional is rejected by checkNotNull.
		 */
		public Builder setDisplayName(PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		/**
		 * The convenience overload wraps the value with PbOptional.of and then goes through the
		 * null-checked optional setter.
		 */
		public Builder setDisplayName(String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<AnfeIpcxLdapState> getState() {
			return state;
		}

		public Builder setState(PbOptional<AnfeIpcxLdapState> state) {
			PbArguments.checkNotNull(state, "state");
			this.state = state;
			return this;
		}

		public Builder setState(AnfeIpcxLdapState state) {
			return setState(PbOptional.of(state));
		}

		public PbOptional<String> getHostname() {
			return hostname;
		}

		public Builder setHostname(PbOptional<String> hostname) {
			PbArguments.checkNotNull(hostname, "hostname");
			this.hostname = hostname;
			return this;
		}

		public Builder setHostname(String hostname) {
			return setHostname(PbOptional.of(hostname));
		}

		public PbOptional<TcpPort> getPort() {
			return port;
		}

		public Builder setPort(PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(TcpPort port) {
			return setPort(PbOptional.of(port));
		}

		public PbOptional<String> getUsername() {
			return username;
		}

		public Builder setUsername(PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");
			this.username = username;
			return this;
		}

		public Builder setUsername(String username) {
			return setUsername(PbOptional.of(username));
		}

		public PbOptional<LdapEncryptionType> getEncryption() {
			return encryption;
		}

		public Builder setEncryption(PbOptional<LdapEncryptionType> encryption) {
			PbArguments.checkNotNull(encryption, "encryption");
			this.encryption = encryption;
			return this;
		}

		public Builder setEncryption(LdapEncryptionType encryption) {
			return setEncryption(PbOptional.of(encryption));
		}

		public PbOptional<DateTime> getEstablishTime() {
			return establishTime;
		}

		public Builder setEstablishTime(PbOptional<DateTime> establishTime) {
			PbArguments.checkNotNull(establishTime, "establishTime");
			this.establishTime = establishTime;
			return this;
		}

		public Builder setEstablishTime(DateTime establishTime) {
			return setEstablishTime(PbOptional.of(establishTime));
		}

		public PbOptional<DateTime> getLastSearchTime() {
			return lastSearchTime;
		}

		public Builder setLastSearchTime(PbOptional<DateTime> lastSearchTime) {
			PbArguments.checkNotNull(lastSearchTime, "lastSearchTime");
			this.lastSearchTime = lastSearchTime;
			return this;
		}

		public Builder setLastSearchTime(DateTime lastSearchTime) {
			return setLastSearchTime(PbOptional.of(lastSearchTime));
		}

		public PbOptional<PbIntUnsigned> getCachedItems() {
			return cachedItems;
		}

		public Builder setCachedItems(PbOptional<PbIntUnsigned> cachedItems) {
			PbArguments.checkNotNull(cachedItems, "cachedItems");
			this.cachedItems = cachedItems;
			return this;
		}

		public Builder setCachedItems(PbIntUnsigned cachedItems) {
			return setCachedItems(PbOptional.of(cachedItems));
		}

		public PbOptional<PbLongUnsigned> getSearchCount() {
			return searchCount;
		}

		public Builder setSearchCount(PbOptional<PbLongUnsigned> searchCount) {
			PbArguments.checkNotNull(searchCount, "searchCount");
			this.searchCount = searchCount;
			return this;
		}

		public Builder setSearchCount(PbLongUnsigned searchCount) {
			return setSearchCount(PbOptional.of(searchCount));
		}

		public PbOptional<PbIntUnsigned> getQueryDelayWarnings() {
			return queryDelayWarnings;
		}

		public Builder setQueryDelayWarnings(PbOptional<PbIntUnsigned> queryDelayWarnings) {
			PbArguments.checkNotNull(queryDelayWarnings, "queryDelayWarnings");
			this.queryDelayWarnings = queryDelayWarnings;
			return this;
		}

		public Builder setQueryDelayWarnings(PbIntUnsigned queryDelayWarnings) {
			return setQueryDelayWarnings(PbOptional.of(queryDelayWarnings));
		}

		public PbOptional<PbIntUnsigned> getQueryDelayCriticalWarning() {
			return queryDelayCriticalWarning;
		}

		public Builder setQueryDelayCriticalWarning(PbOptional<PbIntUnsigned> queryDelayCriticalWarning) {
			PbArguments.checkNotNull(queryDelayCriticalWarning, "queryDelayCriticalWarning");
			this.queryDelayCriticalWarning = queryDelayCriticalWarning;
			return this;
		}

		public Builder setQueryDelayCriticalWarning(PbIntUnsigned queryDelayCriticalWarning) {
			return setQueryDelayCriticalWarning(PbOptional.of(queryDelayCriticalWarning));
		}

		public PbOptional<PbIntUnsigned> getQueryDurationWarnings() {
			return queryDurationWarnings;
		}

		public Builder setQueryDurationWarnings(PbOptional<PbIntUnsigned> queryDurationWarnings) {
			PbArguments.checkNotNull(queryDurationWarnings, "queryDurationWarnings");
			this.queryDurationWarnings = queryDurationWarnings;
			return this;
		}

		public Builder setQueryDurationWarnings(PbIntUnsigned queryDurationWarnings) {
			return setQueryDurationWarnings(PbOptional.of(queryDurationWarnings));
		}

		public PbOptional<PbIntUnsigned> getQueryDurationCriticalWarning() {
			return queryDurationCriticalWarning;
		}

		public Builder setQueryDurationCriticalWarning(PbOptional<PbIntUnsigned> queryDurationCriticalWarning) {
			PbArguments.checkNotNull(queryDurationCriticalWarning, "queryDurationCriticalWarning");
			this.queryDurationCriticalWarning = queryDurationCriticalWarning;
			return this;
		}

		public Builder setQueryDurationCriticalWarning(PbIntUnsigned queryDurationCriticalWarning) {
			return setQueryDurationCriticalWarning(PbOptional.of(queryDurationCriticalWarning));
		}

		public PbOptional<PbIntUnsigned> getQueryDelayAverage() {
			return queryDelayAverage;
		}

		public Builder setQueryDelayAverage(PbOptional<PbIntUnsigned> queryDelayAverage) {
			PbArguments.checkNotNull(queryDelayAverage, "queryDelayAverage");
			this.queryDelayAverage = queryDelayAverage;
			return this;
		}

		public Builder setQueryDelayAverage(PbIntUnsigned queryDelayAverage) {
			return setQueryDelayAverage(PbOptional.of(queryDelayAverage));
		}

		public PbOptional<PbIntUnsigned> getQueryDelayPeak() {
			return queryDelayPeak;
		}

		public Builder setQueryDelayPeak(PbOptional<PbIntUnsigned> queryDelayPeak) {
			PbArguments.checkNotNull(queryDelayPeak, "queryDelayPeak");
			this.queryDelayPeak = queryDelayPeak;
			return this;
		}

		public Builder setQueryDelayPeak(PbIntUnsigned queryDelayPeak) {
			return setQueryDelayPeak(PbOptional.of(queryDelayPeak));
		}

		public PbOptional<PbIntUnsigned> getQueryDurationAverage() {
			return queryDurationAverage;
		}

		public Builder setQueryDurationAverage(PbOptional<PbIntUnsigned> queryDurationAverage) {
			PbArguments.checkNotNull(queryDurationAverage, "queryDurationAverage");
			this.queryDurationAverage = queryDurationAverage;
			return this;
		}

		public Builder setQueryDurationAverage(PbIntUnsigned queryDurationAverage) {
			return setQueryDurationAverage(PbOptional.of(queryDurationAverage));
		}

		public PbOptional<PbIntUnsigned> getQueryDurationPeak() {
			return queryDurationPeak;
		}

		public Builder setQueryDurationPeak(PbOptional<PbIntUnsigned> queryDurationPeak) {
			PbArguments.checkNotNull(queryDurationPeak, "queryDurationPeak");
			this.queryDurationPeak = queryDurationPeak;
			return this;
		}

		public Builder setQueryDurationPeak(PbIntUnsigned queryDurationPeak) {
			return setQueryDurationPeak(PbOptional.of(queryDurationPeak));
		}

		/**
		 * Each call creates a new instance from the builder's current fields. The builder stays
		 * usable, and later changes do not affect instances built earlier.
		 */
		public AnfeIpcxMonitorLdapStatus build() {
			return new AnfeIpcxMonitorLdapStatus(this);
		}

		/**
		 * Builds a snapshot and stores it with the default date format.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builds a throwaway instance on every call, so no hash is cached here. The value follows
		 * the builder's current contents and changes after any setter call, so a builder used as a
		 * hash key must not be modified.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			// Two builders are equal when snapshots built from their current contents are equal;
			// this rebuilds both instances on every call.
			return build().equals(other.build());
		}

		/**
		 * Shows the same text as toString on an instance built from the current contents.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each field to its key in the PbStore. The strings are the keys written by store and
	 * read by restore, so renaming one makes previously written stores lose that field on restore.
	 */
	private enum Values implements PbStoreField {
		DISPLAY_NAME("displayName"),
		STATE("state"),
		HOSTNAME("hostname"),
		PORT("port"),
		USERNAME("username"),
		ENCRYPTION("encryption"),
		ESTABLISH_TIME("establishTime"),
		LAST_SEARCH_TIME("lastSearchTime"),
		CACHED_ITEMS("cachedItems"),
		SEARCH_COUNT("searchCount"),
		QUERY_DELAY_WARNINGS("queryDelayWarnings"),
		QUERY_DELAY_CRITICAL_WARNING("queryDelayCriticalWarning"),
		QUERY_DURATION_WARNINGS("queryDurationWarnings"),
		QUERY_DURATION_CRITICAL_WARNING("queryDurationCriticalWarning"),
		QUERY_DELAY_AVERAGE("queryDelayAverage"),
		QUERY_DELAY_PEAK("queryDelayPeak"),
		QUERY_DURATION_AVERAGE("queryDurationAverage"),
		QUERY_DURATION_PEAK("queryDurationPeak");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address is created once, when the enum is initialised, and is reused by every
			// store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
