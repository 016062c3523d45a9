/*
 * Collects every setting of a call history export wizard into one immutable value. Values enter
 * through the Builder, which starts from fixed defaults, from a copy of an existing instance, or
 * from a PbStore read back by restore. build passes the Builder to the private constructor, which
 * copies each field once. An instance can be written to a PbStore through store, using the key
 * strings of the Values and Stores enums, and read back later. toExportOptionsBuilder turns it
 * into API export options by joining the tags into one string and picking either the custom
 * template text or one generated from the field list. equals and hashCode cover every field and
 * cache the hash, while the Builder's equals, hashCode, store and toString all work on a freshly
 * built instance.
 */
package de.galberex.anfe.api.call_history.export.wizard;

import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportCallResultSetMappingUtils;
import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportDateTimePeriod;
import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportOptions;
import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportPrioritySetMappingUtils;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorPrioritySet;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResultSet;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilterNumberMode;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagSet;

/**
 * An immutable set of call history export wizard settings. It stores and restores itself through a
 * Store and converts into API export options. Instances come only from Builder, and no field is
 * ever null.
 */
public final class CallHistoryExportWizardOptions {

    /**
     * The default column set for generated templates, built once and shared by every Builder. The
     * order added here is the order of the list.
     */
    private static final PredefinedTemplateFieldList PREDEFINED_TEMPLATE_FIELDS_DEFAULT;
    static {
        // The list builder lives only in this block, and only the finished list is kept. Adding or
        // removing a line here changes the default for every new Builder and for every restored
        // Store that has no nested field list.
        final PredefinedTemplateFieldList.Builder fieldListBuilder = PredefinedTemplateFieldList.Builder.newInstance();
        fieldListBuilder.add(PredefinedTemplateField.SESSION_START_DATE_TIME);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_DURATION);
        fieldListBuilder.add(PredefinedTemplateField.INCOMING_CALL_NODE);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_ROUTE);
        fieldListBuilder.add(PredefinedTemplateField.OUTGOING_CALL_NODE);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_INBOUND_SOURCE_DIAL_STRING);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_INBOUND_DESTINATION_DIAL_STRING);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_OUTBOUND_SOURCE_DIAL_STRING);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_OUTBOUND_DESTINATION_DIAL_STRING);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_RESULT);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_PRIORITY);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_SYSTEM_IDENTIFIER);
        fieldListBuilder.add(PredefinedTemplateField.SESSION_SESSION_IDENTIFIER);
        // The built list is shared by reference from here on: the default instance, each fresh
        // Builder and each copy that keeps the default all point to this one object.
        PREDEFINED_TEMPLATE_FIELDS_DEFAULT = fieldListBuilder.build();
    }

    /**
     * Built with every Builder default. The Builder class must be initialized before this line
     * runs, and the default field list above must already be set because the constructor reads it.
     */
    private static final CallHistoryExportWizardOptions DEFAULT_INSTANCE = new CallHistoryExportWizardOptions(Builder.newInstance());

    /**
     * Returns the same object on every call. newBuilder on it yields a Builder holding exactly the
     * constructor defaults, the same as Builder.newInstance.
     */
    public static CallHistoryExportWizardOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Rebuilds options from a Store written by store. Missing or unparsable entries fall back to
     * the Builder defaults.
     */
    public static CallHistoryExportWizardOptions restore(final PbStore store) {
        // Builder.restore begins from a default Builder and overwrites only the keys it can read.
        // It then builds once, so a null store fails its check before anything is read.
        return Builder.restore(store).build();
    }

    // @formatter:off
    private CallHistoryExportWizardOptions(final Builder builder) {
        // The builder is read here but not kept, so calling setters on it after build leaves this
        // instance untouched.
        PbArguments.checkNotNull(builder, "builder");

        // Each assignment mirrors one Builder field. A new setting needs a line here and in the
        // copying Builder constructor, store, Builder.restore, hashCode and equals, and in
        // toExportOptionsBuilder if the export should see it.
        this.filterDateTimeStart = builder.filterDateTimeStart;
        this.filterDateTimeEnd = builder.filterDateTimeEnd;
        this.filterDateTimePeriod = builder.filterDateTimePeriod;
        this.filterCount = builder.filterCount;
        this.filterNode = builder.filterNode;
        this.filterRoute = builder.filterRoute;
        this.filterNumber = builder.filterNumber;
        this.filterByNumberMode = builder.filterByNumberMode;
        this.filterUseEndtime  = builder.filterUseEndtime;
        this.filterTagSet = builder.filterTagSet;
        this.filterDurationGreater = builder.filterDurationGreater;
        this.filterDurationLess = builder.filterDurationLess;
        this.systemIdentifier = builder.systemIdentifier;
        this.filterResult = builder.filterResult;
        this.filterPriority = builder.filterPriority;

        // The seven concealed counts are copied without checks, like every other field here. The
        // Builder setters have already rejected null for each one.
        this.concealedSourceDialStringChars = builder.concealedSourceDialStringChars;
        this.concealedDestinationDialStringChars = builder.concealedDestinationDialStringChars;
        this.concealedAssertedDialStringChars = builder.concealedAssertedDialStringChars;
        this.concealedReferrerDialStringChars = builder.concealedReferrerDialStringChars;
        this.concealedFirstRedirectDialStringChars = builder.concealedFirstRedirectDialStringChars;
        this.concealedLastRedirectDialStringChars = builder.concealedLastRedirectDialStringChars;
        this.concealedElinDialStringChars = builder.concealedElinDialStringChars;

        // The field list, placeholder and predefined choice shape the export only when the choice
        // is not CUSTOM. The template string shapes it only when the choice is CUSTOM.
        this.predefinedTemplateFields = builder.predefinedTemplateFields;
        this.predefinedTemplateMissingValuePlaceholder = builder.predefinedTemplateMissingValuePlaceholder;
        this.predefinedTemplate = builder.predefinedTemplate;
        this.template = builder.template;

        this.filename = builder.filename;
        this.charset = builder.charset;
    }
    // @formatter:on

    private final PbOptional<DateTime> filterDateTimeStart;
    /**
     * Start, end and period are independent. This class sets, stores and exports each one on its
     * own and places no constraint between them.
     */
    private final PbOptional<DateTime> filterDateTimeEnd;
    private final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod;
    /**
     * Written to the Store as a plain int through intValue and read back through
     * PbIntPositive.fromInt. A value that fromInt rejects leaves the Builder default in place.
     */
    private final PbIntPositive filterCount;
    /**
     * An empty optional means no node filter. When present, it is written under its own key and
     * parsed back with PbNotEmptyString.fromString, as the route is.
     */
    private final PbOptional<PbNotEmptyString> filterNode;
    private final PbOptional<PbNotEmptyString> filterRoute;
    /**
     * A plain string rather than an optional, so the empty string is the unset value. store relies
     * on this and skips writing an empty number.
     */
    private final String filterNumber;
    /**
     * Never empty. The default is CONTAINS, and store writes the mode on every call, even when it
     * is the default.
     */
    private final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
    /**
     * Handed to the export builder as setFilterUseEndDateTime. Only a true value gets a key in the
     * Store.
     */
    private final boolean filterUseEndtime;
    /**
     * The empty tag set is the default and means no tag filter. toExportOptionsBuilder then sets
     * no tag string at all.
     */
    private final PbTagSet filterTagSet;
    /**
     * Lower and upper duration bounds are separate optionals. Each is written as a plain int and
     * restored through PbIntUnsigned.fromInt, so either can exist without the other.
     */
    private final PbOptional<PbIntUnsigned> filterDurationGreater;
    private final PbOptional<PbIntUnsigned> filterDurationLess;
    /**
     * Present only when a system identifier filter was chosen. It is parsed back with
     * PbIdentifier.fromString on restore.
     */
    private final PbOptional<PbIdentifier> systemIdentifier;
    /**
     * An empty set is the default and is not written. For export, both this set and the priority
     * set go through their mapping utilities rather than being passed as they are.
     */
    private final AnmMonitorCallHistoryCallResultSet filterResult;
    private final AnmMonitorPrioritySet filterPriority;

    /**
     * Unsigned counts, so zero is valid and is the Builder default. store writes all seven
     * unconditionally.
     */
    private final PbIntUnsigned concealedSourceDialStringChars;
    private final PbIntUnsigned concealedDestinationDialStringChars;
    private final PbIntUnsigned concealedAssertedDialStringChars;
    private final PbIntUnsigned concealedReferrerDialStringChars;
    private final PbIntUnsigned concealedFirstRedirectDialStringChars;
    private final PbIntUnsigned concealedLastRedirectDialStringChars;
    private final PbIntUnsigned concealedElinDialStringChars;

    /**
     * Consulted only when predefinedTemplate is not CUSTOM, to generate the template text. In a
     * Store it lives as a nested Store, not as a plain value.
     */
    private final PredefinedTemplateFieldList predefinedTemplateFields;
    /**
     * Handed to createTemplate together with the field list. An empty string is the default.
     */
    private final String predefinedTemplateMissingValuePlaceholder;
    /**
     * CUSTOM selects the raw template string. Any other constant makes toExportOptionsBuilder call
     * its createTemplate method.
     */
    private final PredefinedTemplate predefinedTemplate;
    /**
     * Raw template text used verbatim for CUSTOM. It is kept and stored even while another
     * template is selected.
     */
    private final String template;
    /**
     * Defaults to export.txt and is written to the Store on every store call, even when empty.
     */
    private final String filename;
    /**
     * Empty means no charset chosen here. The optional is passed unchanged to setCharset on the
     * export builder.
     */
    private final PbOptional<String> charset;

    /**
     * Cached result of hashCode. Zero means "not yet computed". It takes no part in equals except
     * as the early-out shortcut there.
     */
    private int hash;

    public PbOptional<DateTime> getFilterDateTimeStart() {
        return filterDateTimeStart;
    }

    public PbOptional<DateTime> getFilterDateTimeEnd() {
        return filterDateTimeEnd;
    }

    public PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> getFilterDateTimePeriod() {
        return filterDateTimePeriod;
    }

    /**
     * Yields Integer.MAX_VALUE, wrapped as PbIntPositive, when no count was ever set.
     */
    public PbIntPositive getFilterCount() {
        return filterCount;
    }

    public PbOptional<PbNotEmptyString> getFilterNode() {
        return filterNode;
    }

    public PbOptional<PbNotEmptyString> getFilterRoute() {
        return filterRoute;
    }

    /**
     * Returns the empty string when no number filter is set, never null.
     */
    public String getFilterNumber() {
        return filterNumber;
    }

    public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
        return filterByNumberMode;
    }

    public boolean isFilterUseEndtime() {
        return filterUseEndtime;
    }

    /**
     * May be the empty set, which callers should read as no tag filter.
     */
    public PbTagSet getFilterTagSet() {
        return filterTagSet;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
        return filterDurationGreater;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationLess() {
        return filterDurationLess;
    }

    public PbOptional<PbIdentifier> getSystemIdentifier() {
        return systemIdentifier;
    }

    public AnmMonitorCallHistoryCallResultSet getFilterResult() {
        return filterResult;
    }

    public AnmMonitorPrioritySet getFilterPriority() {
        return filterPriority;
    }

    public PbIntUnsigned getConcealedSourceDialStringChars() {
        return concealedSourceDialStringChars;
    }

    public PbIntUnsigned getConcealedDestinationDialStringChars() {
        return concealedDestinationDialStringChars;
    }

    public PbIntUnsigned getConcealedAssertedDialStringChars() {
        return concealedAssertedDialStringChars;
    }

    public PbIntUnsigned getConcealedReferrerDialStringChars() {
        return concealedReferrerDialStringChars;
    }

    public PbIntUnsigned getConcealedFirstRedirectDialStringChars() {
        return concealedFirstRedirectDialStringChars;
    }

    public PbIntUnsigned getConcealedLastRedirectDialStringChars() {
        return concealedLastRedirectDialStringChars;
    }

    public PbIntUnsigned getConcealedElinDialStringChars() {
        return concealedElinDialStringChars;
    }

    /**
     * Returns the shared default list unless a setter or restore replaced it.
     */
    public PredefinedTemplateFieldList getPredefinedTemplateFields() {
        return predefinedTemplateFields;
    }

    public String getPredefinedTemplateMissingValuePlaceholder() {
        return predefinedTemplateMissingValuePlaceholder;
    }

    /**
     * When this returns CUSTOM, the field list and placeholder have no effect on export.
     */
    public PredefinedTemplate getPredefinedTemplate() {
        return predefinedTemplate;
    }

    /**
     * Returned even when another template is selected, although export then ignores it.
     */
    public String getTemplate() {
        return template;
    }

    public String getFilename() {
        return filename;
    }

    public PbOptional<String> getCharset() {
        return charset;
    }

    /**
     * Serializes these options into a Store that restore can read back. Optional values, empty
     * strings, empty sets, an empty field list and a false end-time flag are left out rather than
     * written as empty entries. On restore, a missing key keeps the Builder default, so such
     * omissions rely on those defaults matching the omitted value.
     */
    public PbStore store() {
        // A fresh Store builder is made on each call, so repeated calls return separate Stores
        // with the same content.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent start adds no key. restore then keeps its own default for start, which is also
        // empty.
        if (filterDateTimeStart.isPresent()) {
            storeBuilder.setValue(Values.FILTER_DATE_TIME_START.getAddress(), filterDateTimeStart.get());
        }
        if (filterDateTimeEnd.isPresent()) {
            storeBuilder.setValue(Values.FILTER_DATE_TIME_END.getAddress(), filterDateTimeEnd.get());
        }
        if (filterDateTimePeriod.isPresent()) {
            storeBuilder.setValue(Values.FILTER_DATE_TIME_PERIOD.getAddress(), filterDateTimePeriod.get());
        }
        // The count is always written, even at its default. Restore accepts it only if
        // Increment.fromInt yields a value and otherwise keeps the default of Integer.MAX_VALUE.
        storeBuilder.setValueInt(Values.FILTER_COUNT.getAddress(), filterCount.intValue());

        // Node and route are written only when present. restore parses them back through
        // PbNotEmptyString.fromString, so a missing key leaves them empty.
        if (filterNode.isPresent()) {
            storeBuilder.setValue(Values.FILTER_NODE.getAddress(), filterNode.get());
        }
        if (filterRoute.isPresent()) {
            storeBuilder.setValue(Values.FILTER_ROUTE.getAddress(), filterRoute.get());
        }

        // An empty number filter is not written. Restore then falls back to the Builder default,
        // which is also the empty string.
        if (!filterNumber.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_NUMBER.getAddress(), filterNumber);
        }
        // The mode is written on every call, including CONTAINS, so its key is present in every
        // Store this method builds.
        storeBuilder.setValue(Values.FILTER_BY_NUMBER_MODE.getAddress(), filterByNumberMode);

        // Only true is written. A missing key restores as the Builder default of false.
        if (filterUseEndtime) {
            storeBuilder.setValueBool(Values.FILTER_USE_ENDTIME.getAddress(), filterUseEndtime);
        }

        // Tag sets are written in their encoded string form. Restore reads them back through the
        // matching decode.
        if (!filterTagSet.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_TAG_SET.getAddress(), filterTagSet.encode());
        }

        // Durations are written as plain ints. For example, a lower bound of 30 is stored as 30,
        // and PbIntUnsigned.fromInt turns it back into 30 on restore.
        if (filterDurationGreater.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_GREATER.getAddress(), filterDurationGreater.get().intValue());
        }
        if (filterDurationLess.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_LESS.getAddress(), filterDurationLess.get().intValue());
        }

        // Written only when present. restore reads it back through PbIdentifier.fromString.
        if (systemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.get());
        }

        // The set object itself goes to setValue, while restore reads a string and parses it with
        // AnmMonitorCallHistoryCallResultSet.fromString. The text that setValue writes must
        // therefore be a form that fromString accepts.
        if (!filterResult.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_RESULT.getAddress(), filterResult);
        }

        // Same pairing as the result set: setValue writes the set, and
        // AnmMonitorPrioritySet.fromString reads it back on restore.
        if (!filterPriority.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_PRIORITY.getAddress(), filterPriority);
        }

        // The concealed-character counts are always written, including zero, so a restore
        // reproduces each one exactly.
        storeBuilder.setValueInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.getAddress(), concealedSourceDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.getAddress(),
                concealedDestinationDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_ASSERTED_DIAL_STRING_CHARS.getAddress(), concealedAssertedDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_REFERRER_DIAL_STRING_CHARS.getAddress(), concealedReferrerDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS.getAddress(),
                concealedFirstRedirectDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS.getAddress(),
                concealedLastRedirectDialStringChars.intValue());
        storeBuilder.setValueInt(Values.CONCEALED_ELIN_DIAL_STRING_CHARS.getAddress(), concealedElinDialStringChars.intValue());

        // An empty field list is left out. On restore, the default field list is used in its
        // place.
        if (!predefinedTemplateFields.isEmpty()) {
            // The field list is stored as a nested Store under its own address in the Stores enum,
            // not as a plain value.
            storeBuilder.setStore(Stores.PREDEFINED_TEMPLATE_FIELDS.getAddress(), predefinedTemplateFields.store());
        }
        // Placeholder, predefined template, template and file name are written even when empty or
        // at their defaults, so these four keys are in every Store built here.
        storeBuilder.setValue(Values.PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER.getAddress(), predefinedTemplateMissingValuePlaceholder);
        // The enum is written through setValue and read back by PredefinedTemplate.fromString. A
        // name fromString does not recognize makes restore keep CUSTOM.
        storeBuilder.setValue(Values.PREDEFINED_TEMPLATE.getAddress(), predefinedTemplate);
        storeBuilder.setValue(Values.TEMPLATE.getAddress(), template);

        storeBuilder.setValue(Values.FILENAME.getAddress(), filename);
        // Charset is the only output-side value that may be left out.
        if (charset.isPresent()) {
            storeBuilder.setValue(Values.CHARSET.getAddress(), charset.get());
        }

        // The finished Store shares no state with this instance beyond the values written into it.
        return storeBuilder.build();
    }

    /**
     * Maps these wizard options onto an API export options builder. Most values pass straight
     * through, the result and priority sets are converted by their mapping utilities, and the tag
     * set and template are derived below. The caller may adjust the returned builder before
     * building.
     */
    public AnynodefeApiCallHistoryExportOptions.Builder toExportOptionsBuilder(final PbOptional<AnynodefeBackendName> backendName,
            final PredefinedTemplate.FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
        // @formatter:off
        final AnynodefeApiCallHistoryExportOptions.Builder builder = AnynodefeApiCallHistoryExportOptions.Builder.newInstance();
        // The backend name is the only value that comes from the caller rather than from these
        // options. Every other setter receives a field of this instance.
        builder
            .setBackendName(backendName)
            .setFilterDateTimeStart(filterDateTimeStart)
            .setFilterDateTimeEnd(filterDateTimeEnd)
            .setFilterDateTimePeriod(filterDateTimePeriod)
            .setFilterCount(filterCount)
            .setFilterNode(filterNode)
            .setFilterRoute(filterRoute)
            .setFilterNumber(filterNumber)
            .setFilterByNumberMode(filterByNumberMode)
            .setFilterUseEndDateTime(filterUseEndtime)
            .setFilterDurationGreater(filterDurationGreater)
            .setFilterDurationLess(filterDurationLess)
            .setSystemIdentifier(systemIdentifier)
            .setFilterResult(AnynodefeApiCallHistoryExportCallResultSetMappingUtils.from(filterResult))
            .setFilterPriority(AnynodefeApiCallHistoryExportPrioritySetMappingUtils.from(filterPriority))
            .setConcealedSourceDialStringChars(concealedSourceDialStringChars)
            .setConcealedDestinationDialStringChars(concealedDestinationDialStringChars)
            .setConcealedAssertedDialStringChars(concealedAssertedDialStringChars)
            .setConcealedReferrerDialStringChars(concealedReferrerDialStringChars)
            .setConcealedFirstRedirectDialStringChars(concealedFirstRedirectDialStringChars)
            .setConcealedLastRedirectDialStringChars(concealedLastRedirectDialStringChars)
            .setConcealedElinDialStringChars(concealedElinDialStringChars)
            .setFilename(filename)
            .setCharset(charset)
        ;
        // @formatter:on

        if (!filterTagSet.isEmpty()) {
            // Tags are joined with a single comma and no spaces. For example, tags a, b and c
            // become "a,b,c". The export builder receives nothing for an empty tag set, so the
            // flag-based loop never runs with zero tags.
            final StringBuilder filterTagSetStringBuilder = new StringBuilder();
            // Skips the separator before the first tag, so the string never starts or ends with a
            // comma.
            boolean firstTag = true;
            // The order of tags in the joined string follows the iteration order of PbTagSet.
            for (final PbTag tag : filterTagSet) {
                if (firstTag) {
                    firstTag = false;
                } else {
                    // Runs before every tag except the first. For three tags this adds exactly two
                    // commas.
                    filterTagSetStringBuilder.append(",");
                }
                // append with an object uses its string form, so each tag appears as PbTag prints
                // itself.
                filterTagSetStringBuilder.append(tag);
            }
            // This comma-joined text is a different form from the encode output that store writes.
            // Only this joined form reaches the export builder.
            builder.setFilterTagSet(filterTagSetStringBuilder.toString());
        }

        // A CUSTOM template is passed through verbatim. Any other choice generates the template
        // text from the field list, the placeholder and the display-name lookup, and the stored
        // template string is then ignored for export.
        if (predefinedTemplate == PredefinedTemplate.CUSTOM) {
            builder.setTemplate(template);
        } else {
            // The display-name lookup is used only on this branch. With CUSTOM selected it is
            // passed in but never consulted here.
            builder.setTemplate(predefinedTemplate.createTemplate(predefinedTemplateFields, predefinedTemplateMissingValuePlaceholder,
                    fieldDisplayNameLookupInterface));
        }

        // Returned unbuilt, so a caller can still override values, such as the template or file
        // name, before calling build.
        return builder;

    }

    /**
     * The same as toExportOptionsBuilder followed by build, for callers that need no further
     * changes.
     */
    public AnynodefeApiCallHistoryExportOptions toExportOptions(final PbOptional<AnynodefeBackendName> backendName,
            final PredefinedTemplate.FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
        // Builds straight away. Each call generates the template again when a predefined one is
        // selected.
        return toExportOptionsBuilder(backendName, fieldDisplayNameLookupInterface).build();
    }

    /**
     * Returns a Builder holding this instance's values. Changes to it never affect this instance.
     */
    public Builder newBuilder() {
        // The copy starts equal to this instance. Its setters only replace references, so this
        // instance's objects stay as they are.
        return Builder.copyOf(this);
    }

    /**
     * Caches the combined hash of all the fields, in the same order that equals compares them.
     */
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field. A computed value of 0 is
        // indistinguishable from "not computed", so such an instance rehashes on every call. The
        // fields are all final, so concurrent callers can only race to write the same value.
        int result = hash;
        // A nonzero cache is returned at once. The fields it came from are final, so it cannot go
        // stale.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fields are combined in declaration order with the usual multiplier of 31. Every
            // field that equals compares must also be hashed here.
            result = prime * result + filterDateTimeStart.hashCode();
            // Each step multiplies the running value by 31 and adds one field's hash. For example,
            // with a running value of 38 and a field hash of 2, the next value is 31 * 38 + 2 =
            // 1180. Larger sums wrap around silently in int arithmetic.
            result = prime * result + filterDateTimeEnd.hashCode();
            result = prime * result + filterDateTimePeriod.hashCode();
            result = prime * result + filterCount.hashCode();
            result = prime * result + filterNode.hashCode();
            result = prime * result + filterRoute.hashCode();
            result = prime * result + filterNumber.hashCode();
            result = prime * result + filterByNumberMode.hashCode();
            // Booleans.hashCode turns the flag into an int so it can join the same running sum as
            // the object fields.
            result = prime * result + Booleans.hashCode(filterUseEndtime);
            result = prime * result + filterTagSet.hashCode();
            result = prime * result + filterDurationGreater.hashCode();
            result = prime * result + filterDurationLess.hashCode();
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + filterResult.hashCode();
            result = prime * result + filterPriority.hashCode();
            result = prime * result + concealedSourceDialStringChars.hashCode();
            result = prime * result + concealedDestinationDialStringChars.hashCode();
            result = prime * result + concealedAssertedDialStringChars.hashCode();
            result = prime * result + concealedReferrerDialStringChars.hashCode();
            result = prime * result + concealedFirstRedirectDialStringChars.hashCode();
            result = prime * result + concealedLastRedirectDialStringChars.hashCode();
            result = prime * result + concealedElinDialStringChars.hashCode();
            // The field list is hashed even when CUSTOM makes it irrelevant to export, which
            // matches equals.
            result = prime * result + predefinedTemplateFields.hashCode();
            result = prime * result + predefinedTemplateMissingValuePlaceholder.hashCode();
            result = prime * result + predefinedTemplate.hashCode();
            result = prime * result + template.hashCode();
            result = prime * result + filename.hashCode();
            result = prime * result + charset.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Compares every field that hashCode uses, so two equal instances always produce equal hashes.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null.
        if (!(obj instanceof CallHistoryExportWizardOptions)) {
            return false;
        }
        // The cast is safe because the class is final and the instanceof check above has passed.
        final CallHistoryExportWizardOptions other = (CallHistoryExportWizardOptions) obj;
        // Both hashes are cached only after hashCode has run, and zero means "not computed yet".
        // So this shortcut applies only when both sides have been hashed. Two equal instances
        // always hash alike, which means differing cached hashes prove inequality without the
        // field-by-field checks below.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Checks run in declaration order and stop at the first difference. Each call is made on
        // this instance's own field, which the Builder setters keep non-null.
        if (!filterDateTimeStart.equals(other.filterDateTimeStart)) {
            return false;
        }
        if (!filterDateTimeEnd.equals(other.filterDateTimeEnd)) {
            return false;
        }
        if (!filterDateTimePeriod.equals(other.filterDateTimePeriod)) {
            return false;
        }
        if (!filterCount.equals(other.filterCount)) {
            return false;
        }
        if (!filterNode.equals(other.filterNode)) {
            return false;
        }
        if (!filterRoute.equals(other.filterRoute)) {
            return false;
        }
        if (!filterNumber.equals(other.filterNumber)) {
            return false;
        }
        if (!filterByNumberMode.equals(other.filterByNumberMode)) {
            return false;
        }
        // The flag is primitive, so it is compared with != rather than equals.
        if (filterUseEndtime != other.filterUseEndtime) {
            return false;
        }
        if (!filterTagSet.equals(other.filterTagSet)) {
            return false;
        }
        if (!filterDurationGreater.equals(other.filterDurationGreater)) {
            return false;
        }
        if (!filterDurationLess.equals(other.filterDurationLess)) {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!filterResult.equals(other.filterResult)) {
            return false;
        }
        if (!filterPriority.equals(other.filterPriority)) {
            return false;
        }
        if (!concealedSourceDialStringChars.equals(other.concealedSourceDialStringChars)) {
            return false;
        }
        if (!concealedDestinationDialStringChars.equals(other.concealedDestinationDialStringChars)) {
            return false;
        }
        if (!concealedAssertedDialStringChars.equals(other.concealedAssertedDialStringChars)) {
            return false;
        }
        if (!concealedReferrerDialStringChars.equals(other.concealedReferrerDialStringChars)) {
            return false;
        }
        if (!concealedFirstRedirectDialStringChars.equals(other.concealedFirstRedirectDialStringChars)) {
            return false;
        }
        if (!concealedLastRedirectDialStringChars.equals(other.concealedLastRedirectDialStringChars)) {
            return false;
        }
        if (!concealedElinDialStringChars.equals(other.concealedElinDialStringChars)) {
            return false;
        }
        // Template fields are compared even when they have no effect on export. Two CUSTOM
        // instances that differ only in their unused field lists are unequal.
        if (!predefinedTemplateFields.equals(other.predefinedTemplateFields)) {
            return false;
        }
        if (!predefinedTemplateMissingValuePlaceholder.equals(other.predefinedTemplateMissingValuePlaceholder)) {
            return false;
        }
        if (!predefinedTemplate.equals(other.predefinedTemplate)) {
            return false;
        }
        if (!template.equals(other.template)) {
            return false;
        }
        if (!filename.equals(other.filename)) {
            return false;
        }
        if (!charset.equals(other.charset)) {
            return false;
        }
        // Reached only when all fields match.
        return true;
    }

    /**
     * The text uses the same keys as store, so optionals that are absent and other omitted values
     * do not appear in it.
     */
    @Override
    public String toString() {
        // The text form is the serialized Store. Every call builds a new Store, so this is not
        // cheap for frequent logging.
        return store().toString();
    }

    /**
     * A mutable builder for the options. Every setter rejects null and returns this for chaining.
     * Overloads taking a plain value wrap it in Optional.of, and those taking an int go through
     * Increment.valueOf or Count.valueOf.
     */
    public static final class Builder {

        /**
         * Starts from the defaults set in the private no-argument constructor.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the copying constructor before any field is read.
         */
        public static Builder copyOf(final CallHistoryExportWizardOptions source) {
            return new Builder(source);
        }

        // @formatter:off
        public static Builder restore(final PbStore store) {
            // Checked before any value is read, so a null store throws rather than yielding
            // defaults.
            PbArguments.checkNotNull(store, "store");

            // Starting from a default Builder lets each block below skip its setter when a key is
            // missing or fails to parse. Each block has its own braces so its local can reuse the
            // field's name.
            final Builder builder = newInstance();

            {
                // DateTime.fromString takes the Optional straight from the store, so a missing key
                // and an unparsable value both end up as empty.
                final PbOptional<DateTime> filterDateTimeStart = DateTime.fromString(store.getValue(Values.FILTER_DATE_TIME_START.getAddress()));
                if (filterDateTimeStart.isPresent()) {
                    builder.setFilterDateTimeStart(filterDateTimeStart.get());
                }
            }

            {
                // Passes the optional itself to the overload that takes an optional. The start
                // block above unwraps with get instead, and both end with a present value in the
                // Builder.
                final PbOptional<DateTime> filterDateTimeEnd = DateTime.fromString(store.getValue(Values.FILTER_DATE_TIME_END.getAddress()));
                if (filterDateTimeEnd.isPresent()) {
                    builder.setFilterDateTimeEnd(filterDateTimeEnd);
                }
            }

            {
                // A period name that fromString rejects leaves the default of TODAY in place.
                final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod = AnynodefeApiCallHistoryExportDateTimePeriod.fromString(store.getValue(Values.FILTER_DATE_TIME_PERIOD.getAddress()));
                if (filterDateTimePeriod.isPresent()) {
                    builder.setFilterDateTimePeriod(filterDateTimePeriod);
                }
            }

            {
                // Increment.fromInt returns empty for a missing value or one it rejects. The
                // default of Integer.MAX_VALUE then stays.
                final PbOptional<PbIntPositive> filterCount = PbIntPositive.fromInt(store.getValueInt(Values.FILTER_COUNT.getAddress()));
                if (filterCount.isPresent()) {
                    builder.setFilterCount(filterCount.get());
                }
            }

            {
                // PbNotEmptyString.fromString yields an optional, so a missing key or one it
                // rejects leaves no node filter.
                final PbOptional<PbNotEmptyString> filterNode = PbNotEmptyString.fromString(store.getValue(Values.FILTER_NODE.getAddress()));
                if (filterNode.isPresent()) {
                    builder.setFilterNode(filterNode);
                }
            }

            {
                final PbOptional<PbNotEmptyString> filterRoute = PbNotEmptyString.fromString(store.getValue(Values.FILTER_ROUTE.getAddress()));
                if (filterRoute.isPresent()) {
                    builder.setFilterRoute(filterRoute);
                }
            }

            {
                // Taken as a raw string with no parsing, so any stored text, empty included,
                // becomes the number filter.
                final PbOptional<String> filterNumber = store.getValue(Values.FILTER_NUMBER.getAddress());
                if (filterNumber.isPresent()) {
                    builder.setFilterNumber(filterNumber.get());
                }
            }

            {
                // An unrecognized mode name leaves the default of CONTAINS.
                final PbOptional<AnmMonitorCallHistoryFilterNumberMode> filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.fromString(store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
                if (filterByNumberMode.isPresent()) {
                    builder.setFilterByNumberMode(filterByNumberMode.get());
                }
            }

            {
                // Read through the boolean accessor that matches setValueBool in store. A missing
                // key keeps false.
                final PbOptional<Boolean> filterUseEndtime = store.getValueBool(Values.FILTER_USE_ENDTIME.getAddress());
                if (filterUseEndtime.isPresent()) {
                    builder.setFilterUseEndtime(filterUseEndtime.get());
                }
            }

            {
                // The tag set is decoded only when a string is present. Nothing here catches an
                // error that decode might raise for malformed text.
                final PbOptional<String> filterTagSetString = store.getValue(Values.FILTER_TAG_SET.getAddress());
                if (filterTagSetString.isPresent()) {
                    final PbTagSet filterTagSet = PbTagSet.decode(filterTagSetString.get());
                    builder.setFilterTagSet(filterTagSet);
                }
            }

            {
                // The greater and less bounds are restored independently, so a Store holding only
                // one of them yields only that bound.
                final PbOptional<PbIntUnsigned> filterDurationGreater = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_GREATER.getAddress()));
                if (filterDurationGreater.isPresent()) {
                    builder.setFilterDurationGreater(filterDurationGreater);
                }
            }

            {
                final PbOptional<PbIntUnsigned> filterDurationLess = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_LESS.getAddress()));
                if (filterDurationLess.isPresent()) {
                    builder.setFilterDurationLess(filterDurationLess);
                }
            }

            {
                // An identifier that PbIdentifier.fromString rejects leaves the system identifier
                // filter empty.
                final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
                if (systemIdentifier.isPresent()) {
                    builder.setSystemIdentifier(systemIdentifier);
                }
            }

            {
                // The result set is parsed only when a string is present. Otherwise the empty
                // default set is kept.
                final PbOptional<String> filterResultStr = store.getValue(Values.FILTER_RESULT.getAddress());
                if (filterResultStr.isPresent()) {
                    // Unlike the blocks that wrap their parse in an optional, fromString here
                    // returns the set itself. Any present string is therefore turned into a set
                    // and applied.
                    final AnmMonitorCallHistoryCallResultSet filterResult = AnmMonitorCallHistoryCallResultSet.fromString(filterResultStr.get());
                    builder.setFilterResult(filterResult);
                }
            }

            {
                final PbOptional<String> filterPriorityStr = store.getValue(Values.FILTER_PRIORITY.getAddress());
                if (filterPriorityStr.isPresent()) {
                    // Any present priority string is parsed and applied, in the same way as the
                    // result set above.
                    final AnmMonitorPrioritySet filterPriority = AnmMonitorPrioritySet.fromString(filterPriorityStr.get());
                    builder.setFilterPriority(filterPriority);
                }
            }

            {
                // Each concealed count goes through Count.fromInt. A missing or rejected value
                // keeps the default of zero.
                final PbOptional<PbIntUnsigned> concealedSourceDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.getAddress()));
                if (concealedSourceDialStringChars.isPresent()) {
                    builder.setConcealedSourceDialStringChars(concealedSourceDialStringChars.get());
                }
            }

            {
                // store writes all seven counts, so a Store it built restores each one exactly.
                // Only Stores from elsewhere can fall back to zero.
                final PbOptional<PbIntUnsigned> concealedDestinationDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.getAddress()));
                if (concealedDestinationDialStringChars.isPresent()) {
                    builder.setConcealedDestinationDialStringChars(concealedDestinationDialStringChars.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> concealedAssertedDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_ASSERTED_DIAL_STRING_CHARS.getAddress()));
                if (concealedAssertedDialStringChars.isPresent()) {
                    builder.setConcealedAssertedDialStringChars(concealedAssertedDialStringChars.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> concealedReferrerDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_REFERRER_DIAL_STRING_CHARS.getAddress()));
                if (concealedReferrerDialStringChars.isPresent()) {
                    builder.setConcealedReferrerDialStringChars(concealedReferrerDialStringChars.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> concealedFirstRedirectDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS.getAddress()));
                if (concealedFirstRedirectDialStringChars.isPresent()) {
                    builder.setConcealedFirstRedirectDialStringChars(concealedFirstRedirectDialStringChars.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> concealedLastRedirectDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS.getAddress()));
                if (concealedLastRedirectDialStringChars.isPresent()) {
                    builder.setConcealedLastRedirectDialStringChars(concealedLastRedirectDialStringChars.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> concealedElinDialStringChars = PbIntUnsigned.fromInt(store.getValueInt(Values.CONCEALED_ELIN_DIAL_STRING_CHARS.getAddress()));
                if (concealedElinDialStringChars.isPresent()) {
                    builder.setConcealedElinDialStringChars(concealedElinDialStringChars.get());
                }
            }

            {
                // The field list is restored from its nested Store. Without one, the default list
                // of thirteen fields is kept.
                final PbOptional<PbStore> predefinedTemplateFieldsStore = store.getStore(Stores.PREDEFINED_TEMPLATE_FIELDS.getAddress());
                if (predefinedTemplateFieldsStore.isPresent()) {
                    // The nested list is rebuilt by PredefinedTemplateFieldList.restore and
                    // replaces the shared default entirely.
                    builder.setPredefinedTemplateFields(PredefinedTemplateFieldList.restore(predefinedTemplateFieldsStore.get()));
                }
            }

            {
                // Any string found here, empty included, replaces the empty default.
                final PbOptional<String> predefinedTemplateMissingValuePlaceholder = store.getValue(Values.PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER.getAddress());
                if (predefinedTemplateMissingValuePlaceholder.isPresent()) {
                    builder.setPredefinedTemplateMissingValuePlaceholder(predefinedTemplateMissingValuePlaceholder.get());
                }
            }

            {
                // An unknown template name leaves the default, CUSTOM.
                final PbOptional<PredefinedTemplate> predefinedTemplate = PredefinedTemplate.fromString(store.getValue(Values.PREDEFINED_TEMPLATE.getAddress()));
                // Only a name that PredefinedTemplate.fromString recognizes changes the template
                // choice.
                if (predefinedTemplate.isPresent()) {
                    builder.setPredefinedTemplate(predefinedTemplate.get());
                }
            }

            {
                // The raw template is restored even when the restored choice is not CUSTOM, so
                // switching back to CUSTOM later brings it back.
                final PbOptional<String> template = store.getValue(Values.TEMPLATE.getAddress());
                if (template.isPresent()) {
                    builder.setTemplate(template.get());
                }
            }

            {
                // store always writes the file name, so export.txt survives only when this key is
                // missing.
                final PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
                if (filename.isPresent()) {
                    builder.setFilename(filename.get());
                }
            }

            {
                // The optional read from the store is passed through whole rather than unwrapped.
                final PbOptional<String> charset = store.getValue(Values.CHARSET.getAddress());
                if (charset.isPresent()) {
                    builder.setCharset(charset);
                }
            }

            // Returned unbuilt, so callers can adjust it before build. The static restore of the
            // outer class builds it immediately.
            return builder;

        }
        // @formatter:on

        private PbOptional<DateTime> filterDateTimeStart;
        private PbOptional<DateTime> filterDateTimeEnd;
        private PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod;
        /**
         * Starts at Integer.MAX_VALUE in a fresh Builder and can only be replaced, never cleared.
         */
        private PbIntPositive filterCount;
        private PbOptional<PbNotEmptyString> filterNode;
        private PbOptional<PbNotEmptyString> filterRoute;
        /**
         * Uses the empty string, not null, as the unset value, because setFilterNumber rejects
         * null.
         */
        private String filterNumber;
        private AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
        /**
         * A primitive, so it is false even before the constructor assigns it.
         */
        private boolean filterUseEndtime;
        private PbTagSet filterTagSet;
        private PbOptional<PbIntUnsigned> filterDurationGreater;
        private PbOptional<PbIntUnsigned> filterDurationLess;
        private PbOptional<PbIdentifier> systemIdentifier;
        private AnmMonitorCallHistoryCallResultSet filterResult;
        private AnmMonitorPrioritySet filterPriority;

        private PbIntUnsigned concealedSourceDialStringChars;
        private PbIntUnsigned concealedDestinationDialStringChars;
        private PbIntUnsigned concealedAssertedDialStringChars;
        private PbIntUnsigned concealedReferrerDialStringChars;
        private PbIntUnsigned concealedFirstRedirectDialStringChars;
        private PbIntUnsigned concealedLastRedirectDialStringChars;
        private PbIntUnsigned concealedElinDialStringChars;

        /**
         * Holds the shared default list by reference until a setter or restore replaces it.
         */
        private PredefinedTemplateFieldList predefinedTemplateFields;
        private String predefinedTemplateMissingValuePlaceholder;
        private PredefinedTemplate predefinedTemplate;
        private String template;
        private String filename;
        private PbOptional<String> charset;

        /**
         * These are the defaults. The period defaults to TODAY, the count is effectively unlimited
         * at Integer.MAX_VALUE, number matching uses CONTAINS, no characters are concealed, the
         * template is CUSTOM and empty, and the file name is export.txt.
         */
        private Builder() {

            // Every field gets a non-null value here. The options constructor relies on this,
            // because it copies the fields without checking them.
            this.filterDateTimeStart = PbOptional.empty();
            this.filterDateTimeEnd = PbOptional.empty();
            // The period is the only optional filter that is present by default. Start, end, node,
            // route, durations and system identifier all start empty.
            this.filterDateTimePeriod = PbOptional.of(AnynodefeApiCallHistoryExportDateTimePeriod.TODAY);
            // Integer.MAX_VALUE stands in for "no limit" on the number of exported entries.
            this.filterCount = PbIntPositive.valueOf(Integer.MAX_VALUE);
            this.filterNode = PbOptional.empty();
            this.filterRoute = PbOptional.empty();
            this.filterNumber = "";
            this.filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.CONTAINS;
            this.filterUseEndtime = false;
            // Empty sets mean no tag, result or priority filter, and store writes none of them.
            this.filterTagSet = PbTagSet.getEmptyInstance();
            this.filterDurationGreater = PbOptional.empty();
            this.filterDurationLess = PbOptional.empty();
            this.systemIdentifier = PbOptional.empty();
            this.filterResult = AnmMonitorCallHistoryCallResultSet.getEmptyInstance();
            this.filterPriority = AnmMonitorPrioritySet.getEmptyInstance();

            // Zero concealed characters means no part of a dial string is hidden.
            this.concealedSourceDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedDestinationDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedAssertedDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedReferrerDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedFirstRedirectDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedLastRedirectDialStringChars = PbIntUnsigned.valueOf(0);
            this.concealedElinDialStringChars = PbIntUnsigned.valueOf(0);

            // The shared default list is assigned directly, not copied.
            this.predefinedTemplateFields = PREDEFINED_TEMPLATE_FIELDS_DEFAULT;
            // With CUSTOM and an empty template as defaults, exporting a default instance passes
            // an empty template string through to the export builder.
            this.predefinedTemplateMissingValuePlaceholder = "";
            this.predefinedTemplate = PredefinedTemplate.CUSTOM;
            this.template = "";
            // The default file name is written by every store call, because the file name is never
            // skipped.
            this.filename = "export.txt";
            this.charset = PbOptional.empty();

        }

        // @formatter:off
        private Builder(final CallHistoryExportWizardOptions source) {
            // Copies references from a source instance whose fields are final. The new Builder
            // builds an equal instance until a setter is called.
            PbArguments.checkNotNull(source, "source");

            this.filterDateTimeStart = source.filterDateTimeStart;
            this.filterDateTimeEnd = source.filterDateTimeEnd;
            this.filterDateTimePeriod = source.filterDateTimePeriod;
            this.filterCount = source.filterCount;
            this.filterNode = source.filterNode;
            this.filterRoute = source.filterRoute;
            this.filterNumber = source.filterNumber;
            this.filterByNumberMode = source.filterByNumberMode;
            this.filterUseEndtime = source.filterUseEndtime;
            this.filterTagSet = source.filterTagSet;
            this.filterDurationGreater = source.filterDurationGreater;
            this.filterDurationLess = source.filterDurationLess;
            this.systemIdentifier = source.systemIdentifier;
            this.filterResult = source.filterResult;
            this.filterPriority = source.filterPriority;

            this.concealedSourceDialStringChars = source.concealedSourceDialStringChars;
            this.concealedDestinationDialStringChars = source.concealedDestinationDialStringChars;
            this.concealedAssertedDialStringChars = source.concealedAssertedDialStringChars;
            this.concealedReferrerDialStringChars = source.concealedReferrerDialStringChars;
            this.concealedFirstRedirectDialStringChars = source.concealedFirstRedirectDialStringChars;
            this.concealedLastRedirectDialStringChars = source.concealedLastRedirectDialStringChars;
            this.concealedElinDialStringChars = source.concealedElinDialStringChars;

            this.predefinedTemplateFields = source.predefinedTemplateFields;
            this.predefinedTemplateMissingValuePlaceholder = source.predefinedTemplateMissingValuePlaceholder;
            this.predefinedTemplate = source.predefinedTemplate;
            this.template = source.template;

            this.filename = source.filename;
            this.charset = source.charset;

        }
        // @formatter:on

        public PbOptional<DateTime> getFilterDateTimeStart() {
            return filterDateTimeStart;
        }

        /**
         * Passing an empty optional clears the start filter. The plain-value overload below cannot
         * clear it.
         */
        public Builder setFilterDateTimeStart(final PbOptional<DateTime> filterDateTimeStart) {
            PbArguments.checkNotNull(filterDateTimeStart, "filterDateTimeStart");
            this.filterDateTimeStart = filterDateTimeStart;
            return this;
        }

        /**
         * Wraps the plain value with PbOptional.of and forwards it to the optional overload, where
         * the null check runs.
         */
        public Builder setFilterDateTimeStart(final DateTime filterDateTimeStart) {
            return setFilterDateTimeStart(PbOptional.of(filterDateTimeStart));
        }

        public PbOptional<DateTime> getFilterDateTimeEnd() {
            return filterDateTimeEnd;
        }

        public Builder setFilterDateTimeEnd(final PbOptional<DateTime> filterDateTimeEnd) {
            PbArguments.checkNotNull(filterDateTimeEnd, "filterDateTimeEnd");
            this.filterDateTimeEnd = filterDateTimeEnd;
            return this;
        }

        public Builder setFilterDateTimeEnd(final DateTime filterDateTimeEnd) {
            return setFilterDateTimeEnd(PbOptional.of(filterDateTimeEnd));
        }

        public PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> getFilterDateTimePeriod() {
            return filterDateTimePeriod;
        }

        /**
         * Setting an empty optional removes the period, which the defaults otherwise keep at
         * TODAY.
         */
        public Builder setFilterDateTimePeriod(final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod) {
            PbArguments.checkNotNull(filterDateTimePeriod, "filterDateTimePeriod");
            this.filterDateTimePeriod = filterDateTimePeriod;
            return this;
        }

        public Builder setFilterDateTimePeriod(final AnynodefeApiCallHistoryExportDateTimePeriod filterDateTimePeriod) {
            return setFilterDateTimePeriod(PbOptional.of(filterDateTimePeriod));
        }

        public PbIntPositive getFilterCount() {
            return filterCount;
        }

        public Builder setFilterCount(final PbIntPositive filterCount) {
            PbArguments.checkNotNull(filterCount, "filterCount");
            this.filterCount = filterCount;
            return this;
        }

        /**
         * Increment.valueOf decides which int values it accepts.
         */
        public Builder setFilterCount(final int filterCount) {
            return setFilterCount(PbIntPositive.valueOf(filterCount));
        }

        public PbOptional<PbNotEmptyString> getFilterNode() {
            return filterNode;
        }

        /**
         * Passing an empty optional removes the node filter.
         */
        public Builder setFilterNode(final PbOptional<PbNotEmptyString> filterNode) {
            PbArguments.checkNotNull(filterNode, "filterNode");
            this.filterNode = filterNode;
            return this;
        }

        public Builder setFilterNode(final PbNotEmptyString filterNode) {
            return setFilterNode(PbOptional.of(filterNode));
        }

        public PbOptional<PbNotEmptyString> getFilterRoute() {
            return filterRoute;
        }

        /**
         * Passing an empty optional removes the route filter.
         */
        public Builder setFilterRoute(final PbOptional<PbNotEmptyString> filterRoute) {
            PbArguments.checkNotNull(filterRoute, "filterRoute");
            this.filterRoute = filterRoute;
            return this;
        }

        public Builder setFilterRoute(final PbNotEmptyString filterRoute) {
            return setFilterRoute(PbOptional.of(filterRoute));
        }

        public String getFilterNumber() {
            return filterNumber;
        }

        /**
         * Passing the empty string clears the number filter, because store skips an empty number.
         */
        public Builder setFilterNumber(final String filterNumber) {
            PbArguments.checkNotNull(filterNumber, "filterNumber");
            this.filterNumber = filterNumber;
            return this;
        }

        public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
            return filterByNumberMode;
        }

        /**
         * Any mode is accepted. store writes it unconditionally.
         */
        public Builder setFilterByNumberMode(final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode) {
            PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
            this.filterByNumberMode = filterByNumberMode;
            return this;
        }

        public boolean isFilterUseEndtime() {
            return filterUseEndtime;
        }

        public Builder setFilterUseEndtime(final boolean filterUseEndtime) {
            // A primitive boolean is autoboxed here and can never be null.
            PbArguments.checkNotNull(filterUseEndtime, "filterUseEndtime");
            this.filterUseEndtime = filterUseEndtime;
            return this;
        }

        public PbTagSet getFilterTagSet() {
            return filterTagSet;
        }

        /**
         * An empty set makes store omit the tags and makes toExportOptionsBuilder set no tag
         * filter.
         */
        public Builder setFilterTagSet(final PbTagSet filterTagSet) {
            PbArguments.checkNotNull(filterTagSet, "filterTagSet");
            this.filterTagSet = filterTagSet;
            return this;
        }

        public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
            return filterDurationGreater;
        }

        public Builder setFilterDurationGreater(final PbOptional<PbIntUnsigned> filterDurationGreater) {
            PbArguments.checkNotNull(filterDurationGreater, "filterDurationGreater");
            this.filterDurationGreater = filterDurationGreater;
            return this;
        }

        public Builder setFilterDurationGreater(final PbIntUnsigned filterDurationGreater) {
            return setFilterDurationGreater(PbOptional.of(filterDurationGreater));
        }

        /**
         * The int overload wraps twice, first through PbIntUnsigned.valueOf and then through
         * PbOptional.of, before reaching the optional setter.
         */
        public Builder setFilterDurationGreater(final int filterDurationGreater) {
            return setFilterDurationGreater(PbIntUnsigned.valueOf(filterDurationGreater));
        }

        public PbOptional<PbIntUnsigned> getFilterDurationLess() {
            return filterDurationLess;
        }

        public Builder setFilterDurationLess(final PbOptional<PbIntUnsigned> filterDurationLess) {
            PbArguments.checkNotNull(filterDurationLess, "filterDurationLess");
            this.filterDurationLess = filterDurationLess;
            return this;
        }

        public Builder setFilterDurationLess(final PbIntUnsigned filterDurationLess) {
            return setFilterDurationLess(PbOptional.of(filterDurationLess));
        }

        /**
         * The same chain as the greater bound: PbIntUnsigned.valueOf, then PbOptional.of, then the
         * optional setter.
         */
        public Builder setFilterDurationLess(final int filterDurationLess) {
            return setFilterDurationLess(PbIntUnsigned.valueOf(filterDurationLess));
        }

        public PbOptional<PbIdentifier> getSystemIdentifier() {
            return systemIdentifier;
        }

        /**
         * Passing an empty optional clears the identifier filter.
         */
        public Builder setSystemIdentifier(final PbOptional<PbIdentifier> systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            this.systemIdentifier = systemIdentifier;
            return this;
        }

        public Builder setSystemIdentifier(final PbIdentifier systemIdentifier) {
            return setSystemIdentifier(PbOptional.of(systemIdentifier));
        }

        public AnmMonitorCallHistoryCallResultSet getFilterResult() {
            return filterResult;
        }

        /**
         * An empty set clears the result filter and is left out of the Store.
         */
        public Builder setFilterResult(final AnmMonitorCallHistoryCallResultSet filterResult) {
            PbArguments.checkNotNull(filterResult, "filterResult");
            this.filterResult = filterResult;
            return this;
        }

        public AnmMonitorPrioritySet getFilterPriority() {
            return filterPriority;
        }

        /**
         * An empty set clears the priority filter and is left out of the Store.
         */
        public Builder setFilterPriority(final AnmMonitorPrioritySet filterPriority) {
            PbArguments.checkNotNull(filterPriority, "filterPriority");
            this.filterPriority = filterPriority;
            return this;
        }

        public PbIntUnsigned getConcealedSourceDialStringChars() {
            return concealedSourceDialStringChars;
        }

        public Builder setConcealedSourceDialStringChars(final PbIntUnsigned concealedSourceDialStringChars) {
            PbArguments.checkNotNull(concealedSourceDialStringChars, "concealedSourceDialStringChars");
            this.concealedSourceDialStringChars = concealedSourceDialStringChars;
            return this;
        }

        /**
         * The int overloads of the concealed counts all wrap through PbIntUnsigned.valueOf and
         * then reach the null-checked setter.
         */
        public Builder setConcealedSourceDialStringChars(final int concealedSourceDialStringChars) {
            return setConcealedSourceDialStringChars(PbIntUnsigned.valueOf(concealedSourceDialStringChars));
        }

        public PbIntUnsigned getConcealedDestinationDialStringChars() {
            return concealedDestinationDialStringChars;
        }

        public Builder setConcealedDestinationDialStringChars(final PbIntUnsigned concealedDestinationDialStringChars) {
            PbArguments.checkNotNull(concealedDestinationDialStringChars, "concealedDestinationDialStringChars");
            this.concealedDestinationDialStringChars = concealedDestinationDialStringChars;
            return this;
        }

        public Builder setConcealedDestinationDialStringChars(final int concealedDestinationDialStringChars) {
            return setConcealedDestinationDialStringChars(PbIntUnsigned.valueOf(concealedDestinationDialStringChars));
        }

        public PbIntUnsigned getConcealedAssertedDialStringChars() {
            return concealedAssertedDialStringChars;
        }

        public Builder setConcealedAssertedDialStringChars(final PbIntUnsigned concealedAssertedDialStringChars) {
            PbArguments.checkNotNull(concealedAssertedDialStringChars, "concealedAssertedDialStringChars");
            this.concealedAssertedDialStringChars = concealedAssertedDialStringChars;
            return this;
        }

        public Builder setConcealedAssertedDialStringChars(final int concealedAssertedDialStringChars) {
            return setConcealedAssertedDialStringChars(PbIntUnsigned.valueOf(concealedAssertedDialStringChars));
        }

        public PbIntUnsigned getConcealedReferrerDialStringChars() {
            return concealedReferrerDialStringChars;
        }

        public Builder setConcealedReferrerDialStringChars(final PbIntUnsigned concealedReferrerDialStringChars) {
            PbArguments.checkNotNull(concealedReferrerDialStringChars, "concealedReferrerDialStringChars");
            this.concealedReferrerDialStringChars = concealedReferrerDialStringChars;
            return this;
        }

        public Builder setConcealedReferrerDialStringChars(final int concealedReferrerDialStringChars) {
            return setConcealedReferrerDialStringChars(PbIntUnsigned.valueOf(concealedReferrerDialStringChars));
        }

        public PbIntUnsigned getConcealedFirstRedirectDialStringChars() {
            return concealedFirstRedirectDialStringChars;
        }

        public Builder setConcealedFirstRedirectDialStringChars(final PbIntUnsigned concealedFirstRedirectDialStringChars) {
            PbArguments.checkNotNull(concealedFirstRedirectDialStringChars, "concealedFirstRedirectDialStringChars");
            this.concealedFirstRedirectDialStringChars = concealedFirstRedirectDialStringChars;
            return this;
        }

        public Builder setConcealedFirstRedirectDialStringChars(final int concealedFirstRedirectDialStringChars) {
            return setConcealedFirstRedirectDialStringChars(PbIntUnsigned.valueOf(concealedFirstRedirectDialStringChars));
        }

        public PbIntUnsigned getConcealedLastRedirectDialStringChars() {
            return concealedLastRedirectDialStringChars;
        }

        public Builder setConcealedLastRedirectDialStringChars(final PbIntUnsigned concealedLastRedirectDialStringChars) {
            PbArguments.checkNotNull(concealedLastRedirectDialStringChars, "concealedLastRedirectDialStringChars");
            this.concealedLastRedirectDialStringChars = concealedLastRedirectDialStringChars;
            return this;
        }

        public Builder setConcealedLastRedirectDialStringChars(final int concealedLastRedirectDialStringChars) {
            return setConcealedLastRedirectDialStringChars(PbIntUnsigned.valueOf(concealedLastRedirectDialStringChars));
        }

        public PbIntUnsigned getConcealedElinDialStringChars() {
            return concealedElinDialStringChars;
        }

        public Builder setConcealedElinDialStringChars(final PbIntUnsigned concealedElinDialStringChars) {
            PbArguments.checkNotNull(concealedElinDialStringChars, "concealedElinDialStringChars");
            this.concealedElinDialStringChars = concealedElinDialStringChars;
            return this;
        }

        public Builder setConcealedElinDialStringChars(final int concealedElinDialStringChars) {
            return setConcealedElinDialStringChars(PbIntUnsigned.valueOf(concealedElinDialStringChars));
        }


        public PredefinedTemplateFieldList getPredefinedTemplateFields() {
            return predefinedTemplateFields;
        }

        /**
         * Replacing the list affects the export only when the predefined template is not CUSTOM.
         */
        public Builder setPredefinedTemplateFields(final PredefinedTemplateFieldList predefinedTemplateFields) {
            PbArguments.checkNotNull(predefinedTemplateFields, "predefinedTemplateFields");
            this.predefinedTemplateFields = predefinedTemplateFields;
            return this;
        }

        public String getPredefinedTemplateMissingValuePlaceholder() {
            return predefinedTemplateMissingValuePlaceholder;
        }

        public Builder setPredefinedTemplateMissingValuePlaceholder(final String predefinedTemplateMissingValuePlaceholder) {
            PbArguments.checkNotNull(predefinedTemplateMissingValuePlaceholder, "predefinedTemplateMissingValuePlaceholder");
            this.predefinedTemplateMissingValuePlaceholder = predefinedTemplateMissingValuePlaceholder;
            return this;
        }

        public PredefinedTemplate getPredefinedTemplate() {
            return predefinedTemplate;
        }

        /**
         * Switching away from CUSTOM does not clear the raw template, which is still stored.
         */
        public Builder setPredefinedTemplate(final PredefinedTemplate predefinedTemplate) {
            PbArguments.checkNotNull(predefinedTemplate, "predefinedTemplate");
            this.predefinedTemplate = predefinedTemplate;
            return this;
        }

        public String getTemplate() {
            return template;
        }

        /**
         * Used verbatim for export only while the predefined template is CUSTOM.
         */
        public Builder setTemplate(final String template) {
            PbArguments.checkNotNull(template, "template");
            this.template = template;
            return this;
        }

        public String getFilename() {
            return filename;
        }

        /**
         * Any non-null string is accepted, including an empty one.
         */
        public Builder setFilename(final String filename) {
            PbArguments.checkNotNull(filename, "filename");
            this.filename = filename;
            return this;
        }

        public PbOptional<String> getCharset() {
            return charset;
        }

        /**
         * Passing an empty optional clears the charset, so store then leaves its key out.
         */
        public Builder setCharset(final PbOptional<String> charset) {
            PbArguments.checkNotNull(charset, "charset");
            this.charset = charset;
            return this;
        }

        public Builder setCharset(final String charset) {
            return setCharset(PbOptional.of(charset));
        }

        /**
         * Each call makes a new instance from the current values. Building, calling a setter and
         * building again gives two independent instances.
         */
        public CallHistoryExportWizardOptions build() {
            return new CallHistoryExportWizardOptions(this);
        }

        // @formatter:off
        public PbStore store() {
            // Builds an instance only to serialize it, so the Store reflects the Builder's state
            // at this moment.
            return build().store();
        }
        // @formatter:on

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so nothing is cached and each call costs a full
            // build and hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            // The cast is safe because Builder is final and the instanceof check has passed.
            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Produces the same text as toString on the built instance, that is, the Store form.
            return build().toString();
        }

    }

    /**
     * Store keys for the plain values. Renaming any key string breaks reading stores written with
     * the old name.
     */
    private static enum Values implements PbStoreField {

        /**
         * Each constant's string becomes its Store address. Two constants must not share a string,
         * or their values would overwrite each other.
         */
        FILTER_DATE_TIME_START("filterDateTimeStart"),
        FILTER_DATE_TIME_END("filterDateTimeEnd"),
        FILTER_DATE_TIME_PERIOD("filterDateTimePeriod"),
        FILTER_COUNT("filterCount"),
        FILTER_NODE("filterNode"),
        FILTER_ROUTE("filterRoute"),
        FILTER_NUMBER("filterNumber"),
        FILTER_BY_NUMBER_MODE("filterByNumberMode"),
        FILTER_USE_ENDTIME("filterUseEndtime"),
        FILTER_TAG_SET("filterTagSet"),
        FILTER_DURATION_GREATER("filterDurationGreater"),
        FILTER_DURATION_LESS("filterDurationLess"),
        SYSTEM_IDENTIFIER("systemIdentifier"),
        FILTER_RESULT("filterResult"),
        FILTER_PRIORITY("filterPriority"),

        /**
         * The seven concealed-count keys are all written by every store call.
         */
        CONCEALED_SOURCE_DIAL_STRING_CHARS("concealedSourceDialStringChars"),
        CONCEALED_DESTINATION_DIAL_STRING_CHARS("concealedDestinationDialStringChars"),
        CONCEALED_ASSERTED_DIAL_STRING_CHARS("concealedAssertedDialStringChars"),
        CONCEALED_REFERRER_DIAL_STRING_CHARS("concealedReferrerDialStringChars"),
        CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS("concealedFirstRedirectDialStringChars"),
        CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS("concealedLastRedirectDialStringChars"),
        CONCEALED_ELIN_DIAL_STRING_CHARS("concealedElinDialStringChars"),

        /**
         * The field list has no key here because it is a nested Store and uses the Stores enum.
         */
        PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER("predefinedTemplateMissingValuePlaceholder"),
        PREDEFINED_TEMPLATE("predefinedTemplate"),
        TEMPLATE("template"),

        FILENAME("filename"),
        CHARSET("charset"),

        /**
         * The lone semicolon ends the constant list, so every constant line above can end with a
         * comma.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Runs once per constant during enum initialization and turns the key string into an
         * address.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Store keys for nested stores. They are kept apart from Values because they are written with
     * setStore and read with getStore.
     */
    private static enum Stores implements PbStoreField {

        /**
         * The only nested-store key. It is written with setStore and read with getStore.
         */
        PREDEFINED_TEMPLATE_FIELDS("predefinedTemplateFields"),

        ;

        private final PbStoreAddress address;

        /**
         * Turns the key string into an address once per constant, as Values does.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
