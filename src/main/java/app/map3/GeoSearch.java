package app.map3;

public abstract class GeoSearch {
    /**
     * Shared holder read by the map classes for pin scales and the icon-change hook.
     */
    public static final MapState lock = new MapState();

    // Fetches the image at the URL on the IO dispatcher and reports it to the callback.
    public static final void fetchImage(String url, kotlin.jvm.functions.Function1<? super android.graphics.Bitmap, kotlin.Unit> callback) {
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ImageFetchTask(url, callback, null));
    }
}
