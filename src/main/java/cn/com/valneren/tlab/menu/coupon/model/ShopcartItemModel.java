/*
 * Groups a checked count and a money status; defaults are zero and null.
 */
package cn.com.valneren.tlab.menu.coupon.model;

public class ShopcartItemModel {

    public int checkedSize;
    public MoneyStatusModel moneyStatusModel;

}
