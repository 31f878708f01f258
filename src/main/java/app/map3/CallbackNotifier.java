/*
 * Coroutine body that, when run, calls the stored callback once with null and completes with Unit.
 * invoke builds a fresh instance through create and runs invokeSuspend directly, so the callback
 * fires on the calling thread.
 */
package app.map3;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CallbackNotifier extends SuspendLambda implements Function2<Object, Object, Object> {


    public final Function1 callback;

    public CallbackNotifier(Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CallbackNotifier(callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown here, before the callback runs.
        ResultKt.throwOnFailure(obj);
        callback.invoke(null);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CallbackNotifier task = (CallbackNotifier) create(obj, (Continuation) obj2);
        task.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
}
