import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;
import DE.realthoughts.coreware.awt.RMessageDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Test helper: does the host's part as the runner does, and works the AWT pages. */
class Host
{
/** The host's state as the runner sets it up before the first script line. */
static void reset()
{
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_104;
CPTTGui.Parameters.DisableLinkLayerEngine = false;
CPTTGui.Parameters.LinkUp = true;
CPTTGui.Parameters.Listening = false;
CPTTGui.Parameters.Controlling = true;
CPTTGui.Parameters.CallUECEnabled = true;
CPTTGui.Parameters.Operating = true;
CPTTEngUserV2Support.ApplLayerSink = null;
}

/** Runs script lines through the runner's step and returns what was printed. */
static String run(final Object uec, final String... lines) throws Exception
{
return printed(() -> { for (String line : lines) CPTTGui.step(uec, line); return null; });
}

/** Does the work and returns what it printed to standard output. */
static String printed(Callable<?> work) throws Exception
{
PrintStream old = System.out;
ByteArrayOutputStream out = new ByteArrayOutputStream();
System.setOut(new PrintStream(out, true));
try
  {
  work.call();
  }
finally
  {
  System.setOut(old);
  }
return out.toString();
}

/** The first component inside c, at any depth, that matches. */
static Component find(Container c, Predicate<Component> match)
{
for (Component k : c.getComponents())
  {
  if (match.test(k)) return k;
  Component inner = k instanceof Container ? find((Container) k, match) : null;
  if (inner != null) return inner;
  }
return null;
}

static Button button(Container c, String label)
{
return (Button) find(c, k -> k instanceof Button && label.equals(((Button) k).getLabel()));
}

static Label label(Container c, String text)
{
return (Label) find(c, k -> k instanceof Label && ((Label) k).getText().equals(text));
}

/** Presses a button of a page on the event dispatch thread, as a user would. */
static void click(Container page, String label)
{
final Button b = button(page, label);
assertNotNull(label, b);
EventQueue.invokeLater(new Runnable()
  {
  public void run()
    {
    for (ActionListener l : b.getActionListeners()) l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }
  });
}

static void waitFor(Callable<Boolean> condition) throws Exception
{
for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
  if (condition.call()) return;
fail("timed out");
}

/** Waits for a message dialog, closes it with OK and returns "TITLE: text". */
static String closeDialog() throws Exception
{
for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
  for (Window w : Window.getWindows())
    if (w instanceof RMessageDialog && w.isShowing())
      {
      String text = ((Dialog) w).getTitle() + ": " + ((Label) ((Container) w).getComponent(0)).getText();
      click((Container) w, "OK");
      waitFor(() -> !w.isShowing());
      return text;
      }
fail("no dialog");
return null;
}

static void disposeWindows()
{
for (Window w : Window.getWindows()) w.dispose();
}
}
