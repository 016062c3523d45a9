/*
 * Converts SIP authentication credentials to and from JSON and the IPCX struct. Output in either
 * form carries only the user name, while input in either form accepts both the user name and the
 * password, so a client can set a password it can never read back. Each reader starts from default
 * or given credentials and overwrites only the fields that are present.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;

public final class SipauthCredentialsRest
{
  private enum Values
  {
    USERNAME("username"),
    PASSWORD("password");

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
   * The password is never included, otherwise it would be sent, unencrypted, to the client.
   */
  public static JsonObject toJson(final SipauthCredentials source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final PbOptional<String> username = source.getUserName();
    if (username.isPresent())
    {
      builder.putString(Values.USERNAME.toString(), username.get());
    }

    return builder.build();
  }

  public static SipauthCredentials fromJson(final JsonObject object)
  {
    return copyWithJson(SipauthCredentials.getDefaultInstance(), object);
  }

  /**
   * Starting from source means an object holding only username keeps source's password, and an
   * empty object returns source's values unchanged.
   */
  public static SipauthCredentials copyWithJson(final SipauthCredentials source, final JsonObject object)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    final SipauthCredentials.Builder builder = source.newBuilder();

    final PbOptional<String> username = object.getString(Values.USERNAME.toString());
    if (username.isPresent())
    {
      builder.setUserName(username.get());
    }

    // Accepted on input even though toJson never writes a password.
    final PbOptional<String> password = object.getString(Values.PASSWORD.toString());
    if (password.isPresent())
    {
      builder.setPassword(password.get());
    }

    return builder.build();
  }

  private SipauthCredentialsRest() {}

  /**
   * As in toJson, the password is never sent out; only the user name is.
   */
  public static AnfeIpcxSipauthCredentials toIpcxStruct(final SipauthCredentials source)
  {
    PbArguments.checkNotNull(source, "source");

    final AnfeIpcxSipauthCredentials.Builder builder = AnfeIpcxSipauthCredentials.Builder.newInstance();
    // The optional from getUserName is handed straight to the builder, with no presence check.
    builder.setUsername(source.getUserName());
    return builder.build();
  }

  public static SipauthCredentials fromIpcxStruct(final AnfeIpcxSipauthCredentials source)
  {
    PbArguments.checkNotNull(source, "source");

    // Unlike copyWithJson, this starts from the default instance, so nothing from existing
    // credentials carries over.
    final SipauthCredentials.Builder builder = SipauthCredentials.getDefaultInstance().newBuilder();
    if (source.getUsername().isPresent())
    {
      builder.setUserName(source.getUsername().get());
    }
    if (source.getPassword().isPresent())
    {
      builder.setPassword(source.getPassword().get());
    }
    return builder.build();
  }
}
