package com.sydelix.lcm.store.dena.menubar;

/**
 * Where the menubar stands. Codes 0-3 are the corners the game passes to showMenubar; LEFT and
 * RIGHT are the sides the bar snaps to, SP a saved spot.
 */
public enum MenubarPosition {
    MENUBR_POSTION_LEFT_TOP(0),
    MENUBR_POSTION_RIGTH_TOP(1),
    MENUBR_POSTION_LEFT_BOTTOM(2),
    MENUBR_POSTION_RIGHT_BOTTOM(3),
    MENUBAR_POSITION_LEFT(4),
    MENUBAR_POSITION_RIGHT(5),
    MENUBAR_POSITION_SP(6);

    private final int code;

    MenubarPosition(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives MENUBAR_POSITION_LEFT, never null.
     */
    public static MenubarPosition getMenubarPosition(int code) {
        for (MenubarPosition position : values()) {
            if (position.code == code) {
                return position;
            }
        }
        return MENUBAR_POSITION_LEFT;
    }
}
