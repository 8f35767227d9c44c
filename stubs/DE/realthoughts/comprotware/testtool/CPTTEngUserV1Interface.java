// Stand-in for the host test tool: the interface of a V1 user exit class.
package DE.realthoughts.comprotware.testtool;

public interface CPTTEngUserV1Interface
{
void Restart();
void Finish();
void Loop(jCPlibDTTelegram CurrentMessage);
}
