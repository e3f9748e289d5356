package com.dratelio.caiyaowang.model;

/**
 * 退换货提交的应答（code、msg）
 */
public class CommitBean extends BuildSuccess {
}
