package com.solmeza.healthe100.net;

/**
 * 异步网络请求接口定义。用其派生子接口处理网络请求异发同
 * 
 * */
public interface ResultListener {

}
