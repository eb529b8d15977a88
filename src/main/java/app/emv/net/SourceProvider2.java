package app.emv.net;

/**
 * Supplies a Subscribable. Whether calls share one instance is left to implementations.
 */
public interface SourceProvider2<T> {
    /**
     * 返回具体的数据源
     * @return 具体返回的数据源
     */
    Subscribable<T> source();
}
