// Stand-in for ComputerCraft's MethodResult: values returned to Lua, or a wait for an event.
package dan200.computercraft.api.lua;

public final class MethodResult {
    private final Object[] result;
    private final String filter;
    private final ILuaCallback callback;

    private MethodResult(Object[] result, String filter, ILuaCallback callback) {
        this.result = result;
        this.filter = filter;
        this.callback = callback;
    }

    public static MethodResult of(Object... values) {
        return new MethodResult(values, null, null);
    }

    /** Waits for an event named filter, then calls the callback with {name, args...}. */
    public static MethodResult pullEvent(String filter, ILuaCallback callback) {
        return new MethodResult(new Object[0], filter, callback);
    }

    public Object[] getResult() {
        return result;
    }

    public String getFilter() {
        return filter;
    }

    public ILuaCallback getCallback() {
        return callback;
    }
}
