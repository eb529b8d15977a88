package app.emv.net;

public interface ObservableProvider<T> {
    /**
     * Exposes values of type T through io.reactivex.Flowable.
     */
    io.reactivex.Flowable<T> asObservable();
}
