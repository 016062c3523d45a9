/*
 * Converts a PredefinedTemplateFieldList to a JSON array of strings, one per field's toString
 * text, and parses such an array back through PredefinedTemplateField.fromString. copyWithJson
 * adds parsed fields to a builder of the given list, and fromJson does so starting from the empty
 * list.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.api.call_history.export.wizard.PredefinedTemplateField;
import de.galberex.anfe.api.call_history.export.wizard.PredefinedTemplateFieldList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;

public final class PredefinedTemplateFieldListRest {

    public static JsonArray toJsonList(final PredefinedTemplateFieldList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (PredefinedTemplateField item : source) {
            builder.add(item.toString());
        }

        return builder.build();
    }


    public static PredefinedTemplateFieldList fromJson(final JsonArray objectList) {
        return copyWithJson(PredefinedTemplateFieldList.getEmptyInstance(), objectList);
    }


    /**
     * Positions for which getString yields nothing, and texts that fromString does not accept, are
     * dropped silently rather than failing the parse. A round trip keeps a field only if
     * fromString accepts the text that toString produced for it.
     */
    public static PredefinedTemplateFieldList copyWithJson(final PredefinedTemplateFieldList source,
                                                           final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final PredefinedTemplateFieldList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            {
                PbOptional<String> optional = objectList.getString(i);
                if (optional.isPresent()) {
                    PbOptional<PredefinedTemplateField> field = PredefinedTemplateField.fromString(optional.get());
                    if (field.isPresent()) {
                        builder.add(field.get());
                    }
                }
            }
        }

        return builder.build();
    }


    private PredefinedTemplateFieldListRest() {
    }
}
