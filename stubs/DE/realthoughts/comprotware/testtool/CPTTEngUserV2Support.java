// Stand-in for the host test tool: the services the host offers a V2 UEC and a UEC library.
// Application layer messages leave at once: by default they are printed as "Sent: <hex>";
// ApplLayerSink, when set, takes them instead (the file transfer example hands them to a peer).
package DE.realthoughts.comprotware.testtool;

import java.util.function.Consumer;

public class CPTTEngUserV2Support
{
public static Consumer<CPTTEngUserV2Message> ApplLayerSink;

public static void print(String text)
{
System.out.println(text);
}

/** Prints a line to standard output, class name first. */
public static void print(Class<?> source, int level, String text)
{
System.out.println(source.getName() + ": " + text);
}

public static void sendApplLayerMsg(CPTTEngUserV2Message message)
{
if (ApplLayerSink != null) ApplLayerSink.accept(message);
else System.out.println("Sent: " + CPTTGui.hex(message.len(), message.asIntArray()));
}

/** The fill of the send queue in percent: always 0, messages leave at once. */
public static int getApplLayerQueueLevel(int queue)
{
return 0;
}

public static boolean isLinkUp()      { return CPTTGui.Parameters.LinkUp; }
public static boolean isControlling() { return CPTTGui.Parameters.Controlling; }
public static boolean isControlled()  { return !CPTTGui.Parameters.Controlling; }
}
