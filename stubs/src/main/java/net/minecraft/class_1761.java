// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab; class_7704 receives its entries.
package net.minecraft;

public class class_1761 {
    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
