package app.core;

import kotlin.jvm.functions.Function2;

/** A two-argument block: receiver and completion. */
public interface BlockFunction2 extends Function2<Object, Object, Object> {
}
