// Stand-in for ComputerCraft's ILuaCallback: resumes a function after the event it waited for.
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface ILuaCallback {
    MethodResult resume(Object[] args) throws LuaException;
}
