/*
 * Enumerates three rewrite flags, each with a prefixed string form and a single-bit id (1, 2, 4),
 * so any mix fits in one long mask. Lookup and normalizing work the same way as in the
 * address-context enum.
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelRewriteFlag implements PbIdEnum {
	DONE("TEL_REWRITE_FLAG_DONE", 0x01),
	BREAK("TEL_REWRITE_FLAG_BREAK", 0x02),
	CLEAR_DISPLAY_NAME("TEL_REWRITE_FLAG_CLEAR_DISPLAY_NAME", 0x04);
	private final String name;
	private final long id;
	private TelRewriteFlag(final String name, final long id) {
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
	public static PbOptional<TelRewriteFlag> fromString(final String id) {
		return PbIdEnums.fromString(id, values());
	}
	public static PbOptional<TelRewriteFlag> fromString(final PbOptional<String> id) {
		return PbIdEnums.fromString(id, values());
	}
	/**
	 * Duplicates collapse and order follows declaration: [BREAK, DONE, BREAK] becomes [DONE,
	 * BREAK].
	 */
	public static ImmutableSet<TelRewriteFlag> normalize(final Iterable<TelRewriteFlag> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
