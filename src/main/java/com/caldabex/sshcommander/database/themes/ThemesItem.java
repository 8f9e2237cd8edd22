/*
 * Holds the display data for one theme: a name, four integer color values, two type strings and an
 * identifier string. All are set at construction and each can be replaced through its own setter.
 * No rule links the fields, and every getter returns whatever was last stored, with nothing
 * checked on the way in.
 */
package com.caldabex.sshcommander.database.themes;

public class ThemesItem {
    private int resColor1;
    private int resColor2;
    private int resColor3;
    private int resColor4;
    private String typeLight;
    private String typeDark;
    private String themeName;
    private String idPlayStore;

    /**
     * Callers must pass the name first and the identifier string last, with the four colors and
     * the two type strings in between. Any of the string arguments may be null, since none is
     * checked here.
     */
    public ThemesItem(String newThemeName, int newResColor1, int newResColor2, int newResColor3, int newResColor4, String newTypeLight, String newTypeDark, String newidPlayStore) {
        themeName = newThemeName;
        resColor1 = newResColor1;
        resColor2 = newResColor2;
        resColor3 = newResColor3;
        resColor4 = newResColor4;
        typeLight = newTypeLight;
        typeDark = newTypeDark;
        idPlayStore = newidPlayStore;

    }

    public String getIdPlayStore() {
        return idPlayStore;
    }

    public int getResColor1() {
        return resColor1;
    }

    public int getResColor2() {
        return resColor2;
    }

    public int getResColor3() {
        return resColor3;
    }

    public int getResColor4() {
        return resColor4;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getTypeDark() {
        return typeDark;
    }

    public String getTypeLight() {
        return typeLight;
    }

    public void setIdPlayStore(String idPlayStore) {
        this.idPlayStore = idPlayStore;
    }

    public void setResColor1(int resColor1) {
        this.resColor1 = resColor1;
    }

    public void setResColor2(int resColor2) {
        this.resColor2 = resColor2;
    }

    public void setResColor3(int resColor3) {
        this.resColor3 = resColor3;
    }

    public void setResColor4(int resColor4) {
        this.resColor4 = resColor4;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setTypeDark(String typeDark) {
        this.typeDark = typeDark;
    }

    public void setTypeLight(String typeLight) {
        this.typeLight = typeLight;
    }
}
