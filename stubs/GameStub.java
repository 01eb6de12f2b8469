package ku.hao.fun.app.soft;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 遊戲本體的替身: 本專案不重建遊戲, 此類只寫出一個 GameInfo 讀得懂的存檔
 * (各部分的位置見 save-layout.md), 供試用及測試.
 * 用法: java stubs/GameStub.java 輸出路徑
 */
class GameStub {

  static final String NAME = "勇者";
  static final int GOLD = 12345, BAG = 40, LEVEL = 5, EXPERIENCE = 7000;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream(); // 存檔內容


  public static void main(String[] args) throws Exception {

    try (FileOutputStream file = new FileOutputStream(args[0])) {
      file.write(new GameStub().save());
    }
  }


  /**
   * 依序寫出角色名稱, 經驗值, 背包容量, 等級, 兩件裝備, 金錢與第二份角色名稱
   * @return 存檔的位元組
   * @throws Exception
   */
  byte[] save() throws Exception {

    byte[] name = NAME.getBytes("GBK");
    zeros(17).integer(name.length).bytes(name).zeros(8);
    // 經驗值標記, 3 個單位(第二個標記在其中), 兩筆紀錄(6 開頭 12 位元組, 7 開頭 9 位元組), 經驗值及其副本
    hex("7333000000000000").integer(3).integer(1).integer(2).hex("81833700be126600");
    integer(6).zeros(8).integer(7).zeros(5);
    zeros(8).integer(EXPERIENCE).zeros(8).integer(EXPERIENCE).zeros(8);
    // 背包標記後 17 + 4 位元組處是 inventory_limit, 容量在標記後 94 位元組
    hex("c4961c007bd95f01").zeros(9).integer(15).bytes("inventory_limit".getBytes("US-ASCII"));
    zeros(58).integer(BAG).zeros(8);
    // 等級在標記前 32 位元組, 標記前 8 位元組是 0015d0d3
    integer(LEVEL).zeros(20).hex("0015d0d3").integer(1).hex("0000006a6f430000").zeros(8);
    equip(1, "破舊長劍", 80f, "0a0001", "0a0001", "0b0002");
    equip(2, "皮甲", 100f, "0b0001", "0b0003");
    // 金錢緊接在第二份角色名稱之前, 名稱後 4 位元組是 ae284000
    integer(GOLD).integer(name.length).bytes(name).zeros(4).hex("ae284000").zeros(16);
    return out.toByteArray();
  }


  /**
   * 寫出一件裝備的兩個區塊
   * @param number 裝備索引號
   * @param name 裝備名稱
   * @param durable 耐久度
   * @param codes attribute.txt 的屬性代碼
   */
  private void equip(int number, String name, float durable, String... codes) throws Exception {

    byte[] namehex = name.getBytes("GBK");
    integer(number).hex("0b00000068d52400").zeros(9).integer(codes.length);
    attributes(codes);
    zeros(4).floating(durable).floating(durable).zeros(6).bytes(new byte[] {1});
    integer(namehex.length).bytes(namehex).zeros(8);
    // 第二區塊: 一個 16 位元組的效果, 再來是屬性數量與屬性
    integer(number).hex("0b00000084602800").zeros(5).integer(1).hex("0100000002000000").zeros(8);
    zeros(4).integer(codes.length);
    attributes(codes);
    zeros(8);
  }


  private void attributes(String... codes) {

    for (String code : codes) {
      integer(Integer.parseInt(code, 16)).hex("ffffffff");
    }
  }


  private GameStub bytes(byte[] array) {

    out.write(array, 0, array.length);
    return this;
  }


  private GameStub zeros(int length) {

    return bytes(new byte[length]);
  }


  private GameStub integer(int x) {

    return bytes(new byte[] {(byte) x, (byte) (x >> 8), (byte) (x >> 16), (byte) (x >> 24)});
  }


  private GameStub floating(float x) {

    return integer(Float.floatToRawIntBits(x));
  }


  private GameStub hex(String hex) {

    for (int i = 0; i < hex.length(); i += 2) {
      out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
    }
    return this;
  }

}
