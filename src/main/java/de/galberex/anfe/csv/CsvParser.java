package de.galberex.anfe.csv;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * CSV parser implementation
 * 
 */
public final class CsvParser {
    /**
     * Constructor for <code>CsvParser</code>
     */
    private CsvParser() {
    }

    /**
     * Takes the buffer, decodes the content to a string and after that parses
     * it to a csv result
     * 
     * @param src the buffer which content will be parsed. Must not be
     *        <code>null</code>.
     * @param options the parsing options. Must not be <code>null</code>
     * @param offset the bom offset
     * @return the parsed csv result
     * @throws ParsingException
     * @throws UnsupportedEncodingException
     */
    public static CsvResult parseResult(final PbBuffer src, final CsvParserOptions options, final int offset) throws UnsupportedEncodingException, PbParsingException {
        if (offset == 0) {
            return parseResult(src.readString(CharsetUtils.toFormatString(options.getCharset())), options);
        }
        return parseResult(src.readString(offset, src.size() - offset, CharsetUtils.toFormatString(options.getCharset())), options);
    }

    /**
     * Calls {@link #parseResult(String, int, CsvParserOptions)} with a
     * start index of <code>0</code>.
     * 
     * @param src the string to parse. Must not be <code>null</code>
     * @param options the parser options. Must not be <code>null</code>
     * @return <code>CsvResult</code>
     * @throws ParsingException
     *             thrown if an parsing error occured
     */
    public static CsvResult parseResult(final String src, final CsvParserOptions options) throws PbParsingException {
        return parseResult(src, 0, options);
    }

    /**
     * Parses the specified csv file content into a <code>CsvResult</code>.
     * 
     * @param src
     *            the csv content. Must not be <code>null</code>.
     * @param start
     *            the start index. Must not be negative.
     * @param options the parsing options. Must not be <code>null</code>
     * @return <code>CsvResult</code> instance
     * @throws ParsingException
     *             if an parsing error occured.
     */
    public static CsvResult parseResult(final String src, final int start, final CsvParserOptions options) throws PbParsingException {
        // Parses head data if configured, then at least one record, then records split by the
        // record separator until the limit or the end of input. Input that remains after the last
        // record and one optional trailing separator raises a ParsingException.
        PbArguments.checkNotNull(src, "src");
        PbArguments.checkNotNull(options, "options");
        if (!CsvParserOptions.isOk(options)) {
            throw PbParsingException.newInstance("Illegal Parser Options.");
        }

        CsvResult.Builder resultBuilder = CsvResult.Builder.newInstance();
        int pos = start;

        // head data
        PbOptional<CsvRecord> headData = PbOptional.empty();
        // The head record must be followed by a record separator; a source holding only a head
        // line with no trailing separator is rejected.
        if (options.isFirstRowAsHeadData()) {
            ParseRecordResult result = parseRecord(src, pos, options);
            headData = PbOptional.of(result.getRecord());
            pos = result.getPos();

            PbOptional<ParseStringResult> separatorResult = parseRecordSeparator(src, pos, options);
            if (!separatorResult.isPresent()) {
                throw PbParsingException.newInstance("Could not parse head data record separator.");
            }
            pos = separatorResult.get().getPos();
        }
        resultBuilder.setHeadData(headData);

        CsvRecordList.Builder recordListBuilder = CsvRecordList.Builder.newInstance();
        // A first record is always parsed, so an empty string yields one record with a single
        // empty field.
        ParseRecordResult recordResult = parseRecord(src, pos, options);
        recordListBuilder.add(recordResult.getRecord());
        pos = recordResult.getPos();
        // The limit counts loop rounds after the first record, so a limit of n can produce up to n
        // + 1 records.
        int maxRecords = options.getParseRecordLimit().orElse(PbIntPositive.valueOf(Integer.MAX_VALUE)).intValue();
        boolean breaked = false;
        for (int i = 0; i < maxRecords; i += 1) {
            PbOptional<ParseStringResult> separatorResult = parseRecordSeparator(src, pos, options);
            // A separator at the very end of the source ends parsing instead of adding an empty
            // trailing record, e.g. "a\nb\n" yields two records.
            if (!separatorResult.isPresent() || separatorResult.get().getPos() >= src.length()) {
                breaked = true;
                break;
            }
            pos = separatorResult.get().getPos();

            ParseRecordResult recordResultInLoop = parseRecord(src, pos, options);
            recordListBuilder.add(recordResultInLoop.getRecord());
            pos = recordResultInLoop.getPos();
        }

        // Only checked when the loop ended early; when the limit is reached, any remaining input
        // is left unparsed without an error.
        if (breaked) {
            // Consumes at most one trailing record separator before requiring that the whole
            // source was read.
            PbOptional<ParseStringResult> separatorResult = parseRecordSeparator(src, pos, options);
            if (separatorResult.isPresent()) {
                pos = separatorResult.get().getPos();
            }

            if (pos != src.length()) {
                throw PbParsingException.newInstance("Unexpected end of csv source string.");
            }
        }

        return resultBuilder.setRecords(recordListBuilder.build()).build();
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseRecordResult</code>
     */
    static ParseRecordResult parseRecord(final String src, final int start, final CsvParserOptions options) {
        // Parses fields split by the data field separator, stopping at the first position without
        // one; the returned position points at whatever ended the record.
        CsvRecord.Builder recordBuilder = CsvRecord.Builder.newInstance();
        int pos = start;

        // handle fields
        ParseRecordFieldResult fieldResult = parseRecordField(src, pos, options);
        recordBuilder.add(fieldResult.getRecordField());
        pos = fieldResult.getPos();

        for (;;) {
            PbOptional<ParseStringResult> dataFieldSeparatorResult = parseDataFieldSeparator(src, pos, options);
            if (!dataFieldSeparatorResult.isPresent()) {
                break;
            }
            pos = dataFieldSeparatorResult.get().getPos();

            ParseRecordFieldResult fieldResultInLoop = parseRecordField(src, pos, options);
            recordBuilder.add(fieldResultInLoop.getRecordField());
            pos = fieldResultInLoop.getPos();
        }

        return new ParseRecordResult(pos, recordBuilder.build());
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseRecordFieldResult</code>
     */
    static ParseRecordFieldResult parseRecordField(final String src, final int start, final CsvParserOptions options) {
        // A field starting with the field delimiter is read as escaped; if it never closes, the
        // same position is parsed again as a non-escaped field.
        PbOptional<ParseRecordFieldResult> recordResult = parseEscaped(src, start, options);
        if (recordResult.isPresent()) {
            return recordResult.get();
        }

        return parseNonEscaped(src, start, options);
    }

    /**
     * Tries to parse a escaped record.
     * 
     * @param src
     *            the string to check
     * @param start
     *            the start index inside of the source string
     * @param options
     *            the <code>CsvParserOptions</code>
     * @return <code>Optional.empty()</code> if a escaped record is invalid,
     *         <code>Optional.of(ParseRecordFieldResult)</code> otherwise
     */
    static PbOptional<ParseRecordFieldResult> parseEscaped(final String src, int start, final CsvParserOptions options) {
        // The start parameter is reassigned as the scan cursor; the returned position is just past
        // the closing delimiter.
        StringBuilder result = new StringBuilder();

        PbOptional<ParseStringResult> parseFieldDelimiterResult = parseFieldDelimiter(src, start, options);
        if (!parseFieldDelimiterResult.isPresent()) {
            return PbOptional.empty();
        }
        start = parseFieldDelimiterResult.get().getPos();

        // With LINE_FEED as the field delimiter, a doubled line break inside the field stands for
        // one literal break and a single break closes the field; CRLF is checked first so that
        // "\r\n" is not read as a lone "\r".
        if (options.getFieldDelimiter() == CsvFileSeparationCharacter.LINE_FEED) {
            for (;;) {
                if (src.startsWith("\r\n", start)) {
                    if (src.startsWith("\r\n", start + 2)) {
                        start = start + 2 + 2;
                        result.append("\r\n");
                        continue;
                    }
                    start = start + 2;
                    break;
                }

                if (src.startsWith("\r", start)) {
                    if (src.startsWith("\r", start + 1)) {
                        start = start + 1 + 1;
                        result.append("\r");
                        continue;
                    }
                    start = start + 1;
                    break;
                }

                if (src.startsWith("\n", start)) {
                    if (src.startsWith("\n", start + 1)) {
                        start = start + 1 + 1;
                        result.append("\n");
                        continue;
                    }
                    start = start + 1;
                    break;
                }

                // Input ending before a closing delimiter makes the escaped attempt fail.
                if (start >= src.length()) {
                    return PbOptional.empty();
                }

                result.append(src.charAt(start));
                start = start + 1;
            }
        } else {
            String unallowed;
            switch (options.getFieldDelimiter()) {
                case COLON:
                    unallowed = ":";
                    break;
                case COMMA:
                    unallowed = ",";
                    break;
                case DOT:
                    unallowed = ".";
                    break;
                case QUOTATION_MARKS:
                    unallowed = "\"";
                    break;
                case SEMICOLON:
                    unallowed = ";";
                    break;
                case SPACE:
                    unallowed = " ";
                    break;
                case TAB:
                    unallowed = "\t";
                    break;
                default:
                    throw new UnimplementedEnumError(options.getFieldDelimiter());
            }
            // A doubled delimiter inside the field stands for one literal delimiter; e.g. with
            // quotation marks, "a""b" yields a"b.
            String allowedDouble = unallowed + unallowed;

            for (;;) {
                // The doubled form must be checked before the single one, otherwise the first char
                // of a pair would close the field.
                if (src.startsWith(allowedDouble, start)) {
                    result.append(unallowed);
                    start = start + allowedDouble.length();
                    continue;
                }

                if (src.startsWith(unallowed, start)) {
                    start = start + unallowed.length();
                    break;
                }

                if (start >= src.length()) {
                    return PbOptional.empty();
                }

                result.append(src.charAt(start));
                start = start + 1;
            }
        }

        return PbOptional.of(new ParseRecordFieldResult(start, CsvRecordField.newInstance(result.toString())));
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseRecordFieldResult</code>
     */
    static ParseRecordFieldResult parseNonEscaped(final String src, final int start, final CsvParserOptions options) {
        // A non-escaped field ends at the first char of the record separator, the data field
        // separator or the field delimiter, or at the end of the source.
        ArrayList<String> unallowed = new ArrayList<String>();
        switch (options.getRecordSeparator()) {
            case COLON:
                unallowed.add(":");
                break;
            case COMMA:
                unallowed.add(",");
                break;
            case DOT:
                unallowed.add(".");
                break;
            case QUOTATION_MARKS:
                unallowed.add("\"");
                break;
            case SEMICOLON:
                unallowed.add(";");
                break;
            case SPACE:
                unallowed.add(" ");
                break;
            case TAB:
                unallowed.add("\t");
                break;
            case LINE_FEED:
                unallowed.add("\r");
                unallowed.add("\n");
                break;
            default:
                break;
        }

        switch (options.getDataFieldSeparator()) {
            case COLON:
                unallowed.add(":");
                break;
            case COMMA:
                unallowed.add(",");
                break;
            case DOT:
                unallowed.add(".");
                break;
            case QUOTATION_MARKS:
                unallowed.add("\"");
                break;
            case SEMICOLON:
                unallowed.add(";");
                break;
            case SPACE:
                unallowed.add(" ");
                break;
            case TAB:
                unallowed.add("\t");
                break;
            case LINE_FEED:
                unallowed.add("\r");
                unallowed.add("\n");
                break;
            default:
                break;
        }

        switch (options.getFieldDelimiter()) {
            case COLON:
                unallowed.add(":");
                break;
            case COMMA:
                unallowed.add(",");
                break;
            case DOT:
                unallowed.add(".");
                break;
            case QUOTATION_MARKS:
                unallowed.add("\"");
                break;
            case SEMICOLON:
                unallowed.add(";");
                break;
            case SPACE:
                unallowed.add(" ");
                break;
            case TAB:
                unallowed.add("\t");
                break;
            case LINE_FEED:
                unallowed.add("\r");
                unallowed.add("\n");
                break;
            default:
                break;
        }

        int end = start;
        for (;;) {
            for (String string : unallowed) {
                // The end check sits inside the list loop, so with an empty list the scan would
                // never stop.
                if (src.startsWith(string, end) || end >= src.length()) {
                    return new ParseRecordFieldResult(end, CsvRecordField.newInstance(src.substring(start, end)));
                }
            }

            // The field may be empty, e.g. when a separator directly follows the start.
            end += 1;
        }
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseStringResult</code>
     */
    static PbOptional<ParseStringResult> parseRecordSeparator(final String src, final int start, final CsvParserOptions options) {
        return parseSeparationCharacter(src, start, options.getRecordSeparator());
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseStringResult</code>
     */
    static PbOptional<ParseStringResult> parseDataFieldSeparator(final String src, final int start,
            final CsvParserOptions options) {
        return parseSeparationCharacter(src, start, options.getDataFieldSeparator());
    }

    /**
     * Helper function
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start index
     * @param options
     *            the parser options
     * @return <code>ParseStringResult</code>
     */
    static PbOptional<ParseStringResult> parseFieldDelimiter(final String src, final int start,
            final CsvParserOptions options) {
        return parseSeparationCharacter(src, start, options.getFieldDelimiter());
    }

    /**
     * Parses a <code>CsvFileSeparationCharacter</code> from the given string
     * 
     * @param src
     *            the string to parse
     * @param start
     *            the start idex
     * @param separationCharacter
     *            the separation character to search for
     * @return <code>Optional.empty()</code> if the separation character
     *         starting from the given index was not found, the
     *         <code>Optional.of(...)</code> otherwise
     */
    private static PbOptional<ParseStringResult> parseSeparationCharacter(final String src, final int start,
            final CsvFileSeparationCharacter separationCharacter) {
        // For LINE_FEED, CRLF is tried before lone LF or CR so that a Windows line break is
        // consumed as one separator instead of two.
        switch (separationCharacter) {
            case COMMA:
                if (src.startsWith(",", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, ","));
                }
                break;
            case DOT:
                if (src.startsWith(".", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, "."));
                }
                break;
            case COLON:
                if (src.startsWith(":", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, ":"));
                }
                break;
            case SEMICOLON:
                if (src.startsWith(";", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, ";"));
                }
                break;
            case TAB:
                if (src.startsWith("\t", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, "\t"));
                }
                break;
            case SPACE:
                if (src.startsWith(" ", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, " "));
                }
                break;
            case QUOTATION_MARKS:
                if (src.startsWith("\"", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, "\""));
                }
                break;
            case LINE_FEED:
                if (src.startsWith("\r\n", start)) {
                    return PbOptional.of(new ParseStringResult(start + 2, "\r\n"));
                }
                if (src.startsWith("\n", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, "\n"));
                }
                if (src.startsWith("\r", start)) {
                    return PbOptional.of(new ParseStringResult(start + 1, "\r"));
                }
                break;
            default:
                throw new UnimplementedEnumError(separationCharacter);
        }
        return PbOptional.empty();
    }

    /**
     * Holds a parsed record and the source position directly after it.
     */
    static final class ParseRecordResult {
        private int pos;

        private CsvRecord record;

        /** Constructor for <code>ParseRecordResult</code> */
        private ParseRecordResult(final int pos, final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");

            this.pos = pos;
            this.record = record;
        }

        public int getPos() {
            return this.pos;
        }

        public CsvRecord getRecord() {
            return this.record;
        }
    }

    /**
     * Holds a parsed field and the source position directly after it.
     */
    static final class ParseRecordFieldResult {
        private int pos;

        private CsvRecordField recordField;

        /** Constructor for <code>ParseRecordFieldResult</code> */
        private ParseRecordFieldResult(final int pos, final CsvRecordField recordField) {
            PbArguments.checkNotNull(recordField, "recordField");

            this.pos = pos;
            this.recordField = recordField;
        }

        public int getPos() {
            return this.pos;
        }

        public CsvRecordField getRecordField() {
            return this.recordField;
        }
    }

    /**
     * Class <code>ParseStringResult</code> contains the information needed to
     * determin if a separator was read
     * 
     */
    static final class ParseStringResult {
        /**
         * The next position after the match, so start index + length of the
         * found string
         */
        private int pos;

        /** The string which was found */
        private String string;

        /** Constructor for <code>ParseStringResult</code> */
        private ParseStringResult(final int pos, final String string) {
            PbArguments.checkNotNull(string, "string");

            this.pos = pos;
            this.string = string;
        }

        public int getPos() {
            return this.pos;
        }

        public String getString() {
            return this.string;
        }
    }
}
