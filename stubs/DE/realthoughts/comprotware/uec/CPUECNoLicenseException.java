// Stand-in for the host test tool: thrown when a service needs a licence the host lacks.
package DE.realthoughts.comprotware.uec;

public class CPUECNoLicenseException extends Exception
{
private static final long serialVersionUID = 1L;

public CPUECNoLicenseException(String message)
{
super(message);
}
}
