// Stand-in for the host test tool: one line of a dissected frame.
package DE.realthoughts.comprotware.testtool;

public class CPTTFormattedCleartext
{
public String WholeLineCleartext;

public CPTTFormattedCleartext(String line)
{
WholeLineCleartext = line;
}
}
