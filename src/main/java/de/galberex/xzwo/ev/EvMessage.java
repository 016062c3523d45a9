/*
 * Holds an immutable event message: timestamp, timezone offset, severity, event id, text, a nested
 * parameter store, and version and system identifiers. Instances are created only through the
 * nested Builder. store() flattens the fields into a PbStore keyed by the addresses in the private
 * Values and Stores enums. restore reads such a store back into a Builder and leaves any missing
 * or unparsable field at the builder default. newBuilder copies a message into a builder for
 * modified copies, and equality and the lazily cached hash cover all nine fields.
 */
package de.galberex.xzwo.ev;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EvMessage
{

	/**
	 * Built from an untouched builder, so it carries the builder defaults: ERROR severity, event
	 * id MAX_VALUE, zero timezone seconds and every optional empty.
	 */
	private static final EvMessage DEFAULT_INSTANCE = new EvMessage(Builder.newInstance());

	public static EvMessage getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Missing entries are not an error here, because the builder overwrites its defaults only for
	 * values it finds in the store.
	 */
	public static EvMessage restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	// ==============================================================================================

	private final PbOptional<DateTime> dateTime;
	private final int timezoneSeconds;
	private final EvSeverityType severity;
	private final PbIntPositive eventId;
	private final PbOptional<String> text;
	private final PbOptional<PbStore> params;
	private final PbOptional<String> version;
	private final PbOptional<String> systemName;
	private final PbOptional<String> systemId;

	/**
	 * Takes the builder's current field references; later setter calls on that builder assign new
	 * references and so do not reach this message.
	 */
	private EvMessage(final Builder builder)
	{
		checkNotNull(builder, "builder");

		this.dateTime = builder.dateTime;
		this.timezoneSeconds = builder.timezoneSeconds;
		this.severity = builder.severity;
		this.eventId = builder.eventId;
		this.text = builder.text;
		this.params = builder.params;
		this.version = builder.version;
		this.systemName = builder.systemName;
		this.systemId = builder.systemId;
	}

	/**
	 * Timezone seconds, severity and event id are written unconditionally because they have no
	 * empty state. Each optional is written only when present, so a message without text yields a
	 * store with no text entry, and restore then keeps the empty default.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (dateTime.isPresent()) {storeBuilder.setValue(Values.DATE_TIME.getAddress(), dateTime.get());}
		storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(), timezoneSeconds);
		storeBuilder.setValue(Values.SEVERITY.getAddress(), severity);
		storeBuilder.setValueInt(Values.EVENT_ID.getAddress(), eventId.intValue());
		if (text.isPresent()) {storeBuilder.setValue(Values.TEXT.getAddress(), text.get());}
		if (params.isPresent()) {storeBuilder.setStore(Stores.PARAMS.getAddress(), params.get());}
		if (version.isPresent()) {storeBuilder.setValue(Values.VERSION.getAddress(), version.get());}
		if (systemName.isPresent()) {storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());}
		if (systemId.isPresent()) {storeBuilder.setValue(Values.SYSTEM_ID.getAddress(), systemId.get());}

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	public PbOptional<DateTime> getDateTime()
	{
		return dateTime;
	}

	public int getTimezoneSeconds()
	{
		return timezoneSeconds;
	}

	public EvSeverityType getSeverity()
	{
		return severity;
	}

	public PbIntPositive getEventId()
	{
		return eventId;
	}

	public PbOptional<String> getText()
	{
		return text;
	}

	public PbOptional<PbStore> getParams()
	{
		return params;
	}

	public PbOptional<String> getVersion()
	{
		return version;
	}

	public PbOptional<String> getSystemName()
	{
		return systemName;
	}

	public PbOptional<String> getSystemId()
	{
		return systemId;
	}

	/**
	 * Lazily cached hash, where 0 means not yet computed; a message whose computed hash is really
	 * 0 recomputes it on each call. All inputs are final fields, so every computation gives the
	 * same value.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + dateTime.hashCode();
			result = prime * result + (timezoneSeconds ^ (timezoneSeconds >>> 32));
			result = prime * result + severity.hashCode();
			result = prime * result + eventId.hashCode();
			result = prime * result + text.hashCode();
			result = prime * result + params.hashCode();
			result = prime * result + version.hashCode();
			result = prime * result + systemName.hashCode();
			result = prime * result + systemId.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {return true;}
		if (!(obj instanceof EvMessage)) {return false;}

		final EvMessage other = (EvMessage) obj;

		// If both hashes are already cached and differ, the messages cannot be equal, so the field
		// comparisons are skipped; a zero on either side decides nothing.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {return false;}
		if (!dateTime.equals(other.dateTime)) {return false;}
		if (timezoneSeconds != other.timezoneSeconds) {return false;}
		if (!severity.equals(other.severity)) {return false;}
		if (!eventId.equals(other.eventId)) {return false;}
		if (!text.equals(other.text)) {return false;}
		if (!params.equals(other.params)) {return false;}
		if (!version.equals(other.version)) {return false;}
		if (!systemName.equals(other.systemName)) {return false;}
		if (!systemId.equals(other.systemId)) {return false;}
		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	// ==============================================================================================

	public static final class Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final EvMessage source)
		{
			return new Builder(source);
		}

		/**
		 * Each block reads one address and calls the setter only when a value came back, so absent
		 * entries keep the defaults declared on the builder fields.
		 */
		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");

			final Builder builder = newInstance();

			{
				// The date-time is read back as a string and parsed with DateTime.fromString; when
				// that yields no value, the date-time stays empty.
				final PbOptional<DateTime> value = DateTime.fromString(store.getValue(Values.DATE_TIME.getAddress()));
				if (value.isPresent()) {builder.setDateTime(value.get());}
			}

			{
				final PbOptional<Integer> value = store.getValueInt(Values.TIMEZONE_SECONDS.getAddress());
				if (value.isPresent()) {builder.setTimezoneSeconds(value.get());}
			}

			{
				// When EvSeverityType.fromString yields no value, the severity stays at the ERROR
				// default.
				final PbOptional<EvSeverityType> value = EvSeverityType.fromString(store.getValue(Values.SEVERITY.getAddress()));
				if (value.isPresent()) {builder.setSeverity(value.get());}
			}

			{
				// PbIntPositive.fromInt receives the optional int directly; when it yields no
				// value, the event id stays at MAX_VALUE.
				final PbOptional<PbIntPositive> value = PbIntPositive.fromInt(store.getValueInt(Values.EVENT_ID.getAddress()));
				if (value.isPresent()) {builder.setEventId(value.get());}
			}

			{
				final PbOptional<String> value = store.getValue(Values.TEXT.getAddress());
				// The present optional itself is handed to the setter, which has the same effect
				// as setting the contained string.
				if (value.isPresent()) {builder.setText(value);}
			}

			{
				final PbOptional<PbStore> value = store.getStore(Stores.PARAMS.getAddress());
				if (value.isPresent()) {builder.setParams(value);}
			}

			{
				final PbOptional<String> value = store.getValue(Values.VERSION.getAddress());
				if (value.isPresent()) {builder.setVersion(value);}
			}

			{
				final PbOptional<String> value = store.getValue(Values.SYSTEM_NAME.getAddress());
				if (value.isPresent()) {builder.setSystemName(value);}
			}

			{
				final PbOptional<String> value = store.getValue(Values.SYSTEM_ID.getAddress());
				if (value.isPresent()) {builder.setSystemId(value);}
			}

			return builder;
		}

		// =============================================================================================

		private PbOptional<DateTime> dateTime = PbOptional.empty();
		/**
		 * These defaults apply to newInstance and survive restore for absent entries; the empty
		 * optionals are exactly the fields that store() may omit.
		 */
		private int timezoneSeconds = 0;
		private EvSeverityType severity = EvSeverityType.ERROR;
		/**
		 * The event id cannot be empty, so a message built without setEventId carries MAX_VALUE.
		 */
		private PbIntPositive eventId = PbIntPositive.MAX_VALUE;
		private PbOptional<String> text = PbOptional.empty();
		private PbOptional<PbStore> params = PbOptional.empty();
		private PbOptional<String> version = PbOptional.empty();
		private PbOptional<String> systemName = PbOptional.empty();
		private PbOptional<String> systemId = PbOptional.empty();

		private Builder()
		{
		}

		/**
		 * Shares the source's field values; setters on the copy replace references and leave the
		 * source message untouched.
		 */
		private Builder(final EvMessage source)
		{
			checkNotNull(source, "source");

			this.dateTime = source.dateTime;
			this.timezoneSeconds = source.timezoneSeconds;
			this.severity = source.severity;
			this.eventId = source.eventId;
			this.text = source.text;
			this.params = source.params;
			this.version = source.version;
			this.systemName = source.systemName;
			this.systemId = source.systemId;
		}

		public EvMessage build()
		{
			return new EvMessage(this);
		}

		/**
		 * Builds a new message on each call, so the store reflects the builder's state at that
		 * moment.
		 */
		public PbStore store()
		{
			return build().store();
		}

		public PbOptional<DateTime> getDateTime()
		{
			return dateTime;
		}

		/**
		 * An empty optional clears the date-time, which makes store() omit it; a null optional is
		 * passed to checkNotNull.
		 */
		public Builder setDateTime(final PbOptional<DateTime> dateTime)
		{
			checkNotNull(dateTime, "dateTime");

			this.dateTime = dateTime;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of; clearing the date-time has to go through the
		 * optional overload.
		 */
		public Builder setDateTime(final DateTime dateTime)
		{
			return setDateTime(PbOptional.of(dateTime));
		}

		public int getTimezoneSeconds()
		{
			return timezoneSeconds;
		}

		public Builder setTimezoneSeconds(final int timezoneSeconds)
		{
			this.timezoneSeconds = timezoneSeconds;
			return this;
		}

		public EvSeverityType getSeverity()
		{
			return severity;
		}

		public Builder setSeverity(final EvSeverityType severity)
		{
			checkNotNull(severity, "severity");

			this.severity = severity;
			return this;
		}

		public PbIntPositive getEventId()
		{
			return eventId;
		}

		public Builder setEventId(final PbIntPositive eventId)
		{
			checkNotNull(eventId, "eventId");

			this.eventId = eventId;
			return this;
		}

		public PbOptional<String> getText()
		{
			return text;
		}

		public Builder setText(final PbOptional<String> text)
		{
			checkNotNull(text, "text");

			this.text = text;
			return this;
		}

		public Builder setText(final String text)
		{
			return setText(PbOptional.of(text));
		}

		public PbOptional<PbStore> getParams()
		{
			return params;
		}

		public Builder setParams(final PbOptional<PbStore> params)
		{
			checkNotNull(params, "params");

			this.params = params;
			return this;
		}

		public Builder setParams(final PbStore params)
		{
			return setParams(PbOptional.of(params));
		}

		public PbOptional<String> getVersion()
		{
			return version;
		}

		public Builder setVersion(final PbOptional<String> version)
		{
			checkNotNull(version, "version");

			this.version = version;
			return this;
		}

		public Builder setVersion(final String version)
		{
			return setVersion(PbOptional.of(version));
		}

		public PbOptional<String> getSystemName()
		{
			return systemName;
		}

		public Builder setSystemName(final PbOptional<String> systemName)
		{
			checkNotNull(systemName, "systemName");

			this.systemName = systemName;
			return this;
		}

		public Builder setSystemName(final String systemName)
		{
			return setSystemName(PbOptional.of(systemName));
		}

		public PbOptional<String> getSystemId()
		{
			return systemId;
		}

		public Builder setSystemId(final PbOptional<String> systemId)
		{
			checkNotNull(systemId, "systemId");

			this.systemId = systemId;
			return this;
		}

		public Builder setSystemId(final String systemId)
		{
			return setSystemId(PbOptional.of(systemId));
		}

		/**
		 * Builds a message on every call, so this hash is never cached and follows later setter
		 * calls; builders holding equal fields compare equal and hash alike.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) {return true;}
			if (!(obj instanceof Builder)) {return false;}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

	}

	// ================================================================================================

	private static enum Values implements PbStoreField
	{

		/**
		 * These strings are the keys used both by store() and by restore, so renaming one makes
		 * restore miss entries written under the old key.
		 */
		DATE_TIME("dateTime"),
		TIMEZONE_SECONDS("timezoneSeconds"),
		SEVERITY("severity"),
		EVENT_ID("eventId"),
		TEXT("text"),
		VERSION("version"),
		SYSTEM_NAME("systemName"),
		SYSTEM_ID("systemId");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	private static enum Stores implements PbStoreField
	{

		/**
		 * Parameters are a whole nested store rather than a single value, so they are written with
		 * setStore and read with getStore.
		 */
		PARAMS("params");

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	// ==============================================================================================

}
