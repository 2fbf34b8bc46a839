// Stand-in for top.jaylin.mvparch.BasePresenter: holds only the members this project calls.
package top.jaylin.mvparch;

import android.os.Handler;
import android.os.Looper;

/**
 * loadData shows the loading state on the caller's thread, runs doInBackground on a new thread and
 * hands the outcome to the view on the main thread. Once detachView has run, getView() is null
 * and nothing more is delivered.
 */
public abstract class BasePresenter<V extends BaseView> {
    private volatile V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected abstract Object doInBackground(Object... params);

    protected V getView() {
        return view;
    }

    public void loadData(final boolean reload, final Object... params) {
        V current = view;
        if (current == null) {
            return;
        }
        current.showLoading();
        new Thread(() -> {
            Object result = null;
            Throwable error = null;
            try {
                result = doInBackground(params);
            } catch (Throwable t) {
                error = t;
            }
            final Object data = result;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> deliver(data, failure, reload));
        }).start();
    }

    /**
     * A null result goes to onDataEmpty; any other result, an empty list included, goes to
     * showData (the views handle empty lists there).
     */
    @SuppressWarnings("unchecked")
    private void deliver(Object data, Throwable error, boolean reload) {
        V current = view;
        if (current == null) {
            return;
        }
        current.hideLoading();
        if (error != null) {
            current.showError(error, reload);
        } else if (data == null) {
            current.onDataEmpty();
        } else {
            current.showData(data, reload);
        }
    }

    public void detachView() {
        view = null;
    }
}
