/*
 * Reads part and product build files from disk and turns them into statement lists. It also quotes
 * or escapes text for those files. Each reader takes the lines of a file as UTF-8 and passes every
 * line, with the file and its 1-based line number, to the matching statement parser. It keeps only
 * the lines for which that parser returns a statement. The name-based readers build a path
 * relative to the root directory and delegate to the file-based readers, so both kinds share one
 * reading loop.
 */
package de.galberex.xzwo.build.parser;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildFileRestricted;
import de.galberex.xzwo.build.BuildPartName;
import de.galberex.xzwo.build.BuildProductName;
import de.galberex.xzwo.build.stmt.BuildStmtPartStatement;
import de.galberex.xzwo.build.stmt.BuildStmtPartStatementList;
import de.galberex.xzwo.build.stmt.BuildStmtProductStatement;
import de.galberex.xzwo.build.stmt.BuildStmtProductStatementList;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Holds only static methods; the private constructor stops instances from being created.
 */
public final class BuildParser {
    private BuildParser() {// Nothing to do
    }

    public static BuildStmtPartStatementList
    readPartStatementsFromFile(String rootDir,
                               BuildPartName partName)
            throws PbException {
        PbArguments.checkNotNull(partName, "partName");
        // For a part named core the relative path becomes source/core/core.xzpart, which
        // BuildFileRestricted.parse turns into a file object before reading.
        BuildFileRestricted file = BuildFileRestricted.parse(
                String.format("source/%s/%s.xzpart", partName, partName));
        return readPartStatementsFromFile(rootDir, file);
    }

    public static BuildStmtPartStatementList
    readPartStatementsFromFile(String rootDir,
                               BuildFile<?, ?> file)
            throws PbException {
        // The full path joins the root directory and the file's string form with a slash.
        PbStringList.Builder lines = PbStringList.Builder.fromFile(
                new File(rootDir + "/" + file),
                StandardCharsets.UTF_8,
                Integer.MAX_VALUE);
        // Capacity is the line count, which is an upper bound because lines that yield no
        // statement are left out.
        BuildStmtPartStatementList.Builder result =
                BuildStmtPartStatementList.Builder.newInstance(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            PbOptional<? extends BuildStmtPartStatement> statement =
                    BuildStmtPartStatement.parse(line, file, i + 1);
            if (statement.isPresent()) {
                result.add(statement.get());
            }
        }

        return result.build();
    }

    public static BuildStmtProductStatementList
    readProductStatementsFromFile(String rootDir,
                                  BuildProductName productName)
            throws PbException {
        PbArguments.checkNotNull(productName, "productName");
        // For a product named tools the relative path becomes source/tools.xzproduct.
        BuildFileRestricted file = BuildFileRestricted.parse(
                String.format("source/%s.xzproduct", productName, productName));
        return readProductStatementsFromFile(rootDir, file);
    }

    public static BuildStmtProductStatementList
    readProductStatementsFromFile(String rootDir,
                                  BuildFile<?, ?> file)
            throws PbException {
        PbStringList.Builder lines = PbStringList.Builder.fromFile(
                new File(rootDir + "/" + file),
                StandardCharsets.UTF_8,
                Integer.MAX_VALUE);
        BuildStmtProductStatementList.Builder result =
                BuildStmtProductStatementList.Builder.newInstance(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Same loop as for part files, but each line goes to the product statement parser
            // instead.
            PbOptional<? extends BuildStmtProductStatement> statement =
                    BuildStmtProductStatement.parse(line, file, i + 1);
            if (statement.isPresent()) {
                result.add(statement.get());
            }
        }

        return result.build();
    }

    /**
     * Picks one of two forms depending on whether a double quote occurs. Text with no tab, space,
     * double quote or backslash comes back unchanged, so abc stays abc. Without a double quote the
     * text is wrapped in double quotes as it is, so a b becomes "a b". With a double quote no
     * wrapping is done and each tab, space, double quote and backslash gets a preceding backslash,
     * so a"b becomes a\"b.
     */
    public static String escape(String str) {
        PbArguments.checkNotNull(str, "str");
        int charsToEscape = 0;
        boolean containsQuotationMark = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '\t'
                    || ch == ' '
                    || ch == '"'
                    || ch == '\\') {
                charsToEscape++;
            }
            if (ch == '"') {
                containsQuotationMark = true;
            }
        }
        if (charsToEscape == 0) {
            return str;
        } else {
            int newLength;
            if (containsQuotationMark) {
                // Each flagged character gains one backslash, so the length grows by their count;
                // the sum is checked before the buffer is sized.
                PbIntegers.assertAddOk(str.length(), "str.length()", charsToEscape, "charsToEscape");
                newLength = str.length() + charsToEscape;
            } else {
                // Wrapping adds exactly two quote characters and leaves the content as it is.
                PbIntegers.assertAddOk(str.length(), "str.length()", 2, "2");
                newLength = str.length() + 2;
            }
            StringBuilder sb = new StringBuilder(newLength);
            if (!containsQuotationMark) {
                sb.append('"');
            }
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (containsQuotationMark &&
                        (ch == '\t'
                                || ch == ' '
                                || ch == '"'
                                || ch == '\\')) {
                    sb.append('\\');
                }
                sb.append(ch);
            }
            if (!containsQuotationMark) {
                sb.append('"');
            }

            return sb.toString();
        }
    }
}
