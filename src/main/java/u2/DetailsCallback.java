package u2;

/**
 * Result of a product-details query.
 */
public interface DetailsCallback {
    /** @param detailJsonArray JSON array text, one object per product found */
    void onSuccess(String detailJsonArray);

    /** @param skuIds the ids that were asked for */
    void onFail(String skuIds, int errorCode, String errorMsg);
}
