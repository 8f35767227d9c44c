// Replacement of the maker's widget library: what the pages of a wizard call to move on.
package DE.realthoughts.coreware.awt;

import java.awt.Window;

public interface RWizardNavigatorInterface
{
void Continue(Window page);
void Back(Window page);
void Cancel(Window page);
}
