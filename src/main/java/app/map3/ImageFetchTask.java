/*
 * A suspend lambda whose body does a blocking image fetch on whichever dispatcher runs it, then
 * posts the result to the main looper. The callback therefore always runs on the main thread, even
 * when the bitmap is null.
 */
package app.map3;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.image.Map3ImageLoader;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body of GeoSearch.fetchImage: fetches the image at the URL (disk cache, then
 * network) and hands the bitmap, or null, to the callback on the main thread.
 */
public final class ImageFetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final Function1 callback;

    public ImageFetchTask(String url, Function1 callback, Continuation continuation) {
        // Arity 2 matches Function2: the receiver object and the continuation.
        super(2, continuation);
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance carrying the same url and callback.
        return new ImageFetchTask(url, callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure passed in on resumption. The body never suspends, so it completes in
        // one step.
        ResultKt.throwOnFailure(obj);
        final Bitmap bitmap = Map3ImageLoader.INSTANCE.fetchBitmap(url);
        // A new Handler is made per fetch; the bitmap is held in a final local so the lambda can
        // capture it.
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(bitmap));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a fresh copy and runs its body at once with Unit as input.
        return ((ImageFetchTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
