package cn.com.valneren.tlab.db;

/**
 * Content provider over table t_shop, with no behaviour beyond the base class.
 */
public class ShopContentProvider extends BaseContentProvider{
    public ShopContentProvider(){
        super("t_shop","shopcontentprovider","shop");
    }

}
