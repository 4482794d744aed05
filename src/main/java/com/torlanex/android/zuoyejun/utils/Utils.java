/*
 * Holds app-wide constants: feature switches, keys, request codes, user types, folder names,
 * question type codes, subject and grade ids, and choice letters. It also has static helpers that
 * detect HTML, wrap exercise markup with bundled assets, read asset text, and highlight a
 * substring in a TextView.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.lm.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Utils {
	
	/* Application runtime environment configuration. */
	public static final boolean MockEnable = false;
	public static final boolean IMEnable = true;
	public static final boolean PushEnable = true;
	public static final boolean CrashHandleEnable = true;
	public static final boolean LeakCanaryEnable = false;
	public static final boolean FFmpegEnable = true;
	
	public static final String APP_ACCESS_KEY = "YOUR_APP_ACCESS_KEY";
	/**
	 * RequestSigner appends this value to the text it hashes for every request signature.
	 */
	public static final String APP_SECRET_KEY = "YOUR_APP_SECRET_KEY";

	/**
	 * AppPropertyStore.getTenantName returns this as the fallback when no tenant name is stored.
	 */
	public static final String APP_TENANT_NAME = "YOUR_TENANT_NAME"; // 租户名称
	public static final String APP_IM_DEFAULT_PWD = "YOUR_IM_DEFAULT_PASSWORD";

	/* The application name. */
	public static final String appName = "zuoyejun";
	
	public static final int INTENT_CODE_USER_NEED_LOGIN = 10001;
	public static final int UPLOAD_ATTACHMENT_NET_REQUESTCODE = 55555;
	public static final String databaseName = "zuoyejun";
	
	/* User types. */
	public static final int USER_TYPE_TECHER = 1;
	/**
	 * AppPropertyStore.getUserType falls back to USER_TYPE_TECHER when no valid user type is
	 * stored.
	 */
	public static final int USER_TYPE_STUDENT = 2;
	
	/* File folders name. */
	public static final String apkFolderName = "apks";
	public static final String imageFolderName = "images";
	public static final String voiceFolderName = "voices";
	public static final String imageCacheFolderName = "imageCache";
	public static final String pdfCacheFolderName = "pdfCache";
	public static final String dbsFolderName = "databases";
	public static final String httpCacheFolderName = "httpCache";
	public static final String kpsFolderName = "kps";
	
	
	/* Default character set. */
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	public static final String QUESTION_TYPE_XZ = "XZ";
	public static final String QUESTION_TYPE_TK = "TK";
	public static final String QUESTION_TYPE_JD = "JD";
	public static final String QUESTION_TYPE_PD = "PD";
	
	/* Subjects. */
	public static final int[] all_subjects_ids = new int[]{1,2,3,4,5,6,7,8,9};
	
	/* Grades. */
	public static final int GRADE_PRIMARY = 1;
	/**
	 * GRADE_PRIMARY through GRADE_SENIOR span 1 to 3, the same range of educational stage ids that
	 * KnowledgePointCache.syncAllGrades loops over and crosses with all_subjects_ids.
	 */
	public static final int GRADE_JUNIOR = 2;
	public static final int GRADE_SENIOR = 3;
	
	/**
	 * xz_answers holds seven answer letters, A to G; xz_answers_all covers the full alphabet.
	 */
	public static final String[] xz_answers = new String[]{"A", "B", "C", "D", "E", "F", "G"};
	public static final String[] xz_answers_all = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	
	/**
	 * Text counts as HTML only when it contains a quoted class or style attribute, or an inline
	 * background-image url; plain tags such as <p> on their own do not qualify.
	 */
	public static boolean isHtml(String content){
		return (!StringUtils.isEmpty(content) && (content.contains("class=\"") || content.contains("style=\"") || content.contains("background-image:url")));
	}
	
	/**
	 * Places the exercise markup in a div with class exer_content, then appends the raw text of
	 * the CSS and script assets after it, with nothing added around them.
	 */
	public static String convertToHtml(Context context, String exer_content){
		String html = "<div class=\"exer_content\">"+exer_content+"</div>";
		html += getFromAssets(context, "web/comp.css");
		html += getFromAssets(context, "web/picadj5.js");
		
		return html;
	}
	
	/**
	 * Reads the asset line by line and joins the lines with "\r\n", with no trailing line break.
	 * An IOException from opening, reading or closing is rethrown as a RuntimeException, so a
	 * missing asset makes the caller fail.
	 */
	public static String getFromAssets(Context context, String fileName){
	    BufferedReader bufReader = null;
	    try {
	      InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));
	      bufReader = new BufferedReader(inputReader);
	      String line="";
	      String Result="";
	      while((line = bufReader.readLine()) != null){
	    	  if(!Result.toString().equals(""))
	    		  Result += "\r\n";
	    	  Result += line;
	      }
	      
	      bufReader.close();
	      return Result;
	    } catch(IOException e){
	    	throw new RuntimeException("IOException occurred. ", e);
	    } finally {
	    	if(bufReader != null){
	    		try {
	    			bufReader.close();
	    		} catch(IOException e){
	    			throw new RuntimeException("IOException occurred. ", e);
	    		}
	    	}
	    }
	}
	
	/**
	 * Null texts are treated as empty. The match ignores case using the default locale and covers
	 * only the first occurrence, which gets both a colour span and a bold span. For example,
	 * fullText "Hello World" with subText "world" styles indexes 6 to 11. With no match, the text
	 * is set plain, which drops any spans set earlier.
	 */
	public static void highlightText(TextView textView, String fullText, String subText, int color) {
		if(fullText == null)
			fullText = "";
		if(subText == null)
			subText = "";
		
        int index = fullText.toLowerCase(Locale.getDefault()).indexOf(subText.toLowerCase(Locale.getDefault()));
        if (index != -1) {
            Spannable spans = Spannable.Factory.getInstance().newSpannable(fullText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            spans.setSpan(fcs, index, index + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), index, index + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spans, TextView.BufferType.SPANNABLE);
        } else {
			textView.setText(fullText, TextView.BufferType.NORMAL);
        }
    }
}
