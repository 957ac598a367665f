package sf;

/**
 * A search that runs on a thread of its own and hands its result to the listener on that thread.
 * A cancelled search hands on nothing.
 */
public abstract class SearchTask {

    public interface ResultListener {
        void onSearchResult(CoverSearchResult result);
    }

    private ResultListener resultListener;
    private volatile boolean cancelled;

    public SearchTask setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    public SearchTask start() {
        new Thread(() -> {
            CoverSearchResult result = search();
            ResultListener listener = resultListener;
            if (!cancelled && listener != null) {
                listener.onSearchResult(result);
            }
        }, "search-task").start();
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs off the main thread; a failed search gives an empty result. */
    protected abstract CoverSearchResult search();
}
