// Replacement of the maker's utility library: text formatting helpers.
package DE.realthoughts.coreware.util;

public class TextFormat
{
/** A string of n blanks. */
public static String Spaces(int n)
{
StringBuilder sb = new StringBuilder();
while (sb.length() < n) sb.append(' ');
return sb.toString();
}
}
