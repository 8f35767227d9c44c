// Stand-in for the host test tool: identifiers of the messages a UEC hands to the host's
// communication library.
package DE.realthoughts.comprotware.testtool;

public enum CPTTMetaMsgIdent
{
LlFrmTrans;   // link layer frame transmission

public int getNativeLibCode()
{
return ordinal() + 1;
}
}
