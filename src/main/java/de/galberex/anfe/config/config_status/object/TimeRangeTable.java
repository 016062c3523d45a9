/*
 * Holds the time-range records of a config status table and builds new ones. On the table side,
 * traverse reports each time range not yet visited and goes no further. The Builder creates
 * records under fresh UUID names: the graph variants also set metadata from ObjectGraphOptions,
 * while the detached Optional variant sets none. Both use the default options when there is no
 * timezone, or else a config holding only the timezone. Removing or renaming a time range edits
 * condition rule operands through the table builder kept by the base class.
 */
package de.galberex.anfe.config.config_status.object;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.time_range.TimeRangeAnynodefeMetaData;
import de.galberex.anfe.config.time_range.TimeRangeOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbTimezone.Iana;

import java.util.HashSet;

/**
 * Table of time ranges; a time range links to no other object, so traversal visits only itself.
 */
public final class TimeRangeTable extends ConfigStatusSortObjectTable<TimeRange> {

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Reuses the record type's sort, so the table and its Builder both report the sort of the
	 * records they hold.
	 */
	public static final PbSort SORT = TimeRange.SORT;

	/**
	 * Taken from the record type and returned unchanged by getCsStatusItemNameAndTypes.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = TimeRange.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * Private, so instances come only from Builder.build, which passes itself here together with
	 * the whole table.
	 */
	private TimeRangeTable(final ConfigStatusObjectTable table, final Builder builder) {
		super(table, builder);
	}

	@Override
	public void traverse(final TimeRange object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {

		checkNotNull(object, "object");
		checkNotNull(parent, "parent");
		checkNotNull(visitedObjects, "visitedObjects");
		checkNotNull(visitor, "visitor");

		// Already-visited time ranges are skipped, so each is reported to the visitor at most
		// once.
		if (!visitedObjects.contains(object.getName())) {

			// The name is added before the visitor runs, so a visitor that calls traverse again
			// for this range returns at once without a second visit.
			visitedObjects.add(object.getName());
			visitor.visit(parent, object);

		}

	}

	@Override
	Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
		// The Builder gets this table as its source and is bound to the given table builder; later
		// edits go through that builder, not through this table.
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends ConfigStatusSortObjectTable.Builder<TimeRange> {

		static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final TimeRangeTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final TimeRangeTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public TimeRange createGraph(final ObjectGraphOptions options) {
			// Without a timezone the shared default options are used instead of building a config.
			return createGraph(options, PbOptional.empty());
		}

		public TimeRange createGraph(final ObjectGraphOptions options, final de.galberex.pb.PbTimezone.Iana timezone) {
			return createGraph(options, PbOptional.of(timezone));
		}

		/**
		 * Only the timezone is set in a non-default config; every other option keeps its builder
		 * default.
		 */
		public TimeRange createGraph(final ObjectGraphOptions options, final PbOptional<de.galberex.pb.PbTimezone.Iana> timezone) {
			checkNotNull(options, "options");

			// For example, an empty timezone keeps the shared default instance as is, while a
			// present timezone yields a newly built config with only setTimezone applied.
			TimeRangeOptions config = TimeRangeOptions.getDefaultInstance();
			if (timezone.isPresent()) {
				config = TimeRangeOptions.Builder.newInstance()
						.setTimezone(timezone.get())
						.build();
			}

			// Every call gets a new UUID name, so two calls with identical options give two
			// distinct records that never clash on name.
			final TimeRange object = TimeRange.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							TimeRangeAnynodefeMetaData.Builder.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.setConfig(config)
					.build();
			// The record is registered in this builder before it is returned, so the caller holds
			// the same instance that was stored.
			add(object);
			return object;
		}

		@Override
		public TimeRange createDetached(final String comment, final boolean visible, final boolean enabled) {
			// Goes through the Optional overload, so no metadata is set.
			return createDetached(comment, visible, enabled, PbOptional.empty());
		}

		/**
		 * Unlike the other createDetached overloads, this delegates to createGraph, so it also
		 * sets metadata with the options' default generatedBy.
		 */
		public TimeRange createDetached(final String comment, final boolean visible, final boolean enabled,
				final de.galberex.pb.PbTimezone.Iana timezone) {
			return createGraph(
					ObjectGraphOptions.Builder.newInstance()
							.setComment(comment)
							.setVisible(visible)
							.setEnabled(enabled)
							.build(),
					PbOptional.of(timezone));
		}

		/**
		 * Mirrors createGraph's config choice but sets no metadata.
		 */
		public TimeRange createDetached(final String comment, final boolean visible, final boolean enabled,
				final PbOptional<de.galberex.pb.PbTimezone.Iana> timezone) {
			// Only the comment is checked here, since this overload sets it directly instead of
			// going through ObjectGraphOptions.
			checkNotNull(comment, "comment");
			TimeRangeOptions config = TimeRangeOptions.getDefaultInstance();
			if (timezone.isPresent()) {
				config = TimeRangeOptions.Builder.newInstance()
						.setTimezone(timezone.get())
						.build();
			}
			// Same record shape as in createGraph, minus the setAnynodefeMetaData step; name,
			// comment, flags and config are set the same way.
			final TimeRange object = TimeRange.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.setConfig(config)
					.build();
			add(object);
			return object;
		}

		/**
		 * Only condition rule operands, plain and hysteresis, A and B, can name a time range.
		 */
		@Override
		public void removeReferences(final CsObjectRecordName objectName) {
			// Each call passes the removed name to one operand site of the condition rules: plain
			// A, plain B, hysteresis A, hysteresis B.
			tableBuilder.conditions()
					.removeRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions()
					.removeRulesetRulesOperandBObjectName(objectName);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandBObjectName(objectName);
		}

		/**
		 * Same four reference sites as removeReferences, rewritten from oldName to newName.
		 */
		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Both names are wrapped as present optionals because the condition replace methods
			// take optionals; a rename therefore always writes newName and never clears an
			// operand.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		@Override
		TimeRangeTable build(final ConfigStatusObjectTable table) {
			// Hands this builder to the private constructor, binding the new table to the whole
			// table that is being built.
			return new TimeRangeTable(table, this);
		}
	}
}
