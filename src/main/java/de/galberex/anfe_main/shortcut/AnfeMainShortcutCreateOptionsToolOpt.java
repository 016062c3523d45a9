/*
 * Lists the options accepted by the create-options command.
 */
package de.galberex.anfe_main.shortcut;

public enum AnfeMainShortcutCreateOptionsToolOpt {
    CONFIGURATION_FILE
}
