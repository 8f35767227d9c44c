// Stand-in for the host test tool: the services the host offers a V1 UEC.
package DE.realthoughts.comprotware.testtool;

public class CPTTEngUserV1Support
{
/** Prints a line to standard output, class name first. */
public static void print(Class<?> source, int level, String text)
{
System.out.println(source.getName() + ": " + text);
}

public static boolean isLinkUp()    { return CPTTGui.Parameters.LinkUp; }
public static boolean isListening() { return CPTTGui.Parameters.Listening; }
}
