/*
 * Maps a single code point to the decimal digit value it stands for, returning 0 through 9 for a
 * recognised digit and -1 for anything else. The answer comes from one static method that walks a
 * fixed tree of nested range checks rather than a table or a library call. Each digit run is a
 * block of ten consecutive code points whose values climb from 0 to 9, so the leaves mirror that
 * order. No state is kept between calls, and nothing has to be set up or called first.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

/**
 * Has no fields and only a static method, so callers use lookup directly and an instance would
 * carry nothing. The hex bounds in lookup are the only data here, and changing the recognised
 * digits means editing those branches by hand.
 */
public class PbUnicodeDecimalDb {
    /**
     *
     * @param c codePoint to lookup
     * @return decimal value of character or -1, if not decimal
     */
    public static int lookup(int c) {
        // Runs before any range test, so whatever this shared helper does with a rejected value
        // happens before any digit is looked up; a value it lets through always ends in a value
        // from -1 to 9, because every leaf of the tree below returns one of those.
        PbChars.checkCodePointOk(c, "codePoint");
        // Four top-level bands split the input, 0x0030..0x0c68, 0x0c69..0x194b, 0x194c..0xa907 and
        // 0xa908..0x1d7ff, and each band splits again into smaller bands until an equality test
        // settles it; anything below 0x0030 or above 0x1d7ff reaches the final else and gets -1.
        // Example: 0x0035 passes 0x0030..0x0c68, then 0x0030..0x06f5, 0x0030..0x0036 and
        // 0x0034..0x0035, then equals 0x0035 and returns 5. Example: 0x0040 falls in
        // 0x0039..0x0660 but matches neither end, so -1. The bands must stay ordered and
        // non-overlapping, since the first matching branch wins.
        if (c >= 0x0030 && c <= 0x0c68)
            if (c >= 0x0030 && c <= 0x06f5)
                if (c >= 0x0030 && c <= 0x0036)
                    if (c >= 0x0030 && c <= 0x0031)
                        if (c == 0x0030)
                            return 0;
                        else if (c == 0x0031)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x0032 && c <= 0x0033)
                        if (c == 0x0032)
                            return 2;
                        else if (c == 0x0033)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x0034 && c <= 0x0035)
                        if (c == 0x0034)
                            return 4;
                        else if (c == 0x0035)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0x0036)
                            return 6;
                        else
                            return -1;
                else if (c >= 0x0037 && c <= 0x0663)
                    if (c >= 0x0037 && c <= 0x0038)
                        if (c == 0x0037)
                            return 7;
                        else if (c == 0x0038)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x0039 && c <= 0x0660)
                        if (c == 0x0039)
                            return 9;
                        else if (c == 0x0660)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x0661 && c <= 0x0662)
                        if (c == 0x0661)
                            return 1;
                        else if (c == 0x0662)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0x0663)
                            return 3;
                        else
                            return -1;
                else if (c >= 0x0664 && c <= 0x06f0)
                    if (c >= 0x0664 && c <= 0x0665)
                        if (c == 0x0664)
                            return 4;
                        else if (c == 0x0665)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x0666 && c <= 0x0667)
                        if (c == 0x0666)
                            return 6;
                        else if (c == 0x0667)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x0668 && c <= 0x0669)
                        if (c == 0x0668)
                            return 8;
                        else if (c == 0x0669)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0x06f0)
                            return 0;
                        else
                            return -1;
                else if (c >= 0x06f1 && c <= 0x06f5)
                    if (c >= 0x06f1 && c <= 0x06f2)
                        if (c == 0x06f1)
                            return 1;
                        else if (c == 0x06f2)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x06f3 && c <= 0x06f4)
                        if (c == 0x06f3)
                            return 3;
                        else if (c == 0x06f4)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x06f5)
                            return 5;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x06f6 && c <= 0x09e7)
                if (c >= 0x06f6 && c <= 0x07c2)
                    if (c >= 0x06f6 && c <= 0x06f7)
                        if (c == 0x06f6)
                            return 6;
                        else if (c == 0x06f7)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x06f8 && c <= 0x06f9)
                        if (c == 0x06f8)
                            return 8;
                        else if (c == 0x06f9)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x07c0 && c <= 0x07c1)
                        if (c == 0x07c0)
                            return 0;
                        else if (c == 0x07c1)
                            return 1;
                        else
                            return -1;
                    else
                        if (c == 0x07c2)
                            return 2;
                        else
                            return -1;
                else if (c >= 0x07c3 && c <= 0x07c9)
                    if (c >= 0x07c3 && c <= 0x07c4)
                        if (c == 0x07c3)
                            return 3;
                        else if (c == 0x07c4)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x07c5 && c <= 0x07c6)
                        if (c == 0x07c5)
                            return 5;
                        else if (c == 0x07c6)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x07c7 && c <= 0x07c8)
                        if (c == 0x07c7)
                            return 7;
                        else if (c == 0x07c8)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0x07c9)
                            return 9;
                        else
                            return -1;
                else if (c >= 0x0966 && c <= 0x096c)
                    if (c >= 0x0966 && c <= 0x0967)
                        if (c == 0x0966)
                            return 0;
                        else if (c == 0x0967)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x0968 && c <= 0x0969)
                        if (c == 0x0968)
                            return 2;
                        else if (c == 0x0969)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x096a && c <= 0x096b)
                        if (c == 0x096a)
                            return 4;
                        else if (c == 0x096b)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0x096c)
                            return 6;
                        else
                            return -1;
                else if (c >= 0x096d && c <= 0x09e7)
                    if (c >= 0x096d && c <= 0x096e)
                        if (c == 0x096d)
                            return 7;
                        else if (c == 0x096e)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x096f && c <= 0x09e6)
                        if (c == 0x096f)
                            return 9;
                        else if (c == 0x09e6)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0x09e7)
                            return 1;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x09e8 && c <= 0x0aed)
                if (c >= 0x09e8 && c <= 0x09ee)
                    if (c >= 0x09e8 && c <= 0x09e9)
                        if (c == 0x09e8)
                            return 2;
                        else if (c == 0x09e9)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x09ea && c <= 0x09eb)
                        if (c == 0x09ea)
                            return 4;
                        else if (c == 0x09eb)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x09ec && c <= 0x09ed)
                        if (c == 0x09ec)
                            return 6;
                        else if (c == 0x09ed)
                            return 7;
                        else
                            return -1;
                    else
                        if (c == 0x09ee)
                            return 8;
                        else
                            return -1;
                else if (c >= 0x09ef && c <= 0x0a6b)
                    if (c >= 0x09ef && c <= 0x0a66)
                        if (c == 0x09ef)
                            return 9;
                        else if (c == 0x0a66)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x0a67 && c <= 0x0a68)
                        if (c == 0x0a67)
                            return 1;
                        else if (c == 0x0a68)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x0a69 && c <= 0x0a6a)
                        if (c == 0x0a69)
                            return 3;
                        else if (c == 0x0a6a)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x0a6b)
                            return 5;
                        else
                            return -1;
                else if (c >= 0x0a6c && c <= 0x0ae8)
                    if (c >= 0x0a6c && c <= 0x0a6d)
                        if (c == 0x0a6c)
                            return 6;
                        else if (c == 0x0a6d)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x0a6e && c <= 0x0a6f)
                        if (c == 0x0a6e)
                            return 8;
                        else if (c == 0x0a6f)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x0ae6 && c <= 0x0ae7)
                        if (c == 0x0ae6)
                            return 0;
                        else if (c == 0x0ae7)
                            return 1;
                        else
                            return -1;
                    else
                        if (c == 0x0ae8)
                            return 2;
                        else
                            return -1;
                else if (c >= 0x0ae9 && c <= 0x0aed)
                    if (c >= 0x0ae9 && c <= 0x0aea)
                        if (c == 0x0ae9)
                            return 3;
                        else if (c == 0x0aea)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x0aeb && c <= 0x0aec)
                        if (c == 0x0aeb)
                            return 5;
                        else if (c == 0x0aec)
                            return 6;
                        else
                            return -1;
                    else
                        if (c == 0x0aed)
                            return 7;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x0aee && c <= 0x0c68)
                if (c >= 0x0aee && c <= 0x0b6a)
                    if (c >= 0x0aee && c <= 0x0aef)
                        if (c == 0x0aee)
                            return 8;
                        else if (c == 0x0aef)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x0b66 && c <= 0x0b67)
                        if (c == 0x0b66)
                            return 0;
                        else if (c == 0x0b67)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x0b68 && c <= 0x0b69)
                        if (c == 0x0b68)
                            return 2;
                        else if (c == 0x0b69)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0x0b6a)
                            return 4;
                        else
                            return -1;
                else if (c >= 0x0b6b && c <= 0x0be7)
                    if (c >= 0x0b6b && c <= 0x0b6c)
                        if (c == 0x0b6b)
                            return 5;
                        else if (c == 0x0b6c)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x0b6d && c <= 0x0b6e)
                        if (c == 0x0b6d)
                            return 7;
                        else if (c == 0x0b6e)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x0b6f && c <= 0x0be6)
                        if (c == 0x0b6f)
                            return 9;
                        else if (c == 0x0be6)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0x0be7)
                            return 1;
                        else
                            return -1;
                else if (c >= 0x0be8 && c <= 0x0bee)
                    if (c >= 0x0be8 && c <= 0x0be9)
                        if (c == 0x0be8)
                            return 2;
                        else if (c == 0x0be9)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x0bea && c <= 0x0beb)
                        if (c == 0x0bea)
                            return 4;
                        else if (c == 0x0beb)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x0bec && c <= 0x0bed)
                        if (c == 0x0bec)
                            return 6;
                        else if (c == 0x0bed)
                            return 7;
                        else
                            return -1;
                    else
                        if (c == 0x0bee)
                            return 8;
                        else
                            return -1;
                else if (c >= 0x0bef && c <= 0x0c68)
                    if (c == 0x0bef)
                        return 9;
                    else if (c == 0x0c66)
                        return 0;
                    else if (c == 0x0c67)
                        return 1;
                    else if (c == 0x0c68)
                        return 2;
                    else
                        return -1;
                else
                    return -1;
            else
                return -1;
        else if (c >= 0x0c69 && c <= 0x194b)
            if (c >= 0x0c69 && c <= 0x0d6e)
                if (c >= 0x0c69 && c <= 0x0c6f)
                    if (c >= 0x0c69 && c <= 0x0c6a)
                        if (c == 0x0c69)
                            return 3;
                        else if (c == 0x0c6a)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x0c6b && c <= 0x0c6c)
                        if (c == 0x0c6b)
                            return 5;
                        else if (c == 0x0c6c)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x0c6d && c <= 0x0c6e)
                        if (c == 0x0c6d)
                            return 7;
                        else if (c == 0x0c6e)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0x0c6f)
                            return 9;
                        else
                            return -1;
                else if (c >= 0x0ce6 && c <= 0x0cec)
                    if (c >= 0x0ce6 && c <= 0x0ce7)
                        if (c == 0x0ce6)
                            return 0;
                        else if (c == 0x0ce7)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x0ce8 && c <= 0x0ce9)
                        if (c == 0x0ce8)
                            return 2;
                        else if (c == 0x0ce9)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x0cea && c <= 0x0ceb)
                        if (c == 0x0cea)
                            return 4;
                        else if (c == 0x0ceb)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0x0cec)
                            return 6;
                        else
                            return -1;
                else if (c >= 0x0ced && c <= 0x0d69)
                    if (c >= 0x0ced && c <= 0x0cee)
                        if (c == 0x0ced)
                            return 7;
                        else if (c == 0x0cee)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x0cef && c <= 0x0d66)
                        if (c == 0x0cef)
                            return 9;
                        else if (c == 0x0d66)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x0d67 && c <= 0x0d68)
                        if (c == 0x0d67)
                            return 1;
                        else if (c == 0x0d68)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0x0d69)
                            return 3;
                        else
                            return -1;
                else if (c >= 0x0d6a && c <= 0x0d6e)
                    if (c >= 0x0d6a && c <= 0x0d6b)
                        if (c == 0x0d6a)
                            return 4;
                        else if (c == 0x0d6b)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x0d6c && c <= 0x0d6d)
                        if (c == 0x0d6c)
                            return 6;
                        else if (c == 0x0d6d)
                            return 7;
                        else
                            return -1;
                    else
                        if (c == 0x0d6e)
                            return 8;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x0d6f && c <= 0x0f24)
                if (c >= 0x0d6f && c <= 0x0e55)
                    if (c >= 0x0d6f && c <= 0x0e50)
                        if (c == 0x0d6f)
                            return 9;
                        else if (c == 0x0e50)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x0e51 && c <= 0x0e52)
                        if (c == 0x0e51)
                            return 1;
                        else if (c == 0x0e52)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x0e53 && c <= 0x0e54)
                        if (c == 0x0e53)
                            return 3;
                        else if (c == 0x0e54)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x0e55)
                            return 5;
                        else
                            return -1;
                else if (c >= 0x0e56 && c <= 0x0ed2)
                    if (c >= 0x0e56 && c <= 0x0e57)
                        if (c == 0x0e56)
                            return 6;
                        else if (c == 0x0e57)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x0e58 && c <= 0x0e59)
                        if (c == 0x0e58)
                            return 8;
                        else if (c == 0x0e59)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x0ed0 && c <= 0x0ed1)
                        if (c == 0x0ed0)
                            return 0;
                        else if (c == 0x0ed1)
                            return 1;
                        else
                            return -1;
                    else
                        if (c == 0x0ed2)
                            return 2;
                        else
                            return -1;
                else if (c >= 0x0ed3 && c <= 0x0ed9)
                    if (c >= 0x0ed3 && c <= 0x0ed4)
                        if (c == 0x0ed3)
                            return 3;
                        else if (c == 0x0ed4)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x0ed5 && c <= 0x0ed6)
                        if (c == 0x0ed5)
                            return 5;
                        else if (c == 0x0ed6)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x0ed7 && c <= 0x0ed8)
                        if (c == 0x0ed7)
                            return 7;
                        else if (c == 0x0ed8)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0x0ed9)
                            return 9;
                        else
                            return -1;
                else if (c >= 0x0f20 && c <= 0x0f24)
                    if (c >= 0x0f20 && c <= 0x0f21)
                        if (c == 0x0f20)
                            return 0;
                        else if (c == 0x0f21)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x0f22 && c <= 0x0f23)
                        if (c == 0x0f22)
                            return 2;
                        else if (c == 0x0f23)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0x0f24)
                            return 4;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x0f25 && c <= 0x17e0)
                if (c >= 0x0f25 && c <= 0x1041)
                    if (c >= 0x0f25 && c <= 0x0f26)
                        if (c == 0x0f25)
                            return 5;
                        else if (c == 0x0f26)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x0f27 && c <= 0x0f28)
                        if (c == 0x0f27)
                            return 7;
                        else if (c == 0x0f28)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x0f29 && c <= 0x1040)
                        if (c == 0x0f29)
                            return 9;
                        else if (c == 0x1040)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0x1041)
                            return 1;
                        else
                            return -1;
                else if (c >= 0x1042 && c <= 0x1048)
                    if (c >= 0x1042 && c <= 0x1043)
                        if (c == 0x1042)
                            return 2;
                        else if (c == 0x1043)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x1044 && c <= 0x1045)
                        if (c == 0x1044)
                            return 4;
                        else if (c == 0x1045)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x1046 && c <= 0x1047)
                        if (c == 0x1046)
                            return 6;
                        else if (c == 0x1047)
                            return 7;
                        else
                            return -1;
                    else
                        if (c == 0x1048)
                            return 8;
                        else
                            return -1;
                else if (c >= 0x1049 && c <= 0x1095)
                    if (c >= 0x1049 && c <= 0x1090)
                        if (c == 0x1049)
                            return 9;
                        else if (c == 0x1090)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x1091 && c <= 0x1092)
                        if (c == 0x1091)
                            return 1;
                        else if (c == 0x1092)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x1093 && c <= 0x1094)
                        if (c == 0x1093)
                            return 3;
                        else if (c == 0x1094)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x1095)
                            return 5;
                        else
                            return -1;
                else if (c >= 0x1096 && c <= 0x17e0)
                    if (c >= 0x1096 && c <= 0x1097)
                        if (c == 0x1096)
                            return 6;
                        else if (c == 0x1097)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1098 && c <= 0x1099)
                        if (c == 0x1098)
                            return 8;
                        else if (c == 0x1099)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0x17e0)
                            return 0;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x17e1 && c <= 0x194b)
                if (c >= 0x17e1 && c <= 0x17e7)
                    if (c >= 0x17e1 && c <= 0x17e2)
                        if (c == 0x17e1)
                            return 1;
                        else if (c == 0x17e2)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x17e3 && c <= 0x17e4)
                        if (c == 0x17e3)
                            return 3;
                        else if (c == 0x17e4)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x17e5 && c <= 0x17e6)
                        if (c == 0x17e5)
                            return 5;
                        else if (c == 0x17e6)
                            return 6;
                        else
                            return -1;
                    else
                        if (c == 0x17e7)
                            return 7;
                        else
                            return -1;
                else if (c >= 0x17e8 && c <= 0x1814)
                    if (c >= 0x17e8 && c <= 0x17e9)
                        if (c == 0x17e8)
                            return 8;
                        else if (c == 0x17e9)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x1810 && c <= 0x1811)
                        if (c == 0x1810)
                            return 0;
                        else if (c == 0x1811)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x1812 && c <= 0x1813)
                        if (c == 0x1812)
                            return 2;
                        else if (c == 0x1813)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0x1814)
                            return 4;
                        else
                            return -1;
                else if (c >= 0x1815 && c <= 0x1947)
                    if (c >= 0x1815 && c <= 0x1816)
                        if (c == 0x1815)
                            return 5;
                        else if (c == 0x1816)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x1817 && c <= 0x1818)
                        if (c == 0x1817)
                            return 7;
                        else if (c == 0x1818)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x1819 && c <= 0x1946)
                        if (c == 0x1819)
                            return 9;
                        else if (c == 0x1946)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0x1947)
                            return 1;
                        else
                            return -1;
                else if (c >= 0x1948 && c <= 0x194b)
                    if (c == 0x1948)
                        return 2;
                    else if (c == 0x1949)
                        return 3;
                    else if (c == 0x194a)
                        return 4;
                    else if (c == 0x194b)
                        return 5;
                    else
                        return -1;
                else
                    return -1;
            else
                return -1;
        else if (c >= 0x194c && c <= 0xa907)
            if (c >= 0x194c && c <= 0x1a90)
                if (c >= 0x194c && c <= 0x19d2)
                    if (c >= 0x194c && c <= 0x194d)
                        if (c == 0x194c)
                            return 6;
                        else if (c == 0x194d)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x194e && c <= 0x194f)
                        if (c == 0x194e)
                            return 8;
                        else if (c == 0x194f)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x19d0 && c <= 0x19d1)
                        if (c == 0x19d0)
                            return 0;
                        else if (c == 0x19d1)
                            return 1;
                        else
                            return -1;
                    else
                        if (c == 0x19d2)
                            return 2;
                        else
                            return -1;
                else if (c >= 0x19d3 && c <= 0x19d9)
                    if (c >= 0x19d3 && c <= 0x19d4)
                        if (c == 0x19d3)
                            return 3;
                        else if (c == 0x19d4)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x19d5 && c <= 0x19d6)
                        if (c == 0x19d5)
                            return 5;
                        else if (c == 0x19d6)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x19d7 && c <= 0x19d8)
                        if (c == 0x19d7)
                            return 7;
                        else if (c == 0x19d8)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0x19d9)
                            return 9;
                        else
                            return -1;
                else if (c >= 0x19da && c <= 0x1a85)
                    if (c >= 0x19da && c <= 0x1a80)
                        if (c == 0x19da)
                            return 1;
                        else if (c == 0x1a80)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x1a81 && c <= 0x1a82)
                        if (c == 0x1a81)
                            return 1;
                        else if (c == 0x1a82)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x1a83 && c <= 0x1a84)
                        if (c == 0x1a83)
                            return 3;
                        else if (c == 0x1a84)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x1a85)
                            return 5;
                        else
                            return -1;
                else if (c >= 0x1a86 && c <= 0x1a90)
                    if (c >= 0x1a86 && c <= 0x1a87)
                        if (c == 0x1a86)
                            return 6;
                        else if (c == 0x1a87)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1a88 && c <= 0x1a89)
                        if (c == 0x1a88)
                            return 8;
                        else if (c == 0x1a89)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0x1a90)
                            return 0;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x1a91 && c <= 0x1bb6)
                if (c >= 0x1a91 && c <= 0x1a97)
                    if (c >= 0x1a91 && c <= 0x1a92)
                        if (c == 0x1a91)
                            return 1;
                        else if (c == 0x1a92)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x1a93 && c <= 0x1a94)
                        if (c == 0x1a93)
                            return 3;
                        else if (c == 0x1a94)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x1a95 && c <= 0x1a96)
                        if (c == 0x1a95)
                            return 5;
                        else if (c == 0x1a96)
                            return 6;
                        else
                            return -1;
                    else
                        if (c == 0x1a97)
                            return 7;
                        else
                            return -1;
                else if (c >= 0x1a98 && c <= 0x1b54)
                    if (c >= 0x1a98 && c <= 0x1a99)
                        if (c == 0x1a98)
                            return 8;
                        else if (c == 0x1a99)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x1b50 && c <= 0x1b51)
                        if (c == 0x1b50)
                            return 0;
                        else if (c == 0x1b51)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x1b52 && c <= 0x1b53)
                        if (c == 0x1b52)
                            return 2;
                        else if (c == 0x1b53)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0x1b54)
                            return 4;
                        else
                            return -1;
                else if (c >= 0x1b55 && c <= 0x1bb1)
                    if (c >= 0x1b55 && c <= 0x1b56)
                        if (c == 0x1b55)
                            return 5;
                        else if (c == 0x1b56)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x1b57 && c <= 0x1b58)
                        if (c == 0x1b57)
                            return 7;
                        else if (c == 0x1b58)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x1b59 && c <= 0x1bb0)
                        if (c == 0x1b59)
                            return 9;
                        else if (c == 0x1bb0)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0x1bb1)
                            return 1;
                        else
                            return -1;
                else if (c >= 0x1bb2 && c <= 0x1bb6)
                    if (c >= 0x1bb2 && c <= 0x1bb3)
                        if (c == 0x1bb2)
                            return 2;
                        else if (c == 0x1bb3)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x1bb4 && c <= 0x1bb5)
                        if (c == 0x1bb4)
                            return 4;
                        else if (c == 0x1bb5)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0x1bb6)
                            return 6;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x1bb7 && c <= 0xa622)
                if (c >= 0x1bb7 && c <= 0x1c43)
                    if (c >= 0x1bb7 && c <= 0x1bb8)
                        if (c == 0x1bb7)
                            return 7;
                        else if (c == 0x1bb8)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x1bb9 && c <= 0x1c40)
                        if (c == 0x1bb9)
                            return 9;
                        else if (c == 0x1c40)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x1c41 && c <= 0x1c42)
                        if (c == 0x1c41)
                            return 1;
                        else if (c == 0x1c42)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0x1c43)
                            return 3;
                        else
                            return -1;
                else if (c >= 0x1c44 && c <= 0x1c50)
                    if (c >= 0x1c44 && c <= 0x1c45)
                        if (c == 0x1c44)
                            return 4;
                        else if (c == 0x1c45)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x1c46 && c <= 0x1c47)
                        if (c == 0x1c46)
                            return 6;
                        else if (c == 0x1c47)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1c48 && c <= 0x1c49)
                        if (c == 0x1c48)
                            return 8;
                        else if (c == 0x1c49)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0x1c50)
                            return 0;
                        else
                            return -1;
                else if (c >= 0x1c51 && c <= 0x1c57)
                    if (c >= 0x1c51 && c <= 0x1c52)
                        if (c == 0x1c51)
                            return 1;
                        else if (c == 0x1c52)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x1c53 && c <= 0x1c54)
                        if (c == 0x1c53)
                            return 3;
                        else if (c == 0x1c54)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0x1c55 && c <= 0x1c56)
                        if (c == 0x1c55)
                            return 5;
                        else if (c == 0x1c56)
                            return 6;
                        else
                            return -1;
                    else
                        if (c == 0x1c57)
                            return 7;
                        else
                            return -1;
                else if (c >= 0x1c58 && c <= 0xa622)
                    if (c >= 0x1c58 && c <= 0x1c59)
                        if (c == 0x1c58)
                            return 8;
                        else if (c == 0x1c59)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0xa620 && c <= 0xa621)
                        if (c == 0xa620)
                            return 0;
                        else if (c == 0xa621)
                            return 1;
                        else
                            return -1;
                    else
                        if (c == 0xa622)
                            return 2;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0xa623 && c <= 0xa907)
                if (c >= 0xa623 && c <= 0xa629)
                    if (c >= 0xa623 && c <= 0xa624)
                        if (c == 0xa623)
                            return 3;
                        else if (c == 0xa624)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0xa625 && c <= 0xa626)
                        if (c == 0xa625)
                            return 5;
                        else if (c == 0xa626)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0xa627 && c <= 0xa628)
                        if (c == 0xa627)
                            return 7;
                        else if (c == 0xa628)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0xa629)
                            return 9;
                        else
                            return -1;
                else if (c >= 0xa8d0 && c <= 0xa8d6)
                    if (c >= 0xa8d0 && c <= 0xa8d1)
                        if (c == 0xa8d0)
                            return 0;
                        else if (c == 0xa8d1)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0xa8d2 && c <= 0xa8d3)
                        if (c == 0xa8d2)
                            return 2;
                        else if (c == 0xa8d3)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0xa8d4 && c <= 0xa8d5)
                        if (c == 0xa8d4)
                            return 4;
                        else if (c == 0xa8d5)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0xa8d6)
                            return 6;
                        else
                            return -1;
                else if (c >= 0xa8d7 && c <= 0xa903)
                    if (c >= 0xa8d7 && c <= 0xa8d8)
                        if (c == 0xa8d7)
                            return 7;
                        else if (c == 0xa8d8)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0xa8d9 && c <= 0xa900)
                        if (c == 0xa8d9)
                            return 9;
                        else if (c == 0xa900)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0xa901 && c <= 0xa902)
                        if (c == 0xa901)
                            return 1;
                        else if (c == 0xa902)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0xa903)
                            return 3;
                        else
                            return -1;
                else if (c >= 0xa904 && c <= 0xa907)
                    if (c == 0xa904)
                        return 4;
                    else if (c == 0xa905)
                        return 5;
                    else if (c == 0xa906)
                        return 6;
                    else if (c == 0xa907)
                        return 7;
                    else
                        return -1;
                else
                    return -1;
            else
                return -1;
        else if (c >= 0xa908 && c <= 0x1d7ff)
            if (c >= 0xa908 && c <= 0xabf3)
                if (c >= 0xa908 && c <= 0xa9d4)
                    if (c >= 0xa908 && c <= 0xa909)
                        if (c == 0xa908)
                            return 8;
                        else if (c == 0xa909)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0xa9d0 && c <= 0xa9d1)
                        if (c == 0xa9d0)
                            return 0;
                        else if (c == 0xa9d1)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0xa9d2 && c <= 0xa9d3)
                        if (c == 0xa9d2)
                            return 2;
                        else if (c == 0xa9d3)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0xa9d4)
                            return 4;
                        else
                            return -1;
                else if (c >= 0xa9d5 && c <= 0xaa51)
                    if (c >= 0xa9d5 && c <= 0xa9d6)
                        if (c == 0xa9d5)
                            return 5;
                        else if (c == 0xa9d6)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0xa9d7 && c <= 0xa9d8)
                        if (c == 0xa9d7)
                            return 7;
                        else if (c == 0xa9d8)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0xa9d9 && c <= 0xaa50)
                        if (c == 0xa9d9)
                            return 9;
                        else if (c == 0xaa50)
                            return 0;
                        else
                            return -1;
                    else
                        if (c == 0xaa51)
                            return 1;
                        else
                            return -1;
                else if (c >= 0xaa52 && c <= 0xaa58)
                    if (c >= 0xaa52 && c <= 0xaa53)
                        if (c == 0xaa52)
                            return 2;
                        else if (c == 0xaa53)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0xaa54 && c <= 0xaa55)
                        if (c == 0xaa54)
                            return 4;
                        else if (c == 0xaa55)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0xaa56 && c <= 0xaa57)
                        if (c == 0xaa56)
                            return 6;
                        else if (c == 0xaa57)
                            return 7;
                        else
                            return -1;
                    else
                        if (c == 0xaa58)
                            return 8;
                        else
                            return -1;
                else if (c >= 0xaa59 && c <= 0xabf3)
                    if (c >= 0xaa59 && c <= 0xabf0)
                        if (c == 0xaa59)
                            return 9;
                        else if (c == 0xabf0)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0xabf1 && c <= 0xabf2)
                        if (c == 0xabf1)
                            return 1;
                        else if (c == 0xabf2)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0xabf3)
                            return 3;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0xabf4 && c <= 0x104a9)
                if (c >= 0xabf4 && c <= 0xff10)
                    if (c >= 0xabf4 && c <= 0xabf5)
                        if (c == 0xabf4)
                            return 4;
                        else if (c == 0xabf5)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0xabf6 && c <= 0xabf7)
                        if (c == 0xabf6)
                            return 6;
                        else if (c == 0xabf7)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0xabf8 && c <= 0xabf9)
                        if (c == 0xabf8)
                            return 8;
                        else if (c == 0xabf9)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0xff10)
                            return 0;
                        else
                            return -1;
                else if (c >= 0xff11 && c <= 0xff17)
                    if (c >= 0xff11 && c <= 0xff12)
                        if (c == 0xff11)
                            return 1;
                        else if (c == 0xff12)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0xff13 && c <= 0xff14)
                        if (c == 0xff13)
                            return 3;
                        else if (c == 0xff14)
                            return 4;
                        else
                            return -1;
                    else if (c >= 0xff15 && c <= 0xff16)
                        if (c == 0xff15)
                            return 5;
                        else if (c == 0xff16)
                            return 6;
                        else
                            return -1;
                    else
                        if (c == 0xff17)
                            return 7;
                        else
                            return -1;
                else if (c >= 0xff18 && c <= 0x104a4)
                    if (c >= 0xff18 && c <= 0xff19)
                        if (c == 0xff18)
                            return 8;
                        else if (c == 0xff19)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x104a0 && c <= 0x104a1)
                        if (c == 0x104a0)
                            return 0;
                        else if (c == 0x104a1)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x104a2 && c <= 0x104a3)
                        if (c == 0x104a2)
                            return 2;
                        else if (c == 0x104a3)
                            return 3;
                        else
                            return -1;
                    else
                        if (c == 0x104a4)
                            return 4;
                        else
                            return -1;
                else if (c >= 0x104a5 && c <= 0x104a9)
                    if (c >= 0x104a5 && c <= 0x104a6)
                        if (c == 0x104a5)
                            return 5;
                        else if (c == 0x104a6)
                            return 6;
                        else
                            return -1;
                    else if (c >= 0x104a7 && c <= 0x104a8)
                        if (c == 0x104a7)
                            return 7;
                        else if (c == 0x104a8)
                            return 8;
                        else
                            return -1;
                    else
                        if (c == 0x104a9)
                            return 9;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x1d7ce && c <= 0x1d7e7)
                if (c >= 0x1d7ce && c <= 0x1d7d4)
                    if (c >= 0x1d7ce && c <= 0x1d7cf)
                        if (c == 0x1d7ce)
                            return 0;
                        else if (c == 0x1d7cf)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x1d7d0 && c <= 0x1d7d1)
                        if (c == 0x1d7d0)
                            return 2;
                        else if (c == 0x1d7d1)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x1d7d2 && c <= 0x1d7d3)
                        if (c == 0x1d7d2)
                            return 4;
                        else if (c == 0x1d7d3)
                            return 5;
                        else
                            return -1;
                    else
                        if (c == 0x1d7d4)
                            return 6;
                        else
                            return -1;
                else if (c >= 0x1d7d5 && c <= 0x1d7db)
                    if (c >= 0x1d7d5 && c <= 0x1d7d6)
                        if (c == 0x1d7d5)
                            return 7;
                        else if (c == 0x1d7d6)
                            return 8;
                        else
                            return -1;
                    else if (c >= 0x1d7d7 && c <= 0x1d7d8)
                        if (c == 0x1d7d7)
                            return 9;
                        else if (c == 0x1d7d8)
                            return 0;
                        else
                            return -1;
                    else if (c >= 0x1d7d9 && c <= 0x1d7da)
                        if (c == 0x1d7d9)
                            return 1;
                        else if (c == 0x1d7da)
                            return 2;
                        else
                            return -1;
                    else
                        if (c == 0x1d7db)
                            return 3;
                        else
                            return -1;
                else if (c >= 0x1d7dc && c <= 0x1d7e2)
                    if (c >= 0x1d7dc && c <= 0x1d7dd)
                        if (c == 0x1d7dc)
                            return 4;
                        else if (c == 0x1d7dd)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x1d7de && c <= 0x1d7df)
                        if (c == 0x1d7de)
                            return 6;
                        else if (c == 0x1d7df)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1d7e0 && c <= 0x1d7e1)
                        if (c == 0x1d7e0)
                            return 8;
                        else if (c == 0x1d7e1)
                            return 9;
                        else
                            return -1;
                    else
                        if (c == 0x1d7e2)
                            return 0;
                        else
                            return -1;
                else if (c >= 0x1d7e3 && c <= 0x1d7e7)
                    if (c >= 0x1d7e3 && c <= 0x1d7e4)
                        if (c == 0x1d7e3)
                            return 1;
                        else if (c == 0x1d7e4)
                            return 2;
                        else
                            return -1;
                    else if (c >= 0x1d7e5 && c <= 0x1d7e6)
                        if (c == 0x1d7e5)
                            return 3;
                        else if (c == 0x1d7e6)
                            return 4;
                        else
                            return -1;
                    else
                        if (c == 0x1d7e7)
                            return 5;
                        else
                            return -1;
                else
                    return -1;
            else if (c >= 0x1d7e8 && c <= 0x1d7ff)
                if (c >= 0x1d7e8 && c <= 0x1d7ed)
                    if (c >= 0x1d7e8 && c <= 0x1d7e9)
                        if (c == 0x1d7e8)
                            return 6;
                        else if (c == 0x1d7e9)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1d7ea && c <= 0x1d7eb)
                        if (c == 0x1d7ea)
                            return 8;
                        else if (c == 0x1d7eb)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x1d7ec && c <= 0x1d7ed)
                        if (c == 0x1d7ec)
                            return 0;
                        else if (c == 0x1d7ed)
                            return 1;
                        else
                            return -1;
                    else
                        return -1;
                else if (c >= 0x1d7ee && c <= 0x1d7f3)
                    if (c >= 0x1d7ee && c <= 0x1d7ef)
                        if (c == 0x1d7ee)
                            return 2;
                        else if (c == 0x1d7ef)
                            return 3;
                        else
                            return -1;
                    else if (c >= 0x1d7f0 && c <= 0x1d7f1)
                        if (c == 0x1d7f0)
                            return 4;
                        else if (c == 0x1d7f1)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x1d7f2 && c <= 0x1d7f3)
                        if (c == 0x1d7f2)
                            return 6;
                        else if (c == 0x1d7f3)
                            return 7;
                        else
                            return -1;
                    else
                        return -1;
                else if (c >= 0x1d7f4 && c <= 0x1d7f9)
                    if (c >= 0x1d7f4 && c <= 0x1d7f5)
                        if (c == 0x1d7f4)
                            return 8;
                        else if (c == 0x1d7f5)
                            return 9;
                        else
                            return -1;
                    else if (c >= 0x1d7f6 && c <= 0x1d7f7)
                        if (c == 0x1d7f6)
                            return 0;
                        else if (c == 0x1d7f7)
                            return 1;
                        else
                            return -1;
                    else if (c >= 0x1d7f8 && c <= 0x1d7f9)
                        if (c == 0x1d7f8)
                            return 2;
                        else if (c == 0x1d7f9)
                            return 3;
                        else
                            return -1;
                    else
                        return -1;
                else if (c >= 0x1d7fa && c <= 0x1d7ff)
                    if (c >= 0x1d7fa && c <= 0x1d7fb)
                        if (c == 0x1d7fa)
                            return 4;
                        else if (c == 0x1d7fb)
                            return 5;
                        else
                            return -1;
                    else if (c >= 0x1d7fc && c <= 0x1d7fd)
                        if (c == 0x1d7fc)
                            return 6;
                        else if (c == 0x1d7fd)
                            return 7;
                        else
                            return -1;
                    else if (c >= 0x1d7fe && c <= 0x1d7ff)
                        if (c == 0x1d7fe)
                            return 8;
                        else if (c == 0x1d7ff)
                            return 9;
                        else
                            return -1;
                    else
                        return -1;
                else
                    return -1;
            else
                return -1;
        else
            return -1;
    }

}
