// Replacement of the maker's utility library: a set of non-negative numbers given as a range
// text such as "1-10,15".
package DE.realthoughts.coreware.util;

import java.util.BitSet;
import java.util.Enumeration;

public class InRangeTester
{
private final BitSet Members = new BitSet();

/** @throws IllegalArgumentException when the text is not a list of numbers and ranges */
public InRangeTester(String range)
{
for (String part : range.split(","))
  {
  String[] bounds = part.trim().split("\\s*-\\s*", -1);
  if (bounds.length > 2 || !bounds[0].matches("\\d{1,8}") || !bounds[bounds.length - 1].matches("\\d{1,8}"))
    throw new IllegalArgumentException("Bad range \"" + range + "\"");
  int from = Integer.parseInt(bounds[0]);
  int to   = Integer.parseInt(bounds[bounds.length - 1]);
  if (from > to) throw new IllegalArgumentException("Bad range \"" + range + "\"");
  Members.set(from, to + 1);
  }
}

public boolean isInRange(int n)
{
return n >= 0 && Members.get(n);
}

/** The numbers of the range as Integers, in ascending order. */
public Enumeration<Integer> elements()
{
return new Enumeration<Integer>()
  {
  int next = Members.nextSetBit(0);
  public boolean hasMoreElements() { return next >= 0; }
  public Integer nextElement()
    {
    int current = next;
    next = Members.nextSetBit(next + 1);
    return Integer.valueOf(current);
    }
  };
}
}
