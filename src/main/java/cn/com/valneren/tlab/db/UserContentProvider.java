/*
 * Content provider for the user table, set up through base class constants.
 */
package cn.com.valneren.tlab.db;

public class UserContentProvider extends BaseContentProvider{
    public UserContentProvider(){
        super(AeonDB.User.TABLE_NAME,AeonDB.USER_CLASSNAME,AeonDB.USER_PATH);
    }

}
