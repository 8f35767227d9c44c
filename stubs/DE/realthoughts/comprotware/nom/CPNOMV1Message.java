// Stand-in for the host test tool: a normalised object message (NOM), the protocol-neutral form
// of one information object that the host exchanges with a UEC.
package DE.realthoughts.comprotware.nom;

public class CPNOMV1Message
{
// object types and their variations
public static final int OBJ_TYP_IND = 1;
public static final int OBJ_TYP_MEA = 2;
public static final int OBJ_TYP_CNT = 3;
public static final int OBJ_TYP_IND_VAR_SPI = 1;
public static final int OBJ_TYP_IND_VAR_DPI = 2;
public static final int OBJ_TYP_IND_VAR_RCO = 3;
public static final int OBJ_TYP_MEA_VAR_SCAL_S16 = 2;

// functions
public static final int FUNC_MONITOR_INRO    = 1;
public static final int FUNC_MONITOR_EVENT   = 2;
public static final int FUNC_MONITOR_CONF    = 3;
public static final int FUNC_MONITOR_REFUSE  = 4;
public static final int FUNC_CONTROL_SELECT  = 5;
public static final int FUNC_CONTROL_EXECUTE = 6;

// values, coded as in the IEC 60870-5-101/104 information elements
public static final int VAL_SPI_OFF = 0;
public static final int VAL_SPI_ON = 1;
public static final int VAL_DPI_INTER = 0;
public static final int VAL_DPI_OFF = 1;
public static final int VAL_DPI_ON = 2;
public static final int VAL_DPI_INDET = 3;
public static final int VAL_RCO_LOWER = 1;
public static final int VAL_RCO_HIGHER = 2;

public int DeviceAddress;
public int ObjectLevel1Address;
public int ObjectType;
public int ObjectVariation;
public int Function;
public int Value;
public CPNOMV1Flag Flag = new CPNOMV1Flag();

public String toString()
{
return "NOM device " + DeviceAddress + ", object " + ObjectLevel1Address + ", type " + ObjectType
     + "/" + ObjectVariation + ", function " + Function + ", value " + Value
     + (Flag.iv == CPNOMV1Flag.IV_INVALID ? ", invalid" : "");
}
}
