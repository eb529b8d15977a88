package app.emv.net;

public interface SourceProvider {
    /**
     * Returns the io.reactivex.f value this provider supplies.
     */
    io.reactivex.f source();
}
