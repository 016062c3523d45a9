package de.galberex.base;

public final class JsonStringListUtils {

    public static JsonArray toJson(StringList stringList) {

        Arguments.checkNotNull(stringList, "stringList");

        // The builder is sized to the list up front, which avoids regrowth while it fills.
        JsonArray.Builder builder = JsonArray.Builder.newInstance(stringList.size());
        for (String d : stringList) {
            builder.add(d);
        }

        return builder.build();
    }

    public static StringList fromJson(JsonArray jsonArray)
            throws ConversionException {
        return builderFromJson(jsonArray).build();
    }

    public static StringList.Builder builderFromJson(JsonArray jsonArray)
            throws ConversionException {

        Arguments.checkNotNull(jsonArray, "jsonArray");

        StringList.Builder builder = StringList.Builder
                .newInstance(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            // getString2 decides what happens for an element that is not a string; whatever
            // ConversionException it throws reaches the caller unchanged.
            builder.add(jsonArray.getString2(i));
        }

        return builder;
    }

    private JsonStringListUtils() {
        // Empty on purpose.
    }
}
