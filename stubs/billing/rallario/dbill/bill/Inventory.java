/*
 * Stand-in for the store's inventory (see IabHelper): it holds no purchase.
 */
package rallario.dbill.bill;

public class Inventory
{
    public Purchase getPurchase(String sku)
    {
        return null;
    }
}
