/*
 * Tests GameInfo on a save file that GameStub writes into a temporary directory. The tests cover
 * reading the role fields, the attribute tree and the equipment. They also check that equipment
 * and name changes survive writeSav and a fresh read, and that one damaged part fails alone.
 */
package ku.hao.fun.app.soft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameInfoTest {

  @TempDir
  Path dir;

  private OperateSav sav;

  /**
   * The file is generated only once per test, so a later call rereads what writeSav wrote.
   */
  private GameInfo open() throws Exception {
    File file = dir.resolve("role.sav").toFile();
    if (!file.exists()) {
      GameStub.main(new String[] {file.getPath()});
    }
    // sav is replaced on each call, so a later writeSav applies to the latest read.
    sav = new OperateSav(file);
    sav.readSav();
    return new GameInfo(sav);
  }

  @Test
  void readsTheRoleOfTheStandInSave() throws Exception {
    GameInfo info = open();
    assertEquals("勇者", info.getName());
    assertEquals("12345", info.getGold());
    assertEquals("40", info.getBag());
    assertEquals("5", info.getLevel());
    assertEquals("7000", info.getExperience());
  }

  @Test
  void attributeListNamesTheTreeAndTheEquipment() throws Exception {
    GameInfo info = open();
    TreeNode root = (TreeNode) info.readAttributeList().getRoot();
    assertEquals(2, root.getChildCount());
    assertEquals("攻擊屬性", root.getChildAt(0).toString());
    assertEquals("防禦力", root.getChildAt(1).getChildAt(0).toString());

    info.analyzeEquip();
    assertEquals("[破舊長劍, 皮甲]", info.getEquipName().toString());
    assertEquals("80.0", info.getDurable(0)[0]);
    DefaultTableModel table = info.getEquipAttribute(0);
    assertEquals(2, table.getRowCount());
    assertEquals("攻擊力", table.getValueAt(0, 1));
    assertEquals("2", table.getValueAt(0, 2)); // 重複的屬性計為數量
    assertEquals("生命值", table.getValueAt(1, 1));
  }

  @Test
  void equipmentChangesAreWrittenAndReadBack() throws Exception {
    GameInfo info = open();
    info.readAttributeList();
    info.analyzeEquip();
    // Adds two to the 0a0001 row, which starts at count 2, so it reads back as 3.
    info.setEquipAttribute(0, "0a0001_2_add");
    // Adds an attribute by its name, which becomes the third row.
    info.setEquipAttribute(0, "閃避率");
    info.setDurable(1, "55.5");
    // 101 is outside 1 to 100. The message is checked on the exception itself, not on its cause.
    Exception refused = assertThrows(Exception.class, () -> info.setEquipAttribute(0, "0a0001_101_set"));
    assertEquals("屬性數量限制1~100", refused.getMessage());
    info.synthesizeEquip();
    sav.writeSav();

    GameInfo again = open();
    again.readAttributeList();
    again.analyzeEquip();
    assertEquals("55.5", again.getDurable(1)[0]);
    DefaultTableModel table = again.getEquipAttribute(0);
    assertEquals(3, table.getRowCount());
    assertEquals("3", table.getValueAt(0, 2));
    assertEquals("閃避率", table.getValueAt(2, 1));
  }

  @Test
  void aNameOfAnotherLengthReadsBackWithTheGoldBesideIt() throws Exception {
    GameInfo info = open();
    // getName is called before setName, in the same order open and save use.
    info.getName();
    info.setName("新名字");
    sav.writeSav();

    GameInfo again = open();
    assertEquals("新名字", again.getName());
    // In GBK the new name is 6 bytes instead of 4, and gold still reads correctly after it.
    assertEquals("12345", again.getGold());
    again.analyzeEquip();
    assertEquals("[破舊長劍, 皮甲]", again.getEquipName().toString());
  }

  @Test
  void aMissingPartFailsWithItsOwnMessageAndTheOthersStillRead() throws Exception {
    GameInfo info = open();
    // Zeroes the first match of this pattern in memory only. Only getBag fails, and its message is
    // on the cause.
    sav.putHex(sav.indexesOf("c4961c007bd95f01")[0], "0000000000000000");
    Exception ex = assertThrows(Exception.class, info::getBag);
    assertEquals("無法取得背包容量", ex.getCause().getMessage());
    assertEquals("勇者", info.getName());
    assertEquals("5", info.getLevel());
  }
}
