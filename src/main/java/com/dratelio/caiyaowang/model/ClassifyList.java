package com.dratelio.caiyaowang.model;

/**
 * 分类下的药品（与足迹的药品同为一条药品记录）
 */
public class ClassifyList extends FootPrint {
}
