// Stand-in for the host test tool: the interface of a V3 user exit class.
package DE.realthoughts.comprotware.uec;

import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;

public interface CPUECV3Interface
{
void Restart();
void Finish();
void Loop(jCPlibTDMessage[] Frames, jCPlibTDMessage[] Messages) throws Exception;
}
