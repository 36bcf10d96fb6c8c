package com.fenmerix.db.service;

import android.content.Context;
import android.database.Cursor;

import com.fenmerix.db.GewaraSportDatabaseHelper;
import com.fenmerix.model.Gym_db_model;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身房数据库操作类
 *
 */
public class Gym_db_service implements BaseService<Gym_db_model>{
	
	private GewaraSportDatabaseHelper dataHelper ;
	
	public Gym_db_service(Context context){
		dataHelper = new GewaraSportDatabaseHelper(context);
	}

	//批量保存sql语句
	@Override
	public void save(Gym_db_model... obj) {
		// One insert statement per model, so an empty call passes an empty array to executeSqls.
		String[] sqls = new String[obj.length];
		int i = 0;
		for(Gym_db_model gdm : obj){
			// 转义单引号，防止SQL注入
			String name = String.valueOf(gdm.getName()).replace("'", "''");
			// Single quotes are doubled first, so a name a'b is stored as the literal 'a''b'; a
			// null name becomes the text "null".
			String sql = "insert into ALL_GYMNASIUM(GYM_NAME) values('"+name+"')";
			sqls[i] = sql;
			i++;
		}
		dataHelper.executeSqls(sqls);
	}

	@Override
	public void update(Gym_db_model obj) {
		
	}

	@Override
	public void delete(Integer id) {
		
	}

	@Override
	public Gym_db_model find(Integer id) {
		return null;
	}

	@Override
	public int getCount() {
		
		return 0;
	}
	
	/**
	 * 方法作用： 根据模糊的关键字查询到相应的数据，并且封装到LT中
	 * @param vagueName
	 * @return
	 */
	public List<Gym_db_model> findGymByVague(String vagueName){
		// Stays null only if the query throws before the list is created; no matches gives an
		// empty list.
		List<Gym_db_model> gdmList = null;
		// 转义单引号，防止SQL注入
		String keyword = String.valueOf(vagueName).replace("'", "''");
		// Matches the keyword anywhere in GYM_NAME; % and _ typed by the user still act as LIKE
		// wildcards.
		String sql = "select GYM_NAME from ALL_GYMNASIUM where GYM_NAME LIKE '%"+keyword+"%';";
		Cursor cursor = null;
		try{
			cursor =  dataHelper.rawQuery(sql, null);
			gdmList = new ArrayList<Gym_db_model>();
			while(cursor.moveToNext()){
				String gymname = cursor.getString(0);
				Gym_db_model gdm = new Gym_db_model(gymname);
				gdmList.add(gdm);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			// The helper is closed after every lookup, so each call reopens the database.
			dataHelper.close();
		}
		return gdmList;
	}

	@Override
	public List<Gym_db_model> getData(long index, long size,
			String orderwhere) {
		return null;
	}

}
