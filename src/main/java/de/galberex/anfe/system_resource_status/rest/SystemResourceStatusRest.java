/*
 * Converts SystemResourceStatus to and from the REST JSON layout and to the IPCX struct. The JSON
 * holds an optional int "cpu" plus optional "disk" and "ram" objects, each with optional long
 * "used" and "total" fields. toJson writes this layout. copyWithJson reads it back onto a copy of
 * a given status, and fromJson does the same starting from the default instance. Values missing on
 * the input side are skipped rather than set, so absence carries through in both directions.
 */
package de.galberex.anfe.system_resource_status.rest;

import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceStatus;
import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceUsage;
import de.galberex.pb.PbTimestamp;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;

public final class SystemResourceStatusRest
{

    /**
     * toString gives the JSON key for top-level and nested scalar fields.
     */
    private static enum Values
    {
        CPU("cpu"), //

        USED("used"), //
        TOTAL("total");

        private final String name;

        private Values(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * toString gives the key of each nested used/total object.
     */
    private static enum Stores
    {
        DISK("disk"), //
        RAM("ram");

        private final String name;

        private Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public static JsonElement toJson(final SystemResourceStatus source)
    {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder //
        builder = JsonObject.Builder.newInstance();

        // CPU
        final PbOptional<PbPercent> cpu = source.getCpu();
        if (cpu.isPresent()) {
            // The percent is written as an int through intValue.
            builder.putInt(Values.CPU.toString(), cpu.get().intValue());
        }

        // Disk
        final PbOptional<PbLongUnsigned> usedDisk = source.getUsedDisk();
        final PbOptional<PbLongUnsigned> totalDisk = source.getTotalDisk();

        // The "disk" object is written when at least one of used and total is present. For
        // example, used 100 with total absent gives "disk": {"used": 100}, with no "total" key.
        if (usedDisk.isPresent() || totalDisk.isPresent()) {
            final JsonObject.Builder //
            diskBuilder = JsonObject.Builder.newInstance();

            if (usedDisk.isPresent()) {
                diskBuilder.putLong(Values.USED.toString(), usedDisk
                        .get()
                        .longValue());
            }

            if (totalDisk.isPresent()) {
                diskBuilder.putLong(Values.TOTAL.toString(), totalDisk
                        .get()
                        .longValue());
            }

            builder.putObject(Stores.DISK.toString(), diskBuilder
                    .build());
        }

        // RAM
        final PbOptional<PbLongUnsigned> usedMemory = source.getUsedMemory();
        final PbOptional<PbLongUnsigned> totalMemory = source.getTotalMemory();

        // Same rule as disk: "ram" appears when either memory value is present, and holds only the
        // keys that are present.
        if (usedMemory.isPresent() || totalMemory.isPresent()) {
            final JsonObject.Builder //
            memoryBuilder = JsonObject.Builder.newInstance();

            if (usedMemory.isPresent()) {
                memoryBuilder.putLong(Values.USED.toString(), usedMemory
                        .get()
                        .longValue());
            }

            if (totalMemory.isPresent()) {
                memoryBuilder.putLong(Values.TOTAL.toString(), totalMemory
                        .get()
                        .longValue());
            }

            builder.putObject(Stores.RAM.toString(), memoryBuilder
                    .build());
        }

        return builder.build();
    }

    public static SystemResourceStatus fromJson(final JsonObject object)
    {
        // Starting from the default instance means fields missing from the JSON keep the default's
        // values.
        return copyWithJson(SystemResourceStatus.getDefaultInstance(), object);
    }

    public static SystemResourceStatus copyWithJson(final SystemResourceStatus source, final JsonObject object)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Copy
        final SystemResourceStatus.Builder //
        builder = source.newBuilder();

        // CPU
        final PbOptional<Integer> cpu = object.getInt(Values.CPU.toString());
        if (cpu.isPresent()) {
            builder.setCpu(cpu.get());
        }

        // Disk
        final PbOptional<JsonObject> disk = object.getObject(Stores.DISK.toString());
        // Without a "disk" object, both disk values of source are kept; with one, each of "used"
        // and "total" is applied on its own.
        if (disk.isPresent()) {
            // Used disk
            final PbOptional<Long> diskUsed = disk.get().getLong(Values.USED.toString());
            if (diskUsed.isPresent()) {
                builder.setUsedDisk(diskUsed.get());
            }

            // Total disk
            final PbOptional<Long> diskTotal = disk.get().getLong(Values.TOTAL.toString());
            if (diskTotal.isPresent()) {
                builder.setTotalDisk(diskTotal.get());
            }
        }

        // RAM
        final PbOptional<JsonObject> memory = object.getObject(Stores.RAM.toString());
        // Same rule as disk, applied to the "ram" object and the memory values.
        if (memory.isPresent()) {
            // Used memory
            final PbOptional<Long> memoryUsed = memory.get().getLong(Values.USED.toString());
            if (memoryUsed.isPresent()) {
                builder.setUsedMemory(memoryUsed.get());
            }

            // Total memory
            final PbOptional<Long> memoryTotal = memory.get().getLong(Values.TOTAL.toString());
            if (memoryTotal.isPresent()) {
                builder.setTotalMemory(memoryTotal.get());
            }
        }

        return builder.build();
    }

    /**
     * Only static conversion methods are offered, so no instances are made.
     */
    private SystemResourceStatusRest()
    {
        // Nothing
    }

    /**
     * The IPCX struct is stamped with the current time; disk and RAM are set only when both
     * their used and total values are present.
     */
    public static AnfeIpcxSystemResourceStatus toIpcxStruct(final SystemResourceStatus source)
    {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxSystemResourceStatus.Builder builder =
                AnfeIpcxSystemResourceStatus.Builder.newInstance(PbTimestamp.newInstanceNow());
        // The cpu optional is passed as it is, so an absent cpu stays absent in the struct.
        builder.setCpu(source.getCpu());
        // Unlike toJson, a lone used or total value is dropped: used disk present with total disk
        // absent leaves disk unset here.
        if (source.getUsedDisk().isPresent() && source.getTotalDisk().isPresent()) {
            builder.setDisk(AnfeIpcxSystemResourceUsage.newInstance(source.getUsedDisk().get().longValue(),
                    source.getTotalDisk().get().longValue()));
        }
        if (source.getUsedMemory().isPresent() && source.getTotalMemory().isPresent()) {
            builder.setRam(AnfeIpcxSystemResourceUsage.newInstance(source.getUsedMemory().get().longValue(),
                    source.getTotalMemory().get().longValue()));
        }
        return builder.build();
    }
}
