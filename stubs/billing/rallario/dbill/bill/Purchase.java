/*
 * Stand-in for a store purchase record (see IabHelper): the fields DBill reads.
 */
package rallario.dbill.bill;

public class Purchase
{
    private final String mSku;
    private final int mPurchaseState;
    private final String mDeveloperPayload;

    public Purchase(String sku, int purchaseState, String developerPayload)
    {
        mSku = sku;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
