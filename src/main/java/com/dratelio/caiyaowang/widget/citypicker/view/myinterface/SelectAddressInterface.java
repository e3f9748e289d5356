package com.dratelio.caiyaowang.widget.citypicker.view.myinterface;

/**
 * Receives the region picked in SelectAddressDialog: its names from the province down, joined by
 * spaces, and the administrative division code of the last one.
 */
public interface SelectAddressInterface {
    void setAreaString(String area, int areaId);
}
