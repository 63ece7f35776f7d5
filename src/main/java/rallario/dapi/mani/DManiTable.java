package rallario.dapi.mani;

/**
 * The manifest database's tables that DMani reads. Each row holds one definition's JSON under the
 * hash as a signed 32-bit id.
 */
public enum DManiTable
{
    INVENTORY_ITEM("DestinyInventoryItemDefinition"),
    VENDOR("DestinyVendorDefinition"),
    VENDOR_CATEGORY("DestinyVendorCategoryDefinition"),
    TALENT_GRID("DestinyTalentGridDefinition"),
    STAT("DestinyStatDefinition");

    private final String _tableName;

    DManiTable(String inTableName)
    {
        _tableName = inTableName;
    }

    public String getTableName()
    {
        return _tableName;
    }

    /**
     * The hash goes in only as the number parsed from it, so a hash that is not a number throws
     * NumberFormatException.
     */
    public String getSQL(String inHash)
    {
        int id = (int) Long.parseLong(inHash);
        return "SELECT json FROM " + _tableName + " WHERE id = " + id;
    }
}
