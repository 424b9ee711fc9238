/*
 * Holds one shared key object for finding an element in a coroutine context.
 */
package app.singleton;

import kotlin.coroutines.CoroutineContext;

public final class SharedInstance implements CoroutineContext.Key<CoroutineContext.Element> {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
