/*
 * Builds the standard UsrAuthAuthenticator from three shared services: the super-user entity, the
 * custom-user entity map and the app-user entity map. The factory object is a static guarded by
 * one monitor. _startup creates it, _shutdown clears it, and getInstance fails its assertion
 * outside that window. setInstance swaps in a replacement and returns the previous factory so a
 * caller can put it back. The protected getters are where a subclass can supply other services.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.auth.UsrAuthAuthenticator;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;
import de.galberex.usr.super_user.UsrSuperUserEntity;

public class UsrStdAuthenticatorDefaultFactory implements PbDefaultFactory<UsrAuthAuthenticator> {

    private static Object monitor = new Object();
    private static UsrStdAuthenticatorDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdAuthenticatorDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized(monitor) {
            instance = null;
        }
    }

    public static UsrStdAuthenticatorDefaultFactory getInstance() {        
        synchronized(monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }
    
    public static UsrStdAuthenticatorDefaultFactory setInstance(UsrStdAuthenticatorDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            // Replacement is only allowed while a factory is installed, that is after _startup and
            // before _shutdown.
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdAuthenticatorDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }
            

    @Override
    public UsrAuthAuthenticator newInstance() {
        // Each service is fetched with getAndRetain and passed to References.cleanup in its own
        // finally block. The blocks are nested, so if a later getter or
        // UsrAuthAuthenticator.newInstance throws, every reference already obtained is still
        // cleaned up, innermost first.
        UsrSuperUserEntity superUserEntity = getSuperUserEntity();
        try {
            UsrCustomUserEntityMapService customUserEntities = getCustomUserEntities();
            try {
                UsrAppUserEntityMapService appUserEntities = getAppUserEntities();
                try {
                    return UsrAuthAuthenticator.newInstance(
                        superUserEntity, 
                        customUserEntities, 
                        appUserEntities, 
                        NoOpTraceAnchorFactory.instance());
                } finally {
                    References.cleanup(appUserEntities);
                }
            } finally {
                References.cleanup(customUserEntities);
            }
        } finally {
            References.cleanup(superUserEntity);
        }
    }

    /**
     * Returns a retained reference that the caller must pass to References.cleanup, as newInstance
     * does.
     */
    protected UsrSuperUserEntity getSuperUserEntity() {
        return UsrStdSuperUserEntity.instance.getAndRetain();
    }
    
    protected UsrCustomUserEntityMapService getCustomUserEntities() {
        return UsrStdCustomUserEntityMapService.instance.getAndRetain();
    }
    
    protected UsrAppUserEntityMapService getAppUserEntities() {
        return UsrStdAppUserEntityMapService.instance.getAndRetain();
    }
    
}
