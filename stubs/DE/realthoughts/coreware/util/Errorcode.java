// Replacement of the maker's utility library: result codes of host services.
package DE.realthoughts.coreware.util;

public enum Errorcode
{
OK, ANY_ERROR, BUILD_ERROR, NO_LICENSE;

public int getValue()
{
return ordinal();
}
}
