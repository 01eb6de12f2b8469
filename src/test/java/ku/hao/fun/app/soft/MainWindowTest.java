/*
 * Drives MainWindow without a frame through one full cycle: open, select an equipment, edit the
 * role and equipment, delete an attribute row, save, then check the values read back.
 */
package ku.hao.fun.app.soft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

  @Test
  void opensEditsSavesAndOpensAgain(@TempDir Path dir) throws Exception {
    File file = dir.resolve("role.sav").toFile();
    GameStub.main(new String[] {file.getPath()});
    MainWindow window = new MainWindow();
    window.open(file);
    assertEquals("勇者", window.name.getText());
    assertEquals("12345", window.gold.getText());
    assertEquals("40", window.bag.getText());
    // The selection listener runs showEquip, which fills the durability field and the table.
    window.equipList.setSelectedIndex(0);
    assertEquals("80.0", window.durable.getText());
    assertEquals(2, window.table.getRowCount());

    window.name.setText("勇者大人");
    window.gold.setText("999");
    window.bag.setText("60");
    window.level.setText("3");
    window.equipName.setText("長劍");
    window.durable.setText("50");
    // Changes GameInfo only. The file is written later by save.
    window.applyEquip();
    window.table.setRowSelectionInterval(1, 1);
    // Deletes row 1 of 2, leaving one attribute after the reload.
    window.changeRow("del");
    window.save();

    assertEquals("勇者大人", window.name.getText());
    assertEquals("999", window.gold.getText());
    assertEquals("60", window.bag.getText());
    assertEquals("3", window.level.getText());
    assertEquals("3400", window.experience.getText()); // 等級 3 的累積經驗值
    // The selection must be set again because open replaced the list model.
    window.equipList.setSelectedIndex(0);
    assertEquals("長劍", window.equipName.getText());
    assertEquals("50.0", window.durable.getText());
    assertEquals(1, window.table.getRowCount());
  }
}
