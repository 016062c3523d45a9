package de.galberex.platform;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.Shell32Util;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The operation system.
 * 
 */
public class Os {

	public static final String MODULE_NAME = "os";

	/**
	 * Appends product's sub-path to installation base directory.
	 * 
	 * @param productName					the product com name
	 * @param productFriendlyName			the product friendly name
	 */
	public static URI getInstallationDirectory(String productName, String productFriendlyName) {

		Arguments.checkNotNull(productName, "productName");
		Arguments.checkNotNull(productFriendlyName, "productFriendlyName");

		URI installationUri = null;

		// The variable name upper-cases the product name, so "foo" reads XZ_FOO_INSTALLATION_PATH;
		// an empty value still counts as set, only an unset variable falls through.
		String envVariable = "XZ_" + productName.toUpperCase() + "_INSTALLATION_PATH";
		String installationPath = System.getenv(envVariable);

		if (installationPath != null) {
			installationUri = (new File(installationPath)).toURI();
		}

		if (installationUri == null) {
			if (Platform.isWindows()) {
				// Windows nests under Program Files by friendly name, other systems by product
				// name; both paths end in "/" so the URI marks a directory.
				installationUri = (new File(Shell32Util.getFolderPath(ShlObj.CSIDL_PROGRAM_FILES), "TE-SYSTEMS/"
						+ productFriendlyName + "/")).toURI();

			} else {
				try {
					URI optDir = new URI("file:///opt/");
					installationUri = optDir.resolve("galberex/" + productName + "/");

				} catch (URISyntaxException e) {
					// The AssertionError is created but not thrown, so on a URISyntaxException the
					// method returns null.
					new AssertionError(e);
				}
			}
		}

		return installationUri;
	}

	/**
	 * Appends product's sub-path to configuration base directory.
	 * 
	 * @param productName					the product com name
	 * @param productFriendlyName			the product friendly name
	 */
	public static URI getSystemConfigurationDirectory(String productName, String productFriendlyName) {
		return getSystemConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * @param					windowsOs	<code>true</code> run on windows os
	 */
	public static URI getSystemConfigurationDirectory(String productName, String productFriendlyName, boolean windowsOs) {

		Arguments.checkNotNull(productName, "productName");
		Arguments.checkNotNull(productFriendlyName, "productFriendlyName");

		URI systemConfigurationUri = null;

		// System and user lookups read the same XZ_<NAME>_DATA_PATH variable, so when it is set
		// both return the same directory.
		String envVariable = "XZ_" + productName.toUpperCase() + "_DATA_PATH";
		String configurationPath = System.getenv(envVariable);

		if (configurationPath != null) {
			// An override returns at once, so the windowsOs flag has no effect when the variable
			// is set.
			return (new File(configurationPath)).toURI();
		}

		if (windowsOs) {
			systemConfigurationUri = (new File(Shell32Util.getFolderPath(ShlObj.CSIDL_COMMON_APPDATA), "TE-SYSTEMS/"
					+ productFriendlyName + "/")).toURI();

		} else {
			try {
				URI varOptDir = new URI("file:///var/opt/");
				systemConfigurationUri = varOptDir.resolve("galberex/" + productName + "/");

			} catch (URISyntaxException e) {
				// The AssertionError is not thrown; a URISyntaxException here leads to a null
				// result.
				new AssertionError(e);
			}
		}

		return systemConfigurationUri;
	}

	/**
	 * Appends product's sub-path to configuration base directory.
	 * 
	 * @param productName					the product com name
	 * @param productFriendlyName			the product friendly name
	 */
	public static URI getUserConfigurationDirectory(String productName, String productFriendlyName) {
		return getUserConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * @param					windowsOs	<code>true</code> run on windows os
	 */
	public static URI getUserConfigurationDirectory(String productName, String productFriendlyName, boolean windowsOs) {

		Arguments.checkNotNull(productName, "productName");
		Arguments.checkNotNull(productFriendlyName, "productFriendlyName");

		URI userConfigurationUri = null;

		String envVariable = "XZ_" + productName.toUpperCase() + "_DATA_PATH";
		String configurationPath = System.getenv(envVariable);

		if (configurationPath != null) {
			return (new File(configurationPath)).toURI();
		}

		if (windowsOs) {
			userConfigurationUri = (new File(Shell32Util.getFolderPath(ShlObj.CSIDL_APPDATA), "TE-SYSTEMS/"
					+ productFriendlyName + "/")).toURI();

		} else {
			String userHome = System.getProperty("user.home");

			// Resolving relative to user.home needs a value; a missing property fails here instead
			// of building a bogus URI.
			Asserts.assertNotNull(userHome, "userHome");

			// File.toURI adds a trailing "/" for an existing directory; only then does resolve
			// append, giving file:/home/u/.opt/galberex/foo/.
			userConfigurationUri = (new File(userHome)).toURI().resolve(".opt/galberex/" + productName + "/");
		}

		return userConfigurationUri;
	}

	/**
	 * Picks the user or system directory from the EXECUTION_TYPE system property; only "user",
	 * case-insensitive and trimmed, selects the user one.
	 */
	public static URI getConfigurationDirectory(String productName, String productFriendlyName) {
		return getConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * @param					windowsOs	<code>true</code> run on windows os
	 */
	public static URI getConfigurationDirectory(String productName, String productFriendlyName, boolean windowsOs) {
		String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");
		// Any other value, or no property at all, means system configuration.
		if ((executionType != null) && (executionType.trim().equalsIgnoreCase("user"))) {
			return getUserConfigurationDirectory(productName, productFriendlyName, windowsOs);
		} else {
			return getSystemConfigurationDirectory(productName, productFriendlyName, windowsOs);
		}
	}

	/**
	 * Produces base directory to configuration
	 */
	public static URI getConfigurationBaseDirectory() {
		return getConfigurationBaseDirectory(isWindows());
	}

	/**
	 * Produces base directory to configuration
	 * 
	 * @param					windowsOs			<code>true</code> run on windows os
	 */
	public static URI getConfigurationBaseDirectory(boolean windowsOs) {
		String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");
		// Same selection rule as getConfigurationDirectory, so the base and product directories
		// always come from the same side.
		if ((executionType != null) && (executionType.trim().equalsIgnoreCase("user"))) {
			return getUserConfigurationBaseDirectory(windowsOs);
		} else {
			return getSystemConfigurationBaseDirectory(windowsOs);
		}
	}

	/**
	 * Produces base directory to configuration
	 * 
	 * @param					windowsOs			<code>true</code> run on windows os
	 */
	public static URI getSystemConfigurationBaseDirectory(boolean windowsOs) {

		URI systemConfigurationUri = null;

		if (windowsOs) {
			systemConfigurationUri = (new File(Shell32Util.getFolderPath(ShlObj.CSIDL_COMMON_APPDATA), "TE-SYSTEMS/"))
					.toURI();

		} else {
			try {
				URI varOptDir = new URI("file:///var/opt/");
				systemConfigurationUri = varOptDir.resolve("galberex/");

			} catch (URISyntaxException e) {
				// Not thrown; the method then returns null.
				new AssertionError(e);
			}
		}

		return systemConfigurationUri;
	}

	/**
	 * Produces base directory to configuration
	 * 
	 * @param					windowsOs			<code>true</code> run on windows os
	 */
	public static URI getUserConfigurationBaseDirectory(boolean windowsOs) {

		URI userConfigurationUri = null;

		if (windowsOs) {
			userConfigurationUri = (new File(Shell32Util.getFolderPath(ShlObj.CSIDL_APPDATA), "TE-SYSTEMS/")).toURI();

		} else {
			String userHome = System.getProperty("user.home");

			Asserts.assertNotNull(userHome, "userHome");

			// Like the product variant, this relies on user.home being an existing directory so
			// the ".opt" segment is appended, not substituted.
			userConfigurationUri = (new File(userHome)).toURI().resolve(".opt/galberex/");
		}

		return userConfigurationUri;
	}
	
	/**
	 * Gets product's sub-path on base directory
	 */
	public static String getConfigurationSubDirectoryName(String productName, String productFriendlyName) {
		return getConfigurationSubDirectoryName(productName, productFriendlyName, isWindows());
	}	
	
	/**
	 * Gets product's sub-path on base directory
	 *
	 * @param windowsOs			<code>true</code> run on windows os
	 */
	public static String getConfigurationSubDirectoryName(String productName, String productFriendlyName, boolean windowsOs) {
		
		// Matches the sub-path the directory methods append: friendly name on Windows, product
		// name elsewhere.
		if (windowsOs) {
			return productFriendlyName;
		}
		return productName;
	}

	/**
	 * Gets <code>true</code> when application runs on windows os
	 */
	public static boolean isWindows() {
		return Platform.isWindows();
	}
}
