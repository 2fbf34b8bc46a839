// Stand-in for top.jaylin.mvparch.BaseView: holds only the members this project calls.
package top.jaylin.mvparch;

public interface BaseView<T> {

    void showData(T data, boolean reload);

    void showError(Throwable t, boolean reload);

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void onDataEmpty() {
    }
}
