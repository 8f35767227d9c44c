// Stand-in for the host test tool: the description of a noise buffer that the noise generator
// hands to a buffer element.
package DE.realthoughts.comprotware.noise;

public class CPNoiseV1BufferDescr
{
public int EvaluatedLength;
public int LengthOffset;
public int LengthFactor;
}
