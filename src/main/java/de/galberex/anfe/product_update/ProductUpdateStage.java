/*
 * Lists the stages a product update can be in. Each stage carries a fixed text that toString
 * returns. The fromString overloads map such a text back to a stage through Enums.fromString, over
 * all values.
 */
package de.galberex.anfe.product_update;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ProductUpdateStage {
	
	WAITING_FOR_AD_CONNECTION("WAITING_FOR_AD_CONNECTION"),
	INIT("INIT"),
	INIT_ERROR("INIT_ERROR"),
	IDLE("IDLE"),

	CHECK_STREAM_PRECONDITIONS("CHECK_STREAM_PRECONDITIONS"),
	UPDATING_LICENSES("UPDATING_LICENSES"),
	STREAMING("STREAMING"),
	CHECK_INSTALL_PRECONDITIONS("CHECK_INSTALL_PRECONDITIONS"),
	INSTALLING("INSTALLING"),
	FINISH("FINISH");

	private final String name;
	
	private ProductUpdateStage(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * The result is a PbOptional, so callers such as ProductUpdateStatus.Builder.restore must
	 * check whether a stage was found before using it.
	 */
	public static PbOptional<ProductUpdateStage> fromString(final String value) {
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<ProductUpdateStage> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

}
