/*
 * One-method callback interface that hands its implementer an int.
 */
package com.jalverix.jalverix.interfaces;

public interface onBackPress {
    void onBack(int backpress);
}
