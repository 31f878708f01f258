/*
 * Holds the locals of SearchHelper.search across suspension. On resume it stores the result, marks
 * state and calls search again with itself as the continuation.
 */
package app.map3;

import app.search.SearchHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {

    public Object result;

    public SearchHelper helper;
    public int attempt;
    public String query;
    public long startTime;
    public int state;


    public SearchContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of state and keeps the low bits; for example state 1 becomes
        // 0x80000001.
        this.state |= Integer.MIN_VALUE;
        return SearchHelper.search(null, this);
    }

}
