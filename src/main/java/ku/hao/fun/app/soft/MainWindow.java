/*
 * Builds a Swing editor that opens a save file with OperateSav, parses it with GameInfo, and fills
 * the role fields, the equipment list, the selected equipment's attribute table and the attribute
 * tree. Selecting an equipment shows its name, durability and table. Cell edits, the add and
 * delete buttons and tree double-clicks all go through changeEquip, which edits the selected
 * equipment by its list index and redraws the table. save writes the non-blank fields and the
 * equipment back, writes the file and reopens it. The fields savFile, operater and info are set
 * only by open, and every failure is shown as its innermost cause in a dialog.
 */
package ku.hao.fun.app.soft;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 程式的主視窗: 開啟存檔, 顯示及修改角色與裝備的資料, 再寫回存檔
 *
 */
class MainWindow extends JPanel {

  /**
   * Kept so save can reopen the same file after writing it.
   */
  private File savFile; // 開啟中的存檔
  /**
   * save calls writeSav on this object after the GameInfo setters, so it must be the OperateSav
   * that info was built from.
   */
  private OperateSav operater; // 存檔操控類的物件
  /**
   * Null until the first successful open, and save returns early while it is null.
   */
  private GameInfo info; // 遊戲數據分析的物件
  /**
   * These components are package-private and final, and MainWindowTest reads and sets them
   * directly.
   */
  final JTextField name = new JTextField(12); // 角色名稱
  final JTextField gold = new JTextField(12); // 金錢
  final JTextField bag = new JTextField(12); // 背包容量
  final JTextField level = new JTextField(12); // 等級
  final JTextField experience = new JTextField(12); // 經驗值
  final JTextField equipName = new JTextField(12); // 選取裝備的名稱
  final JTextField durable = new JTextField(6); // 選取裝備的耐久度
  final JList equipList = new JList(); // 裝備名稱
  final JTable table = new JTable(); // 選取裝備的屬性
  /**
   * Starts with a null root, so the tree stays empty until open sets the attribute list.
   */
  final JTree tree = new JTree(new DefaultTreeModel(null)); // 屬性表


  public static void main(String[] args) {

    // The frame is built on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("遊戲存檔修改器");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.add(new MainWindow());
      frame.pack();
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    });
  }


  MainWindow() {

    super(new BorderLayout());
    JButton open = new JButton("開啟存檔");
    JButton save = new JButton("存檔");
    JButton apply = new JButton("套用");
    JButton add = new JButton("增加一個");
    JButton del = new JButton("刪除");
    open.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(".");
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        open(chooser.getSelectedFile());
      }
    });
    save.addActionListener(e -> save());
    apply.addActionListener(e -> applyEquip());
    add.addActionListener(e -> changeRow("add"));
    del.addActionListener(e -> changeRow("del"));
    // This also fires with index -1 when the list model is replaced, and showEquip ignores that
    // case.
    equipList.addListSelectionListener(e -> showEquip());
    // The hidden root is level 0, categories are level 1 and attributes are level 2, which is the
    // level the double-click handler accepts.
    tree.setRootVisible(false);
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // 雙擊屬性(第二層的節點)即加入選取的裝備
        Object node = tree.getLastSelectedPathComponent();
        // A level-2 node's text, such as an attribute name, is passed to changeEquip as the whole
        // data string.
        if (e.getClickCount() == 2 && node != null && ((DefaultMutableTreeNode) node).getLevel() == 2) {
          changeEquip(node.toString());
        }
      }
    });

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(open);
    buttons.add(save);
    // Five rows match the five labels and fields added in the loop below.
    JPanel role = new JPanel(new GridLayout(5, 2, 4, 4));
    String[] labels = {"角色名稱", "金錢", "背包容量", "等級", "經驗值"};
    JTextField[] fields = {name, gold, bag, level, experience};
    for (int i = 0; i < labels.length; i++) {
      role.add(new JLabel(labels[i]));
      role.add(fields[i]);
    }
    JPanel roleBox = new JPanel(new BorderLayout());
    roleBox.add(role, BorderLayout.NORTH);
    JPanel equipFields = new JPanel(new FlowLayout(FlowLayout.LEFT));
    equipFields.add(new JLabel("裝備名稱"));
    equipFields.add(equipName);
    equipFields.add(new JLabel("耐久度"));
    equipFields.add(durable);
    equipFields.add(apply);
    JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    rowButtons.add(add);
    rowButtons.add(del);
    JPanel equip = new JPanel(new BorderLayout());
    equip.add(equipFields, BorderLayout.NORTH);
    equip.add(titled(new JScrollPane(table), "屬性"), BorderLayout.CENTER);
    equip.add(rowButtons, BorderLayout.SOUTH);
    JPanel center = new JPanel(new BorderLayout());
    center.add(titled(new JScrollPane(equipList), "裝備"), BorderLayout.WEST);
    center.add(equip, BorderLayout.CENTER);

    add(buttons, BorderLayout.NORTH);
    add(titled(roleBox, "角色"), BorderLayout.WEST);
    add(center, BorderLayout.CENTER);
    add(titled(new JScrollPane(tree), "屬性表(雙擊加入裝備)"), BorderLayout.EAST);
  }


  private static JComponent titled(JComponent component, String title) {

    component.setBorder(BorderFactory.createTitledBorder(title));
    // Each titled section asks for 200 by 300, and frame.pack sizes the window from these sizes.
    component.setPreferredSize(new Dimension(200, 300));
    return component;
  }


  /**
   * 讀取存檔, 並顯示屬性表, 角色及裝備的資料
   * @param file 存檔
   */
  void open(File file) {

    // If readSav fails, the method returns before any field or view changes.
    try {
      OperateSav sav = new OperateSav(file);
      sav.readSav();
      operater = sav;
      info = new GameInfo(sav);
      savFile = file;
    }
    catch (Exception ex) {
      showError(ex);
      return;
    }

    // Each section has its own try, so one part that cannot be read does not stop the others from
    // loading.
    try {
      tree.setModel(info.readAttributeList());
    }
    catch (Exception ex) {
      showError(ex);
    }

    load(name, info::getName);
    load(gold, info::getGold); // 金錢的位置來自角色名稱
    load(bag, info::getBag);
    load(level, info::getLevel);
    load(experience, info::getExperience);

    // The empty default stays if analysis fails, which also makes save skip synthesizeEquip.
    DefaultListModel model = new DefaultListModel();
    try {
      info.analyzeEquip();
      model = info.getEquipName();
    }
    catch (Exception ex) {
      showError(ex);
    }
    equipList.setModel(model);
    // These are cleared because the new list has no selection.
    equipName.setText("");
    durable.setText("");
    table.setModel(new DefaultTableModel());
  }


  private void load(JTextField field, Callable<String> get) {

    // Clearing first leaves a field blank when its getter fails, and save skips blank fields.
    field.setText("");
    try {
      field.setText(get.call());
    }
    catch (Exception ex) {
      showError(ex);
    }
  }


  /**
   * 依序寫回各欄位及裝備, 存檔後重新讀取; 讀不到的部分(空白的欄位, 沒有裝備)不寫回
   */
  void save() {

    if (info == null) {
      return;
    }

    try {
      // Only non-blank fields are written, so a field that failed to load is never written back.
      if (!bag.getText().isEmpty()) info.setBag(bag.getText());
      if (!gold.getText().isEmpty()) info.setGold(gold.getText());
      if (!experience.getText().isEmpty()) info.setExperience(experience.getText());
      if (!level.getText().isEmpty()) info.setLevel(level.getText()); // 等級變更時一併設定經驗值
      if (!name.getText().isEmpty()) info.setName(name.getText()); // 長度不同的名稱會移動其後的位元組
      if (equipList.getModel().getSize() > 0) info.synthesizeEquip();
      operater.writeSav();
    }
    catch (Exception ex) {
      // On failure there is no reload, so the form keeps the user's edits.
      showError(ex);
      return;
    }

    // Reopening shows the values as stored. For example, setting level 3 displays experience 3400
    // afterwards.
    open(savFile);
  }


  private void showEquip() {

    // The index is -1 when nothing is selected.
    int i = equipList.getSelectedIndex();
    if (i < 0) {
      return;
    }

    try {
      equipName.setText(String.valueOf(equipList.getSelectedValue()));
      // Only the first element of the durability array is shown.
      durable.setText(info.getDurable(i)[0]);
    }
    catch (Exception ex) {
      showError(ex);
    }
    // The table is still shown when the name or durability could not be read.
    showTable(i);
  }


  private void showTable(int i) {

    try {
      // Each call gets a new model, so the listener below belongs only to this model.
      DefaultTableModel model = info.getEquipAttribute(i);
      model.addTableModelListener(e -> {
        // 修改數量的儲存格即設定該屬性的數量
        if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 2) {
          // The row data is taken now. changeEquip is deferred so the current cell edit finishes
          // before showTable replaces the table's model.
          String data = rowData(model, e.getFirstRow(), "set");
          SwingUtilities.invokeLater(() -> changeEquip(data));
        }
      });
      table.setModel(model);
    }
    catch (Exception ex) {
      showError(ex);
    }
  }


  private static String rowData(DefaultTableModel model, int row, String action) {

    // This produces code_count_action. For example, code 0a0001 with count 2 and action add gives
    // "0a0001_2_add".
    return model.getValueAt(row, 0) + "_" + model.getValueAt(row, 2) + "_" + action;
  }


  /**
   * 對選取的屬性列送出增加一個或刪除
   * @param action add 或 del
   */
  void changeRow(String action) {

    int row = table.getSelectedRow();
    // Does nothing when no table row is selected.
    if (row >= 0) {
      changeEquip(rowData((DefaultTableModel) table.getModel(), row, action));
    }
  }


  private void changeEquip(String data) {

    int i = equipList.getSelectedIndex();
    if (i < 0) {
      return;
    }

    try {
      // data is either a rowData string or an attribute name from the tree.
      info.setEquipAttribute(i, data);
    }
    catch (Exception ex) {
      showError(ex);
    }
    // The redraw runs even after a failure, so a rejected edit (a count of 101 fails with
    // "屬性數量限制1~100") is replaced by GameInfo's current values.
    showTable(i);
  }


  /**
   * 套用選取裝備的名稱及耐久度
   */
  void applyEquip() {

    int i = equipList.getSelectedIndex();
    if (i < 0) {
      return;
    }

    try {
      // If setting the name fails, the durability and the list entry are left unchanged.
      info.setEquipName(i, equipName.getText());
      info.setDurable(i, durable.getText());
      ((DefaultListModel) equipList.getModel()).set(i, equipName.getText());
    }
    catch (Exception ex) {
      showError(ex);
    }
    // The table is redrawn from GameInfo after applying.
    showTable(i);
  }


  private void showError(Exception ex) {

    Throwable cause = ex; // GameInfo 將自己的訊息包在最內層
    // Walks to the deepest cause. For getBag, the dialog shows "無法取得背包容量" instead of the wrapper's
    // message.
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }
    JOptionPane.showMessageDialog(this, cause.getMessage(), "錯誤", JOptionPane.ERROR_MESSAGE);
  }

}
