/*
 * Content provider for the shop table, set up entirely through the base class constants.
 */
package cn.com.valneren.tlab.db;

public class ShopContentProvider extends BaseContentProvider{
    public ShopContentProvider(){
        super(AeonDB.Shop.TABLE_NAME,AeonDB.SHOP_CLASSNAME,AeonDB.SHOP_PATH);
    }

}
