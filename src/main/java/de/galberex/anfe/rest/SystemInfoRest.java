/*
 * Converts SystemInfo values to and from a JSON object keyed by short names such as "java",
 * "anynode" and "monitor", and from that JSON on to an IPCX struct. toJson writes each present
 * part as a nested object, building it with JavaVersionInfoRest, PbRuntimeInfoRest or
 * MonitorUcmaVersionRest. fromJson starts from the default instance and hands off to copyWithJson.
 * copyWithJson sets a field on a builder made from an existing SystemInfo only where its key
 * yields a JSON object. toIpcxStruct runs toJson first, so the struct follows the same key layout.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anfe.system_info.JavaVersionInfo;
import de.galberex.anfe.system_info.SystemInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.version.AnfeIpcxVersions;

public final class SystemInfoRest {
    /**
     * Maps each stored part to its JSON key; toString returns that key, and it is used for both
     * writing and reading.
     */
    private enum Stores {
        CHARSETS("charsets"),
        JAVA_VERSION_INFO("java"),
        ANYNODE_RUNTIME_INFO("anynode"),
        ANYNODEMON_RUNTIME_INFO("monitor"),
        ANYNODEUCMA_VERSION("ucma"),
        ANYNODEAD_RUNTIME_INFO("administration"),
        ANYNODEFE_RUNTIME_INFO("frontend"),
        FIREWALLS("firewalls");

        private final String name;

        /**
         * The key must not be null; it is kept as the enum's string form.
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            name = address;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private enum Values {
        QUALITY_OF_SERVICE_ERROR("qualityOfServiceError"),
        VIRTUALIZATION("virtualization");

        private final String name;

        /**
         * Same shape as Stores: a non-null key that toString returns.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            name = address;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * An absent Java version becomes the string "Unknown Version" and an absent ucma version is
     * left out. Any other absent part becomes "Service Unavailable". For example, a SystemInfo
     * with only the Java version set yields a "java" object. It also yields the string under
     * "anynode", "monitor", "administration" and "frontend", and no "ucma" key at all.
     */
    public static JsonObject toJson(SystemInfo source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
        PbOptional<JavaVersionInfo> javaVersionInfo = source.getJavaVersionInfo();
        if (javaVersionInfo.isPresent()) {
            objectBuilder.putObject(
                    Stores.JAVA_VERSION_INFO.toString(),
                    JavaVersionInfoRest.toJson(javaVersionInfo.get())
            );
        } else {
            objectBuilder.putString(Stores.JAVA_VERSION_INFO.toString(), "Unknown Version");
        }
        PbOptional<PbRuntimeInfo> anynodeRuntimeInfo = source.getAnynodeRuntimeInfo();
        if (anynodeRuntimeInfo.isPresent()) {
            objectBuilder.putObject(
                    Stores.ANYNODE_RUNTIME_INFO.toString(),
                    PbRuntimeInfoRest.toJson(anynodeRuntimeInfo.get())
            );
        } else {
            objectBuilder.putString(Stores.ANYNODE_RUNTIME_INFO.toString(), "Service Unavailable");
        }
        PbOptional<PbRuntimeInfo> anynodemonRuntimeInfo = source.getAnynodemonRuntimeInfo();
        if (anynodemonRuntimeInfo.isPresent()) {
            objectBuilder.putObject(
                Stores.ANYNODEMON_RUNTIME_INFO.toString(),
                PbRuntimeInfoRest.toJson(anynodemonRuntimeInfo.get())
            );
        } else {
            objectBuilder.putString(Stores.ANYNODEMON_RUNTIME_INFO.toString(), "Service Unavailable");
        }
        // Unlike the other parts, an absent ucma version writes no key, so readers must treat a
        // missing "ucma" key as absent.
        PbOptional<MonitorUcmaVersion> anynodeucmaVersion = source.getAnynodeucmaVersion();
        if (anynodeucmaVersion.isPresent()) {
            objectBuilder.putObject(
                    Stores.ANYNODEUCMA_VERSION.toString(),
                    MonitorUcmaVersionRest.toJson(anynodeucmaVersion.get())
            );
        }
        PbOptional<PbRuntimeInfo> anynodeadRuntimeInfo = source.getAnynodeadRuntimeInfo();
        if (anynodeadRuntimeInfo.isPresent()) {
            objectBuilder.putObject(
                    Stores.ANYNODEAD_RUNTIME_INFO.toString(),
                    PbRuntimeInfoRest.toJson(anynodeadRuntimeInfo.get())
            );
        } else {
            objectBuilder.putString(Stores.ANYNODEAD_RUNTIME_INFO.toString(), "Service Unavailable");
        }
        PbOptional<PbRuntimeInfo> anynodefeRuntimeInfo = source.getAnynodefeRuntimeInfo();
        if (anynodefeRuntimeInfo.isPresent()) {
            objectBuilder.putObject(
                    Stores.ANYNODEFE_RUNTIME_INFO.toString(),
                    PbRuntimeInfoRest.toJson(anynodefeRuntimeInfo.get())
            );
        } else {
            objectBuilder.putString(Stores.ANYNODEFE_RUNTIME_INFO.toString(), "Service Unavailable");
        }
        return objectBuilder.build();
    }

    /**
     * Starting from the default instance means any key that is missing or not an object leaves
     * that field at its default.
     */
    public static SystemInfo fromJson(JsonObject object) {
        PbArguments.checkNotNull(object, "object");
        return copyWithJson(SystemInfo.getDefaultInstance(), object);
    }

    /**
     * Each field is overwritten only when object.getObject finds an object under its key;
     * otherwise the value from source's builder is kept. The result is always built from
     * source.newBuilder(), so the source itself is only read.
     */
    public static SystemInfo copyWithJson(SystemInfo source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SystemInfo.Builder res = source.newBuilder();
        PbOptional<JsonObject> javaVersionInfoStore = object.getObject(Stores.JAVA_VERSION_INFO.toString());
        if (javaVersionInfoStore.isPresent()) {
            res.setJavaVersionInfo(JavaVersionInfoRest.fromJson(javaVersionInfoStore.get()));
        }
        PbOptional<JsonObject> anynodeRuntimeInfoStore = object.getObject(Stores.ANYNODE_RUNTIME_INFO.toString());
        if (anynodeRuntimeInfoStore.isPresent()) {
            res.setAnynodeRuntimeInfo(PbRuntimeInfoRest.fromJson(anynodeRuntimeInfoStore.get()));
        }
        PbOptional<JsonObject> anynodemonRuntimeInfoStore = object.getObject(Stores.ANYNODEMON_RUNTIME_INFO.toString());
        if (anynodemonRuntimeInfoStore.isPresent()) {
            res.setAnynodemonRuntimeInfo(PbRuntimeInfoRest.fromJson(anynodemonRuntimeInfoStore.get()));
        }
        PbOptional<JsonObject> anynodeucmaVersionStore = object.getObject(Stores.ANYNODEUCMA_VERSION.toString());
        if (anynodeucmaVersionStore.isPresent()) {
            res.setAnynodeucmaVersion(MonitorUcmaVersionRest.fromJson(anynodeucmaVersionStore.get()));
        }
        PbOptional<JsonObject> anynodeadRuntimeInfoStore = object.getObject(Stores.ANYNODEAD_RUNTIME_INFO.toString());
        if (anynodeadRuntimeInfoStore.isPresent()) {
            res.setAnynodeadRuntimeInfo(PbRuntimeInfoRest.fromJson(anynodeadRuntimeInfoStore.get()));
        }
        PbOptional<JsonObject> anynodefeRuntimeInfoStore = object.getObject(Stores.ANYNODEFE_RUNTIME_INFO.toString());
        if (anynodefeRuntimeInfoStore.isPresent()) {
            res.setAnynodefeRuntimeInfo(PbRuntimeInfoRest.fromJson(anynodefeRuntimeInfoStore.get()));
        }

        return res.build();
    }

    /**
     * Only static members are used, so instances are not needed.
     */
    private SystemInfoRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxVersions toIpcxStruct(SystemInfo source) {
        // A null source is rejected by the check at the start of toJson. The JSON is passed
        // through RestIpcxStoreUtils.toStore and then AnfeIpcxVersions.restore.
        return AnfeIpcxVersions.restore(RestIpcxStoreUtils.toStore(toJson(source)));
    }
}
