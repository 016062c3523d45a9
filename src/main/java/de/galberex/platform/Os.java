package de.galberex.platform;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.ShlObj;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Provides utility methods to query operating specific values.
 */
public class Os {
	/**
	 * The module name.
	 */
	public static final String MODULE_NAME = "os";

	/**
	 * Returns the installation directory for the given product name.
	 *
	 * @param productName
	 *            the short product name with no dashes and white spaces. An typical product name is 'xwiki'
	 * @param productFriendlyName
	 *            the friendly product name. An typical friendly product name is 'XWiki'.
	 *
	 * @return the installation directory
	 */
	public static URI getInstallationDirectory(final String productName, final String productFriendlyName) {
		PbArguments.checkNotNull(productName, "productName");
		PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

		// The override variable is derived from the upper-cased short name, e.g. "xwiki" gives
		// XZ_XWIKI_INSTALLATION_PATH. If it is set, it wins over the platform default, even if it
		// is empty.
		final String envVariable = "XZ_" + productName.toUpperCase() + "_INSTALLATION_PATH";
		final String installationPath = System.getenv(envVariable);
		URI installationUri = null;
		if (installationPath != null) {
			installationUri = new File(installationPath).toURI();
		}
		if (installationUri == null) {

			// The friendly name is used on Windows and the short name elsewhere, matching
			// getConfigurationSubDirectoryName.
			if (Platform.isWindows()) {
				installationUri = new File(Shell32Util.getFolderPath(ShlObj.CSIDL_PROGRAM_FILES), "TE-SYSTEMS/"
						+ productFriendlyName + "/").toURI();
			} else {
				try {
					final URI optDir = new URI("file:///opt/");
					installationUri = optDir.resolve("galberex/" + productName + "/");
				} catch (final URISyntaxException e) {
					new AssertionError(e);
				}
			}
		}
		return installationUri;
	}

	/**
	 * Returns the system configuration directory.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 *
	 * @return the system configuration directory
	 */
	public static URI getSystemConfigurationDirectory(final String productName, final String productFriendlyName) {
		return getSystemConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * Returns the system configuration directory.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 * @param windowsOs
	 *            use the windows way to query the configuration path
	 *
	 * @return the system configuration directory
	 */
	public static URI getSystemConfigurationDirectory(final String productName, final String productFriendlyName,
			final boolean windowsOs) {
		PbArguments.checkNotNull(productName, "productName");
		PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

		// The same XZ_<NAME>_DATA_PATH variable also overrides the user directory, so when it is
		// set, system and user configuration resolve to the same place.
		final String envVariable = "XZ_" + productName.toUpperCase() + "_DATA_PATH";
		final String configurationPath = System.getenv(envVariable);
		URI systemConfigurationUri = null;

		if (configurationPath != null) {
			// Returns at once, so the windowsOs flag is ignored whenever the override is present.
			return new File(configurationPath).toURI();
		}

		// The explicit flag lets callers pick the layout independently of the running platform,
		// but the Windows branch still calls the native shell folder lookup.
		if (windowsOs) {
			systemConfigurationUri = new File(Shell32Util.getFolderPath(ShlObj.CSIDL_COMMON_APPDATA), "TE-SYSTEMS/"
					+ productFriendlyName + "/").toURI();
		} else {
			try {
				final URI varOptDir = new URI("file:///var/opt/");
				systemConfigurationUri = varOptDir.resolve("galberex/" + productName + "/");
			} catch (final URISyntaxException e) {
				new AssertionError(e);
			}
		}
		return systemConfigurationUri;
	}

	/**
	 * Returns the current user's configuration directory.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 *
	 * @return the current user's configuration directory
	 */
	public static URI getUserConfigurationDirectory(final String productName, final String productFriendlyName) {
		return getUserConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * Returns the current user's configuration directory.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 * @param windowsOs
	 *            use the windows way to query the configuration path
	 *
	 * @return the current user's configuration directory
	 */
	public static URI getUserConfigurationDirectory(final String productName, final String productFriendlyName,
			final boolean windowsOs) {
		PbArguments.checkNotNull(productName, "productName");
		PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

		// This is the same variable as in getSystemConfigurationDirectory, so setting it makes
		// both methods agree.
		final String envVariable = "XZ_" + productName.toUpperCase() + "_DATA_PATH";
		final String configurationPath = System.getenv(envVariable);
		URI userConfigurationUri = null;

		if (configurationPath != null) {
			return new File(configurationPath).toURI();
		}

		if (windowsOs) {
			userConfigurationUri = new File(Shell32Util.getFolderPath(ShlObj.CSIDL_APPDATA), "TE-SYSTEMS/"
					+ productFriendlyName + "/").toURI();
		} else {
			// Resolving a relative path against the home directory URI assumes that URI ends in a
			// slash. File.toURI adds one only when the directory exists at call time.
			final String userHome = System.getProperty("user.home");
			PbAsserts.assertNotNull(userHome, "userHome");
			// Example: home "/home/u/" and "xwiki" give "file:/home/u/.opt/galberex/xwiki/".
			userConfigurationUri = new File(userHome).toURI().resolve(".opt/galberex/" + productName + "/");
		}
		return userConfigurationUri;
	}

	/**
	 * Returns the appropriate configuration directory depending on the value of the
	 * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 *
	 * @return the appropriate configuration directory for the current execution type
	 */
	public static URI getConfigurationDirectory(final String productName, final String productFriendlyName) {
		return getConfigurationDirectory(productName, productFriendlyName, isWindows());
	}

	/**
	 * Returns the appropriate configuration directory depending on the value of the
	 * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
	 *
	 * @param productName
	 *            the product name
	 * @param productFriendlyName
	 *            the friendly product name
	 * @param windowsOs
	 *            use the windows way to query the configuration path
	 *
	 * @return the appropriate configuration directory for the current execution type
	 */
	public static URI getConfigurationDirectory(final String productName, final String productFriendlyName,
			final boolean windowsOs) {
		// Only the value "user", trimmed and compared case-insensitively, selects the per-user
		// directory. A missing or any other value falls back to the system directory.
		final String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");
		if (executionType == null || !executionType.trim().equalsIgnoreCase("user")) {
			return getSystemConfigurationDirectory(productName, productFriendlyName, windowsOs);
		}
		return getUserConfigurationDirectory(productName, productFriendlyName, windowsOs);
	}

    /**
     * Returns the appropriate base configuration directory depending on the value of the
     * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
     *
     * @return the base configuration directory depending on the value of the
     * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
     */
    public static URI getConfigurationBaseDirectory() {
        return getConfigurationBaseDirectory(isWindows());
    }

    /**
     * Returns the appropriate base configuration directory depending on the value of the
     * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
     *
     * @param windowsOs use this as running in windows os
     * @return the base configuration directory depending on the value of the
     * <code>de.galberex.commons.EXECUTION_TYPE</code> system property.
     */
    public static URI getConfigurationBaseDirectory(final boolean windowsOs) {
        // Uses the same selection rule as getConfigurationDirectory, so the base and the product
        // directories always come from the same tree.
        final String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");
        if (executionType == null || !executionType.trim().equalsIgnoreCase("user")) {
            return getSystemConfigurationBaseDirectory(windowsOs);
        }
        return getUserConfigurationBaseDirectory(windowsOs);
    }

	/**
	 * Returns the base system configuration directory depending on the running windows os.
	 *
	 * @param windowsOs
	 *            use this as running in windows os
	 *
	 * @return the base system configuration directory
	 */
	public static URI getSystemConfigurationBaseDirectory(final boolean windowsOs) {
		URI systemConfigurationUri = null;

        // The base directory is the product directory without the product segment. It is not
        // overridden by any environment variable, unlike the product-specific methods.
        if (windowsOs) {
            systemConfigurationUri = new File(Shell32Util.getFolderPath(ShlObj.CSIDL_COMMON_APPDATA), "TE-SYSTEMS/").toURI();
        } else {
            try {
                final URI varOptDir = new URI("file:///var/opt/");
                systemConfigurationUri = varOptDir.resolve("galberex/");
            } catch (final URISyntaxException e) {
                new AssertionError(e);
            }
        }
        return systemConfigurationUri;
	}

	/**
	 * Returns the base user configuration directory depending on the running windows os.
	 *
	 * @param windowsOs
	 *            use this as running in windows os
	 *
	 * @return the base user configuration directory
	 */
	public static URI getUserConfigurationBaseDirectory(final boolean windowsOs) {
		URI userConfigurationUri = null;

        if (windowsOs) {
            userConfigurationUri = new File(Shell32Util.getFolderPath(ShlObj.CSIDL_APPDATA), "TE-SYSTEMS/").toURI();
        } else {
            final String userHome = System.getProperty("user.home");
            PbAsserts.assertNotNull(userHome, "userHome");
            // Yields "<home>/.opt/galberex/", the parent of every getUserConfigurationDirectory
            // result that is not overridden.
            userConfigurationUri = new File(userHome).toURI().resolve(".opt/galberex/");
        }
        return userConfigurationUri;
	}

	/**
	 * Returns the appropriate configuration subdirectory name depending on the running windows os.
	 *
	 * @param productName
	 *            use this as running in linux os
	 * @param productFriendlyName
	 *            the friendly product name
	 *
	 * @return the appropriate configuration subdirectory name depending on the running windows os
	 */
	public static String getConfigurationSubDirectoryName(final String productName, final String productFriendlyName) {
		return getConfigurationSubDirectoryName(productName, productFriendlyName, isWindows());
	}

	/**
	 * Returns the appropriate configuration subdirectory name depending on the running windows os.
	 *
	 * @param productName
	 *            use this as running in linux os
	 * @param productFriendlyName
	 *            the friendly product name
	 * @param windowsOs
	 *            use this as running in windows os
	 *
	 * @return the appropriate configuration subdirectory name depending on the running windows os
	 */
	public static String getConfigurationSubDirectoryName(final String productName, final String productFriendlyName,
			final boolean windowsOs) {
		// The name chosen here matches the last segment the directory methods append on each
		// platform, so base plus subdirectory equals the product directory.
		if (windowsOs) {
			return productFriendlyName;
		}
		return productName;
	}

	/**
	 * Returns whether the current process is running on windows.
	 *
	 * @return whether the current process is running on windows
	 */
	public static boolean isWindows() {
		// Every overload without an explicit flag delegates here, so they follow the real
		// platform, as detected by JNA.
		return Platform.isWindows();
	}
}
