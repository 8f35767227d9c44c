// Stand-in for the host test tool: a noise buffer element; the noise generator calls Function
// and reads EvaluatedValue.
package DE.realthoughts.comprotware.noise;

public abstract class CPNoiseV1BufferElement
{
public int EvaluatedValue;

public abstract void Function(CPNoiseV1BufferDescr pin_BufferDescription, int pin_IC);
}
