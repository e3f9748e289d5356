/*
 * Callback handed a chosen area string plus its selection index.
 */
package com.dratelio.caiyaowang.interfaces;

public interface SelectIllnessInterface {
    void setAreaString(String areaString, int selectIndx);
}
