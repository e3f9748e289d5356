package com.dratelio.caiyaowang.model;

/**
 * 帮采搜索到的药品（与足迹的药品同为一条药品记录）
 */
public class B_searchBean extends FootPrint {
}
