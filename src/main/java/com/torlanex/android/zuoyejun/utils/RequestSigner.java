/*
 * Computes request signatures. toFieldMap turns a request object into a map of its fields, and
 * signRequest sorts that map by key and concatenates the pairs. It then wraps the result with the
 * HTTP method, the path and Utils.APP_SECRET_KEY, and MD5-hashes it.
 */
package com.torlanex.android.zuoyejun.utils;

import com.lm.android.utils.EncryptUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RequestSigner {

	public static String signRequest(String method, String path, Map<String, Object> params) {
		List<Entry<String, Object>> list = new ArrayList<Entry<String, Object>>(params.entrySet());
        
        // Sorting by key makes the signature independent of HashMap iteration order. Keys in one
        // map are unique, so ties cannot occur.
        Collections.sort(list, new Comparator<Object>() {
        	@SuppressWarnings("unchecked")
			public int compare(Object arg0, Object arg1) {
        		return compareEntries((Entry<String, Object>) arg0, (Entry<String, Object>) arg1);
        	}
        	
            public int compareEntries(Entry<String, Object> o1, Entry<String, Object> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        StringBuffer buf = new StringBuffer();
        // Pairs are joined with no separator between them, and entries with null values are
        // skipped entirely.
        for (Entry<String, Object> e : list) {
        	if(e.getValue() == null)
        		continue;
        	
        	Object value = (Object)e.getValue();
        	// For POST, only boxed primitives and Strings are signed, so nested objects and lists
        	// are left out. For GET, every non-null value is added through its toString. Any other
        	// method adds no parameters at all.
        	if(method.equalsIgnoreCase("post"))
        	{
        		if (value instanceof Integer || value instanceof Double || value instanceof Float || value instanceof Long || value instanceof Short 
                       || value instanceof Byte|| value instanceof Boolean || value instanceof Character || value instanceof String) {
        				buf.append(e.getKey()).append("=").append(value);
        		}
        	}
        	else if(method.equalsIgnoreCase("get"))
        	{
        		buf.append(e.getKey()).append("=").append(e.getValue());
        	}
        }
        
        String result = buf.toString();
        
        String code = null;
        try {
            // Example: method "GET", path "/a" and params {b=2, a=1} hash the text "GET/aa=1b=2"
            // followed by the secret. The method string is used exactly as passed, so "get" and
            // "GET" produce different signatures even though both take the GET branch.
            result = method + path + result + Utils.APP_SECRET_KEY; 
            result = EncryptUtils.encryptMD5ToString(result).toLowerCase();
            code = result;
        } catch (Exception e) {
            e.printStackTrace(); 
        } 
        
        // Returns null when hashing throws.
        return code;
	}
	
	/**
	 * Reads only the fields declared on the object's own class, not inherited ones, and includes
	 * static fields. Fields holding null are left out and so are not signed. A null object gives
	 * an empty map.
	 */
	public static Map<String, Object> toFieldMap(Object obj) throws IllegalAccessException{
		 if(obj == null){
			   return new HashMap<String, Object>();
		 }
		 Map<String,Object> map = new HashMap<String,Object>();
		 Field[] fields = obj.getClass().getDeclaredFields();
		 for(Field field : fields){
			field.setAccessible(true);
			Object value = field.get(obj);
			if(value != null){
		  		map.put(field.getName(), value);
		  	}
      }
	 	
	    return map;
  }
}
