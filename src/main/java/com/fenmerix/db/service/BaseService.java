package com.fenmerix.db.service;

import java.util.List;

/**
 * 数据库基本操作接口
 *
 */
public interface BaseService<T> {
	/**
	 * 保存
	 * @param obj
	 */
	public void save(T... obj);
	/**
	 * 修改
	 * @param obj
	 */
	public void update(T obj);
	/**
	 * 删除
	 * @param id
	 */
	public void delete(Integer id);
	
	/**
	 * Looks up one record by its Integer id; the shown implementations always return null.
	 */
	public T find(Integer id);
	

	/**
	 * 获取总记录条数
	 * 
	 * @return
	 */
	 public int getCount();
	
	
	/**
	 * 获取分页数据
	 * 
	 * @param index
	 * @param size
	 * @param orderwhere
	 * @return
	 */
	 public List<T> getData(long index, long size, String orderwhere);
}
