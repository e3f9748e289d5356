package com.dratelio.caiyaowang.model;

/**
 * 药品图片上传的应答（code、msg）
 */
public class BC_UploadBean extends BuildSuccess {
}
