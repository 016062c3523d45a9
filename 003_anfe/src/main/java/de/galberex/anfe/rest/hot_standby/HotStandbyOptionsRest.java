/*
 * Converts combined hot standby options, made of an optional main part and an optional standby
 * part, to and from the IPC struct. Each part is delegated to the main-specific or
 * standby-specific converter. Only toIpcxStruct carries an object name and comment; fromIpcxStruct
 * reads neither back.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptions;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public class HotStandbyOptionsRest
{
    public static AnfeIpcxHotStandbyOptions
    toIpcxStruct(HotStandbyOptions source, PbOptional<CsObjectRecordName> objectName,
    		PbOptional<String> objectComment)
    {
        final AnfeIpcxHotStandbyOptions.Builder builder =
                AnfeIpcxHotStandbyOptions.Builder.newInstance();

        // A part missing from the source is left unset in the struct rather than filled with
        // defaults.
        if (source.getMain().isPresent()) {
            builder.setMainSystem(HotStandbyMasterOptionsRest
                    .toIpcxStruct(source.getMain().get()));
        }

        if (source.getStandby().isPresent()) {
            builder.setStandbySystem(HotStandbySlaveOptionsRest
                    .toIpcxStruct(source.getStandby().get()));
        }

        // The record name fills the struct's id, while the comment fills its name field.
        if (objectName.isPresent()) {
        	builder.setId(objectName.get());
        }

        if (objectComment.isPresent()) {
        	builder.setName(objectComment.get());
        }

        return builder.build();
    }

    public static HotStandbyOptions
    fromIpcxStruct(AnfeIpcxHotStandbyOptions restStruct)
    {
        final HotStandbyOptions.Builder builder =
                HotStandbyOptions.Builder.newInstance();

        // A present main part is rebuilt via fromIpcxStruct, so its own missing fields take
        // defaults rather than any existing values.
        if (restStruct.getMainSystem().isPresent()) {
            builder.setMain(HotStandbyMasterOptionsRest
                    .fromIpcxStruct(restStruct.getMainSystem().get()));
        }

        if (restStruct.getStandbySystem().isPresent()) {
            builder.setStandby(HotStandbySlaveOptionsRest
                    .fromIpcxStruct(restStruct.getStandbySystem().get()));
        }

        return builder.build();
    }

}
