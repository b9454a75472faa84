package cn.com.valneren.tlab.db;

/**
 * Content provider over table t_user, with no behaviour beyond the base class.
 */
public class UserContentProvider extends BaseContentProvider{
    public UserContentProvider(){
        super("t_user","usercontentprovider","user");
    }

}
