package com.bratator.entity;

/** One oil-bean tier of the login's ruleOilBean: from a spend of price yuan, up to bean beans may be used. */
public class Rule_oil_bean {
	String bean, price;

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
