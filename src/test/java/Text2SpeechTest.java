/*
 * Checks that the text-to-speech UEC speaks one line for each indication, measurement or counter
 * NOM it receives. It also checks that the speech goes into the WAV file named by
 * CPUECV3Support.SpeechFile, here in a temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.realthoughts.comprotware.uec.CPUECV3Support;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Text2SpeechTest
{
@Rule
public TemporaryFolder folder = new TemporaryFolder();

static String spoken(String out)
{
StringBuilder sb = new StringBuilder();
// Keeps only the "Speak: " lines, so the UEC's other output does not matter.
for (String line : out.split("\r?\n")) if (line.startsWith("Speak: ")) sb.append(line).append('\n');
return sb.toString();
}

@Test
public void nomsAreSpokenIntoAWavFile() throws Exception
{
Host.reset();
File wav = new File(folder.getRoot(), "speech.wav");
CPUECV3Support.SpeechFile = wav.getPath();
UECV3_Text2Speech uec = new UECV3_Text2Speech();
// The constructor already writes the file, longer than a 44-octet WAV header; deleting it lets the
// RIFF check below show that the Loop calls wrote it again.
assertTrue(wav.length() > 44);
assertTrue(wav.delete());
// The invalid flag replaces the value word, and measurements and counters say "received" whatever
// their value.
assertEquals("Speak: Single  5  on\n"
    + "Speak: Double  6  intermediate\n"
    + "Speak: Measurement  7  received\n"
    + "Speak: Counter  8  received\n"
    + "Speak: Single  9  invalid\n"
    + "Speak: Double  10  off\n",
    spoken(Host.run(uec,
        "N 2 1 5 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT VAL_SPI_ON",
        "N 2 1 6 OBJ_TYP_IND OBJ_TYP_IND_VAR_DPI FUNC_MONITOR_EVENT VAL_DPI_INTER",
        "N 2 1 7 OBJ_TYP_MEA OBJ_TYP_MEA_VAR_SCAL_S16 FUNC_MONITOR_EVENT 1234",
        "N 2 1 8 OBJ_TYP_CNT 1 FUNC_MONITOR_INRO 99",
        "N 2 1 9 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT VAL_SPI_ON invalid",
        "N 2 1 10 OBJ_TYP_IND OBJ_TYP_IND_VAR_DPI FUNC_MONITOR_EVENT VAL_DPI_OFF",
        // an object of no known type, a frame and an idle call say nothing
        "N 2 1 11 9 1 FUNC_MONITOR_EVENT 1", "F 1 10 4B 05 50 16", "")));
try (FileInputStream in = new FileInputStream(wav))
  {
  byte[] riff = new byte[4];
  assertEquals(4, in.read(riff));
  assertEquals("RIFF", new String(riff, "US-ASCII"));
  }
}
}
