// Stand-in for Minecraft's MapColor (intermediary class_3620): the game's map colours (id and RGB, ids 0-61).
package net.minecraft;

public final class class_3620 {
    private static final int[] RGB = {
            0, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF, 0xA4A8B8,
            0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19,
            0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919,
            0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
            0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A,
            0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86, 0x3A8E8C, 0x562C3E, 0x14B485, 0x646464,
            0xD8AF93, 0x7FA796};
    private static final class_3620[] BY_ID = new class_3620[64];

    static {
        for (int i = 0; i < RGB.length; i++) BY_ID[i] = new class_3620(i, RGB[i]);
    }

    public static final class_3620 field_16008 = BY_ID[0];
    public static final class_3620 field_16005 = BY_ID[6];
    public static final class_3620 field_16022 = BY_ID[8];
    public static final class_3620 field_16019 = BY_ID[12];
    public static final class_3620 field_16030 = BY_ID[20];
    public static final class_3620 field_15978 = BY_ID[21];
    public static final class_3620 field_15993 = BY_ID[22];
    public static final class_3620 field_16020 = BY_ID[28];
    public static final class_3620 field_15994 = BY_ID[30];
    public static final class_3620 field_15983 = BY_ID[31];

    public final int field_16021, field_16011;

    private class_3620(int id, int color) {
        field_16021 = id;
        field_16011 = color;
    }

    public static class_3620 method_38479(int id) {
        // Out-of-range ids fall back to id 0 here; Minecraft rejects them with an exception.
        class_3620 c = id >= 0 && id < 64 ? BY_ID[id] : null;
        return c == null ? field_16008 : c;
    }
}
