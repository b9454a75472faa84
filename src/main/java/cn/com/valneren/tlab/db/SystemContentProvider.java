/*
 * Content provider for the system settings table, set up through base class constants.
 */
package cn.com.valneren.tlab.db;

public class SystemContentProvider extends BaseContentProvider{
    public SystemContentProvider(){
        super(AeonDB.System.TABLE_NAME,AeonDB.SYSTEM_CLASSNAME,AeonDB.SYSTEM_PATH);
    }


}
