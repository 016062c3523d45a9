package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.json.PbJsonType;

/**
 * Base class of all JSON elements.
 */
public abstract class JsonElement {

    /**
     * Tries to create a {@link JsonElement} from the input {@code String}.
     * 
     * The input string must contain either a JSON object or a JSON array else a
     * parsing error occurs.
     * 
     * @param jsonString
     *        The JSON {@code String}
     * @return An {@link Optional} that either contains the {@link JsonElement}
     *         or is empty on an input which can't be parsed as JSON.
     */
    public static PbOptional<? extends JsonElement> fromString(String jsonString) {
        // Any ParsingException is absorbed here, so callers get an empty Optional and lose the
        // failure message.
        try {
            return PbOptional.of(parse(jsonString));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Parses the text from a string and returns the JSON object.
     * 
     * The input string must contain either a JSON object or a JSON array else a
     * parsing error occurs.
     * 
     * @param jsonString
     *        The JSON {@code String}
     * @return The parsed JSON object
     * @throws ParsingException
     *         If the string could not be parsed as a JSON object or a JSON
     *         array.
     */
    public static JsonElement parse(String jsonString) throws PbParsingException {

        // The null check runs before either parser, so a null input fails here rather than being
        // taken as unparsable JSON.
        PbArguments.checkNotNull(jsonString, "jsonString");

        // The object parser is tried first; its failure is discarded silently so the array parser
        // gets a chance.
        try {
            return JsonObject.parse(jsonString);
        } catch (PbParsingException e) {
        }

        // Reached only when the input is not a JSON object; a failure here also falls through to
        // the combined error below.
        try {
            return JsonArray.parse(jsonString);
        } catch (PbParsingException e) {
        }

        // The message contains the whole input string, which can be long for large documents.
        throw PbParsingException.newInstance(PbStrings.format("Could not parse JSON. JSON: %s", jsonString));
    }

    /**
     * Parses the text from a buffer and returns the JSON object.
     * 
     * The input buffer must contain either a JSON object or a JSON array else a
     * parsing error occurs.
     * 
     * @param jsonBuffer
     *        The JSON {@link Buffer}
     * @param charset
     *        The character set used to decode the {@link Buffer} content.
     * @return The parsed JSON object
     * @throws ParsingException
     *         If the string could not be parsed as a JSON object or a JSON
     *         array.
     */
    public static JsonElement parse(PbBuffer jsonBuffer, Charset charset)
            throws PbParsingException {
        // Whatever the buffer holds is decoded with the given charset and then parsed.
        return parse(jsonBuffer.readString(charset));
    }

    /**
     * Parses the text from a UTF-8 buffer and returns the JSON object.
     * 
     * The input buffer must contain either a JSON object or a JSON array else a
     * parsing error occurs.
     * 
     * @param jsonBuffer
     *        The JSON {@link Buffer}
     * @return The parsed JSON object
     * @throws ParsingException
     *         If the string could not be parsed as a JSON object or a JSON
     *         array.
     */
    public static JsonElement parseUtf8(PbBuffer jsonBuffer)
            throws PbParsingException {
        // Unlike parseAscii, this overload carries no GwtIncompatible mark.
        return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
    }

    /**
     * Parses the text from an ASCII buffer and returns the JSON object.
     * 
     * The input buffer must contain either a JSON object or a JSON array else a
     * parsing error occurs.
     * 
     * @param jsonBuffer
     *        The JSON {@link Buffer}
     * @return The parsed JSON object
     * @throws ParsingException
     *         If the string could not be parsed as a JSON object or a JSON
     *         array.
     */
    @GwtIncompatible
    public static JsonElement parseAscii(PbBuffer jsonBuffer)
            throws PbParsingException {
        return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
    }

    /**
     * Check if the expected type of a JSON value field matches the current.
     * 
     * @param fieldName
     *        The name of the field that gets checked.
     * @param type
     *        The current type of the field.
     * @param expectedType
     *        The expected type of the field.
     * @throws JsonUnexpectedTypeException
     *         If the current type of the field differs from the expected one.
     */
    protected static void checkType(String fieldName, PbJsonType type,
            PbJsonType expectedType) throws JsonUnexpectedTypeException {
        // Equality goes through equals on the enum, so a null current type throws
        // NullPointerException here instead of reporting a mismatch.
        if (type.equals(expectedType) == false) {
            throw new JsonUnexpectedTypeException(fieldName, type,
                    expectedType);
        }
    }

    /**
     * Do not allow explicit extensions.
     */
    JsonElement() {
        // Empty on purpose.
    }

    /**
     * Returns a {@link JsonObject} that is hold by this {@link JsonElement} if
     * it is of the correct type else an empty {@link Optional} is returned.
     * 
     * @return The {@link JsonObject} that is hold by this {@link JsonElement}.
     */
    public PbOptional<JsonObject> asObject() {
        // Only a real JsonObject is returned; an array is never unwrapped, even when it holds one
        // object.
        if (this instanceof JsonObject) {
            return PbOptional.of((JsonObject) this);
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns a {@link JsonArray}.
     * 
     * This {@link JsonElement} is put in there in its respective role if it is
     * not already a {@link JsonArray}.
     * 
     * @return The {@link JsonArray} that is hold by this {@link JsonElement}.
     */
    public JsonArray asArray() {
        // The same instance is returned with no copy when this is already an array.
        if (this instanceof JsonArray) {
            return (JsonArray) this;
        } else {
            // Any other element is wrapped in a new array holding just this element, so callers
            // can treat single values and arrays alike.
            return JsonArray.Builder.newInstance().add(this).build();
        }
    }

    /**
     * Converts the {@link JsonElement} into a {@link Buffer} which contains the
     * JSON.
     * 
     * @param charset
     *        The character set used to encode the output of the JsonElement
     *        into the serialized buffer.
     * @return The converted data as a {@link Buffer}
     */
    public abstract PbBuffer toBuffer(Charset charset);
}
