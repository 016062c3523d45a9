/*
 * Holds one immutable event log entry: a time, a timezone offset in seconds, a severity type, a
 * message identifier, the message text and a system identifier. It converts the entry to and from
 * a PbStore keyed by the addresses in the Values enum. Entries are made only through the nested
 * Builder: newInstance requires an identifier and defaults the rest, copyOf seeds from an existing
 * entry, and restore fills a builder from a store. store() and restore must agree on the addresses
 * and on the date-time text format from AnmMonitorDateTimeUtils. The hash code is computed lazily
 * and cached in the one non-final field.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

public final class AnmMonitorEventlogEntry {
	
	/**
	 * Fails with PbRestorationException only when the identifier cannot be restored; any other
	 * field that is absent or unreadable takes the builder default instead.
	 */
	public static AnmMonitorEventlogEntry restore(PbStore store) throws PbRestorationException {
		return AnmMonitorEventlogEntry.Builder.restore(store).build();
	}
	
	private final DateTime dateTime;
	private final int timezoneSeconds;
	private final AnmMonitorEventlogEntryType type;
	private final AnmMonitorEventlogMessageIdentifier identifier;
	private final String message;
	private final String systemIdentifier;
	
	/**
	 * Cached hash where 0 means not yet computed, so an entry whose real hash is 0 recomputes it
	 * on every call; the field takes no part in equality.
	 */
	private int hash;
	
	/**
	 * Copies the builder's current values, so later setter calls on the builder leave this entry
	 * unchanged.
	 */
	private AnmMonitorEventlogEntry(AnmMonitorEventlogEntry.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.dateTime = builder.dateTime;
		this.timezoneSeconds = builder.timezoneSeconds;
		this.type = builder.type;
		this.identifier = builder.identifier;
		this.message = builder.message;
		this.systemIdentifier = builder.systemIdentifier;
	}
	
	public DateTime getDateTime() {
		return this.dateTime;
	}
	
	public int getTimezoneSeconds() {
		return this.timezoneSeconds;
	}
	
	public AnmMonitorEventlogEntryType getType() {
		return this.type;
	}
	
	public AnmMonitorEventlogMessageIdentifier getIdentifier() {
		return this.identifier;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getSystemIdentifier() {
		return this.systemIdentifier;
	}
	
	/**
	 * The date-time is written as text through AnmMonitorDateTimeUtils and the identifier as its
	 * int value; restore reverses both conversions, so the two methods must change together.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.DATE_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(this.dateTime));
		storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(), this.timezoneSeconds);
		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		storeBuilder.setValueInt(Values.IDENTIFIER.getAddress(), this.identifier.intValue());
		storeBuilder.setValue(Values.MESSAGE.getAddress(), this.message);
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
		
		return storeBuilder.build();
	}
	
	public AnmMonitorEventlogEntry.Builder newBuilder() {
		return AnmMonitorEventlogEntry.Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		
		// Computed once and then reused; all inputs are final fields, so the cached value stays
		// valid for the life of the entry.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = (prime * result) + this.dateTime.hashCode();
			result = (prime * result) + this.timezoneSeconds;
			result = (prime * result) + this.type.hashCode();
			result = (prime * result) + this.identifier.hashCode();
			result = (prime * result) + this.message.hashCode();
			result = (prime * result) + this.systemIdentifier.hashCode();
			
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorEventlogEntry)) {
			return false;
		}
		
		AnmMonitorEventlogEntry other = (AnmMonitorEventlogEntry)obj;
		// Cached hashes serve only as a cheap early rejection, and only when both sides have
		// computed one; a 0 on either side means unknown, not a mismatch.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		
		if (!this.dateTime.equals(other.dateTime)) {
			return false;
		}
		if (this.timezoneSeconds != other.timezoneSeconds) {
			return false;
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.identifier.equals(other.identifier)) {
			return false;
		}
		if (!this.message.equals(other.message)) {
			return false;
		}
		if (!this.systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Renders through store(), so the text shows the same field keys and value formats as the
	 * persisted form.
	 */
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	/**
	 * Store keys for each field; the strings are written by store() and read by restore, so
	 * changing one stops stores written with the old key from restoring that field.
	 */
	private enum Values implements PbStoreField {
		DATE_TIME("dateTime"),
		TIMEZONE_SECONDS("timezoneSeconds"),
		TYPE("type"),
		IDENTIFIER("identifier"),
		MESSAGE("message"),
		SYSTEM_IDENTIFIER("systemIdentifier");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		
	}
	
	public static final class Builder {
		
		public static Builder newInstance(AnmMonitorEventlogMessageIdentifier identifier) {
			return new Builder(identifier);
		}
		
		public static AnmMonitorEventlogEntry.Builder copyOf(AnmMonitorEventlogEntry source) {
			return new AnmMonitorEventlogEntry.Builder(source);
		}
		
		/**
		 * The identifier is mandatory: if it is absent or fromInt finds no match,
		 * PbRestorationException names its address. Every other field is set only when present and
		 * parseable, otherwise the default stays; a store holding only an identifier yields
		 * INFORMATION, offset 0, empty strings and the time of restoration.
		 */
		public static AnmMonitorEventlogEntry.Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			
			PbOptional<AnmMonitorEventlogMessageIdentifier> optionalIdentifier = AnmMonitorEventlogMessageIdentifier.fromInt(store.getValueInt(Values.IDENTIFIER.getAddress()));
			if (!optionalIdentifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			
			AnmMonitorEventlogEntry.Builder builder = AnmMonitorEventlogEntry.Builder.newInstance(optionalIdentifier.get());
			
			PbOptional<DateTime> optionalDateTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.DATE_TIME.getAddress()));
			if (optionalDateTime.isPresent()) {
				builder.setDateTime(optionalDateTime.get());
			}
			
			PbOptional<Integer> optionalTimezoneSeconds = store.getValueInt(Values.TIMEZONE_SECONDS.getAddress());
			if (optionalTimezoneSeconds.isPresent()) {
				builder.setTimezoneSeconds(optionalTimezoneSeconds.get());
			}
			
			PbOptional<AnmMonitorEventlogEntryType> optionalType = AnmMonitorEventlogEntryType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (optionalType.isPresent()) {
				builder.setType(optionalType.get());
			}
			
			PbOptional<String> optionalMessage = store.getValue(Values.MESSAGE.getAddress());
			if (optionalMessage.isPresent()) {
				builder.setMessage(optionalMessage.get());
			}
			
			PbOptional<String> optionalSystemIdentifier = store.getValue(Values.SYSTEM_IDENTIFIER.getAddress());
			if (optionalSystemIdentifier.isPresent()) {
				builder.setSystemIdentifier(optionalSystemIdentifier.get());
			}
			
			return builder;
		}
		
		/**
		 * Defaults used by newInstance and, for absent fields, by restore; dateTime is taken when
		 * the builder is created, not when build() runs.
		 */
		private DateTime dateTime = DateTime.newInstanceNow();
		private int timezoneSeconds = 0;
		private AnmMonitorEventlogEntryType type = AnmMonitorEventlogEntryType.INFORMATION;
		private AnmMonitorEventlogMessageIdentifier identifier;
		private String message = "";
		private String systemIdentifier = "";
		
		private Builder(AnmMonitorEventlogMessageIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			
			this.identifier = identifier;
		}
		
		private Builder(AnmMonitorEventlogEntry source) {
			PbArguments.checkNotNull(source, "source");
			
			this.dateTime = source.dateTime;
			this.timezoneSeconds = source.timezoneSeconds;
			this.type = source.type;
			this.identifier = source.identifier;
			this.message = source.message;
			this.systemIdentifier = source.systemIdentifier;
		}
		
		public DateTime getDateTime() {
			return this.dateTime;
		}
		
		public AnmMonitorEventlogEntry.Builder setDateTime(DateTime dateTime) {
			PbArguments.checkNotNull(dateTime, "dateTime");
			
			this.dateTime = dateTime;
			
			return this;
		}
		
		public int getTimezoneSeconds() {
			return this.timezoneSeconds;
		}
		
		public AnmMonitorEventlogEntry.Builder setTimezoneSeconds(int timezoneSeconds) {
			PbArguments.checkNotNull(timezoneSeconds, "timezoneSeconds");
			
			this.timezoneSeconds = timezoneSeconds;
			
			return this;
		}
		
		public AnmMonitorEventlogEntryType getType() {
			return this.type;
		}
		
		public AnmMonitorEventlogEntry.Builder setType(AnmMonitorEventlogEntryType type) {
			PbArguments.checkNotNull(type, "type");
			
			this.type = type;
			
			return this;
		}
		
		public AnmMonitorEventlogMessageIdentifier getIdentifier() {
			return this.identifier;
		}
		
		public AnmMonitorEventlogEntry.Builder setIdentifier(AnmMonitorEventlogMessageIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			
			this.identifier = identifier;
			
			return this;
		}
		
		public String getMessage() {
			return this.message;
		}
		
		public AnmMonitorEventlogEntry.Builder setMessage(String message) {
			PbArguments.checkNotNull(message, "message");
			
			this.message = message;
			
			return this;
		}
		
		public String getSystemIdentifier() {
			return this.systemIdentifier;
		}
		
		public AnmMonitorEventlogEntry.Builder setSystemIdentifier(String systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			
			this.systemIdentifier = systemIdentifier;
			
			return this;
		}
		
		/**
		 * May be called repeatedly; each call yields a new, independent entry from the current
		 * values.
		 */
		public AnmMonitorEventlogEntry build() {
			return new AnmMonitorEventlogEntry(this);
		}
		
		public PbStore store() {
			return this.build().store();
		}
		
		/**
		 * Builds a fresh entry on every call, so the result follows the builder's current state
		 * and changes after any setter; a builder modified while used as a hash key will not be
		 * found again.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		/**
		 * Two builders are equal when they would currently build equal entries.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AnmMonitorEventlogEntry.Builder)) {
				return false;
			}
			
			AnmMonitorEventlogEntry.Builder other = (AnmMonitorEventlogEntry.Builder)obj;
			
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
		
	}
	
}
