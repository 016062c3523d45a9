/*
 * Lists configuration variants, each with a display name returned by toString and a numeric id for
 * the PbIdEnum contract. fromProduct maps a product to the variant of the same name, and both
 * fromString overloads hand the lookup to PbIdEnums over all constants.
 */
package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.XzwoProduct;

public enum CsConfigurationVariant implements PbIdEnum {

	/**
	 * The name strings equal the constant names, and the ids run from 0 to 5 in declaration order.
	 */
	XZWO("XZWO", 0L),
	ANYNODE("ANYNODE", 1L),
	ANYNODEMON("ANYNODEMON", 2L),
	ANYNODEUCMA("ANYNODEUCMA", 3L),
	ANYNODEAD("ANYNODEAD", 4L),
	ANYNODEFE("ANYNODEFE", 5L);

	private final String name;
	private final long id;

	private CsConfigurationVariant(final String name, final long id) {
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

	public static CsConfigurationVariant fromProduct(final XzwoProduct product) {
		PbArguments.checkNotNull(product, "product");

		switch (product) {

		case ANYNODE:
			return ANYNODE;

		case ANYNODEMON:
			return ANYNODEMON;

		case ANYNODEUCMA:
			return ANYNODEUCMA;

		case ANYNODEAD:
			return ANYNODEAD;

		case ANYNODEFE:
			return ANYNODEFE;

		// fromProduct never returns XZWO; any product without a case here throws.
		default:
			throw new UnimplementedEnumError(product);

		}
	}

	public static PbOptional<CsConfigurationVariant> fromString(final String value) {
		 return PbIdEnums.fromString(value, CsConfigurationVariant.values());
	 }

	public static PbOptional<CsConfigurationVariant> fromString(final PbOptional<String> value) {
		 return PbIdEnums.fromString(value, CsConfigurationVariant.values());
	 }

}
