package com.belsanex.cn.ganga.base;

/**
 * One order: the item bought and its price in fen.
 */
public final class PayInfo {

	private final String productName;
	private final int price;

	public PayInfo(String productName, int price) {
		this.productName = productName;
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	public int getPrice() {
		return price;
	}
}
