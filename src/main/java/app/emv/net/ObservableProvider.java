package app.emv.net;

public interface ObservableProvider<T> {
    /**
     * Exposes values of type T through io.reactivex.i.
     */
    io.reactivex.i<T> asObservable();
}
