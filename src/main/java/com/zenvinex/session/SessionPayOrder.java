package com.zenvinex.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用户支付后的订单持久序列对象
 *
 */
public class SessionPayOrder implements Serializable {
		
	private static final long serialVersionUID = -3883444320577667797L;
	
	/**
	 * 订单列表
	 */
	public List<String> orders;
	
	public SessionPayOrder(){
		orders = new ArrayList<String>();
	}
	
	/**
	 * 添加一条订单记录
	 */
	public void addChat(String order){
		if(orders!=null&&order!=null&&!orders.contains(order)){
			orders.add(order);
		}
	}
	
}
