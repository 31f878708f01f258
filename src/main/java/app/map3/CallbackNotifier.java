package app.map3;

import app.charging.P7;

/**
 * Coroutine body whose only work is to pass null to the callback, signalling no result.
 */
public final class CallbackNotifier extends r6.h_2 implements y6.p_2 {


    public final y6.l_2 callback;

    public CallbackNotifier(y6.l_2 function1, p6.c_2 continuation) {
        super(2, continuation);
        this.callback = function1;
    }

    @Override
    public final p6.c_2 f(Object obj, p6.c_2 continuation) {
        return new CallbackNotifier(callback, continuation);
    }

    @Override
    public final Object h(Object obj) {
        P7.b(obj);
        callback.invoke(null);
        return l6.j.a;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the continuation before running the body.
        CallbackNotifier cardKt = (CallbackNotifier) f(obj, (p6.c_2) obj2);
        l6.j jVar = l6.j.a;
        cardKt.h(jVar);
        return jVar;
    }
}
