import DE.realthoughts.comprotware.noise.CPNoiseV1BufferDescr;
import DE.realthoughts.comprotware.noise.CPNoiseV1BufferElement;

class VSQ extends CPNoiseV1BufferElement
{
/**
* calculate count of information objects
* @param pin_BufferDescription input - Noise buffer Description of this Buffer Element
* @param pin_IC input - InterrogationCount if this is an interrogation indication
*/
public void Function(CPNoiseV1BufferDescr pin_BufferDescription,int pin_IC)
{
// Integer division: length 10, offset 4 and factor 3 give (6/3)+1 = 3 objects. A factor of 0
// throws ArithmeticException.
EvaluatedValue = ((pin_BufferDescription.EvaluatedLength - pin_BufferDescription.LengthOffset) / pin_BufferDescription.LengthFactor) + 1;
} // Function
} // class
