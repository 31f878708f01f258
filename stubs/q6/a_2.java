// Stand-in for kotlin.coroutines.intrinsics.CoroutineSingletons (internal to the stdlib): the real suspension marker.
package q6;

public final class a_2 {
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
