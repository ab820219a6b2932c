/*
 * Checks that StartCoroutineKt.startCoroutine calls a receiver block with a continuation that
 * carries the completion's context, and that it resumes the completion with the block's return
 * value.
 */
package coroutines;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class StartCoroutineKtTest {
    @Test
    public void startedCoroutineRunsItsBlockInTheCompletionsContext() {
        // The key and element are fresh anonymous instances, so only the identical element can
        // pass the identity check in the block.
        final CoroutineContext.Key<CoroutineContext.Element> key = new CoroutineContext.Key<CoroutineContext.Element>() {
        };
        final CoroutineContext.Element element = new AbstractElement(key) {
        };
        final CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(element);
        final Object[] result = new Object[1];
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object value) {
                result[0] = value;
            }
        };
        Function2<Object, Continuation<Object>, Object> block =
                (receiver, continuation) -> receiver + (continuation.getContext().get(key) == element ? " ran" : " lost");

        StartCoroutineKt.startCoroutine(block, "block", completion);

        // The receiver "block" and the suffix " ran" give "block ran", which arrives through
        // resumeWith.
        assertEquals("block ran", result[0]);
    }
}
