// Stand-in for the host test tool: a raw application layer message (ASDU octets) that a UEC
// builds and hands to the host. Every octet is stored as value & 0xFF.
package DE.realthoughts.comprotware.testtool;

import java.util.Arrays;

public class CPTTEngUserV2Message
{
protected int[] Buffer = new int[16];
protected int Length;

/** Starts the buffer anew with these octets. */
public void copy(int... octets)
{
Length = 0;
cat(octets);
}

/** Appends these octets. */
public void cat(int... octets)
{
if (Length + octets.length > Buffer.length)
  Buffer = Arrays.copyOf(Buffer, 2 * (Length + octets.length));
for (int octet : octets) Buffer[Length++] = octet & 0xFF;
}

public int len()
{
return Length;
}

public int[] asIntArray()
{
return Arrays.copyOf(Buffer, Length);
}
}
