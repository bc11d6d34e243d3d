// Stand-in for DataFixerUpper's Type: a data-fixer type; only ever passed as null.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
