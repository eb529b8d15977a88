package app.emv.net;

public interface SourceProvider {
    /**
     * Returns the io.reactivex.CompletableSource value this provider supplies.
     */
    io.reactivex.CompletableSource source();
}
