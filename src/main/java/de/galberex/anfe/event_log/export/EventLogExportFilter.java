/*
 * Holds the settings that select which event log entries an export includes: entry types, an
 * identifier to include or exclude, a time range (either a relative period or explicit start and
 * end values), a timezone choice and a system identifier. Instances are built only through the
 * nested Builder, whose mutable fields build() copies into final fields. A filter moves between
 * three forms: a PbStore (store and Builder.restore), name/value HTTP parameters (toHttpParameters
 * and Builder.fromHttpParameters), and an AnynodemonEventLogExportFilter
 * (toAnynodemonEventLogExportFilter). Each reader starts from the builder defaults and overrides
 * only the entries it finds.
 */
package de.galberex.anfe.event_log.export;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryTypeSet;
import de.galberex.pb.PbIdentifier;

/**
 * Apart from the lazily cached hash, every field is final, and the builder keeps each field
 * non-null. Because of this, equals and hashCode can call methods on the fields without null
 * checks.
 */
public final class EventLogExportFilter
{
	/**
	 * Receives the name/value pairs written by toHttpParameters. fromHttpParameters reads the same
	 * parameter names back.
	 */
	public interface HttpParametersWriter
	{
		void setParameter(
				String name,
				String value);
	}

	/**
	 * fromHttpParameters wraps each result with PbOptional.ofNullable, so an implementation must
	 * return null for a parameter that was not supplied.
	 */
	public interface HttpParametersReader
	{
		String getParameter(String name);
	}

	/**
	 * Returns one shared instance on every call, not a new object. It equals any filter whose
	 * fields all hold the builder defaults.
	 */
	public static EventLogExportFilter getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parameters that are missing, or for which the matching fromString helper yields an empty
	 * optional, keep the builder default.
	 */
	public static EventLogExportFilter fromHttpParameters(HttpParametersReader reader)
	{
		return Builder.fromHttpParameters(reader)
				.build();
	}

	/**
	 * Shorthand for Builder.restore followed by build(). Keys absent from the store take the
	 * builder defaults.
	 */
	public static EventLogExportFilter restore(PbStore store)
	{
		return Builder.restore(store)
				.build();
	}

	/**
	 * An empty set is the default, and store() and toHttpParameters skip it. The set is handed
	 * unchanged to the export filter.
	 */
	private final AnmMonitorEventlogEntryTypeSet filterByType;
	/**
	 * Empty means not set. A present empty string is kept by toHttpParameters but skipped by
	 * store().
	 */
	private final PbOptional<String> filterByIdentifier;
	private final PbOptional<String> filterByIdentifierExclude;
	/**
	 * When present, this decides the exported range in toAnynodemonEventLogExportFilter. The
	 * explicit start and end values are then ignored, even though they are still stored, compared
	 * and hashed.
	 */
	private final PbOptional<EventLogExportDateTimePeriod> filterDateTimePeriod;
	/**
	 * The builder does not require both bounds. The export conversion, however, uses explicit
	 * bounds only when this and filterByDateTimeEnd are both present.
	 */
	private final PbOptional<DateTime> filterByDateTimeStart;
	private final PbOptional<DateTime> filterByDateTimeEnd;
	/**
	 * Never null; UTC unless a setter or parser replaced it. Only its getFilterTimezone() value
	 * reaches the export filter.
	 */
	private final EventLogExportFilterTimezone filterTimezone;
	private final PbOptional<PbIdentifier> filterSystemIdentifier;

	/**
	 * Written only by hashCode. An int write is atomic in Java, so two threads that both compute
	 * the hash store the same value.
	 */
	private int hash;

	/**
	 * Copies the builder's references. A later setter call on the builder assigns a new reference,
	 * so an already built filter stays unaffected.
	 */
	private EventLogExportFilter(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.filterByType = builder.filterByType;
		this.filterByIdentifier = builder.filterByIdentifier;
		this.filterByIdentifierExclude = builder.filterByIdentifierExclude;
		this.filterDateTimePeriod = builder.filterDateTimePeriod;
		this.filterByDateTimeStart = builder.filterByDateTimeStart;
		this.filterByDateTimeEnd = builder.filterByDateTimeEnd;
		this.filterTimezone = builder.filterTimezone;
		this.filterSystemIdentifier = builder.filterSystemIdentifier;
	}

	public AnmMonitorEventlogEntryTypeSet getFilterByType()
	{
		return this.filterByType;
	}

	public PbOptional<String> getFilterByIdentifier()
	{
		return this.filterByIdentifier;
	}

	public PbOptional<String> getFilterByIdentifierExclude()
	{
		return this.filterByIdentifierExclude;
	}

	public PbOptional<EventLogExportDateTimePeriod> getFilterDateTimePeriod()
	{
		return this.filterDateTimePeriod;
	}

	public PbOptional<DateTime> getFilterByDateTimeStart()
	{
		return this.filterByDateTimeStart;
	}

	public PbOptional<DateTime> getFilterByDateTimeEnd()
	{
		return this.filterByDateTimeEnd;
	}

	public EventLogExportFilterTimezone getFilterTimezone()
	{
		return this.filterTimezone;
	}

	public PbOptional<PbIdentifier> getFilterSystemIdentifier()
	{
		return this.filterSystemIdentifier;
	}

	/**
	 * Keys come from the Values enum. Both date-time bounds are split into a date key and a time
	 * key, and only the timezone is written unconditionally.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Fields at their default (empty type set, absent or empty identifier strings, absent
		// optionals) are left out of the store. restore() then falls back to the builder defaults
		// for them.
		if (!this.filterByType.isEmpty())
		{
			storeBuilder.setValue(
					Values.FILTER_BY_TYPE.getAddress(),
					this.filterByType);
		}

		// An optional holding "" is skipped here. After a store/restore round trip it is therefore
		// empty, and the restored filter is not equal to the one that was stored.
		if ((this.filterByIdentifier.isPresent()) && (!this.filterByIdentifier.get()
				.isEmpty()))
		{
			storeBuilder.setValue(
					Values.FILTER_BY_IDENTIFIER.getAddress(),
					this.filterByIdentifier.get());
		}

		if ((this.filterByIdentifierExclude.isPresent()) && (!this.filterByIdentifierExclude.get()
				.isEmpty()))
		{
			storeBuilder.setValue(
					Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress(),
					this.filterByIdentifierExclude.get());
		}

		if (this.filterDateTimePeriod.isPresent())
		{
			storeBuilder.setValue(
					Values.FILTER_DATE_TIME_PERIOD.getAddress(),
					this.filterDateTimePeriod.get());
		}

		// Each bound is stored as separate date and time strings. restore() reassembles them and
		// also accepts a date without a time.
		if (this.filterByDateTimeStart.isPresent())
		{
			// PbDate.newInstance keeps the date part of the bound, and the following PbTimeOfDay
			// call keeps the time part. The two strings together let restore rebuild the full
			// DateTime.
			storeBuilder.setValue(
					Values.FILTER_BY_DATE_START.getAddress(),
					AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeStart.get())));
			storeBuilder.setValue(
					Values.FILTER_BY_START_TIME.getAddress(),
					AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeStart.get())));
		}

		if (this.filterByDateTimeEnd.isPresent())
		{
			storeBuilder.setValue(
					Values.FILTER_BY_DATE_END.getAddress(),
					AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeEnd.get())));
			storeBuilder.setValue(
					Values.FILTER_BY_END_TIME.getAddress(),
					AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeEnd.get())));
		}

		// Timezone is always written, because it has a non-optional default of UTC.
		storeBuilder.setValue(
				Values.FILTER_TIMEZONE.getAddress(),
				this.filterTimezone);

		if (this.filterSystemIdentifier.isPresent())
		{
			storeBuilder.setValue(
					Values.FILTER_SYSTEM_IDENTIFIER.getAddress(),
					this.filterSystemIdentifier.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Parameter names here match those read by Builder.fromHttpParameters, and the timezone is
	 * always written. Entries are written in the order of the fields.
	 */
	public void toHttpParameters(HttpParametersWriter writer)
	{
		PbArguments.checkNotNull(writer, "writer");

		// Unlike store(), present but empty identifier strings are still written as parameters
		// here.
		if (!this.filterByType.isEmpty())
		{
			// Serialized through the set's own toString. Builder.fromHttpParameters parses it back
			// with AnmMonitorEventlogEntryTypeSet.fromString.
			writer.setParameter(
					"filterByType",
					this.filterByType.toString());
		}
		if (this.filterByIdentifier.isPresent())
		{
			writer.setParameter(
					"filterByIdentifier",
					this.filterByIdentifier.get()
							.toString());
		}
		if (this.filterByIdentifierExclude.isPresent())
		{
			writer.setParameter(
					"filterByIdentifierExclude",
					this.filterByIdentifierExclude.get()
							.toString());
		}
		if (this.filterDateTimePeriod.isPresent())
		{
			writer.setParameter(
					"filterDateTimePeriod",
					this.filterDateTimePeriod.get()
							.toString());
		}
		if (this.filterByDateTimeStart.isPresent())
		{
			// Bounds are written as a single value formatted with formatUtc and this pattern, not
			// as the separate date and time strings that store() uses.
			writer.setParameter(
					"filterByDateTimeStart",
					this.filterByDateTimeStart.get()
							.formatUtc("UTC YYYY-MM-DD hh:mm:ss"));
		}
		if (this.filterByDateTimeEnd.isPresent())
		{
			writer.setParameter(
					"filterByDateTimeEnd",
					this.filterByDateTimeEnd.get()
							.formatUtc("UTC YYYY-MM-DD hh:mm:ss"));
		}
		writer.setParameter(
				"filterTimezone",
				this.filterTimezone.toString());
		if (this.filterSystemIdentifier.isPresent())
		{
			writer.setParameter(
					"filterSystemIdentifier",
					this.filterSystemIdentifier.get()
							.toString());
		}
	}

	/**
	 * The annotation excludes this method from GWT client compilation, so only server-side code
	 * can reach the conversion. Count and maxFrameSize are passed through unchanged.
	 */
	@GwtIncompatible
	public AnynodemonEventLogExportFilter toAnynodemonEventLogExportFilter(
			PbIntUnsigned count,
			PbIntPositive maxFrameSize)
	{
		// A relative period takes precedence over explicit start and end values. Explicit bounds
		// are passed on only when both are present; a single bound is dropped.
		AnynodemonEventLogExportFilter.Builder builder = AnynodemonEventLogExportFilter.Builder.newInstance();
		if (this.filterDateTimePeriod.isPresent())
		{
			// Reads the clock once, so both bounds of a period are derived from the same instant.
			// Example: with LAST_MONTH and a now in March, both bounds fall in February.
			final DateTime now = DateTime.newInstanceNow();
			final DateTime filterByDateTimeStart;
			final DateTime filterByDateTimeEnd;
			switch (this.filterDateTimePeriod.get())
			{
				case TODAY:
					// Example: with TODAY, start is the start of the day that contains now, and
					// end is the end of that same day.
					filterByDateTimeStart = now.startOfDay();
					filterByDateTimeEnd = now.endOfDay();
					break;
				case YESTERDAY:
					// subtractDays(1) is applied to the same captured now in both statements, so
					// both calls land on the same day, and start and end frame exactly that one
					// day.
					filterByDateTimeStart = now.subtractDays(1)
							.startOfDay();
					filterByDateTimeEnd = now.subtractDays(1)
							.endOfDay();
					break;
				case THIS_WEEK:
					filterByDateTimeStart = now.startOfWeek();
					filterByDateTimeEnd = now.endOfWeek();
					break;
				case LAST_WEEK:
					filterByDateTimeStart = now.subtractWeeks(1)
							.startOfWeek();
					filterByDateTimeEnd = now.subtractWeeks(1)
							.endOfWeek();
					break;
				case THIS_MONTH:
					filterByDateTimeStart = now.startOfMonth();
					filterByDateTimeEnd = now.endOfMonth();
					break;
				case LAST_MONTH:
					filterByDateTimeStart = now.subtractMonths(1)
							.startOfMonth();
					filterByDateTimeEnd = now.subtractMonths(1)
							.endOfMonth();
					break;
				// Reached only if a period constant has no case above, so adding a constant
				// requires adding its bounds here.
				default:
					throw new UnimplementedEnumError(this.filterDateTimePeriod.get());
			}
			// Bounds derived from a period replace the explicit bounds completely. The export
			// filter therefore never sees a mix of the two.
			builder.setFilterByDateTimeStart(filterByDateTimeStart)
					.setFilterByDateTimeEnd(filterByDateTimeEnd);
		}
		else if (this.filterByDateTimeStart.isPresent() && this.filterByDateTimeEnd.isPresent())
		{
			builder.setFilterByDateTimeStart(this.filterByDateTimeStart)
					.setFilterByDateTimeEnd(this.filterByDateTimeEnd);
		}
		// The remaining settings are applied the same way whichever branch ran. The timezone
		// offset is always 0 seconds, whatever timezone was chosen.
		return builder.setCount(count)
				.setMaxFrameSize(maxFrameSize)
				.setFilterByType(this.filterByType)
				.setFilterByIdentifier(this.filterByIdentifier)
				.setFilterByIdentifierExclude(this.filterByIdentifierExclude)
				.setFilterTimezone(this.filterTimezone.getFilterTimezone())
				.setFilterTimezoneOffsetSeconds(0)
				.setFilterSystemIdentifier(this.filterSystemIdentifier)
				.build();
	}

	/**
	 * Returns a builder seeded with this filter's current values, so callers can change single
	 * fields without touching this instance.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * The fields are combined in their declaration order. Example with two fields a and b:
	 * 31*(31*1+a)+b = 961+31a+b. Reordering these lines changes every hash value.
	 */
	@Override
	public int hashCode()
	{
		// A hash of 0 means "not computed yet". A filter whose real hash is 0 is recomputed on
		// every call, which yields the same result.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.filterByType.hashCode();
			result = (prime * result) + this.filterByIdentifier.hashCode();
			result = (prime * result) + this.filterByIdentifierExclude.hashCode();
			result = (prime * result) + this.filterDateTimePeriod.hashCode();
			result = (prime * result) + this.filterByDateTimeStart.hashCode();
			result = (prime * result) + this.filterByDateTimeEnd.hashCode();
			result = (prime * result) + this.filterTimezone.hashCode();
			result = (prime * result) + this.filterSystemIdentifier.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof EventLogExportFilter))
		{
			return false;
		}
		EventLogExportFilter other = (EventLogExportFilter) obj;
		// This shortcut is used only when both hashes are cached. Equal filters always have equal
		// hashes, so differing cached values prove inequality.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		// Fields are compared one by one in declaration order. The period and the explicit bounds
		// are compared separately, so two filters that export the same range can still be unequal.
		if (!this.filterByType.equals(other.filterByType))
		{
			return false;
		}
		if (!this.filterByIdentifier.equals(other.filterByIdentifier))
		{
			return false;
		}
		if (!this.filterByIdentifierExclude.equals(other.filterByIdentifierExclude))
		{
			return false;
		}
		if (!this.filterDateTimePeriod.equals(other.filterDateTimePeriod))
		{
			return false;
		}
		if (!this.filterByDateTimeStart.equals(other.filterByDateTimeStart))
		{
			return false;
		}
		if (!this.filterByDateTimeEnd.equals(other.filterByDateTimeEnd))
		{
			return false;
		}
		if (!this.filterTimezone.equals(other.filterTimezone))
		{
			return false;
		}
		if (!this.filterSystemIdentifier.equals(other.filterSystemIdentifier))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Shows the store() form, so default fields and present-but-empty identifier strings are
		// left out. Two unequal filters can therefore print the same text.
		return this.store()
				.toString();
	}

	/**
	 * Mutable counterpart of the filter. Every field starts at a non-null default, and every
	 * setter rejects null, so build() never sees null fields.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Equivalent to calling newBuilder() on the source.
		 */
		public static Builder copyOf(EventLogExportFilter source)
		{
			return new Builder(source);
		}

		/**
		 * Each missing or unparsable key leaves the builder default in place, so restoring an
		 * empty store yields the default filter.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Unlike the other keys, the type set is read as a raw string and parsed with a
			// fromString overload that returns the set itself, not an optional.
			PbOptional<String> filterByTypeStr = store.getValue(Values.FILTER_BY_TYPE.getAddress());
			if (filterByTypeStr.isPresent())
			{
				builder.setFilterByType(AnmMonitorEventlogEntryTypeSet.fromString(filterByTypeStr.get()));
			}

			PbOptional<String> filterByIdentifierStr = store.getValue(Values.FILTER_BY_IDENTIFIER.getAddress());
			if (filterByIdentifierStr.isPresent())
			{
				// Identifier strings are taken exactly as stored, with no parsing or trimming.
				builder.setFilterByIdentifier(filterByIdentifierStr);
			}

			PbOptional<String> filterByIdentifierExcludeStr = store
					.getValue(Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress());
			if (filterByIdentifierExcludeStr.isPresent())
			{
				builder.setFilterByIdentifierExclude(filterByIdentifierExcludeStr);
			}

			// The raw optional from the store goes straight to fromString. The builder is changed
			// only if a period comes back.
			PbOptional<EventLogExportDateTimePeriod> filterDateTimePeriod = EventLogExportDateTimePeriod
					.fromString(store.getValue(Values.FILTER_DATE_TIME_PERIOD.getAddress()));
			if (filterDateTimePeriod.isPresent())
			{
				builder.setFilterDateTimePeriod(filterDateTimePeriod);
			}

			// The time is read only when a date is present. A date without a time falls back to
			// the DateTime of the date alone.
			PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils
					.fromString(store.getValue(Values.FILTER_BY_DATE_START.getAddress()));
			if (filterByDateStart.isPresent())
			{
				PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils
						.fromString(store.getValue(Values.FILTER_BY_START_TIME.getAddress()));
				if (filterByStartTime.isPresent())
				{
					builder.setFilterByDateTimeStart(DateTime.newInstance(filterByDateStart.get(), filterByStartTime.get()));
				}
				else
				{
					builder.setFilterByDateTimeStart(filterByDateStart.get()
							.getDateTime());
				}
			}

			PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils
					.fromString(store.getValue(Values.FILTER_BY_DATE_END.getAddress()));
			if (filterByDateEnd.isPresent())
			{
				PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils
						.fromString(store.getValue(Values.FILTER_BY_END_TIME.getAddress()));
				if (filterByEndTime.isPresent())
				{
					builder.setFilterByDateTimeEnd(DateTime.newInstance(filterByDateEnd.get(), filterByEndTime.get()));
				}
				else
				{
					builder.setFilterByDateTimeEnd(filterByDateEnd.get()
							.getDateTime());
				}
			}

			// When the stored timezone yields no value, the builder keeps UTC, even though store()
			// always writes this key.
			PbOptional<EventLogExportFilterTimezone> filterTimezone = EventLogExportFilterTimezone
					.fromString(store.getValue(Values.FILTER_TIMEZONE.getAddress()));
			if (filterTimezone.isPresent())
			{
				builder.setFilterTimezone(filterTimezone.get());
			}

			PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier
					.fromString(store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
			if (filterSystemIdentifier.isPresent())
			{
				builder.setFilterSystemIdentifier(filterSystemIdentifier);
			}

			return builder;
		}

		/**
		 * Absent parameters arrive as null and are wrapped as empty, so missing parameters keep
		 * the builder defaults. Parsing goes through the same fromString helpers as restore(),
		 * except that bounds are parsed as whole DateTime values.
		 */
		public static Builder fromHttpParameters(HttpParametersReader reader)
		{
			PbArguments.checkNotNull(reader, "reader");

			Builder builder = newInstance();

			PbOptional<AnmMonitorEventlogEntryTypeSet> filterByType = AnmMonitorEventlogEntryTypeSet
					.fromString(PbOptional.ofNullable(reader.getParameter("filterByType")));
			if (filterByType.isPresent())
			{
				builder.setFilterByType(filterByType.get());
			}

			// Kept as given. An empty parameter value becomes a present empty string and is not
			// treated as missing.
			PbOptional<String> filterByIdentifier = PbOptional.ofNullable(reader.getParameter("filterByIdentifier"));
			if (filterByIdentifier.isPresent())
			{
				builder.setFilterByIdentifier(filterByIdentifier);
			}

			PbOptional<String> filterByIdentifierExclude = PbOptional
					.ofNullable(reader.getParameter("filterByIdentifierExclude"));
			if (filterByIdentifierExclude.isPresent())
			{
				builder.setFilterByIdentifierExclude(filterByIdentifierExclude);
			}

			PbOptional<EventLogExportDateTimePeriod> filterDateTimePeriod = EventLogExportDateTimePeriod
					.fromString(PbOptional.ofNullable(reader.getParameter("filterDateTimePeriod")));
			if (filterDateTimePeriod.isPresent())
			{
				builder.setFilterDateTimePeriod(filterDateTimePeriod);
			}

			// Start and end are parsed on their own. A request may set just one bound, but the
			// export conversion drops a lone bound.
			PbOptional<DateTime> filterByDateTimeStart = DateTime
					.fromString(PbOptional.ofNullable(reader.getParameter("filterByDateTimeStart")));
			if (filterByDateTimeStart.isPresent())
			{
				builder.setFilterByDateTimeStart(filterByDateTimeStart.get());
			}

			PbOptional<DateTime> filterByDateTimeEnd = DateTime
					.fromString(PbOptional.ofNullable(reader.getParameter("filterByDateTimeEnd")));
			if (filterByDateTimeEnd.isPresent())
			{
				builder.setFilterByDateTimeEnd(filterByDateTimeEnd.get());
			}

			PbOptional<EventLogExportFilterTimezone> filterTimezone = EventLogExportFilterTimezone
					.fromString(PbOptional.ofNullable(reader.getParameter("filterTimezone")));
			if (filterTimezone.isPresent())
			{
				builder.setFilterTimezone(filterTimezone.get());
			}

			PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier
					.fromString(PbOptional.ofNullable(reader.getParameter("filterSystemIdentifier")));
			if (filterSystemIdentifier.isPresent())
			{
				builder.setFilterSystemIdentifier(filterSystemIdentifier);
			}

			return builder;
		}

		/**
		 * These mirror the filter's fields one to one. The constructors and setters keep each of
		 * them non-null.
		 */
		private AnmMonitorEventlogEntryTypeSet filterByType;
		private PbOptional<String> filterByIdentifier;
		private PbOptional<String> filterByIdentifierExclude;
		private PbOptional<EventLogExportDateTimePeriod> filterDateTimePeriod;
		private PbOptional<DateTime> filterByDateTimeStart;
		private PbOptional<DateTime> filterByDateTimeEnd;
		private EventLogExportFilterTimezone filterTimezone;
		private PbOptional<PbIdentifier> filterSystemIdentifier;

		/**
		 * The defaults are an empty type set, UTC and all optionals empty. DEFAULT_INSTANCE is
		 * built from exactly these values.
		 */
		private Builder()
		{
			this.filterByType = AnmMonitorEventlogEntryTypeSet.getEmptyInstance();
			this.filterByIdentifier = PbOptional.empty();
			this.filterByIdentifierExclude = PbOptional.empty();
			this.filterDateTimePeriod = PbOptional.empty();
			this.filterByDateTimeStart = PbOptional.empty();
			this.filterByDateTimeEnd = PbOptional.empty();
			this.filterTimezone = EventLogExportFilterTimezone.UTC;
			this.filterSystemIdentifier = PbOptional.empty();
		}

		/**
		 * Copies references only; the field values are shared with the source filter.
		 */
		private Builder(EventLogExportFilter source)
		{
			PbArguments.checkNotNull(source, "source");

			this.filterByType = source.filterByType;
			this.filterByIdentifier = source.filterByIdentifier;
			this.filterByIdentifierExclude = source.filterByIdentifierExclude;
			this.filterDateTimePeriod = source.filterDateTimePeriod;
			this.filterByDateTimeStart = source.filterByDateTimeStart;
			this.filterByDateTimeEnd = source.filterByDateTimeEnd;
			this.filterTimezone = source.filterTimezone;
			this.filterSystemIdentifier = source.filterSystemIdentifier;
		}

		public AnmMonitorEventlogEntryTypeSet getFilterByType()
		{
			return this.filterByType;
		}

		/**
		 * Replaces the whole set; it does not merge with the current set.
		 */
		public Builder setFilterByType(AnmMonitorEventlogEntryTypeSet filterByType)
		{
			PbArguments.checkNotNull(filterByType, "filterByType");

			this.filterByType = filterByType;
			return this;
		}

		public PbOptional<String> getFilterByIdentifier()
		{
			return this.filterByIdentifier;
		}

		public Builder setFilterByIdentifier(PbOptional<String> filterByIdentifier)
		{
			PbArguments.checkNotNull(filterByIdentifier, "filterByIdentifier");

			this.filterByIdentifier = filterByIdentifier;
			return this;
		}

		/**
		 * Optional.of rejects null, so passing a null string here fails. To clear the field, use
		 * the Optional overload with an empty value.
		 */
		public Builder setFilterByIdentifier(String filterByIdentifier)
		{
			return setFilterByIdentifier(PbOptional.of(filterByIdentifier));
		}

		public PbOptional<String> getFilterByIdentifierExclude()
		{
			return this.filterByIdentifierExclude;
		}

		public Builder setFilterByIdentifierExclude(PbOptional<String> filterByIdentifierExclude)
		{
			PbArguments.checkNotNull(filterByIdentifierExclude, "filterByIdentifierExclude");

			this.filterByIdentifierExclude = filterByIdentifierExclude;
			return this;
		}

		public Builder setFilterByIdentifierExclude(String filterByIdentifierExclude)
		{
			return setFilterByIdentifierExclude(PbOptional.of(filterByIdentifierExclude));
		}

		public PbOptional<EventLogExportDateTimePeriod> getFilterDateTimePeriod()
		{
			return this.filterDateTimePeriod;
		}

		public Builder setFilterDateTimePeriod(PbOptional<EventLogExportDateTimePeriod> filterDateTimePeriod)
		{
			PbArguments.checkNotNull(filterDateTimePeriod, "filterDateTimePeriod");

			this.filterDateTimePeriod = filterDateTimePeriod;
			return this;
		}

		/**
		 * Setting a period leaves any explicit bounds in place. Both end up in the built filter,
		 * and the period wins only at export conversion.
		 */
		public Builder setFilterDateTimePeriod(EventLogExportDateTimePeriod filterDateTimePeriod)
		{
			return setFilterDateTimePeriod(PbOptional.of(filterDateTimePeriod));
		}

		public PbOptional<DateTime> getFilterByDateTimeStart()
		{
			return this.filterByDateTimeStart;
		}

		public Builder setFilterByDateTimeStart(PbOptional<DateTime> filterByDateTimeStart)
		{
			PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");

			this.filterByDateTimeStart = filterByDateTimeStart;
			return this;
		}

		/**
		 * Wraps with PbOptional.of. To clear the bound, pass an empty PbOptional to the other
		 * overload.
		 */
		public Builder setFilterByDateTimeStart(DateTime filterByDateTimeStart)
		{
			return setFilterByDateTimeStart(PbOptional.of(filterByDateTimeStart));
		}

		public PbOptional<DateTime> getFilterByDateTimeEnd()
		{
			return this.filterByDateTimeEnd;
		}

		public Builder setFilterByDateTimeEnd(PbOptional<DateTime> filterByDateTimeEnd)
		{
			PbArguments.checkNotNull(filterByDateTimeEnd, "filterByDateTimeEnd");

			this.filterByDateTimeEnd = filterByDateTimeEnd;
			return this;
		}

		public Builder setFilterByDateTimeEnd(DateTime filterByDateTimeEnd)
		{
			return setFilterByDateTimeEnd(PbOptional.of(filterByDateTimeEnd));
		}

		public EventLogExportFilterTimezone getFilterTimezone()
		{
			return this.filterTimezone;
		}

		/**
		 * No Optional overload exists, because the timezone is always present.
		 */
		public Builder setFilterTimezone(EventLogExportFilterTimezone filterTimezone)
		{
			PbArguments.checkNotNull(filterTimezone, "filterTimezone");

			this.filterTimezone = filterTimezone;
			return this;
		}

		public PbOptional<PbIdentifier> getFilterSystemIdentifier()
		{
			return this.filterSystemIdentifier;
		}

		public Builder setFilterSystemIdentifier(PbOptional<PbIdentifier> filterSystemIdentifier)
		{
			PbArguments.checkNotNull(filterSystemIdentifier, "filterSystemIdentifier");

			this.filterSystemIdentifier = filterSystemIdentifier;
			return this;
		}

		public Builder setFilterSystemIdentifier(PbIdentifier filterSystemIdentifier)
		{
			return setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
		}

		/**
		 * Creates a new filter on each call. The builder can go on being changed and built again
		 * without affecting filters already built.
		 */
		public EventLogExportFilter build()
		{
			return new EventLogExportFilter(this);
		}

		/**
		 * Shorthand that builds a throwaway filter and stores it, with the same omission rules as
		 * the filter's store().
		 */
		public PbStore store()
		{
			return build().store();
		}

		/**
		 * Builds a new filter on every call. The hash and equality therefore follow the current
		 * field values and are not stable while the builder is being changed.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof Builder))
			{
				return false;
			}
			Builder other = (Builder) obj;
			// Two builders are equal when the filters they would build now are equal, whatever
			// their history of setter calls.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	/**
	 * Declares no constants; only Values is used for store addresses.
	 */
	private enum Stores implements PbStoreField
	{
		;

		private final PbStoreAddress address;

		/**
		 * Runs only for declared constants, so as declared it never runs.
		 */
		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * These names are the keys persisted in the store. Renaming one makes previously stored
	 * filters lose that field on restore.
	 */
	private enum Values implements PbStoreField
	{

		/**
		 * Each key matches its HTTP parameter name, apart from the date and time keys, which
		 * differ because bounds are stored as split date and time strings.
		 */
		FILTER_BY_TYPE("filterByType"),
		FILTER_BY_IDENTIFIER("filterByIdentifier"),
		FILTER_BY_IDENTIFIER_EXCLUDE("filterByIdentifierExclude"),
		FILTER_DATE_TIME_PERIOD("filterDateTimePeriod"),
		/**
		 * Bounds use separate date and time keys. restore reads the time key only after the date
		 * key parses.
		 */
		FILTER_BY_DATE_START("filterByDateStart"),
		FILTER_BY_DATE_END("filterByDateEnd"),
		FILTER_BY_START_TIME("filterByStartTime"),
		FILTER_BY_END_TIME("filterByEndTime"),
		FILTER_TIMEZONE("filterTimezone"),
		FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier");

		private final PbStoreAddress address;

		/**
		 * Each address is created once, when the enum class is initialised, and reused by every
		 * store and restore call.
		 */
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * Built from an unmodified builder, so it equals any filter that was built without setting a
	 * field.
	 */
	private static final EventLogExportFilter DEFAULT_INSTANCE = new EventLogExportFilter(Builder.newInstance());
}
