package com.solmeza.healthe100.product.core;

/**抽象工厂
 */
public interface AbstractCommunicateFactory {

	/**抽象一个工厂方法,根据参数不同返回不同的实例
	 * @param carType 实例的类型名称
	 */
	Communicate getCarInstance(String carType);
}
