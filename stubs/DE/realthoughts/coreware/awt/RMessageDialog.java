// Replacement of the maker's widget library: a dialog with a message and an OK button.
// show() is modal; showThreaded() shows it from a thread of its own and does not block.
package DE.realthoughts.coreware.awt;

import DE.realthoughts.coreware.util.MessageClass;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

public class RMessageDialog extends Dialog
{
private static final long serialVersionUID = 1L;

public RMessageDialog(Frame owner, MessageClass messageClass, String message)
{
super(owner, messageClass.name());
add(new Label(message, Label.CENTER), BorderLayout.CENTER);
Button ok = new Button("OK");
ok.addActionListener(new ActionListener()
  {
  public void actionPerformed(ActionEvent e) { dispose(); }
  });
Panel bottom = new Panel();
bottom.add(ok);
add(bottom, BorderLayout.SOUTH);
addWindowListener(new WindowAdapter()
  {
  public void windowClosing(WindowEvent e) { dispose(); }
  });
}

@SuppressWarnings("deprecation")
public void show()
{
setModal(true);
pack();
setLocationRelativeTo(getOwner());
if (EventQueue.isDispatchThread()) super.show();
else
  try
    {
    // From another thread the dialog is run on the event dispatch thread, and this thread waits
    // until it is closed.
    EventQueue.invokeAndWait(() -> super.show());
    }
  catch (InterruptedException e)
    {
    Thread.currentThread().interrupt();
    }
  catch (InvocationTargetException e)
    {
    throw new RuntimeException(e.getCause());
    }
}

public void showThreaded()
{
new Thread(new Runnable()
  {
  public void run() { show(); }
  }).start();
}
}
