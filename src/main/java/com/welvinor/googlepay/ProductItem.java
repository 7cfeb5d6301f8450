package com.welvinor.googlepay;

/**
 * A product on sale: its SKU, name, description and image.
 */
public class ProductItem {
	public String productId;
	public String productName;
	public String productDesc;
	public int productImg;
}
