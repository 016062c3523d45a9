/*
 * Builds FreeMarker template text for one export column at a time. Each column reads one value of
 * a call-history session that sits in a template variable. Every constant overrides getFtlValue.
 * Most wrap a single ${...} interpolation as valueBegin, escapeBegin, expression, escapeEnd,
 * valueEnd. The six recording constants instead hand all arguments to getRecordingFtlValue, which
 * emits a whole <#list> block with list, row, title and separator markers. Session fields read
 * sessionVar directly, while call fields read sessionVar.incomingCall or sessionVar.outgoingCall.
 * Fields that accept an absent value use missingValuePlaceholder as the FreeMarker default. No
 * method keeps state beyond each constant's stored name, and the result is only template source,
 * so a model problem appears when the template is later rendered, not here.
 */
package de.galberex.anfe.api.call_history.export.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Maps each predefined template field to its FreeMarker value.
 * Holds the session and incoming/outgoing call constants and their FTL output.
 */
public enum PredefinedTemplateField {

    /**
     * Each constant turns one export field into a single FreeMarker interpolation wrapped as
     * valueBegin, escapeBegin, expression, escapeEnd, valueEnd, so the escape markers always sit
     * inside the value markers. The string argument of each constant repeats its own name. This
     * field has no default operator, so the model must always supply startDateTime; a null or
     * absent value stops rendering instead of printing the placeholder.
     */
    SESSION_START_DATE_TIME("SESSION_START_DATE_TIME") {
        // All constants share this sixteen-argument signature. Adding a field means repeating the
        // full parameter list in the same order. Two swapped String arguments still compile,
        // because they share one type.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            // Only sessionVar and the placeholder are checked. The marker strings are concatenated
            // as they arrive, and Java string concatenation turns a null marker into the text null
            // inside the template.
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            // The placeholder is checked here as in every constant, even though this expression
            // never prints it, so all constants reject the same null inputs.
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With sessionVar s and empty markers the result is
            // ${s.startDateTime?string["yyyy-MM-dd HH:mm:ss"]}. HH is a 24-hour field, so two in
            // the afternoon prints as 14:00:00. Every part is zero-padded to a fixed width.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".startDateTime?string[\"yyyy-MM-dd HH:mm:ss\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Same source value as SESSION_START_DATE_TIME, cut to the calendar date with a four-digit
     * year. There is still no default, so startDateTime stays mandatory.
     */
    SESSION_START_DATE("SESSION_START_DATE") {
        // Only the date pattern differs from SESSION_START_DATE_TIME. With sessionVar s,
        // valueBegin "[", valueEnd "]" and empty escape markers, the method returns
        // [${s.startDateTime?string["yyyy-MM-dd"]}]. The pattern always gives ten characters: four
        // for the year and two each for month and day. Dates in this column therefore sort as text
        // in calendar order.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // FreeMarker formats the value in its configured time zone. A start shortly after
            // midnight can print as the previous day when that zone lags the one the value came
            // from. Only the calendar part is kept, so two sessions on the same day print
            // identical text.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".startDateTime?string[\"yyyy-MM-dd\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time of day only. The fixed-width 24-hour pattern prints five past nine in the morning plus
     * three seconds as 09:05:03, so text order matches time order within one day.
     */
    SESSION_START_TIME("SESSION_START_TIME") {
        // With sessionVar s and empty markers the result is ${s.startDateTime?string["HH:mm:ss"]},
        // always eight characters. No date is printed, so sessions that start at the same clock
        // time on different days give the same text in this column.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // Like the other start fields, the expression has no default. A session whose
            // startDateTime is null stops rendering of the template at this interpolation instead
            // of printing missingValuePlaceholder.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".startDateTime?string[\"HH:mm:ss\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Unlike the start and end fields, connectDateTime is optional here. The default operator
     * prints the placeholder when it is null or absent.
     */
    SESSION_CONNECT_DATE_TIME("SESSION_CONNECT_DATE_TIME") {
        // The connect fields combine a parenthesised default with ?string. The default handles
        // only a null or missing value. A present connectDateTime that ?string cannot format with
        // a date pattern still raises an error during rendering.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            // sessionVar is inserted right after "${(", so the default covers the whole path. With
            // sessionVar s the expression starts (s.connectDateTime. A missing s therefore also
            // falls back to the placeholder here, unlike in the start and end fields.
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            // The placeholder is written between the double quotes of an FTL string literal, so
            // FreeMarker reads its text with string-literal rules. A backslash, a double quote or
            // an interpolation opener inside it changes how the template parses.
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The parentheses extend the default over the whole expression, including the ?string
            // call, so a null connectDateTime yields the placeholder rather than a formatting
            // error. With s and a dash: ${(s.connectDateTime?string["yyyy-MM-dd HH:mm:ss"])!"-"}.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".connectDateTime?string[\"yyyy-MM-dd HH:mm:ss\"])!\""
                    + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of connectDateTime with the same placeholder fallback. A null value and an absent
     * property print the same text, so the output cannot tell them apart.
     */
    SESSION_CONNECT_DATE("SESSION_CONNECT_DATE") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.connectDateTime?string["yyyy-MM-dd"])!"-"}. A present value prints as ten
        // characters and an absent one as the single dash, so the column width changes from row to
        // row.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The connect fields format connectDateTime independently of startDateTime. A connect
            // shortly after midnight can show a later date here than SESSION_START_DATE shows for
            // the same row.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".connectDateTime?string[\"yyyy-MM-dd\"])!\""
                    + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of connectDateTime on the 24-hour clock. It falls back to the placeholder like the
     * other two connect fields.
     */
    SESSION_CONNECT_TIME("SESSION_CONNECT_TIME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.connectDateTime?string["HH:mm:ss"])!"-"}. A connect at a quarter past three in the
        // afternoon with no seconds prints 15:15:00.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // All three connect fields read the same property under the same FreeMarker time-zone
            // setting. When an export uses the date and the time as separate columns, both parts
            // come from one instant and agree.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".connectDateTime?string[\"HH:mm:ss\"])!\""
                    + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * End timestamp without a default, like the start. endDateTime must be present on every
     * exported session, or rendering aborts.
     */
    SESSION_END_DATE_TIME("SESSION_END_DATE_TIME") {
        // Unlike the connect fields, there are no parentheses, so with sessionVar s the expression
        // is ${s.endDateTime?string["yyyy-MM-dd HH:mm:ss"]}. A missing s and a null endDateTime
        // both stop rendering.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The result is nineteen characters: a date, one space and a 24-hour time. A session
            // ending at 18:30:05 shows that time after the date. Within one time zone the full
            // value sorts as text in time order.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".endDateTime?string[\"yyyy-MM-dd HH:mm:ss\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of endDateTime. It is mandatory for the same reason as SESSION_END_DATE_TIME.
     */
    SESSION_END_DATE("SESSION_END_DATE") {
        // With sessionVar s this returns ${s.endDateTime?string["yyyy-MM-dd"]}. A session that
        // starts before midnight and ends after it shows a different date here than in
        // SESSION_START_DATE, because each field formats its own property.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // Only the pattern separates this from SESSION_END_DATE_TIME and SESSION_END_TIME.
            // Changing the pattern in one end field does not change the others.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".endDateTime?string[\"yyyy-MM-dd\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of endDateTime. There is no fallback, so a null value is a rendering error rather
     * than a placeholder.
     */
    SESSION_END_TIME("SESSION_END_TIME") {
        // With sessionVar s the result is ${s.endDateTime?string["HH:mm:ss"]}. A session ending
        // one second after midnight prints 00:00:01, because HH counts from 00 to 23 and never
        // prints 24.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The end time and start time columns are formatted separately. Subtracting them as
            // text across midnight gives a negative span, while SESSION_DURATION holds the stored
            // figure.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".endDateTime?string[\"HH:mm:ss\"]}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * ?c prints the number in computer format regardless of locale, so 12345 stays 12345 instead
     * of 12,345 and the column parses back as a number. There is no default, so duration is
     * mandatory.
     */
    SESSION_DURATION("SESSION_DURATION") {
        // With sessionVar s this yields ${s.duration?c}. The value is printed in whatever unit the
        // model stores it in; nothing here converts it.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // There are no parentheses and no default. A session without a duration, or a missing
            // s, stops rendering at this point.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".duration?c}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The connecting duration may be absent. (x?c)!"p" prints the placeholder then; otherwise ?c
     * keeps the digits free of grouping separators.
     */
    SESSION_CONNECTING_DURATION("SESSION_CONNECTING_DURATION") {
        // With sessionVar s and placeholder "-" the result is ${(s.connectingDuration?c)!"-"}. A
        // value of 1500 prints 1500 and a missing one prints -. A present non-numeric value is not
        // covered, because ! reacts only to null or missing values.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The parentheses put ?c inside the default. A missing s, a missing property and a
            // null value therefore all give the placeholder instead of an error.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".connectingDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The connected duration follows the same rule as the connecting duration: a computer-format
     * number or the placeholder.
     */
    SESSION_CONNECTED_DURATION("SESSION_CONNECTED_DURATION") {
        // With sessionVar s and placeholder "n/a" this returns ${(s.connectedDuration?c)!"n/a"}. A
        // stored zero is a present value and prints 0, not the placeholder.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".connectedDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Printed with plain ${} and no built-in, so FreeMarker converts the model value by its
     * default rules. With no default operator, an absent result is a rendering error.
     */
    SESSION_RESULT("SESSION_RESULT") {
        // With sessionVar s this is ${s.result}. The value goes through FreeMarker's plain
        // conversion. A number follows the configured number_format, and a hash or sequence cannot
        // be printed this way.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // Unlike INCOMING_CALL_RESULT and OUTGOING_CALL_RESULT, this column has no default. A
            // null result here stops rendering, while the call-level results print the
            // placeholder.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".result}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * No ?c is applied here. If priority is a number, FreeMarker uses the configured number
     * format, so large values may gain the grouping separators that the ?c fields avoid. priority
     * is also mandatory.
     */
    SESSION_PRIORITY("SESSION_PRIORITY") {
        // With sessionVar s this is ${s.priority}. Because ?c is absent, a numeric priority of
        // 1000 can print as 1,000 under a number format with grouping, while SESSION_DURATION
        // prints the same value as 1000.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".priority}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Without parentheses, node!"p" guards only the last step. An absent node prints the
     * placeholder, but sessionVar itself must resolve. The check on sessionVar and the other
     * session fields require it anyway.
     */
    SESSION_NODE("SESSION_NODE") {
        // The default is attached without parentheses, which works because node is the only
        // optional step. INCOMING_CALL_NODE wraps its path in parentheses instead, because
        // incomingCall may itself be missing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With sessionVar s and placeholder "-" the template reads ${s.node!"-"}. A row whose
            // node is null shows -.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".node!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Route uses the same last-step default as SESSION_NODE. The ! operator reacts only to null or
     * absent values, so an empty route prints as empty text, not as the placeholder.
     */
    SESSION_ROUTE("SESSION_ROUTE") {
        // With sessionVar s and placeholder "-" this returns ${s.route!"-"}. The caller's escape
        // markers are the only wrapping a route string gets in the output.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The session route is read from the session object, so it prints even when a session
            // has no incomingCall or outgoingCall. The call-level route columns then show the
            // placeholder.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".route!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Route establish type is optional with the placeholder. It is printed through FreeMarker's
     * default conversion, since no built-in is applied.
     */
    SESSION_ROUTE_ESTABLISH_TYPE("SESSION_ROUTE_ESTABLISH_TYPE") {
        // With sessionVar s and placeholder "n/a" this yields ${s.routeEstablishType!"n/a"}. The
        // text n/a appears for a null or missing value, and an empty string prints nothing between
        // the value markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // No built-in is applied, so a non-string value is printed through FreeMarker's
            // default conversion. A value that conversion cannot handle still fails, because the
            // default covers only absence.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".routeEstablishType!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The inbound and outbound dial strings and display names in this block are flat session
     * properties. They are separate from the incomingCall and outgoingCall sub-objects read
     * further down. Each one falls back to the placeholder.
     */
    SESSION_INBOUND_SOURCE_DIAL_STRING("SESSION_INBOUND_SOURCE_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the result is ${s.inboundSourceDialString!"-"}.
        // When the model holds the dial string as a string, leading zeros such as those in 0123
        // are printed unchanged.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // This reads a flat session property, so it does not depend on incomingCall being
            // present. The call-level INCOMING_CALL_SOURCE_DIAL_STRING shows the placeholder when
            // that object is missing.
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".inboundSourceDialString!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The inbound source display name is printed as stored. Any quoting the output format needs
     * comes only from escapeBegin and escapeEnd around it.
     */
    SESSION_INBOUND_SOURCE_DISPLAY_NAME("SESSION_INBOUND_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns ${s.inboundSourceDisplayName!"-"}. A
        // name with spaces or commas reaches the output between escapeBegin and escapeEnd, and
        // this code adds no other quoting.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".inboundSourceDisplayName!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Inbound destination dial string at session level, with the placeholder when null or absent.
     */
    SESSION_INBOUND_DESTINATION_DIAL_STRING("SESSION_INBOUND_DESTINATION_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the template reads
        // ${s.inboundDestinationDialString!"-"}. Because it is read from the session itself, it
        // still prints when the session has no incomingCall object.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".inboundDestinationDialString!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Inbound destination display name. It relies on the escape markers the same way as the source
     * display name.
     */
    SESSION_INBOUND_DESTINATION_DISPLAY_NAME("SESSION_INBOUND_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the expression is
        // ${s.inboundDestinationDisplayName!"-"}. A whitespace-only name is a present value and
        // prints its spaces rather than the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".inboundDestinationDisplayName!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outbound source dial string at session level. It is optional and uses the last-step default.
     */
    SESSION_OUTBOUND_SOURCE_DIAL_STRING("SESSION_OUTBOUND_SOURCE_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this yields ${s.outboundSourceDialString!"-"}. The
        // default sits on the last step, so a session model without this property prints the dash
        // rather than failing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".outboundSourceDialString!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outbound source display name. It is optional, and an empty value prints empty rather than as
     * the placeholder.
     */
    SESSION_OUTBOUND_SOURCE_DISPLAY_NAME("SESSION_OUTBOUND_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "n/a" the result is
        // ${s.outboundSourceDisplayName!"n/a"}. A null name prints n/a, and a present name is
        // printed through plain conversion inside the escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".outboundSourceDisplayName!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outbound destination dial string at session level, with the placeholder fallback.
     */
    SESSION_OUTBOUND_DESTINATION_DIAL_STRING("SESSION_OUTBOUND_DESTINATION_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this returns
        // ${s.outboundDestinationDialString!"-"}. OUTGOING_CALL_DESTINATION_DIAL_STRING reads a
        // separate property on outgoingCall, so the two columns can hold different text for one
        // row.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".outboundDestinationDialString!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outbound destination display name at session level, with the placeholder fallback.
     */
    SESSION_OUTBOUND_DESTINATION_DISPLAY_NAME("SESSION_OUTBOUND_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${s.outboundDestinationDisplayName!"-"}. This is the last of the eight flat inbound and
        // outbound session fields, and all eight share the last-step default.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".outboundDestinationDisplayName!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Media forwarder mode is printed through default conversion, or the placeholder when null or
     * absent.
     */
    SESSION_MEDIA_FORWARDER_MODE("SESSION_MEDIA_FORWARDER_MODE") {
        // With sessionVar s and placeholder "-" the template is ${s.mediaForwarderMode!"-"}. A
        // numeric mode would follow number_format rather than the ?c style used by the counter
        // fields.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".mediaForwarderMode!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Session-level terminatedBy. INCOMING_CALL_TERMINATED_BY and OUTGOING_CALL_TERMINATED_BY read
     * separate properties on the call objects.
     */
    SESSION_TERMINATED_BY("SESSION_TERMINATED_BY") {
        // With sessionVar s and placeholder "-" this returns ${s.terminatedBy!"-"}. The session
        // value and the two call-level terminatedBy columns are read independently, so one row can
        // show different parties in them.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".terminatedBy!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * There is no default, so the version property must be present on every session. It is printed
     * through default conversion, so a numeric value would take the configured number format.
     */
    SESSION_ANYNODE_VERSION("SESSION_ANYNODE_VERSION") {
        // With sessionVar s the result is ${s.anynodeVersion}. There are no parentheses and no
        // default, so a null or missing version stops rendering of the template, not only this
        // column.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".anynodeVersion}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * ?c on a boolean prints true or false whatever the template's boolean format is. There is no
     * default, so usesRegistration must always be set.
     */
    SESSION_USES_REGISTRATION("SESSION_USES_REGISTRATION") {
        // With sessionVar s this yields ${s.usesRegistration?c}. There are no parentheses and no
        // default, so a missing s or a null flag stops rendering. INCOMING_CALL_CONNECTED puts the
        // same ?c inside a default instead.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".usesRegistration?c}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The CPU peak uses ?c inside the parenthesised default, so a fractional value keeps a dot as
     * decimal separator. 12.5 stays 12.5 even in a locale that would print 12,5.
     */
    SESSION_CPU_USAGE_PEAK("SESSION_CPU_USAGE_PEAK") {
        // With sessionVar s and placeholder "-" this returns ${(s.cpuUsagePeak?c)!"-"}. A peak of
        // 87 prints 87 and a peak of 0 prints 0; only a null or missing value becomes the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".cpuUsagePeak?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The CPU average uses the same number format and fallback as the CPU peak.
     */
    SESSION_CPU_USAGE_AVERAGE("SESSION_CPU_USAGE_AVERAGE") {
        // With sessionVar s and placeholder "-" the expression is ${(s.cpuUsageAverage?c)!"-"}.
        // The default wraps the whole expression, so a missing s also yields the dash here, unlike
        // SESSION_DURATION.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".cpuUsageAverage?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Memory peak as a plain number. ?c avoids grouping, so 1048576 stays 1048576.
     */
    SESSION_MEMORY_USAGE_PEAK("SESSION_MEMORY_USAGE_PEAK") {
        // With sessionVar s and placeholder "-" this returns ${(s.memoryUsagePeak?c)!"-"}. The
        // number is printed in whatever unit the model stores; nothing here scales it.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".memoryUsagePeak?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Memory average, formatted and defaulted like the memory peak.
     */
    SESSION_MEMORY_USAGE_AVERAGE("SESSION_MEMORY_USAGE_AVERAGE") {
        // With sessionVar s and placeholder "-" the result is ${(s.memoryUsageAverage?c)!"-"}. A
        // fractional average of 512.25 prints 512.25 with a dot as separator.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".memoryUsageAverage?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Count of in-use sessions as a plain computer-format number, or the placeholder.
     */
    SESSION_IN_USE_SESSIONS("SESSION_IN_USE_SESSIONS") {
        // With sessionVar s and placeholder "-" this yields ${(s.inUseSessions?c)!"-"}. A count of
        // 12000 prints 12000, which parses back as a number without removing separators.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".inUseSessions?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * System identifier. It is optional and printed through default conversion.
     */
    SESSION_SYSTEM_IDENTIFIER("SESSION_SYSTEM_IDENTIFIER") {
        // With sessionVar s and placeholder "-" the result is ${s.systemIdentifier!"-"}. A string
        // identifier made only of digits prints as given, while a numeric model value would take
        // number_format because no ?c is applied.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".systemIdentifier!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * sessionIdentifier is read from the session object itself, with the placeholder when null or
     * absent.
     */
    SESSION_SESSION_IDENTIFIER("SESSION_SESSION_IDENTIFIER") {
        // With sessionVar s and placeholder "-" this returns ${s.sessionIdentifier!"-"}. Every row
        // without an identifier prints the same placeholder text, so the column can repeat a value
        // across sessions.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".sessionIdentifier!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The initiating IP address is printed as stored, or the placeholder when absent.
     */
    SESSION_INITIATING_IP_ADDRESS("SESSION_INITIATING_IP_ADDRESS") {
        // With sessionVar s and placeholder "-" the template reads ${s.initiatingIpAddress!"-"}.
        // An IPv6 address contains colons, and they reach the output inside the escape markers
        // with no change made here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".initiatingIpAddress!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Redirect target, with the last-step default used by the other flat session fields.
     */
    SESSION_REDIRECT_TO("SESSION_REDIRECT_TO") {
        // With sessionVar s and placeholder "-" the result is ${s.redirectTo!"-"}. It is the last
        // flat session field; the call fields that follow wrap their whole path in parentheses.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${" + sessionVar + ".redirectTo!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },

    /**
     * Call fields go through sessionVar.incomingCall. The whole chain sits inside the parentheses,
     * so a session without an incomingCall object prints the placeholder, and so does a call
     * without startDateTime. Unlike SESSION_START_DATE_TIME, this start time is therefore
     * optional.
     */
    INCOMING_CALL_START_DATE_TIME("INCOMING_CALL_START_DATE_TIME") {
        // In the call fields the opening parenthesis comes right after "${". The default therefore
        // covers sessionVar, incomingCall and the property together.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With s and a dash this yields ${(s.incomingCall.startDateTime?string["yyyy-MM-dd
            // HH:mm:ss"])!"-"}. Dropping the parentheses would leave an absent incomingCall
            // unguarded.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.startDateTime?string[\"yyyy-MM-dd HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of the incoming call start. The parenthesised default also covers a session that
     * has no incomingCall.
     */
    INCOMING_CALL_START_DATE("INCOMING_CALL_START_DATE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.startDateTime?string["yyyy-MM-dd"])!"-"}. A session with no
        // incomingCall shows - here, while SESSION_START_DATE still prints the session's date.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The pattern is the same as for the session start date, so both columns print
            // ten-character dates in the same layout and the same configured time zone.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.startDateTime?string[\"yyyy-MM-dd\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of the incoming call start, zero-padded on the 24-hour clock, with the same
     * fallback.
     */
    INCOMING_CALL_START_TIME("INCOMING_CALL_START_TIME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.startDateTime?string["HH:mm:ss"])!"-"}. A start at twenty to eight in
        // the evening prints 19:40:00.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.startDateTime?string[\"HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Incoming call end timestamp. It is optional here, while the session end above is mandatory.
     */
    INCOMING_CALL_END_DATE_TIME("INCOMING_CALL_END_DATE_TIME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.endDateTime?string["yyyy-MM-dd HH:mm:ss"])!"-"}. A call whose
        // endDateTime is null falls back to the dash instead of stopping the render.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // A present endDateTime of a type that the date pattern cannot format is not caught by
            // the default and still stops rendering.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.endDateTime?string[\"yyyy-MM-dd HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of the incoming call end, or the placeholder.
     */
    INCOMING_CALL_END_DATE("INCOMING_CALL_END_DATE") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.endDateTime?string["yyyy-MM-dd"])!"-"}. Like every date field here, it
        // is formatted in FreeMarker's configured time zone.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.endDateTime?string[\"yyyy-MM-dd\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of the incoming call end, or the placeholder.
     */
    INCOMING_CALL_END_TIME("INCOMING_CALL_END_TIME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.endDateTime?string["HH:mm:ss"])!"-"}. An end at one second before
        // midnight prints 23:59:59.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.endDateTime?string[\"HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Incoming call duration with ?c. It is optional, though the session duration is not.
     */
    INCOMING_CALL_DURATION("INCOMING_CALL_DURATION") {
        // With sessionVar s and placeholder "-" the result is ${(s.incomingCall.duration?c)!"-"}.
        // The call duration is separate from SESSION_DURATION, so the two columns can hold
        // different numbers for one row.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // If the session has no incomingCall, the duration column shows the placeholder, while
            // SESSION_DURATION still requires its own value.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.duration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Connecting duration of the incoming call. Both the call object and the value may be absent.
     */
    INCOMING_CALL_CONNECTING_DURATION("INCOMING_CALL_CONNECTING_DURATION") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.connectingDuration?c)!"-"}. A value of 2 prints 2 and a null prints -.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.connectingDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Connected duration of the incoming call, as plain digits or the placeholder.
     */
    INCOMING_CALL_CONNECTED_DURATION("INCOMING_CALL_CONNECTED_DURATION") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.connectedDuration?c)!"-"}. A zero is a present value and prints 0;
        // only absence gives the placeholder.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.connectedDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The parentheses are needed even without a built-in. incomingCall.result!"p" would still fail
     * when incomingCall itself is absent; (incomingCall.result)!"p" does not.
     */
    INCOMING_CALL_RESULT("INCOMING_CALL_RESULT") {
        // Unlike SESSION_RESULT, which has no default, this column never stops rendering for a
        // missing value. With sessionVar s a null incomingCall.result prints the placeholder.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With s and a dash this yields ${(s.incomingCall.result)!"-"}.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.result)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Node of the incoming call, read from the call object rather than the session-level node.
     */
    INCOMING_CALL_NODE("INCOMING_CALL_NODE") {
        // With sessionVar s and placeholder "-" this returns ${(s.incomingCall.node)!"-"}.
        // SESSION_NODE can leave its default unparenthesised because its path has only one
        // optional step.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The call node is read from incomingCall and the session node from the session. A row
            // can therefore show a node in one column and the placeholder in the other.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.node)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Route of the incoming call, separate from the session route, with the chain-wide default.
     */
    INCOMING_CALL_ROUTE("INCOMING_CALL_ROUTE") {
        // With sessionVar s and placeholder "-" the expression is ${(s.incomingCall.route)!"-"}.
        // An empty route prints nothing, not the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.route)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Registration client name of the incoming call, or the placeholder when the call or the value
     * is absent.
     */
    INCOMING_CALL_REGISTRATION_CLIENT_NAME("INCOMING_CALL_REGISTRATION_CLIENT_NAME") {
        // With sessionVar s and placeholder "n/a" this yields
        // ${(s.incomingCall.registrationClientName)!"n/a"}. This enum has no session-level
        // counterpart for this name.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.registrationClientName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Transport connection URI, printed as stored. Characters the output format treats as special
     * need the escape markers.
     */
    INCOMING_CALL_TRANSPORT_CONNECTION_URI("INCOMING_CALL_TRANSPORT_CONNECTION_URI") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.transportConnectionUri)!"-"}. A URI holding a semicolon or comma is
        // placed between escapeBegin and escapeEnd with no quoting added here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.transportConnectionUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Remote user agent of the incoming call, printed as stored or replaced by the placeholder.
     */
    INCOMING_CALL_REMOTE_USER_AGENT("INCOMING_CALL_REMOTE_USER_AGENT") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.remoteUserAgent)!"-"}. User-agent text can contain spaces and slashes,
        // and only the escape markers wrap it.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.remoteUserAgent)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Call-level source dial string. It is read from incomingCall, unlike
     * SESSION_INBOUND_SOURCE_DIAL_STRING, which reads the session.
     */
    INCOMING_CALL_SOURCE_DIAL_STRING("INCOMING_CALL_SOURCE_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.sourceDialString)!"-"}. The session-level value has no parentheses, so
        // the two constants react differently to a missing s: that one fails, this one prints the
        // dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sourceDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Source tagset of the incoming call, printed through default conversion with the chain-wide
     * default.
     */
    INCOMING_CALL_SOURCE_TAGSET("INCOMING_CALL_SOURCE_TAGSET") {
        // With sessionVar s and placeholder "-" this yields ${(s.incomingCall.sourceTagset)!"-"}.
        // A sequence or hash cannot be printed by plain ${}, and the default does not help because
        // the value is present.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // Only a scalar tagset renders. A consumer sees either its text or the placeholder,
            // and never a structured list, in this column.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sourceTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Source display name on the call object, or the placeholder.
     */
    INCOMING_CALL_SOURCE_DISPLAY_NAME("INCOMING_CALL_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.sourceDisplayName)!"-"}. It reads a different property from
        // INCOMING_CALL_SIP_SOURCE_DISPLAY_NAME.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sourceDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination dial string of the incoming call, with the chain-wide default.
     */
    INCOMING_CALL_DESTINATION_DIAL_STRING("INCOMING_CALL_DESTINATION_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.destinationDialString)!"-"}. When the model holds it as a string, a
        // value of 0049 keeps its leading zeros.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.destinationDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination tagset of the incoming call, or the placeholder.
     */
    INCOMING_CALL_DESTINATION_TAGSET("INCOMING_CALL_DESTINATION_TAGSET") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.destinationTagset)!"-"}. Like the other tagsets, it relies on plain
        // conversion, so only a scalar value prints.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.destinationTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination display name of the incoming call, or the placeholder.
     */
    INCOMING_CALL_DESTINATION_DISPLAY_NAME("INCOMING_CALL_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.destinationDisplayName)!"-"}. The dash appears when the session, the
        // call or the name is missing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.destinationDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted dial string. Only null or absent values fall back, so an empty string prints empty.
     */
    INCOMING_CALL_ASSERTED_DIAL_STRING("INCOMING_CALL_ASSERTED_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.assertedDialString)!"-"}. Three rows holding null, an empty string and
        // 0123 print -, nothing and 0123.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.assertedDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted tagset of the incoming call, with the chain-wide default.
     */
    INCOMING_CALL_ASSERTED_TAGSET("INCOMING_CALL_ASSERTED_TAGSET") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.assertedTagset)!"-"}. The dash appears when the session, the call or
        // the tagset is missing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.assertedTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted display name of the incoming call, or the placeholder.
     */
    INCOMING_CALL_ASSERTED_DISPLAY_NAME("INCOMING_CALL_ASSERTED_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.assertedDisplayName)!"-"}. Its SIP counterpart,
        // INCOMING_CALL_SIP_ASSERTED_DISPLAY_NAME, reads a separate property.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.assertedDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer dial string of the incoming call, with the chain-wide default.
     */
    INCOMING_CALL_REFERRER_DIAL_STRING("INCOMING_CALL_REFERRER_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.referrerDialString)!"-"}. A call without a referrer prints the dash in
        // all three referrer columns, since each reads its own property under the same default.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.referrerDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer tagset of the incoming call, or the placeholder.
     */
    INCOMING_CALL_REFERRER_TAGSET("INCOMING_CALL_REFERRER_TAGSET") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.referrerTagset)!"-"}. A tagset that is present but not a scalar still
        // stops rendering.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.referrerTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer display name of the incoming call, or the placeholder.
     */
    INCOMING_CALL_REFERRER_DISPLAY_NAME("INCOMING_CALL_REFERRER_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.referrerDisplayName)!"-"}. Nothing here trims the name, so leading
        // spaces in the model reach the output.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.referrerDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The first of the two redirect dial strings, read from firstRedirectDialString on the
     * incoming call.
     */
    INCOMING_CALL_FIRST_REDIRECT_DIAL_STRING("INCOMING_CALL_FIRST_REDIRECT_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.firstRedirectDialString)!"-"}. The first and last redirect columns are
        // read separately, and the export does not check that they agree.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.firstRedirectDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * First redirect tagset, with the chain-wide default.
     */
    INCOMING_CALL_FIRST_REDIRECT_TAGSET("INCOMING_CALL_FIRST_REDIRECT_TAGSET") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.firstRedirectTagset)!"-"}. The default also covers a session that has
        // no incomingCall at all.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.firstRedirectTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * First redirect display name, or the placeholder.
     */
    INCOMING_CALL_FIRST_REDIRECT_DISPLAY_NAME("INCOMING_CALL_FIRST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.firstRedirectDisplayName)!"-"}. An empty name prints nothing rather
        // than the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.firstRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect dial string, read from lastRedirectDialString. The first and last redirect
     * fields are independent properties.
     */
    INCOMING_CALL_LAST_REDIRECT_DIAL_STRING("INCOMING_CALL_LAST_REDIRECT_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.lastRedirectDialString)!"-"}. A call with no redirect prints the dash
        // in this column and in the first-redirect column alike.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.lastRedirectDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect tagset, with the chain-wide default.
     */
    INCOMING_CALL_LAST_REDIRECT_TAGSET("INCOMING_CALL_LAST_REDIRECT_TAGSET") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.lastRedirectTagset)!"-"}. Like every tagset column, only a scalar
        // value can be printed.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.lastRedirectTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect display name, or the placeholder.
     */
    INCOMING_CALL_LAST_REDIRECT_DISPLAY_NAME("INCOMING_CALL_LAST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.lastRedirectDisplayName)!"-"}. It completes the dial string, tagset
        // and display name triple for the last redirect.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.lastRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The ELIN fields keep the names elinDialString, elinTagset and elinDisplayName as they appear
     * on the call object. This one falls back to the placeholder.
     */
    INCOMING_CALL_ELIN_DIAL_STRING("INCOMING_CALL_ELIN_DIAL_STRING") {
        // With sessionVar s and placeholder "none" the result is
        // ${(s.incomingCall.elinDialString)!"none"}. A call without this value shows none.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.elinDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * ELIN tagset of the incoming call, or the placeholder.
     */
    INCOMING_CALL_ELIN_TAGSET("INCOMING_CALL_ELIN_TAGSET") {
        // With sessionVar s and placeholder "-" this returns ${(s.incomingCall.elinTagset)!"-"}.
        // It is a separate property from elinDialString, so either can be present without the
        // other.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.elinTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * ELIN display name of the incoming call, or the placeholder.
     */
    INCOMING_CALL_ELIN_DISPLAY_NAME("INCOMING_CALL_ELIN_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.elinDisplayName)!"-"}. It closes the ELIN triple under the same
        // default.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.elinDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The SIP URI fields sit beside the dial-string fields as separate properties with a sip
     * prefix. This one is the source URI.
     */
    INCOMING_CALL_SIP_SOURCE_URI("INCOMING_CALL_SIP_SOURCE_URI") {
        // With sessionVar s and placeholder "-" this yields ${(s.incomingCall.sipSourceUri)!"-"}.
        // A SIP URI has a colon after its scheme and may carry semicolon parameters, which reach
        // the output between the escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipSourceUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP source display name. It is a different property from sourceDisplayName above.
     */
    INCOMING_CALL_SIP_SOURCE_DISPLAY_NAME("INCOMING_CALL_SIP_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.sipSourceDisplayName)!"-"}. A row can hold a name here and the dash in
        // INCOMING_CALL_SOURCE_DISPLAY_NAME, or the reverse.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipSourceDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP destination URI, or the placeholder.
     */
    INCOMING_CALL_SIP_DESTINATION_URI("INCOMING_CALL_SIP_DESTINATION_URI") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.sipDestinationUri)!"-"}. Only null or missing values fall back; an
        // empty URI prints nothing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipDestinationUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP destination display name, or the placeholder.
     */
    INCOMING_CALL_SIP_DESTINATION_DISPLAY_NAME("INCOMING_CALL_SIP_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.sipDestinationDisplayName)!"-"}. It is read independently of the plain
        // destinationDisplayName.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipDestinationDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP asserted URI, or the placeholder.
     */
    INCOMING_CALL_SIP_ASSERTED_URI("INCOMING_CALL_SIP_ASSERTED_URI") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.sipAssertedUri)!"-"}. The dash covers a missing session, a missing
        // call and a missing URI alike.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipAssertedUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP asserted display name, or the placeholder.
     */
    INCOMING_CALL_SIP_ASSERTED_DISPLAY_NAME("INCOMING_CALL_SIP_ASSERTED_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.sipAssertedDisplayName)!"-"}. It pairs with sipAssertedUri, but each
        // column falls back on its own.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipAssertedDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP referrer URI, or the placeholder.
     */
    INCOMING_CALL_SIP_REFERRER_URI("INCOMING_CALL_SIP_REFERRER_URI") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.sipReferrerUri)!"-"}. A call without a referrer prints the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipReferrerUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP referrer display name, or the placeholder.
     */
    INCOMING_CALL_SIP_REFERRER_DISPLAY_NAME("INCOMING_CALL_SIP_REFERRER_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.sipReferrerDisplayName)!"-"}. Nothing here changes the name, so its
        // spaces and punctuation appear inside the escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipReferrerDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP first redirect URI, paired with the first redirect fields above but read from its own
     * property.
     */
    INCOMING_CALL_SIP_FIRST_REDIRECT_URI("INCOMING_CALL_SIP_FIRST_REDIRECT_URI") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.sipFirstRedirectUri)!"-"}. The parenthesised default keeps a session
        // without incomingCall renderable.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipFirstRedirectUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP first redirect display name, or the placeholder.
     */
    INCOMING_CALL_SIP_FIRST_REDIRECT_DISPLAY_NAME("INCOMING_CALL_SIP_FIRST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.sipFirstRedirectDisplayName)!"-"}. It is read independently of the
        // first-redirect URI.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipFirstRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP last redirect URI, or the placeholder.
     */
    INCOMING_CALL_SIP_LAST_REDIRECT_URI("INCOMING_CALL_SIP_LAST_REDIRECT_URI") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.sipLastRedirectUri)!"-"}. It is independent of sipFirstRedirectUri
        // even when only one redirect occurred.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipLastRedirectUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP last redirect display name, or the placeholder.
     */
    INCOMING_CALL_SIP_LAST_REDIRECT_DISPLAY_NAME("INCOMING_CALL_SIP_LAST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.sipLastRedirectDisplayName)!"-"}. It closes the block of SIP URI and
        // display-name pairs.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipLastRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Custom SIP headers are emitted as one interpolated value through default conversion, inside
     * the same escape markers as every scalar field.
     */
    INCOMING_CALL_SIP_CUSTOM_HEADERS("INCOMING_CALL_SIP_CUSTOM_HEADERS") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.sipCustomHeaders)!"-"}. If the model holds the headers as a hash or
        // sequence, plain ${} cannot print them, and the default does not apply to a present
        // value.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // All headers end up in one cell, so any line breaks or separators inside the header
            // text appear within that cell between the escape markers.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipCustomHeaders)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP end reason of the incoming call, printed as stored or as the placeholder.
     */
    INCOMING_CALL_SIP_END_REASON("INCOMING_CALL_SIP_END_REASON") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.sipEndReason)!"-"}. A call that ended without a recorded reason shows
        // the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipEndReason)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The constant is named SIP_STATUS_CODE but reads sipEndStatusCode. ?c keeps a code such as
     * 486 as bare digits in any locale.
     */
    INCOMING_CALL_SIP_STATUS_CODE("INCOMING_CALL_SIP_STATUS_CODE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.sipEndStatusCode?c)!"-"}. A code of 200 prints 200, and a call with no
        // end status shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The default wraps ?c, so a missing code never reaches the number formatter. A
            // present non-numeric code, however, still fails.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipEndStatusCode?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Transport protocol of the incoming call, printed through default conversion.
     */
    INCOMING_CALL_TRANSPORT_PROTOCOL("INCOMING_CALL_TRANSPORT_PROTOCOL") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.transportProtocol)!"-"}. Plain conversion prints a string value as is.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.transportProtocol)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Signaling protocol of the incoming call, or the placeholder.
     */
    INCOMING_CALL_SIGNALING_PROTOCOL("INCOMING_CALL_SIGNALING_PROTOCOL") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.signalingProtocol)!"-"}. It is a separate property from
        // transportProtocol, so the two columns fall back independently.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.signalingProtocol)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Call-level terminatedBy, read from incomingCall and separate from SESSION_TERMINATED_BY.
     */
    INCOMING_CALL_TERMINATED_BY("INCOMING_CALL_TERMINATED_BY") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.terminatedBy)!"-"}. Unlike SESSION_TERMINATED_BY, a missing s also
        // yields the dash here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.terminatedBy)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Codec used for sending on the incoming call, or the placeholder.
     */
    INCOMING_CALL_MEDIA_SEND_CODEC("INCOMING_CALL_MEDIA_SEND_CODEC") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.mediaSendCodec)!"-"}. A call that never carried media shows the dash
        // when the codec is null.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.mediaSendCodec)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Codec used for receiving on the incoming call, or the placeholder.
     */
    INCOMING_CALL_MEDIA_RECEIVE_CODEC("INCOMING_CALL_MEDIA_RECEIVE_CODEC") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.mediaReceiveCodec)!"-"}. Send and receive codecs are read separately
        // and can differ on one row.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.mediaReceiveCodec)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * RTP counters use ?c, so a count of 1234567 lost packets prints as 1234567, without
     * separators.
     */
    INCOMING_CALL_RTP_RECEIVE_PACKETS_LOST("INCOMING_CALL_RTP_RECEIVE_PACKETS_LOST") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.rtpReceivePacketsLost?c)!"-"}. A present zero prints 0, so a call
        // without loss is told apart from one without statistics, which prints the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpReceivePacketsLost?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Number of receive-side packet-loss occurrences, as plain digits or the placeholder.
     */
    INCOMING_CALL_RTP_RECEIVE_PACKET_LOSS_OCCURRENCES("INCOMING_CALL_RTP_RECEIVE_PACKET_LOSS_OCCURRENCES") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.rtpReceivePacketLossOccurrences?c)!"-"}. Ten lost packets in three
        // separate bursts would give 10 in the packets-lost column and 3 here, if the model counts
        // occurrences per burst.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpReceivePacketLossOccurrences?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Total received RTP packets. If the call object is absent, the placeholder appears, not a
     * zero.
     */
    INCOMING_CALL_RTP_RECEIVE_TOTAL_PACKETS("INCOMING_CALL_RTP_RECEIVE_TOTAL_PACKETS") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.rtpReceiveTotalPackets?c)!"-"}. The export prints lost and total
        // counts separately; 50 lost of 10000 total is a 0.5 percent ratio that a consumer must
        // compute itself.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // If lost is present and total is absent, one row holds a number and the dash side by
            // side. Any ratio computation downstream must handle the placeholder.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpReceiveTotalPackets?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Send-side lost packets, in computer format.
     */
    INCOMING_CALL_RTP_SEND_PACKETS_LOST("INCOMING_CALL_RTP_SEND_PACKETS_LOST") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.incomingCall.rtpSendPacketsLost?c)!"-"}. The send and receive counters come from
        // separate properties.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpSendPacketsLost?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Send-side packet-loss occurrences, in computer format.
     */
    INCOMING_CALL_RTP_SEND_PACKET_LOSS_OCCURRENCES("INCOMING_CALL_RTP_SEND_PACKET_LOSS_OCCURRENCES") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.rtpSendPacketLossOccurrences?c)!"-"}. A count of 0 prints 0, not the
        // dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpSendPacketLossOccurrences?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Total sent RTP packets, in computer format or the placeholder.
     */
    INCOMING_CALL_RTP_SEND_TOTAL_PACKETS("INCOMING_CALL_RTP_SEND_TOTAL_PACKETS") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.rtpSendTotalPackets?c)!"-"}. A total of 250000 prints 250000 without
        // separators in any locale.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpSendTotalPackets?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * geoLocationOne is printed through default conversion, or the placeholder.
     */
    INCOMING_CALL_GEO_LOCATION_ONE("INCOMING_CALL_GEO_LOCATION_ONE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.geoLocationOne)!"-"}. The value goes through plain conversion, so a
        // numeric value would follow number_format and a structured value would fail.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.geoLocationOne)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * geoLocationTwo, handled like geoLocationOne.
     */
    INCOMING_CALL_GEO_LOCATION_TWO("INCOMING_CALL_GEO_LOCATION_TWO") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.geoLocationTwo)!"-"}. It falls back independently of geoLocationOne.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.geoLocationTwo)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * User-to-user information of the incoming call, printed as stored or as the placeholder.
     */
    INCOMING_CALL_USER_TO_USER_INFO("INCOMING_CALL_USER_TO_USER_INFO") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.userToUserInfo)!"-"}. Whatever text the model holds is placed between
        // the escape markers without any conversion here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.userToUserInfo)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * RTP send profile of the incoming call, or the placeholder.
     */
    INCOMING_CALL_RTP_SEND_PROFILE("INCOMING_CALL_RTP_SEND_PROFILE") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.incomingCall.rtpSendProfile)!"-"}. A call without media statistics shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpSendProfile)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * RTP receive profile of the incoming call, or the placeholder.
     */
    INCOMING_CALL_RTP_RECEIVE_PROFILE("INCOMING_CALL_RTP_RECEIVE_PROFILE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.incomingCall.rtpReceiveProfile)!"-"}. It is read separately from the send profile.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.rtpReceiveProfile)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Recording constants delegate to getRecordingFtlValue and pass every argument on. They are
     * the only constants here that hand over the list, row, title and separator arguments.
     */
    INCOMING_CALL_XZREC_RECORDINGS("INCOMING_CALL_XZREC_RECORDINGS") {
        // The returned text is a whole <#list> block, not one interpolation. valueBegin and
        // valueEnd wrap each recording's id and URL, not the column as a whole.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The model path is given relative to sessionVar, which is passed separately, so the
            // path must not start with the session variable name.
            return getRecordingFtlValue(sessionVar,
                    "incomingCall.xzrecRecordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * WAV recordings of the incoming call, delegated with the path incomingCall.wavRecordings.
     */
    INCOMING_CALL_WAV_RECORDINGS("INCOMING_CALL_WAV_RECORDINGS") {
        // getRecordingFtlValue joins sessionVar, a dot and this path. With sessionVar s, the list
        // source becomes (s.incomingCall.wavRecordings)!.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The list default also covers a missing incomingCall. A session without one renders
            // an empty list and, under HEADER, still the title row.
            return getRecordingFtlValue(sessionVar,
                    "incomingCall.wavRecordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * G711 recordings of the incoming call, delegated with the path incomingCall.g711Recordings.
     */
    INCOMING_CALL_G711_RECORDINGS("INCOMING_CALL_G711_RECORDINGS") {
        // The three incoming recording constants differ only in the path they pass. Any change to
        // the list layout belongs in getRecordingFtlValue, where all six share it.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With listBegin "[" and listEnd "]", a call with no G711 recordings renders as []
            // under NONE or INLINE, because the list body emits nothing for an empty collection.
            return getRecordingFtlValue(sessionVar,
                    "incomingCall.g711Recordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * Boolean connected flag. ?c prints true or false, and the parenthesised default gives the
     * placeholder when the call or the flag is absent.
     */
    INCOMING_CALL_CONNECTED("INCOMING_CALL_CONNECTED") {
        // With sessionVar s and placeholder "-" this yields ${(s.incomingCall.connected?c)!"-"}.
        // The column holds true, false or -.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // A false flag is a present value and prints false. Only a missing call or flag gives
            // the placeholder, so three distinct texts can appear.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.connected?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * teamsMode of the incoming call, printed through default conversion.
     */
    INCOMING_CALL_TEAMS_MODE("INCOMING_CALL_TEAMS_MODE") {
        // With sessionVar s and placeholder "-" the result is ${(s.incomingCall.teamsMode)!"-"}.
        // No built-in is applied, so a boolean value here would depend on FreeMarker's boolean
        // formatting rules rather than ?c.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.teamsMode)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP Call-ID of the incoming call, printed as stored or as the placeholder.
     */
    INCOMING_CALL_SIP_CALL_ID("INCOMING_CALL_SIP_CALL_ID") {
        // With sessionVar s and placeholder "-" this returns ${(s.incomingCall.sipCallId)!"-"}.
        // Call-ID text can contain an at sign and dots, which reach the output inside the escape
        // markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.sipCallId)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * msCorrelationId of the incoming call, or the placeholder.
     */
    INCOMING_CALL_MS_CORRELATION_ID("INCOMING_CALL_MS_CORRELATION_ID") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.incomingCall.msCorrelationId)!"-"}. Every call without this value shows the same
        // dash, so the column is not unique across rows.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.msCorrelationId)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Recording result of the incoming call, or the placeholder.
     */
    INCOMING_CALL_RECORDING_RESULT("INCOMING_CALL_RECORDING_RESULT") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.incomingCall.recordingResult)!"-"}. This result is read separately from the
        // recording lists, so a row can list recordings while this column shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".incomingCall.recordingResult)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },

    /**
     * The outgoing block mirrors the incoming one field for field, reading sessionVar.outgoingCall
     * under the same chain-wide default. A session without an outgoingCall prints the placeholder
     * in every column of this block.
     */
    OUTGOING_CALL_START_DATE_TIME("OUTGOING_CALL_START_DATE_TIME") {
        // With no outgoingCall, the outgoing columns show the placeholder while the incoming ones
        // can hold values. One row can therefore be filled on one side only.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // With s and a dash this yields ${(s.outgoingCall.startDateTime?string["yyyy-MM-dd
            // HH:mm:ss"])!"-"}.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.startDateTime?string[\"yyyy-MM-dd HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of the outgoing call start, or the placeholder.
     */
    OUTGOING_CALL_START_DATE("OUTGOING_CALL_START_DATE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.startDateTime?string["yyyy-MM-dd"])!"-"}. The ten-character date uses
        // the configured FreeMarker time zone.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The pattern matches INCOMING_CALL_START_DATE. Incoming and outgoing dates in one row
            // are comparable as text.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.startDateTime?string[\"yyyy-MM-dd\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of the outgoing call start on the 24-hour clock, or the placeholder.
     */
    OUTGOING_CALL_START_TIME("OUTGOING_CALL_START_TIME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.startDateTime?string["HH:mm:ss"])!"-"}. A start at noon sharp prints
        // 12:00:00.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.startDateTime?string[\"HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outgoing call end timestamp. It is optional, like the incoming call end.
     */
    OUTGOING_CALL_END_DATE_TIME("OUTGOING_CALL_END_DATE_TIME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.endDateTime?string["yyyy-MM-dd HH:mm:ss"])!"-"}. A null end falls back
        // instead of stopping rendering.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // A present endDateTime that the pattern cannot format is outside the default and
            // still fails, as in the incoming end fields.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.endDateTime?string[\"yyyy-MM-dd HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Date part of the outgoing call end, or the placeholder.
     */
    OUTGOING_CALL_END_DATE("OUTGOING_CALL_END_DATE") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.endDateTime?string["yyyy-MM-dd"])!"-"}. It is formatted independently
        // of the outgoing start date.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.endDateTime?string[\"yyyy-MM-dd\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Time part of the outgoing call end, or the placeholder.
     */
    OUTGOING_CALL_END_TIME("OUTGOING_CALL_END_TIME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.endDateTime?string["HH:mm:ss"])!"-"}. An end at half past nine in the
        // morning prints 09:30:00, zero-padded.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.endDateTime?string[\"HH:mm:ss\"])!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Outgoing call duration in computer format, or the placeholder.
     */
    OUTGOING_CALL_DURATION("OUTGOING_CALL_DURATION") {
        // With sessionVar s and placeholder "-" the result is ${(s.outgoingCall.duration?c)!"-"}.
        // It is separate from both SESSION_DURATION and INCOMING_CALL_DURATION.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // A stored 0 prints 0. A missing outgoingCall prints the dash, so the two cases stay
            // distinguishable in the output.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.duration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Connecting duration of the outgoing call, in computer format.
     */
    OUTGOING_CALL_CONNECTING_DURATION("OUTGOING_CALL_CONNECTING_DURATION") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.connectingDuration?c)!"-"}. A value of 3 prints 3.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.connectingDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Connected duration of the outgoing call, in computer format.
     */
    OUTGOING_CALL_CONNECTED_DURATION("OUTGOING_CALL_CONNECTED_DURATION") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.connectedDuration?c)!"-"}. A fractional value keeps a dot separator
        // through ?c.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.connectedDuration?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * The outgoing result keeps the parentheses so that an absent outgoingCall falls back instead
     * of failing.
     */
    OUTGOING_CALL_RESULT("OUTGOING_CALL_RESULT") {
        // With sessionVar s and placeholder "-" this returns ${(s.outgoingCall.result)!"-"}. Plain
        // conversion prints a string result directly.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.result)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Node of the outgoing call, separate from the session node.
     */
    OUTGOING_CALL_NODE("OUTGOING_CALL_NODE") {
        // With sessionVar s and placeholder "-" the result is ${(s.outgoingCall.node)!"-"}. The
        // outgoing node can differ from both the session and the incoming node, since each is read
        // separately.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.node)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Route of the outgoing call, separate from the session route.
     */
    OUTGOING_CALL_ROUTE("OUTGOING_CALL_ROUTE") {
        // With sessionVar s and placeholder "-" this yields ${(s.outgoingCall.route)!"-"}. An
        // empty route prints nothing rather than the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.route)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Registration client name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_REGISTRATION_CLIENT_NAME("OUTGOING_CALL_REGISTRATION_CLIENT_NAME") {
        // With sessionVar s and placeholder "n/a" the template is
        // ${(s.outgoingCall.registrationClientName)!"n/a"}. A call without a registration client
        // shows n/a.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.registrationClientName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Transport connection URI of the outgoing call, printed as stored.
     */
    OUTGOING_CALL_TRANSPORT_CONNECTION_URI("OUTGOING_CALL_TRANSPORT_CONNECTION_URI") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.transportConnectionUri)!"-"}. No quoting is added here beyond the
        // escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.transportConnectionUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Remote user agent of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_REMOTE_USER_AGENT("OUTGOING_CALL_REMOTE_USER_AGENT") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.remoteUserAgent)!"-"}. Spaces and slashes in the agent text stay
        // inside the escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.remoteUserAgent)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Call-level source dial string of the outgoing call. It is distinct from
     * SESSION_OUTBOUND_SOURCE_DIAL_STRING.
     */
    OUTGOING_CALL_SOURCE_DIAL_STRING("OUTGOING_CALL_SOURCE_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.sourceDialString)!"-"}. The session-level variant lacks parentheses,
        // so it reacts differently to a missing s.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sourceDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Source tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SOURCE_TAGSET("OUTGOING_CALL_SOURCE_TAGSET") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.sourceTagset)!"-"}. A present non-scalar tagset still stops rendering.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sourceTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Source display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SOURCE_DISPLAY_NAME("OUTGOING_CALL_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.sourceDisplayName)!"-"}. It is separate from the SIP source display
        // name further down.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sourceDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination dial string of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_DESTINATION_DIAL_STRING("OUTGOING_CALL_DESTINATION_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.destinationDialString)!"-"}. When the model holds it as a string,
        // leading zeros are printed as given.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.destinationDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_DESTINATION_TAGSET("OUTGOING_CALL_DESTINATION_TAGSET") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.destinationTagset)!"-"}. Only scalar tagsets can be printed by plain
        // ${}.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.destinationTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Destination display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_DESTINATION_DISPLAY_NAME("OUTGOING_CALL_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.destinationDisplayName)!"-"}. Nothing trims or shortens the name here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.destinationDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted dial string of the outgoing call. An empty string prints empty, not as the
     * placeholder.
     */
    OUTGOING_CALL_ASSERTED_DIAL_STRING("OUTGOING_CALL_ASSERTED_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.assertedDialString)!"-"}. Rows holding null, an empty string and 0123
        // print -, nothing and 0123.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.assertedDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_ASSERTED_TAGSET("OUTGOING_CALL_ASSERTED_TAGSET") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.assertedTagset)!"-"}. The dash appears for a missing session, call or
        // tagset.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.assertedTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Asserted display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_ASSERTED_DISPLAY_NAME("OUTGOING_CALL_ASSERTED_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.assertedDisplayName)!"-"}. It is separate from the SIP asserted
        // display name.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.assertedDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer dial string of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_REFERRER_DIAL_STRING("OUTGOING_CALL_REFERRER_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.referrerDialString)!"-"}. A call without a referrer prints the dash in
        // each referrer column.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.referrerDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_REFERRER_TAGSET("OUTGOING_CALL_REFERRER_TAGSET") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.referrerTagset)!"-"}. A present but non-scalar value still fails.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.referrerTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Referrer display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_REFERRER_DISPLAY_NAME("OUTGOING_CALL_REFERRER_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.referrerDisplayName)!"-"}. Leading spaces in the model are kept.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.referrerDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * First redirect dial string of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_FIRST_REDIRECT_DIAL_STRING("OUTGOING_CALL_FIRST_REDIRECT_DIAL_STRING") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.firstRedirectDialString)!"-"}. It is read independently of the last
        // redirect columns.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.firstRedirectDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * First redirect tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_FIRST_REDIRECT_TAGSET("OUTGOING_CALL_FIRST_REDIRECT_TAGSET") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.firstRedirectTagset)!"-"}. The parenthesised default covers a session
        // without outgoingCall.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.firstRedirectTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * First redirect display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_FIRST_REDIRECT_DISPLAY_NAME("OUTGOING_CALL_FIRST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.firstRedirectDisplayName)!"-"}. An empty name prints nothing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.firstRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect dial string of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_LAST_REDIRECT_DIAL_STRING("OUTGOING_CALL_LAST_REDIRECT_DIAL_STRING") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.lastRedirectDialString)!"-"}. No check ties it to the first redirect
        // columns.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.lastRedirectDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect tagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_LAST_REDIRECT_TAGSET("OUTGOING_CALL_LAST_REDIRECT_TAGSET") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.lastRedirectTagset)!"-"}. Only a scalar tagset can be printed.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.lastRedirectTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Last redirect display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_LAST_REDIRECT_DISPLAY_NAME("OUTGOING_CALL_LAST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.lastRedirectDisplayName)!"-"}. It closes the last-redirect triple.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.lastRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * elinDialString of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_ELIN_DIAL_STRING("OUTGOING_CALL_ELIN_DIAL_STRING") {
        // With sessionVar s and placeholder "none" this returns
        // ${(s.outgoingCall.elinDialString)!"none"}. A call without the value shows none.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.elinDialString)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * elinTagset of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_ELIN_TAGSET("OUTGOING_CALL_ELIN_TAGSET") {
        // With sessionVar s and placeholder "-" the result is ${(s.outgoingCall.elinTagset)!"-"}.
        // It falls back independently of elinDialString.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.elinTagset)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * elinDisplayName of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_ELIN_DISPLAY_NAME("OUTGOING_CALL_ELIN_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.elinDisplayName)!"-"}. It closes the ELIN triple of the outgoing
        // block.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.elinDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP source URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_SOURCE_URI("OUTGOING_CALL_SIP_SOURCE_URI") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.sipSourceUri)!"-"}. Colons and semicolons in the URI reach the output
        // inside the escape markers.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipSourceUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP source display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_SOURCE_DISPLAY_NAME("OUTGOING_CALL_SIP_SOURCE_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.sipSourceDisplayName)!"-"}. It is separate from
        // OUTGOING_CALL_SOURCE_DISPLAY_NAME.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipSourceDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP destination URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_DESTINATION_URI("OUTGOING_CALL_SIP_DESTINATION_URI") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.sipDestinationUri)!"-"}. An empty URI prints nothing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipDestinationUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP destination display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_DESTINATION_DISPLAY_NAME("OUTGOING_CALL_SIP_DESTINATION_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.sipDestinationDisplayName)!"-"}. It falls back independently of the
        // destination URI.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipDestinationDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP asserted URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_ASSERTED_URI("OUTGOING_CALL_SIP_ASSERTED_URI") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.sipAssertedUri)!"-"}. The dash covers a missing session, call or URI.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipAssertedUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP asserted display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_ASSERTED_DISPLAY_NAME("OUTGOING_CALL_SIP_ASSERTED_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.sipAssertedDisplayName)!"-"}. It pairs with sipAssertedUri but falls
        // back on its own.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipAssertedDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP referrer URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_REFERRER_URI("OUTGOING_CALL_SIP_REFERRER_URI") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.sipReferrerUri)!"-"}. A call without a referrer shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipReferrerUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP referrer display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_REFERRER_DISPLAY_NAME("OUTGOING_CALL_SIP_REFERRER_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.sipReferrerDisplayName)!"-"}. Nothing here changes the name before
        // output.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipReferrerDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP first redirect URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_FIRST_REDIRECT_URI("OUTGOING_CALL_SIP_FIRST_REDIRECT_URI") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.sipFirstRedirectUri)!"-"}. It is read independently of the
        // last-redirect URI.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipFirstRedirectUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP first redirect display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_FIRST_REDIRECT_DISPLAY_NAME("OUTGOING_CALL_SIP_FIRST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.sipFirstRedirectDisplayName)!"-"}. An empty name prints nothing.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipFirstRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP last redirect URI of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_LAST_REDIRECT_URI("OUTGOING_CALL_SIP_LAST_REDIRECT_URI") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.sipLastRedirectUri)!"-"}. It is independent of the first-redirect URI.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipLastRedirectUri)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP last redirect display name of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_LAST_REDIRECT_DISPLAY_NAME("OUTGOING_CALL_SIP_LAST_REDIRECT_DISPLAY_NAME") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.sipLastRedirectDisplayName)!"-"}. It closes the outgoing SIP URI and
        // display-name pairs.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipLastRedirectDisplayName)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Custom SIP headers of the outgoing call, emitted as one value inside the escape markers.
     */
    OUTGOING_CALL_SIP_CUSTOM_HEADERS("OUTGOING_CALL_SIP_CUSTOM_HEADERS") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.sipCustomHeaders)!"-"}. A hash or sequence value cannot be printed by
        // plain ${}, and the default does not apply to it.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipCustomHeaders)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP end reason of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_END_REASON("OUTGOING_CALL_SIP_END_REASON") {
        // With sessionVar s and placeholder "-" this returns ${(s.outgoingCall.sipEndReason)!"-"}.
        // A call with no recorded reason shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipEndReason)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Reads sipEndStatusCode like the incoming counterpart. ?c keeps the code as bare digits.
     */
    OUTGOING_CALL_SIP_STATUS_CODE("OUTGOING_CALL_SIP_STATUS_CODE") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.sipEndStatusCode?c)!"-"}. A code of 404 prints 404.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // ?c sits inside the parentheses, so a missing code never reaches number formatting. A
            // present non-numeric code still fails.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipEndStatusCode?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Transport protocol of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_TRANSPORT_PROTOCOL("OUTGOING_CALL_TRANSPORT_PROTOCOL") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.transportProtocol)!"-"}. A string value is printed as is.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.transportProtocol)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Signaling protocol of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIGNALING_PROTOCOL("OUTGOING_CALL_SIGNALING_PROTOCOL") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.signalingProtocol)!"-"}. It falls back separately from the transport
        // protocol.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.signalingProtocol)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Call-level terminatedBy of the outgoing call, separate from the session value.
     */
    OUTGOING_CALL_TERMINATED_BY("OUTGOING_CALL_TERMINATED_BY") {
        // With sessionVar s and placeholder "-" this returns ${(s.outgoingCall.terminatedBy)!"-"}.
        // A missing s yields the dash here, unlike SESSION_TERMINATED_BY.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.terminatedBy)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Send codec of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_MEDIA_SEND_CODEC("OUTGOING_CALL_MEDIA_SEND_CODEC") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.mediaSendCodec)!"-"}. A null codec shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.mediaSendCodec)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Receive codec of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_MEDIA_RECEIVE_CODEC("OUTGOING_CALL_MEDIA_RECEIVE_CODEC") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.mediaReceiveCodec)!"-"}. It can differ from the send codec on the same
        // row.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.mediaReceiveCodec)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Receive-side lost packets of the outgoing call, without grouping separators.
     */
    OUTGOING_CALL_RTP_RECEIVE_PACKETS_LOST("OUTGOING_CALL_RTP_RECEIVE_PACKETS_LOST") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.rtpReceivePacketsLost?c)!"-"}. A zero prints 0, which is distinct from
        // the dash for missing statistics.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpReceivePacketsLost?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Receive-side packet-loss occurrences of the outgoing call, in computer format.
     */
    OUTGOING_CALL_RTP_RECEIVE_PACKET_LOSS_OCCURRENCES("OUTGOING_CALL_RTP_RECEIVE_PACKET_LOSS_OCCURRENCES") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.rtpReceivePacketLossOccurrences?c)!"-"}. A count of 4 prints 4.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpReceivePacketLossOccurrences?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Total received packets of the outgoing call, in computer format.
     */
    OUTGOING_CALL_RTP_RECEIVE_TOTAL_PACKETS("OUTGOING_CALL_RTP_RECEIVE_TOTAL_PACKETS") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.rtpReceiveTotalPackets?c)!"-"}. A total of 1000000 prints 1000000,
        // with no separators.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpReceiveTotalPackets?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Send-side lost packets of the outgoing call, in computer format.
     */
    OUTGOING_CALL_RTP_SEND_PACKETS_LOST("OUTGOING_CALL_RTP_SEND_PACKETS_LOST") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.rtpSendPacketsLost?c)!"-"}. It is read separately from the
        // receive-side counter.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpSendPacketsLost?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Send-side packet-loss occurrences of the outgoing call, in computer format.
     */
    OUTGOING_CALL_RTP_SEND_PACKET_LOSS_OCCURRENCES("OUTGOING_CALL_RTP_SEND_PACKET_LOSS_OCCURRENCES") {
        // With sessionVar s and placeholder "-" the template is
        // ${(s.outgoingCall.rtpSendPacketLossOccurrences?c)!"-"}. A zero prints 0.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpSendPacketLossOccurrences?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Total sent packets of the outgoing call, in computer format.
     */
    OUTGOING_CALL_RTP_SEND_TOTAL_PACKETS("OUTGOING_CALL_RTP_SEND_TOTAL_PACKETS") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.rtpSendTotalPackets?c)!"-"}. A total of 250000 prints 250000 in any
        // locale.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpSendTotalPackets?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * geoLocationOne of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_GEO_LOCATION_ONE("OUTGOING_CALL_GEO_LOCATION_ONE") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.geoLocationOne)!"-"}. Plain conversion applies, so a structured value
        // would fail.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.geoLocationOne)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * geoLocationTwo of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_GEO_LOCATION_TWO("OUTGOING_CALL_GEO_LOCATION_TWO") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.geoLocationTwo)!"-"}. It falls back independently of geoLocationOne.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.geoLocationTwo)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * User-to-user information of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_USER_TO_USER_INFO("OUTGOING_CALL_USER_TO_USER_INFO") {
        // With sessionVar s and placeholder "-" the expression is
        // ${(s.outgoingCall.userToUserInfo)!"-"}. The text is placed between the escape markers
        // without conversion here.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.userToUserInfo)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * RTP send profile of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_RTP_SEND_PROFILE("OUTGOING_CALL_RTP_SEND_PROFILE") {
        // With sessionVar s and placeholder "-" this returns
        // ${(s.outgoingCall.rtpSendProfile)!"-"}. A call without media statistics shows the dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpSendProfile)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * RTP receive profile of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_RTP_RECEIVE_PROFILE("OUTGOING_CALL_RTP_RECEIVE_PROFILE") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.rtpReceiveProfile)!"-"}. It is read separately from the send profile.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.rtpReceiveProfile)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * xzrec recordings of the outgoing call, delegated with the path outgoingCall.xzrecRecordings
     * and every wrapper argument.
     */
    OUTGOING_CALL_XZREC_RECORDINGS("OUTGOING_CALL_XZREC_RECORDINGS") {
        // The path starts at outgoingCall. With sessionVar s, the list source becomes
        // (s.outgoingCall.xzrecRecordings)!, and a session without outgoingCall renders an empty
        // list.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // Every marker argument is passed through in the same order getRecordingFtlValue
            // declares them. Two String arguments swapped here would still compile.
            return getRecordingFtlValue(sessionVar,
                    "outgoingCall.xzrecRecordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * WAV recordings of the outgoing call, delegated with the path outgoingCall.wavRecordings.
     */
    OUTGOING_CALL_WAV_RECORDINGS("OUTGOING_CALL_WAV_RECORDINGS") {
        // With sessionVar s this delegates the path outgoingCall.wavRecordings. The list over
        // (s.outgoingCall.wavRecordings)! emits one row per entry.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // The incoming and outgoing WAV constants differ only in this path string. The
            // generated block layout is otherwise identical.
            return getRecordingFtlValue(sessionVar,
                    "outgoingCall.wavRecordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * G711 recordings of the outgoing call, delegated with the path outgoingCall.g711Recordings.
     */
    OUTGOING_CALL_G711_RECORDINGS("OUTGOING_CALL_G711_RECORDINGS") {
        // This constant does not run the two checks itself. getRecordingFtlValue applies the same
        // checks to sessionVar and the placeholder, plus one on field, before building any text.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            // With sessionVar s the list source is (s.outgoingCall.g711Recordings)!. The block is
            // the same as for the incoming G711 constant apart from this path.
            return getRecordingFtlValue(sessionVar,
                    "outgoingCall.g711Recordings",
                    missingValuePlaceholder,
                    escapeBegin,
                    escapeEnd,
                    listBegin,
                    listEnd,
                    rowBegin,
                    rowEnd,
                    rowSeparator,
                    titleType,
                    titleBegin,
                    titleEnd,
                    titleSeparator,
                    valueBegin,
                    valueEnd,
                    valueSeparator);
        }
    },
    /**
     * Boolean connected flag of the outgoing call. It prints true or false via ?c, or the
     * placeholder.
     */
    OUTGOING_CALL_CONNECTED("OUTGOING_CALL_CONNECTED") {
        // With sessionVar s and placeholder "-" this yields ${(s.outgoingCall.connected?c)!"-"}.
        // The column holds true, false or -.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            // A false flag prints false. Only a missing call or flag gives the placeholder.
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.connected?c)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * teamsMode of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_TEAMS_MODE("OUTGOING_CALL_TEAMS_MODE") {
        // With sessionVar s and placeholder "-" the template is ${(s.outgoingCall.teamsMode)!"-"}.
        // No built-in is applied, so FreeMarker's default conversion decides how a non-string
        // value prints.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.teamsMode)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * SIP Call-ID of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_SIP_CALL_ID("OUTGOING_CALL_SIP_CALL_ID") {
        // With sessionVar s and placeholder "-" this returns ${(s.outgoingCall.sipCallId)!"-"}. It
        // can differ from the incoming call's ID, since the two are read separately.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.sipCallId)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * msCorrelationId of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_MS_CORRELATION_ID("OUTGOING_CALL_MS_CORRELATION_ID") {
        // With sessionVar s and placeholder "-" the result is
        // ${(s.outgoingCall.msCorrelationId)!"-"}. Rows without the value all share the same dash.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.msCorrelationId)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    },
    /**
     * Recording result of the outgoing call, or the placeholder.
     */
    OUTGOING_CALL_RECORDING_RESULT("OUTGOING_CALL_RECORDING_RESULT") {
        // With sessionVar s and placeholder "-" this yields
        // ${(s.outgoingCall.recordingResult)!"-"}. This is the last constant; the semicolon after
        // it ends the constant list and starts the shared members.
        @Override
        public String getFtlValue(final String sessionVar, final String missingValuePlaceholder, final String escapeBegin, final String escapeEnd,
                                  final String listBegin, final String listEnd, final String rowBegin, final String rowEnd,
                                  final String rowSeparator, final TitleType titleType, final String titleBegin,
                                  final String titleEnd, final String titleSeparator, final String valueBegin, final String valueEnd,
                                  final String valueSeparator) {
            PbArguments.checkNotNull(sessionVar, "sessionVar");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            return valueBegin
                    + escapeBegin
                    + "${(" + sessionVar + ".outgoingCall.recordingResult)!\"" + missingValuePlaceholder + "\"}"
                    + escapeEnd
                    + valueEnd;
        }
    };

    /**
     * The recording constants pass titleType unchanged to getRecordingFtlValue. No constant in
     * this enum branches on it itself.
     */
    public enum TitleType {
        /**
         * No title text is written. Each row holds only the id and URL values, joined by
         * valueSeparator.
         */
        NONE,
        /**
         * One title row naming recordingId and recordingUrl, joined by titleSeparator, is written
         * after listBegin and before the <#list> directive. It is emitted once per cell, however
         * many recordings the list holds.
         */
        HEADER,
        /**
         * Each row repeats both titles. Each title is followed by titleSeparator and then its
         * value, so titles and values alternate within the row.
         */
        INLINE
    }


	/**
	 * The text given to the constructor; toString and getName both return it. The final name()
	 * inherited from Enum returns the constant's identifier instead.
	 */
	private final String name;

	/**
	 * Enum constructors are implicitly private, so only the constants declared above supply this
	 * string.
	 */
	PredefinedTemplateField(String name) {
		this.name = name;
	}

	/**
	 * Overriding toString makes string concatenation and logging show the stored text rather than
	 * the result of name(), should the two ever differ.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the same field as toString, for callers that ask for the name explicitly.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Each constant supplies its own body, so adding a constant without one does not compile. The
	 * shared parameter types are nine Strings, a TitleType and six Strings, in that order.
	 */
	public abstract String getFtlValue(String sessionVar,
									   String field,
									   String missingValuePlaceholder,
									   String escapeBegin,
									   String escapeEnd,
									   String listBegin,
									   String listEnd,
									   String rowBegin,
									   String rowEnd,
									   TitleType titleType,
									   String titleBegin,
									   String titleEnd,
									   String titleSeparator,
									   String valueBegin,
									   String valueEnd,
									   String valueSeparator);

	/**
	 * Delegates to Enums.fromString with values(). On each call Java returns a fresh array of all
	 * constants in declaration order.
	 */
	public static PbOptional<PredefinedTemplateField> fromString(String value) {
		return Enums.fromString(value, values());
	}

	/**
	 * The overload for an already optional input hands the optional and values() to the same
	 * helper, so both overloads search the same constants.
	 */
	public static PbOptional<PredefinedTemplateField> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Builds the FTL for a key/value recording collection: listBegin, an optional header row, a
	 * <#list> that emits one row per entry, and listEnd. With NONE, every marker empty except
	 * valueSeparator ";" and rowSeparator "|", and field incomingCall.wavRecordings, it returns
	 * <#list (s.incomingCall.wavRecordings)! as recordingId,
	 * recordingUrl>${recordingId};${recordingUrl}<#sep>|</#sep></#list>. Entries a to u1 and b to
	 * u2 then render a;u1|b;u2.
	 */
	private static String getRecordingFtlValue(String sessionVar,
											   String field,
											   String missingValuePlaceholder,
											   String escapeBegin,
											   String escapeEnd,
											   String listBegin,
											   String listEnd,
											   String rowBegin,
											   String rowEnd,
											   String rowSeparator,
											   TitleType titleType,
											   String titleBegin,
											   String titleEnd,
											   String titleSeparator,
											   String valueBegin,
											   String valueEnd,
											   String valueSeparator) {
		// Only these three are checked; a null delimiter is appended by StringBuilder as the text
		// "null".
		PbArguments.checkNotNull(sessionVar, "sessionVar");
		// field is the path placed after sessionVar and a dot. With sessionVar s and field
		// incomingCall.wavRecordings, the list source reads (s.incomingCall.wavRecordings).
		PbArguments.checkNotNull(field, "field");
		PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
		// The builder adds nothing between pieces on its own, so every separator in the output
		// comes from a marker argument.
		StringBuilder sb = new StringBuilder();
		// listBegin and listEnd sit outside the <#list> directive. They are written once even when
		// the list renders no rows.
		sb.append(listBegin);
		// HEADER writes one title row before the list, so it appears even when there are no
		// recordings. INLINE repeats the titles inside every row, and NONE writes no titles.
		if (titleType == TitleType.HEADER) {
			// The header row uses rowBegin and rowEnd but is not followed by rowSeparator. The
			// first data row starts directly after this row's rowEnd.
			sb.append(rowBegin);
			sb.append(titleBegin);
			sb.append(escapeBegin);
			// The title is the literal word recordingId, not an interpolation, so it prints that
			// word itself.
			sb.append("recordingId");
			sb.append(escapeEnd);
			sb.append(titleEnd);
			sb.append(titleSeparator);
			sb.append(titleBegin);
			sb.append(escapeBegin);
			sb.append("recordingUrl");
			sb.append(escapeEnd);
			sb.append(titleEnd);
			sb.append(rowEnd);
		}
		// The opening parenthesis pairs with the one closed before "!". The default then applies
		// to the whole path rather than only its last step.
		sb.append("<#list (");
		sb.append(sessionVar);
		sb.append(".");
		sb.append(field);
		// FreeMarker lists the field as key/value pairs, the key bound to recordingId and the
		// value to recordingUrl. The "!" after the parenthesised expression makes a missing or
		// null field, or session variable, render as an empty list instead of failing.
		sb.append(")! as recordingId, recordingUrl>");
		// Everything from rowBegin to </#list> is repeated once per entry, so each recording gets
		// its own rowBegin and rowEnd.
		sb.append(rowBegin);
		// The id title is written before the id value, so under INLINE a row begins with the word
		// recordingId, then titleSeparator, then the value.
		if (titleType == TitleType.INLINE) {
			sb.append(titleBegin);
			sb.append(escapeBegin);
			sb.append("recordingId");
			sb.append(escapeEnd);
			sb.append(titleEnd);
			sb.append(titleSeparator);
		}
		// Each value gets valueBegin and valueEnd outside the escape markers, matching the order
		// used by the scalar fields.
		sb.append(valueBegin);
		sb.append(escapeBegin);
		// recordingId is the loop variable bound to the entry's key by the two-variable <#list>
		// form above.
		sb.append("${recordingId}");
		sb.append(escapeEnd);
		sb.append(valueEnd);
		// valueSeparator goes only between the id and the URL; none is written after the URL, so a
		// row never ends with it.
		sb.append(valueSeparator);
		// Under INLINE the URL title follows valueSeparator. With titleSeparator "=" and
		// valueSeparator ";", a row reads recordingId=a;recordingUrl=u1.
		if (titleType == TitleType.INLINE) {
			sb.append(titleBegin);
			sb.append(escapeBegin);
			sb.append("recordingUrl");
			sb.append(escapeEnd);
			sb.append(titleEnd);
			sb.append(titleSeparator);
		}
		sb.append(valueBegin);
		sb.append(escapeBegin);
		// recordingUrl is bound to the entry's value. Unlike the list source, this interpolation
		// has no default, so an entry whose value is missing stops rendering.
		sb.append("${recordingUrl}");
		sb.append(escapeEnd);
		sb.append(valueEnd);
		// rowEnd closes each row before the separator, so the separator falls between rowEnd and
		// the next rowBegin.
		sb.append(rowEnd);
		// <#sep> emits rowSeparator only between rows; with "," two rows render as "row1,row2",
		// with no trailing separator.
		sb.append("<#sep>");
		// rowSeparator is raw template text inside <#sep>. Any FTL syntax it contains is parsed as
		// part of the template.
		sb.append(rowSeparator);
		sb.append("</#sep>");
		sb.append("</#list>");
		// With listBegin "[", listEnd "]", rowBegin "(", rowEnd ")", rowSeparator "," and HEADER,
		// two entries render [(recordingId…recordingUrl)(a…u1),(b…u2)]. An empty collection
		// renders [(recordingId…recordingUrl)].
		sb.append(listEnd);
		// The text is returned as built. It is template source only, and any model problem
		// surfaces when FreeMarker later renders it.
		return sb.toString();
	}
}
