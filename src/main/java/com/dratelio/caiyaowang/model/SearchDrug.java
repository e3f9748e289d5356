package com.dratelio.caiyaowang.model;

/**
 * 搜索到的药品（id、name、stock、thumb 与足迹的药品同为一条药品记录）
 */
public class SearchDrug extends FootPrint {
}
