package com.dratelio.caiyaowang.model;

/**
 * 合作商家（与厂家同为一条商家记录）
 */
public class MsgBusinessList extends DrugFactory {
}
