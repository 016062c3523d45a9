package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.anfe.rest.objects.nodes.UsrReferenceRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSipDialogsClientAuthenticationPolicy;

/**
 * Contains static {@code fromJson} and {@code toJson} methods for
 * {@link SipDialogsClientAuthenticationPolicy} instances.
 *
 */
public final class SipDialogsClientAuthenticationPolicyRest
{
    /**
     * Returns a JSON element equivalent to {@code source}.
     *
     * @param source the source configuration.
     *
     * @return the resulting JSON element of the given source.
     */
    public static JsonElement toJson(final SipDialogsClientAuthenticationPolicy source)
    {
        // The JSON fields are built flat at the top level, so the user reference, the credentials
        // and the stack name share one object instead of nesting.
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder result = JsonObject.Builder.newInstance();

        final PbOptional<UsrReference> usrReference = source.getUsrReference();
        if (usrReference.isPresent())
        {
            // The builder starts from the user reference JSON, so its fields become the top-level
            // fields of the result.
            result = UsrReferenceRest.toJson(usrReference.get()).newBuilder();
        }

        final PbOptional<SipauthCredentials> sipauthCredentials = source.getSipauthCredentials();
        if (sipauthCredentials.isPresent())
        {
            // The credentials JSON fields are added to the builder, so they also sit at the top
            // level, beside those of the user reference.
            final JsonObject sipauthCredentialsJson = SipauthCredentialsRest.toJson(sipauthCredentials.get());
            for (final String key : sipauthCredentialsJson.keySet())
            {
                result.putString(key, sipauthCredentialsJson.getString(key).get());
            }
        }

        final PbOptional<CsObjectRecordName> sipAuthenticationStackName = source.getSipAuthenticationStackName();
        if (sipAuthenticationStackName.isPresent())
        {
            // The stack name is written as a string under the key "authenticationProfileId".
            result.putString(
                Values.SIP_AUTHENTICATION_STACK_NAME.toString(),
                sipAuthenticationStackName.get().toString()
            );
        }

        return result.build();

    }

    /**
     * Converts the JSON object {@code object} to a client authentication policy.
     *
     * @param object the JSON object.
     *
     * @return an instance of the client authentication policy from the given JSON object.
     */
    public static SipDialogsClientAuthenticationPolicy fromJson(final JsonObject object)
    {
        // Starting from the default instance means any field missing from the JSON keeps its
        // default value.
        return copyWithJson(SipDialogsClientAuthenticationPolicy.getDefaultInstance(), object);
    }

    /**
     * Returns a copy of {@code source} with the values from JSON object {@code object} set.
     *
     * @param source the source configuration.
     * @param object the JSON object.
     *
     * @return a copy of the given {@code source} client authentication policy configuration with values from
     * the given JSON object set.
     */
    public static SipDialogsClientAuthenticationPolicy copyWithJson(
        final SipDialogsClientAuthenticationPolicy source,
        final JsonObject object
    )
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipDialogsClientAuthenticationPolicy.Builder result = source.newBuilder();

        // The whole object is read as a user reference because its fields are stored flat. A
        // result equal to the default is treated as absent, so the value from source is kept.
        final UsrReference usrReference = UsrReferenceRest.fromJson(object);
        if (!usrReference.equals(UsrReference.getDefaultInstance()))
        {
            result.setUsrReference(usrReference);
        }

        // Credentials that read back equal to the default are treated as absent, the same as the
        // user reference.
        final SipauthCredentials sipauthCredentials = SipauthCredentialsRest.fromJson(object);
        if (!sipauthCredentials.equals(SipauthCredentials.getDefaultInstance()))
        {
            result.setSipauthCredentials(sipauthCredentials);
        }

        final PbOptional<CsObjectRecordName> sipAuthenticationStackName = CsObjectRecordName.fromString(
            object.getString(Values.SIP_AUTHENTICATION_STACK_NAME.toString())
        );

        if (sipAuthenticationStackName.isPresent())
        {
            result.setSipAuthenticationStackName(sipAuthenticationStackName.get());
        }

        return result.build();

    }

    /**
     * Maps each constant to its JSON key. toString returns that key, not the constant name.
     */
    private enum Values
    {
        SIP_AUTHENTICATION_STACK_NAME("authenticationProfileId");

        private final String name;

        Values(final String name)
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

    private SipDialogsClientAuthenticationPolicyRest()
    {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxSipDialogsClientAuthenticationPolicy toIpcxStruct(final SipDialogsClientAuthenticationPolicy source) {
        return AnfeIpcxSipDialogsClientAuthenticationPolicy.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
    }
}
