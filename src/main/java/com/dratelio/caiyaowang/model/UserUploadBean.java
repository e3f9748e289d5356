package com.dratelio.caiyaowang.model;

/**
 * 头像上传的应答（code、msg）
 */
public class UserUploadBean extends BuildSuccess {
}
