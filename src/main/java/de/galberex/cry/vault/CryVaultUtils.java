/*
 * Supplies the sort name for vault stores and builds a store header from it, stamped with the
 * expected module version and generated info.
 */
package de.galberex.cry.vault;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.cry.CryModuleRecord;
import de.galberex.pb.PbName;
import de.galberex.pb.PbStoreHeader;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CryVaultUtils {

	/**
	 * Name that newStoreHeader puts into every header it builds.
	 */
	public static final PbName SORT_NAME = PbName.newInstance("CRY_VAULT");

	@GwtIncompatible
	public static PbStoreHeader newStoreHeader() {
		return PbStoreHeader.Builder.newInstance(SORT_NAME)
				.setModuleVersion(CryModuleRecord.EXPECTED_VERSION_JNA)
				.generateInfo()
				.build();
	}
}
