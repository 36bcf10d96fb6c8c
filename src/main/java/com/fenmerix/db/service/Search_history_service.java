package com.fenmerix.db.service;

import android.content.Context;
import android.database.Cursor;

import com.fenmerix.db.GewaraSportDatabaseHelper;
import com.fenmerix.model.Search_History_AutoHint;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询历史操作数据库类
 *
 */
public class Search_history_service implements BaseService<Search_History_AutoHint>{
	
	private GewaraSportDatabaseHelper dataHelper ;
	
	public Search_history_service(Context context){
		dataHelper = new GewaraSportDatabaseHelper(context);
	}

	//保存一条
	@Override
	public void save(Search_History_AutoHint... obj) {
		// 转义单引号，防止SQL注入
		String searchName = String.valueOf(obj[0].getSearch_name()).replace("'", "''");
		// Only obj[0] is saved and further arguments are ignored; calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		String sql = "insert into SEARCH_HISTORY(SEARCH_NAME) values('"+searchName+"')";
		dataHelper.executeSqls(sql);
		// Closed after each insert, like the other queries in this class.
		dataHelper.close();
	}

	@Override
	public void update(Search_History_AutoHint obj) {
		
	}

	@Override
	public void delete(Integer id) {
		
	}

	@Override
	public Search_History_AutoHint find(Integer id) {
		return null;
	}
	
	public Search_History_AutoHint findBySearch_name(String name){
		
		return null;
	}
	

	@Override
	public int getCount() {
		
		return 0;
	}
	
	public List<Search_History_AutoHint> findSearch_history(int sum){
		// Newest first by ID, at most sum rows; in SQLite a negative sum means no limit, and 0
		// returns nothing.
		String sql = "select SEARCH_NAME from SEARCH_HISTORY order by ID desc limit "+sum;
		Cursor cursor =  dataHelper.rawQuery(sql, null);
		List<Search_History_AutoHint> shList = new ArrayList<Search_History_AutoHint>();
		while(cursor.moveToNext()){
			String search_name = cursor.getString(0);
			Search_History_AutoHint sh = new Search_History_AutoHint(search_name);
			shList.add(sh);
		}
		cursor.close();
		dataHelper.close();
		return shList;
		
	}

	@Override
	public List<Search_History_AutoHint> getData(long index, long size,
			String orderwhere) {
		
		return null;
	}

}
