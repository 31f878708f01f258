// Stand-in for an obfuscated firebase-messaging WithinAppServiceConnection.BindRequest (not served); holds what its callers give it.
package listeners;

public class TapListenerAdapter {
    public android.content.Intent intent;
    public completion.CompletionSource completionSource = new completion.CompletionSource();

    public TapListenerAdapter(android.content.Intent intent) {
        this.intent = intent;
    }
}
