/*
 * Holds one running app's label, icon and package name for the process list. The selected flag
 * starts true and is flipped by ProcessAdapter when the row's checkbox is unticked or ticked.
 */
package com.gartebex.booster.cpucooler;

import android.graphics.drawable.Drawable;

public class ProcessInfo {
    private String name;
    private String packageName;
    Drawable icon;
    public boolean selected = true;

    public ProcessInfo(String name, Drawable icon, String packageName){
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName(){
        return name;
    }

    public String getPackageName(){
        return packageName;
    }

    public Drawable getIcon(){
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
