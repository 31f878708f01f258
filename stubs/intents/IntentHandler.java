// Stand-in for an obfuscated firebase-messaging EnhancedIntentService (not served); holds what its callers give it.
package intents;

public interface IntentHandler {
    void handleIntent(android.content.Intent intent);
}
