/*
 * Looks up a named, typed plugin for a user who may be absent, by dispatching on the user's
 * concrete kind. Custom users and app users are resolved through keyed entity maps obtained from
 * the standard map services. The super user uses a single shared entity instead. Each lookup
 * releases the map and entity references it acquired before returning.
 */
package de.galberex.usr;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.usr.app_user.UsrAppUser;
import de.galberex.usr.app_user.UsrAppUserEntity;
import de.galberex.usr.app_user.UsrAppUserEntityMap;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.custom_user.UsrCustomUser;
import de.galberex.usr.custom_user.UsrCustomUserEntity;
import de.galberex.usr.custom_user.UsrCustomUserEntityMap;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;
import de.galberex.usr.std.UsrStdAppUserEntityMapService;
import de.galberex.usr.std.UsrStdCustomUserEntityMapService;
import de.galberex.usr.std.UsrStdSuperUserEntity;
import de.galberex.usr.super_user.UsrSuperUser;
import de.galberex.usr.super_user.UsrSuperUserEntity;

public class Usr {
	/**
	 * Returns empty when no user is given, or when a custom or app user has no entity under its
	 * key identifier. A user of any kind other than the three handled here raises
	 * PbUnreachableCodeError.
	 */
	public static <T extends UsrUserPlugin> PbOptional<T> getUserPlugin(PbRcOptional<UsrUser> optUser, UsrUserPluginName pluginName, Class<T> pluginClass) {
		if (!optUser.isPresent()) {
			return PbOptional.empty();
		}

		UsrUser user = optUser.get();

		if (user instanceof UsrCustomUser) {
			UsrCustomUser customUser = (UsrCustomUser) user;

			UsrCustomUserEntityMap customUserEntities = UsrStdCustomUserEntityMapService.instance.get().getMap();
			try {
				PbOptional<UsrCustomUserEntity> userEntitiy = customUserEntities.get(customUser.getKey().getIdentifier());
				// The nested finally blocks release the entity first and the map second. Both run
				// after getPlugin has produced its result, so the plugin is obtained while both
				// references are still held.
				try {
					if (!userEntitiy.isPresent()) {
						return PbOptional.empty();
					}
					return userEntitiy.get().getPlugin(pluginName, pluginClass);

				} finally {
					References.cleanup(userEntitiy);
				}
			} finally {
				References.cleanup(customUserEntities);
			}

		} else if (user instanceof UsrSuperUser) {
			// No map lookup happens here: the plugin comes from the single standard super user
			// entity.
			return UsrStdSuperUserEntity.instance.get().getPlugin(pluginName, pluginClass);

		} else if (user instanceof UsrAppUser) {
			UsrAppUser appUser = (UsrAppUser) user;
			
			UsrAppUserEntityMap appUserEntities = UsrStdAppUserEntityMapService.instance.get().getMap();
			try {
				PbOptional<UsrAppUserEntity> userEntitiy = appUserEntities.get(appUser.getKey().getIdentifier());
				try {
					if (!userEntitiy.isPresent()) {
						return PbOptional.empty();
					}
					return userEntitiy.get().getPlugin(pluginName, pluginClass);

				} finally {
					References.cleanup(userEntitiy);
				}
			} finally {
				References.cleanup(appUserEntities);
			}

		} else { throw new PbUnreachableCodeError(); }
	}
}
