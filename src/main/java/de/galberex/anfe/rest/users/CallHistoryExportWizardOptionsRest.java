/*
 * Converts call-history export wizard options to and from a JSON object whose keys are the names
 * held by the two private enums. Reading is a merge: copyWithJson starts from a builder of the
 * given source and calls a setter only for keys whose lookup or parse yields a value. fromJson
 * does the same starting from the default options. Writing puts the optional fields, the number,
 * the result set and the template field list only when they are present or not empty, and always
 * writes the count, the two conceal counts, the placeholder, the predefined template, the template
 * and the filename. Dates are written in the format the caller gives, or the default one.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportDateTimePeriod;
import de.galberex.anfe.api.call_history.export.wizard.CallHistoryExportWizardOptions;
import de.galberex.anfe.api.call_history.export.wizard.PredefinedTemplate;
import de.galberex.anfe.api.call_history.export.wizard.PredefinedTemplateFieldList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResultSet;

public final class CallHistoryExportWizardOptionsRest {

  /**
   * Converts the JSON object into the {@link CallHistoryExportWizardOptions}.
   * 
   * @param object The object.
   * @return The options.
   */
  public static CallHistoryExportWizardOptions
      fromJson(final JsonObject object) {
    // Starting from the default instance means every key missing from the JSON keeps its default
    // value.
    return copyWithJson(CallHistoryExportWizardOptions.getDefaultInstance(), object);
  }

  /**
   * Creates a copy of the {@link CallHistoryExportWizardOptions}.
   * 
   * @param source The source options.
   * @param object The update JSON object to be copied.
   * @return The merged object.
   */
  public static CallHistoryExportWizardOptions copyWithJson(
      final CallHistoryExportWizardOptions source, final JsonObject object) {

    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    // Every field starts with the source's value; the lookups below only overwrite it, so no key
    // in the JSON can clear a field the source has set.
    final CallHistoryExportWizardOptions.Builder builder = source.newBuilder();

    // The optional string from the JSON goes straight into the date parser; when no date comes
    // back, the source's start date stays.
    final PbOptional<DateTime> filterDateTimeStart =
        DateTimeIsoFormat.dateFromString(object.getString(Values.FILTER_DATE_TIME_START.toString()));
    if (filterDateTimeStart.isPresent()) {
      builder.setFilterDateTimeStart(filterDateTimeStart.get());
    }

    final PbOptional<DateTime> filterDateTimeEnd =
        DateTimeIsoFormat.dateFromString(object.getString(Values.FILTER_DATE_TIME_END.toString()));
    if (filterDateTimeEnd.isPresent()) {
      builder.setFilterDateTimeEnd(filterDateTimeEnd);
    }

    final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod =
        AnynodefeApiCallHistoryExportDateTimePeriod
            .fromString(object.getString(Values.FILTER_DATE_TIME_PERIOD.toString()));
    if (filterDateTimePeriod.isPresent()) {
      builder.setFilterDateTimePeriod(filterDateTimePeriod);
    }

    // The JSON int is converted through PbIntPositive.fromInt, and the count is set only when that
    // yields a value.
    final PbOptional<PbIntPositive> filterCount =
        PbIntPositive.fromInt(object.getInt(Values.FILTER_COUNT.toString()));
    if (filterCount.isPresent()) {
      builder.setFilterCount(filterCount.get());
    }

    // For example, a source with node "a" and a JSON without filterNode produces options whose
    // node is still "a".
    final PbOptional<PbNotEmptyString> filterNode =
        PbNotEmptyString.fromString(object.getString(Values.FILTER_NODE.toString()));
    if (filterNode.isPresent()) {
      builder.setFilterNode(filterNode);
    }

    final PbOptional<PbNotEmptyString> filterRoute =
        PbNotEmptyString.fromString(object.getString(Values.FILTER_ROUTE.toString()));
    if (filterRoute.isPresent()) {
      builder.setFilterRoute(filterRoute);
    }

    // The number is taken as the raw string with no check, so a present empty string is set as
    // well.
    final PbOptional<String> filterNumber = object.getString(Values.FILTER_NUMBER.toString());
    if (filterNumber.isPresent()) {
      builder.setFilterNumber(filterNumber.get());
    }

    // The result set is parsed from its string form whenever the key is present; the parse is not
    // wrapped in an optional check.
    final PbOptional<String> filterResultStr = object.getString(Values.FILTER_RESULT.toString());
    if (filterResultStr.isPresent()) {
      builder.setFilterResult(AnmMonitorCallHistoryCallResultSet.fromString(filterResultStr.get()));
    }

    // Both conceal counts go through PbIntUnsigned.fromInt and are set only when it yields a
    // value.
    final PbOptional<PbIntUnsigned> concealedSourceDialStringChars =
        PbIntUnsigned.fromInt(object.getInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.toString()));
    if (concealedSourceDialStringChars.isPresent()) {
      builder.setConcealedSourceDialStringChars(concealedSourceDialStringChars.get());
    }

    final PbOptional<PbIntUnsigned> concealedDestinationDialStringChars =
        PbIntUnsigned.fromInt(object.getInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.toString()));
    if (concealedDestinationDialStringChars.isPresent()) {
      builder.setConcealedDestinationDialStringChars(concealedDestinationDialStringChars.get());
    }

    // The template fields are read as an array under the store key and converted by
    // PredefinedTemplateFieldListRest.
    final PbOptional<JsonArray> predefinedTemplateFieldsStore =
        object.tryGetArray(Stores.PREDEFINED_TEMPLATE_FIELDS.toString());
    if (predefinedTemplateFieldsStore.isPresent()) {
      builder.setPredefinedTemplateFields(
          PredefinedTemplateFieldListRest.fromJson(predefinedTemplateFieldsStore.get()));
    }

    final PbOptional<String> predefinedTemplateMissingValuePlaceholder =
        object.getString(Values.PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER.toString());
    if (predefinedTemplateMissingValuePlaceholder.isPresent()) {
      builder.setPredefinedTemplateMissingValuePlaceholder(predefinedTemplateMissingValuePlaceholder.get());
    }

    // The template name is parsed through PredefinedTemplate.fromString and is set only when that
    // yields a value.
    final PbOptional<PredefinedTemplate> predefinedTemplate =
        PredefinedTemplate.fromString(object.getString(Values.PREDEFINED_TEMPLATE.toString()));
    if (predefinedTemplate.isPresent()) {
      builder.setPredefinedTemplate(predefinedTemplate.get());
    }

    final PbOptional<String> template = object.getString(Values.TEMPLATE.toString());
    if (template.isPresent()) {
      builder.setTemplate(template.get());
    }

    final PbOptional<String> filename = object.getString(Values.FILENAME.toString());
    if (filename.isPresent()) {
      builder.setFilename(filename.get());
    }

    // The charset is passed to the builder as the optional itself.
    final PbOptional<String> charset = object.getString(Values.CHARSET.toString());
    if (charset.isPresent()) {
      builder.setCharset(charset);
    }

    return builder.build();
  }

  /**
   * Converts the {@link CallHistoryExportWizardOptions} into a JSON object, using the formatted date/time
   * ({@link DateTimeIsoFormat#getDefault()}).
   * 
   * @param source The options.
   * @return The JSON object.
   */
  public static JsonObject toJson(final CallHistoryExportWizardOptions source) {
    // Same as the two-argument form, with DateTimeIsoFormat.getDefault() as the date format.
    return toJson(source, DateTimeIsoFormat.getDefault());
  }

  /**
   * Converts the {@link CallHistoryExportWizardOptions} into a JSON object, using a specified date/time
   * format.
   * 
   * @param source The options.
   * @param dateTimeFormat The date/time format.
   * @return The JSON object.
   */
  public static JsonObject toJson(final CallHistoryExportWizardOptions source,
      final DateTimeIsoFormat dateTimeFormat) {

    // Only source is checked here; dateTimeFormat goes on unchecked to
    // DateTimeIsoFormat.dateToString.
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    // Start and end are written only when present, each as a string in the given format, which
    // copyWithJson reads back through dateFromString.
    final PbOptional<DateTime> filterDateTimeStart = source.getFilterDateTimeStart();
    if (filterDateTimeStart.isPresent()) {
      builder.putString(Values.FILTER_DATE_TIME_START.toString(),
          DateTimeIsoFormat.dateToString(filterDateTimeStart.get(), dateTimeFormat));
    }

    final PbOptional<DateTime> filterDateTimeEnd = source.getFilterDateTimeEnd();
    if (filterDateTimeEnd.isPresent()) {
      builder.putString(Values.FILTER_DATE_TIME_END.toString(),
          DateTimeIsoFormat.dateToString(filterDateTimeEnd.get(), dateTimeFormat));
    }

    final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod =
        source.getFilterDateTimePeriod();
    if (filterDateTimePeriod.isPresent()) {
      builder.putString(Values.FILTER_DATE_TIME_PERIOD.toString(),
          filterDateTimePeriod.get().toString());
    }

    // The count has no optional form in the options, so it is always written as a plain int.
    final PbIntPositive filterCount = source.getFilterCount();
    builder.putInt(Values.FILTER_COUNT.toString(), filterCount.intValue());

    final PbOptional<PbNotEmptyString> filterNode = source.getFilterNode();
    if (filterNode.isPresent()) {
      builder.putString(Values.FILTER_NODE.toString(), filterNode.get().toString());
    }

    final PbOptional<PbNotEmptyString> filterRoute = source.getFilterRoute();
    if (filterRoute.isPresent()) {
      builder.putString(Values.FILTER_ROUTE.toString(), filterRoute.get().toString());
    }

    // An empty number is left out, so reading this JSON back through fromJson leaves the default
    // number in place.
    final String filterNumber = source.getFilterNumber();
    if (!filterNumber.isEmpty()) {
      builder.putString(Values.FILTER_NUMBER.toString(), filterNumber);
    }

    // An empty result set is left out; a non-empty one is written in its string form, which
    // copyWithJson parses back with fromString.
    final AnmMonitorCallHistoryCallResultSet filterResult = source.getFilterResult();
    if (!filterResult.isEmpty()) {
      builder.putString(Values.FILTER_RESULT.toString(), filterResult.toString());
    }

    // Both conceal counts are always written, 0 included.
    final PbIntUnsigned concealedSourceDialStringChars = source.getConcealedSourceDialStringChars();
    builder.putInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.toString(),
        concealedSourceDialStringChars.intValue());

    final PbIntUnsigned concealedDestinationDialStringChars =
        source.getConcealedDestinationDialStringChars();
    builder.putInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.toString(),
        concealedDestinationDialStringChars.intValue());

    // An empty template field list is left out; a non-empty one is written as an array under the
    // store key.
    final PredefinedTemplateFieldList predefinedTemplateFields = source.getPredefinedTemplateFields();
    if (!predefinedTemplateFields.isEmpty()) {
      builder.putArray(Stores.PREDEFINED_TEMPLATE_FIELDS.toString(),
          PredefinedTemplateFieldListRest.toJsonList(predefinedTemplateFields));
    }

    // The placeholder, the predefined template, the template and the filename are always written,
    // even when a string is empty.
    final String predefinedTemplateMissingValuePlaceholder =
        source.getPredefinedTemplateMissingValuePlaceholder();
    builder.putString(Values.PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER.toString(),
        predefinedTemplateMissingValuePlaceholder);

    final PredefinedTemplate predefinedTemplate = source.getPredefinedTemplate();
    builder.putString(Values.PREDEFINED_TEMPLATE.toString(), predefinedTemplate.toString());

    final String template = source.getTemplate();
    builder.putString(Values.TEMPLATE.toString(), template);

    final String filename = source.getFilename();
    builder.putString(Values.FILENAME.toString(), filename);

    // The charset key appears only when the options hold a charset.
    final PbOptional<String> charset = source.getCharset();
    if (charset.isPresent()) {
      builder.putString(Values.CHARSET.toString(), charset.get());
    }

    return builder.build();
  }

  // Private

  private CallHistoryExportWizardOptionsRest() {
  }

  /**
   * JSON keys for single values; toString returns the key, and both conversion directions use it.
   */
  private enum Values {
    FILTER_DATE_TIME_START("filterDateTimeStart"),
    FILTER_DATE_TIME_END("filterDateTimeEnd"),
    FILTER_DATE_TIME_PERIOD("filterDateTimePeriod"),
    FILTER_COUNT("filterCount"),
    FILTER_NODE("filterNode"),
    FILTER_ROUTE("filterRoute"),
    FILTER_NUMBER("filterNumber"),
    FILTER_RESULT("filterResult"),
    CONCEALED_SOURCE_DIAL_STRING_CHARS("concealedSourceDialStringChars"),
    CONCEALED_DESTINATION_DIAL_STRING_CHARS("concealedDestinationDialStringChars"),
    PREDEFINED_TEMPLATE_MISSING_VALUE_PLACEHOLDER("predefinedTemplateMissingValuePlaceholder"),
    PREDEFINED_TEMPLATE("predefinedTemplate"),
    TEMPLATE("template"),
    FILENAME("filename"),
    CHARSET("charset");

    private Values(final String name) {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    private final String name;
  }

  /**
   * JSON keys for entries that hold arrays, kept apart from Values; both directions use them
   * through toString.
   */
  private enum Stores {
    PREDEFINED_TEMPLATE_FIELDS("predefinedTemplateFields");

    private Stores(final String name) {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    private final String name;
  }
}
