package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class StartCoroutineKt {
    /**
     * Creates a coroutine from the given block with the receiver and the completion,
     * intercepts it and resumes it with Unit.
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        // Resuming is what starts the block. Until this line the created coroutine has not run any
        // of its code.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
