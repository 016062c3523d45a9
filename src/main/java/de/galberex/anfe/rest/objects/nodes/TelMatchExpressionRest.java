/*
 * Maps a TelMatchExpression, which is an operator plus a list of matches, to and from two forms.
 * One is a JSON object with the keys "operator" and "matches"; the other is the
 * AnfeIpcxTelMatchExpression struct. Both directions hand the match list to TelMatchListRest. In
 * JSON the operator is written as the enum's toString with a fixed prefix cut off, and the prefix
 * is added back before lookup. The struct form pairs the two operator enums by constant name
 * instead.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchExpression;
import de.galberex.xzwo.tel.match.TelMatchExpressionOperator;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchExpression;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchExpressionOperator;

public final class TelMatchExpressionRest {

    /**
     * Cut off on output and added back on input, so a constant whose toString is this prefix plus
     * "X" appears in JSON as just "X".
     */
    private static final String TEL_MATCH_EXPRESSION_OPERATOR_PREFIX = "TEL_MATCH_LIST_OPERATOR_";

    public static JsonObject toJson(TelMatchExpression source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        TelMatchExpressionOperator operator = source.getOperator();
        builder.putString(Values.OPERATOR.toString(), telMatchExpressionOperatorToString(operator));

        TelMatchList matches = source.getMatches();
        builder.putArray(Stores.MATCHES.toString(), TelMatchListRest.toJsonList(matches));

        return builder.build();
    }

    public static TelMatchExpression fromJson(JsonObject object) {
        return TelMatchExpressionRest.copyWithJson(TelMatchExpression.getDefaultInstance(), object);
    }

    /**
     * Builds on the builder of source, so a key missing from object leaves that field as it was in
     * source. fromJson passes the default instance, so missing keys give defaults.
     */
    public static TelMatchExpression copyWithJson(TelMatchExpression source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // Copy reused existing message
        TelMatchExpression.Builder builder = source.newBuilder();

        // operator
        PbOptional<TelMatchExpressionOperator> operator = telMatchExpressionOperatorFromString(object.getString(Values.OPERATOR.toString()));

        // An absent key, or a string for which fromString yields no operator, leaves the operator
        // unchanged.
        if (operator.isPresent()) {
            builder.setOperator(operator.get());
        }

        // matches
        PbOptional<JsonArray> matchesStore = object.tryGetArray(Stores.MATCHES.toString());

        // A present array replaces the whole match list of source; it is not merged with the
        // existing matches.
        if (matchesStore.isPresent()) {
            builder.setMatches(TelMatchListRest.fromJson(matchesStore.get()));
        }

        // create message
        return builder.build();
    }

    /**
     * Returns empty without any lookup when no string is given.
     */
    private static PbOptional<TelMatchExpressionOperator> telMatchExpressionOperatorFromString(PbOptional<String> string) {
        // Argument checks
        checkNotNull(string, "string");

        if (!string.isPresent()) {
            return PbOptional.empty();
        }

        return TelMatchExpressionOperator.fromString(TEL_MATCH_EXPRESSION_OPERATOR_PREFIX + string.get());
    }

    private static String telMatchExpressionOperatorToString(TelMatchExpressionOperator telMatchExpressionOperator) {
        checkNotNull(telMatchExpressionOperator, "telMatchExpressionOperator");

        // Relies on every operator's toString starting with the prefix, because exactly the
        // prefix's length is cut off.
        return telMatchExpressionOperator.toString().substring(TEL_MATCH_EXPRESSION_OPERATOR_PREFIX.length());
    }

    private TelMatchExpressionRest() { }

    // Enums

    private enum Values {

        OPERATOR("operator");

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;

    }

    /**
     * Holds the keys of nested JSON arrays, kept apart from the scalar keys in Values.
     */
    private enum Stores {

        MATCHES("matches");

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;

    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the struct enum has no constant of the
     * same name, so the two enums must keep matching names.
     */
    public static AnfeIpcxTelMatchExpression toIpcxStruct(TelMatchExpression source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatchExpression.Builder builder = AnfeIpcxTelMatchExpression.Builder.newInstance();
        // Both operator enums have the same constant names.
        builder.setOperator(AnfeIpcxTelMatchExpressionOperator.valueOf(source.getOperator().name()));
        builder.setMatches(TelMatchListRest.toIpcxStruct(source.getMatches()));
        return builder.build();
    }

    public static TelMatchExpression fromIpcxStruct(AnfeIpcxTelMatchExpression source) {
        checkNotNull(source, "source");

        TelMatchExpression.Builder builder = TelMatchExpression.getDefaultInstance().newBuilder();
        // Struct fields are optional; an absent operator or match list keeps the default
        // instance's value.
        if (source.getOperator().isPresent()) {
            builder.setOperator(TelMatchExpressionOperator.valueOf(source.getOperator().get().name()));
        }
        if (source.getMatches().isPresent()) {
            builder.setMatches(TelMatchListRest.fromIpcxStruct(source.getMatches().get()));
        }
        return builder.build();
    }
}
