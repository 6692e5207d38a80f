/*
 * Holds one shared in-memory user profile and house list and mirrors them to the database from
 * DbUtil. restData loads the first stored UserInfoVo and all HouseListVo rows and copies the user
 * id and device token into Globe. commit replaces the stored rows with the in-memory ones.
 * clearAllData blanks Globe and the in-memory data, then commits, which also empties the stored
 * copy.
 */
package com.rz.life.vo;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.rz.life.db.DbUtil;
import com.rz.life.utils.Globe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	//单例
	private static UserInfo initance=null;
		/**
		 * Double-checked lazy creation: the second null test inside the lock stops two threads
		 * that both saw null from building two instances.
		 */
		public static UserInfo getInstance(){
		    if (initance == null) {
		        synchronized (UserInfo.class) {
		          if (initance == null) {
		        	  initance = new UserInfo();
		          }
		        }
		      }
		    return initance;
		}

		
		public List<HouseListVo> getmHouse_list() {
			return mHouse_list;
		}
		public void setmHouse_list(List<HouseListVo> mHouse_list) {
			this.mHouse_list = mHouse_list;
		}
		private UserInfoVo mUserInfoVo=null;
		public UserInfoVo getmUserInfoVo() {
			return mUserInfoVo;
		}

		public void setmUserInfoVo(UserInfoVo mUserInfoVo) {
			this.mUserInfoVo = mUserInfoVo;
		}

		private List<HouseListVo> mHouse_list;
		/**
		 * 清除用户所有数据
		 * @param ctx
		 */
		public void clearAllData(Context ctx){
			try {
				Globe.deviceToken = "";
				Globe.UserId="";
				setmUserInfoVo(new UserInfoVo());
				setmHouse_list(new ArrayList<HouseListVo>());
				commit(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		/**
		 * 恢复数据
		 * @param ctx
		 */
		public void restData(Context ctx) {
			try {
				DbUtils dbUtils = DbUtil.get(ctx);
				mUserInfoVo=dbUtils.findFirst(UserInfoVo.class);
				// With no stored row the profile becomes an empty UserInfoVo, and Globe keeps
				// whatever id and token it already held.
				if(mUserInfoVo==null){
					mUserInfoVo=new UserInfoVo();
				}else{
					String userid = mUserInfoVo.getUser_id();
					String usertoken = mUserInfoVo.getDevice_token();
					if(userid!=null){
						Globe.UserId=userid;
					}
					if(usertoken!=null){
						Globe.deviceToken = usertoken;
					}
				}
				
				mHouse_list=dbUtils.findAll(HouseListVo.class);
				if(mHouse_list==null){
					mHouse_list=new ArrayList<HouseListVo>();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		/**
		 * 保存数据
		 * @param ctx
		 */
		public void commit(Context ctx) {
			try {
				DbUtils dbUtils=DbUtil.get(ctx);
				// Deleting before saving keeps a single UserInfoVo row and makes the house table
				// match mHouse_list exactly.
				dbUtils.deleteAll(UserInfoVo.class);
				dbUtils.save(mUserInfoVo);
				
				dbUtils.deleteAll(HouseListVo.class);
				dbUtils.saveAll(mHouse_list);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
}
