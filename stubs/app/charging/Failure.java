// Stand-in for kotlin.Result.Failure (internal to the Kotlin stdlib): holds the wrapped exception.
package app.charging;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
