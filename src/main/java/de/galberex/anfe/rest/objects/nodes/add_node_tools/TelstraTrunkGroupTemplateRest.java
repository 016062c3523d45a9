package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxTelstraTrunkGroupTemplate;
import de.galberex.pb.PbArguments;

/**
 * Handles ANFE Telstra trunk group template conversion.
 */
public class TelstraTrunkGroupTemplateRest
{

    /**
     * Converts {@link TelstraTrunkGroupTemplate} to {@link AnfeIpcxTelstraTrunkGroupTemplate}.
     */
    public static AnfeIpcxTelstraTrunkGroupTemplate toIpcxStruct(TelstraTrunkGroupTemplate trunkGroupTemplate)
    {
        // Every field is copied unconditionally, so absent optionals in the source pass through as
        // absent values in the result.
        AnfeIpcxTelstraTrunkGroupTemplate.Builder builder = AnfeIpcxTelstraTrunkGroupTemplate.Builder.newInstance();

        // The wizard names the fields differently than ANFE-IPCX does.
        builder.setSipProxyUri(trunkGroupTemplate.getProxyIri());
        builder.setRegistrarUri(trunkGroupTemplate.getRegistrarIri());
        builder.setAorUserName(trunkGroupTemplate.getAorUserInfo());
        builder.setAuthenticationEnabled(trunkGroupTemplate.isAuthenticationEnabled());
        // Credentials are converted even when authentication is disabled; the flag and the
        // credentials travel separately.
        builder.setCredentials(SipauthCredentialsRest.toIpcxStruct(trunkGroupTemplate.getCredentials()));

        return builder.build();
    }

    /**
     * Converts the rest struct to a {@link TelstraTrunkGroupTemplate}, starting from the default instance.
     */
    public static TelstraTrunkGroupTemplate fromIpcxStruct(AnfeIpcxTelstraTrunkGroupTemplate restStruct)
    {
        // Fields missing from the rest struct keep the values of the default instance, not empty
        // values.
        return copyFromRestStruct(TelstraTrunkGroupTemplate.getDefaultInstance(), restStruct);
    }

    /**
     * Copies the values present in an object of the rest struct class to an object of the DB struct class.
     *
     * @param template   the base object
     * @param restStruct the rest struct
     * @return the filled new DB object
     */
    public static TelstraTrunkGroupTemplate copyFromRestStruct(TelstraTrunkGroupTemplate template,
                                                               AnfeIpcxTelstraTrunkGroupTemplate restStruct)
    {
        // Both arguments are required; only the optional fields inside the rest struct may be
        // missing.
        PbArguments.checkNotNull(template, "template");
        PbArguments.checkNotNull(restStruct, "object");

        // Starting from the given template means an absent rest field leaves the template's value
        // in place, so this acts as a partial update.
        TelstraTrunkGroupTemplate.Builder builder = template.newBuilder();

        if (restStruct.getSipProxyUri().isPresent())
        {
            // The whole optional is passed, not its value, unlike the fields below that unwrap
            // with get().
            builder.setProxyIri(restStruct.getSipProxyUri());
        }

        if (restStruct.getRegistrarUri().isPresent())
        {
            builder.setRegistrarIri(restStruct.getRegistrarUri());
        }

        if (restStruct.getAorUserName().isPresent())
        {
            builder.setAorUserInfo(restStruct.getAorUserName().get());
        }

        if (restStruct.getAuthenticationEnabled().isPresent())
        {
            builder.setAuthenticationEnabled(restStruct.getAuthenticationEnabled().get());
        }

        if (restStruct.getCredentials().isPresent())
        {
            builder.setCredentials(SipauthCredentialsRest.fromIpcxStruct(restStruct.getCredentials().get()));
        }

        return builder.build();
    }
}
