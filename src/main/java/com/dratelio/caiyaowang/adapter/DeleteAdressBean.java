package com.dratelio.caiyaowang.adapter;

import com.dratelio.caiyaowang.model.BuildSuccess;

/**
 * 删除地址的应答（code、msg）
 */
public class DeleteAdressBean extends BuildSuccess {
}
