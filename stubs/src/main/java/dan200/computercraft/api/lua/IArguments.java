// Stand-in for ComputerCraft's IArguments: the Lua arguments of a call (0-based).
package dan200.computercraft.api.lua;

public interface IArguments {
    int count();

    Object get(int index);

    default int getInt(int index) throws LuaException {
        Object v = get(index);
        if (!(v instanceof Number n)) {
            String got = v == null ? "nil" : v instanceof String ? "string" : v instanceof Boolean ? "boolean" : "table";
            throw new LuaException("bad argument #" + (index + 1) + " (number expected, got " + got + ")");
        }
        if (!Double.isFinite(n.doubleValue())) {
            throw new LuaException("bad argument #" + (index + 1) + " (number has no integer representation)");
        }
        return n.intValue();
    }
}
