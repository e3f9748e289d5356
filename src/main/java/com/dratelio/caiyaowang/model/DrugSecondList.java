package com.dratelio.caiyaowang.model;

/**
 * 药品二级列表（与足迹的药品同为一条药品记录）
 */
public class DrugSecondList extends FootPrint {
}
