/*
 * Context with no elements, shared through the single INSTANCE because the constructor is private.
 * Lookups find nothing, removal changes nothing, and joining it with another context yields that
 * other context.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
   public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

   private EmptyCoroutineContext() {
   }

   @Override
   public Object fold(Object initial, Function2 operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      // With no elements the operation is never called, so the seed comes back unchanged.
      return initial;
   }

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return null;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this;
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Empty is the identity for plus: INSTANCE.plus(ctx) returns ctx itself.
      return context;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
