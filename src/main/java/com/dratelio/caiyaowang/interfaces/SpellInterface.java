/*
 * One callback that is handed an int position for a countdown.
 */
package com.dratelio.caiyaowang.interfaces;

public interface SpellInterface {
    void countDown(int position);
}
