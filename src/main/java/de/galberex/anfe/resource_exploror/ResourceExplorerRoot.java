/*
 * Lists the resource roots that can be explored, each with a string name returned by toString and
 * a ResName prefix. HTTP_SERVER maps to the http_server component under the storage root. Both
 * fromString overloads delegate to Enums.fromString over all constants.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResRoot;

public enum ResourceExplorerRoot {

    HTTP_SERVER("httpServer", ResName.newInstance(ResRoot.STORAGE, ResNameComponent.newInstance("http_server")));

    /**
     * Separate from Enum.name(), which still returns HTTP_SERVER; toString returns this field
     * instead.
     */
    private final String name;
    private final ResName pathPrefix;

    private ResourceExplorerRoot(final String name, final ResName pathPrefix) {

        this.name = name;
        this.pathPrefix = pathPrefix;

    }

    @Override
    public String toString() {

        return name;

    }

    public ResName getPathPrefix() {

        return pathPrefix;

    }

    public static PbOptional<ResourceExplorerRoot> fromString(final String value) {

        return Enums.fromString(value, values());

    }

    public static PbOptional<ResourceExplorerRoot> fromString(final PbOptional<String> value) {

        return Enums.fromString(value, values());

    }

}
