package de.galberex.anfe.api.call_history.export.wizard;

import de.galberex.base.Arguments;
import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Predefined template fields. Gives the name accessors, the abstract FTL value method, the lookup
 * helpers, and a builder that renders the recording list template, together with the TitleType enum.
 */
public enum PredefinedTemplateField {
	;

	private final String name;

	PredefinedTemplateField(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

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

	public static Optional<PredefinedTemplateField> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static Optional<PredefinedTemplateField> fromString(Optional<String> value) {
		return Enums.fromString(value, values());
	}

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
		Arguments.checkNotNull(sessionVar, "sessionVar");
		Arguments.checkNotNull(field, "field");
		Arguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
		StringBuilder sb = new StringBuilder();
		sb.append(listBegin);
		// HEADER writes one title row before the list, so it appears even when there are no
		// recordings. INLINE repeats the titles inside every row, and NONE writes no titles.
		if (titleType == TitleType.HEADER) {
			sb.append(rowBegin);
			sb.append(titleBegin);
			sb.append(escapeBegin);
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
		sb.append("<#list (");
		sb.append(sessionVar);
		sb.append(".");
		sb.append(field);
		// FreeMarker lists the field as key/value pairs, the key bound to recordingId and the
		// value to recordingUrl. The "!" after the parenthesised expression makes a missing or
		// null field, or session variable, render as an empty list instead of failing.
		sb.append(")! as recordingId, recordingUrl>");
		sb.append(rowBegin);
		if (titleType == TitleType.INLINE) {
			sb.append(titleBegin);
			sb.append(escapeBegin);
			sb.append("recordingId");
			sb.append(escapeEnd);
			sb.append(titleEnd);
			sb.append(titleSeparator);
		}
		sb.append(valueBegin);
		sb.append(escapeBegin);
		sb.append("${recordingId}");
		sb.append(escapeEnd);
		sb.append(valueEnd);
		sb.append(valueSeparator);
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
		sb.append("${recordingUrl}");
		sb.append(escapeEnd);
		sb.append(valueEnd);
		sb.append(rowEnd);
		// <#sep> emits rowSeparator only between rows; with "," two rows render as "row1,row2",
		// with no trailing separator.
		sb.append("<#sep>");
		sb.append(rowSeparator);
		sb.append("</#sep>");
		sb.append("</#list>");
		sb.append(listEnd);
		return sb.toString();
	}

	public enum TitleType {
		NONE,
		HEADER,
		INLINE,
	}
}
