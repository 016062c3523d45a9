package de.galberex.usr.super_user;

import de.galberex.usr.UsrUserPlugin;

/**
 * Marker type for user plugins that belong to super users.
 */
public interface UsrSuperUserPlugin extends UsrUserPlugin {
}
