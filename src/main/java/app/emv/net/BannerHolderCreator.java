/*
 * Supplies a fresh holder of type H per page; whichever of the three methods a caller uses, the
 * holder comes from the single one the implementer overrides.
 */
package app.emv.net;

/**
 * Makes a new BannerHolder for each banner page. Implementers write one of createViewHolder,
 * createHolder or create; each of them calls the next, so a call to any one reaches the one that
 * is written.
 */
public interface BannerHolderCreator<H extends BannerHolder<?>> {

    default H createViewHolder() {
        return createHolder();
    }

    default H createHolder() {
        return create();
    }

    default H create() {
        return createViewHolder();
    }
}
