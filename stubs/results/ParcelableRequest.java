// Stand-in for an androidx.activity parcelable request class (IntentSenderRequest) under the name app/ui uses; only its type is used.
package results;

public class ParcelableRequest {
}
