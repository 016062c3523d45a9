/*
 * Two task priority levels, each keeping a prefixed label that toString returns in place of the
 * constant name.
 */
package de.galberex.task;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TaskPriority {
    LOW("TASK_PRIORITY_LOW"),
    HIGH("TASK_PRIORITY_HIGH");

    private final String name;

    TaskPriority(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Passes the optional text, together with every constant from values(), to Enums.fromString
     * and returns its optional result unchanged.
     */
    public static PbOptional<TaskPriority> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
