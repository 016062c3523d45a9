/*
 * Lists the four operations a rewriting rule can apply to a display name. Each constant pairs the
 * text name that toString returns with a numeric id. Parsing from text is handed to
 * PbIdEnums.fromString together with every constant.
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * What a rewriting rule does with the display name.
 */
public enum TelRewriteDisplayNameOperation implements PbIdEnum {
	/**
	 * Ids run from 0 to 3 in declaration order. The text names carry the full
	 * TEL_REWRITE_DISPLAY_NAME_OPERATION_ prefix, not the bare constant name.
	 */
	CLEAR("TEL_REWRITE_DISPLAY_NAME_OPERATION_CLEAR", 0),
	SET("TEL_REWRITE_DISPLAY_NAME_OPERATION_SET", 1),
	PREPEND("TEL_REWRITE_DISPLAY_NAME_OPERATION_PREPEND", 2),
	APPEND("TEL_REWRITE_DISPLAY_NAME_OPERATION_APPEND", 3);

	private final String name;
	private final long id;

	private TelRewriteDisplayNameOperation(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<TelRewriteDisplayNameOperation> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	/**
	 * Same lookup for text that may be absent, so callers holding a PbOptional need not unwrap it
	 * first.
	 */
	public static PbOptional<TelRewriteDisplayNameOperation> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<TelRewriteDisplayNameOperation> normalize(final Iterable<TelRewriteDisplayNameOperation> values) {
		// A null iterable is refused here before Guava sees it; an empty one yields an empty set.
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}
