/*
 * Works out where configuration files live for a given scope and product, and picks the scope for
 * the running process. getConfigFileName adds a file name to the directory from
 * getConfigDirectory, which maps each CsConfigDomain to the matching system or user directory from
 * Os. getCurrentConfigDomain reads a JVM system property to choose between the two scopes.
 */
package de.galberex.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreHeader;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.platform.Os;

import java.io.File;

public final class CsConfigUtils {
    /**
     * Sort name that tags configuration stores; the default store header is built from it.
     */
    public static final PbName SORT_NAME = PbName.newInstance("CS_CONFIG");

    private static final PbStoreHeader STORE_HEADER_DEFAULT = PbStoreHeader.Builder.newInstance(SORT_NAME)
                                                                 .build();

    public static PbStoreHeader getStoreHeaderDefault() {
        return STORE_HEADER_DEFAULT;
    }

    public static File getConfigFileName(CsConfigDomain domain,
                                         PbOptional<CsConfigName> name,
                                         String productName,
                                         String productFriendlyName,
                                         boolean windowsOs) {
        // Only name is checked here; a null domain is rejected inside getConfigDirectory. An
        // absent name gives the shared file cs.xzconfig.
        PbArguments.checkNotNull(name,"name");
        String fileName;

        if(name.isPresent()) {
            fileName = "cs-" + name + ".xzconfig";
        } else {
            fileName = "cs.xzconfig";
        }

        return new File(getConfigDirectory(domain,productName,productFriendlyName,windowsOs),
                        fileName);
    }

    public static File getConfigDirectory(CsConfigDomain domain,
                                          String productName,
                                          String productFriendlyName,
                                          boolean windowsOs) {
        PbArguments.checkNotNull(domain,"domain");

        // Any constant without a case here throws PbUnimplementedEnumError, so a new
        // CsConfigDomain value must get its own branch in both overloads.
        switch(domain) {
        case SYSTEM : {
            return new File(Os.getSystemConfigurationDirectory(productName,productFriendlyName,windowsOs));
        }
        case USER : {
            return new File(Os.getUserConfigurationDirectory(productName,productFriendlyName,windowsOs));
        }
        default : {
            throw new PbUnimplementedEnumError(domain);
        }
        }
    }

    /**
     * Same mapping as the overload above, but calls the Os methods that take no windowsOs flag.
     */
    public static File getConfigDirectory(CsConfigDomain domain,
                                          String productName,
                                          String productFriendlyName) {
        PbArguments.checkNotNull(domain,"domain");

        switch(domain) {
        case SYSTEM : {
            return new File(Os.getSystemConfigurationDirectory(productName,productFriendlyName));
        }
        case USER : {
            return new File(Os.getUserConfigurationDirectory(productName,productFriendlyName));
        }
        default : {
            throw new PbUnimplementedEnumError(domain);
        }
        }
    }

    /**
     * The property is trimmed and compared ignoring case, so " User " selects USER; a missing
     * property or any other value selects SYSTEM.
     */
    public static CsConfigDomain getCurrentConfigDomain() {
        String executionType = System.getProperty("de.galberex.commons.EXECUTION_TYPE");

        if((executionType != null) && executionType.trim().equalsIgnoreCase("user")) {
            return CsConfigDomain.USER;
        } else {
            return CsConfigDomain.SYSTEM;
        }
    }

    private CsConfigUtils() {
    }
}
