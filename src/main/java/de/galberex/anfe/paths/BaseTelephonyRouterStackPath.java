package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Interface for a generic path pointing to a telephony router stack.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 *
 */
public interface BaseTelephonyRouterStackPath<RE, PE>
        extends TelephonyRouterStackPath<RE, TelephonyRouterStack, PE>,
        BaseObjectChildPath<RE, PE, TelephonyRouterStack> {

    /**
     * Generates a new path for the same parent path with the given name and the configuration of the given path
     * config elements.
     * @param objectName the new object name
     * @param configuration the configuration
     * @return a Path for the relocated telephony router stack
     */
    @Override
    BaseTelephonyRouterStackPath<RE, PE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration);
}
