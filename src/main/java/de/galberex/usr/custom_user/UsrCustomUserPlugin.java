/*
 * Marker interface that adds no members to UsrUserPlugin and gives custom-user plugins a type of
 * their own.
 */
package de.galberex.usr.custom_user;

import de.galberex.usr.UsrUserPlugin;

public interface UsrCustomUserPlugin extends UsrUserPlugin {
}
