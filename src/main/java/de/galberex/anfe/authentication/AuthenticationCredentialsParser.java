/*
 * Scans credential tokens on a Scanner without building strings. skipUserName reads up to a second
 * '@' or a filter-syntax character such as '(', '=', '*', '/' or '\'. skipDomain reads only
 * letters, digits, '_' and '-'.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Scanner;

/**
 * Static scanners for credential tokens; each advances the scanner and returns how many characters
 * it consumed, which may be 0.
 */
public final class AuthenticationCredentialsParser {
    public static int skipUserName(Scanner scanner) {
        PbArguments.checkNotNull(scanner, "scanner");

        int startPosition = scanner.getPosition();

        int atPosition = -1;
        boolean domainValid = false;

        while (scanner.hasChar()) {
            char ch = scanner.getChar();

            if (ch == '@') {
                if (atPosition == -1) {
                    atPosition = scanner.getPosition();
                } else {
                    break;
                }
            } else if (atPosition != -1 && ch == '.') {
                domainValid = true;
            } else if ((ch == '(') || (ch == ')') || (ch == '&') || (ch == '|') || (ch == '=') || (ch == '!')
                    || (ch == '>') || (ch == '<') || (ch == '~') || (ch == '*') || (ch == '/') || (ch == '\\')) {
                break;
            }

            scanner.proceed();
        }

        // Rewinding leaves the '@' unconsumed, so the caller sees it as the next character.
        if (atPosition != -1 && (domainValid == false)) {
            scanner.setPosition(atPosition);
        }

        return scanner.getProceededCount(startPosition);
    }

    /**
     * Consumes the longest run of ASCII letters, digits, '_' and '-'; a '.' ends the run.
     */
    public static int skipDomain(Scanner scanner) {
        PbArguments.checkNotNull(scanner, "scanner");

        int startPosition = scanner.getPosition();

        while (scanner.hasChar()) {
            char ch = scanner.getChar();

            if ((ch < '0' || ch > '9') && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && (ch != '_')
                    && (ch != '-')) {
                break;
            }

            scanner.proceed();
        }

        return scanner.getProceededCount(startPosition);
    }

    private AuthenticationCredentialsParser() {
    }
}
