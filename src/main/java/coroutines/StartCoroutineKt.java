package coroutines;

import Z5.p_2;

import O5.m_2;
import O5.t_2;

import S5.b_2;

import a6.k_2;

public abstract class StartCoroutineKt {
    /**
     * Creates a coroutine from the given block with the receiver and the completion,
     * intercepts it and resumes it with Unit.
     */
    public static final void startCoroutine(p_2 block, Object receiver, Continuation completion) {
        k_2.e(block, "<this>");
        k_2.e(completion, "completion");
        Continuation continuation = b_2.b(b_2.a(block, receiver, completion));
        m_2.a_2 companion = m_2.b;
        // Resuming is what starts the block. Until this line the created coroutine has not run any
        // of its code.
        continuation.resumeWith(m_2.b(t_2.a));
    }
}
