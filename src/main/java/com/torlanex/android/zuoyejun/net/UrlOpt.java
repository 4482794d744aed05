/*
 * Marks the URLs whose requests add timestamp to the field map before hashing requestId.
 */
package com.torlanex.android.zuoyejun.net;

/**
 * 用于配置这几类的特殊处理
 *
 */

public class UrlOpt {

    public static boolean needSpecialopt(String url) {
        return url.contains(Urls.reviewHomeworkAnalysis) || url.contains(Urls.getKnowledgePointResource)
                || url.contains(Urls.saveEducationalStageSubject);
    }
}
