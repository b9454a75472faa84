/*
 * Pairs a total amount with a saved amount; both fields stay public and mutable after
 * construction.
 */
package cn.com.valneren.tlab.menu.coupon.model;

public class MoneyStatusModel {
   public double totalMoney;
   public double savedMoney;

    public MoneyStatusModel(double totalMoney, double savedMoney) {
        this.totalMoney = totalMoney;
        this.savedMoney = savedMoney;
    }
}
