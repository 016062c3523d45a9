/*
 * Static helpers that locate configuration files and choose a configuration domain.
 * getConfigFileName builds a file name from an optional configuration name and places it in the
 * directory that getConfigDirectory picks by domain from the Os helpers. getCurrentConfigDomain
 * chooses USER or SYSTEM from a system property. The default store header carries SORT_NAME as its
 * type.
 */
package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreHeader;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.platform.Os;

import java.io.File;

public final class CsConfigUtils {

	/**
	 * The type named in the header of a stored configuration; a configuration read back is
	 * checked against it.
	 */
	public static final PbName SORT_NAME = PbName.newInstance("CS_CONFIG");

	private static final PbStoreHeader STORE_HEADER_DEFAULT = PbStoreHeader.Builder.newInstance(SORT_NAME)
			.build();

	public static PbStoreHeader getStoreHeaderDefault() {
		return STORE_HEADER_DEFAULT;
	}

	/**
	 * Only name is checked for null here; a null domain is rejected inside getConfigDirectory
	 * before any file is built.
	 */
	public static File getConfigFileName(final CsConfigDomain domain, final PbOptional<CsConfigName> name, final String productName,
			final String productFriendlyName, final boolean windowsOs) {
		PbArguments.checkNotNull(name, "name");

		final String fileName;
		if (name.isPresent()) {
			// The unwrapped name goes into the file name, for example cs-backup.xzconfig.
			fileName = "cs-" + name.get() + ".xzconfig";
		} else {
			// With no name, every configuration in a domain shares this single file.
			fileName = "cs.xzconfig";
		}

		return new File(getConfigDirectory(domain, productName, productFriendlyName, windowsOs), fileName);
	}

	public static File getConfigDirectory(final CsConfigDomain domain, final String productName, final String productFriendlyName,
			final boolean windowsOs) {
		// Rejecting null here matters, since switching on a null enum would otherwise fail with a
		// plain NullPointerException.
		PbArguments.checkNotNull(domain, "domain");

		switch (domain) {

		case SYSTEM:
			return new File(Os.getSystemConfigurationDirectory(productName, productFriendlyName, windowsOs));

		case USER:
			return new File(Os.getUserConfigurationDirectory(productName, productFriendlyName, windowsOs));

		// Reached only when a constant added to CsConfigDomain has no case here.
		default:
			throw new UnimplementedEnumError(domain);

		}
	}

	/**
	 * Makes the same choice by domain as the overload above, but calls the Os variants that take
	 * no windowsOs flag.
	 */
	public static File getConfigDirectory(final CsConfigDomain domain, final String productName, final String productFriendlyName) {
		PbArguments.checkNotNull(domain, "domain");

		switch (domain) {

		case SYSTEM:
			return new File(Os.getSystemConfigurationDirectory(productName, productFriendlyName));

		case USER:
			return new File(Os.getUserConfigurationDirectory(productName, productFriendlyName));

		default:
			throw new UnimplementedEnumError(domain);

		}
	}

	/**
	 * Returns USER only when the property, trimmed and compared without case, is "user"; for
	 * example " User " gives USER, while an unset property or any other text gives SYSTEM.
	 */
	public static CsConfigDomain getCurrentConfigDomain() {
		final String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");
		if (executionType != null && executionType.trim().equalsIgnoreCase("user")) {
			return CsConfigDomain.USER;
		} else {
			return CsConfigDomain.SYSTEM;
		}
	}

	private CsConfigUtils() {
	}

}
