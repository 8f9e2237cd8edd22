// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The keys of the PIN keyboard.
package com.github.omadahealth.lollipin.lib.enums;

public enum KeyboardButtonEnum {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_CLEAR(-1);

    private final int buttonValue;

    KeyboardButtonEnum(int buttonValue) {
        this.buttonValue = buttonValue;
    }

    /** @return the digit of the key, or -1 for the clear key */
    public int getButtonValue() {
        return buttonValue;
    }
}
