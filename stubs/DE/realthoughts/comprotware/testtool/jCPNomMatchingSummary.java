// Stand-in for the host test tool: the counters of the host's NOM matcher.
package DE.realthoughts.comprotware.testtool;

public class jCPNomMatchingSummary
{
public int nSuccessfullyMatched;
public int nExpired;
public int nConnectionLost;
public int nQueueFull;
}
