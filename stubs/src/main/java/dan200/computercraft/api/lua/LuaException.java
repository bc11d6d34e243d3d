// Stand-in for ComputerCraft's LuaException: an error raised in Lua with this message.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
