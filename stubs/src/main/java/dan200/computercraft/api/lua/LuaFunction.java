// Stand-in for ComputerCraft's LuaFunction: marks a peripheral method callable from Lua.
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /** Run on the server thread rather than the computer thread. */
    boolean mainThread() default false;
}
