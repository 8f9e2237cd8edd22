/*
 * Fixed set of five main tabs; reordering the constants changes each one's ordinal().
 */
package com.caldabex.sshcommander.base;

public enum MainTab
{
	COMMANDS, THEMES, CATEGORIES, TERMINAL, SUPPORT
}
