/*
 * Persists app settings and session data as string key/value rows in the AppProperty table through
 * the given AppPropertyDao, with typed getters and setters layered over one write path
 * (saveProperty) and one read path (getProperty). Every getter goes through getProperty, which
 * never returns null, so each typed wrapper only decides what an empty string means: a default
 * number, false, true, or a fallback name. Numbers and booleans are stored as their String.valueOf
 * text and parsed back on read. The class keeps no state, so callers pass the DAO on every call.
 */
package com.torlanex.android.zuoyejun.utils;

import com.torlanex.android.zuoyejun.data.entities.AppProperty;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class AppPropertyStore {
	/**
	 * Builds a fresh entity and hands it to insertOrReplace, so saving an existing key takes
	 * greenDAO's replace path rather than a plain insert. A null value is passed through unchanged
	 * and later reads back as an empty string.
	 */
	public static void saveProperty(AppPropertyDao dao, String key, String value){
		AppProperty item = new AppProperty();
		item.setKey(key);
		item.setValue(value);
		dao.insertOrReplace(item);
	}
	
	/**
	 * Queries the rows whose Key equals the argument and uses only the first match. A missing row,
	 * a null or empty stored value, and any exception from the query all become "", so callers can
	 * test for emptiness without a null check.
	 */
	public static String getProperty(AppPropertyDao dao, String key){
		String value = "";
		
		QueryBuilder<AppProperty> qb = dao.queryBuilder().where(AppPropertyDao.
				Properties.Key.eq(key));
		Query<AppProperty> query = qb.build();
		try{
			List<AppProperty> list = query.list();
			if(!ListUtils.isEmpty(list)){
				AppProperty item = list.get(0);
				value = item.getValue();
				
				if(!StringUtils.isEmpty(value))
					return value;
			}
			// Reached when no row matched or the stored value was empty; resetting here turns a
			// stored null into "".
			value = "";
		}catch (Exception e) {
			value = "";
		}
		
		return value;
	}
	
	/**
	 * A missing or non-numeric value, including the empty string, makes Integer.valueOf throw. The
	 * exception is swallowed, so the result stays USER_TYPE_TECHER, which is 1.
	 */
	public static int getUserType(AppPropertyDao dao){
		int type = Utils.USER_TYPE_TECHER;// 默认教师
		try{
			type = Integer.valueOf(getProperty(dao, "user_type"));
		}catch (Exception e) {
		}
		return type;
	}
	
	public static void setUserType(AppPropertyDao dao, int type){
		saveProperty(dao, "user_type", String.valueOf(type));
	}
	
	/**
	 * The text is parsed as an int and widened to long; any parse failure leaves the default of 0.
	 */
	public static long getServerTimeDiff(AppPropertyDao dao){
		long diff = 0;
		try{
			diff = Integer.valueOf(getProperty(dao, "server_time_diff"));
		}catch (Exception e) {
		}
		return diff;
	}
	
	public static void setServerTimeDiff(AppPropertyDao dao, long diff){
		saveProperty(dao, "server_time_diff", String.valueOf(diff));
	}
	
	public static String getLongTicket(AppPropertyDao dao){
		String ticket = getProperty(dao, "long_ticket");
		return StringUtils.isEmpty(ticket)?"":ticket;
	}
	
	public static void setLongTicket(AppPropertyDao dao, String value){
		saveProperty(dao, "long_ticket", value);
	}
	
	public static String getUserId(AppPropertyDao dao){
		return getProperty(dao, "user_id");
	}
	
	public static void setUserId(AppPropertyDao dao, String value){
		saveProperty(dao, "user_id", value);
	}
	
	public static String getUserName(AppPropertyDao dao){
		return getProperty(dao, "user_name");
	}
	
	public static void setUserName(AppPropertyDao dao, String value){
		saveProperty(dao, "user_name", value);
	}
	
	public static void setTenantId(AppPropertyDao dao, String value){
		saveProperty(dao, "tenant_id", value);
	}
	
	/**
	 * An empty value maps to 0; otherwise the stored text is parsed as an int.
	 */
	public static int getUserGender(AppPropertyDao dao){
		String value = getProperty(dao, "user_gender");
		return StringUtils.isEmpty(value)? 0 : Integer.valueOf(value);
	}
	
	public static void setUserGender(AppPropertyDao dao, int value){
		saveProperty(dao, "user_gender", String.valueOf(value));
	}
	
	public static int getUserSubject(AppPropertyDao dao){
		String value = getProperty(dao, "user_subject");
		return StringUtils.isEmpty(value)? 0 : Integer.valueOf(value);
	}
	
	/**
	 * The subject is stored as text here, but getUserSubject parses it back as an int, so only
	 * digit strings read back as a number.
	 */
	public static void setUserSubject(AppPropertyDao dao, String value){
		saveProperty(dao, "user_subject", value);
	}
	
	public static String getUserAvatar(AppPropertyDao dao){
		return getProperty(dao, "user_avatar");
	}
	
	public static void setUserAvatar(AppPropertyDao dao, String value){
		saveProperty(dao, "user_avatar", value);
	}
	
	public static String getUserSchool(AppPropertyDao dao){
		return getProperty(dao, "user_school");
	}
	
	public static void setUserSchool(AppPropertyDao dao, String value){
		saveProperty(dao, "user_school", value);
	}
	
	public static String getUserGradeName(AppPropertyDao dao){
		return getProperty(dao, "user_grade_name");
	}
	
	public static void setUserGradeName(AppPropertyDao dao, String value){
		saveProperty(dao, "user_grade_name", value);
	}
	
	public static String getUserDepartmentName(AppPropertyDao dao){
		return getProperty(dao, "user_department_name");
	}
	
	public static void setUserDepartmentName(AppPropertyDao dao, String value){
		saveProperty(dao, "user_department_name", value);
	}
	
	public static String getUserPhoneNumber(AppPropertyDao dao){
		return getProperty(dao, "user_phone_number");
	}
	
	public static void setUserPhoneNumber(AppPropertyDao dao, String value){
		saveProperty(dao, "user_phone_number", value);
	}
	
	public static String getSavedCreateQuestionItemCamera(AppPropertyDao dao){
		return getProperty(dao, "saved_create_question_item_camera");
	}
	
	public static void setSavedCreateQuestionItemCamera(AppPropertyDao dao, String value){
		saveProperty(dao, "saved_create_question_item_camera", value);
	}
	
	public static String getSavedCreateQuestionGroup(AppPropertyDao dao){
		return getProperty(dao, "saved_create_question_group");
	}
	
	public static void setSavedCreateQuestionGroup(AppPropertyDao dao, String value){
		saveProperty(dao, "saved_create_question_group", value);
	}
	
	/**
	 * Generic pass-through for keys that have no dedicated accessor, with the same empty-string
	 * rules as getProperty.
	 */
	public static String getPropertyValue(AppPropertyDao dao, String key){
		return getProperty(dao, key);
	}
	
	public static void setPropertyValue(AppPropertyDao dao, String key, String value){
		saveProperty(dao, key, value);
	}
	
	public static String getRsaModulus(AppPropertyDao dao){
		return getProperty(dao, "rsa_modulus");
	}
	public static void setRsaModulus(AppPropertyDao dao, String value){
		saveProperty(dao, "rsa_modulus", value);
	}
	public static String getRsaExponent(AppPropertyDao dao){
		return getProperty(dao, "rsa_exponent");
	}
	
	public static void setRsaExponent(AppPropertyDao dao, String value){
		saveProperty(dao, "rsa_exponent", value);
	}
	
	/**
	 * Only a stored value equal to "true", ignoring case, counts as true. A missing key reads as
	 * false, the same result as storing false.
	 */
	public static boolean isHomeworkListNeedRefresh(AppPropertyDao dao){
		String value = getProperty(dao, "homework_list_need_refresh");
		if(!StringUtils.isEmpty(value) && value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	public static void setHomeworkListNeedRefresh(AppPropertyDao dao, boolean value){
		saveProperty(dao, "homework_list_need_refresh", String.valueOf(value));
	}
	
	/**
	 * The stored key differs from the method name. setHomeworkGradeAutoNext writes the same key,
	 * so the two must change together.
	 */
	public static boolean isHomeworkGradeAutoNext(AppPropertyDao dao){
		String value = getProperty(dao, "homework_grade_homework_auto_next");
		if(!StringUtils.isEmpty(value) && value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	public static void setHomeworkGradeAutoNext(AppPropertyDao dao, boolean value){
		saveProperty(dao, "homework_grade_homework_auto_next", String.valueOf(value));
	}
	
	public static boolean isHomeworkGradeNotifyStudentToCorrect(AppPropertyDao dao){
		String value = getProperty(dao, "homework_grade_notify_student_to_correct");
		if(!StringUtils.isEmpty(value) && value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	public static void setHomeworkGradeNotifyStudentToCorrect(AppPropertyDao dao, boolean value){
		saveProperty(dao, "homework_grade_notify_student_to_correct", String.valueOf(value));
	}
	
	public static void setImLogin(AppPropertyDao dao, boolean value){
		saveProperty(dao, "im_login", String.valueOf(value));
	}
	
	public static boolean isImLogin(AppPropertyDao dao){
		String value = getProperty(dao, "im_login");
		if(!StringUtils.isEmpty(value) && value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	public static void setImDepartmentNameList(AppPropertyDao dao, String value){
		saveProperty(dao, "im_department_nameList", value);
	}
	
	public static String getImDepartmentNameList(AppPropertyDao dao){
		return getProperty(dao, "im_department_nameList");
	}
	
	/**
	 * Falls back to Utils.APP_TENANT_NAME when nothing is stored. This class has no dedicated
	 * setter for "tenant_name"; setPropertyValue can write it.
	 */
	public static String getTenantName(AppPropertyDao dao){
		String value = getProperty(dao, "tenant_name");
		return StringUtils.isEmpty(value)?Utils.APP_TENANT_NAME:value;
	}
	
	/**
	 * KnowledgePointCache calls these long helpers with a knowledge-point file name, such as
	 * "2-5.kp", as the key for the version it last downloaded.
	 */
	public static void saveLongProperty(AppPropertyDao dao, String key, long value){
		saveProperty(dao, key, String.valueOf(value));
	}
	
	/**
	 * An empty value yields 0, so a key that was never saved compares as version 0.
	 */
	public static long getLongProperty(AppPropertyDao dao, String key){
		String value = getProperty(dao, key);
		return StringUtils.isEmpty(value)? 0:Long.valueOf(value);
	}
	
	public static void setAppUpdateInfo(AppPropertyDao dao, String value){
		saveProperty(dao, "app_update_info", value);
	}
	public static String getAppUpdateInfo(AppPropertyDao dao){
		String result = getProperty(dao, "app_update_info");
		return StringUtils.isEmpty(result)?"":result;
	}
	
	/**
	 * Uses the same empty-means-0 rule as getLongProperty, under a fixed key.
	 */
	public static long getDbBackupTimestamp(AppPropertyDao dao){
		String value = getProperty(dao, "db_backup_timestamp");
		return StringUtils.isEmpty(value)? 0:Long.valueOf(value);
	}
	
	public static void setDbBackupTimestamp(AppPropertyDao dao, long value){
		saveProperty(dao, "db_backup_timestamp", String.valueOf(value));
	}
	
	public static void setAddedExerciseInHomeworkList(AppPropertyDao dao, String value){
		saveProperty(dao, "added_exercise_in_homework_list", value);
	}
	public static String getAddedExerciseInHomeworkList(AppPropertyDao dao){
		return getProperty(dao, "added_exercise_in_homework_list");
	}
	
	public static void setShowUserLaunchGuide(AppPropertyDao dao, boolean value){
		saveProperty(dao, "show_user_launch_guide", String.valueOf(value));
	}
	
	/**
	 * The default is the reverse of the other boolean getters. A missing or empty value returns
	 * true, so the guide shows until false is stored; any stored text other than "true" returns
	 * false.
	 */
	public static boolean isShowUserLaunchGuide(AppPropertyDao dao){
		String value = getProperty(dao, "show_user_launch_guide");
		if(StringUtils.isEmpty(value) || value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
}
