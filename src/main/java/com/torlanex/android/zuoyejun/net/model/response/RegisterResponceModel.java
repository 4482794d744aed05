package com.torlanex.android.zuoyejun.net.model.response;

/**
 *注册返回模型
 */

public class RegisterResponceModel {

    /**
     * 使用注册返回的为userId
     */
   public String userId;
}
