/*
 * Reads and edits a game save through an OperateSav object. Fields are found by searching for
 * fixed hex markers or for the role name. Each field's offset and current value are kept as text
 * in two-element arrays, and changes are written back through the same object. Every setter reads
 * the offset its getter stored, so the getter must run first; getGold also uses the offset stored
 * by getName, and setLevel calls setExperience. Equipment is parsed into two lists of ordered maps
 * by analyzeEquip, edited in memory, and written back only by synthesizeEquip, with names looked
 * up in the lists that readAttributeList fills.
 */
package ku.hao.fun.app.soft;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.DefaultListModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 提供遊戲數據的分析和處理的方法
 *
 */
class GameInfo {

  /**
   * All offsets cached below are positions in this object's data, and every read and write in this
   * class goes through it.
   */
  private OperateSav operater; // 存檔操控類的物件
  /**
   * Entry n-1 is the experience needed to rise from level n to level n+1; sumExperience adds the
   * first entries, so level 2 totals 500 + 1100 = 1600.
   */
  private final int[] EXPERIENCE = {500, 1100, 1800, 2600, 3500, 4500, 5700, 6900, 8300, 9700, 11300, 12900, 14700, 16500, 18500, 20500,
      22500, 24500, 27500, 30500, 33500, 36500, 40500, 44500, 48500, 52500, 57500, 62500, 67500, 72500, 79500, 86500, 93500, 100500,
      110500, 120500, 130500, 140500, 155500, 170500, 185500}; // 升級所需經驗值表
  /**
   * Hex patterns passed to indexesOf. The getters expect their marker exactly once; EQUIP_MARK1
   * marks every equipment record, and EQUIP_MARK2 is searched with an equipment number in front of
   * it.
   */
  private final String BAG_MARK = "c4961c007bd95f01"; 
  private final String LEVEL_MARK = "0000006a6f430000";
  private final String EXP_MARK = "7333000000000000";
  private final String EQUIP_MARK1 = "0b00000068d52400";
  private final String EQUIP_MARK2 = "0b00000084602800";
  /**
   * In each of these arrays, slot 0 holds a field's offset as decimal text and slot 1 its value as
   * text. The get method fills both slots and sets both to null when it fails, and the set method
   * reads the offset from slot 0.
   */
  private String[] roleID = new String[2]; // 角色的"0f"十六進位產生點, 攜帶點數
  private String[] bagCapacity = new String[2]; // 背包容量產生點, 攜帶點數
  private String[] goldAmount = new String[2]; // 金錢數量產生點, 攜帶點數
  private String[] levelHeight = new String[2]; // 等級高度產生點, 攜帶點數
  private String[] expNumber = new String[2]; // 經驗值產生點, 攜帶點數
  /**
   * attributeCode and attributeName are parallel: the same index gives a code and its name, which
   * is how getEquipAttribute and setEquipAttribute translate between them.
   */
  private ArrayList<String> attributeCode; // 屬性的代碼
  private ArrayList<String> attributeName; // 屬性的名稱
  /**
   * Entry i of equipInfo1 and entry i of equipInfo2 describe the same equipment, and the index
   * passed to the equipment getters and setters is a position in equipInfo1.
   */
  private ArrayList<LinkedHashMap<String, String>> equipInfo1; // 搜尋到的每件裝備基礎訊息
  private ArrayList<LinkedHashMap<String, String>> equipInfo2; // 搜尋到的每件裝備屬性值訊息


  /**
   * 將由外部指定初始化
   * @param operater 存檔操控類的物件
   */
  GameInfo(OperateSav operater) {

    this.operater = operater;
  }


  /**
   * 讀取屬性表
   * @return JTree類的模型內容
   * @throws Exception
   */
  DefaultTreeModel readAttributeList() throws Exception {

    // The file name is relative, so it is resolved against the working directory, and FileReader
    // decodes it with the platform default charset.
    try (BufferedReader readIn = new BufferedReader(new FileReader("attribute.txt"))) {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"); // 模型的根節點
      DefaultMutableTreeNode node1 = null; // 模型的子節點
      attributeCode = new ArrayList<String>();
      attributeName = new ArrayList<String>();
      String data; String code; String name; // 暫時提供使用的變數
      // i counts every line read, skipped ones included, so a heading's code is its zero-based
      // line number; a heading on the third line gets "00002".
      int i = 0; // 加以調整代碼的輔助計數

      while ((data = readIn.readLine()) != null) {
        // All whitespace is removed, so spaces inside names disappear as well.
        data = data.replaceAll("\\s", "");

        // A heading is text between runs of at least ten dashes, and every dash is stripped from
        // the name, so "----------Fire----------" becomes "Fire".
        if (data.matches("-{10}.+-{10}")) {
          code = String.format("%05d", i);
          name = data.replaceAll("-", "");
          node1 = new DefaultMutableTreeNode(name);
          root.add(node1);
          attributeCode.add(code);
          attributeName.add(name);
        }
        else if (data.matches("[0-f]{6},.+")) {
          String[] s = data.split(",");
          code = s[0].toLowerCase();
          name = s[1].replaceAll("_", "");
          // The attribute goes under the latest heading. Adding node1 to root again moves it to
          // the end, where it already sits, so the tree shape does not change.
          node1.add(new DefaultMutableTreeNode(name));
          root.add(node1);
          attributeCode.add(code);
          attributeName.add(name);
        }

        i++;
      }

      return new DefaultTreeModel(root);
    }
    catch (Exception ex) {
      attributeCode = null;
      attributeName = null;
      throw new Exception(ex);
    }
  }


  /**
   * 分析已指定存檔的裝備資料
   * @throws Exception
   */
  void analyzeEquip() throws Exception {

    try {
      // Each hit is one candidate record. The equipment number is the 4 bytes just before the hit.
      int[] indexes = operater.indexesOf(EQUIP_MARK1); // 搜出標記裝備分類的位置

      if (indexes.length == 0) {
        throw new Exception("無法取得裝備資料");
      }

      equipInfo1 = new ArrayList<LinkedHashMap<String, String>>();
      equipInfo2 = new ArrayList<LinkedHashMap<String, String>>();
      int attributequantity; // 裝備攜帶的屬性數量
      int key; // 判斷屬性代碼是否為裝備的關鍵

      for (int i = 0; i < indexes.length; i++) {
        // The attribute count sits 17 bytes after the marker, and the attribute entries start at
        // +21, 8 bytes each. A check byte follows at +39+8q and the name length at +40+8q; with 2
        // attributes these are +55 and +56.
        attributequantity = operater.getInteger(indexes[i] + 17);
        key = operater.getByte(indexes[i] + 21 + 8 * attributequantity + 18);

        int namelength = operater.getInteger(indexes[i] + 21 + 8 * attributequantity + 19);

        // Candidates without the check byte 1, or with a name length outside 1 to 15, are skipped
        // without error, so the lists hold only accepted records.
        if (key != 1 || namelength > 15 || namelength < 1) {
          continue;
        }

        LinkedHashMap<String, String> equip1 = new LinkedHashMap<String, String>(); // 裝備分類的基礎訊息
        // 集合的key是屬性代碼, 裝備索引號, 裝備攜帶屬性數量, 裝備名稱長度
        // 集合的value是屬性數量, 循環需要, 裝備數值, 裝備名稱
        equip1.put("equipnumber", operater.getHex(indexes[i] - 4, 4)); // 儲存裝備的索引號

        equip1.put("attributequantity", String.valueOf(attributequantity)); // 儲存裝備攜帶屬性數量
        // indexes[i] is reused from here on as a moving read cursor.
        indexes[i] += 21; // 指向裝備的屬性值Big Endian
        String attribute; // 儲存裝備屬性數值的代碼

            for (int j = 0; j < attributequantity; j++) {
          attribute = OperateSav.swap(operater.getHex(indexes[i], 4)); // 儲存屬性值的代碼
          int quantity = 1; // 儲存裝備攜帶屬性數量

          if (equip1.containsKey(attribute)) {
            quantity = Integer.parseInt(equip1.get(attribute)) + 1;
          }

          // Codes are counted, so a code that appears twice is stored as "2". Attribute keys are 8
          // hex characters, while the fixed keys contain letters beyond f, which lets later loops
          // tell them apart with [0-f]{8}.
          equip1.put(attribute, String.valueOf(quantity)); // 儲存裝備屬性的代碼及其數量

          indexes[i] += 8; // 指向下一個屬性值Big Endian
        }

        // After the attribute block the cursor skips 4 bytes to the two durability floats. Then
        // +19 reaches the name, at marker+44+8q, just past its 4-byte length field.
        indexes[i] += 4;
        equip1.put("durable1", String.valueOf(operater.getFloat(indexes[i]))); // 儲存裝備耐久度
        equip1.put("durable2", String.valueOf(operater.getFloat(indexes[i] + 4))); // 儲存裝備耐久度(預備)

        indexes[i] += 19; // 沒用資料須跳過的長度
        equip1.put("namelength", String.valueOf(namelength));
        // The name bytes are decoded as GBK, the same charset synthesizeEquip uses to encode them.
        equip1.put("equipname", new String(operater.getByte(indexes[i], namelength), "GBK")); // 儲存裝備名稱
        equipInfo1.add(equip1);

        // 解析前面裝備索引號對應的帶屬性值位置
        int[] indexes2 = operater.indexesOf(equip1.get("equipnumber") + EQUIP_MARK2);

        if (indexes2.length != 1) {
          throw new Exception("無法取得裝備資料");
        }

        LinkedHashMap<String, String> equip2 = new LinkedHashMap<String, String>(); // 裝備分類的屬性值訊息
        // 集合的key是裝備索引號, 裝備效果數量, 屬性代碼, 裝備攜帶屬性數量
        // 集合的value是循環需要, 效果種類, 屬性值代碼, 屬性數量, 循環需要
        equip2.put("equipnumber", operater.getHex(indexes2[0], 4)); // 儲存裝備的索引號
        // The effect count is at +17 from the hit. Effects start at +21 and are 16 bytes apart;
        // only the first 8 bytes of each are kept as the key.
        indexes2[0] += 17;
        int effectquantity = operater.getInteger(indexes2[0]); // 裝備對角色有顯示在螢幕的效果數量

        equip2.put("effectquantity", String.valueOf(effectquantity)); // 儲存裝備對角色的效果數量
        indexes2[0] += 4; // 指向裝備的效果序號Big Endian
        String effect; // 儲存裝備產生的效果種類代碼

        for (int j = 0; j < effectquantity; j++) {
          effect = OperateSav.swap(operater.getHex(indexes2[0], 8)); // 儲存效果種類代碼
          int quantity = 1; // 儲存裝備效果種類數量

          if (equip2.containsKey(effect)) {
            quantity = Integer.parseInt(equip2.get(effect)) + 1;
          }

          equip2.put(effect, String.valueOf(quantity)); // 儲存裝備效果種類代碼及其數量

          indexes2[0] += 16; // 指向下一個效果序號Big Endian
        }

        // After the effects the cursor skips 4 bytes to the attribute count. The codes follow, 4
        // bytes each at an 8-byte stride, and are counted per code as in equip1.
        indexes2[0] += 4;
        attributequantity = operater.getInteger(indexes2[0]); // 再次確認裝備攜帶屬性數量(Big Endian)
        equip2.put("attributequantity", String.valueOf(attributequantity)); // 儲存裝備攜帶屬性數量
        indexes2[0] += 4; // 指向裝備屬性值代碼Big Endian
        String attribute2;

        for (int j = 0; j < attributequantity; j++) {
          attribute2 = OperateSav.swap(operater.getHex(indexes2[0], 4)); // 儲存裝備屬性值代碼
          int quantity = 1; // 儲存裝備屬性值代碼數量

          if (equip2.containsKey(attribute2)) {
            quantity = Integer.parseInt(equip2.get(attribute2)) + 1;
          }

          equip2.put(attribute2, String.valueOf(quantity)); // 儲存裝備屬性值代碼及其數量

          indexes2[0] += 8;
        }
        equipInfo2.add(equip2);
      }
    }
    catch (Exception ex) {
      equipInfo1 = null;
      equipInfo2 = null;
      throw new Exception(ex);
    }
  }


  /**
   * 設定已分析存檔的裝備資料
   * @throws Exception
   */
  void synthesizeEquip() throws Exception {

    // analyzeEquip must have succeeded first.
    if (equipInfo1 == null || equipInfo2 == null) {
      throw new Exception("無法設定裝備資料");
    }


    for (LinkedHashMap<String, String> equip1 : equipInfo1) {
      // Each record is searched for again rather than reached through a saved offset, because
      // rewriting an earlier record can change lengths and move it.
      int[] indexes = operater.indexesOf(equip1.get("equipnumber") + EQUIP_MARK1);

      if (indexes.length != 1) {
        throw new Exception("無法設定裝備資料");
      }

      // The hit starts at the equipment number, 4 bytes before the marker, so +25 lands on the
      // first attribute entry, marker+21, as in analyzeEquip.
      indexes[0] += 25;
      // The old block is removed using the count recorded when the record was last read or
      // written. Each counted code is then inserted once per occurrence as its swapped code plus
      // "ffffffff", 8 bytes per entry, so a code with count 3 adds 24 bytes.
      operater.remove(indexes[0], Integer.parseInt(equip1.get("attributequantity")) * 8);
      int attributequantity = 0; // 統計裝備攜帶的屬性數量
      int num; // 暫時儲存裝備數量

      for (String s : equip1.keySet()) {
        if (!s.matches("[0-f]{8}")) {
          continue;
        }

        num = Integer.parseInt(equip1.get(s));

        for (int i = 0; i < num; i++) {
          operater.addHex(indexes[0], OperateSav.swap(s) + "ffffffff");
          indexes[0] += 8;
        }

        attributequantity += num;
      }


      // After the inserts, stepping back 8 bytes per entry plus 4 reaches the count field at
      // marker+17.
      operater.putInteger(indexes[0] - attributequantity * 8 - 4, attributequantity); // 裝備攜帶屬性數量

      // As in analyzeEquip, 4 bytes separate the attribute block from the durability floats. Each
      // float must be text that Float.parseFloat accepts.
      indexes[0] += 4; // 指向裝備耐久度
      for (int i = 1; i <= 2; i++) {
        operater.putFloat(indexes[0], Float.parseFloat(equip1.get("durable" + i)));
        indexes[0] += 4;
      }

      // This reaches first attribute + 8q + 19, where analyzeEquip read the name length.
      indexes[0] += 7; // 指向裝備名稱長度

      byte[] name = equip1.get("equipname").getBytes("GBK"); // 儲存要寫入的裝備名稱
      operater.putInteger(indexes[0], name.length); // change the name length
      indexes[0] += 4; // 指向裝備名稱
      // The old bytes are removed using the stored old length, and the new GBK bytes are inserted
      // in their place.
      operater.remove(indexes[0], Integer.parseInt(equip1.get("namelength"))); // clear the original name
      operater.addByte(indexes[0], name); // update the new name
      // The counts are updated to match the file, so a second call removes the right number of
      // bytes.
      equip1.put("attributequantity", String.valueOf(attributequantity)); // 設定完成後更新變動的共用資料
      equip1.put("namelength", String.valueOf(name.length));
    }
  }


  /**
   * 取得角色的名稱
   * @return 名稱
   * @throws Exception
   */
  String getName() throws Exception {

    try {
      // The header holds a 4-byte name length at 17 and the name bytes from 21. That length plus
      // name, 4 + namelength bytes, is the search pattern. Exactly two matches are required, and
      // the 4 bytes beginning 4 + namelength + 4 after the second match must equal the fixed
      // value. For a 6-byte name the check starts 14 bytes after the second match.
      int namelength = operater.getInteger(17); // 角色名稱長度
      int[] indexes = operater.indexesOf(operater.getByte(17, 4 + namelength)); // 搜出與角色名稱相同的位置

      if (indexes.length != 2 || !operater.getHex(indexes[1] + 4 + namelength + 4, 4).equals("ae284000")) {
        throw new Exception("無法找取得角色名稱");
      }

      // The stored offset points past the length field, to the name bytes of the second copy.
      indexes[1] += 4; // 指向角色名稱
      roleID[0] = String.valueOf(indexes[1]);
      roleID[1] = new String(operater.getByte(indexes[1], namelength), "GBK");

      return roleID[1];
    }
    catch (Exception ex) {
      roleID[0] = null;
      roleID[1] = null;
      throw new Exception(ex);
    }
  }


  /**
   * 修改角色的名稱
   * @param name 角色的名稱
   * @throws Exception 無法設定角色名稱
   */
  void setName(String name) throws Exception {

    // getName must have succeeded first; an unchanged name returns without writing.
    if (roleID[0].isEmpty()) {
      throw new Exception("無法設定角色名稱");
    }

    if (name.equals(roleID[1])) {
      return; // 確認現存的名稱與更改後的名稱是否一樣
    }

    roleID[1] = name;
    int nameindex = Integer.parseInt(roleID[0]); // 角色名稱位置
    byte[] namehex = name.getBytes("GBK"); // 更改後角色名稱的位元組陣列
    int namelength = namehex.length; // 更改後角色名稱的位元組長度

    // The name is held twice, at the header (length at 17, bytes at 21) and at the located copy.
    // Both lengths are GBK byte counts, not characters. The old bytes are removed and the new ones
    // inserted, so the copy moves by the difference that the header change made.
    int oldlength = operater.getInteger(17); // 原本角色名稱的位元組長度
    operater.putInteger(17, namelength); // 對應遊戲人物登入後的自身稱謂產生點
    operater.remove(21, oldlength);
    operater.addByte(21, namehex);
    // An 8-byte name replacing a 6-byte one moves the second copy from, for example, offset 500 to
    // 502.
    nameindex += namelength - oldlength;
    roleID[0] = String.valueOf(nameindex);
    operater.putInteger(nameindex - 4, namelength); // 對應全角色名稱產生點
    operater.remove(nameindex, oldlength);
    operater.addByte(nameindex, namehex);
  }


  /**
   * 取得背包物品容量
   * @return 容量
   * @throws Exception
   */
  String getBag() throws Exception {

    try {
      int[] indexes = operater.indexesOf(BAG_MARK);

      if (indexes.length != 1) {
        throw new Exception("無法取得背包容量");
      }

      // The bag marker must occur once, and the text inventory_limit must also occur once. Their
      // distance from marker+17 picks a case.
      int index = indexes[0] + 17; // 上個搜尋結果稍微的指向位置
      indexes = operater.indexesOf("inventory_limit".getBytes());

      if (indexes.length != 1) {
        throw new Exception("無法取得背包容量");
      }

      int differ = indexes[0] - index; // 尋得的結果與預期的位置指向差
      // A distance of 4 gives case 1, 50 gives case 3, and 5 to 49 gives case 2; anything else
      // fails.
      switch (differ) {
        case 4:
          differ = 1;
          break;
        case 50:
          differ = 3;
          break;
        default:
          if (differ >= 4 && differ <= 50) {
            differ = 2;
          }
          else {
            throw new Exception("無法取得背包容量");
          }
      }

      // The capacity offset is index + 65 + 12 per case, so a distance of 20, case 2, gives index
      // + 89.
      index += 69 + differ * 12 - 4;
      bagCapacity[0] = String.valueOf(index);
      bagCapacity[1] = String.valueOf(operater.getInteger(index));

      return bagCapacity[1];
    }
    catch (Exception ex) {
      bagCapacity[0] = null;
      bagCapacity[1] = null;
      throw new Exception(ex);
    }
  }


  /**
   * 設定背包容量
   * @param capacity 容量
   * @throws Exception 無法設定背包容量
   */
  void setBag(String capacity) throws Exception {

    // getBag must have succeeded first.
    if (bagCapacity[0].isEmpty()) {
      throw new Exception("無法設定背包容量");
    }

    if (capacity.equals(bagCapacity[1])) {
      return; // 確認現存的背包容量與更改後的容量是否一樣
    }

    bagCapacity[1] = capacity;

    operater.putInteger(Integer.parseInt(bagCapacity[0]), Integer.parseInt(capacity));
  }


  /**
   * 取得持有的金錢數量
   * @return 金錢數量
   * @throws Exception
   */
  String getGold() throws Exception {

    try {
      if (roleID[0].isEmpty()) {
        throw new Exception("無法取得金錢數量");
      }

      // Gold is 8 bytes before the name bytes found by getName, which must have run first.
      int index = Integer.parseInt(roleID[0]) - 8;

      goldAmount[0] = String.valueOf(index);
      goldAmount[1] = String.valueOf(operater.getInteger(index));

      return goldAmount[1];
    }
    catch (Exception ex) {
      goldAmount[0] = null;
      goldAmount[1] = null;
      throw new Exception(ex);
    }
  }


  /**
   * 設定攜帶金錢數量
   * @param amount 金錢數量
   * @throws Exception 無法設定金錢數量
   */
  void setGold(String amount) throws Exception {

    if (goldAmount[0].isEmpty()) {
      throw new Exception("無法設定金錢數量");
    }

    if (amount.equals(goldAmount[1])) {
      return; // 確認現存的金錢數量與更改後的數量是否一樣
    }

    goldAmount[1] = amount;

    operater.putInteger(Integer.parseInt(goldAmount[0]), Integer.parseInt(amount));
  }


  /**
   * 取得角色的等級
   * @return 等級
   * @throws Exception
   */
  String getLevel() throws Exception {

    try {
      // The level marker must occur once, and the 4 bytes 8 before it must equal the fixed value.
      // The level sits a further 24 bytes back, at marker - 32.
      int[] indexes = operater.indexesOf(LEVEL_MARK);

      if (indexes.length != 1) {
        throw new Exception("無法取得等級");
      }

      indexes[0] -= 8;
      if (!operater.getHex(indexes[0], 4).equals("0015d0d3")) {
        throw new Exception("無法取得等級");
      }

      indexes[0] -= 24;
      levelHeight[0] = String.valueOf(indexes[0]);
      levelHeight[1] = String.valueOf(operater.getInteger(indexes[0]));

      return levelHeight[1];
    }
    catch (Exception ex) {
      levelHeight[0] = null;
      levelHeight[1] = null;
      throw new Exception(ex);
    }
  }


  /**
   * 設定角色的等級
   * @param height 被設定的角色等級
   * @throws Exception 無法設定等級
   */
  void setLevel(String height) throws Exception {

    if (levelHeight[0].isEmpty()) {
      throw new Exception("無法設定等級");
    }

    if (height.equals(levelHeight[1])) {
      return; // 確認現存的等級與更改後的等級是否一樣
    }

    // The level field is written only when the new level is lower than the cached one. In every
    // case the experience is set to the total for the new level, so getExperience must have run
    // first; level 3 gives 500 + 1100 + 1800 = 3400.
    int num = Integer.parseInt(height);

    if (num < Integer.parseInt(levelHeight[1])) { // 如果設定的等級比原本高就無需更動
      levelHeight[1] = height;

      operater.putInteger(Integer.parseInt(levelHeight[0]), num);
    }

    setExperience(String.valueOf(sumExperience(num))); // 升級 = 累積經驗 + 升級所需經驗
  }


  /**
   * 累積已達到該等級的經驗值
   * @param level 預備設定的等級
   * @return 目前確認的累積經驗值
   */
  int sumExperience(int level) {

    // A recursive sum over the first level entries. A level of 0, a negative level or one above 40
    // yields 0.
    int experience = 0;

    if (level > 0 && level <= 40) {
      experience = EXPERIENCE[level - 1] + sumExperience(level - 1);
    }

    return experience;
  }


  /**
   * 取得角色的經驗值
   * @return 經驗值
   * @throws Exception
   */
  String getExperience() throws Exception {

    try {
      int[] indexes = operater.indexesOf(EXP_MARK);

      if (indexes.length != 1) {
        throw new Exception("無法取得經驗值");
      }

      // The integer 8 bytes after the marker counts 4-byte units to skip.
      int index = indexes[0] + 8; // 指向前個尋找指定的尾端位置
      int nouse = operater.getInteger(index) * 4; // 指向另一尋找指定的尾端位置(經過中間的無用資料)

      indexes = operater.indexesOf("81833700BE126600");

      if (indexes.length != 1) {
        throw new Exception("無法取得經驗值");
      }

      index += 4;
      // diffe is the number of 4-byte units between marker+12 and the second marker. A second
      // marker at marker+28 gives (28 - 12) / 4 = 4 entries to walk.
      int diffe = (indexes[0] - index) / 4; // 這之間要跳過的無用資料單位數
      index += nouse + 4;

      for (int i = 0; i < diffe; i++) {
        nouse = operater.getInteger(index);

        // Each walked entry starts with a type value: type 6 spans 12 bytes and type 7 spans 9.
        // Any other value fails, since the layout is then unknown.
        switch (nouse) {
          case 6:
            index += 12;
            break;
          case 7:
            index += 9;
            break;
          default:
            throw new Exception("無法取得經驗值");
        }
      }

      index += 8; // 經驗值產生點
      expNumber[0] = String.valueOf(index);
      expNumber[1] = String.valueOf(operater.getInteger(index));

      return expNumber[1];
    }
    catch (Exception ex) {
      expNumber[0] = null;
      expNumber[1] = null;
      throw new Exception(ex);
    }
  }


  /**
   * 設定角色的經驗值
   * @param number 被設定的經驗值
   * @throws Exception 無法設定經驗值
   */
  void setExperience(String number) throws Exception {

    // getExperience must have succeeded first. The same value is written at the offset and 12
    // bytes after it.
    if (expNumber[0].isEmpty()) {
      throw new Exception("無法設定經驗值");
    }

    int index = Integer.parseInt(expNumber[0]);
    int exp = Integer.parseInt(number);

    operater.putInteger(index, exp);
    operater.putInteger(index + 12, exp);
  }


  /**
   * 取得所有裝備名稱
   * @return 所有裝備名稱
   * @throws Exception
   */
  DefaultListModel getEquipName() throws Exception {

    // The list follows equipInfo1's order, so a list index is the equipment index the other
    // methods expect.
    DefaultListModel list = new DefaultListModel();
    for (int i = 0; i < equipInfo1.size(); i++) {
      list.add(i, equipInfo1.get(i).get("equipname"));
    }

    return list;
  }


  /**
   * 設定裝備名字
   * @param index 裝備在模型的索引號
   * @param name 被設定的裝備名字
   * @throws Exception 裝備資料不存在
   */
  void setEquipName(int index, String name) throws Exception {

    // Only the in-memory map changes; the file changes only when synthesizeEquip runs.
    if (equipInfo1.isEmpty()) {
      throw new Exception("無法設定裝備名稱");
    }

    if (name.equals(equipInfo1.get(index).get("equipname"))) {
      return;
    }

    equipInfo1.get(index).put("equipname", name);
  }


  /**
   * 取得裝備耐久度
   * @param index 裝備在模型的索引號
   * @return 兩個元素的字串陣列, 第一個是耐久度, 第二個是耐久度(預備)
   */
  String[] getDurable(int index) throws Exception {

    return new String[] {equipInfo1.get(index).get("durable1"), equipInfo1.get(index).get("durable2")};
  }


  /**
   * 設定裝備耐久度
   * @param index 裝備在模型的索引號
   * @param durable 被設定的裝備耐久度
   * @throws Exception 裝備資料不存在
   */
  void setDurable(int index, String durable) throws Exception {

    if (equipInfo1.isEmpty()) {
      throw new Exception("無法設定裝備耐久度");
    }

    if (durable.equals(equipInfo1.get(index).get("durable1"))) {
      return;
    }

    // Both durability values get the same text, which synthesizeEquip will parse as a float.
    equipInfo1.get(index).put("durable1", durable);
    equipInfo1.get(index).put("durable2", durable);
  }


  /**
   * 取得裝備全部的屬性資訊
   * @param index 裝備在模型的索引號
   * @return JTable類的模型內容
   * @throws Exception
   */
  DefaultTableModel getEquipAttribute(int index) throws Exception {

    DefaultTableModel table = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int row, int column) {
        // Only the quantity column, index 2, can be edited.
        if (column < 2) return false;
        else            return true;
      }
    };
    table.addColumn("代碼");
    table.addColumn("屬性");
    table.addColumn("數量");

    for (String key : equipInfo1.get(index).keySet()) {
      if (!key.matches("[0-f]{8}")) {
        continue;
      }

      // Dropping the first two characters of the 8-character key gives the six-digit code used in
      // attribute.txt. The name is null when the code is not listed.
      String number = key.substring(2);
      String name = attributeCode.contains(number) ? attributeName.get(attributeCode.indexOf(number)) : null;
      table.addRow(new String[] {number, name, equipInfo1.get(index).get(key)}); // 新增一筆資料
    }

    return table;
  }


  /**
   * 設定裝備屬性資訊
   * @param index 裝備在模型的索引號
   * @param data 修改的屬性資訊
   * @throws Exception 裝備資料不存在
   */
  void setEquipAttribute(int index, String data) throws Exception {
    if (equipInfo1.isEmpty()) {
      throw new Exception("無法設定裝備屬性");
    }

    String code; // 設定的屬性代碼
    int quantity; // 設定的屬性數量

    // The form is code_quantity_action. "add" uses the existing count + 1 when the code is present
    // and otherwise the given quantity; "del" removes the code; any other action sets the given
    // quantity. Prefixing "00" builds the 8-character key shape the key filters accept.
    if (data.matches("[0-f]{6}_-?\\d+_\\w+")) {
      code = "00" + data.split("_")[0];
      quantity = Integer.parseInt(data.split("_")[1]);

      switch (data.split("_")[2]) {
        case "add":
          if (equipInfo1.get(index).containsKey(code)) {
            quantity = Integer.parseInt(equipInfo1.get(index).get(code)) + 1;
          }
          break;

        case "del":
          equipInfo1.get(index).remove(code);
          return;
      }
    }
    else {
      // Otherwise data is taken as an attribute name. A name not in the list makes indexOf return
      // -1, and get then throws.
      code = "00" + attributeCode.get(attributeName.indexOf(data));
      quantity = 1;

      if (equipInfo1.get(index).containsKey(code)) {
        quantity = Integer.parseInt(equipInfo1.get(index).get(code)) + 1;
      }
    }

    // The 1 to 100 limit applies on every path except "del", which has already returned.
    if (quantity < 1 || quantity > 100) {
      throw new Exception("屬性數量限制1~100");
    }

    equipInfo1.get(index).put(code, String.valueOf(quantity));
  }

}
