/*
 * Tests OperateSav's hex helpers for width, case and negative round trips, and checks that
 * writeSav leaves one extra file in the directory holding the old bytes.
 */
package ku.hao.fun.app.soft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperateSavTest {

  @Test
  void hexIsLowercaseAndPaddedToTheTypeWidth() throws Exception {
    // Each byte becomes two lowercase digits, so -1 gives ff.
    assertEquals("ff", OperateSav.toHex((byte) -1));
    assertEquals("000a", OperateSav.toHex((short) 10));
    assertEquals("000000ab", OperateSav.toHex(0xab));
    assertEquals("0000000000000001", OperateSav.toHex(1L));
    // Floats are encoded by their IEEE 754 bits, so 1f gives 3f800000.
    assertEquals("3f800000", OperateSav.toHex(1f));
    assertEquals("3ff0000000000000", OperateSav.toHex(1d));
  }

  @Test
  void hexOfNegativeValuesReadsBack() throws Exception {
    // Negative values must decode to the same values, not just sign-extended hex.
    assertEquals((short) -2, OperateSav.toShort(OperateSav.toHex((short) -2)));
    assertEquals(-1.5f, OperateSav.toFloat(OperateSav.toHex(-1.5f)));
    assertEquals(-1.5d, OperateSav.toDouble(OperateSav.toHex(-1.5d)));
  }

  @Test
  void writeSavKeepsTheOldBytesInABackupBeside(@TempDir Path dir) throws Exception {
    File file = dir.resolve("role.sav").toFile();
    GameStub.main(new String[] {file.getPath()});
    byte[] old = Files.readAllBytes(file.toPath());

    OperateSav sav = new OperateSav(file);
    sav.readSav();
    // Written little-endian, so 0x01020304 is stored as 04 03 02 01 at offset 0.
    sav.putInteger(0, 0x01020304);
    sav.writeSav();

    // Any file other than the save itself counts as the backup, and exactly one is expected.
    File[] files = dir.toFile().listFiles((d, n) -> !n.equals("role.sav"));
    assertEquals(1, files.length);
    assertArrayEquals(old, Files.readAllBytes(files[0].toPath()));
    assertEquals("04030201", OperateSav.toHex(Files.readAllBytes(file.toPath())).substring(0, 8));
  }
}
