// Replacement of the maker's utility library: the kind of a message shown to the user.
package DE.realthoughts.coreware.util;

public enum MessageClass
{
ERROR, SUCCESS
}
