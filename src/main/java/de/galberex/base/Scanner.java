/*
 * Walks a string left to right with one cursor for hand-written parsing. The position runs from 0
 * to the source length, and the length means everything is consumed. The skip methods test the
 * text at the cursor and advance only on a match, so a caller can try alternatives in turn.
 * getProceededCount and the token methods then cut out what was consumed between a saved position
 * and the cursor.
 */
package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;

public final class Scanner
{
	// -------------------------------------------------------------------------
	
	public static Scanner newInstance(final String source)
	{
		return newInstance(source, 0);
	}
	
	public static Scanner newInstance(final String source, final int position)
	{
		return new Scanner(source, position);
	}
	
	// -------------------------------------------------------------------------
	
	private String source;
	
	/**
	 * Index of the next unread char; equal to source.length() at the end.
	 */
	private int position;
	
	// -------------------------------------------------------------------------
	
	private Scanner(final String source, final int position)
	{
		PbArguments.checkNotNull(source, "source");
		PbIndices.checkIndexOutOfBounds(position, "position", source.length(), "source.length()", true);
		
		this.source = source;
		this.position = position;
	}
	
	// -------------------------------------------------------------------------
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(final int position)
	{
		PbIndices.checkIndexOutOfBounds(position, "position", source.length(), "source.length()", true);
		
		this.position = position;
	}
	
	public int getCharCount()
	{
		// Chars left to read; for example, length 10 at position 7 gives 3.
		return source.length() - position;
	}
	
	// -------------------------------------------------------------------------
	
	public boolean hasChar()
	{
		if(position == source.length())
		{
			return false;
		}
		
		return true;
	}
	
	public char getChar()
	{
		if(position == source.length())
		{
			throw new NoSuchElementException();
		}
		
		return source.charAt(position);
	}
	
	public char getChar(final int lookahead)
	{
		PbArguments.checkGreaterOrEqual(lookahead, "lookahead", 0, "0");
		// Guards against int overflow before position + lookahead is computed.
		PbIntegers.checkAddOk(position, "position", lookahead, "lookahead");
		
		// For example, with position 3 and lookahead 2 this reads index 5, and it throws if the
		// source has 5 or fewer chars.
		if(position + lookahead >= source.length())
		{
			throw new NoSuchElementException();
		}
		
		return source.charAt(position + lookahead);
	}
	
	public void proceed()
	{
		if(position == source.length())
		{
			throw new IllegalStateException();
		}
		
		position++;
	}
	
	public void proceed(final int charCount)
	{
		PbArguments.checkGreaterOrEqual(charCount, "charCount", 0, "0");
		PbIntegers.checkAddOk(position, "position", charCount, "charCount");
		
		// Proceeding up to the end of the source is allowed.
		if(position + charCount > source.length())
		{
			throw new IllegalStateException();
		}
		
		position += charCount;
	}
	
	// -------------------------------------------------------------------------
	
	public int getProceededCount(final int startPosition)
	{
		PbIndices.checkIndexOutOfBounds(startPosition, "startPosition", source.length(), "source.length()", true);
		PbArguments.checkGreaterOrEqual(position, "position", startPosition, "startPosition");
		
		// For example, a saved startPosition of 2 and a cursor at 7 give 5 consumed chars.
		return position - startPosition;
	}
	
	public String getPrecedingToken(final int charCount)
	{
		PbIntegers.checkSubOk(position, "position", charCount, "charCount");
		PbArguments.checkGreaterOrEqual(position - charCount, "position - charCount", 0, "0");
		
		// Returns the charCount chars just before the cursor without moving it; for example,
		// position 5 and charCount 2 give source chars 3 and 4.
		return source.substring(position - charCount, position);
	}
	
	public String getToken(final int startPosition, final int endPosition)
	{
		PbIndices.checkIndexOutOfBounds(startPosition, "startPosition", source.length(), "source.length()", true);
		PbIndices.checkIndexOutOfBounds(endPosition, "endPosition", source.length(), "source.length()", true);
		
		// The cursor is neither used nor moved; an endPosition before startPosition makes
		// substring throw IndexOutOfBoundsException.
		return source.substring(startPosition, endPosition);
	}
	
	// -------------------------------------------------------------------------
	
	public boolean skipChar(final char ch)
	{
		if(position == source.length())
		{
			return false;
		}
		
		if(ch == source.charAt(position))
		{
			position++;
			return true;
		}
		
		return false;
	}
	
	public boolean skipString(final String str)
	{
		PbArguments.checkNotNull(str, "str");
		
		// Fails early when fewer chars remain than str has, which also keeps charAt below in
		// bounds; an empty str always matches.
		if(str.length() > (source.length() - position))
		{
			return false;
		}
		
		// Advances a local copy so a partial match leaves the cursor where it was.
		int newPosition = position;
		for(int i = 0; i < str.length(); ++i)
		{
			if(str.charAt(i) != source.charAt(newPosition))
			{
				return false;
			}
			
			++newPosition;
		}
		
		position = newPosition;
		return true;
	}
	
	public boolean skipStringLatinCaseFold(final String str)
	{
		PbArguments.checkNotNull(str, "str");
		
		if(str.length() > (source.length() - position))
		{
			return false;
		}
		
		int newPosition = position;
		for(int i = 0; i < str.length(); ++i)
		{
			char ch1 = str.charAt(i);
			// Only ASCII A to Z are folded, by adding 0x20 to reach the lowercase letter; for
			// example, str "Ab" matches source "aB", while other letters must match exactly.
			if(ch1 >= 'A' && ch1 <= 'Z')
			{
				ch1 += 0x20;
			}
			
			char ch2 = source.charAt(newPosition);
			if(ch2 >= 'A' && ch2 <= 'Z')
			{
				ch2 += 0x20;
			}
			
			if(ch1 != ch2)
			{
				return false;
			}
			
			++newPosition;
		}
		
		position = newPosition;
		return true;
	}
	
	/*
	 * Returns true only if a digit was skipped.
	 */
	public boolean skipLatinDigit()
	{
		if(position == source.length())
		{
			return false;
		}
		
		if(PbChars.isLatinDigit(source.charAt(position)))
		{
			position++;
			return true;
		}
		
		return false;
	}
	
	public int skipLatinDigits()
	{
		// Returns how many digits were consumed, which is 0 when the cursor is not on a digit.
		final int startPosition = position;
		
		while(position < source.length() && PbChars.isLatinDigit(source.charAt(position)))
		{
			position++;
		}
		
		return position - startPosition;
	}
	
	public boolean skipHexChar()
	{
		if(position == source.length())
		{
			return false;
		}
		
		if(PbChars.isHexChar(source.charAt(position)))
		{
			position++;
			return true;
		}
		
		return false;
	}
	
	public int skipHexChars()
	{
		final int startPosition = position;
		
		while(position < source.length() && PbChars.isHexChar(source.charAt(position)))
		{
			position++;
		}
		
		return position - startPosition;
	}
}
