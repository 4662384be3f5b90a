/*
 * Base for list-row holders: the constructor stores context, calls initView() and tags the
 * returned view with the holder, so getTag() on that view returns the holder.
 */
package com.solmeza.healthe100.holder;

import android.content.Context;
import android.view.View;

public abstract class HealthE100BaseHolder<T> {
	protected View view;
	
	protected Context context;
	
	public int position;
	
	public HealthE100BaseHolder(Context context){
		this.context = context;
		// Runs inside the super constructor, before subclass field initializers, so a subclass
		// field assigned here must not have an initializer or it is overwritten.
		view = initView();
		view.setTag(this);
	}
	
	/**
	 * 初始化布局,初始化孩子
	 */
	public abstract View initView();
	
	
	/**
	 * 为孩子的view设置数据
	 */
	public abstract void setViewData(T data);
	
	
	/**
	 * 返回设置好的view对象
	 */
	public View getView(){
		return view;
	}
}
