/*
 * Two callbacks: one takes a MessageEvent, the other a PriceAndCountEvent.
 */
package com.dratelio.caiyaowang.interfaces;

import com.dratelio.caiyaowang.model.MessageEvent;
import com.dratelio.caiyaowang.model.PriceAndCountEvent;

public interface ShareDrugInterface {
    void checkChange(MessageEvent msg);

    void updata(PriceAndCountEvent msg);
}
