// Stand-in for Minecraft's DirectionProperty (intermediary class_2753): a property over some directions.
package net.minecraft;

import java.util.List;

public class class_2753 extends class_2754<class_2350> {
    private class_2753(String name, List<class_2350> values) { super(name, values); }

    public static class_2753 method_11844(String name, class_2350... values) { return new class_2753(name, List.of(values)); }
}
