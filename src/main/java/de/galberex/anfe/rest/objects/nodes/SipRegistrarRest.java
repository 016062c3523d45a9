/*
 * Converts a SIP registrar between its object form and a JSON object whose id holds the record
 * name and whose displayName holds the comment. fromJson needs an id that parses in order to
 * create the registrar, and then lays the object over it with copyWithJson. copyWithJson can also
 * be applied on its own to an existing registrar.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class SipRegistrarRest
{
  /**
   * The JSON keys differ from the field names: the name is exchanged as id and the comment as
   * displayName.
   */
  private enum Values
  {
    NAME("id"),
    COMMENT("displayName");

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

  public static JsonElement toJson(final SipRegistrar source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final CsObjectRecordName name = source.getName();
    // Both members are written unconditionally; the name goes out as its string form, which the
    // readers parse back with CsObjectRecordName.fromString.
    builder.putString(Values.NAME.toString(), name.toString());

    final String comment = source.getComment();
    builder.putString(Values.COMMENT.toString(), comment);

    return builder.build();
  }

  public static SipRegistrar fromJson(final JsonObject object)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(object, "object");

    final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
    // An id that is missing or does not parse raises PbRestorationException, so no registrar is
    // created without a name.
    if (!name.isPresent())
      throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());

    // copyWithJson parses the id a second time and sets the same name again, then applies the
    // comment.
    return copyWithJson(SipRegistrar.newInstance(name.get()), object);
  }

  public static SipRegistrar copyWithJson(final SipRegistrar source, final JsonObject object)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    final SipRegistrar.Builder builder = source.newBuilder();

    // Here a missing or unparsable id is not an error and the source name is kept, so a rename
    // takes place only when a valid id is given.
    final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
    if (name.isPresent())
    {
      builder.setName(name.get());
    }

    final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
    if (comment.isPresent())
    {
      builder.setComment(comment.get());
    }

    return builder.build();
  }

  private SipRegistrarRest() {}
}
