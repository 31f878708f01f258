package app.map3;

import app.search.SearchHelper;

public final class SearchContinuation extends r6.c_2 {

    public Object result;

    public SearchHelper helper;
    public int attempt;
    public String query;
    public long startTime;
    public int state;


    public SearchContinuation(p6.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The top bit tells SearchHelper.search that this is a resumption. It continues from the
        // state saved here, which is why the query passed is null.
        this.state |= Integer.MIN_VALUE;
        return SearchHelper.search(null, this);
    }

}
