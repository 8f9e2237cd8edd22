/*
 * Two color slots a theme can set: the icon color and the background color.
 */
package com.caldabex.sshcommander.base;

public enum ThemeColor
{
	ICON_COLOR, BACKGROUND_COLOR
}
