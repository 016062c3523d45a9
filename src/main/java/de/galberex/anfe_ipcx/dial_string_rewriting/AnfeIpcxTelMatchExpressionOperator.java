package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * List operator.
 */
public enum AnfeIpcxTelMatchExpressionOperator implements PbIdEnum {
	/**
	 * The string names are the stored form read back by fromString; the ids are fixed separately,
	 * so neither depends on declaration order.
	 */
	OR("TEL_MATCH_LIST_OPERATOR_OR", 0),

	XOR("TEL_MATCH_LIST_OPERATOR_XOR", 1),

	AND("TEL_MATCH_LIST_OPERATOR_AND", 2),

	NOT("TEL_MATCH_LIST_OPERATOR_NOT", 3);

	private final String name;
	private final long id;

	private AnfeIpcxTelMatchExpressionOperator(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Get enum constant by string.
	 * 
	 * @param name
	 *            enum constant name, or null
	 * 
	 * @return present value of underlying enum type, or absent value when name does not map to any enum constant
	 */
	public static PbOptional<AnfeIpcxTelMatchExpressionOperator> fromString(final String name) {
		// A null or unknown name yields an absent value; callers treat a missing operator as
		// unset.
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Get enum constant by string.
	 * 
	 * @param name
	 *            optional {@link String} naming enum constant, not null
	 * 
	 * @return present value of underlying enum type, or absent value when name does not map to any enum constant
	 */
	public static PbOptional<AnfeIpcxTelMatchExpressionOperator> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}
}
