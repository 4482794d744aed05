/*
 * Holds how well one knowledge point is mastered: its id, its name and a BigDecimal correct rate.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.math.BigDecimal;

/**
 * 获取知识点掌握度请求的返回模型
 */

public class GetkonwledgeMasteryResponseModel {
    public String kpId;
    public String kpName;
    public BigDecimal kpCorrectRate;
}
